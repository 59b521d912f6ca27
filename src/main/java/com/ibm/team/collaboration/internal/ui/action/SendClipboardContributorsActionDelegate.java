/*
 * Sends the current clipboard contents to the selected contributors through a context provider
 * that builds its context from the clipboard. getClipboardContents runs synchronously on the
 * display thread and prefers HTML. It trims anything after a closing link tag that is followed by
 * a comment, and falls back to plain text. The result is a compose request carrying the matching
 * content type, or null when nothing could be read. The provider offers no topics.
 */
package com.ibm.team.collaboration.internal.ui.action;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.MessageComposeRequest;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.ui.context.ICollaborationContextProvider;
import com.ibm.team.foundation.common.URIReference;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public final class SendClipboardContributorsActionDelegate extends AbstractContactActionDelegate {

	/*
	 * Reads HTML from the clipboard, falling back to plain text.
	 * The clipboard is accessed in the UI thread.
	 */
	final static CollaborationData getClipboardContents() {
		// Single-element arrays let the Runnable hand its results back to the calling thread.
		final String[] message = new String[1];
		final String[] type = new String[]{"text/html"}; //$NON-NLS-1$
		
		Display display = PlatformUI.getWorkbench().getDisplay();
		if (display != null && !display.isDisposed()) {
			// syncExec blocks until the Runnable has finished, so message and type are set before
			// the return below reads them.
			display.syncExec(new Runnable() {
				public void run() {
					int i;
					Clipboard clipboard;
					
					clipboard = new Clipboard(display);
					try {
						message[0] = (String)clipboard.getContents(HTMLTransfer.getInstance());
						if (message[0] != null) {
							// cut off a comment that follows a closing link tag
							i = message[0].indexOf("</a><!-"); //$NON-NLS-1$
							// Example: in <a href=x>t</a><!--c--> the match is at 11, and keeping
							// 11 + 4 characters ends the text right after </a>; a match at index 0
							// is left as it is.
							if (i > 0) message[0] = message[0].substring(0, i + 4);
						}
						// Reached only when the clipboard held no HTML; the type switches so the
						// request describes plain text.
						if (message[0] == null) {
							message[0] = (String)clipboard.getContents(TextTransfer.getInstance());
							type[0] = "text/plain"; //$NON-NLS-1$
						}
					} finally {
						// The Clipboard holds native resources, so it is disposed even if reading
						// throws.
						clipboard.dispose();
					}
				}});
		}
		// Returns null when the display is missing or disposed, or when neither format had data;
		// type is never null at this point.
		return message[0] != null && type[0] != null ? new MessageComposeRequest(message[0], type[0]) : null;
	}

	public SendClipboardContributorsActionDelegate() {
		super(1);
	}
	
	@Override
	protected String getActionDescription() {
		return CollaborationMessages.SendClipboardContributorsAction_0;
	}

	@Override
	protected String getActionLabel() {
		return CollaborationMessages.SendClipboardContributorsAction_1;
	}

	@Override
	protected ICollaborationContextProvider getContextProvider() {
		return new ICollaborationContextProvider(){
			public CollaborationData getContext(Collection<CollaborationUser> users, IProgressMonitor monitor) {
				Assert.isNotNull(users);
				// Ignores the users and returns whatever the clipboard holds when the context is
				// requested, which may be null.
				return getClipboardContents();
			}
			public Collection<URIReference> getTopics(Collection<CollaborationUser> users, IProgressMonitor monitor) {
				Assert.isNotNull(users);
				return Collections.emptyList();
			}};
	}

	@Override
	protected String getHelpContextId() {
		return "com.ibm.team.collaboration.ui.send_clipboard"; //$NON-NLS-1$
	}

	@Override
	protected String getJobName() {
		return CollaborationMessages.SendClipboardContributorsAction_2;
	}
}
