/*
 * Dojo widget that renders the planning welcome page from an HTML template. postCreate runs after
 * the template is attached. It points the help links at the info center, hides the upper left
 * block on older Internet Explorer, and puts an inline plan search box into its container. The
 * doBrowsePlans, doCreatePlan and doOpenQuickPlanner handlers leave the page by setting the window
 * location. getPageLabel returns the page title, while the other IPage methods do nothing.
 */
package com.ibm.team.apt.web.ui.internal.welcome;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.jazz.ajax.ui.IWorkspaceAction;
import com.ibm.jdojo.jazz.ui.SearchBox;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.apt.api.common.query.PredefinedQueries;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.internal.query.QueryDescriptor;
import com.ibm.team.apt.web.ui.internal.IPage;
import com.ibm.team.apt.web.ui.internal.page.PlanCreationData;
import com.ibm.team.apt.web.ui.internal.page.PlanningSearchProvider;

public class PlanningWelcomePage extends _Widget implements _Templated, IPage {
	
	/**
	 * Element references filled in from the template's attach points, so they are usable only from
	 * postCreate on.
	 */
	private HTMLAnchorElement _learnLink, _learnDashMiniLink, _learnQPLink, _searchBoxDiv;
	private HTMLElement _leftContentTop;
	@InitializeInPrototype protected final String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/welcome/templates/WelcomePage.html");
	/**
	 * Exposes the Messages bundle to the template through the prototype.
	 */
	@InitializeInPrototype protected final Class<Messages> fMessages = Messages.class;
	
	private final PlanningSearchProvider fSearchProvider = new PlanningSearchProvider();
	
	@Override
	public void postCreate() {
		super.postCreate();
		// Falls back to the relative /clmhelp root when Ajax reports no info center root, so each
		// help link becomes that root plus a fixed topic path.
		String infoCenterRoot = (Ajax.infoCenterRoot() == null) ? "/clmhelp" : Ajax.infoCenterRoot(); //$NON-NLS-1$
		_learnLink.setAttribute("href", infoCenterRoot + "/topic/com.ibm.team.apt.doc/topics/c_iterations_workitems.html"); //$NON-NLS-1$ //$NON-NLS-2$
		_learnDashMiniLink.setAttribute("href", infoCenterRoot + "/topic/com.ibm.jazz.dashboard.doc/topics/c_about_dash_mini.html"); //$NON-NLS-1$ //$NON-NLS-2$
		// hide the top left content on IE 9 and older
		if(dojo.isIE <= 9.0) {
			dojo.addClass(this._leftContentTop, "hideForIE9");
		}
		_learnQPLink.setAttribute("href", infoCenterRoot + "/topic/com.ibm.team.apt.doc/topics/t_manage_quick_planner.html"); //$NON-NLS-1$ //$NON-NLS-2$
		fSearchProvider.setInline(true);
		SearchBox.SearchBoxParameters parms = new SearchBox.SearchBoxParameters();
		parms.provider = fSearchProvider;
		SearchBox searchBox = new SearchBox(parms);
		// The new search box's DOM node replaces whatever the container held.
		parser.replaceChildren(_searchBoxDiv, searchBox.domNode);
	}
	
	public void onActivatePage() {
		// nothing happens
	}

	public void onDeactivatePage() {
		// nothing happens
	}

	public void setViewOptions(IWorkspaceAction.ActionParams options) throws IPage.InvalidOptionsException {
	}

	public IWorkspaceAction.ActionParams getViewOptions() {
		// Returns null: the page carries no view options, and setViewOptions ignores what it is
		// given.
		return null;
	}

	public String getPageLabel() {
		return Messages.PlanningWelcomePage_PAGE_TITLE;
	}
	
	public void doBrowsePlans(MouseEvent e) {
		// Runs the predefined current-plans query and navigates to the search URI built for it.
		QueryDescriptor queryDescriptor = QueryDescriptor.newPredefinedQuery(PredefinedQueries.CURRENTPLANS, null, null);
		BrowserEnvironment.window.location.href = PlanningUtil.getSearchURI(queryDescriptor, false);
	}
	
	public void doCreatePlan(MouseEvent e) {
		BrowserEnvironment.window.location.href = PlanningUtil.getPlanCreateURI(new PlanCreationData());
	}
	
	public void doOpenQuickPlanner(MouseEvent e) {
		BrowserEnvironment.window.location.href = PlanningUtil.getQuickPlanURI();
	}
	
}
