/*
 * Handles clicks on the editor header's message link, whose href it reads as the array of current
 * messages. With one message, clicking focuses that message's control. With several, a bordered
 * on-top popup shell lists each message as its own hyperlink, placed just under the header link.
 * Choosing an entry closes the popup and focuses that message's control. The popup also closes
 * when it loses activation or Escape is pressed, with closing deferred through asyncExec.
 */
package com.ibm.team.enterprise.scd.ide.ui.editor;

import com.ibm.team.ui.editor.TeamFormEditor;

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

    /**
     * Supplies the header background colour and the site shell.
     */
    private TeamFormEditor editor;

    public ErrorMessageHyperlinkListener(TeamFormEditor editor) {
        this.editor = editor;
    }

    @Override
    public void linkActivated(HyperlinkEvent e) {
        Hyperlink hyperlink = (Hyperlink) e.widget;
        // The href is cast to an IMessage array; any other href type would fail here.
        IMessage[] messages = (IMessage[]) e.getHref();
        if (messages.length == 1) {
            handleErrorLinkClicked(messages[0], hyperlink.getShell());
        } else {
            Shell shell = getShell(hyperlink.getDisplay());
            shell.setBackground(editor.getHeaderForm().getForm().getBackground());
            shell.setLayout(new GridLayout());
            for (int i = 0; i < messages.length; i++) {
                createHyperlink(shell, messages[i]);
            }
            Point location = hyperlink.toDisplay(hyperlink.getLocation());
            Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            // Example: a link at (20,5) in its parent whose own origin is at (300,100) on the
            // display gives a location of (320,105), so x is 320-20=300, aligned with the link's
            // left edge, and y is 115.
            shell.setBounds(location.x - hyperlink.getLocation().x, location.y + 10, size.x, size.y);
            shell.open();
            // Added after open; deactivation, such as clicking elsewhere, closes the popup.
            shell.addShellListener(getCloseShellListener(shell));
            shell.addTraverseListener(getCloseTraverseListener(shell));
        }
    }

	private Shell getShell(Display display) {
		// ON_TOP keeps the popup above the editor, and RESIZE lets the user resize it.
		return new Shell(display, SWT.ON_TOP | SWT.BORDER | SWT.RESIZE);
	}

	private TraverseListener getCloseTraverseListener(final Shell shell) {
		return new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Only Escape closes the popup; other traversals are ignored.
				if (e.detail == SWT.TRAVERSE_ESCAPE)
					closeShell(shell);
			}
		};
	}

    private ShellListener getCloseShellListener(final Shell shell) {
        return new ShellAdapter() {
            @Override
            public void shellDeactivated(ShellEvent event) {
                closeShell(shell);
            }
        };
    }

    @Override
    public void linkEntered(HyperlinkEvent e) {
        Hyperlink hyperlink = (Hyperlink) e.widget;
        IMessage[] messages = (IMessage[]) e.getHref();
        // Blanks the tooltip only when there are several messages; single-message links keep
        // theirs.
        if (messages.length > 1) {
            hyperlink.setToolTipText(""); //$NON-NLS-1$
        }
    }

    private ImageHyperlink createHyperlink(final Shell parent, final IMessage message) {
        ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
        ImageHyperlink hyperlink = new ImageHyperlink(parent, SWT.WRAP | SWT.NO_FOCUS);
        // Prefix and message are joined and ampersands are removed from both; without a prefix the
        // message text is used as is, ampersands included.
        if (message.getPrefix() != null) {
            hyperlink.setText(stripAmpersand(message.getPrefix() + message.getMessage()));
        } else {
            hyperlink.setText(message.getMessage());
        }
        hyperlink.setImage(sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
        hyperlink.setUnderlined(false);
        hyperlink.setBackground(editor.getHeaderForm().getForm().getBackground());
        hyperlink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE));
        hyperlink.addHyperlinkListener(getHyperlinkListener(parent, message));
        return hyperlink;
    }

    protected IHyperlinkListener getHyperlinkListener(final Shell parent, final IMessage message) {
        return new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent event) {
                // The popup closes before focus moves, and the editor's shell is passed because
                // the popup shell is being closed.
                parent.close();
                handleErrorLinkClicked(message, editor.getSite().getShell());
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

    protected void handleErrorLinkClicked(IMessage message, Shell shell) {
    	// Messages without a control, such as the editor-wide one keyed by EDITOR_ERROR_ID, do
    	// nothing when clicked.
    	if (message.getControl() != null)
    		message.getControl().setFocus();
    }

    protected ErrorDialog getErrorDialog(Shell shell, String title, IStatus status) {
		// The dialog shows children of the status that have info, warning or error severity.
		return new ErrorDialog(shell, title, null, status, IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
	}

    private String stripAmpersand(String input) {
        return input.replace("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }


	protected void closeShell(final Shell shell) {
		// Closing is deferred to a later UI cycle, and the disposed check makes a second request
		// harmless, for example a deactivation after a link click has already closed the shell.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!shell.isDisposed())
					shell.close();
			}
		});
	}
}
