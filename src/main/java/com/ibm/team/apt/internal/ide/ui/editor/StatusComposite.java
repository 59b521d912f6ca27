/*
 * Composite that shows an IStatus as a severity icon next to a banner-font message, with either a
 * read-only stack-trace area or a clickable link underneath. The child widgets are built lazily on
 * the first setStatus call. The message kind passed on that call decides whether the trace area or
 * the link is created. Each setStatus sets the icon and title through doSetStatus, fills the lower
 * widget, and then lays out the whole tree again.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class StatusComposite extends Composite {

	/**
	 * MESSAGE builds only the icon and title, with no lower widget.
	 */
	private enum MessageKind {EXCEPTION, MESSAGE, LINK};
	
	public static final String ID= "com.ibm.team.apt.internal.IterationPlanEditor.LoadingPage"; //$NON-NLS-1$
	
	private Label fImage;
	private Label fTitleMessage;
	private Text fException;
	private Link fMessageLink;
	
	/**
	 * Children later copy this background, so the panel blends into its parent.
	 */
	public StatusComposite(Composite parent, int style) {
		super(parent, style);
		setFont(parent.getFont());
		setBackground(parent.getBackground());
	}
	
	public void setStatus(final IStatus status) {
		createContent(MessageKind.EXCEPTION);
		doSetStatus(status);
		Throwable exception= status.getException();
		// The trace area is included in the layout only when there is a stack trace; otherwise
		// exclude frees its space.
		if (exception != null) {
			StringWriter writer= new StringWriter();
			exception.printStackTrace(new PrintWriter(writer));
			fException.setText(writer.getBuffer().toString());
			((GridData)fException.getLayoutData()).exclude= false;
		} else {
			fException.setText(""); //$NON-NLS-1$
			((GridData)fException.getLayoutData()).exclude= true;
		}
		// Passing true twice recomputes sizes for all descendants, which is needed after text or
		// exclude flags change.
		layout(true, true);
	}
	
	public void setStatus(IStatus status, String message, SelectionListener listener) {
		createContent(MessageKind.LINK);
		doSetStatus(status);
		// SWT Link renders text inside <a> tags as clickable, and that click reaches the listener.
		fMessageLink.setText(message);
		fMessageLink.addSelectionListener(listener);
		layout(true, true);
	}
	
	private void doSetStatus(IStatus status) {
		Display display= fImage.getDisplay();
		// CANCEL and any unknown severity show no icon, the same as OK.
		switch (status.getSeverity()) {
		case IStatus.OK:
			fImage.setImage(null);
			break;
		case IStatus.INFO:
			fImage.setImage(display.getSystemImage(SWT.ICON_INFORMATION));
			break;
		case IStatus.WARNING:
			fImage.setImage(display.getSystemImage(SWT.ICON_WARNING));
			break;
		case IStatus.ERROR:
			fImage.setImage(display.getSystemImage(SWT.ICON_ERROR));
			break;
		case IStatus.CANCEL:
		default:
			fImage.setImage(null);
			break;
		}
		fTitleMessage.setText(status.getMessage());
	}
	
	private void createContent(MessageKind kind) {
		// This guard makes the widgets get created once; later calls reuse them.
		if (fImage != null)
			return;
		
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(this);
		fImage = new Label(this, SWT.NONE);
		fImage.setBackground(getBackground());
		// Spanning two rows keeps the icon to the left of both the title and the widget below it.
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).span(1,2).applyTo(fImage);

		fTitleMessage= new Label(this, SWT.WRAP);
		fTitleMessage.setBackground(getBackground());
		fTitleMessage.setFont(JFaceResources.getBannerFont());
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fTitleMessage);

		switch (kind) {
		case EXCEPTION:
			fException= new Text(this, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
			fException.setBackground(getBackground());
			GridDataFactory.fillDefaults().grab(true, true).exclude(true).applyTo(fException);
			break;
		case LINK:
			fMessageLink= new Link(this, SWT.WRAP);
			fMessageLink.setBackground(getBackground());
			GridDataFactory.fillDefaults().grab(true, true).exclude(false).applyTo(fMessageLink);
			break;
		case MESSAGE:
		default:
			break;
		}
	}
	
}
