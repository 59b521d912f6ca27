package com.ibm.team.calm.foundation.web.calmdialogs;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.ILoadHandler;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.xml.DomParser;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTableElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.HTMLTextAreaElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.calm.foundation.web.client.dtos.PickerDescriptionDTO;
import com.ibm.team.calm.foundation.web.client.dtos.PickerType;
import com.ibm.team.calm.foundation.web.client.dtos.ResourceResultDTO;
import com.ibm.team.calm.foundation.web.client.dtos.ServiceProviderDTO;

import java.util.ArrayList;
import java.util.List;

/**
* A simple test widget to test the CALM Picker functionality.
*/
@ImplementationRequires("jazz.app.auth")
public class CALMDialogsTestWidget extends _Widget implements _Templated {

	/**
	 * The URL of the template HTML affiliated with this class.
	 */
	@SuppressWarnings("nls")
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.calm.foundation.web", "calmdialogs/templates/CALMDialogsTestWidget.html");
	
	public static final String RDF_CONTENT_TYPE = "application/rdf+xml";
	
	/**
	 * Request header name, sent with the value "2.0" when OSLC 2.0 is checked.
	 */
	public static final String OSCL_CORE_HEADER = "OSLC-Core-Version";
	
	/**
	 * Server URL
	 */
	private HTMLInputElement serverUrl;

	/**
	 * Container with project area combo box
	 */
	private Node projectAreaInputContainer;

	/**
	 * Container with table of project links
	 */
	private Node relatedAreasContainer;
	
	/**
	 * Container with list of picked resources
	 */
	private Node pickedResourcesContainer;

	/**
	 * Container with Service providers info
	 */
	private Node serviceProviderContainer;
	
	/**
	 * Every prefix used in the XPath queries of this class (jp06, jp, dc, rdf, oslc, oslc_cm,
	 * oslc_disc) must resolve in this context.
	 */
	@SuppressWarnings("nls")
	private final NamespaceContext xPathNamespaceContext = NamespaceContext.getDefaultNamespaceContext();

	/**
	 * Text area with output log text
	 */
	private HTMLTextAreaElement logText;

	/**
	 * Project Area combo box input
	 */
	private HTMLSelectElement projectAreaInput;

	/**
	 * Table of project links
	 */
	private HTMLTableElement relatedAreas;

	/**
	 * Combo box that selects a selection dialog for CM#ChangeRequests dynamic local picker input
	 */
	private HTMLSelectElement pickerTypeSelectCM;

	/**
	 * Combo box that selects a creation dialog for CM#ChangeRequests dynamic local picker input
	 */
	private HTMLSelectElement creationTypeSelectCM;

	/**
	 * Combo box that selects a selection dialog for APT#Plan dynamic local picker input
	 */
	private HTMLSelectElement pickerTypeSelectAPT;

	/**
	 * Combo box that selects a creation dialog for APT#Plan dynamic local picker input
	 */
	private HTMLSelectElement creationTypeSelectAPT;
	
	/**
	 * Checkbox choosing between OSLC 2.0 and OSLC CM 1.0 requests for the catalog and for fetching
	 * picked resources.
	 */
	private HTMLInputElement useOSLC2;

	/**
	 * Module context of this widget
	 */
	private ModuleContext context;

	/**
	 * List of available picker dialogs for dynamic local picker
	 */
	private List<PickerDescriptionDTO> pickerDialogsCM;
	/**
	 * List of available creation dialogs for dynamic local picker
	 */
	private List<PickerDescriptionDTO> creationDialogsCM;
	
	/**
	 * List of available picker dialogs for dynamic local picker
	 */
	private List<PickerDescriptionDTO> pickerDialogsAPT;
	/**
	 * List of available creation dialogs for dynamic local picker
	 */
	private List<PickerDescriptionDTO> creationDialogsAPT;

	/**
	 * <p>
	 * The postCreate method of the widget lifecycle.
	 * </p>
	 * 
	 * @see _Widget#postCreate()
	 */
	@Override
	public void postCreate() {
		// Always https, whatever scheme the page was loaded with. Host and context root come from
		// the current page.
		this.serverUrl.value = "https://" + BrowserEnvironment.window.location.host + Ajax._contextRoot; //$NON-NLS-1$
	
		dojo.addOnLoad(new ILoadHandler() {
			public void onLoad() {
				// Runs once dojo has finished loading the page, not during postCreate itself.
				_initializeContext();
			}
		});
	}

	/**
	 * Initialize widget
	 */
	private void _initializeContext() {
		Deferred.IDeferredHandler<ModuleContext> success = new Deferred.IDeferredHandler<ModuleContext>() {
			public ModuleContext handle(ModuleContext c) {
				_updateProjectAreaCombo();
				// Returning the argument passes the value on along the Deferred callback chain.
				return c;
			}
		};
		Deferred.IDeferredHandler<JSError> fail = new Deferred.IDeferredHandler<JSError>() {
			public JSError handle(JSError e) {
				_handleError(e);
				return e;
			}
		};
		Deferred<ModuleContext> deferred = new Deferred<ModuleContext>();
		// The callbacks are attached before the context is created and initialized, so the context
		// reports readiness or failure through this Deferred.
		deferred.addCallbacks(success, fail);
		this.context = new ModuleContext(deferred);
		this.context.initialize();
	}

	/**
	 * Update the project combo box
	 */
	@SuppressWarnings("nls")
	private void _updateProjectAreaCombo() {
		// The old combo is detached before the request, so a reload replaces it instead of adding
		// a second one. No combo is shown until the response arrives.
		if (this.projectAreaInput != null) {
			this.projectAreaInputContainer.removeChild(this.projectAreaInput);
		}
		// The project area list comes from the server URL field, so editing the field and pressing
		// Reload queries another server.
		String documentURL = this.serverUrl.value + "/process/project-areas";
		Deferred.IDeferredHandler<CALMDocument> successHandler = new Deferred.IDeferredHandler<CALMDocument>() {
			public CALMDocument handle(CALMDocument content) {
				_fillProjectAreaCombo(content);
				return content;
			}
		};
		this._loadDocument(documentURL, successHandler, null);
	}

	/**
	 * Fill the Project Combo box with values from projectAreaDescXML
	 *
	 * @param projectAreaDescXML The document with the project areas description
	 */
	@SuppressWarnings("nls")
	private void _fillProjectAreaCombo(CALMDocument projectAreaDescXML) {
		// The same namespace is used for both element and attribute lookups below.
		final String namespace = this.xPathNamespaceContext.getNamespaceURI("jp06");

		HTMLSelectElement select = (HTMLSelectElement) BrowserEnvironment.window.document.createElement("select");
		select.className = "control";
		dojo.connect(select, "onchange", new IEventHandler<Event>() {
			public void handle(Event e) {
				_onProjectAreaChange();
			}
		});
		// Exactly one project-areas root is required. On zero or several, no combo is built and no
		// links, catalog or service providers are loaded.
		DomParser.DomParserNode[] projectAreaRootNodes = projectAreaDescXML.getRoot().getElementsByTagNameNS("project-areas", namespace);
		if (projectAreaRootNodes.length != 1)
			return;
		DomParser.DomParserNode[] projectAreaNodes = projectAreaRootNodes[0].getElementsByTagNameNS("project-area", namespace);
		for (int i = 0; i < projectAreaNodes.length; i++) {
			String name = projectAreaNodes[i].getAttributeNS("name", namespace);
			String linkURL = projectAreaDescXML.getNodeTextForNode(projectAreaNodes[i], "jp06:links-url", this.xPathNamespaceContext);
			// Project areas without a links URL get no option, so option positions need not match
			// node positions.
			if (linkURL != null) {
				HTMLOptionElement option = (HTMLOptionElement) BrowserEnvironment.window.document.createElement("option");
				option.value = linkURL;
				// The option value already holds the links URL, so the display name is kept in a
				// separate _name attribute for _getSelectedProjectArea.
				option.setAttribute("_name", name);
				option.appendChild(BrowserEnvironment.window.document.createTextNode(name));
				select.appendChild(option);
			}
		}
		this.projectAreaInput = select;
		this.projectAreaInputContainer.appendChild(select);
		// The first option's project area is loaded directly, since onchange does not fire for the
		// initial selection.
		this._onProjectAreaChange();
	}

	/**
	 * Called when project area is changed
	 */
	@SuppressWarnings("nls")
	private void _onProjectAreaChange() {
		String linkCollectionURL = this.projectAreaInput.value;
		// The current project area must be set before the catalog and service provider loads
		// below, because both read it from the context.
		this.context.setCurrentProjectAreaByName(this._getSelectedProjectArea());
		Deferred.IDeferredHandler<CALMDocument> successHandler = new Deferred.IDeferredHandler<CALMDocument>() {
			public CALMDocument handle(CALMDocument content) {
				_fillProjectLinksTable(content);
				return content;
			}
		};
		this._loadDocument(linkCollectionURL, successHandler, null);
		// These loads start right after the link request, without waiting for it, so all of them
		// finish in whatever order the server answers.
		this._loadCatalog();
		this._fillItemLinksTable();
	}

	/**
	 * Load work item catalog for current project
	 */
	@SuppressWarnings("nls")
	private void _loadCatalog() {
		String catalogURL = this.serverUrl.value + "/oslc/workitems/catalog";
		
		// The checkbox is read on every catalog load, so toggling it takes effect on the next
		// project area change or reload. When checked, the catalog is fetched as RDF through
		// CALMFoundationClient.getRDFResource with core version 2.0. Otherwise it is loaded
		// directly as text/xml.
		if(this.useOSLC2.checked) {
			Deferred.IDeferredHandler<CALMDocument> successHandler = new Deferred.IDeferredHandler<CALMDocument>() {
				public CALMDocument handle(CALMDocument content) {
					_loadServicesV2(content);
					return content;
				}
			};
			this._loadRDFDocument(catalogURL, successHandler);
		} else {
			Deferred.IDeferredHandler<CALMDocument> successHandler = new Deferred.IDeferredHandler<CALMDocument>() {
				public CALMDocument handle(CALMDocument content) {
					_loadServices(content);
					return content;
				}
			};
			JSMap<String> header = new JSMap<String>();
			header.put("Accept", "text/xml");
			this._loadDocument(catalogURL, successHandler, header);
		}
	}

	/**
	 * Load services from catalog for current project
	 * 
	 * @param content the initial service document to parse
	 */
	@SuppressWarnings("nls")
	private void _loadServices(CALMDocument content) {
		String projectAreaName = this.context.getCurrentProjectArea().name;
		// Picks the ServiceProvider whose dc:title equals the current project area name, which is
		// placed inside single quotes in the XPath.
		String serviceURL = content.getAttributeText(
				"oslc_disc:ServiceProviderCatalog/oslc_disc:entry/oslc_disc:ServiceProvider[dc:title='" + projectAreaName +
						"']/oslc_disc:services/@rdf:resource", this.xPathNamespaceContext);
		if (serviceURL != null) {
			Deferred.IDeferredHandler<CALMDocument> successHandler = new Deferred.IDeferredHandler<CALMDocument>() {
				public CALMDocument handle(CALMDocument content) {
					// The lists are replaced only once the service document arrives, and the
					// selects are rebuilt from them in the same handler.
					pickerDialogsCM = _getDialogsFromServiceDoc(content, "changeRequests", "selectionDialog");
					creationDialogsCM = _getDialogsFromServiceDoc(content, "changeRequests", "creationDialog");
					pickerDialogsAPT = _getDialogsFromServiceDoc(content, "plans", "selectionDialog");
					creationDialogsAPT = _getDialogsFromServiceDoc(content, "plans", "creationDialog");
					
					_populateSelect(pickerDialogsCM, pickerTypeSelectCM);
					_populateSelect(creationDialogsCM, creationTypeSelectCM);
					_populateSelect(pickerDialogsAPT, pickerTypeSelectAPT);
					_populateSelect(creationDialogsAPT, creationTypeSelectAPT);
					return content;
				}
			};
			this._loadDocument(serviceURL, successHandler, null);
		} else {
			// The whole catalog is logged so the missing title can be checked against it.
			this.log("No entry found for " + projectAreaName + ". " + content.getContent());
		}
	}

	/**
	 * Read the dialog descriptions of an OSLC CM 1.0 service document
	 * 
	 * @param content The service document to parse
	 * @param itemName Name of the item element, e.g. changeRequests
	 * @param dialogName Name of the dialog element, e.g. selectionDialog
	 * @return List of the dialog descriptions found
	 */
	@SuppressWarnings("nls")
	private List<PickerDescriptionDTO> _getDialogsFromServiceDoc(CALMDocument content, String itemName, String dialogName) {
		DomParser.DomParserNode[] nodes = content.getNodes("oslc_cm:ServiceDescriptor/oslc_cm:" + itemName + "/oslc_cm:" + dialogName,
				this.xPathNamespaceContext);
		List<PickerDescriptionDTO> pickerDescriptions = new ArrayList<PickerDescriptionDTO>();
		for (DomParser.DomParserNode node : nodes) {
			PickerDescriptionDTO pd = new PickerDescriptionDTO();
			pd.title = content.getNodeTextForNode(node, "dc:title", this.xPathNamespaceContext);
			pd.url = content.getNodeTextForNode(node, "oslc_cm:url", this.xPathNamespaceContext);
			// In OSLC CM 1.0 the size hints are attributes of the dialog element. The 2.0 reader
			// takes them from child elements instead.
			pd.widthHint = content.getAttributeTextForNode(node, "@oslc_cm:hintWidth", this.xPathNamespaceContext);
			pd.heightHint = content.getAttributeTextForNode(node, "@oslc_cm:hintHeight", this.xPathNamespaceContext);
			// Passed on to the picker as args.namespace, so it must match the reader that produced
			// the description: oslc_cm here, oslc for 2.0.
			pd.namespace = "oslc_cm";
			pickerDescriptions.add(pd);
		}
		return pickerDescriptions;
	}
	
	/**
	 * Load the dialogs of the current project from an OSLC 2.0 catalog
	 * 
	 * @param content	The service document to parse
	 */
	@SuppressWarnings("nls")
	private void _loadServicesV2(CALMDocument content) {
		String projectAreaName = this.context.getCurrentProjectArea().name;
		
		// All four lists are replaced on each catalog load, and the selects are rebuilt from them
		// right after.
		this.pickerDialogsCM = this._getDialogsFromServiceDocV2(content, projectAreaName, 
				"http://open-services.net/ns/cm#ChangeRequest", "oslc:selectionDialog");
		this.creationDialogsCM = this._getDialogsFromServiceDocV2(content, projectAreaName, 
				"http://open-services.net/ns/cm#ChangeRequest", "oslc:creationDialog");
		this.pickerDialogsAPT = this._getDialogsFromServiceDocV2(content, projectAreaName, 
				"http://open-services.net/ns/cm#Plan", "oslc:selectionDialog");
		this.creationDialogsAPT = this._getDialogsFromServiceDocV2(content, projectAreaName, 
				"http://open-services.net/ns/cm#Plan", "oslc:creationDialog");
					
		this._populateSelect(this.pickerDialogsCM, this.pickerTypeSelectCM);
		this._populateSelect(this.creationDialogsCM, this.creationTypeSelectCM);
		this._populateSelect(this.pickerDialogsAPT, this.pickerTypeSelectAPT);
		this._populateSelect(this.creationDialogsAPT, this.creationTypeSelectAPT);
	}
	
	/**
	 * Read the dialog descriptions of a project from an OSLC 2.0 catalog
	 * 
	 * @param content The catalog document to parse
	 * @param projectName Title of the service provider
	 * @param itemName Resource type the dialogs must have
	 * @param dialogName Name of the dialog element, e.g. oslc:selectionDialog
	 * @return List of the dialog descriptions found
	 */
	@SuppressWarnings("nls")
	private List<PickerDescriptionDTO> _getDialogsFromServiceDocV2(CALMDocument content, String projectName, 
			String itemName, String dialogName) {
		// The query returns the dialogs of every resource type offered by the service provider
		// titled projectName.
		DomParser.DomParserNode[] nodes = content.getNodes("rdf:Description/oslc:serviceProvider[dc:title='" + projectName + 
				"']/oslc:service/" + dialogName, this.xPathNamespaceContext);
		List<PickerDescriptionDTO> pickerDescriptions = new ArrayList<PickerDescriptionDTO>();
		for (DomParser.DomParserNode node : nodes) {
			String resourceType = content.getNodeTextForNode(node, "oslc:resourceType", this.xPathNamespaceContext);
			// Only dialogs whose oslc:resourceType text equals itemName are kept.
			if(resourceType == itemName) {
				PickerDescriptionDTO pd = new PickerDescriptionDTO();
				pd.title = content.getNodeTextForNode(node, "dc:title", this.xPathNamespaceContext);
				pd.url = content.getNodeTextForNode(node, "oslc:dialog", this.xPathNamespaceContext);
				pd.widthHint = content.getNodeTextForNode(node, "oslc:hintWidth", this.xPathNamespaceContext);
				pd.heightHint = content.getNodeTextForNode(node, "oslc:hintHeight", this.xPathNamespaceContext);
				pd.namespace = "oslc";
				pickerDescriptions.add(pd);
			}
		}
		return pickerDescriptions;
	}

	/**
	 * Fill -Dialogs select box with the list of -Dialogs
	 *
	 * @param pickerDescriptions List of -Dialogs
	 * @param select Select box to add the options to
	 */
	@SuppressWarnings("nls")
	private void _populateSelect(List<PickerDescriptionDTO> pickerDescriptions, HTMLSelectElement select) {
		// Old options are removed first, so a reload replaces the entries instead of stacking new
		// ones after stale ones. Option i is built from list entry i. The onLocal...Button
		// handlers use selectedIndex to index the same list, so the two orders must stay equal.
		dojo.empty(select);
		for (PickerDescriptionDTO pickerDescription : pickerDescriptions) {
			HTMLOptionElement option = (HTMLOptionElement) BrowserEnvironment.window.document.createElement("option");
			option.appendChild(BrowserEnvironment.window.document.createTextNode(pickerDescription.title));
			select.appendChild(option);
		}
	}

	/**
	 * Return the currently selected project area name
	 *
	 * @return String containing the project area name
	 */
	@SuppressWarnings("nls")
	private String _getSelectedProjectArea() {
		// childNodes is indexed by selectedIndex. This holds only while the select contains
		// nothing but the option elements appended in _fillProjectAreaCombo.
		HTMLOptionElement item = (HTMLOptionElement) this.projectAreaInput.childNodes.item(this.projectAreaInput.selectedIndex);
		return item.getAttribute("_name");
	}

	/**
	 * Fill the table of project links with data
	 *
	 * @param linksDocContent The document describing the project links
	 */
	@SuppressWarnings("nls")
	protected void _fillProjectLinksTable(CALMDocument linksDocContent) {
		Document doc =  BrowserEnvironment.window.document;
		if (this.relatedAreas != null) {
			this.relatedAreasContainer.removeChild(this.relatedAreas);
		}
		// The table is rebuilt from scratch on each load, after the old one has been detached
		// above.
		this.relatedAreas = (HTMLTableElement) doc.createElement("table");
		this.relatedAreas.cellSpacing = "2";
		this.relatedAreas.className = "control";
		DomParser.DomParserNode[] nodes = linksDocContent.getNodes("jp:links/jp:link", this.xPathNamespaceContext);
		for (DomParser.DomParserNode node : nodes) {
			String linkName = linksDocContent.getNodeTextForNode(node, "jp:link-type", this.xPathNamespaceContext);
			String linkedProjectName = linksDocContent.getNodeTextForNode(node,
					"oslc_disc:ServiceProvider/dc:title", this.xPathNamespaceContext);
			String linkedServiceDoc = linksDocContent.getAttributeTextForNode(node,
					"oslc_disc:ServiceProvider/oslc_disc:services/@rdf:resource", this.xPathNamespaceContext);
			HTMLElement tr = this._createRelatedAreaEntry(doc, linkName, linkedProjectName, linkedServiceDoc);
			this.relatedAreas.appendChild(tr);
		}
		this.relatedAreasContainer.appendChild(this.relatedAreas);
	}

	/**
	 * create one new entry in the relatedAreas table
	 * 
	 * @param doc Owner document
	 * @param linkName Link type name
	 * @param linkedProjectName Project name
	 * @param linkedServiceDoc URL of the service document
	 * @return The table row
	 */
	@SuppressWarnings({ "unused", "nls" })
	private HTMLElement _createRelatedAreaEntry(Document doc, String linkName, String linkedProjectName,
			String linkedServiceDoc) {
		
		// This local subclass only gives the DOM button typed expando fields. The click handler
		// reads them back from the event target instead of capturing loop variables.
		class PickerButtonElement extends HTMLButtonElement {
			public String _itemLinkType;
			public String _serviceDoc;
			public PickerType _dialogType;
		}
		
		HTMLElement td1 = (HTMLElement) doc.createElement("td");
		td1.appendChild(doc.createTextNode(linkName));

		HTMLElement td2 = (HTMLElement) doc.createElement("td");
		// Without a service document the project cell stays empty.
		if (linkedServiceDoc != null) {
			HTMLAnchorElement anchor = (HTMLAnchorElement) doc.createElement("a");
			anchor.appendChild(doc.createTextNode(linkedProjectName));
			anchor.href = linkedServiceDoc;
			anchor.target = "_blank";
			td2.appendChild(anchor);
		}
		HTMLElement td3 = (HTMLElement) doc.createElement("td");
		// This is null for link types other than tested-by, implements and related-to. The row is
		// still added, with an empty button cell.
		PickerInfo[] pickerTypes = this._getPickerTypes(linkName);
		if (pickerTypes != null) {
			for (int i = 0; i < pickerTypes.length; i++) {
				final PickerButtonElement pickButton = (PickerButtonElement) doc.createElement("button");
				pickButton.appendChild(doc.createTextNode(pickerTypes[i].name));
				pickButton._itemLinkType = pickerTypes[i].workItemLinkType;
				// This may be null when the link has no service document. _evaluatePicker then
				// leaves serviceDocumentUrl unset.
				pickButton._serviceDoc = linkedServiceDoc;
				pickButton._dialogType = pickerTypes[i].pickerType;
				dojo.connect(pickButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent e) {
						PickerButtonElement target = (PickerButtonElement) e.target;
						_evaluatePicker(target._itemLinkType, target._serviceDoc, target._dialogType);
					}
				});
				td3.appendChild(pickButton);
			}
		} else {
			this.log("Link type " + linkName + " unknown");
		}

		HTMLElement tr = (HTMLElement) doc.createElement("tr");
		tr.appendChild(td1);
		tr.appendChild(td2);
		tr.appendChild(td3);
		return tr;
	}

	/**
	 * Fill work item linked type containers
	 */
	@SuppressWarnings("nls")
	private void _fillItemLinksTable() {
		// Both loads below are asynchronous, and each appends its own div when its response
		// arrives. The Work Item and Plan sections may therefore appear in either order.
		parser.removeChildren(this.serviceProviderContainer);
		
		this.loadServiceProviders("com.ibm.team.workitem.WorkItem", "Work Item"); 
		this.loadServiceProviders("com.ibm.team.apt.IterationPlanRecord", "Plan");
	}
	
	/**
	 * Load service providers for the specified item type and add UI.
	 * 
	 * @param itemType Type of the item to find service providers for
	 * @param itemName Label shown for the item type
	 */
	private void loadServiceProviders(final String itemType, final String itemName) {
		CALMFoundationClient.ParmsGetServiceProvider parms = new CALMFoundationClient.ParmsGetServiceProvider();
		// Uses the project area set in _onProjectAreaChange, not the one current when the response
		// arrives.
		parms.projectAreaItemId = this.context.getCurrentProjectArea().itemId;
		parms.itemType = itemType;

		JSMap<ServiceResponseHandler.IServiceResponseCallback<?>> context = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
		context.put("onSuccess", new ServiceResponseHandler.IServiceResponseCallback<ServiceProviderDTO[]>() {
			public void invoke(ServiceProviderDTO[] result) {
				_populateServiceProvider(itemName, result);
			}
		});
		context.put("onFailure", new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData error) {
				_handleError(error);
			}
		});

		ServiceResponseHandler<ServiceProviderDTO[]> sh = new ServiceResponseHandler<ServiceProviderDTO[]>(context, "onSuccess", "onFailure"); //$NON-NLS-1$ //$NON-NLS-2$
		CALMFoundationClient.getServiceProviders(sh, parms);
	}
	
	/**
	 * Populate the specified serviceProviderContainer for the specified itemName with 
	 * values defined in the supplied ServiceProviderDTO array.
	 * 
	 * @param itemName	The name of the work item to add
	 * @param result	The array of ServiceProviderDTO to add UI for
	 */
	@SuppressWarnings("nls")
	protected void _populateServiceProvider(String itemName, ServiceProviderDTO[] result) {
		
		// Expando field for the item link type, since the option value already holds the service
		// document URL.
		class ServiceProviderOption extends HTMLOptionElement {
			public String itemLinkType;
		}
		
		Document doc = dojo.doc;
		
		// Build a div to hold the picker
		HTMLElement parentDiv = (HTMLElement) doc.createElement(HTMLTags.DIV);
		parentDiv.appendChild(doc.createTextNode(itemName + ':'));
		
		// Add a combo to allow the user to select the service provider
		// Add buttons to allow user to launch the Creation dialog
		// Add buttons to allow the user to launch the Selection dialog
		if(result == null || result.length == 0) {
			// Null and empty results both land here, and no select or buttons are created.
			parentDiv.appendChild(doc.createTextNode(" Not available (add project links)")); //$NON-NLS-1$
		} else {
			final HTMLSelectElement select = (HTMLSelectElement) doc.createElement(HTMLTags.SELECT);
			for (int i = 0; i < result.length; i++) {

				ServiceProviderOption option = (ServiceProviderOption) BrowserEnvironment.window.document.createElement(HTMLTags.OPTION);
				option.value = result[i].serviceDocumentUrl;
				// Store item link type to use for picker result
				option.itemLinkType = result[i].itemLinkType;
				// Use item link type and name of service provider for option label
				option.appendChild(BrowserEnvironment.window.document.createTextNode(JSStrings
						.substitute("${0} (${1})", //$NON-NLS-1$
								new String[] { result[i].itemLinkName, result[i].name })));
				select.appendChild(option);
			}
			parentDiv.appendChild(select);
			
			HTMLButtonElement selectButton = (HTMLButtonElement) doc.createElement(HTMLTags.BUTTON);
			selectButton.appendChild(doc.createTextNode("Select")); //$NON-NLS-1$
			dojo.connect(selectButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
				public void handle(MouseEvent e) {
					// The option is read at click time, so the buttons act on whichever provider
					// is selected then.
					ServiceProviderOption option = (ServiceProviderOption)select.childNodes.item(select.selectedIndex);
					_evaluatePicker(option.itemLinkType, option.value, PickerType.SELECTION);
				}
			});
			parentDiv.appendChild(selectButton);
			
			HTMLButtonElement createButton = (HTMLButtonElement) doc.createElement(HTMLTags.BUTTON);
			createButton.appendChild(doc.createTextNode("Create")); //$NON-NLS-1$
			dojo.connect(createButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
				public void handle(MouseEvent e) {
					ServiceProviderOption option = (ServiceProviderOption)select.childNodes.item(select.selectedIndex);
					_evaluatePicker(option.itemLinkType, option.value, PickerType.CREATION);
				}
			});
			parentDiv.appendChild(createButton);
		}
		this.serviceProviderContainer.appendChild(parentDiv);
	}

	/**
	 * Dialog button clicked, open picker
	 */
	@SuppressWarnings("nls")
	public void onLocalWorkItemPickerButton() {
		// Relies on the options of pickerTypeSelectCM having been built from pickerDialogsCM in
		// the same order.
		PickerDescriptionDTO description = this.pickerDialogsCM.get(this.pickerTypeSelectCM.selectedIndex);
		this._openPicker(description);
	}

	/**
	 * Create button clicked, open picker
	 */
	@SuppressWarnings("nls")
	public void onLocalWorkItemCreationDialogButton() {
		PickerDescriptionDTO description = this.creationDialogsCM.get(this.creationTypeSelectCM.selectedIndex);
		this._openPicker(description);
	}

	/**
	 * Dialog button clicked, open picker
	 */
	@SuppressWarnings("nls")
	public void onLocalPlanPickerButton() {
		PickerDescriptionDTO description = this.pickerDialogsAPT.get(this.pickerTypeSelectAPT.selectedIndex);
		this._openPicker(description);
	}

	/**
	 * Create button clicked, open picker
	 */
	@SuppressWarnings("nls")
	public void onLocalPlanCreationDialogButton() {
		PickerDescriptionDTO description = this.creationDialogsAPT.get(this.creationTypeSelectAPT.selectedIndex);
		this._openPicker(description);
	}

	/**
	 * Evaluate picker for the given item link type
	 * 
	 * @param itemLinkType Item link type to get the pickers for
	 * @param serviceDoc URL of the service document, may be null
	 * @param pickerType Type of the picker to open
	 */
	@SuppressWarnings("nls")
	private void _evaluatePicker(String itemLinkType, String serviceDoc, final PickerType pickerType) {
		ProcessClient.ProjectAreaDTO projectArea = this.context.getCurrentProjectArea();
		
		CALMFoundationClient.ParmsGetPickerDescription parms = new CALMFoundationClient.ParmsGetPickerDescription();
		parms.projectAreaItemId = projectArea.itemId;
		parms.itemLinkType = itemLinkType;
		if(serviceDoc != null) {
			parms.serviceDocumentUrl = serviceDoc;
		}
		
		JSMap<ServiceResponseHandler.IServiceResponseCallback<?>> context = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
		context.put("onSuccess", new ServiceResponseHandler.IServiceResponseCallback<PickerDescriptionDTO[]>() {
			public void invoke(PickerDescriptionDTO[] result) {
				// findPicker returns null when no description has the requested type. _openPicker
				// then shows an alert instead of a dialog.
				_openPicker(findPicker(result, pickerType));
			}
		});
		context.put("onFailure", new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData error) {
				_handleError(error);
			}
		});

		ServiceResponseHandler<PickerDescriptionDTO[]> sh = new ServiceResponseHandler<PickerDescriptionDTO[]>(context, "onSuccess", "onFailure"); //$NON-NLS-1$ //$NON-NLS-2$
		CALMFoundationClient.getAllPickerDescriptions(sh, parms);
	}

	/**
	 * Return the first picker of type pickerType from the given array pickerDescriptions
	 * 
	 * @param pickerDescriptions Picker descriptions to search
	 * @param pickerType Wanted picker type
	 * @return first picker of type pickerType, null if none found
	 */
	private PickerDescriptionDTO findPicker(PickerDescriptionDTO[] pickerDescriptions, PickerType pickerType) {
		// Returns the first match in array order, so later descriptions of the same type are
		// ignored.
		for (PickerDescriptionDTO pickerDescription : pickerDescriptions) {
			if (pickerDescription.pickerType == pickerType) {
				return pickerDescription;
			}
		}
		return null;
	}

	/**
	 * Open a picker from a picker description
	 * 
	 * @param pickerDescription Description of the picker to open
	 */
	@SuppressWarnings("nls")
	private void _openPicker(PickerDescriptionDTO pickerDescription) {
		if (pickerDescription == null) {
			BrowserEnvironment.window.alert("No picker available.");
			return;
		}
		String pickerUrl = pickerDescription.url;
		if (BrowserEnvironment.window.location.search.indexOf("debug=true") != -1) {
			int qIndex = pickerUrl.indexOf('?');
			String debugParam = "debug=true&";
			if (qIndex == -1) {
				// No query yet: start one before the fragment or at the end
				debugParam = "?debug=true";
				qIndex = pickerUrl.indexOf('#');
				if (qIndex == -1) {
					qIndex = pickerUrl.length();
				}
			} else {
				// Step past the '?' so the flag lands right after it. The trailing '&' keeps it
				// separate from the existing first parameter.
				qIndex++;
			}
			pickerUrl = pickerUrl.substring(0, qIndex) + debugParam + pickerUrl.substring(qIndex);
		}
		RemoteItemPicker.RemoteItemPickerParameters args = new RemoteItemPicker.RemoteItemPickerParameters();
		args.dialogTitle = pickerDescription.title;
		args.secondaryTitle = "";
		args.height = pickerDescription.heightHint;
		args.width = pickerDescription.widthHint;
		args.namespace = pickerDescription.namespace;
		args.pickerURL = pickerUrl;
		args.onOk = new RemoteItemPicker.IPickerResultCallback() {
			public void onResult(RemoteItemPicker.PickerResult[] result) {
				_onResourcePicked(result);
				log("Picker result: " + dojo.toJson(result, true));
			}
		};
		args.parentElement = this.domNode;
		new RemoteItemPicker(args);
	}

	/**
	 * Add resource name and buttons for the picked resource
	 * 
	 * @param results Resources returned by the picker
	 */
	@SuppressWarnings("nls")
	private void _onResourcePicked(RemoteItemPicker.PickerResult[] results) {
		Document doc = BrowserEnvironment.window.document;
		for (int i = 0; i < results.length; i++) {
			RemoteItemPicker.PickerResult curr = results[i];
			// One div is added per picked resource. The container is never cleared, so results of
			// successive picks accumulate.
			Element divElement = doc.createElement("div");
			Element spanElement = doc.createElement("span");
			divElement.appendChild(spanElement);
			HTMLAnchorElement anchor = (HTMLAnchorElement) doc.createElement("a");
			anchor.appendChild(doc.createTextNode(curr.label));
			anchor.href = curr.url;
			anchor.target = "_blank";
			ResourceLink.ResourceLinkParameters args = new ResourceLink.ResourceLinkParameters();
			args.uri = curr.url;
			args.label = curr.label;
			new ResourceLink(args, anchor);
			spanElement.appendChild(anchor);
			spanElement.appendChild(doc.createTextNode(" "));
			HTMLAnchorElement anchor2 = (HTMLAnchorElement) doc.createElement("a");
			anchor2.appendChild(doc.createTextNode("GET"));
			anchor2.href = curr.url;
			anchor2.target = "_blank";
			dojo.connect(anchor2, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
				public void handle(MouseEvent e) {
					// The href is read from the clicked anchor, which holds curr.url for this
					// result.
					HTMLAnchorElement target = (HTMLAnchorElement) e.target;
					_getContentOfLink(target.href);
					// Stops the link from opening in a new tab and loads its content into the log
					// instead.
					e.preventDefault();
					e.stopPropagation();
				}
			});
			spanElement.appendChild(anchor2);
			this.pickedResourcesContainer.appendChild(divElement);
		}
	}

	/**
	 * Load the supplied link href and append the result to the log area
	 * 
	 * @param href URL to load
	 */
	@SuppressWarnings("nls")
	protected void _getContentOfLink(String href) {
		Deferred.IDeferredHandler<CALMDocument> successHandler = new Deferred.IDeferredHandler<CALMDocument>() {
			public CALMDocument handle(CALMDocument content) {
				log(content.getContent());
				return content;
			}
		};
		JSMap<String> header = new JSMap<String>();
		// With OSLC 2.0 the core version header and an RDF Accept type are sent. Otherwise only
		// text/xml is requested.
		if(this.useOSLC2.checked) {
			header.put(OSCL_CORE_HEADER, "2.0");
			header.put("Accept", "application/rdf+xml");
		} else {
			header.put("Accept", "text/xml");
		}
		this._loadDocument(href, successHandler, header);
	}

	/**
	 * Data object for picker info
	 */
	private static class PickerInfo {
		public String workItemLinkType;
		public String name;
		public PickerType pickerType;
	}

	/**
	 * Return the picker information for the given link name
	 * 
	 * @param linkName
	 * @return Array of PickerInfo objects or null
	 */
	@SuppressWarnings("nls")
	private PickerInfo[] _getPickerTypes(String linkName) {

		// linkName is dereferenced here, so callers must pass a non-null link type.
		if (linkName.equals("tested-by")) {
			// tested-by -> [ Test Case Picker, Test Case Creation, Test Plan Picker, Test Plan Creation ]
			PickerInfo testCasePicker = new PickerInfo();
			testCasePicker.workItemLinkType = "com.ibm.team.workitem.linktype.testedByTestCase";
			testCasePicker.name = "Test Case Picker";
			testCasePicker.pickerType = PickerType.SELECTION;
			PickerInfo testPlanPicker = new PickerInfo();
			testPlanPicker.workItemLinkType = "com.ibm.team.apt.linktype.testedByTestPlan";
			testPlanPicker.name = "Test Plan Picker";
			testPlanPicker.pickerType = PickerType.SELECTION;
			PickerInfo testCaseCreation = new PickerInfo();
			testCaseCreation.workItemLinkType = "com.ibm.team.workitem.linktype.testedByTestCase";
			testCaseCreation.name = "Test Case Creation";
			testCaseCreation.pickerType = PickerType.CREATION;
			PickerInfo testPlanCreation = new PickerInfo();
			testPlanCreation.workItemLinkType = "com.ibm.team.apt.linktype.testedByTestPlan";
			testPlanCreation.name = "Test Plan Creation";
			testPlanCreation.pickerType = PickerType.CREATION;
			// Buttons appear in array order, with the picker followed by the creation dialog for
			// each type.
			return new PickerInfo[] { testCasePicker, testCaseCreation, testPlanPicker, testPlanCreation };
		} else if (linkName.equals("implements")) {
			// implements -> [ Requirement Picker, Requirement Creation, Collection Picker, Collection Creation ]
			PickerInfo reqPicker = new PickerInfo();
			reqPicker.workItemLinkType = "com.ibm.team.workitem.linktype.implementsRequirement";
			reqPicker.name = "Requirement Picker";
			reqPicker.pickerType = PickerType.SELECTION;
			PickerInfo colPicker = new PickerInfo();
			colPicker.workItemLinkType = "com.ibm.team.apt.linktype.implementsRequirementCollection";
			colPicker.name = "Collection Picker";
			colPicker.pickerType = PickerType.SELECTION;
			PickerInfo reqCreation = new PickerInfo();
			reqCreation.workItemLinkType = "com.ibm.team.workitem.linktype.implementsRequirement";
			reqCreation.name = "Requirement Creation";
			reqCreation.pickerType = PickerType.CREATION;
			PickerInfo colCreation = new PickerInfo();
			colCreation.workItemLinkType = "com.ibm.team.apt.linktype.implementsRequirementCollection";
			colCreation.name = "Collection Creation";
			colCreation.pickerType = PickerType.CREATION;
			return new PickerInfo[] { reqPicker, reqCreation, colPicker, colCreation };
		} else if (linkName.equals("related-to")) {
			// related-to -> [ Change Request Picker, Change Request Creation, Plan Picker, Plan Creation ]
			PickerInfo changeRequestPicker = new PickerInfo();
			changeRequestPicker.workItemLinkType = "com.ibm.team.workitem.linktype.relatedChangeManagement";
			changeRequestPicker.name = "Change Request Picker";
			changeRequestPicker.pickerType = PickerType.SELECTION;
			PickerInfo planPicker = new PickerInfo();
			planPicker.workItemLinkType = "com.ibm.team.apt.linktype.contributesToPlan";
			planPicker.name = "Plan Picker";
			planPicker.pickerType = PickerType.SELECTION;
			PickerInfo changeRequestCreation = new PickerInfo();
			changeRequestCreation.workItemLinkType = "com.ibm.team.workitem.linktype.relatedChangeManagement";
			changeRequestCreation.name = "Change Request Creation";
			changeRequestCreation.pickerType = PickerType.CREATION;
			PickerInfo planCreation = new PickerInfo();
			planCreation.workItemLinkType = "com.ibm.team.apt.linktype.contributesToPlan";
			planCreation.name = "Plan Creation";
			planCreation.pickerType = PickerType.CREATION;
			return new PickerInfo[] { changeRequestPicker, changeRequestCreation, planPicker, planCreation };
		}
		return null;
	}

	/**
	 * Load the given document and call successHandler
	 * 
	 * @param documentURL URL of the document
	 * @param successHandler Handler called with the loaded document
	 * @param headers Request headers, may be null
	 */
	@SuppressWarnings("nls")
	private void _loadDocument(String documentURL, Deferred.IDeferredHandler<CALMDocument> successHandler, JSMap<String> headers) {
		this.log("Loading " + documentURL + "...");
		// A null headers argument becomes an empty map, so CALMDocument.load always receives one.
		if(headers == null) {
			headers = new JSMap<String>();
		}
		
		Deferred<CALMDocument> deferred = new Deferred<CALMDocument>();
		deferred.addCallback(successHandler);
		// Load failures are only logged, and the success handler is not called.
		deferred.addErrback(new Deferred.IDeferredHandler<JSError>() {
			public JSError handle(JSError error) {
				_handleError(error);
				return error;
			}
		});
		CALMDocument.load(documentURL, deferred, headers);
	}
	
	/**
	 * Load the given RDF document through the OSLC 2.0 service and call successHandler
	 * 
	 * @param documentURL URL of the document
	 * @param successHandler Handler called with the loaded document
	 */
	@SuppressWarnings("nls")
	private void _loadRDFDocument(String documentURL, final Deferred.IDeferredHandler<CALMDocument> successHandler) {
		this.log("Loading RDF " + documentURL + "...");
	
		JSMap<ServiceResponseHandler.IServiceResponseCallback<?>> context = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
		
		context.put("onSuccess", new ServiceResponseHandler.IServiceResponseCallback<String>() {
			public void invoke(String result) {
				successHandler.handle(new CALMDocument(result));
			}
		});
		context.put("onFailure", new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData error) {
				// Only the message text is logged here, not the whole error object.
				_handleError(error.message);
			}
		});
		
		ServiceResponseHandler<ResourceResultDTO> sh = new ServiceResponseHandler<ResourceResultDTO>(context, "onSuccess", "onFailure"); //$NON-NLS-1$ //$NON-NLS-2$
		CALMFoundationClient.GetRDFResourceParams oslcResource = new CALMFoundationClient.GetRDFResourceParams();
		oslcResource.oslcCoreVersion = "2.0";
		oslcResource.resourceURL = documentURL;
		CALMFoundationClient.getRDFResource(sh, oslcResource);
	}

	/**
	 * Handle error: log error
	 * 
	 * @param object The error to log
	 */
	private void _handleError(Object object) {
		// Pretty-printed JSON, so error objects as well as plain strings can be logged.
		this.log(dojo.toJson(object, true));
	}

	/**
	 * Reload button was clicked, update project area combo box to reload links
	 */
	public void onReloadButton() {
		this._updateProjectAreaCombo();
	}

	/**
	 * Append a string to the logText area
	 * 
	 * @param str String to be appended
	 */
	private void log(String str) {
		HTMLTextAreaElement logText = this.logText;
		String value = logText.value;
		// Each entry ends with a newline, and the existing text is kept.
		logText.value = value + str + '\n';
	}

}
