/*
 * A test page widget that loads other modules into iframes under a row of clickable tabs and
 * reports frame activity in three message lines. postCreate wires the help link and creates empty
 * tab state, then after page load builds a ModuleContext whose success callback runs
 * _initializePage, which registers two tabs and shows the first. Tabs live in three structures
 * keyed by tab id: content nodes, anchor links and an ordered key array. _createTabPart fills
 * them, and showTab walks them, building a tab's iframe only the first time it is shown. The
 * overrides _setHeightInFrame and _openUrlInFrame resize frames, load URLs into them or open new
 * tabs.
 */
package com.ibm.team.workitem.web.ui.internal.module;

import static com.ibm.jdojo.dom.BrowserEnvironment.encodeURI;
import static com.ibm.jdojo.dom.BrowserEnvironment.window;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.ILoadHandler;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.calm.foundation.web.calmdialogs.ModuleContext;

@ImplementationRequires({ "jazz.app.auth", "dojo.hash", "jazz.util.html",
		"com.ibm.team.workitem.web.ui.internal.module.WindowContext" })
public class ModuleTestWidget extends AbstractFrameContainerWidget implements
		_Templated {
	// Input bundle for _createTabPart: node is the content div carrying its URL in __jazzUrl, and
	// tabId keys all tab state and becomes the iframe id; isScrolled is read only by
	// _openUrlInFrame, not by _createTabPart.
	public static final class CreateTabParameters {
		public HTMLElement node;
		public String tabId;
		public String tabLinkLabel;
		public boolean isScrolled;
	}
	

	// Each dojoAttachPoint name is bound by _Templated to the field of the same name below.
	@InitializeInPrototype
	public String templateString = "<div class='workItemEditor com-ibm-team-workitem'>"
			+ "<div dojoAttachPoint='_notebookContainer'>"
			+ "<div style='margin: 0 10px 0 5px;'>"
			+ "<div dojoAttachPoint='_headerPlaceholder'>"
			+ "<h2>&nbsp;Module Test</h2>&nbsp;&nbsp;"
			+ "<a style='position:absolute;top:5px;left:10px' dojoAttachPoint='_helpLink' href='#hash_change_test'>help</a>"
			+ "<div style='color:#888; position:absolute;top:1em;right:10px;' dojoAttachPoint='_messageDiv'></div>"
			+ "<div style='color:#888; position:absolute;top:2.2em;right:10px;' dojoAttachPoint='_messageDiv2'></div>"
			+ "<div style='color:#888; position:absolute;top:3.4em;right:10px;' dojoAttachPoint='_messageDiv3'></div>"
			+ "</div>"
			+ "<div dojoAttachPoint='_tabLinkContainer' class='TabArea'></div>"
			+ "<div dojoAttachPoint='_currentTabContainer'></div>" + "</div>"
			+ "</div>" + "</div>";

	// Content div per tab id; a key present here marks the tab as registered.
	private JSMap<HTMLElement> tabListContent;
	private JSMap<HTMLElement> tabListAnchor;
	// Registration order of tab ids, which is the order showTab visits them.
	private String[] tabListKeys;
	private Node _tabLinkContainer; // Div (within notebook) containing the tabs
	private Node _currentTabContainer;
	private HTMLElement _helpLink;
	private HTMLElement _messageDiv;
	private HTMLElement _messageDiv2;
	private HTMLElement _messageDiv3;
	// Source of generated ids: a value of 1 yields "Tab 1" and moves to 2.
	private int _nextTabId = 1;
	// Each tab link's click connection is pushed here.
	private ConnectHandle[] _connectHandles;

	/**
	 * The app context
	 */
	private ModuleContext context;

	public ModuleTestWidget() {

	}

	@Override
	public void postCreate() {
		IEventHandler<Event> helpHandler = new IEventHandler<Event>() {
			@Override
			public void handle(Event e) {
				dojo.stopEvent(e);
				_openUrlInFrame(
						"help_frame",
						"https://docs.example/wiki/bin/view/Main/WorkItemFramedView",
						true);

			}
		};
		// The help address contains "wiki", so no frameId or origin is appended; no tab has id
		// "help_frame", so a new scrolled tab is opened.
		dojo.connect(this._helpLink, "onclick", helpHandler);

		// Tab state must exist before the load callback below creates tabs.
		this.tabListContent = new JSMap<HTMLElement>();
		this.tabListAnchor = new JSMap<HTMLElement>();
		this.tabListKeys = new String[0];
		this._connectHandles = new ConnectHandle[0];

		dojo.addOnLoad(new ILoadHandler() {
			public void onLoad() {
				_initializeContext();
			}
		});
	}

	@Override
	public void destroy(boolean preserveDom) {

		super.destroy(preserveDom);
	}

	private void _initializeContext() {
		// Only the success path builds the page; failures are logged and no tabs appear.
		Deferred.IDeferredHandler<ModuleContext> successHandler = new Deferred.IDeferredHandler<ModuleContext>() {
			@Override
			public ModuleContext handle(ModuleContext context) {
				_initializePage();
				return context;
			}
		};

		Deferred.IDeferredHandler<JSError> failureHandler = new Deferred.IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				_handleError(error);
				return error;
			}
		};

		Deferred<ModuleContext> deferred = new Deferred<ModuleContext>();
		// Callbacks are attached before the deferred is handed over, so a result produced during
		// initialize() still reaches them.
		deferred.addCallbacks(successHandler, failureHandler);
		context = new ModuleContext(deferred);
		context.initialize();
	}

	private void _initializePage() {
		this._addFrameMessageEventHandler();

		CreateTabParameters dialogTestParms = new CreateTabParameters();
		dialogTestParms.tabId = "Dialog_Tests";
		dialogTestParms.tabLinkLabel = "Select Work Item or Plan";

		HTMLElement dialogNode = (HTMLElement) window.document
				.createElement("div");
		dialogNode.innerHTML = "Dialog Content";
		dialogTestParms.node = dialogNode;

		// If the page URL is ".../com.ibm.team.workitem.ModuleTestWidget?debug=true", this yields
		// ".../com.ibm.team.workitem.CALMDialogsTestWidget?debug=true" before the hash parameters
		// are added.
		String url = this._getModuleUrl("com.ibm.team.workitem.CALMDialogsTestWidget");
		url += "#origin=" + encodeURI(window.location.href);
		url += "&frameId=" + dialogTestParms.tabId;
		// Names the id of the second tab created below.
		url += "&targetFrameId=Work_Items_Frame";
		// A non-global regular expression replaces only the first "9443" in the URL with "9444".
		if (window.location.href.indexOf("crossdomain") != -1) {
			url = JSStrings.replace(url, new JSRegExp("9443"), "9444");
		}
		// The URL is only stored here; the iframe is built when the tab is first shown.
		dialogNode.setAttribute("__jazzUrl", url);

		this._createTabPart(dialogTestParms);

		CreateTabParameters workItemParms = new CreateTabParameters();
		workItemParms.tabId = "Work_Items_Frame";
		workItemParms.tabLinkLabel = "Work Item Framed View";

		HTMLElement workItemNode = (HTMLElement) window.document
				.createElement("div");
		workItemNode.innerHTML = "Loading...";

		url = this._getModuleUrl("com.ibm.team.workitem.WorkItemFramedViewWidget");
		url += "#origin=" + encodeURI(window.location.href);
		url += "&frameId=" + workItemParms.tabId;
		if (window.location.href.indexOf("crossdomain") != -1) {
			url = JSStrings.replace(url, new JSRegExp("9443"), "9444");
		}
		workItemNode.setAttribute("__jazzUrl", url);
		workItemParms.node = workItemNode;
		this._createTabPart(workItemParms);

		// Only this tab's iframe is built now; the work item tab stays at "Loading..." until it is
		// shown.
		this.showTab(dialogTestParms.tabId, null);
	}

	/**
	 * Widget method for responding to a frame height change.
	 * 
	 * @param frameId
	 *            the frame ID.
	 * @param height
	 *            the frame height.
	 */
	@Override
	protected void _setHeightInFrame(String frameId, String height) {
		Node text = window.document.createTextNode("height= " + height + "px");
		parser.replaceChildren(this._messageDiv3, text);
		HTMLElement frame = (HTMLElement) window.document.getElementById(frameId);
		// Requires an element with this id, which _initializeNode gives each iframe.
		frame.setAttribute("height", height + "px");
	}

	/**
	 * Widget method for responding to a link clicked request.
	 * @param frameId the frame id of the Calm Dialogs framework client that originated the message.
	 * @param url the url to open in an Iframe.
	 * @param isScrolled does this frame support scrolling.
	 */
	@Override
	protected void _openUrlInFrame(String frameId, String url, boolean isScrolled) {
		String message = "" + url;
		Node text = window.document.createTextNode(message);
		parser.replaceChildren(this._messageDiv, text);

		// URLs containing itemOid always open in a fresh tab, whatever frameId was given.
		if (url.indexOf("itemOid") != -1) {
			text = window.document
					.createTextNode("Resource link detected. Opened link in new tab");
			parser.replaceChildren(this._messageDiv2, text);

			CreateTabParameters tabParms = new CreateTabParameters();
			tabParms.tabId = "Tab " + this._nextTabId++;
			tabParms.tabLinkLabel = tabParms.tabId;

			HTMLElement tabNode = (HTMLElement) window.document
					.createElement("div");
			tabNode.innerHTML = "Loading...";
			tabNode.setAttribute("__jazzUrl", url);
			tabParms.node = tabNode;
			tabParms.isScrolled = isScrolled;

			this._createTabPart(tabParms);
			// A null URL makes showTab use the __jazzUrl stored on the node.
			this.showTab(tabParms.tabId, null);

		} else {

			// For example, "x#a=b" from frame F becomes "x#a=b&frameId=F&origin=" plus the encoded
			// page URL.
			if (url.indexOf("wiki") == -1) {
				if (url.indexOf("frameId=") == -1) {
					url += "&frameId=" + frameId;
				}
				if (url.indexOf("origin=") == -1) {
					url += "&origin=" + encodeURI(window.location.href);
				}
			}

			// Returns the matching tab's iframe, building it with this URL on first show; an
			// already built iframe is returned unchanged, and null means no tab has this id.
			final HTMLElement frame = this.showTab(frameId, url);
			if (frame == null) {
				// Create the tab
				final CreateTabParameters tabParms = new CreateTabParameters();
				// The new tab gets a generated id, not frameId, so its iframe id is also the
				// generated one.
				tabParms.tabId = "Tab " + this._nextTabId++;
				tabParms.tabLinkLabel = tabParms.tabId;
				tabParms.isScrolled = isScrolled;
				HTMLElement tabNode = (HTMLElement) window.document
						.createElement("div");
				tabNode.innerHTML = "Loading...";
				tabNode.setAttribute("__jazzUrl", url);
				tabParms.node = tabNode;
				this._createTabPart(tabParms);
				text = window.document
						.createTextNode("Opened link in new frame: " + frameId);
				parser.replaceChildren(this._messageDiv2, text);
				HTMLElement newFrame = this.showTab(tabParms.tabId, null);
				// Applied afterwards because _initializeNode always sets scrolling to NO.
				if (isScrolled) {
					newFrame.setAttribute("scrolling", "YES");
				}

			} else {
				final String timeoutUrl = url;
				// The src change runs from a zero-delay timeout, after the current call has
				// returned.
				window.setTimeout(new Window.IDeferredRunnable() {
					@Override
					public void run() {
						frame.setAttribute("src", timeoutUrl);
						Node text = window.document
								.createTextNode("Opened link in frame: "
										+ frameId);
						parser.replaceChildren(_messageDiv2, text);
					}
				}, 0);
			}
		}
	}

	/**
	 * Internal method for creating a module Url for the given module based on the current URL.
	 * @param moduleId the id of the module for which to create a URL.
	 * @return the complete module Url.
	 */
	private String _getModuleUrl(String moduleId) {
		String location = window.location.href;
		// The page URL must contain this module id, since everything before it is kept as the
		// prefix.
		int i = location
				.indexOf("com.ibm.team.workitem.ModuleTestWidget");
		String prefix = location.substring(0, i);

		String suffix = "";
		// Carries the debug flag over to the loaded module.
		if (location.indexOf("debug=true") != -1) {
			suffix = "?debug=true";
		}
		return prefix + moduleId + suffix;
	}

	/**
	 * Creates the tab link for the given parameters and registers its content node.
	 */
	public void _createTabPart(final CreateTabParameters tabParms) {
		// The cleaned label is written back to the parameters and later used as title and
		// innerHTML.
		tabParms.tabLinkLabel = WindowContext
				.getSafeText(tabParms.tabLinkLabel);
		// A duplicate id is ignored: the first registration keeps its node and no second link is
		// added.
		if (this.tabListContent.get(tabParms.tabId) != null) {
			return;
		}

		this.tabListContent.put(tabParms.tabId, tabParms.node);
		JSArrays.push(this.tabListKeys, tabParms.tabId);

		HTMLElement link = (HTMLElement) window.document.createElement("a");
		dojo.addClass(link, "tab");
		link.setAttribute("href", "#");

		// Read back by showTab and _handleTabClicked to identify the tab.
		link.setAttribute("__jazzTabId", tabParms.tabId);
		link.title = tabParms.tabLinkLabel;
		this.tabListAnchor.put(tabParms.tabId, link);
		// The widget's own connect is used, and the handle is kept in _connectHandles.
		final ConnectHandle handle = this.connect(link, MouseEventType.CLICK,
				new IEventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						_handleTabClicked(event);
					}
				});
		JSArrays.push(this._connectHandles, handle);

		// Nested wrapper divs give the link the structure the tab class styles expect.
		HTMLElement innerWrapper = (HTMLElement) window.document
				.createElement("div");
		innerWrapper.className = "innerWrapper";
		HTMLElement topWrapper = (HTMLElement) window.document
				.createElement("div");
		topWrapper.className = "topWrapper";
		HTMLElement topBorderDiv = (HTMLElement) window.document
				.createElement("div");
		topBorderDiv.className = "topBorder";
		topWrapper.appendChild(topBorderDiv);
		HTMLElement cornerDiv = (HTMLElement) window.document
				.createElement("div");
		cornerDiv.className = "corners";
		topWrapper.appendChild(cornerDiv);
		link.appendChild(topWrapper);
		HTMLElement titleDiv = (HTMLElement) window.document
				.createElement("div");
		titleDiv.className = "title";
		titleDiv.innerHTML = tabParms.tabLinkLabel;
		innerWrapper.appendChild(titleDiv);
		link.appendChild(innerWrapper);
		this._tabLinkContainer.appendChild(link);
	}

	public HTMLElement showTab(String tabId, String url) {
		HTMLElement frame = null;
		// One pass shows and selects the matching tab and hides and deselects every other one.
		for (int i = 0; i < this.tabListKeys.length; i++) {
			HTMLElement anchor = this.tabListAnchor.get(tabListKeys[i]);
			HTMLElement node = this.tabListContent.get(tabListKeys[i]);
			if (node != null
					&& anchor.getAttribute("__jazzTabId").equals(tabId)) {
				// On first show the iframe is built and the node is added to the page; the flag
				// makes later shows skip this.
				if (node.getAttribute("isInitialized") == null) {
					frame = this._initializeNode(node, tabId, url);
					node.setAttribute("isInitialized", "YES");
					this._currentTabContainer.appendChild(node);
				} else{
					// A URL passed for an already built tab is ignored; its existing first child
					// is returned.
					frame = (HTMLElement)node.firstChild;				
				}
				node.style.display = "";
				dojo.addClass(anchor, "Selected");
			} else {
				node.style.display = "none";
				dojo.removeClass(anchor, "Selected");
			}
		}
		return frame;
	}

	public HTMLElement _initializeNode(HTMLElement node, String frameId,
			String url) {
		// An explicit URL takes precedence; the stored one is removed below, so it is used once at
		// most.
		if (url == null) {
			url = node.getAttribute("__jazzUrl");
		}
		// With no URL the node keeps its placeholder and null is returned.
		if (url == null) {
			return null;
		}

		node.removeAttribute("__jazzUrl");
		HTMLElement frame = (HTMLElement) window.document
				.createElement("iframe");
		frame.setAttribute("src", url);
		frame.setAttribute("height", "800px");
		frame.setAttribute("width", "100%");
		frame.setAttribute("scrolling", "NO");
		frame.setAttribute("NORESIZE", "NORESIZE");
		frame.setAttribute("marginheight", "0");
		frame.setAttribute("marginwidth", "0");
		frame.setAttribute("name", "moduleFrame");
		// The id lets _setHeightInFrame find this frame with getElementById.
		frame.setAttribute("id", frameId);
		frame.setAttribute("vspace", "0");
		frame.setAttribute("hspace", "0");
		frame.style.border = "1px solid #CCC";

		// Replaces the "Loading..." placeholder with the iframe.
		parser.replaceChildren(node, frame);
		return (HTMLElement) frame;
	}

	public void _handleTabClicked(MouseEvent e) {
		// currentTarget is the connected link even when the click lands on its inner divs.
		String id = ((HTMLElement) e.currentTarget).getAttribute("__jazzTabId");
		this.showTab(id, null);
	}

	private void _handleError(Object error) {
		// The error is written to the debug console as indented JSON.
		this.log(dojo.toJson(error, true));
	}

	private void log(String message) {
		Console.debug(message);
	}
}
