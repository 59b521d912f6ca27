/*
 * Handles clicks on the editor header's message link, whose href carries an IMessage array. A
 * single message is acted on at once. Several messages are listed in an on-top popup shell, one
 * ImageHyperlink per message, and clicking one closes the popup and acts on that message. What
 * happens depends on the message data: an IStatus opens an ErrorDialog, and an IEditorInput with
 * the OPEN_LATEST_SYS_DEF key asks the editor to open the latest system definition. Anything else
 * switches to a valid Integer page index and focuses the message's control. The popup closes on
 * deactivation or Escape through closeShell.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors;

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
		
		private AbstractSystemDefinitionEditor fEditor;
		
		public HeaderMessageHyperlinkListener(AbstractSystemDefinitionEditor editor) {
			fEditor = editor;
		}
	

	    public void linkActivated(HyperlinkEvent e) {
	        final Hyperlink hyperlink = (Hyperlink) e.widget;
	        // The href must be the IMessage array; any other href type fails this cast.
	        final IMessage[] messages = (IMessage[]) e.getHref();
	        
			if (messages.length == 1) {
				handleErrorLinkClicked(messages[0], hyperlink.getShell());
			}
			else {
				final Shell shell = getShell(hyperlink.getDisplay());
				shell.setBackground(fEditor.getHeaderForm().getForm().getBackground());
				shell.setLayout(new GridLayout());

				for (int i = 0; i < messages.length; i++) {
					createHyperlink(shell, messages[i]);
				}
				
				final Point hyperlinkLoc = hyperlink.toDisplay(hyperlink.getLocation());
				final Point shellSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// toDisplay is applied to the hyperlink's own location, so subtracting location.x
				// leaves the hyperlink's display x. For example, a hyperlink with display origin
				// (300,100) placed at (40,5) in its parent gives hyperlinkLoc (340,105), and the
				// popup opens at (300,115) at its preferred size.
				shell.setBounds(hyperlinkLoc.x - hyperlink.getLocation().x, hyperlinkLoc.y + 10, shellSize.x, shellSize.y);
				shell.open();
				// The close listeners are attached after open; deactivating the popup or pressing
				// Escape then closes it.
				shell.addShellListener(getCloseShellListener(shell));
				shell.addTraverseListener(getCloseTraverseListener(shell));
			}
	    }
	    
		private void openEditorOnLatestSysDef() {
			fEditor.openLatestSysDefinition();
		}

	    
	    
	    protected Shell getShell(Display display) {
	    	return new Shell(display, SWT.ON_TOP | SWT.BORDER | SWT.RESIZE);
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
	    
	    public void linkEntered(HyperlinkEvent e) {
	        final Hyperlink hyperlink = (Hyperlink) e.widget;
	        final IMessage[] messages = (IMessage[]) e.getHref();
	        if (messages.length > 1) {
		        // With several messages the tooltip is emptied, because a click opens the popup
		        // list rather than a single message.
		        hyperlink.setToolTipText(""); //$NON-NLS-1$
	        }
	    }
	    
		private ImageHyperlink createHyperlink(Shell parent, final IMessage message) {
			ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
			
			ImageHyperlink messageHyperlink = new ImageHyperlink(parent, SWT.WRAP | SWT.NO_FOCUS);
			
			if (message.getPrefix() != null) {
				// Every '&' is removed from the prefix plus message text, so SWT does not read it
				// as a mnemonic marker. Without a prefix, the message text is used unchanged.
				messageHyperlink.setText(stripAmpersand(message.getPrefix() + message.getMessage()));
			} else {
				messageHyperlink.setText(message.getMessage());
			}
			
			messageHyperlink.setImage(sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
			messageHyperlink.setUnderlined(false);
			messageHyperlink.setBackground(fEditor.getHeaderForm().getForm().getBackground());
			messageHyperlink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE));
			messageHyperlink.addHyperlinkListener(getHyperlinkListener(parent, message));

			return messageHyperlink;
		}

		protected IHyperlinkListener getHyperlinkListener(final Shell parent, final IMessage message) {
			return new HyperlinkAdapter() {

				public void linkActivated(HyperlinkEvent event) {
					// The popup is closed first, so the editor site's shell, not the popup,
					// becomes the parent of any dialog opened next.
					parent.close();
					handleErrorLinkClicked(message, fEditor.getSite().getShell());
				}

				public void linkEntered(HyperlinkEvent event) {
					((Hyperlink) event.widget).setUnderlined(true);
				}

				public void linkExited(HyperlinkEvent event) {
					((Hyperlink) event.widget).setUnderlined(false);
				}
			};
		}

		protected void handleErrorLinkClicked(IMessage message, Shell shell) {
			if (message.getData() instanceof IStatus) {
				IStatus status = (IStatus) message.getData();
				ErrorDialog dialog = getErrorDialog(shell, message.getMessage(), status);
				dialog.open();
			} else if (message.getData() instanceof IEditorInput) {
				// Only the OPEN_LATEST_SYS_DEF key acts; other messages carrying an IEditorInput
				// do nothing when clicked.
				if ("OPEN_LATEST_SYS_DEF".equals(message.getKey().toString())) { //$NON-NLS-1$
					openEditorOnLatestSysDef();
				}
			} else {
				// Reached for any other data, including null, such as messages added with an
				// Integer page index or with only a control.
				if (message.getData() instanceof Integer) {
					int pageIndex = ((Integer) message.getData()).intValue();
					// Only in-range indexes switch pages. With 3 pages, index 3 is ignored, but
					// the control below still receives focus.
					if (fEditor.getPages().length > pageIndex) {
						fEditor.setActivePage(pageIndex);
					}
				}
				if (message.getControl() != null) {
					message.getControl().setFocus();
				}
			}
		}

		protected ErrorDialog getErrorDialog(Shell shell, String message, IStatus status) {
			// The mask shows status children of error, warning and info severity in the dialog's
			// details area.
			return new ErrorDialog(shell, message, null, status, IStatus.ERROR | IStatus.WARNING | IStatus.INFO);
		}

		private String stripAmpersand(String str) {
			return str.replaceAll("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		protected void closeShell(final Shell shell) {
			// Closing is deferred with asyncExec so it runs after the current event. The disposed
			// check covers a popup already closed, such as by a link click that is followed by
			// deactivation.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (!shell.isDisposed()) {
						shell.close();
					}
				}
			});
		}

	}
