/*
 * Opens channel items in the markup item view editor. openRecentItemView builds an input keyed by
 * a "recent:" id on the URL. It reuses an editor already showing that input, or creates a
 * temporary channel that the editor disposes on close. openItemView does the actual opening,
 * either reusing an open, clean, reusable editor for the input or opening a new one.
 */
package com.ibm.team.feed.ui;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.TempChannel;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.ui.internal.FeedUIPlugin;
import com.ibm.team.feed.ui.internal.ImagePool;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.itemview.MarkupItemViewInput;

import java.net.URL;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class FeedUI {
	
    public static void openRecentItemView(IWorkbenchPage page, URL channelUrl, String menuLabel, String statusLabel) {
        String channelId = "recent:" + channelUrl.toString(); //$NON-NLS-1$
        // The one-slot array goes into the input while still empty so the input can serve for the
        // findEditor lookup. It is filled only when a new editor is needed, and the input sees the
        // same array.
        Channel[] recent = new Channel[1];
        MarkupItemViewInput markupEditorInput = new MarkupItemViewInput(recent, menuLabel, channelId, true);        
        markupEditorInput.setImageDescriptor(ImagePool.EVENTS);
        IEditorPart editor = page.findEditor(markupEditorInput);
        if (editor == null) {
            // The temporary channel is created only on this path, so re-invoking for an open view
            // does not add another.
            TempChannel channel = FeedManager.getDefault().addTempChannel(channelUrl, menuLabel);
            recent[0] = channel;
            markupEditorInput.setTitle(menuLabel);
            // Closing the editor disposes the temporary channel created above.
            markupEditorInput.setDisposeTempChannelsOnClose(true);
            markupEditorInput.setStatusLabel(statusLabel);
            openItemView(page, markupEditorInput);
        } else {
            page.activate(editor);
        }
    }
    
	public static void openItemView(IWorkbenchPage page, MarkupItemViewInput input) {
		String viewId = "com.ibm.team.jface.MarkupItemView"; //$NON-NLS-1$
		// A null page falls back to the active page. If none exists either, nothing opens and
		// nothing is logged.
		if(page==null) page=FoundationUIUtils.getActivePage();
		if(page!=null) {
			IEditorPart editor = page.findEditor(input);
			// A dirty editor is not reused, so its unsaved state is kept and the input goes to a
			// fresh openEditor call instead.
			if(editor != null && !editor.isDirty() && editor instanceof IReusableEditor) {	
			  ((IReusableEditor)editor).setInput(input);
			  try {
                         // After setInput, opening with the editor's own id brings that same
                         // editor forward.
                         page.openEditor(input, editor.getSite().getId());
                     } catch (PartInitException e) {
                          FeedUIPlugin.getDefault().log("can't open markup item view", e); //$NON-NLS-1$ 
                      }
			} else {
			  try {
        page.openEditor(input, viewId);
        } catch (PartInitException e) {
          FeedUIPlugin.getDefault().log("can't open markup item view", e); //$NON-NLS-1$ 
        }
			}
		}	
	}
}
