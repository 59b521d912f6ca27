/*
 * Opens several feed channels merged into one markup item view. Channels, page and name come
 * either from constructor arguments or, for a registered object action, from selectionChanged and
 * setActivePart. run derives an id and a name when they are missing, picks global or preferred
 * sorter and filter settings, and computes a date-range status over all items.
 * openMarkupItemStream then reuses a matching reusable editor that is unpinned and has no unsaved
 * changes, or else opens a new one.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.itemview.MarkupItemViewInput;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class OpenFeedsAggregatedAction implements IObjectActionDelegate {

	private String fSectionId; 
	private Channel[] fFeeds;
	private IWorkbenchPage fPage;
	private String fName;
	private String fPreferredSorterId;
	private Set fPreferredFilterIds;
	private DateFormat fDateFormat = DateFormat.getDateInstance();	
	/**
	 * When true, the input uses global view settings; when false, it gets the preferred sorter id
	 * and filter ids.
	 */
	private boolean fUseGlobalSettings;

	public OpenFeedsAggregatedAction() {
		// simple constructor for registered actions
		fUseGlobalSettings= true;
	}

	/**
	 * Delegates to the six-argument constructor with no preferred sorter or filters, then
	 * overwrites the global-settings flag that constructor cleared.
	 */
	public OpenFeedsAggregatedAction(String sectionId, Channel[] feeds, IWorkbenchPage page, String name, boolean useGlobalSettings) {
		this(sectionId, feeds, page, name, null, null);
		fUseGlobalSettings= useGlobalSettings;
	}

	public OpenFeedsAggregatedAction(String sectionId, Channel[] feeds, IWorkbenchPage page, String name, String preferredSorterId, Set preferredFilterIds) {
		this.fSectionId = sectionId;
		this.fFeeds = feeds;
		this.fPage = page;
		this.fName = name;
		this.fPreferredSorterId = preferredSorterId;
		this.fPreferredFilterIds = preferredFilterIds;
		fUseGlobalSettings= false;
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.fPage = targetPart.getSite().getPage();
	}

	public void run(IAction action) {
		// Without a section id, the id is the concatenated decimal hash codes: channels hashing to
		// 12 and 345 give "12345", so channel order changes the id.
		String id = this.fSectionId;
		if (id == null) {
			StringBuffer newId = new StringBuffer();
			for (int i = 0; i < this.fFeeds.length; i++) {
				newId.append(this.fFeeds[i].hashCode());
			}
			id = newId.toString();
		}
		// A missing name is filled from the first channel's title and stored in the field, so
		// later runs reuse it; with no feeds and no name it stays null.
		if (this.fName == null && this.fFeeds.length > 0) {
			this.fName = NLS.bind(Messages.OpenFeedsAggregatedAction_MERGED_FEEDS, this.fFeeds[0].getTitle(), new Object[0]);
		}
		MarkupItemViewInput input= fUseGlobalSettings ? new MarkupItemViewInput(this.fFeeds, this.fName, id, true) : new MarkupItemViewInput(this.fFeeds, this.fName, id, this.fPreferredSorterId, this.fPreferredFilterIds); 
		// The events icon is set if any channel is a system feed; the loop stops at the first
		// match.
		for (Channel channel : fFeeds) {
			if ("com.ibm.team.feed.core.SystemFeed".equals(channel.getCategory())) { //$NON-NLS-1$
				input.setImageDescriptor(ImagePool.EVENTS);
				break;
			}
		}
		String title = NLS.bind(Messages.OpenFeedsAggregatedAction_TIMELINE_NAME, this.fName, new Object[0]); 
		String status = Messages.OpenFeedsAggregatedAction_NO_ITEMS_AVAILABLE; 
		Date firstItemDate = null;
		Date lastItemDate = null;
		// The minimum and maximum publish dates are taken across the items of every channel, so
		// the status covers the whole merged range.
		for (int i = 0; i < this.fFeeds.length; i++) {
			Channel channel = this.fFeeds[i];
			NewsItem[] items = channel.getItems();
			for (int j = 0; j < items.length; j++) {
				NewsItem item = items[j];
				if (firstItemDate == null || firstItemDate != null && firstItemDate.after(item.getPublishDate())) {
					firstItemDate = item.getPublishDate();
				}
				if (lastItemDate == null || lastItemDate != null && lastItemDate.before(item.getPublishDate())) {
					lastItemDate = item.getPublishDate();
				}
			}
		}
		if(firstItemDate != null && lastItemDate != null) {				
			status = NLS.bind(Messages.OpenFeedsAggregatedAction_DATE_FROM_TO, 
				this.fDateFormat.format(firstItemDate), new Object[] { this.fDateFormat.format(lastItemDate) }); 
		}
		input.setTitle(title);
		input.setStatusLabel(status);
		openMarkupItemStream(this.fPage, input);
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Only Channel elements are kept; a non-structured selection leaves the previous channel
		// array in place rather than clearing it.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			List channels = new ArrayList();
			Object[] objects = sel.toArray();
			for (int i = 0; i < objects.length; i++) {
				Object object = objects[i];
				if (object instanceof Channel) {
					channels.add(object);
				}
			}
			this.fFeeds = (Channel[]) channels.toArray(new Channel[channels.size()]);
		} else {
			return;
		}
	}	
	

    private static void openMarkupItemStream(IWorkbenchPage page, MarkupItemViewInput input) {
    	
    	// A null page falls back to the active page; if there is still none, nothing opens.
    	if (page == null) {
    		page = FoundationUIUtils.getActivePage();
    	}
    	if (page != null) {
	    	// Looks for an open editor whose input matches; the result may be null, and its pinned
	    	// state decides the branch below.
	    	IEditorPart editor= page.findEditor(input);
	    	boolean editorPinned = page.isEditorPinned(editor);
	    	// Reuse path: an existing editor that is unpinned, has no unsaved changes and accepts
	    	// new input gets the new input, and then openEditor with that editor's own id brings
	    	// it forward.
	    	if (editor != null && !editorPinned && !editor.isDirty() && editor instanceof IReusableEditor) {
	    		((IReusableEditor) editor).setInput(input);
	    		try {
	    			page.openEditor(input, editor.getSite().getId());
	    		} catch (PartInitException e) {
	    			FeedUIPlugin.getDefault().log("can't open markup item view", e); //$NON-NLS-1$
	    		}
	    	} else {
	    		try {
	    			// An unpinned case opens by view id normally; when the found editor is pinned,
	    			// MATCH_NONE forces a separate, activated editor so the pinned one keeps its
	    			// content.
	    			if (!editorPinned) {
	    				page.openEditor(input, "com.ibm.team.jface.MarkupItemView"); //$NON-NLS-1$
	    			} else {
	    				page.openEditor(input, "com.ibm.team.jface.MarkupItemView", true, IWorkbenchPage.MATCH_NONE);  //$NON-NLS-1$
	    			}
	    		} catch (PartInitException e) {
	    			FeedUIPlugin.getDefault().log("can't open markup item view", e); //$NON-NLS-1$
	    		}
	    	}
    	}
    }
}
