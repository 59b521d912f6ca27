package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.ILoadHandler;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLIFrameElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.calm.foundation.web.calmdialogs.ModuleContext;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

import jazz.opensocial.Gadget;

@ImplementationRequires( { "jazz.app.auth","dojo.hash","jazz.util.html",
"com.ibm.team.workitem.web.ui.internal.module.WindowContext" })
public class GadgetNotebookTestModule extends AbstractGadgetNotebookWidget  implements _Templated{

	// The dojoAttachPoint names must match the fields below, because _Templated binds template
	// nodes to them by name.
	@InitializeInPrototype
	public String templateString = 
		"<div class='workItemEditor com-ibm-team-workitem'>"+
			"<div dojoAttachPoint='_notebookContainer'>"+
				"<div style='margin: 0 10px 0 5px;height: 85px;color: #FEFEFE;background-color:#3B6796;border-top: 3px solid #EEE'>"+
					"<div dojoAttachPoint='_searchLinkContainer' class='SearchArea' style='position:absolute;top:5px;right:20px'>Container Search:&nbsp;<input style='width:150px' dojoAttachPoint='_searchInput' size='1'></input><button  dojoAttachPoint='_searchButton'>Search</button></div>"+
					"<div dojoAttachPoint='_headerPlaceholder'>"+
						"<h2>&nbsp;Work Item Gadget Notebook Test</h2>"+
						"&nbsp;&nbsp;"+
					"<div style='color:#DEDEDD !important;'><a style='color:#DEDEDD !important;position:absolute;top:5px;left:10px' dojoAttachPoint='_helpLink' href='#hash_change_test'>Help</a><a style='color:#DEDEDD !important;position:absolute;top:5px;left:60px' dojoAttachPoint='_openWorkItem' href='#hash_change_test'>Open work item 100</a><a style='color:#DEDEDD !important;position:absolute;top:5px;left:180px' dojoAttachPoint='_openQuery' href='#hash_change_test'>New Query</a></div>"+
					"<div style='color:#EEE; width: 550px; position:absolute;top:1em;right:240px;' dojoAttachPoint='_messageDiv'></div>"+
					"<div style='color:#EEE; width: 550px;position:absolute;top:2.2em;right:240px;' dojoAttachPoint='_messageDiv2'></div>"+
					"<div style='color:#EEE; width: 550px;position:absolute;top:3.4em;right:240px;' dojoAttachPoint='_messageDiv3'></div>"+
					"</div>"+
				"<div dojoAttachPoint='_tabLinkContainer' style='background-color:#CBCBCB;border-bottom: 1px solid #111' class='TabArea'></div>"+
				"<div dojoAttachPoint='_currentTabContainer'></div>"+
				"</div>"+
			"</div>"+
		"</div>";
	
	private JSMap<HTMLElement> tabListContent;
	private JSMap<HTMLElement> tabListAnchor;
	private JSMap<String> gadgetIdToTabIdMap;
	private String[] tabListKeys; 
	private Node _tabLinkContainer;
	private Node _currentTabContainer;
	private HTMLInputElement _searchInput;
	private HTMLButtonElement _searchButton;
	private HTMLElement _helpLink;
	private HTMLElement _openWorkItem;
	private HTMLElement _openQuery;
	private HTMLElement _messageDiv;
	private HTMLElement _messageDiv2;
	private HTMLElement _messageDiv3;
	// Shared by the "Tab-N" gadget ids and the "Tab N" ids of opened links, so no number repeats
	// across the two forms.
	private int _nextTabId = 0;
	private Gadget workItemGadget;	
	private Gadget workItemGadgetB;	
	
	
	public void postCreate(){

		IEventHandler<Event>helpHandler = new IEventHandler<Event>(){
			public void handle(Event e){
				// This stops the '#hash_change_test' href from changing the page hash.
				dojo.stopEvent(e);
				_openUrlInFrame("help_frame","https://galbenia.net/wiki/bin/view/Main/WorkItemFramedView",true);
			}
		};
		this.connect(this._helpLink, "onclick", helpHandler);
		
		IEventHandler<Event>wiHandler = new IEventHandler<Event>(){
			public void handle(Event e){
				dojo.stopEvent(e);
				_rpcRequestAction("action=com.ibm.team.workitem.viewWorkItem&id=100");
			}
		};
		this.connect(this._openWorkItem, "onclick", wiHandler);
		
		IEventHandler<Event>queryHandler = new IEventHandler<Event>(){
			public void handle(Event e){
				dojo.stopEvent(e);
				// getMilliseconds is the milliseconds part of the current second (0 to 999), not a
				// full timestamp, so two clicks can produce the same tq.
				String hash = "action=com.ibm.team.workitem.newQuery&tq="+(new JSDate()).getMilliseconds();
				_rpcRequestAction(hash);
			}
		};
		this.connect(this._openQuery, "onclick", queryHandler);
		
		IEventHandler<Event> inputHandler = new IEventHandler<Event>(){
			public void handle(Event e){
				KeyboardEvent ke = (KeyboardEvent) e;
				// We need enter to be a legit search request
				if(ke.keyCode == 13)
				{
					dojo.stopEvent(e);
					_RpcSearchFor(_searchInput.value);
				}
			}
		};
		this.connect(this._searchInput, "onkeyup", inputHandler);
		
		IEventHandler<Event> searchHandler = new IEventHandler<Event>(){
			public void handle(Event e){
				dojo.stopEvent(e);
				_RpcSearchFor(_searchInput.value);
			}
		};
		this.connect(this._searchButton, "onclick", searchHandler);
		
		
		// These are set before addOnLoad is registered, because _initializePage reads them when it
		// builds tabs.
		this.tabListContent = new JSMap<HTMLElement>();
		this.tabListAnchor = new JSMap<HTMLElement>();
		this.gadgetIdToTabIdMap = new JSMap<String>();
		this.tabListKeys = new String[0];
		this._connectHandles = new ConnectHandle[0];

		dojo.addOnLoad(new ILoadHandler(){
			public void onLoad(){
				GadgetNotebookTestModule.this._initializeContext();
			}
		});
		super.postCreate();
	}
	
	public void destroy(boolean preserveDom){
		super.destroy(preserveDom);
	}

	
	// Gadget B is preferred, and the first gadget is used only when B is null. When both are null,
	// nothing is sent.
	public void _RpcSearchFor(String searchTerm){
		if (this.workItemGadgetB != null){
			String gadgetId = this.workItemGadgetB.id;
			WindowContext.rpcCallToGadget(gadgetId, "com_ibm_team_workitem_rpc_requestSearch", null, searchTerm, null, null);
		} else if (this.workItemGadget != null){
			WindowContext.rpcCallToGadget(this.workItemGadget.id, "com_ibm_team_workitem_rpc_requestSearch", null, searchTerm, null, null);
		}
	}
	
	// Same gadget choice as _RpcSearchFor.
	public void _rpcRequestAction(String action){
		if (this.workItemGadgetB != null){
			WindowContext.rpcCallToGadget(this.workItemGadgetB.id, "com_ibm_team_workitem_rpc_requestAction", null, action, null, null);
		} else if (this.workItemGadget != null){
			WindowContext.rpcCallToGadget(this.workItemGadget.id, "com_ibm_team_workitem_rpc_requestAction", null, action, null, null);
		}
	}
	
	/** Item has been successfully stored to server */
	public Object _handleRpcOnStore(Gadget gadget, WorkItemProxy item) {
		// The gadget must be one of the two work item gadgets registered in _initializePage,
		// because only they have a tab id in this map.
		String tabId = (String) this.gadgetIdToTabIdMap.get(gadget.id);
		String id = tabId + "_starDiv";
		HTMLElement starDiv = (HTMLElement) dojo.byId(id);
		// The star span is the unsaved-changes marker. It is hidden after a store and shown again
		// on a change.
		starDiv.style.display = "none";
		return null;
	}
	
	/** Item has changed and requires saving */
	public Object _handleRpcOnChange(Gadget gadget, WorkItemProxy item){
		String tabId = (String) this.gadgetIdToTabIdMap.get(gadget.id);
		String id = tabId + "_starDiv";
		HTMLElement starDiv = (HTMLElement) dojo.byId(id);
		starDiv.style.display = "";
		return null;
	}

	/** Visible gadget has navigated to a new location */
	public Object _handleRpcNavigateTo(Gadget gadget, String url){
		return this._navigateTo(gadget, url);
	}
	
	/** Update the  frame url. can pass in simplified strings to navigate to hash or query or item */
	public Object _navigateTo(Gadget gadget, String url){
		// if openning a resource, drop the resource in an iframe
		if(url.indexOf("itemOid") != -1){
			_openUrlInFrame("Resources", url, false);
			return null;
		}

		// If not a request to clear the frame, show the url in the bottom build string
		String message;
		// A null or empty url is shown as "root".
		if (url != null && url.length() != 0){
			message="Opening: " + url;
		} else 
		{
			message = "Opening: root";
		}
		this._setMessage(message);
		
		HTMLIFrameElement iFrame = null;
		// Parameter validation. no gadget destination
		if (gadget == null){
			BrowserEnvironment.window.alert("Error: GadgetNotebookTestModule... _navigateTo Missing gadget");
			return null;
		}
		else{
			iFrame = gadget._iFrame;
		}

		// Get the iframe's url
		String renderUrl = ""; 
		if (dojo.isIE()){
			renderUrl = (String) BrowserEnvironment.eval("window.document.frames['"+iFrame.name+"'].document.URL");
		}
		else{
			renderUrl = ((WindowContext.IFrameDocument)iFrame.contentDocument).URL;
		}
		
		// @TODO - can make this to detect the current url and preserve the last segment as it is labeled by wi fragments.
		{
			// Strip the hash fragment and nav filters before getting the hash
			int i = renderUrl.indexOf("#");
			if(i>-1){
				renderUrl = renderUrl.substring(0, i);
			}
			
			//Replace the url to be displayed to the url of the work item
			i = url.indexOf("#");
			if (i == 0){
				renderUrl += url;
			}
			else{
				String hash = url.substring(i,url.length());
				renderUrl += hash;
			}
			
			// Only returns the composed URL. Nothing in this method navigates the frame.
			return renderUrl;
		}
	}
		
	
	protected void _setMessage(String message){
		// Keeps the last 140 characters and prefixes "...", so at most 143 are shown. A
		// 200-character message becomes "..." plus characters 60 to 199.
		if(message.length()>140){
			message = "..."+message.substring(message.length()-(140),message.length());
		}
		
		Node text = BrowserEnvironment.window.document.createTextNode(message);
		parser.replaceChildren(this._messageDiv2, text);
	}


	// The page is built only after the module context resolves. On failure the error is only
	// logged and no tabs are created.
	private void _initializeContext(){
		// Callback to be called upon success or failure of call to create module context 
		Deferred.IDeferredHandler<ModuleContext> successHandler = new Deferred.IDeferredHandler<ModuleContext>(){
			public ModuleContext handle(ModuleContext context) {
				GadgetNotebookTestModule.this._initializePage();
				return context;
			}
		};
		Deferred.IDeferredHandler<JSError> failureHandler = new Deferred.IDeferredHandler<JSError>(){
			public JSError handle(JSError error) {
				GadgetNotebookTestModule.this._handleError(error);
				return error;
			}
		};
		
		// Create the deferred that will asynchronously create the module context for this module 
		Deferred<ModuleContext> deferred = new Deferred<ModuleContext>();
		// The callbacks are attached before the context is created and initialized, so its result
		// reaches them.
		deferred.addCallbacks(successHandler, failureHandler);
		
		// Invoke the asynchronous call and have it return a module context
		this.context = new ModuleContext(deferred);
		this.context.initialize();
	}
	

	
	private ModuleContext context;
	private ConnectHandle[] _connectHandles;
	private void _initializePage(){
		_addFrameMessageEventHandler();
		
		/* Gadget Setup
		 *   -preference object 
		 *   -create event handler to update title when fired
		 *   -html node which will receive the gadget dom node as its content
		 *   -tab object
		 *   -gadget constructor  
		 */
		HTMLElement wiNode = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		wiNode.innerHTML="Loading...";
		String url1 = String.valueOf(dojo.moduleUrl("com.ibm.team.workitem.web","ui/internal/module/WorkItemGadget.xml"));
		// Build and append full url if not already created. The source may need it
		String location = BrowserEnvironment.window.location.href;
		int i = location.indexOf(Ajax.contextRoot());
		String prefix = location.substring(0, i);
		url1 = prefix + url1;
		wiNode.setAttribute("__jazzUrl",url1);
		wiNode.setAttribute("__jazzTabStyle","gadget");
	    final WorkItemPrefs prefs1 = new WorkItemPrefs();
	    // Both work item gadgets start from the page's current hash.
	    String hash = BrowserEnvironment.window.location.hash; 
	    prefs1.hash = hash;
	    prefs1.hideProjectAreaSelection="true";	    
	    // Post-increment, with the counter starting at 0: the first work item tab is "Tab-0" and
	    // the duplicate is "Tab-1". The Google tab uses the fixed id "Google_Gadget" and does not
	    // use the counter.
	    final String tabId1 = "Tab-" + this._nextTabId++;
		final CreateTabParameters workItemTabParms = new CreateTabParameters();
		workItemTabParms.tabId = tabId1;
		workItemTabParms.tabLinkLabel = "Loading Work Items...";
		workItemTabParms.node=wiNode;
	    Deferred.IDeferredHandler<String> onTitle1 = new Deferred.IDeferredHandler<String>(){
			public String handle(String title){
				String id = tabId1 + "_titleDiv";
				HTMLElement titleDiv = (HTMLElement) dojo.byId(id);
				String safeTitle = WindowContext.getSafeText(title);
				// The title goes through getSafeText before innerHTML, as tab labels do in
				// _createTabPart.
				titleDiv.innerHTML = safeTitle;
				 
				return title;
			}
		};
	    this.workItemGadget =  this._getGadget(url1, prefs1, onTitle1);
	    parser.replaceChildren(wiNode, this.workItemGadget.domNode);
	    _createTabPart(workItemTabParms);
	    // The star updates in _handleRpcOnStore and _handleRpcOnChange find their tab through this
	    // entry.
	    this.gadgetIdToTabIdMap.put(this.workItemGadget.id, tabId1); // add tab id to the map
	    
	    /* Duplicate Gadget */
	    HTMLElement wiNodeB = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		wiNodeB.innerHTML="Loading...";
		String url1B = String.valueOf(dojo.moduleUrl("com.ibm.team.workitem.web","ui/internal/module/WorkItemGadget.xml"));
		// Build and append full url if not already created. The source may need it
		String locationB = BrowserEnvironment.window.location.href;
		i = locationB.indexOf(Ajax.contextRoot());
		prefix = locationB.substring(0, i);
		url1B = prefix + url1B;
		wiNodeB.setAttribute("__jazzUrl",url1B);
		wiNodeB.setAttribute("__jazzTabStyle","gadget");
	    final WorkItemPrefs prefs1B = new WorkItemPrefs();
	    hash = BrowserEnvironment.window.location.hash; 
	    prefs1B.hash = hash;
	    prefs1B.hideProjectAreaSelection="true";	    
	    final String tabId1B = "Tab-" + this._nextTabId++;
		final CreateTabParameters workItemTabParmsB = new CreateTabParameters();
		workItemTabParmsB.tabId = tabId1B;
		workItemTabParmsB.tabLinkLabel = "Loading Work Items...B ";
		workItemTabParmsB.node=wiNodeB;
	    Deferred.IDeferredHandler<String> onTitle1B = new Deferred.IDeferredHandler<String>(){
			public String handle(String title){
				String id = tabId1B + "_titleDiv";
				HTMLElement titleDiv = (HTMLElement) dojo.byId(id);
				String safeTitle = WindowContext.getSafeText(title);
				titleDiv.innerHTML = safeTitle;
				 
				return title;
			}
		};
	    this.workItemGadgetB =  this._getGadget(url1B, prefs1B, onTitle1B);
	    parser.replaceChildren(wiNodeB, this.workItemGadgetB.domNode);
	    _createTabPart(workItemTabParmsB);
	    this.gadgetIdToTabIdMap.put(this.workItemGadgetB.id, tabId1B); // add tab id to the map
	    
	    
	    
	    /* Build Google Gadget */
	    {
		    final CreateTabParameters googleTabParms = new CreateTabParameters();
			googleTabParms.tabId ="Google_Gadget";
			googleTabParms.tabLinkLabel="Loading Horoscope Gadget...";
			HTMLElement googleNode = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
			googleNode.innerHTML="Loading...";
			googleTabParms.node=googleNode;
			String url2 = "http://www.google.com/ig/modules/horoscope.xml";
			googleNode.setAttribute("__jazzUrl",url2);
			googleNode.setAttribute("__jazzTabStyle","gadget");
			
			// Gadget prefs
			class GoogleCalendarPrefs
			{ public String day; public String month; public String year;}
			GoogleCalendarPrefs prefs2 = new GoogleCalendarPrefs();
			prefs2.day="2";
			prefs2.month="3";
			prefs2.year="1964";
			
			
			// Gadget - on title callback
		    Deferred.IDeferredHandler<String> onTitle2 = new Deferred.IDeferredHandler<String>(){
				public String handle(String title){
					String id = googleTabParms.tabId + "_titleDiv";
					HTMLElement titleDiv = (HTMLElement) dojo.byId(id);
					String safeTitle = WindowContext.getSafeText(title);
					titleDiv.innerHTML = safeTitle;
					 
					return title;
				}
			};
		    
			Gadget gadgetNode2 =  this._getGadget(url2, prefs2, onTitle2);
		    parser.replaceChildren(googleNode, gadgetNode2.domNode);
		    this._createTabPart(googleTabParms);
		} 
	   	    
	    
	    
		// Only Tab-1 (gadget B) is initialized and attached here. The other work item tab and the
		// Google tab stay unattached until their anchors are clicked, though their gadgets are
		// already built into their holder divs.
		showTab(workItemTabParmsB.tabId, null); //brings WI gadget to foreground
	}

	
	/** Create a gadget for the url, preferences and title callback */
	protected Gadget _getGadget(String gadgetUrl, Object prefs, Deferred.IDeferredHandler<String> onTitle){
		Gadget.GadgetParameters args = new Gadget.GadgetParameters();
		args.url=gadgetUrl;
		args.onTitle=onTitle;
		args.prefs=prefs;
		Gadget gadget = new Gadget(args);
		return gadget;
	}

	/** Update the frame height from the parameter string */
	protected void _setHeightInFrame(String frameId, String height){
		Node text = BrowserEnvironment.window.document.createTextNode("height= "+height+"px");
		parser.replaceChildren(this._messageDiv3, text);
		
		HTMLElement frame = (HTMLElement) BrowserEnvironment.window.document.getElementById(frameId);
		frame.setAttribute("height", height+"px");
	}
	
	protected void _openUrlInFrame(String frameId, String url, boolean isScrolled) {
		//determine what tab display name should be
		String message = new StringBuilder().append(url).toString(); 
		// Unlike _setMessage, this keeps the last 140 characters with no "..." prefix.
		if (message.length()>140){
			message = message.substring(message.length()-140, message.length());
		} 

		//Indicate processing fer debugging if desired
		Node text = BrowserEnvironment.window.document.createTextNode(message);	
		parser.replaceChildren(this._messageDiv, text);
		
		//Route URL resource types based on what can eat them. 
		if(url.indexOf("itemOid")!=-1)
		{	// open in new tab based on contained o/r mapping

			text = BrowserEnvironment.window.document.createTextNode("Resource link detected. Opened link in new tab");
			parser.replaceChildren(this._messageDiv2, text);
			
			// Tab specific parms
			CreateTabParameters tabParms = new CreateTabParameters();
			tabParms.tabId = "Tab "+this._nextTabId++;
			tabParms.tabLinkLabel = tabParms.tabId;
		   
			// Build node to be eventually put into tab holder
			HTMLElement tabNode = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
			tabNode.innerHTML="Loading...";
			
			tabNode.setAttribute("__jazzUrl",url);
			tabParms.node=tabNode;
			tabParms.isScrolled=isScrolled;
			this._createTabPart(tabParms);
			this.showTab(tabParms.tabId, null);
		}
		else{
			// If the url is for wiki, don't append the frameIds & origin that server pages may use
			if (url.indexOf("wiki") == -1){ // Dump to the receiving iframe
				if (	(url.indexOf("frameId=")==-1) 	){
		    		url += "&frameId="+frameId;
				}
				
				if (	(url.indexOf("origin=")==-1) 	)
				{
		    		url += "&origin="+BrowserEnvironment.encodeURI(BrowserEnvironment.window.location.href);
				}
			}
		
			//Show the tab for the frame id
			HTMLElement frame = this.showTab(frameId, url); 	
			// No tab with this id exists, so a new iframe tab is created from the url with its own
			// "Tab N" id.
			if (frame == null){
				// Build frame context
				CreateTabParameters tabParms = new CreateTabParameters();
				tabParms.tabId = "Tab "+this._nextTabId++;
				tabParms.tabLinkLabel = tabParms.tabId;
				tabParms.isScrolled=isScrolled;
			   
				// Build the content to be eventually put in the tab 
				HTMLElement tabNode = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
				tabNode.innerHTML="Loading...";
				tabNode.setAttribute("__jazzUrl",url);
				tabParms.node=tabNode;
				this._createTabPart(tabParms);
				
				text = BrowserEnvironment.window.document.createTextNode("Opened link in new frame: "+frameId);
				parser.replaceChildren(this._messageDiv2, text);
				
				//Show the newly made tab
				HTMLElement newFrame = this.showTab(tabParms.tabId, null); 
				
				// set tab scrolling based on tab contents
				if (isScrolled){
					newFrame.setAttribute("scrolling", "YES");
				}
			}
			else{
				final String timeoutUrl = url;
				// A timeout of 0 sets the new src after the current handler has returned.
				BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable(){
					public void run() {
					    
						frame.setAttribute("src", timeoutUrl);
						
						// Indicate processing fer debugging if desired
						Node text = BrowserEnvironment.window.document.createTextNode("Opened link in frame: "+frameId);
						parser.replaceChildren(GadgetNotebookTestModule.this._messageDiv2, text);
					}
				},0);
			}
		}
		
	}	

	
	public void _createTabPart(CreateTabParameters tabParms){
		tabParms.tabLinkLabel = WindowContext.getSafeText(tabParms.tabLinkLabel);
		
		// If we've already created the tab for the item, then ignore this request
		if(this.tabListContent.get(tabParms.tabId)!=null){
			return;
		}
		
		// Register the content and tab id in list. This is offline content at this point.
		this.tabListContent.put(tabParms.tabId, tabParms.node);
		// Both maps and tabListKeys get an entry for every tab id. showTab depends on that when it
		// reads the anchor and content for each key.
		JSArrays.push(this.tabListKeys,tabParms.tabId);
		
		// Anchor tag for clicking and labeling
		HTMLElement link = (HTMLElement) BrowserEnvironment.window.document.createElement("a");
		dojo.addClass(link,"tab");
		// The click handler stops the event, so the "#" href never changes the page hash.
		link.setAttribute("href","#");
		link.setAttribute("__jazzTabId",tabParms.tabId);
		link.title = tabParms.tabLinkLabel;
		this.tabListAnchor.put(tabParms.tabId, link);
		
		ConnectHandle handle = this.connect(link, MouseEventType.CLICK, new IEventHandler<MouseEvent>(){
			public void handle(MouseEvent event){
				dojo.stopEvent(event);
				_handleTabClicked(event);
			}
		});
		JSArrays.push(this._connectHandles,handle);
		
		HTMLElement innerWrapper = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		innerWrapper.className="innerWrapper";

		HTMLElement topWrapper = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		topWrapper.className="topWrapper";
		
		HTMLElement topBorderDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		topBorderDiv.className="topBorder";
		topWrapper.appendChild(topBorderDiv);
		
		HTMLElement cornerDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		cornerDiv.className="corners";
		topWrapper.appendChild(cornerDiv);
		
		link.appendChild(topWrapper);
		
		
		HTMLElement starDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
		// The star and title ids are built from the tab id. Tab ids must therefore be unique on
		// the page, since the RPC and title callbacks look these elements up by id.
		starDiv.id = tabParms.tabId + "_starDiv" ;	
		starDiv.style.position="absolute";
		starDiv.style.left="2px";		
		starDiv.innerHTML="*";
		starDiv.style.display="none";
		innerWrapper.appendChild(starDiv);
		
		HTMLElement titleDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		titleDiv.id = tabParms.tabId + "_titleDiv";
		titleDiv.className="title";
		titleDiv.innerHTML=tabParms.tabLinkLabel;	
		
		innerWrapper.appendChild(titleDiv);
		
		link.appendChild(innerWrapper);
		this._tabLinkContainer.appendChild(link);
	}

	
	
	// Shows the matching tab and hides all others. Returns null when no tab has this id or the tab
	// has no url to load.
	public HTMLElement showTab(String tabId,String url) {
	    HTMLElement frame = null;		//return variable
		
	    /* For all tabs, see if the specified tab is in the set, display it, make active
	     * 	postCreate sets tabListKeys to an empty array
	    */
		for (int i=0; i<this.tabListKeys.length; i++) {

			HTMLElement anchor = this.tabListAnchor.get(this.tabListKeys[i]);
			HTMLElement node = this.tabListContent.get(this.tabListKeys[i]);
		
			//Visible and invisible control. Also stage the new tab if it has not been initialized
			if (node != null && anchor.getAttribute("__jazzTabId").equals(tabId)) {
					
				// The isInitialized attribute marks a tab's first showing. Only then is its
				// content node appended to _currentTabContainer, so content nodes enter the
				// container in the order tabs are first shown, not the order they were created.
				if (node.getAttribute("isInitialized")==null){
					frame = _initializeNode(node, tabId, url);	
					node.setAttribute("isInitialized", "YES");
					this._currentTabContainer.appendChild(node);
				}
				else{
					// On later showings, the first child is returned. For iframe tabs that is the
					// iframe itself.
					frame = (HTMLElement)node.firstChild;
				}

				// Prepare tab for view
				node.style.display = "";
				dojo.addClass(anchor,"Selected");
			}
			// Prepare hidden tabs
			else {
				node.style.display = "none";
				dojo.removeClass(anchor,"Selected");
			}
		}

		//return frame if it was found - so the caller can update the src
		return frame;
	}	


	
	// Removing __jazzUrl makes this run once per node. A node with no url returns null, but
	// showTab still marks it initialized.
	public HTMLElement _initializeNode(HTMLElement node, String frameId, String url) {
		// if url is not supplied as an argument, use jzUrl attribute
		if (url==null){
			url = node.getAttribute("__jazzUrl");
		}
		if (null==url){
			return null;
		}
		
		// Remove the url attribute from the node.
		node.removeAttribute("__jazzUrl");

		// the tab style is stored in the node, if it is a gadget, no iframe should be added - just return the node and hope for subordinate results
		String tabStyle = node.getAttribute("__jazzTabStyle");
		// Gadget tabs return the holder node itself, because the gadget DOM is already inside it.
		if (tabStyle == "gadget"){
			return (HTMLElement)node;
		}
	 	
		//Add the iframe to the contents
		HTMLElement frame = (HTMLElement) BrowserEnvironment.window.document.createElement("iframe");
		frame.setAttribute("src", url);
		// This is the starting height only. _setHeightInFrame replaces it.
		frame.setAttribute("height", "800px");			// height needs is override based on contents, needs listener	
		frame.setAttribute("width", "100%");			
		frame.setAttribute("scrolling", "NO");
		frame.setAttribute("NORESIZE", "NORESIZE"); 	
		frame.setAttribute("marginheight","0");				// This keeps the WI Header tabs from galloping
		frame.setAttribute("marginwidth","0");
		frame.setAttribute("name", "moduleFrame");
		// The iframe id is the tab id, so _setHeightInFrame finds frames by tab id.
		frame.setAttribute("id", frameId);
		frame.setAttribute("vspace", "0");				// these factors try to leave content visible when ribbon tall
		frame.setAttribute("hspace", "0");				// the corner may still be lost...see WI Header
		frame.style.border = "1px solid #CCC";
		
		parser.replaceChildren(node,frame);	// node will be added to the display list later, so the url update should still work
		return frame;
	}

	

	public void _handleTabClicked(MouseEvent e){
		// currentTarget is the anchor the handler was connected to, not the inner div or span
		// actually clicked, so __jazzTabId is always read from the anchor.
		String id = ((HTMLElement)e.currentTarget).getAttribute("__jazzTabId");
		showTab(id, null);
	}

	
	private void _handleError(Object object){
		// Errors are only written to the debug console, as indented JSON.
		log(dojo.toJson(object, true));
}

private void log(String message){
	Console.debug(message);
}

	@SuppressWarnings("unused")
	public static final class CreateTabParameters{
		public HTMLElement node;		//remember node does not have a templateDiv created yet. this will be added to the dom when active
		public String tabId;			// tab id
		public String tabLinkLabel;		// tab link text	
		public boolean isScrolled;		// whether the tab's frame scrolls
	}	
	
}
