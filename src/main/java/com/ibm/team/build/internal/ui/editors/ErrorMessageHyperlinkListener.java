package com.ibm.team.build.internal.ui.editors;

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
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IMessage;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class ErrorMessageHyperlinkListener extends HyperlinkAdapter {
	
	private BuildItemEditor fEditor;
	
	public ErrorMessageHyperlinkListener(BuildItemEditor editor) {
		fEditor = editor;
	}

	public void linkActivated(HyperlinkEvent e) {
		
		Hyperlink hyperlink = (Hyperlink) e.widget;

		/*
		 * Each hyperlink has data referencing one or more associated messages.  When
		 * a single message is associated, just handle that message, otherwise display
		 * a hyperlink list of discrete messages to the user.
		 */
		final IMessage[] messages = (IMessage[]) e.getHref();
		// The href is an IMessage array. A single message is handled directly, and several
		// messages get a popup list.
		if (messages.length == 1) {
			handleErrorLinkClicked(messages[0], hyperlink.getShell());
		} else {
			final Shell shell = getShell(hyperlink.getDisplay());
			// The popup uses the editor header's background.
			shell.setBackground(fEditor.getHeaderForm().getForm().getBackground());
			shell.setLayout(new GridLayout());
			
			for (int i = 0; i < messages.length; i++) {
				createHyperlink(shell, messages[i]);
			}
			
			/* Open the new shell just below the hyperlink that was clicked on.
			 */
			Point locDisplay = hyperlink.toDisplay(hyperlink.getLocation());
			Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// If the hyperlink sits at (5,20) in a parent at display (100,200), toDisplay gives
			// (110,240). Then x = 110 - 5 = 105, the hyperlink's left edge, and y = 240 + 10 =
			// 250.
			int x = locDisplay.x - hyperlink.getLocation().x;		// lined up with where they clicked  
			int y = locDisplay.y  + 10;	// a bit below the hyperlink
			shell.setBounds(x, y, size.x, size.y);
			shell.open();
			
			// The popup closes when it loses activation, for example from a click elsewhere, or on
			// Escape.
			shell.addShellListener(getCloseShellListener(shell));
			shell.addTraverseListener(getCloseTraverseListener(shell));
		}
	}
	
	protected Shell getShell(Display display) {
		// ON_TOP keeps the popup above the editor window.
		return new Shell(display, SWT.ON_TOP | SWT.BORDER | SWT.RESIZE);
	}
	
	protected TraverseListener getCloseTraverseListener(final Shell shell) {
		return new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				//Close the popup on Escape.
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
		Hyperlink hyperlink = (Hyperlink) e.widget;

		/*
		 * Clear the tooltip if the hyperlink points to a discrete list of
		 * messages.
		 */
		final IMessage[] messages = (IMessage[]) e.getHref();
		if (messages.length > 1) {
			// A list of several messages gets an empty tooltip.
			hyperlink.setToolTipText(""); //$NON-NLS-1$
		}
	}		

	private ImageHyperlink createHyperlink(Shell shell, final IMessage message) {
		final ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();

		final ImageHyperlink hyperlink = new ImageHyperlink(shell, SWT.WRAP | SWT.NO_FOCUS);
		// Ampersands are only stripped when a prefix is present. Otherwise the message text is
		// used unchanged.
		if (message.getPrefix() != null)
			hyperlink.setText(stripAmpersand(message.getPrefix() + message.getMessage()));
		else
			hyperlink.setText(message.getMessage());
		hyperlink.setImage(sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
		hyperlink.setUnderlined(false);
		hyperlink.setBackground(fEditor.getHeaderForm().getForm().getBackground());
		hyperlink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE));
		hyperlink.addHyperlinkListener(getHyperlinkListener(shell, message));
		
		return hyperlink;
	}
	
	protected IHyperlinkListener getHyperlinkListener(final Shell shell, final IMessage message) {
		return new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent event) {
				// The popup is closed first, and the dialog is parented on the editor's shell
				// because the popup shell is going away.
				shell.close();
				handleErrorLinkClicked(message, fEditor.getSite().getShell());
			}

			@Override
			public void linkEntered(HyperlinkEvent event) {
				((Hyperlink) event.widget).setUnderlined(true);
			}

			@Override
			public void linkExited(HyperlinkEvent event) {
				((Hyperlink) event.widget).setUnderlined(false);
			}
		};
	}

	/**
	 * Handle an error message link clicked by the user.
	 * 
	 * @param message message specified clicked by the user
	 * @param shell shell for the dialog to show if an IStatus is associated with the error message
	 */
	protected void handleErrorLinkClicked(IMessage message, Shell shell) {
		/*
		 * Clicking on a linked error message will cause one of the following
		 * actions, depending on the data associated with the IMessage:
		 * 
		 * 1) - if the data is an IStatus, a modal dialog displaying the error
		 *      is shown to the user
		 *      
		 * 2) - otherwise, if the data is an Integer, the page with the
		 *      corresponding index is activated, and focus is given to the
		 *      control associated with the IMessage, when specified
		 */
		if (message.getData() instanceof IStatus) {
			IStatus status = (IStatus) message.getData();
			final ErrorDialog dialog = getErrorDialog(shell, message.getMessage(), status);
			dialog.open();
		} else {
			if (message.getData() instanceof Integer) {
				int targetPageIndex = ((Integer) message.getData()).intValue();
				// An index at or past the page count is ignored, though focus is still given to
				// the control.
				if (fEditor.getPages().length > targetPageIndex) {
					fEditor.setActivePage(targetPageIndex);
				}
			}
			
			if (message.getControl() != null) {
				message.getControl().setFocus();
			}
		}
	}
	
	protected ErrorDialog getErrorDialog(Shell shell, String message, IStatus status) {
	    // The mask includes error, warning and info children of the status.
	    return new ErrorDialog(shell, message, null, status, IStatus.ERROR | IStatus.WARNING | IStatus.INFO);
	}
	
	/*
	 * Strip out any ampersand characters so that they do not result in an
	 * underscored character in the label.
	 */
	private String stripAmpersand(String string) {
		return string.replace("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	protected void closeShell(final Shell shell) {
	    /* Close asynchronously so that any event currently being handled on this shell (e.g. a traverse event) completes first.
	     */
	    Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // Both deactivation and Escape can request a close, so the second request finds
                // the shell already disposed.
                if (!shell.isDisposed()) {
                    shell.close();
                }
            }
        });
	}
}
