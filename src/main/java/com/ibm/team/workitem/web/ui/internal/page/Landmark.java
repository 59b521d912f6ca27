/*
 * A landmark bar widget for the work items page. It shows a breadcrumb trail, an optional header
 * trail, a message box and a "Work Items" home label with a hover menu. postCreate subscribes to
 * page topics and keeps each subscription handle so destroy can release it. It then calls
 * refreshLandmark, which builds the breadcrumb widgets and the home label before any topic handler
 * can touch them. In gadget mode it also adds a search box and starts an async chain: module
 * context, then the OSLC catalog, then the service document for the current project area. The
 * chain ends in _setServiceProviderName, which publishes the provider name to the home menu.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.xml.DomParser;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.jazz.ui.Breadcrumbs;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.ui.SearchBox;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.calm.foundation.web.calmdialogs.CALMDocument;
import com.ibm.team.calm.foundation.web.calmdialogs.ModuleContext;
import com.ibm.team.calm.foundation.web.calmdialogs.NamespaceContext;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

import net.galbenia.ajax.ui.internal.HoverMenu;

/**
 * Templated widget that keeps its breadcrumbs, header crumbs, home menu and message box in step
 * with topics published by the work item page.
 */
@ImplementationRequires("com.ibm.team.workitem.web.client.util")
public class Landmark extends _Widget implements _Templated {

	/**
	 * Supplies the isGadget flag, the current project area and the controller; when it is null,
	 * postCreate takes the non-gadget layout.
	 */
	private WorkItemPageView parentWidget;

	private HTMLElement _headerBreadcrumbDiv;

	/**
	 * Hidden by the template until gadget mode is detected; it hosts the home label menu built in
	 * _setHomeMenu.
	 */
	private HTMLElement _componentDiv;
	private HTMLElement _breadcrumbDiv;
	private HTMLElement _spacerDiv;

	private HTMLElement _searchBoxDiv;

	/**
	 * Holds the "Work Items" text node, added only outside gadget mode; the breadcrumb handler
	 * toggles its visibility.
	 */
	private HTMLElement _homePageBookmark;
	/**
	 * Not a template attach point; it is created in _setHomeMenu, so it is null until
	 * refreshLandmark has run.
	 */
	private HTMLElement _firstGt;
	/**
	 * Also created in _setHomeMenu; _setServiceProviderName replaces its children, so that method
	 * depends on the home menu already existing.
	 */
	private HTMLElement _menuText;
	private HTMLElement _contentSpan;
	private HTMLElement _landmarkContainer;
	private HTMLElement _messageDiv;
	/**
	 * When non-null, it receives the service provider name each time that name is set.
	 */
	private WorkItemsHomeMenu _homeMenuWidget;
	/**
	 * Starts as "Loading..." and keeps that value until the service document resolves; the home
	 * menu provider passes it to each menu it builds.
	 */
	private String _serviceProviderName;
	/**
	 * Set only outside gadget mode; it becomes the label of the home segment placed at the front
	 * of every non-null breadcrumb list.
	 */
	private String _firstCrumbLabel;
	private boolean _isGadget = false;
	protected ModuleContext context;

	/**
	 * Each dojoAttachPoint fills the HTMLElement field of the same name; _componentDiv starts with
	 * display:none.
	 */
	@InitializeInPrototype
	protected String templateString = "<div>" +
										"<div class='landmark' dojoAttachPoint='_landmarkContainer'>" +
											"<div class='landmark-spacer' dojoAttachPoint='_spacerDiv'>" +
											"</div>" +
											"<span dojoAttachPoint='_contentSpan'>" +
												"<span>" +
													"<div class='landmark-searchbox' dojoAttachPoint='_searchBoxDiv'></div>" +
												"</span>" +
												"<div class='landmark-header' dojoAttachPoint='_headerBreadcrumbDiv'></div>" +
												"<span dojoAttachPoint='_componentDiv' style='display:none' class='landmark-component'></span>" + 
												"<span class='landmark-top-crumb' dojoAttachPoint='_homePageBookmark'></span>" +
												"<span class='landmark-breadcrumbs' dojoAttachPoint='_breadcrumbDiv'></span>" +
											"</span>" +
										"</div>" +
										"<div dojoAttachPoint='_messageDiv' class='landmark-messagebox'></div>" +
									  "</div>";

	/**
	 * A non-null value marks the home label as built, so later _setHomeMenu calls only recheck the
	 * ">" visibility.
	 */
	private HoverMenu homeMenu;

	/**
	 * Subscription handles created in postCreate and released one by one in destroy.
	 */
	private WindowContext.IDestroyableHandle[] handles;
	
	/**
	 * Kept apart from handles because _setHomeMenu replaces it whenever it reconnects the ">"
	 * click.
	 */
	WindowContext.DestroyableConnectHandle firstGtHandle;

	private Breadcrumbs breadcrumbsWidget;
	private Breadcrumbs headerBreadcrumbsWidget;

	/**
	 * Last non-null trail, including the home segment when not a gadget; refreshLandmark reapplies
	 * it.
	 */
	private Breadcrumbs.Segment[] segments;
	private Breadcrumbs.Segment[] headerSegments;
	/**
	 * Created on the first non-null message and then reused for all later messages.
	 */
	private MessageBox _messageBox;

	@Override
	public void postCreate() {
		super.postCreate();
		
		// Gadget mode is fixed once here; later code reads _isGadget or checks
		// parentWidget.isGadget again directly.
		if (parentWidget != null && ((WorkItemPageView)parentWidget).isGadget) {
			_isGadget = true;
			_componentDiv.style.display = "";
		}

		if (!_isGadget) {
			this._firstCrumbLabel = "Work Items";
			Node node = BrowserEnvironment.window.document.createTextNode(this._firstCrumbLabel);
			this._homePageBookmark.appendChild(node);
		}

		this._serviceProviderName = "Loading...";

		// Must be an empty array before the pushes below, since JSArrays.push appends to it.
		this.handles = new WindowContext.IDestroyableHandle[0];
		
		// Starting empty means the first refreshLandmark shows an empty trail instead of passing
		// null to the widget.
		this.segments = new Breadcrumbs.Segment[0];

		// breadcrumb handle
		WindowContext.DestroyableSubscribeHandle breadcrumbHandle = new WindowContext.DestroyableSubscribeHandle();
		// The payload is a Segment array, or null to hide the trail.
		breadcrumbHandle.subscribeHandle = dojo.subscribe("rtc/workitems/actions/setBreadcrumbs", this, "_handleSetBreadcrumbs"); //$NON-NLS-1$ //$NON-NLS-2$
		JSArrays.push(this.handles, breadcrumbHandle);

		// header breadcrumb handle
		WindowContext.DestroyableSubscribeHandle headerBreadcrumbHandle = new WindowContext.DestroyableSubscribeHandle();
		headerBreadcrumbHandle.subscribeHandle = dojo.subscribe("rtc/workitems/actions/setHeaderBreadcrumbs", this, "_handleSetLandmark"); //$NON-NLS-1$ //$NON-NLS-2$
		JSArrays.push(this.handles, headerBreadcrumbHandle);

		// message box handle
		WindowContext.DestroyableSubscribeHandle messageBoxHandle = new WindowContext.DestroyableSubscribeHandle();
		messageBoxHandle.subscribeHandle = dojo.subscribe("rtc/workitems/actions/setMessageBox", this, "_handleSetMessageBox"); //$NON-NLS-1$ //$NON-NLS-2$
		JSArrays.push(this.handles, messageBoxHandle);

		// view changed handle
		WindowContext.DestroyableSubscribeHandle viewChangedHandle = new WindowContext.DestroyableSubscribeHandle();
		// A view change hides the current message but keeps the message box element for reuse.
		viewChangedHandle.subscribeHandle = dojo.subscribe("workitem/view/changed", this, "_clearMessageBox"); //$NON-NLS-1$ //$NON-NLS-2$
		JSArrays.push(this.handles, viewChangedHandle);

		// Refresh the landmark
		this.refreshLandmark();

		// Initialize context.
		if (this._isGadget) {
			// The provider-name lookup chain runs only for gadgets; otherwise the name stays
			// "Loading...".
			this._initializeContext();
		}
	}

	@Override
	public void destroy(boolean preserveDom) {
		// Released first, then every subscription, and only then the widget itself.
		if (this.firstGtHandle != null) {
			this.firstGtHandle.destroy(preserveDom);
		}

		for (int i = 0; i < this.handles.length; i++) {
			this.handles[i].destroy(preserveDom);
		}
		super.destroy(preserveDom);
	}

	/**
	 * Wraps a deferred in a ModuleContext. When initialize resolves it, the catalog load starts;
	 * when it fails, the error is only logged. The resulting context is kept in the context field.
	 */
	protected void _initializeContext() {
		Deferred.IDeferredHandler<ModuleContext> successHandler = new Deferred.IDeferredHandler<ModuleContext>() {
			public ModuleContext handle(ModuleContext context) {
				_loadCatalog();
				return context;
			}
		};

		Deferred.IDeferredHandler<JSError> failureHandler = new Deferred.IDeferredHandler<JSError>() {
			public JSError handle(JSError error) {
				_handleError(error);
				return error;
			}
		};

		Deferred<ModuleContext> deferred = new Deferred<ModuleContext>();
		deferred.addCallbacks(successHandler, failureHandler);
		this.context = new ModuleContext(deferred);
		this.context.initialize();
	}

	@SuppressWarnings({ "unchecked", "unused" })
	private void _loadCatalog() {
		// load service provider catalog
		String serverUrl =
				BrowserEnvironment.window.location.protocol + "//" + BrowserEnvironment.window.location.host + Ajax.contextRoot(); //$NON-NLS-1$
		String rootservicesURL = serverUrl + "/oslc/workitems/catalog.xml"; //$NON-NLS-1$

		Deferred.IDeferredHandler<CALMDocument> successHandler = new Deferred.IDeferredHandler<CALMDocument>() {
			public CALMDocument handle(CALMDocument content) {
				_loadServices(content);
				return content;
			}
		};

		// A null content type sends no Accept header; load failures are logged by _loadDocument's
		// errback.
		_loadDocument(rootservicesURL, successHandler, null);
	}

	@SuppressWarnings({ "unchecked", "unused" })
	private String getCurrentProjectAreaName() {
		return parentWidget.getCurrentProjectArea().name;
	}

	@SuppressWarnings({ "hiding", "unchecked" })
	private void _loadServices(CALMDocument content) {
		// Read once here; the service callback below captures it as the fallback provider name.
		final String projectAreaName = getCurrentProjectAreaName();

		// find the URL for the current project area
		String serviceURL = null;
		NamespaceContext nsContext = NamespaceContext.getDefaultNamespaceContext();
		try {
			// Selects the rdf:resource of the services element belonging to the catalog
			// ServiceProvider whose dc:title equals the project area name.
			serviceURL =
					content
							.getAttributeText(
									"oslc_disc:ServiceProviderCatalog/oslc_disc:entry/oslc_disc:ServiceProvider[dc:title='" + projectAreaName + "']/oslc_disc:services/@rdf:resource", nsContext); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (JavaScriptException e) {
			// Do nothing; just leave serviceUrl = null.
		}

		// A null URL covers both a missing catalog entry and a query that threw.
		if (serviceURL != null) {

			Deferred.IDeferredHandler<CALMDocument> successHandler = new Deferred.IDeferredHandler<CALMDocument>() {
				public CALMDocument handle(CALMDocument content) {
					// retrieve the ServiceDescriptor node
					DomParser.DomParserNode[] nodes = content.getNodes("oslc_cm:ServiceDescriptor", nsContext); //$NON-NLS-1$
					if (nodes != null && nodes.length > 0) {
						// retrieve the project area name
						String spTitle = content.getNodeTextForNode(nodes[0], "dc:title", nsContext); //$NON-NLS-1$
						if (spTitle != null && spTitle.length() > 0) {
							_setServiceProviderName(spTitle);
							return content;
						}
					}

					// fallback to using the project area name
					_setServiceProviderName(projectAreaName);
					return content;
				}
			};

			_loadDocument(serviceURL, successHandler, null);
		} else {
			// TODO: Display this in the status message area
			Console.error("[Landmark] No entry found for " + projectAreaName + ". " + content.getContent()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	@SuppressWarnings({ "unchecked", "unused" })
	private void _loadDocument(String documentURL, Deferred.IDeferredHandler<CALMDocument> successHandler, String contentType) {
		JSMap<String> headers = new JSMap<String>();
		if(contentType != null) {
			headers.put("Accept", contentType); //$NON-NLS-1$
		}
		Deferred<CALMDocument> deferred = new Deferred<CALMDocument>();
		deferred.addCallback(successHandler);
		deferred.addErrback(new Deferred.IDeferredHandler<JSError>() {
			public JSError handle(JSError error) {
				_handleError(error);
				return error;
			}
		});
		CALMDocument.load(documentURL, deferred, headers);
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	private void _handleError(Object object) {
		// Pretty-printed JSON, so error objects stay readable in the console.
		Console.error(dojo.toJson(object, true));
	}

	/*
	 * Sets the service provider name of the title bar.
	 */
	@SuppressWarnings({ "unchecked", "hiding" })
	public void _setServiceProviderName(String spTitle) {
		this._serviceProviderName = spTitle;
		Node text = BrowserEnvironment.window.document.createTextNode("Work Items"); //$NON-NLS-1$
		parser.replaceChildren(_menuText, text);

		dojo.Box homeBox = dojo.marginBox(_componentDiv);

		// Places the background image 22 pixels left of the box's right edge; a margin box 150
		// wide gives "128px".
		_componentDiv.style.backgroundPosition = (homeBox.w - 22) + "px"; //$NON-NLS-1$

		if (this._homeMenuWidget != null) {
			this._homeMenuWidget.serviceProviderName = this._serviceProviderName;
		}
		dojo.publish("rtc/workitems/page/menu/refresh", new Object[]{     //$NON-NLS-1$
								((WorkItemPageView)parentWidget).controller, 
								this._serviceProviderName
		});
	}

	@SuppressWarnings("unchecked") //$NON-NLS-1$
	public Breadcrumbs.Segment getHomeSegment() {
		Breadcrumbs.Segment segment = new Breadcrumbs.Segment();
		segment.label = "Work Items"; //$NON-NLS-1$
		return segment;
	}

	/**
	 * Handles setBreadcrumbs. A null payload collapses the bar outside gadget mode, or shows only
	 * the home label in gadget mode. An array shows the trail, with the home segment first when
	 * not a gadget.
	 */
	private void _handleSetBreadcrumbs(Breadcrumbs.Segment[] crumbs) {
		dojo.Box homeBox = dojo.marginBox(_componentDiv);

		_componentDiv.style.backgroundPosition = (homeBox.w - 22) + "px"; //$NON-NLS-1$

		if (crumbs == null) {
			this._breadcrumbDiv.style.display = "none"; //$NON-NLS-1$

			if (this._isGadget) {
				this._homePageBookmark.style.visibility = "visible"; //$NON-NLS-1$
				this._contentSpan.style.display = "";
				this._spacerDiv.style.display = "none";
				dojo.addClass(this._landmarkContainer, "landmark");
				dojo.removeClass(this._landmarkContainer, "landmark-hidden");
			} else {
				this._homePageBookmark.style.visibility = "hidden"; //$NON-NLS-1$
				this._contentSpan.style.display = "none";
				this._spacerDiv.style.display = "";
				dojo.removeClass(this._landmarkContainer, "landmark");
				dojo.addClass(this._landmarkContainer, "landmark-hidden");
			}

			// Only the widget is cleared; this.segments keeps the previous trail.
			Breadcrumbs.Segment[] emptyArray = new Breadcrumbs.Segment[0];

			this.breadcrumbsWidget.segments = emptyArray;
			this.breadcrumbsWidget.refresh();

			// Marks the ">" as static while no trail is shown.
			dojo.addClass(this._firstGt, "workitems-home-label-menu-gt-static"); //$NON-NLS-1$
		} else {
			dojo.addClass(this._landmarkContainer, "landmark");
			dojo.removeClass(this._landmarkContainer, "landmark-hidden");
			this._contentSpan.style.display = "";
			this._spacerDiv.style.display = "none";

			if (!this._isGadget) {
				this._homePageBookmark.style.visibility = "hidden"; //$NON-NLS-1$

				Breadcrumbs.Segment homeSegment = new Breadcrumbs.Segment();
				homeSegment.href = WorkItemUtil.getWelcomePageUri();
				homeSegment.label = this._firstCrumbLabel;
				// unshift changes the publisher's own array: [A, B] becomes [home, A, B], with
				// home linking to the welcome page.
				JSArrays.unshift(crumbs, homeSegment);
			}

			this._breadcrumbDiv.style.display = ""; //$NON-NLS-1$

			// Stored so refreshLandmark can reapply the same trail.
			this.segments = crumbs;
			this.breadcrumbsWidget.segments = crumbs;
			this.breadcrumbsWidget.refresh();

			dojo.removeClass(this._firstGt, "workitems-home-label-menu-gt-static"); //$NON-NLS-1$
		}

		// Rechecks the ">" visibility after every trail change, because it depends on the current
		// URL.
		this._checkFirstGt();

		// Published with no arguments, after the DOM already reflects the new trail.
		dojo.publish("workitem/url/changed", new String[0]); //$NON-NLS-1$
	}

	/**
	 * A null payload only hides the header div; headerSegments keeps its last value.
	 */
	private void _handleSetLandmark(Breadcrumbs.Segment[] crumbs) {
		if (crumbs == null) {
			this._headerBreadcrumbDiv.style.display = "none"; //$NON-NLS-1$
		} else {
			this._headerBreadcrumbDiv.style.display = ""; //$NON-NLS-1$

			this.headerSegments = crumbs;
			this.headerBreadcrumbsWidget.segments = crumbs;
			this.headerBreadcrumbsWidget.refresh();
		}
	}
	
	/**
	 * Both Breadcrumbs widgets are created on the first call, while breadcrumbsWidget is still
	 * null. Later calls only reapply the stored segments and recheck the home menu.
	 */
	private void refreshLandmark() {
		if (this.breadcrumbsWidget == null) {
			this.headerBreadcrumbsWidget = new Breadcrumbs();
			parser.replaceChildren(this._headerBreadcrumbDiv, this.headerBreadcrumbsWidget.domNode);
		}

		if (this.headerSegments != null && this.headerSegments.length > 0) {
			this.headerBreadcrumbsWidget.segments = this.headerSegments;
			this.headerBreadcrumbsWidget.refresh();
		}

		if (this.breadcrumbsWidget == null) {
			this.breadcrumbsWidget = new Breadcrumbs();
			parser.replaceChildren(this._breadcrumbDiv, this.breadcrumbsWidget.domNode);

			// now when in a gadget, add the search box
			if (this.parentWidget!=null && ((WorkItemPageView)this.parentWidget).isGadget) {
				SearchProvider.SearchProviderParameters providerParms = new SearchProvider.SearchProviderParameters();
				providerParms.parentWidget = this.parentWidget;
				SearchProvider provider = new SearchProvider(providerParms);
				SearchBox.SearchBoxParameters parms = new SearchBox.SearchBoxParameters();
				parms.provider = provider;
				SearchBox searchBox = new SearchBox(parms);
				parser.replaceChildren(this._searchBoxDiv, searchBox.domNode);
			}
		}

		// On the first call this is the empty array set in postCreate.
		this.breadcrumbsWidget.segments = this.segments;
		this.breadcrumbsWidget.refresh();

		this._setHomeMenu();
	}

	private void _clearMessageBox() {
		if (this._messageBox != null) {
			this._messageBox.hideMessage();
		}
	}

	/**
	 * A non-null message creates the box if needed and shows the message; null hides any message
	 * already shown.
	 */
	private void _handleSetMessageBox(MessageBox.ShowMessageParams messages) {
		if (messages != null) {
			if (this._messageBox == null) {
				this._messageBox = new MessageBox();
				this._messageDiv.appendChild(this._messageBox.domNode);
			}
			this._messageBox.showMessage(messages);
		} else {
			this._clearMessageBox();
		}
	}

	@SuppressWarnings("unchecked")//$NON-NLS-1$
	private void _checkFirstGt() {
		if (this._firstGt != null) {
			if (BrowserEnvironment.window.location.href.indexOf("action=com.ibm.team.workitem.viewWelcome") != -1) { //$NON-NLS-1$
				this._firstGt.style.display = "none"; //$NON-NLS-1$
			} else {
				this._firstGt.style.display = "";
			}
		}
	}

	@SuppressWarnings("unchecked")//$NON-NLS-1$
	private void _setHomeMenu() {
		if (homeMenu != null) {
			this._checkFirstGt();
			return;
		}
		
		HTMLAnchorElement menu = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement("span"); //$NON-NLS-1$
		_menuText = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement("span");
		Node text = BrowserEnvironment.window.document.createTextNode("Work Items"); //$NON-NLS-1$
		_menuText.appendChild(text);
		menu.appendChild(_menuText);

		_firstGt = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement("span"); //$NON-NLS-1$

		_firstGt.innerHTML = "&gt;"; //$NON-NLS-1$

		IEventHandler<Event> wiHandler = new IEventHandler<Event>() {
			public void handle(Event e) {
				// Stopping the event keeps the click from following a default action or reaching
				// parent handlers before the redirect.
				dojo.stopEvent(e);
				WindowContext.setWindowLocation2(WorkItemUtil.getWelcomePageUri());
			}
		};

		// Any earlier click connection is released first, so the ">" never keeps two handlers.
		if (this.firstGtHandle != null) {
			this.firstGtHandle.destroy(false);
		}
		this.firstGtHandle = new WindowContext.DestroyableConnectHandle();
		this.firstGtHandle.connectHandle = dojo.connect(_firstGt, "onclick", wiHandler); //$NON-NLS-1$ //$NON-NLS-2$

		menu.appendChild(_firstGt);

		// Runs before the menu is attached, so the ">" starts in the right display state for the
		// current URL.
		this._checkFirstGt();

		this._componentDiv.appendChild(menu);

		dojo.addClass(this._menuText, "workitems-home-label-menu-text"); //$NON-NLS-1$
		dojo.addClass(this._menuText, "jazz-ui-Breadcrumbs"); //$NON-NLS-1$
		dojo.addClass(menu, "workitems-home-label-menu"); //$NON-NLS-1$
		dojo.addClass(this._firstGt, "jazz-ui-Breadcrumbs"); //$NON-NLS-1$
		dojo.addClass(this._firstGt, "workitems-home-label-menu-gt"); //$NON-NLS-1$

		dojo.addClass(this._componentDiv, "workitems-home-label"); //$NON-NLS-1$
		dojo.addClass(this._componentDiv, "jazz-ui-Breadcrumbs"); //$NON-NLS-1$

		// Reads _serviceProviderName when it is called, not when it is created, so a menu built
		// after the lookup shows the loaded name.
		Deferred.IDeferredHandler<WorkItemsHomeMenu> menuProviderFunc = new Deferred.IDeferredHandler<WorkItemsHomeMenu>() {
			public WorkItemsHomeMenu handle(WorkItemsHomeMenu menu) {
				WorkItemsHomeMenu.HomeMenuParameters parms = new WorkItemsHomeMenu.HomeMenuParameters();
				parms.parentWidget = Landmark.this.parentWidget;
				parms.serviceProviderName = _serviceProviderName;
				return new WorkItemsHomeMenu(parms);
			}
		};

		HoverMenu.HoverMenuConstructorParameters args = new HoverMenu.HoverMenuConstructorParameters();
		args.menuProvider = menuProviderFunc;
		args.showCaret = false;
		args.cacheMenu = true;
		args.stopClick = true;
		args.buttonMenuOpenClass = "workitems-home-label-menu-text-open";

		// Setting homeMenu is what makes later _setHomeMenu calls return early.
		this.homeMenu = new HoverMenu(args, this._menuText);
	}
}
