/*
 * Builds the work item welcome page as a templated Dojo widget whose attach points (anchors, the
 * learn link and the search box container) are filled from its HTML template before postCreate
 * runs. The constructor prepares a help message string, and postCreate wires click handlers onto
 * paired anchors, points the learn link at the help root and inserts a search box driven by a
 * SearchProvider. Each click handler cancels the anchor's default navigation and moves the window
 * to a work item URI instead. destroy releases any held handles before the widget itself is torn
 * down.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.jazz.ui.SearchBox;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.ui.internal.WorkItemWelcomeMessages;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class WorkItemWelcomePage2 extends _Widget implements _Templated {

	/**
	 * Starts empty; destroy passes its preserveDom flag to each handle here before calling the
	 * superclass.
	 */
	private WindowContext.IDestroyableHandle[] handles = new WindowContext.IDestroyableHandle[0];
	public boolean isWelcomePage = true;

	/* (non-Java-doc)
	 *  @see com.ibm.jdojo.dijit._Widget#_messages
	 */
	@InitializeInPrototype
	public Class<WorkItemWelcomeMessages> _messages = WorkItemWelcomeMessages.class;
	
	/* (non-Java-doc)
	 *  @see com.ibm.jdojo.dijit._Templated#templatePath
	 */
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web","ui/internal/page/templates/WorkItemWelcomePage2.html");
	
	private HTMLAnchorElement _createWorkItemAnchor1, _createWorkItemAnchor2, _createQueryAnchor1, _createQueryAnchor2, _showQueriesAnchor1, _showQueriesAnchor2, _learnLink;
	private HTMLElement _searchBoxDiv;
	
	private WorkItemPageView parentWidget;
	
	public WorkItemWelcomePage2() {
		
		// Falls back to "/clmhelp" when no help root is configured, so with a null root the link
		// below becomes "/clmhelp/topic/com.ibm.jazz.dashboard.doc/...".
		String infoCenterRoot = Ajax.infoCenterRoot() == null ? "/clmhelp" : Ajax.infoCenterRoot();
		
		String _miniAnchor = 
			"<a target='_blank' href='" +
			infoCenterRoot +
			"/topic/com.ibm.jazz.dashboard.doc/topics/c_about_dash_mini.html' class='img-mini-db'>${0}</a>";
		
		// Fills the ${0} placeholder so the anchor text reads "mini dashboard".
		_miniAnchor = JSStrings.substitute(_miniAnchor, new String[]{"mini dashboard"});

		// Embeds the finished anchor HTML into the sentence, so the stored message carries markup,
		// not plain text.
		_messageForTextTrackResources = JSStrings.substitute(
			"Track resources available from the <b>Work Items menu</b> and the ${0}.", 
			new String[]{_miniAnchor});
	}
	
	/* (non-Java-doc)
	 * @see com.ibm.jdojo.dijit._Widget#postCreate()
	 */
	public void postCreate() {		
		// Runs first so the template's attach points are populated before the anchors below are
		// used.
		super.postCreate();		
		
		// Both anchors in each pair share one handler, so the page offers two links per action
		// with identical behaviour.
		connect(
			this._createWorkItemAnchor1, 
			MouseEventType.CLICK, 
			(IEventHandler) Functions.getFunction(this, "_handleCreateWorkItemClicked"));
		
		connect(
			this._createWorkItemAnchor2, 
			MouseEventType.CLICK, 
			(IEventHandler) Functions.getFunction(this, "_handleCreateWorkItemClicked"));
		
		connect(
			this._createQueryAnchor1, 
			MouseEventType.CLICK, 
			(IEventHandler) Functions.getFunction(this, "_handleCreateQueryClicked"));
		
		connect(
			this._createQueryAnchor2, 
			MouseEventType.CLICK, 
			(IEventHandler) Functions.getFunction(this, "_handleCreateQueryClicked"));

		connect(
			this._showQueriesAnchor1, 
			MouseEventType.CLICK, 
			(IEventHandler) Functions.getFunction(this, "_handleShowQueriesClicked"));
		
		connect(
			this._showQueriesAnchor2, 
			MouseEventType.CLICK, 
			(IEventHandler) Functions.getFunction(this, "_handleShowQueriesClicked"));

		// set the help root on the anchors
		String infoCenterRoot = Ajax.infoCenterRoot() == null ? "/clmhelp" : Ajax.infoCenterRoot();
		
		// The help root is computed again here with the same "/clmhelp" fallback used by the
		// constructor.
		this._learnLink.setAttribute("href", infoCenterRoot +
			"/topic/com.ibm.team.workitem.doc/topics/c_work_items.html");
		
		SearchProvider.SearchProviderParameters providerParms = new SearchProvider.SearchProviderParameters();
		// Passes this widget's parentWidget field through to the provider, which it may need to
		// resolve search results.
		providerParms.parentWidget = this.parentWidget;
		SearchProvider provider = new SearchProvider(providerParms);
		Deferred.IDeferredHandler<Object[]> updateHandler = provider.getOnUpdate();
		Deferred.IDeferredHandler<Object[]> executeHandler = provider.getOnExecute();
		
		// Create search box widget
		SearchBox.SearchBoxParameters parms = new SearchBox.SearchBoxParameters();
		// The search box delegates execution, suggestion updates and available scopes to the
		// provider, so search behaviour changes belong in SearchProvider.
		parms.onExecute = executeHandler;
		parms.onUpdate = updateHandler;
		parms.scopes = provider.scopes;
		SearchBox searchBox = new SearchBox(parms);

		// Add Search box in the page
		parser.replaceChildren(this._searchBoxDiv, searchBox.domNode);
	}

	/* (non-Java-doc)
	 * @see com.ibm.jdojo.dijit._Widget#destroy(boolean)
	 */
	public void destroy(boolean preserveDom) {
	    for (int i = 0; i < handles.length; i++) {
	        handles[i].destroy(preserveDom);		        
	    }
    	
	    super.destroy(preserveDom);
	}
	

	public String getShortLabel() {
		return "Welcome to Work Items";
	}
	
	public String getUrl() {
		return WorkItemUtil.getWelcomePageUri();
	}
	
	public String getIconUrl() {
		return ImagePool.WORKITEM_WELCOME.toUri();
	}
	
	public void _handleCreateWorkItemClicked(MouseEvent e) {
		// Stops the anchor's default navigation and event propagation so only the computed URI is
		// loaded.
		dojo.stopEvent(e);
		
		// Passes a default, empty parameter object, so the new work item URI carries no preset
		// type or project.
		WindowContext.setWindowLocation2(WorkItemUtil.getNewWorkItemUri2(new WorkItemUtil.GetNewWorkItemUri2Parameters()));
	}
	
	public void _handleCreateQueryClicked(MouseEvent e) {
		dojo.stopEvent(e);
		WindowContext.setWindowLocation2(WorkItemUtil.getNewQueryUri(true));
	}
	
	public void _handleShowQueriesClicked(MouseEvent e) {
		dojo.stopEvent(e);
		WindowContext.setWindowLocation2(WorkItemUtil.getMyQueriesUri());
	}	
	
	private String _messageForTextTrackResources;
}
