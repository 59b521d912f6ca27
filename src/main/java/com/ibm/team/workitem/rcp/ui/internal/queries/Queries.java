/*
 * Picks the work item explorer view in a workbench window that should receive a query, and parses
 * work item ids typed as query text. The search takes a visible explorer's id, then ranks the
 * views with exactly that id by visibility and pinned state.
 */
package com.ibm.team.workitem.rcp.ui.internal.queries;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class Queries {

	private static Pattern fgIdPattern;

	private static final String WORK_ITEM_EXPLORER = "com.ibm.magnolia.workItemExplorer"; //$NON-NLS-1$
	
	/**
	 * The whole string must be digits with an optional leading hash: "#42" and "42" give 42, "42a"
	 * gives null, and a digit run too large for an int also gives null through the caught
	 * exception.
	 */
	public static Integer getWorkItemId(String queryValue) {
		String idString = null;
		if (fgIdPattern == null) {
			fgIdPattern= Pattern.compile("#?([0-9]+)"); //$NON-NLS-1$
		}
		Matcher matcher= fgIdPattern.matcher(queryValue); 
		if (matcher.matches()) {
			idString= matcher.group(1);
		}
		try {
			if (idString == null) {
				return null;
			}
			return new Integer(idString);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	public static IViewPart findWorkItemExplorer(IWorkbenchWindow window) throws PartInitException {
		IViewReference[] ref= window.getActivePage().getViewReferences();
		IViewPart visiblePart=null;
		IViewPart notPinnedPart= null;
		IViewPart pinnedPart= null;
		String explorerType= null;
		String partId= null;
		String foundPartId= null;

		for (int i= 0; i < ref.length; i++) {
			partId= ref[i].getId();
			IViewPart part= (IViewPart)ref[i].getPart(false);
			// This is a prefix match, so explorer ids that extend the base id also count; if
			// several are visible, the last one in reference order wins.
			if (partId.startsWith(WORK_ITEM_EXPLORER)) {
				if (window.getActivePage().isPartVisible(part)) {
					foundPartId= partId;
				}
			}
		}

		String desiredExplorerType = foundPartId != null ? foundPartId
				: WORK_ITEM_EXPLORER;

		for (int i= 0; i < ref.length; i++) {
			explorerType= ref[i].getId();
			if (explorerType.equals(desiredExplorerType)) {
				IViewPart part= (IViewPart)ref[i].getPart(false);
				if (part != null) {
					boolean pinned= ((IShowsQuery) part).isPinned();
					if (window.getActivePage().isPartVisible(part) && !pinned) {
						visiblePart= part;
						break; // found the best possible explorer to use
					} else if (!pinned && notPinnedPart == null)
						notPinnedPart= part;
					else if (pinned)
						pinnedPart= part;
				}
			}
		}

		// The order of preference is a visible unpinned view, then any unpinned view brought to
		// front by its secondary id, then a fresh view when none exist, else a new view opened
		// from a pinned one.
		if (visiblePart != null) {
			return visiblePart;
		} else if (notPinnedPart != null) {
			window.getActivePage().showView(desiredExplorerType, notPinnedPart.getViewSite().getSecondaryId(), IWorkbenchPage.VIEW_ACTIVATE);
			return notPinnedPart;
		} else if (pinnedPart == null)
			// No existing views - open a new view
			return window.getActivePage().showView(desiredExplorerType);
		else {
			return ((IShowsQuery) pinnedPart).openNewView();
		}
	}

}
