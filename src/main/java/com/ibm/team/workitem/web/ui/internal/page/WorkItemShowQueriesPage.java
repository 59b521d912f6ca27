/*
 * Builds a templated widget with two query tabs, "My Queries" and "Shared Queries", above a query
 * grid, plus a create-query button and a page help link. postCreate sets up the tab bookkeeping,
 * creates both tabs, places the grid, button and help, then shows the first tab. Each tab is
 * tracked by its id in a content map and a widget map, and in an ordered key list. showTab walks
 * that list to select one tab and hide the others. setQueryFilter stores the filter in Cache,
 * publishes a topic, then switches tab.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.app.ua.PageHoverHelp;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.web.ui.widgets.TabWidget;
import com.ibm.team.workitem.web.cache.internal.Cache;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.ui.internal.WorkItemEditorMessages;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.QueryGrid;

public class WorkItemShowQueriesPage extends _Widget implements _Templated {

	public boolean isShowQueriesPage = true;
	public HTMLElement _queriesGridDiv;
	public HTMLElement _tabLinkContainer;
	public HTMLElement _contextHelp;

	/**
	 * The content node and the TabWidget for each tab id share the same key. fTabListKeys keeps
	 * creation order, and its first entry is the tab shown by postCreate.
	 */
	private JSMap<HTMLElement> fTabListContent;
	private JSMap<TabWidget> fTabWidgets;
	private String[] fTabListKeys;
	/**
	 * Set by showTab to the requested id, even when no tab has that id.
	 */
	public String fLastTabId;
	private QueryGrid fQueryGrid;

	private PageHoverHelp pageHelp;

	public String filter = "all";
	/**
	 * Starts empty; destroy calls destroy on each entry.
	 */
	private WindowContext.IDestroyableHandle[] handles = new WindowContext.IDestroyableHandle[0];

	@InitializeInPrototype
	protected Class<WorkItemEditorMessages> _messages = WorkItemEditorMessages.class;

	/**
	 * The dojoAttachPoint names bind _contextHelp, _tabLinkContainer and _queriesGridDiv, and the
	 * ${_messages...} placeholder takes its text from _messages.
	 */
	@InitializeInPrototype
	protected String templateString =
	"<div class='com-ibm-team-workitem com-ibm-team-workitem-welcome-page'>" +
			"<div style='position: relative' dojoAttachPoint='_welcome'>" +
			"<div style='font-size:9pt;margin: 10px 0 0 10px'>" +
			"<div class='com-ibm-team-workitem-queries-welcome' style='float:left;margin-left: 3px;font-size: 16pt; font-weight: normal;'>${_messages.msgWelcomeToShowQueries}</div>&nbsp;" +
			"<span dojoAttachPoint='_contextHelp'></span>" +
			"<br/><br/>" +
			"</div></div>" +
			"<div>" +
			"<div style='margin: 0 0 0 10px'><div dojoAttachPoint='_tabLinkContainer' class='TabArea TabArea-bottom-border'></div></div>" +
			"<div dojoAttachPoint='_queriesGridDiv'></div>" +
			"</div></div>";

	public void postCreate() {
		super.postCreate();

		// These structures must exist before createTab, because _createTabPart reads and fills
		// them.
		this.fTabListContent = new JSMap();
		this.fTabWidgets = new JSMap();
		this.fTabListKeys = new String[0];

		// The third argument becomes the tab id, so the two tabs are keyed "owned" and "shared".
		this.createTab("My Queries", WorkItemUtil.getMyQueriesUri(), "owned"); //$NON-NLS-1$
		this.createTab("Shared Queries", WorkItemUtil.getSharedQueriesUri(), "shared"); //$NON-NLS-1$

		this.fQueryGrid = new QueryGrid();
		dojo.place(this.fQueryGrid.domNode, this._queriesGridDiv);
	
		Button.ButtonParameters params = new Button.ButtonParameters();
		params.imgSrc = String.valueOf(dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/common/images/crtquery.gif"));
		params.label = "Create Query";
		params.title = "Create Query";
		
		Button button = new Button(params);
		dojo.addClass(button.domNode, "com-ibm-team-workitem-web-create-query-action");
		// Connected by method name as a string, so renaming _handleCreateQueryClicked means
		// updating this string too.
		this.connect(button, "onClick", "_handleCreateQueryClicked");
		
		// Appended after both tab widgets, so the button sits after them in the tab area.
		this._tabLinkContainer.appendChild(button.domNode);
		
		// Add the page help link.
		String helpContextId = "com.ibm.team.workitem.web.page_queries"; //$NON-NLS-1$
		this.pageHelp = new PageHoverHelp(new PageHoverHelp.PageHoverHelpParameters(helpContextId));
		this.pageHelp.placeAt(this._contextHelp);

		// Shows "owned", the first key. The null url means no navigation happens.
		this.showTab(this.fTabListKeys[0], null);
	}

	// Navigates to the page for creating a new query.
	public void _handleCreateQueryClicked(MouseEvent e) {
		WindowContext.setWindowLocation2(WorkItemUtil.getNewQueryUri(true));
	}

	/**
	 * Destroys the handles, then the grid, then the help link. pageHelp is set to null after it is
	 * destroyed.
	 */
	public void destroy(boolean preserveDom) {
		for (int i = 0; i < this.handles.length; i++) {
			this.handles[i].destroy(preserveDom);
		}
		this.fQueryGrid.destroy(preserveDom);
		if (this.pageHelp != null) {
			this.pageHelp.destroy(preserveDom);
			this.pageHelp = null;
		}
		super.destroy(preserveDom);
	}

	public HTMLElement createTab(String title, String url, String filter) {

		// The node starts with a "Loading..." placeholder and carries the url and a gadget tab
		// style as attributes.
		final HTMLElement wiNode = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		wiNode.innerHTML = "Loading...";
		wiNode.setAttribute("__jazzUrl", url); //$NON-NLS-1$
		wiNode.setAttribute("__jazzTabStyle", "gadget");

		final String tabId = filter;
		_createTabPart(tabId, title, url,  wiNode);

		return wiNode;
	}
	
	public String getShortLabel() {
		return "Queries";
	}
	
	public String getUrl() {
		return WorkItemUtil.getShowQueriesUri();
	}
	
	public String getIconUrl() {
		return ImagePool.WORKITEM_QUERY.toUri();
	}
	
	/**
	 * Removing before adding replaces any stored filter. Subscribers to the topic are notified
	 * before the tab switches, and the null url means no navigation.
	 */
	public void setQueryFilter(String filter) {
		Cache.removeItem("com-ibm-team-workitem-query-filter");
		Cache.addItem("com-ibm-team-workitem-query-filter", filter);
		dojo.publish("rtc/workitems/actions/showQueries");
		this.showTab(filter, null);
	}
	
	/**
	 * The label passes through getSafeText. A repeated id returns early, so the first tab with
	 * that id is kept and nothing is added for the second.
	 */
	public void _createTabPart(final String id, String label, final String url, HTMLElement node) {
		label = WindowContext.getSafeText(label);
		if (this.fTabListContent.get(id) != null) {
			return;
		}
		
		this.fTabListContent.put(id, node);
		JSArrays.push(this.fTabListKeys, id);

		// A click stops the event, then calls showTab with this tab's url, which navigates the
		// window.
		TabWidget tabWidget = new TabWidget(new TabWidget.TabWidgetParams(label, url).id(id).onClick(
				new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent event) {
						dojo.stopEvent(event);
						showTab(id, url);
					}
				}
			)
		);
		
		this.fTabWidgets.put(id, tabWidget);
		this._tabLinkContainer.appendChild(tabWidget.domNode);
	}
	
	/**
	 * The tab whose id matches is marked selected and shown, and the window navigates only if a
	 * non-empty url is given. Every other tab is hidden and deselected. For example,
	 * showTab("shared", null) shows the Shared tab, hides "owned" and does not navigate.
	 */
	public void showTab(String tabId, String url) {
		this.fLastTabId = tabId;	
		
		for (int i = 0; i < this.fTabListKeys.length; i++) {
			TabWidget tabWidget = (TabWidget)this.fTabWidgets.get(this.fTabListKeys[i]);
			HTMLElement node = (HTMLElement)this.fTabListContent.get(this.fTabListKeys[i]);

			if(node != null && tabWidget.getId() == tabId){
				tabWidget.setSelected(true);
				node.style.display = "";
				
				if(url != null && url.length() > 0) {
					WindowContext.setWindowLocation2(url);
				}
			}else{
				node.style.display = "none";
				tabWidget.setSelected(false);
			}
		}
	}
}
