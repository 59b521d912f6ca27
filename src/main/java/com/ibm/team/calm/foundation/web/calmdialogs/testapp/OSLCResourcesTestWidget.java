/*
 * Drives a browser test page that reads and writes OSLC resources through CALMFoundationClient.
 * After page load a ModuleContext is initialized, and once its deferred succeeds the resource-type
 * and version drop-downs are built from the fixed resourceVersions table and from the url, type
 * and version arguments in the page's query string. Loading a resource requests it with the chosen
 * type's property ids and rebuilds the shared tree: an OSLCResourceItem root, a version line, and
 * for each property either a PropertyItem holding link items or a plain text line. The root item
 * calls back into performSave, which posts added and removed links and reloads on success, and
 * into performGetContent, which logs the raw content. Results and errors are reported through the
 * logger widget.
 */
package com.ibm.team.calm.foundation.web.calmdialogs.testapp;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.ILoadHandler;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.ui.Tree;
import com.ibm.jdojo.jazz.ui.tree.AbstractItem;
import com.ibm.jdojo.jazz.ui.tree.SimpleItem;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.calm.foundation.web.calmdialogs.ModuleContext;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient;
import com.ibm.team.calm.foundation.web.client.dtos.ResourceResultDTO;

@ImplementationRequires("jazz.app.auth")
public class OSLCResourcesTestWidget extends _Widget implements _Templated{
	
	/**
	 * One row of the resource-type table: id becomes the option value and is sent as
	 * oslcResourceID, name is the option text, versions fills the version drop-down, and
	 * propertyIds are the properties requested and shown on load.
	 */
	public static class ResourceVersion {
		public ResourceVersion(String name, String id, String[] versions, String[] propertyIds) {
		}
		public String id;
		public String name;
		public String[] versions;
		public String[] propertyIds;
	}
	
	/**
	 * Serialized with dojo.toJson in performSave into the added and removed link strings; the
	 * two-argument form is used for removals, which carry no label.
	 */
	public static class LinkRefProperty {
		public LinkRefProperty(String propertyID, String uri, String label) {
		}
		public LinkRefProperty(String propertyID, String uri) {
		}
		public String uri;
		public String label;
		public String propertyID;
	}
	
	/**
	 * Shape read from each element of an array-valued property in the loaded JSON content; only
	 * uri and label are used.
	 */
	private static class LinkRef {
		public String uri;
		public String label;
	}
	
	@InitializeInPrototype public String templatePath = dojo.moduleUrl("com.ibm.team.calm.foundation.web", "calmdialogs/testapp/templates/OSLCResourcesTestWidget.html");
	
	public static final String RDF_CONTENT_TYPE = "application/rdf+xml";
	public static final String OSCL_CORE_HEADER = "OSLC-Core-Version";
	
	private HTMLInputElement resourceUrlInput;
	private Element resourceTypeContainer;
	private Element versionContainer;
	private Element loggerContainer;
	private Element contentContainer;
	private HTMLSelectElement resourceTypeSelect;
	private HTMLSelectElement versionSelect;
	/**
	 * Receives every progress, result and error message; it is set in postCreate, so the logging
	 * paths need postCreate to have run first.
	 */
	private ITestLog logger;
	/**
	 * Order of entries sets the order of the type options, so the first entry (Plan) is the
	 * default when no type argument matches.
	 */
	private JSArray<ResourceVersion> resourceVersions;
	private ModuleContext context;
	/**
	 * The one tree that every item factory attaches items to; performResourceLoaded empties and
	 * refills it on each load.
	 */
	private Tree fTree;
	/**
	 * Parsed page query arguments; the keys read are url, type and version.
	 */
	private JSMap<String> dialogArguments;

	
	public OSLCResourcesTestWidget() {
		// Every version list starts with "Latest" at index 0, which the request methods treat as
		// sending no explicit version.
		String[] versions2 = new String[]{"Latest", "2.0"};
		String[] versions12 = new String[]{"Latest", "2.0", "1.0"};
		String[] versions123 = new String[]{"Latest", "2.0", "1.0", "0.9"};
		String[] crProperties = new String[]{"relatedChangeRequest", "affectedByDefect", "affectsPlanItem", "tracksChangeSet"};
		String[] planProperties = new String[]{"tracksPlan", "contributesToPlan", "implementsRequirementCollection", "testedByTestPlan"};
		String[] reqProperties = new String[]{"implementedBy", "affectedBy", "title", "description", "trackedBy"};
		String[] reqColProperties = new String[]{"implementedBy", "uses", "trackedBy"};
		String[] tpProperties = new String[]{"testsDevelopmentPlan", "relatedChangeRequest"};
		String[] tcProperties = new String[]{"testsChangeRequest"};
		String[] tsProperties = new String[]{"relatedChangeRequest"};
		String[] teresProperties = new String[]{"affectedByChangeRequest"};
		String[] terecProperties = new String[]{"blockedByChangeRequest", "relatedChangeRequest"};
		String[] aeProperties = new String[]{"elaborates"};
		
		this.resourceVersions = new JSArray<ResourceVersion>();
		this.resourceVersions.push(new ResourceVersion("Plan", "cmPlan", versions12, planProperties));
		this.resourceVersions.push(new ResourceVersion("Change Request", "cmChangeRequest", versions12, crProperties));
		this.resourceVersions.push(new ResourceVersion("Requirement", "rmRequirement", versions123, reqProperties));
		this.resourceVersions.push(new ResourceVersion("Requirement Collection", "rmRequirementCollection", versions123, reqColProperties));
		this.resourceVersions.push(new ResourceVersion("Test Plan", "qmTestPlan", versions123, tpProperties));
		this.resourceVersions.push(new ResourceVersion("Test Case", "qmTestCase", versions123, tcProperties));
		this.resourceVersions.push(new ResourceVersion("Test Script", "qmTestScript", versions2, tsProperties));
		this.resourceVersions.push(new ResourceVersion("Test Execution Result", "qmTestExecutionResult", versions2, teresProperties));
		this.resourceVersions.push(new ResourceVersion("Test Execution Record", "qmTestExecutionRecord", versions2, terecProperties));
		this.resourceVersions.push(new ResourceVersion("Architecture Element", "amArchitectureElement", versions2, aeProperties));
		
		// Strips the leading "?" before parsing, so "?url=a&type=cmPlan" becomes a map with url
		// "a" and type "cmPlan".
		String searchString = JSStrings.replace(BrowserEnvironment.window.location.search, new JSRegExp("^\\?"), "");
		this.dialogArguments = (JSMap<String>)dojo.queryToObject(searchString);
	}
	
	public void postCreate() {
		TestLoggerWidget loggerWidget = new TestLoggerWidget();
		this.loggerContainer.appendChild(loggerWidget.domNode);
		this.logger = loggerWidget;
		this.fTree = new Tree();
		this.contentContainer.appendChild(this.fTree.domNode);
		// A url query argument pre-fills the resource URL field.
		String initialUrl = this.dialogArguments.get("url");
		if (initialUrl != null) {
			this.resourceUrlInput.value = initialUrl;
		}
		// Context setup waits for page load, and until its success handler runs _updateContent,
		// resourceTypeSelect stays null, so the button handlers cannot read a type before then.
		dojo.addOnLoad(new ILoadHandler() {
			public void onLoad() {
				OSLCResourcesTestWidget.this._initializeContext();
			}
		});
	}
	
	private void _initializeContext() {
		// Returning the context passes it on to any callbacks chained after this one.
		Deferred.IDeferredHandler<ModuleContext> successHandler = new Deferred.IDeferredHandler<ModuleContext>() {
			public ModuleContext handle(ModuleContext context) {
				OSLCResourcesTestWidget.this._updateContent();
				return context;
			}
		};
		Deferred.IDeferredHandler<JSError> failureHandler = new Deferred.IDeferredHandler<JSError>() {
			public JSError handle(JSError error) {
				OSLCResourcesTestWidget.this.logger.handleError(error);
				return error;
			}
		};
		// Callbacks are attached before the deferred is handed to ModuleContext, so its success or
		// failure reaches _updateContent or the logger.
		Deferred<ModuleContext> deferred = new Deferred<ModuleContext>();
		deferred.addCallbacks(successHandler, failureHandler);
		this.context = new ModuleContext(deferred);
		this.context.initialize();
	}
	
	/**
	 * Linear scan comparing ids with ==; returns the first match, or null when no entry has that
	 * id.
	 */
	private ResourceVersion findResourceVersion(String resourceID) {
		for (ResourceVersion curr: this.resourceVersions.toArray()) {
			if (curr.id == resourceID) {
				return curr;
			}
		}
		return null;
	}
	
	/**
	 * Reads the URL and type, takes the type's property ids from the table, and requests the
	 * resource; the reply is routed through the callback map to performResourceLoaded or the
	 * logger.
	 */
	public void onLoadButton() {
		final String resourceURL = this.resourceUrlInput.value;
		final String resourceID = this.resourceTypeSelect.value;
		final String[] propertyIds = this.findResourceVersion(resourceID).propertyIds;
		this.logger.log("Loading " + resourceURL);
		
		// Keys in this map must equal the callback names given to ServiceResponseHandler below,
		// since it looks the callbacks up by those names.
		JSMap<ServiceResponseHandler.IServiceResponseCallback<?>> context = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
 		context.put("onSuccess", new ServiceResponseHandler.IServiceResponseCallback<ResourceResultDTO>() {
			public void invoke(ResourceResultDTO result) {
				// A reply can arrive on the success path and still carry an errorMessage; content
				// is parsed as JSON only when errorMessage is null.
				if (result.errorMessage == null) {
					OSLCResourcesTestWidget.this.performResourceLoaded(resourceURL, resourceID, result.version, propertyIds, (JSMap<Object>)dojo.fromJson(result.content));
				} else {
					OSLCResourcesTestWidget.this.logger.log("Loading failed");
					OSLCResourcesTestWidget.this.logger.log(result.errorMessage);
				}
			}
 		});
 		context.put("onFailure", new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
 			public void invoke(TeamRepositoryExceptionData error) {
 				OSLCResourcesTestWidget.this.logger.log("Loading failed");
 				OSLCResourcesTestWidget.this.logger.log(error.message);
 			}
 		});
        ServiceResponseHandler<ResourceResultDTO> sh = new ServiceResponseHandler<ResourceResultDTO>(context, "onSuccess", "onFailure");
		CALMFoundationClient.GetResourceParams oslcResource = new CALMFoundationClient.GetResourceParams();
		// Index 0 is "Latest", so the version stays unset for it; picking "1.0" at index 2 sends
		// "1.0".
		if (this.versionSelect != null && this.versionSelect.selectedIndex > 0) {
			oslcResource.version = this.versionSelect.value;
		}
		oslcResource.resourceURL = resourceURL;
		oslcResource.oslcResourceID = resourceID;
		oslcResource.propertyIDs = propertyIds;
		CALMFoundationClient.getResource(sh, oslcResource);
	}
	
	private AbstractItem newSimpleItem(String label) {
		SimpleItem.SimpleItemParameters params = new SimpleItem.SimpleItemParameters();
		params.label = label;
		params.tree = this.fTree;
		return new SimpleItem(params);
	}
	
	private OSLCLinkItem newOSLCLinkItem(String label, String uri) {
		OSLCLinkItem.OSLCLinkParameters params = new OSLCLinkItem.OSLCLinkParameters();
		params.label = label;
		params.url = uri;
		params.tree = fTree;
		return new OSLCLinkItem(params);
	}
	
	private OSLCResourceItem newOSLCResourceItem(String uri, String version, String resourceID) {
		OSLCResourceItem.OSLCResourceItemParameters params = new OSLCResourceItem.OSLCResourceItemParameters();
		params.url = uri;
		params.version = version;
		params.resourceID = resourceID;
		// Callbacks are looked up by method name on this widget, so renaming performSave or
		// performGetContent breaks the resource item's actions.
		params.saveCallback = (OSLCResourceItem.IActionCallBack)Functions.getFunction(this, "performSave");
		params.getContentCallback = (OSLCResourceItem.IActionCallBack)Functions.getFunction(this, "performGetContent");
		params.tree = fTree;
		OSLCResourceItem oslcResourceItem = new OSLCResourceItem(params);
		return oslcResourceItem;
	}
	
	private PropertyItem newPropertyItem(String propertyId) {
		PropertyItem.PropertyItemParameters params = new PropertyItem.PropertyItemParameters();
		params.propertyId = propertyId;
		params.tree = fTree;
		return new PropertyItem(params);
	}
	
	/**
	 * Builds the tree for one loaded resource from the parsed content, showing only the properties
	 * listed in propertyIds.
	 */
	protected void performResourceLoaded(String resourceURL, String resourceID, String version, String[] propertyIds, JSMap<Object> content) {
		// Existing children are removed first, so each load replaces the previous tree.
		AbstractItem[] children = this.fTree.getChildren();
		if (children.length > 0) {
			for (AbstractItem child : children) {
				this.fTree.removeChild(child, false);
			}
		}

		AbstractItem root = newOSLCResourceItem(resourceURL, version, resourceID);
		this.fTree.addChild(root, 1);
		root.addChild(newSimpleItem("Version: " + version), 1);
		
		// Array values become a PropertyItem with one link child per element; string values become
		// a text line, so title "Foo" shows as "title: Foo"; missing values and other types are
		// skipped.
		for (String propertyId : propertyIds) {
			Object property = content.get(propertyId);
			if (dojo.isArray(property)) {
				AbstractItem propertyNode = newPropertyItem(propertyId);
				root.addChild(propertyNode, 1);
				// Each array element is treated as a LinkRef and only its label and uri are used.
				for (LinkRef linkProperty : (LinkRef[])property) {
					AbstractItem node = newOSLCLinkItem(linkProperty.label, linkProperty.uri);
					propertyNode.addChild(node, 1);
				}
			} else if (dojo.isString(property)) {
				AbstractItem node = newSimpleItem(JSStrings.substitute("${0}: ${1}", new Object[]{propertyId, (String)property}));
				root.addChild(node, 1);
			}
		}
	}
	 
	/**
	 * Collects link changes from the root's direct PropertyItem children and their OSLCLinkItem
	 * children, then posts them; a link reporting both added and removed goes into both lists.
	 */
	protected void performSave(OSLCResourceItem item) {
		final String resourceUrl = item.url;
		String version = item.version;
		String resourceID = item.resourceID;
		
		this.logger.log("Writing " + resourceUrl + " with version " + version);
		JSArray<String> addedReferences = JSArray.create();
		JSArray<String> removedReferences = JSArray.create();
		
		for (AbstractItem rootChild: item.getChildren()) {
			if (rootChild instanceof PropertyItem) {
				String propertyId = ((PropertyItem)rootChild).propertyId;
				for (AbstractItem linkItem: rootChild.getChildren()) {
					if (linkItem instanceof OSLCLinkItem) {
						OSLCLinkItem li = (OSLCLinkItem)linkItem;
						if (li.isAdded()) {
							// Each change is sent as a JSON string holding propertyID, uri and,
							// for additions only, label.
							String json = dojo.toJson(new LinkRefProperty(propertyId, li.url, li.label), false);
							addedReferences.push(json);
							this.logger.log("Add " + json);
						}
						if (li.isRemoved()) {
							String json = dojo.toJson(new LinkRefProperty(propertyId, li.url), false);
							removedReferences.push(json);
							this.logger.log("Remove " + json);
						}
					}
				}
			}
		}
		
		// This only logs; the post below is still sent, with both arrays empty.
		if (addedReferences.length == 0 && removedReferences.length == 0) {
			this.logger.log("No changes in " + resourceUrl);
		}
		
		JSMap<ServiceResponseHandler.IServiceResponseCallback<?>> context = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
		context.put("onSuccess", new ServiceResponseHandler.IServiceResponseCallback<Void>() {
			public void invoke(Void result) {
				OSLCResourcesTestWidget.this.logger.log("Write succeeded");
				// Reload reads the current URL field and type select, not item.url, so the tree is
				// rebuilt from whatever the form now holds.
				OSLCResourcesTestWidget.this.onLoadButton();
		 	}
		});
		context.put("onFailure", new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData error) {
				OSLCResourcesTestWidget.this.logger.log("Write failed");
				OSLCResourcesTestWidget.this.logger.log(error.message);
			}
		});
	    ServiceResponseHandler<Void> sh = new ServiceResponseHandler<Void>(context, "onSuccess", "onFailure");
	    
		CALMFoundationClient.PostResourceParams putParams = new CALMFoundationClient.PostResourceParams();
		putParams.version = version;
		putParams.resourceURL = resourceUrl;
		putParams.oslcResourceID = resourceID;
		putParams.addedLinks = (String[])addedReferences.toArray();
		putParams.removedLinks = (String[])removedReferences.toArray();
		CALMFoundationClient.postResource(sh, putParams);
	}
	
	/**
	 * Fetches the resource again and logs the raw content string; the request version comes from
	 * the version select rather than item.version, which is only logged, and no property ids are
	 * sent.
	 */
	protected void performGetContent(OSLCResourceItem item) {
		String resourceURL = item.url;
		String version = item.version;
		String resourceID = item.resourceID;
		
		this.logger.log("Loading " + resourceURL + " with version " + version);
		
		JSMap<ServiceResponseHandler.IServiceResponseCallback<?>> context = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
 		context.put("onSuccess", new ServiceResponseHandler.IServiceResponseCallback<ResourceResultDTO>() {
			public void invoke(ResourceResultDTO result) {
				if (result.errorMessage == null) {
					OSLCResourcesTestWidget.this.logger.log(result.content);
				} else {
					OSLCResourcesTestWidget.this.logger.log("Loading failed");
					OSLCResourcesTestWidget.this.logger.log(result.errorMessage);
				}
			}
 		});
 		context.put("onFailure", new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
 			public void invoke(TeamRepositoryExceptionData error) {
 				OSLCResourcesTestWidget.this.logger.log("Loading failed");
 				OSLCResourcesTestWidget.this.logger.log(error.message);
 			}
 		});
        ServiceResponseHandler<ResourceResultDTO> sh = new ServiceResponseHandler<ResourceResultDTO>(context, "onSuccess", "onFailure");
		CALMFoundationClient.GetResourceParams oslcResource = new CALMFoundationClient.GetResourceParams();
		if (this.versionSelect != null && this.versionSelect.selectedIndex > 0) {
			oslcResource.version = this.versionSelect.value;
		}
		oslcResource.resourceURL = resourceURL;
		oslcResource.oslcResourceID = resourceID;
		CALMFoundationClient.getResource(sh, oslcResource);
	}
	
	/**
	 * Builds the type drop-down once the context is ready, preselecting the type argument, and
	 * then builds the matching version drop-down.
	 */
	private void _updateContent() {
		String initial = this.dialogArguments.get("type");
		HTMLSelectElement select = (HTMLSelectElement)BrowserEnvironment.window.document.createElement("select");
		dojo.connect(select, "onchange", new IEventHandler<Event>() {
			public void handle(Event e) {
				OSLCResourcesTestWidget.this._onTypeChange();
			}
		});
		for (ResourceVersion version: this.resourceVersions.toArray()) {
			HTMLOptionElement option = (HTMLOptionElement)(Object)BrowserEnvironment.window.document.createElement("option");
			option.value = version.id;
			option.appendChild(BrowserEnvironment.window.document.createTextNode(version.name));
			select.appendChild(option);
			// When no option matches the type argument, the browser keeps the first option
			// selected.
			if (version.id == initial) {
				option.selected = true;
			}
		}
		this.resourceTypeContainer.appendChild(select);
		// Must be set before _onTypeChange, which returns early while resourceTypeSelect is null.
		this.resourceTypeSelect = select;
		this._onTypeChange();
	}
	
	/**
	 * Replaces the version drop-down with the versions of the currently selected type.
	 */
	protected void _onTypeChange() {
		if (this.resourceTypeSelect == null) {
			return;
		}
		String currResourceVersionId = this.resourceTypeSelect.value;
		// The previous choice is read before the old select is discarded, so it survives a type
		// change when the new type offers it; "0.9" chosen and then a switch to Test Script, which
		// lacks it, falls back to the first option, "Latest".
		String prevVersion = this.versionSelect != null? this.versionSelect.value : null;
		// The version argument is used only when no previous version select exists, that is on the
		// first build.
		String initial = this.dialogArguments.get("version");
		// Emptying the container removes the old select before the new one is appended.
		dojo.empty(this.versionContainer);
		HTMLSelectElement select = (HTMLSelectElement)BrowserEnvironment.window.document.createElement("select");
		
		for (ResourceVersion resourceVersion: this.resourceVersions.toArray()) {
			if (resourceVersion.id == currResourceVersionId) {
				for (String version: resourceVersion.versions) {
					HTMLOptionElement option = (HTMLOptionElement)(Object)BrowserEnvironment.window.document.createElement("option");
					option.value = version;
					option.appendChild(BrowserEnvironment.window.document.createTextNode(version));
					select.appendChild(option);
					// keep the previously chosen version, otherwise preselect the one from the page arguments
					if (prevVersion != null) {
						if (version == prevVersion) {
							option.selected = true;
						}
					} else {
						if (initial == version) {
							option.selected = true;
						}
					}
				}
				
			}
		}
		
		this.versionContainer.appendChild(select);
		this.versionSelect = select;
	}
	
	/**
	 * Asks the server to run its tests against the entered URL and type and logs the returned
	 * string unchanged.
	 */
	public void onRunTestButton() {
		final String resourceURL = this.resourceUrlInput.value;
		final String resourceID = this.resourceTypeSelect.value;
		JSMap<ServiceResponseHandler.IServiceResponseCallback<?>> context = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
 		context.put("onSuccess", new ServiceResponseHandler.IServiceResponseCallback<String>() {
			public void invoke(String result) {
				OSLCResourcesTestWidget.this.logger.log(result);
			}
 		});
 		context.put("onFailure", new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
 			public void invoke(TeamRepositoryExceptionData error) {
				OSLCResourcesTestWidget.this.logger.log("Tests failed");
				OSLCResourcesTestWidget.this.logger.log(error.message);
 			}
 		});
        ServiceResponseHandler<String> sh = new ServiceResponseHandler<String>(context, "onSuccess", "onFailure");
        CALMFoundationClient.GetResourceTestResultsParams params = new CALMFoundationClient.GetResourceTestResultsParams();
		// As in onLoadButton, "Latest" at index 0 leaves the version unset.
		if (this.versionSelect != null && this.versionSelect.selectedIndex > 0) {
			params.version = this.versionSelect.value;
		}
		params.resourceURL = resourceURL;
		params.oslcResourceID = resourceID;
		CALMFoundationClient.getResourceTestResults(sh, params);
	}
	
}
