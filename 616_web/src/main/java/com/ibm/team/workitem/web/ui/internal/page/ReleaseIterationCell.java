/*
 * A label cell for a release row. When clicked, it switches the hosting ReleasesPage to the
 * timelines tab and selects the release's iteration in the timeline tree. setReleasesPage must be
 * called before any click, since onMouseClick dereferences fReleasesPage. Selection waits for the
 * tree's load deferred, or, if the tree does not exist yet, retries every 100 ms. Rendering also
 * adds a tooltip with the iteration's display string.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.process.web.ui.internal.admin.projects.TimelineEditor;
import com.ibm.jdojo.process.web.ui.internal.admin.projects.TimelineTree;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.LabelCell;
import com.ibm.team.workitem.web.client.dtos.IterationDTO;

/**
 * A cell gadget to create a grid cell for a link to a release
 */
public class ReleaseIterationCell extends LabelCell implements IMouseClickHandler {
	
	/**
	 * Tab id passed to switchToTab; the returned widget is cast to TimelineEditor.
	 */
	private static String TIMELINES_PAGE_ID = "com.ibm.team.process.web.Timelines";
	
	private ReleasesPage fReleasesPage = null;

	
	public ReleaseIterationCell(String label, String iconUrl, IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(label, iconUrl, column, (IViewEntry) rowEntry, viewer);
	}
	
    /** @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler#onMouseClick(com.ibm.jdojo.dom.events.MouseEvent) */
	public boolean onMouseClick(MouseEvent event) {
		// Cancels the browser's default action for the click, and the method always reports false;
		// rows without an iteration do nothing else.
		event.preventDefault();
		ReleasesModel.ReleaseEntry releaseEntry = (ReleasesModel.ReleaseEntry)fRowEntry.getElement();
		if (releaseEntry.getIteration() != null) {
			// open corresponding item in page
			TimelineEditor timelineEditor = (TimelineEditor) (Object) fReleasesPage.switchToTab(TIMELINES_PAGE_ID);
			// For an archived iteration, the editor's archived toggle is pressed before the node
			// is looked up.
			if (releaseEntry.getIteration().isArchived) {
				timelineEditor._showArchivedButton.setPressed(true);
			}
			
			selectIteration(timelineEditor, releaseEntry.getIteration());		
		}
		return false;
	}
	
	public void setReleasesPage(ReleasesPage releasesPage) {
		fReleasesPage = releasesPage;
	}
	
	/**
	 * Polls with no retry limit: each call without a tree schedules another call 100 ms later
	 * until _timelineTree exists.
	 */
	private void selectIteration(final TimelineEditor timelineEditor, final IterationDTO iteration) {
		if (timelineEditor._timelineTree != null) {
			timelineEditor._timelineTree.onLoadDeferred.then(new Promise.IDeferredHandler<Object[]>() {
				public Object[] handle(Object[] object) {
					// Runs after onLoadDeferred resolves, when nodeListById is filled; the handler
					// returns its input so the chain's value passes through unchanged.
					TimelineTree.TimelineTreeNode node = (TimelineTree.TimelineTreeNode) timelineEditor._timelineTree.nodeListById.get(iteration.id);
					JSArray<String> nodePath = getNodePath(timelineEditor,node );
					// The tree expects the path from root to target, which getNodePath produces.
					timelineEditor._timelineTree.set("path", nodePath);
					timelineEditor._timelineTree.focusItem(node.item);
					return object;
				}
			});

		} else {
			// the timeline tree is not created yet, try again later
			BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
				public void run() {
					selectIteration(timelineEditor, iteration);
				}
			}, 100);
		}
	}

	/**
	 * Walks up from the node using the first parent id of each item, pushing ids leaf-first, then
	 * reverses. For C under B under A, it pushes C, B, A and returns [A, B, C].
	 */
	private JSArray<String> getNodePath(TimelineEditor timelineEditor, TimelineTree.TimelineTreeNode node) {
		JSArray<String> result = new JSArray<String>();
		TimelineTree.TimelineTreeNode currentNode = node;
		
		result.push(currentNode.item.id);
		while (currentNode.item.parent != null && currentNode.item.parent.length > 0) {
			String parentItemId = (String) currentNode.item.parent.get(0);
			result.push(parentItemId);
			currentNode = (TimelineTree.TimelineTreeNode) timelineEditor._timelineTree.nodeListById.get(parentItemId);
		}
		
		return result.reverse();
	}

    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
    	super.doCreateCellContent(cellContainer);
    	ReleasesModel.ReleaseEntry releaseEntry = (ReleasesModel.ReleaseEntry)fRowEntry.getElement();
		if (releaseEntry.getIteration() != null) {
			
			// The tooltip is set only for rows that have an iteration; other rows keep the label
			// cell's default content.
			cellContainer.setAttribute("title", ReleasesUtil.getIterationDisplayString(releaseEntry.getIteration()));
    	}
    	    	
    }

}
