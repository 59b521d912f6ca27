/*
 * Describes a search whose result is a UI part rather than a list of matches. It carries the
 * input, label, tooltip, image and part factory, and hands out PartSearchResult wrappers over
 * itself. The first run does no work. Each rerun finds the search view whose page shows a query
 * with an equal input, and asks that view's PartSearchPageHost to refresh on the UI thread.
 * findSearchResultViewPart walks every workbench window to locate that view, and an
 * ExistingSearchView returns the view, host and query it found together.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.parts.IPartFactory;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PartSearchQuery implements ISearchQuery {

	private Object input;
	private String name;
	private String tooltip;
	private ImageDescriptor image;
	private IPartFactory factory;
	private Display display;

	/**
	 * False until the first run, and the first run only flips it, so only reruns trigger a
	 * refresh.
	 */
	private boolean hasRun = false;

	public PartSearchQuery(Display display, Object input, String name, String tooltip, ImageDescriptor image, IPartFactory factory) {
		this.display = display;
		// The display is required because reruns post their refresh through it.
		Assert.isNotNull(display);
		this.input = input;
		this.name = name;
		this.image = image;
		this.factory = factory;
		this.tooltip = tooltip;
	}

	public Object getInput() {
		return input;
	}

	public ImageDescriptor getImage() {
		return image;
	}

	public IPartFactory getFactory() {
		return factory;
	}

	public boolean canRerun() {
		return true;
	}

	public boolean canRunInBackground() {
		return true;
	}

	public String getLabel() {
		return name;
	}

	public ISearchResult getSearchResult() {
		// Builds a fresh wrapper on every call, so two calls give distinct objects over the same
		// query.
		return new PartSearchResult(this);
	}

	public IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
		if (!this.hasRun) {
			this.hasRun = true;
			return Status.OK_STATUS;
		} else {
			// The query may run as a background job, so the view lookup and refresh are posted to
			// the UI thread; OK is returned before that refresh happens.
			display.asyncExec(new Runnable() {

				public void run() {
					ExistingSearchView foundSearchView = findSearchResultViewPart(getInput());
					if (foundSearchView != null) {
						foundSearchView.getPartSearchPageHost().refresh();
					}
				}
			});
			return Status.OK_STATUS;
		}
	}

	public static class ExistingSearchView {

		private ISearchResultViewPart searchResultViewPart;
		private PartSearchPageHost partSearchPageHost;
		private PartSearchQuery partSearchQuery;

		public ExistingSearchView(ISearchResultViewPart searchResultViewPart, PartSearchPageHost partSearchPageHost, PartSearchQuery partSearchQuery) {
			this.searchResultViewPart = searchResultViewPart;
			this.partSearchPageHost = partSearchPageHost;
			this.partSearchQuery = partSearchQuery;
		}

		public ISearchResultViewPart getSearchResultViewPart() {
			return searchResultViewPart;
		}

		public PartSearchPageHost getPartSearchPageHost() {
			return partSearchPageHost;
		}

		public PartSearchQuery getPartSearchQuery() {
			return partSearchQuery;
		}
	}

	public static ExistingSearchView findSearchResultViewPart(Object input) {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchWindow workbenchWindow = windows[i];
			IWorkbenchPage where = workbenchWindow.getActivePage();
			IViewReference[] references = where.getViewReferences();
			for (int j = 0; j < references.length; j++) {
				IViewReference viewReference = references[j];
				// Passing false skips views that have not been instantiated, so only views already
				// created are searched.
				IViewPart part = viewReference.getView(false);
				if (part instanceof ISearchResultViewPart) {
					ISearchResultViewPart srvp = (ISearchResultViewPart) part;
					ISearchResultPage resultPage = srvp.getActivePage();
					if (resultPage instanceof PartSearchPageHost) {
						PartSearchPageHost pageHost = ((PartSearchPageHost) resultPage);
						ISearchQuery query = pageHost.getSearchResult().getQuery();
						if (query instanceof PartSearchQuery) {
							PartSearchQuery partSearchQuery = (PartSearchQuery) query;
							// The match is by equals on the inputs, and the first match in window
							// and view order wins; if nothing matches, null is returned.
							if (partSearchQuery.getInput().equals(input)) {
								return new ExistingSearchView(srvp, pageHost, partSearchQuery);
							}
						}
					}
				}
			}
		}
		return null;
	}

	public String getTooltip() {
		return this.tooltip;
	}

}
