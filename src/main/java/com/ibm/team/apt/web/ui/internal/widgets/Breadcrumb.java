/*
 * Keeps an ordered array of breadcrumb segments and shows it through a Breadcrumbs widget placed
 * inside the element passed in the parameters. Callers first rebuild the array with one of the
 * reset or create methods and then call updateBreadcrumb. That method hands the array to the
 * widget, toggles an empty class and refreshes. postCreate must have run first, because it is what
 * creates the widget.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.Breadcrumbs;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.query.PredefinedQueries;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.internal.query.QueryDescriptor;
import com.ibm.team.apt.web.ui.internal.search.SearchPage;

public class Breadcrumb extends _Widget {
	
	public static class BreadcrumbParams extends _Widget._WidgetParameters {
		public HTMLElement breadcrumb;
	}

	private Breadcrumbs fBreadcrumbs = null;
	private HTMLElement fBreadcrumb;
	/**
	 * Starts empty, and each reset or create method replaces it with a new array rather than
	 * editing it in place.
	 */
	private Breadcrumbs.Segment[] fBreadcrumbEntries = new Breadcrumbs.Segment[0];

	public Breadcrumb(BreadcrumbParams args) {
		if (args.breadcrumb != null) {
			fBreadcrumb = args.breadcrumb;
		}
	}

	@Override
	public void postCreate() {
		super.postCreate();
        this.fBreadcrumbs = new Breadcrumbs();
        if (this.fBreadcrumb != null) {
            this.fBreadcrumb.appendChild(this.fBreadcrumbs.domNode);
        }
	}
	
	public Breadcrumbs.Segment[] getBreadcrumbEntries() {
		return fBreadcrumbEntries;
	}
	
	public void updateBreadcrumb() {
        this.fBreadcrumbs.segments = this.fBreadcrumbEntries;
        // The empty class on the host element marks a trail with no segments, for example after
        // resetBreadcrumbEntry.
        if (this.fBreadcrumbEntries.length == 0) {
			dojo.addClass(fBreadcrumb, "empty");
		} else {
			dojo.removeClass(fBreadcrumb, "empty");
		}
        this.fBreadcrumbs.refresh();
		
	}
	
	public void resetBreadcrumbEntry() {
		fBreadcrumbEntries = new Breadcrumbs.Segment[0];
	}
	
	public void createRootBreadcrumbEntry() {
		fBreadcrumbEntries = new Breadcrumbs.Segment[0];
		JSArrays.push(fBreadcrumbEntries, createRootSegment());
	}
	
	/**
	 * Builds the root segment plus at most one query segment. The loop stops at the first
	 * predefined query whose id equals searchParams.predef, so a matching id gives a two-segment
	 * trail and a null or unmatched one gives only the root.
	 */
	public void createPredefQueryBreadcrumb(SearchPage.SearchParams searchParams) {
		fBreadcrumbEntries = new Breadcrumbs.Segment[0];
		JSArrays.push(fBreadcrumbEntries, createRootSegment());
	    if (searchParams != null) {
			for (PredefinedQueries predefined : PredefinedQueries.values()) {
				if (predefined.getId() == searchParams.predef) {
					JSArrays.push(fBreadcrumbEntries, createQuerySegment(predefined));
					break;
				}
			}

		}			
	}

	private Breadcrumbs.Segment createQuerySegment(PredefinedQueries query) {
		Breadcrumbs.Segment seg = new Breadcrumbs.Segment();
		QueryDescriptor queryDescriptor = QueryDescriptor.newPredefinedQuery(query, null, null);
		seg.label = queryDescriptor.getLabel();
		seg.tooltip = queryDescriptor.getLabel();
		seg.href = PlanningUtil.getSearchURI(queryDescriptor, true);
		return seg;
	}

	private Breadcrumbs.Segment createRootSegment() {
		Breadcrumbs.Segment seg = new Breadcrumbs.Segment();
		seg.label = "Plans";
		seg.tooltip = "Welcome to Plans";
		seg.href = PlanningUtil.getPlanWelcomeURI();
		return seg;
	}


}
