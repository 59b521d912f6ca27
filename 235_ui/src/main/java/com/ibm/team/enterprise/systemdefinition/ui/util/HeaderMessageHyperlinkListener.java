/*
 * Handles clicks on the message hyperlink in a system definition editor's form header, whose href
 * holds an array of IMessage. A single message is acted on at once. Several are listed in a small
 * popup shell, one image hyperlink per message, and clicking one closes the popup before acting on
 * it. Acting on a message depends on its data: a status opens an error dialog, a marked editor
 * input reopens the latest system definition, and other data switches the editor page and focuses
 * the message's control. The popup closes on Escape or when it loses activation, through a
 * deferred close.
 */
package com.ibm.team.enterprise.systemdefinition.ui.util;

import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IMessage;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class HeaderMessageHyperlinkListener extends HyperlinkAdapter {
	
	/**
	 * Editor that supplies the header background colour, its pages, its site shell and the reopen
	 * action.
	 */
	private final AbstractSystemDefinitionEditor fEditor;
	
	
	/**
	 * Constructor
	 * @param editor The {@link AbstractSystemDefinitionEditor} in which to handle hyperlinks.
	 */
	public HeaderMessageHyperlinkListener(AbstractSystemDefinitionEditor editor) {
		fEditor = editor;
	}
	
	@Override
	public void linkActivated(HyperlinkEvent e) {
		Hyperlink hyperlink = (Hyperlink)e.widget;
		// The href must be an IMessage array, or this cast fails; an empty array takes the popup
		// branch and opens an empty shell.
		IMessage[] messages = (IMessage[])e.getHref();
		if (messages.length == 1) {
			// there's a single message; just open it
			handleErrorLinkClicked(messages[0], hyperlink.getShell());
		} else {
			// there are multiple messages; open a small shell with a list of hyperlinks for each
			Shell shell = getShell(hyperlink.getDisplay());
			shell.setBackground(fEditor.getHeaderForm().getForm().getBackground());
			shell.setLayout(new GridLayout());
			
			for (int i=0; i<messages.length; i++) {
				createHyperlink(shell, messages[i]);
			}
			
			// toDisplay maps the hyperlink's own coordinates, so subtracting its parent-relative
			// location again gives its left edge: a link at (30,5) whose screen origin is
			// (200,100) gives (230,105), and the popup sits at x 200, y 115 after the 10-pixel
			// margin.
			final Point location = hyperlink.toDisplay(hyperlink.getLocation());
			final Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			
			shell.setBounds(location.x - hyperlink.getLocation().x, location.y+ /* top margin*/ 10, size.x, size.y);
			shell.open();
			// Both close listeners are added once the shell is open, so losing activation or
			// pressing Escape closes it.
			shell.addShellListener(getCloseShellListener(shell));
			shell.addTraverseListener(getCloseTraverseListener(shell));
		}
	}
	
	private void openEditorOnLatestSysDef() {
		// re-open on latest so that the user can make fixes
		fEditor.openLatestSysDefinition();
	}
	
	protected Shell getShell(Display display) {
		return new Shell(display, 18448);
	}
	
	protected TraverseListener getCloseTraverseListener(final Shell shell) {
		return new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					closeShell(shell);
				}
			}
		};
	}
	
	protected ShellListener getCloseShellListener(final Shell shell) {
		return new ShellAdapter() {
			public void shellDeactivated(ShellEvent event) {
				closeShell(shell);
			}
		};
	}
	
	@Override
	public void linkEntered(HyperlinkEvent e) {
		// if there are multiple messages then we don't want to show a tooltip
		// (the individual messages will provide their own)
		Hyperlink hyperlink = (Hyperlink)e.widget;
		IMessage[] messages = (IMessage[])e.getHref();
		// The tooltip is cleared only when there are several messages, so a single message keeps
		// its tooltip.
		if (messages.length > 1) {
			hyperlink.setToolTipText(""); //$NON-NLS-1$
		}
	}
		
	private ImageHyperlink createHyperlink(Shell parent, IMessage message) {
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		ImageHyperlink hyperlink = new ImageHyperlink(parent, 524352);
		
		// Ampersands are removed only from prefixed text; a message without a prefix is shown
		// unchanged.
		if (message.getPrefix() != null) {
			hyperlink.setText(stripAmpersand(message.getPrefix() + message.getMessage()));
		} else {
			hyperlink.setText(message.getMessage());
		}
		hyperlink.setImage(sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
		hyperlink.setUnderlined(false);
		hyperlink.setBackground(fEditor.getHeaderForm().getForm().getBackground());
		hyperlink.setForeground(Display.getDefault().getSystemColor(10));
		hyperlink.addHyperlinkListener(getHyperlinkListener(parent, message));
		return hyperlink;
	}
	
	protected IHyperlinkListener getHyperlinkListener(final Shell parent, final IMessage message) {
		return new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent event) {
				// The popup is closed first, so the dialog or page change uses the editor's own
				// shell rather than the closed popup.
				parent.close();
				handleErrorLinkClicked(message, fEditor.getSite().getShell());
			}
			
			@Override
			public void linkEntered(HyperlinkEvent event) {
				((Hyperlink)event.widget).setUnderlined(true);				
			}
			
			@Override
			public void linkExited(HyperlinkEvent event) {
				((Hyperlink)event.widget).setUnderlined(false);				
			}
		};
	}
	
	protected void handleErrorLinkClicked(IMessage message, Shell shell) {
		if (message.getData() instanceof IStatus) {
			IStatus status = (IStatus)message.getData();
			ErrorDialog dialog = getErrorDialog(shell, message.getMessage(), status);
			dialog.open();
		} else if (message.getData() instanceof IEditorInput) {
			// Editor-input data has an effect only when the message key reads OPEN_LATEST_SYS_DEF;
			// any other key is ignored.
			if ("OPEN_LATEST_SYS_DEF".equals(message.getKey().toString())) { //$NON-NLS-1$
				openEditorOnLatestSysDef();
			}
		} else {
			if (message.getData() instanceof Integer) {
				int pageIndex = (Integer)message.getData();
				// Only an index below the page count switches pages; focusing the control below
				// runs for all data that is neither a status nor an editor input.
				if (fEditor.getPages().length > pageIndex) {
					fEditor.setActivePage(pageIndex);
				}
			}
			if (message.getControl() != null) {
				message.getControl().setFocus();
			}
		}
	}
	
	protected ErrorDialog getErrorDialog(Shell shell, String title, IStatus status) {
		// The mask lets status entries of error, warning and info severity appear in the dialog's
		// details.
		return new ErrorDialog(shell, title, null, status, IStatus.ERROR | IStatus.WARNING | IStatus.INFO);
	}
	
	/*
	 * Remove all ampersands because some strings have them which
	 * means an accelerator shortcut that we don't really want.
	 */
	private String stripAmpersand(String input) {
		return input.replaceAll("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	protected void closeShell(final Shell shell) {
		// The close is queued on the UI thread and guarded by isDisposed, because a link click or
		// the other listener may already have closed the shell when it runs.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!shell.isDisposed()) {
					shell.close();
				}
			}
		});		
	}
}
