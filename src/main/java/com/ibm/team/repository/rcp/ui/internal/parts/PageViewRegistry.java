/*
 * Keeps one registry per workbench page. It holds the views it was asked to track, the input
 * recorded for each, and the pinned flag of tracked views that are hidden. findRegistryForPage
 * creates registries lazily, and the constructor attaches a part listener and a page listener;
 * closing the page disposes the registry and removes it from the shared map. findViewForInput
 * chooses which view instance of a type should show an input: a recorded input match first, then
 * an open view already showing it or not pinned, then a hidden tracked view that was unpinned.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.parts.IPinnablePart;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.jface.util.Util;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

public class PageViewRegistry {
	
	/**
	 * Weak keys keep a page that is referenced nowhere else from holding its registry alive;
	 * dispose also removes the entry directly.
	 */
	private static Map<IWorkbenchPage, PageViewRegistry> pageMap = new WeakHashMap<IWorkbenchPage, PageViewRegistry>();
	
	private IPartListener2 listener = new IPartListener2() {

		public void partActivated(IWorkbenchPartReference partRef) {}

		public void partBroughtToTop(IWorkbenchPartReference partRef) {}

		public void partClosed(IWorkbenchPartReference partRef) {
			if (partRef instanceof IViewReference) {
				IViewReference vr = (IViewReference) partRef;
				viewClosed(ViewId.forView(vr));
			}
		}

		public void partDeactivated(IWorkbenchPartReference partRef) {}

		// Takes a snapshot of a hidden tracked view's pinned flag so findViewForInput can still
		// choose it; views that are untracked or don't adapt to IPinnablePart are skipped.
		public void partHidden(IWorkbenchPartReference partRef) {
			if (partRef instanceof IViewReference) {
				IViewReference vr = (IViewReference) partRef;
				ViewId vid = ViewId.forView(vr);
				IWorkbenchPart wp = partRef.getPart(false);
				IPinnablePart rp = (IPinnablePart) Adapters.getAdapter(wp, IPinnablePart.class);
				if (rp == null) {
					return;
				}
				if (!viewList.contains(vid)) {
					return;
				}
				pinnedState.put(vid, rp.isPinned());
			}
		}

		public void partInputChanged(IWorkbenchPartReference partRef) {}

		public void partOpened(IWorkbenchPartReference partRef) {}

		// A visible view is found by the open-view scan again, so its hidden-state snapshot is
		// dropped.
		public void partVisible(IWorkbenchPartReference partRef) {
			if (partRef instanceof IViewReference) {
				IViewReference vr = (IViewReference) partRef;
				ViewId vid = ViewId.forView(vr);
				if (!viewList.contains(vid)) {
					return;
				}
				pinnedState.remove(vid);
			}
		}
	};
	private Set<ViewId> viewList = new HashSet<ViewId>();
	private IWorkbenchPage page;
	private Map<ViewId, Object> inputMap = new HashMap<ViewId, Object>();
	private Map<ViewId, Boolean> pinnedState = new HashMap<ViewId, Boolean>();
	
	public PageViewRegistry(IWorkbenchPage page) {
		this.page = page;
		page.addPartListener(listener);
		page.getWorkbenchWindow().addPageListener(pageListener);
	}
	
	/**
	 * Forgets the view's tracking and its recorded input.
	 */
	protected void viewClosed(ViewId viewId) {
		// it would be nice to serialize all our properties to the view here
		viewList.remove(viewId);
		inputMap.remove(viewId);
	}
	
	public void addView(ViewId toTrack) {
		viewList.add(toTrack);
	}
	
	public void dispose() {
		page.removePartListener(listener);
		page.getWorkbenchWindow().removePageListener(pageListener);
		pageMap.remove(page);
	}
	
	/**
	 * Uses the current millisecond count as the secondary id and adds one until no view of that
	 * primary id uses it; if 1000 is taken it tries 1001, and so on.
	 */
	public ViewId generateViewId(String viewId) {
		long count = System.currentTimeMillis();
		String id;
		while (true) {
			id = count+""; //$NON-NLS-1$
			IViewReference reference = page.findViewReference(viewId, id);
			if (reference == null) {
				return new ViewId(viewId, id);
			}
			// we'll increase count and try again.
			count++;
		}
	}
	
	public ViewId findViewForInput(String viewId, Object input) {
		// Stage one: a recorded input for a view of this primary id, compared with null-tolerant
		// equality.
		for (Iterator<Map.Entry<ViewId, Object>> iterator = inputMap.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<ViewId, Object> next = iterator.next();
			ViewId nextView = next.getKey();
			if (nextView.getPrimaryId().equals(viewId) && NullUtil.equals(next.getValue(), input)) {
				return next.getKey();
			}
		}
		
		// No tracked view has the given input; look at the open views of that type.
		ViewId result = null;
		IViewReference[] views = page.getViewReferences();
		for (int i = 0; i < views.length; i++) {
			IViewReference reference = views[i];
			// For each open view of this type, an input match wins at once; otherwise an unpinned
			// view, or one without IPinnablePart, becomes the candidate, and later candidates
			// replace earlier ones.
			if (reference.getId().equals(viewId)) {
				// Passing true restores the view's part if it has not been created yet.
				IViewPart part = reference.getView(true);
				if (part == null) {
					continue;
				}
				IPinnablePart pinnablePart = (IPinnablePart) part.getAdapter(IPinnablePart.class);
				if (pinnablePart != null) {
					Object nextInput = pinnablePart.getInput();
					if (Util.equals(nextInput, input)) {
						result = ViewId.forView(reference);
						break;
					}
					// A pinned view that shows other input is never chosen here.
					if (pinnablePart.isPinned()) {
						continue;
					}
				}
				result = ViewId.forView(reference);
			}
		}
		
		if (result != null) {
			return result;
		}
		
		// We can only get here if we didn't find an unlocked part for the given viewId
		for (Iterator<Map.Entry<ViewId, Boolean>> iterator = pinnedState.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<ViewId, Boolean> next = iterator.next();
			if (next.getKey().getPrimaryId().equals(viewId)
					&& !next.getValue()) {
				return  next.getKey();
			}
		}
		
		// Always null at this point.
		return result;
	}
	
	private IPageListener pageListener = new IPageListener() {
		
		public void pageOpened(IWorkbenchPage page) {}
		
		public void pageClosed(IWorkbenchPage page) {
			dispose();
		}
		
		public void pageActivated(IWorkbenchPage page) {}
	};
	/**
	 * Records the input a view shows so stage one of findViewForInput can match it.
	 */
	public void setInput(ViewId existingPart, Object input) {
		inputMap.put(existingPart, input);
	}
	
	/**
	 * Creates and registers a registry on first request, so later calls for the same page share
	 * that instance.
	 */
	public static PageViewRegistry findRegistryForPage(IWorkbenchPage where) {
		PageViewRegistry registry = pageMap.get(where);
		if (registry == null) {
			registry = new PageViewRegistry(where);
			pageMap.put(where, registry);
		}
		return registry;
	}
}
