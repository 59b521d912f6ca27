/*
 * Builds a two-column note area: a bold title label beside a wrapping message label, both placed
 * in one new composite that is returned to the caller. The title label listens to the global JFace
 * font registry and switches to the banner font whenever that font changes. The listener is
 * removed when the label is disposed.
 */
package com.ibm.team.internal.filesystem.ui.util;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Utility class to create a note composite in interactive dialogs.
 */
public class NoteComposite {

	public static Composite createNoteComposite(Font font, Composite composite, String title, String message) {
	Composite messageComposite = new Composite(composite, SWT.NONE);
	GridLayout messageLayout = new GridLayout();
	messageLayout.numColumns = 2;
	messageLayout.marginWidth = 0;
	messageLayout.marginHeight = 0;
	messageComposite.setLayout(messageLayout);
	// The composite grabs extra space both ways and spans two columns, so the parent is expected
	// to use a GridLayout.
	GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true);
	gd.horizontalSpan = 2;
	gd.verticalSpan = 1;
	messageComposite.setLayoutData(gd);
	messageComposite.setFont(font);

	final Label noteLabel = new Label(messageComposite, SWT.BEGINNING);
	noteLabel.setText(title);
	// The title starts bold and changes to the banner font only after a banner font change event
	// arrives.
	noteLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
	noteLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
	
	// Switch the note label to the banner font whenever that font changes
	final IPropertyChangeListener fontListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if (JFaceResources.BANNER_FONT.equals(event.getProperty())) {
				noteLabel.setFont(JFaceResources.getFont(JFaceResources.BANNER_FONT));
			}
		}
	};
	// The registry is global and outlives the dialog, so it holds this listener until the dispose
	// handler below removes it.
	JFaceResources.getFontRegistry().addListener(fontListener);
	noteLabel.addDisposeListener(new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			// Without this removal, a later banner font change would call setFont on a disposed
			// label, which throws an SWTException.
			JFaceResources.getFontRegistry().removeListener(fontListener);
		}
	});

	// SWT.WRAP, together with horizontal grab, lets long messages break across lines within the
	// available width.
	final Label messageLabel = new Label(messageComposite, SWT.WRAP);
	messageLabel.setText(message);
	messageLabel.setFont(font);
	messageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true));

	return messageComposite;
	}
}
