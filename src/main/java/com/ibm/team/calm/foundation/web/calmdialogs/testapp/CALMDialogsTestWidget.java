/*
 * A dojo template widget for trying out the CALM selection and creation dialogs against the server
 * that serves the page. After creation it points the server URL at the page's own host, and on
 * page load it initializes a ModuleContext; when that succeeds, the project areas from
 * /process/project-areas fill a select. Each change of project area does four things: it makes the
 * context's current area the selected one, rebuilds the picker opener with that area's id, loads
 * the area's link collection into a table, and walks the OSLC work item catalog to the area's
 * service document, whose dialogs fill four selects. It also asks the foundation client for work
 * item and plan service providers, which get their own select and buttons. The picker openings in
 * this class share one callback, which appends each picked resource to the picked-resources
 * container; progress and errors go to a logger widget created in postCreate.
 */
package com.ibm.team.calm.foundation.web.calmdialogs.testapp;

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
import com.ibm.team.calm.foundation.web.calmdialogs.CALMDocument;
import com.ibm.team.calm.foundation.web.calmdialogs.ModuleContext;
import com.ibm.team.calm.foundation.web.calmdialogs.NamespaceContext;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient;
import com.ibm.team.calm.foundation.web.client.dtos.PickerDescriptionDTO;
import com.ibm.team.calm.foundation.web.client.dtos.PickerType;
import com.ibm.team.calm.foundation.web.client.dtos.ResourceResultDTO;
import com.ibm.team.calm.foundation.web.client.dtos.ServiceProviderDTO;

import java.util.ArrayList;
import java.util.List;

@ImplementationRequires("jazz.app.auth")
public class CALMDialogsTestWidget extends _Widget implements _Templated {

	/**
	 * _Templated builds the widget's DOM from this HTML file. The DOM fields below that this class
	 * reads but never assigns (serverUrl, the containers and the four dialog selects) are expected
	 * to be filled from that template as attach points.
	 */
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.calm.foundation.web", //$NON-NLS-1$
			"calmdialogs/testapp/templates/CALMDialogsTestWidget.html"); //$NON-NLS-1$

	public static final String RDF_CONTENT_TYPE = "application/rdf+xml"; //$NON-NLS-1$
	public static final String OSCL_CORE_HEADER = "OSLC-Core-Version"; //$NON-NLS-1$

	/**
	 * Display labels passed as itemName to loadServiceProviders, which shows them as section
	 * headings. _openBackLinkCreationDialog compares itemName against them to choose the local
	 * picker list, so changing the text changes both the heading and that match.
	 */
	private static final String ITEM_TYPE_WORKITEM="Work Item";
	private static final String ITEM_TYPE_PLAN="Plan";

	/**
	 * Base URL for the project area and catalog requests. postCreate fills it, but every load
	 * reads its current value, so an edited value plus a reload retargets the widget.
	 */
	private HTMLInputElement serverUrl;
	/**
	 * Holds the project area select; the select is removed and rebuilt on every reload.
	 */
	private Node projectAreaInputContainer;
	/**
	 * Holds the related-areas table, which is replaced on every project area change.
	 */
	private Node relatedAreasContainer;
	/**
	 * Receives one div per picked resource; nothing in this class clears it, so results pile up
	 * across picks and project changes.
	 */
	private Node pickedResourcesContainer;
	/**
	 * Emptied by _fillItemLinksTable, then filled by the work item and plan service provider
	 * sections.
	 */
	private Node serviceProviderContainer;
	private Node loggerContainer;

	// an xml namespace context for creating xpath expressions
	private final NamespaceContext xPathNamespaceContext = NamespaceContext.getDefaultNamespaceContext();
	
	/**
	 * Null until the first project area list arrives. Each option's value is that area's link
	 * collection URL, and its "_name" attribute holds the area name.
	 */
	private HTMLSelectElement projectAreaInput;

	/**
	 * Null before the first link collection loads; afterwards it is the table currently attached
	 * to relatedAreasContainer.
	 */
	private HTMLTableElement relatedAreas;

	/**
	 * Each select's options are built from the matching list below in the same order, so the
	 * select's selectedIndex picks the DTO out of that list.
	 */
	private HTMLSelectElement pickerTypeSelectCM;
	private HTMLSelectElement creationTypeSelectCM;
	private HTMLSelectElement pickerTypeSelectAPT;
	private HTMLSelectElement creationTypeSelectAPT;

	/**
	 * Holds the project areas and the current one. The opener, _loadServices, loadServiceProviders
	 * and the back link dialog all read its current area.
	 */
	private ModuleContext context;

	/**
	 * Null until the first service document for a project has loaded; each later load replaces all
	 * four lists together.
	 */
	private List<PickerDescriptionDTO> pickerDialogsCM;
	private List<PickerDescriptionDTO> creationDialogsCM;
	private List<PickerDescriptionDTO> pickerDialogsAPT;
	private List<PickerDescriptionDTO> creationDialogsAPT;

	private ITestLog logger;
	/**
	 * Rebuilt on each project area change so it carries the current area's item id.
	 */
	private RemoteItemPickerOpener remoteItemPicker;
		
	/**
	 * Shared by every picker and creation dialog opened here, so all results end up in
	 * _onResourcePicked.
	 */
	private RemoteItemPicker.IPickerResultCallback pickerResultCallBack = new RemoteItemPicker.IPickerResultCallback(){
		public void onResult(RemoteItemPicker.PickerResult[] result) {
			_onResourcePicked(result);
		}
	};

	public void postCreate() {
		TestLoggerWidget	loggerWidget = new TestLoggerWidget();
		loggerContainer.appendChild(loggerWidget.domNode);
		this.logger = loggerWidget;
		this.serverUrl.value = "https://" + BrowserEnvironment.window.location.host + Ajax.contextRoot();
			
		// Defers context initialization until dojo reports the page and its modules loaded.
		dojo.addOnLoad(new ILoadHandler() {
			public void onLoad() {
				_initializeContext();
			}
		});
	}

	/**
	 * Both handlers are attached to the deferred before the ModuleContext is built and
	 * initialized, so however soon the context resolves it, success leads to
	 * _updateProjectAreaCombo and failure to the logger. Each handler returns its argument so the
	 * deferred chain keeps that value.
	 */
	private void _initializeContext() {
		Deferred.IDeferredHandler<ModuleContext> successHandler = new Deferred.IDeferredHandler<ModuleContext>() {
			public ModuleContext handle(ModuleContext context) {
				_updateProjectAreaCombo();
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

	/**
	 * The old select is detached at once, but projectAreaInput keeps pointing at it until the new
	 * list arrives and replaces it.
	 */
	private void _updateProjectAreaCombo() {
		if (this.projectAreaInput != null) {
			this.projectAreaInputContainer.removeChild(this.projectAreaInput);
		}		
		String documentURL = this.serverUrl.value + "/process/project-areas"; //$NON-NLS-1$
		Deferred.IDeferredHandler<CALMDocument> successHandler = new Deferred.IDeferredHandler<CALMDocument>() {
			public CALMDocument handle(CALMDocument content) {
				_fillProjectAreaCombo(content);
				return content;
	        }  
		};
		this._loadDocument(documentURL, successHandler, null);
	}

	/**
	 * The jp06 namespace URI from the shared context is used for the namespaced DOM lookups. A
	 * select is built only when exactly one project-areas root is found; otherwise nothing is
	 * appended and no project area change runs.
	 */
	private void _fillProjectAreaCombo(CALMDocument projectAreaDescXML) {
		String namespace = this.xPathNamespaceContext.getNamespaceURI("jp06"); //$NON-NLS-1$
        HTMLSelectElement select = (HTMLSelectElement) BrowserEnvironment.window.document.createElement("select"); //$NON-NLS-1$
        select.className = "control"; //$NON-NLS-1$
        // The handler is wired before any options exist. It fires for later user choices, and the
        // first selection is handled by the explicit call after the select is attached.
        dojo.connect(select, "onchange", new IEventHandler<Event>() { //$NON-NLS-1$
        	public void handle(Event e) {
        		_onProjectAreaChange();
        	}
        });
        DomParser.DomParserNode[] projectAreaRootNodes = projectAreaDescXML.getRoot().getElementsByTagNameNS("project-areas", namespace);
        if (projectAreaRootNodes.length == 1) {
        	DomParser.DomParserNode[] projectAreaNodes = projectAreaRootNodes[0].getElementsByTagNameNS("project-area", namespace);
	        for (int i = 0; i < projectAreaNodes.length; ++i) {
	        	// Areas with no links-url text are left out of the select, so their names never
	        	// appear.
	        	String name = projectAreaNodes[i].getAttributeNS("name", namespace); //$NON-NLS-1$
	        	String linkURL = projectAreaDescXML.getNodeTextForNode(projectAreaNodes[i], "jp06:links-url", this.xPathNamespaceContext); //$NON-NLS-1$
	        	if (linkURL != null) {
		        	HTMLOptionElement option = (HTMLOptionElement) BrowserEnvironment.window.document.createElement("option"); //$NON-NLS-1$
		        	option.value = linkURL;
		        	// keeps the project area name for _getSelectedProjectArea
		        	option.setAttribute("_name", name); //$NON-NLS-1$
		        	option.appendChild(BrowserEnvironment.window.document.createTextNode(name));
		        	select.appendChild(option);
	        	}
	        }
	        this.projectAreaInput = select;
	        this.projectAreaInputContainer.appendChild(select);
	        // Setting up a new select fires no onchange, so the first area's links, catalog and
	        // service providers are loaded by calling the handler directly.
	        this._onProjectAreaChange();
        }
	}

	/**
	 * The current project area must be set first, because the opener's project id here and the
	 * later catalog and service provider steps all read getCurrentProjectArea. The link, catalog
	 * and service provider requests are asynchronous and independent, so their results may arrive
	 * in any order.
	 */
	private void _onProjectAreaChange() {		
		String linkCollectionURL = this.projectAreaInput.value;
		this.context.setCurrentProjectAreaByName(this._getSelectedProjectArea());
		final RemoteItemPickerOpener.RemoteItemPickerTestObjectParams params = new RemoteItemPickerOpener.RemoteItemPickerTestObjectParams();
		params.parentContainer = this.domNode;
		params.logger = this.logger;
		params.projectId = this.context.getCurrentProjectArea().itemId;
		this.remoteItemPicker = new RemoteItemPickerOpener(params);

		Deferred.IDeferredHandler<CALMDocument> successHandler = new Deferred.IDeferredHandler<CALMDocument>() {
			public CALMDocument handle(CALMDocument content) {
				_fillProjectLinksTable(content);
				return content;
	        }
		};
		this._loadDocument(linkCollectionURL, successHandler, null);
		
		this._loadCatalog();

		this._fillItemLinksTable();
		
	}

	/**
	 * Unlike the other document loads, which send an empty header map, this one sends an Accept
	 * header of text/xml.
	 */
	private void _loadCatalog() {
		String catalogURL = this.serverUrl.value + "/oslc/workitems/catalog";	
		Deferred.IDeferredHandler<CALMDocument> successHandler = new Deferred.IDeferredHandler<CALMDocument>() {
			public CALMDocument handle(CALMDocument content) {
				_loadServices(content);
				return content;
	        }  
		};
		JSMap<String> header = new JSMap<String>();
		header.put( "Accept", "text/xml"); //$NON-NLS-1$ //$NON-NLS-2$
		this._loadDocument(catalogURL, successHandler, header);
	}

	/**
	 * The XPath finds the catalog entry whose ServiceProvider dc:title equals the current area's
	 * name, then reads its services rdf:resource URL. The name is placed verbatim between the
	 * quotes. With no match, the whole catalog content is logged and the four selects keep their
	 * previous options.
	 */
	private void _loadServices(CALMDocument content) {
		String projectAreaName = this.context.getCurrentProjectArea().name;
		String serviceURL= content.getAttributeText("oslc_disc:ServiceProviderCatalog/oslc_disc:entry/oslc_disc:ServiceProvider[dc:title='" + projectAreaName + "']/oslc_disc:services/@rdf:resource", this.xPathNamespaceContext);
		if (serviceURL!= null) {
			// All four lists are rebuilt before the selects are filled, so each select's options
			// always come from the list that now occupies the matching field.
			Deferred.IDeferredHandler<CALMDocument> successHandler = new Deferred.IDeferredHandler<CALMDocument>() {
				public CALMDocument handle(CALMDocument content) {
					pickerDialogsCM = _getDialogsFromServiceDoc(content, "changeRequests", "selectionDialog"); //$NON-NLS-1$ //$NON-NLS-2$
					creationDialogsCM = _getDialogsFromServiceDoc(content, "changeRequests", "creationDialog"); //$NON-NLS-1$ //$NON-NLS-2$
					pickerDialogsAPT = _getDialogsFromServiceDoc(content, "plans", "selectionDialog"); //$NON-NLS-1$ //$NON-NLS-2$
					creationDialogsAPT = _getDialogsFromServiceDoc(content, "plans", "creationDialog"); //$NON-NLS-1$ //$NON-NLS-2$
					_populateSelect(pickerDialogsCM, pickerTypeSelectCM);
					_populateSelect(creationDialogsCM, creationTypeSelectCM);
					_populateSelect(pickerDialogsAPT, pickerTypeSelectAPT);
					_populateSelect(creationDialogsAPT, creationTypeSelectAPT);
					return content;
		        }  
			};
			this._loadDocument(serviceURL, successHandler, null);
		} else {
			this.log("No entry found for " + projectAreaName + ". " + content.getContent()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Builds the path from its two parts; for example, "changeRequests" with "selectionDialog"
	 * gives oslc_cm:ServiceDescriptor/oslc_cm:changeRequests/oslc_cm:selectionDialog. Title and
	 * URL come from child text, and the width and height hints come from attributes of the dialog
	 * node. Each DTO is tagged with the oslc_cm prefix. With no matching nodes the list is empty.
	 */
	private List<PickerDescriptionDTO> _getDialogsFromServiceDoc(CALMDocument content, String itemName, String dialogName) {
		DomParser.DomParserNode[] nodes = content.getNodes("oslc_cm:ServiceDescriptor/oslc_cm:" + itemName + "/oslc_cm:" + dialogName, this.xPathNamespaceContext);

		List<PickerDescriptionDTO> pickerDescriptions = new ArrayList<PickerDescriptionDTO>();
		for (DomParser.DomParserNode node: nodes) {
        	PickerDescriptionDTO pd = new PickerDescriptionDTO();
        	pd.title = content.getNodeTextForNode(node, "dc:title", this.xPathNamespaceContext);
        	pd.url = content.getNodeTextForNode(node, "oslc_cm:url", this.xPathNamespaceContext);
        	pd.widthHint = content.getAttributeTextForNode(node, "@oslc_cm:hintWidth", this.xPathNamespaceContext);
        	pd.heightHint = content.getAttributeTextForNode(node, "@oslc_cm:hintHeight", this.xPathNamespaceContext);
        	pd.namespace = "oslc_cm"; //$NON-NLS-1$
        	pickerDescriptions.add(pd);
        }
        return pickerDescriptions;
	}
	
	private void _loadServicesV2(CALMDocument content) {
		String projectAreaName = this.context.getCurrentProjectArea().name;

		this.pickerDialogsCM = _getDialogsFromServiceDocV2(content, projectAreaName, "http://open-services.net/ns/cm#ChangeRequest", "oslc:selectionDialog"); //$NON-NLS-1$ //$NON-NLS-2$
		this.creationDialogsCM = _getDialogsFromServiceDocV2(content, projectAreaName, "http://open-services.net/ns/cm#ChangeRequest", "oslc:creationDialog"); //$NON-NLS-1$ //$NON-NLS-2$
		this.pickerDialogsAPT = _getDialogsFromServiceDocV2(content, projectAreaName, "http://open-services.net/ns/cm#Plan", "oslc:selectionDialog"); //$NON-NLS-1$ //$NON-NLS-2$
		this.creationDialogsAPT = _getDialogsFromServiceDocV2(content, projectAreaName, "http://open-services.net/ns/cm#Plan", "oslc:creationDialog"); //$NON-NLS-1$ //$NON-NLS-2$
		
		_populateSelect(pickerDialogsCM, pickerTypeSelectCM);
		_populateSelect(creationDialogsCM, creationTypeSelectCM);
		_populateSelect(pickerDialogsAPT, pickerTypeSelectAPT);
		_populateSelect(creationDialogsAPT, creationTypeSelectAPT);
	}
	
	private List<PickerDescriptionDTO> _getDialogsFromServiceDocV2(CALMDocument content, String projectName, String itemName, String dialogName) {
		DomParser.DomParserNode[] nodes = content.getNodes("rdf:Description/oslc:serviceProvider[dc:title='" + projectName + "']/oslc:service/" + dialogName, this.xPathNamespaceContext);
		List<PickerDescriptionDTO> pickerDescriptions = new ArrayList<PickerDescriptionDTO>();
		for (DomParser.DomParserNode node: nodes) {
        	String resourceType = content.getNodeTextForNode(node, "oslc:resourceType", this.xPathNamespaceContext);
        	if (resourceType == itemName) {
	        	PickerDescriptionDTO pd = new PickerDescriptionDTO();
	        	pd.title = content.getNodeTextForNode(node, "dc:title", this.xPathNamespaceContext);
	        	pd.url = content.getNodeTextForNode(node, "oslc:dialog", this.xPathNamespaceContext);
	        	pd.widthHint = content.getNodeTextForNode(node, "oslc:hintWidth", this.xPathNamespaceContext);
	        	pd.heightHint = content.getNodeTextForNode(node, "oslc:hintHeight", this.xPathNamespaceContext);
	        	pd.namespace = "oslc"; //$NON-NLS-1$
	        	pickerDescriptions.add(pd);
        	}
        }
        return pickerDescriptions;
	}

	/**
	 * dojo.empty drops the old options first. Options carry only the title text and no value, so a
	 * DTO is found again by position alone.
	 */
	private void _populateSelect(List<PickerDescriptionDTO> pickerDescriptions, HTMLSelectElement select) {
		dojo.empty(select);
		for (PickerDescriptionDTO pickerDescription : pickerDescriptions) {
        	HTMLOptionElement option = (HTMLOptionElement) BrowserEnvironment.window.document.createElement("option"); //$NON-NLS-1$
        	option.appendChild(BrowserEnvironment.window.document.createTextNode(pickerDescription.title));
        	select.appendChild(option);
        }
	}

	/**
	 * The select is built by script and holds only option children, so childNodes at selectedIndex
	 * is the chosen option. Its "_name" attribute is returned instead of its text.
	 */
	private String _getSelectedProjectArea() {
		HTMLOptionElement item = (HTMLOptionElement) this.projectAreaInput.childNodes.item(this.projectAreaInput.selectedIndex);
		return item.getAttribute("_name"); //$NON-NLS-1$
	}	
	
	/**
	 * The previous table is detached before a new one is built. Each jp:links/jp:link becomes one
	 * row holding its link type, the linked ServiceProvider's title and its services URL.
	 */
	protected void _fillProjectLinksTable(CALMDocument linksDocContent) {
		Document doc = BrowserEnvironment.window.document;
		if (this.relatedAreas != null) {
			this.relatedAreasContainer.removeChild(this.relatedAreas);
		}		
		this.relatedAreas = (HTMLTableElement) doc.createElement("table"); //$NON-NLS-1$
		this.relatedAreas.cellSpacing = "2"; //$NON-NLS-1$
		this.relatedAreas.className = "control"; //$NON-NLS-1$
		DomParser.DomParserNode[] nodes = linksDocContent.getNodes("jp:links/jp:link", this.xPathNamespaceContext);
        for (DomParser.DomParserNode node: nodes) {
        	String linkName = linksDocContent.getNodeTextForNode(node, "jp:link-type", this.xPathNamespaceContext);
        	String linkedProjectName = linksDocContent.getNodeTextForNode(node, "oslc_disc:ServiceProvider/dc:title", this.xPathNamespaceContext);
        	String linkedServiceDoc = linksDocContent.getAttributeTextForNode(node, "oslc_disc:ServiceProvider/oslc_disc:services/@rdf:resource", this.xPathNamespaceContext);
			HTMLElement tr = this._createRelatedAreaEntry(doc, linkName, linkedProjectName, linkedServiceDoc);
			this.relatedAreas.appendChild(tr);
        }
        this.relatedAreasContainer.appendChild(this.relatedAreas);
	}

	/**
	 * PickerButtonElement is only a cast type, so the link type, service document and dialog kind
	 * can be stored on the DOM button itself. The click handler reads them back from e.target, so
	 * each button opens the picker it was built for.
	 */
	private HTMLElement _createRelatedAreaEntry(Document doc, String linkName, String linkedProjectName, String linkedServiceDoc) {
		class PickerButtonElement extends HTMLButtonElement {
			public String _itemLinkType;
			public String _serviceDoc;
			public PickerType	_dialogType;
		}
		HTMLElement td1 = (HTMLElement) doc.createElement("td"); //$NON-NLS-1$
		td1.appendChild(doc.createTextNode(linkName));
		HTMLElement td2 = (HTMLElement) doc.createElement("td"); //$NON-NLS-1$
		// Without a services URL the second cell stays empty, and the linked project's name is not
		// shown.
		if (linkedServiceDoc != null) {
			HTMLAnchorElement anchor = (HTMLAnchorElement) doc.createElement("a"); //$NON-NLS-1$
			anchor.appendChild(doc.createTextNode(linkedProjectName));
			anchor.href = linkedServiceDoc;
			anchor.target = "_blank"; //$NON-NLS-1$
			td2.appendChild(anchor);
		}
		HTMLElement td3 = (HTMLElement) doc.createElement("td"); //$NON-NLS-1$
		
		// An unknown link type still yields a row, but its third cell has no buttons and the type
		// is logged.
		PickerInfo[] pickerTypes = _getPickerTypes(linkName);
		if (pickerTypes != null) {
			for (int i = 0; i < pickerTypes.length; ++i) {
				final PickerButtonElement pickButton = (PickerButtonElement) doc.createElement("button"); //$NON-NLS-1$
				pickButton.appendChild(doc.createTextNode(pickerTypes[i].name));
				pickButton._itemLinkType = pickerTypes[i].workItemLinkType;
				pickButton._serviceDoc = linkedServiceDoc;
				pickButton._dialogType = pickerTypes[i].pickerType;
				dojo.connect(pickButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent e) {
						PickerButtonElement target = (PickerButtonElement)e.target;
						remoteItemPicker.findAndOpenPicker(target._itemLinkType, target._serviceDoc, target._dialogType, pickerResultCallBack);
					}
				});
				td3.appendChild(pickButton);
			}
		} else {
			this.log("Link type " + linkName + " unknown"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		HTMLElement tr = (HTMLElement) doc.createElement("tr"); //$NON-NLS-1$
		tr.appendChild(td1);
		tr.appendChild(td2);
		tr.appendChild(td3);
		return tr;
	}

	/**
	 * The two requests run in parallel, and each appends its own section when it answers, so the
	 * Work Item and Plan sections appear in response order.
	 */
	private void _fillItemLinksTable() {
		parser.removeChildren(serviceProviderContainer);
		loadServiceProviders("com.ibm.team.workitem.WorkItem", ITEM_TYPE_WORKITEM);
		loadServiceProviders("com.ibm.team.apt.IterationPlanRecord", ITEM_TYPE_PLAN);
	}

	/**
	 * The local map named context hides the field with the same name; the field is read through
	 * this.context before that declaration. ServiceResponseHandler is given the map and the two
	 * key names, and it finds the success and failure callbacks under those keys.
	 */
	private void loadServiceProviders(String itemType, final String itemName) {
		CALMFoundationClient.ParmsGetServiceProvider parms = new CALMFoundationClient.ParmsGetServiceProvider();
		parms.projectAreaItemId = this.context.getCurrentProjectArea().itemId;
		parms.itemType = itemType;
		JSMap<ServiceResponseHandler.IServiceResponseCallback<?>> context = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
		context.put("onSuccess", new ServiceResponseHandler.IServiceResponseCallback<ServiceProviderDTO[]>(){ //$NON-NLS-1$
			public void invoke(ServiceProviderDTO[] result) {
				_populateServiceProvider(itemName,result);
			} 
		});
		context.put("onFailure", new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>(){ //$NON-NLS-1$
			public void invoke(TeamRepositoryExceptionData error) {
				_handleError(error);
			} 
		});
		ServiceResponseHandler<ServiceProviderDTO[]> sh = new ServiceResponseHandler<ServiceProviderDTO[]>(context, "onSuccess", "onFailure"); //$NON-NLS-1$ //$NON-NLS-2$
		CALMFoundationClient.getServiceProviders(sh, parms);
	}

	/**
	 * ServiceProviderOption is only a cast type, so each option can carry the link type, link name
	 * and provider name next to its value. A null or empty result shows a text note instead of
	 * controls.
	 */
	protected void _populateServiceProvider(final String itemName, ServiceProviderDTO[] serviceProviderDTOs) {
		class ServiceProviderOption extends HTMLOptionElement {
			public String	itemLinkType;
			public String	itemLinkName;
			public String	name;
		}
		Document doc = dojo.doc;
		HTMLElement parentDiv = (HTMLElement) doc.createElement(HTMLTags.DIV);
		parentDiv.appendChild(doc.createTextNode(itemName + ':'));
		if (serviceProviderDTOs == null || serviceProviderDTOs.length == 0) {
			parentDiv.appendChild(doc.createTextNode(" Not available (add project links)"));
		} else {
			final HTMLSelectElement select = (HTMLSelectElement) doc.createElement(HTMLTags.SELECT);
			for (int i = 0; i < serviceProviderDTOs.length; ++i) {
	            ServiceProviderOption option = (ServiceProviderOption) BrowserEnvironment.window.document.createElement(HTMLTags.OPTION);
	            ServiceProviderDTO serviceProviderDTO = serviceProviderDTOs[i];
	            // Providers with neither a creation nor a selection dialog get no option. If every
	            // provider is skipped, the select is empty but the three buttons are still added.
	            if (serviceProviderDTO.hasCreationDialog || serviceProviderDTO.hasSelectionDialog) {
	            	option.value = serviceProviderDTO.serviceDocumentUrl;
	            	option.itemLinkType = serviceProviderDTO.itemLinkType;
	            	option.itemLinkName = serviceProviderDTO.itemLinkName;
	            	option.name = serviceProviderDTO.name;
	            	// The label is the link name followed by the provider name in parentheses; for
	            	// example, "Link" and "Provider" give "Link (Provider)".
	            	option.appendChild(BrowserEnvironment.window.document.createTextNode(JSStrings.substitute("${0} (${1})", new String[] {serviceProviderDTO.itemLinkName, serviceProviderDTO.name})));
	            	select.appendChild(option);
	            }
	        }
			parentDiv.appendChild(select);
		    HTMLButtonElement selectButton = (HTMLButtonElement) doc.createElement(HTMLTags.BUTTON);
			selectButton.appendChild(doc.createTextNode("Select"));
			dojo.connect(selectButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
				public void handle(MouseEvent e) {
					// The option is looked up when the button is clicked, so the button always
					// acts on the current choice in the select.
					ServiceProviderOption option = (ServiceProviderOption) select.childNodes.item(select.selectedIndex);
					remoteItemPicker.findAndOpenPicker(option.itemLinkType, option.value, PickerType.SELECTION, pickerResultCallBack);
				}
			});
			parentDiv.appendChild(selectButton);
			
			HTMLButtonElement createButton = (HTMLButtonElement) doc.createElement(HTMLTags.BUTTON);
			createButton.appendChild(doc.createTextNode("Create"));
			dojo.connect(createButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
				public void handle(MouseEvent e) {
					ServiceProviderOption option = (ServiceProviderOption) select.childNodes.item(select.selectedIndex);
					remoteItemPicker.findAndOpenPicker(option.itemLinkType, option.value, PickerType.CREATION, pickerResultCallBack);
				}
			});
			parentDiv.appendChild(createButton);

			HTMLButtonElement createBackLinkButton = (HTMLButtonElement) doc.createElement(HTMLTags.BUTTON);
			createBackLinkButton.appendChild(doc.createTextNode("Create BackLink"));
			dojo.connect(createBackLinkButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
				public void handle(MouseEvent e) {
					ServiceProviderOption option = (ServiceProviderOption) select.childNodes.item(select.selectedIndex);
					// the remote item name is the last word of the link name
					String remoteItemName = option.itemLinkName.substring(option.itemLinkName.lastIndexOf(" "));
					_openBackLinkCreationDialog(itemName, option.itemLinkType, remoteItemName, option.name, option.value);
				}
			});
			parentDiv.appendChild(createBackLinkButton);

			
		}
        this.serviceProviderContainer.appendChild(parentDiv);
	}

	/**
	 * The local picker is the DTO currently selected in the CM or plan picker select, chosen by
	 * comparing itemName with the two labels; any other itemName leaves localPickerDescription
	 * unset. The dialog gets this widget's opener and logger.
	 */
	private void _openBackLinkCreationDialog(String itemName, String itemLinkType, String remoteItemName, String remoteServiceProviderName, String serviceDoc) {
		BackLinkCreationTestDialog.BackLinkCreationTestDialogParams params = new BackLinkCreationTestDialog.BackLinkCreationTestDialogParams();
		params.localResourceType = itemName;
		params.localServiceProviderName = this.context.getCurrentProjectArea().name;
		if (ITEM_TYPE_WORKITEM.equals(itemName)) {
			params.localPickerDescription = this.pickerDialogsCM.get(this.pickerTypeSelectCM.selectedIndex);
			
		} else if (ITEM_TYPE_PLAN.equals(itemName)) {
			params.localPickerDescription = this.pickerDialogsAPT.get(this.pickerTypeSelectAPT.selectedIndex);
		}
		params.remoteResourceType = remoteItemName;
		params.remoteServiceProviderName = remoteServiceProviderName;
		params.calmLinkType = itemLinkType;
		params.serviceDocument = serviceDoc;
		params.resourcePicker = this.remoteItemPicker;
		params.logger = this.logger;
		BackLinkCreationTestDialog dialog = new BackLinkCreationTestDialog(params);
		dialog.open();
	}

	/**
	 * Each of these four handlers reads the DTO at its select's current index and opens that
	 * dialog with the shared result callback.
	 */
	public void onLocalWorkItemPickerButton() {
		PickerDescriptionDTO description = this.pickerDialogsCM.get(this.pickerTypeSelectCM.selectedIndex);
		this.remoteItemPicker.openPicker(description, pickerResultCallBack);
	}
	
	public void onLocalWorkItemCreationDialogButton() {
		PickerDescriptionDTO description = this.creationDialogsCM.get(this.creationTypeSelectCM.selectedIndex);
		this.remoteItemPicker.openPicker(description, pickerResultCallBack);
	}
	
	public void onLocalPlanPickerButton() {
		PickerDescriptionDTO description = this.pickerDialogsAPT.get(this.pickerTypeSelectAPT.selectedIndex);
		this.remoteItemPicker.openPicker(description, pickerResultCallBack);
	}
	
	public void onLocalPlanCreationDialogButton() {
		PickerDescriptionDTO description = this.creationDialogsAPT.get(this.creationTypeSelectAPT.selectedIndex);
		this.remoteItemPicker.openPicker(description, pickerResultCallBack);
	}

	/**
	 * Each result becomes a div holding a link that opens in a new window and is wrapped by a
	 * ResourceLink, plus an Examine button. An empty result array adds nothing.
	 */
	private void _onResourcePicked(RemoteItemPicker.PickerResult[] results) {
		Document doc = BrowserEnvironment.window.document;
		for (int i = 0; i < results.length; ++i) {
			RemoteItemPicker.PickerResult curr = results[i];
			Element divElement = doc.createElement("div");
			Element spanElement = doc.createElement("span");
			divElement.appendChild(spanElement);
			HTMLAnchorElement anchor = (HTMLAnchorElement) doc.createElement("a"); //$NON-NLS-1$
			anchor.appendChild(doc.createTextNode(curr.label));
			anchor.href = curr.url;
			anchor.target = "_blank"; //$NON-NLS-1$
			ResourceLink.ResourceLinkParameters args = new ResourceLink.ResourceLinkParameters();
			args.uri = curr.url;
			args.label = curr.label;
			new ResourceLink(args, anchor);
			spanElement.appendChild(anchor);
			JSMap<String> accessArgs = new JSMap<String>();
			accessArgs.put("url", curr.url);
			accessArgs.put("debug", "true");
			// objectToQuery encodes the two entries as a query string, such as url=<encoded
			// url>&debug=true. The variable is final so the click handler keeps the value from its
			// own iteration.
			final String resourceTestURL = dojo.objectToQuery(accessArgs);
		    HTMLButtonElement button1 = (HTMLButtonElement) doc.createElement("button"); //$NON-NLS-1$
			button1.appendChild(doc.createTextNode("Examine")); //$NON-NLS-1$
		    dojo.connect(button1, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
				public void handle(MouseEvent e) {
					// Stops the click from bubbling up to the surrounding span and div.
					e.stopPropagation();
					BrowserEnvironment.window.open("com.ibm.team.calm.foundation.OSLCResourcesTestWidget?" + resourceTestURL, null, null);
				}
			});
	        spanElement.appendChild(button1);
			this.pickedResourcesContainer.appendChild(divElement);
		}
		
	}

	/**
	 * Describes one button: the link type passed to the opener, the button label, and whether it
	 * opens a selection or a creation dialog.
	 */
	private static class PickerInfo {
		public String workItemLinkType;
		public String name;
		public PickerType pickerType;
	}

	/**
	 * Matches the link name exactly against three known names, each giving four buttons in this
	 * order: picker and creation for the first link type, then picker and creation for the second.
	 * For example, "implements" gives Requirement Picker, Requirement Creation, Collection Picker,
	 * Collection Creation. Any other name returns null.
	 */
	private PickerInfo[] _getPickerTypes(String linkName) {
		if (linkName.equals("tested-by")) { //$NON-NLS-1$
			PickerInfo testCasePicker = new PickerInfo();
			testCasePicker.workItemLinkType = "com.ibm.team.workitem.linktype.testedByTestCase"; //$NON-NLS-1$
			testCasePicker.name = "Test Case Picker"; //$NON-NLS-1$
			testCasePicker.pickerType = PickerType.SELECTION;
			
			PickerInfo testPlanPicker = new PickerInfo();
			testPlanPicker.workItemLinkType = "com.ibm.team.apt.linktype.testedByTestPlan"; //$NON-NLS-1$
			testPlanPicker.name = "Test Plan Picker"; //$NON-NLS-1$
			testPlanPicker.pickerType = PickerType.SELECTION;
			
			PickerInfo testCaseCreation = new PickerInfo();
			testCaseCreation.workItemLinkType = "com.ibm.team.workitem.linktype.testedByTestCase"; //$NON-NLS-1$
			testCaseCreation.name = "Test Case Creation"; //$NON-NLS-1$
			testCaseCreation.pickerType = PickerType.CREATION;
			
			PickerInfo testPlanCreation = new PickerInfo();
			testPlanCreation.workItemLinkType = "com.ibm.team.apt.linktype.testedByTestPlan"; //$NON-NLS-1$
			testPlanCreation.name = "Test Plan Creation"; //$NON-NLS-1$
			testPlanCreation.pickerType = PickerType.CREATION;
			
			PickerInfo[] pickerTypes = { testCasePicker, testCaseCreation, testPlanPicker, testPlanCreation };
			return pickerTypes;
		} else if (linkName.equals("implements")) { //$NON-NLS-1$
			PickerInfo reqPicker = new PickerInfo();
			reqPicker.workItemLinkType = "com.ibm.team.workitem.linktype.implementsRequirement"; //$NON-NLS-1$
			reqPicker.name = "Requirement Picker"; //$NON-NLS-1$
			reqPicker.pickerType = PickerType.SELECTION;
			
			PickerInfo colPicker = new PickerInfo();
			colPicker.workItemLinkType = "com.ibm.team.apt.linktype.implementsRequirementCollection"; //$NON-NLS-1$
			colPicker.name = "Collection Picker"; //$NON-NLS-1$
			colPicker.pickerType = PickerType.SELECTION;
			
			PickerInfo reqCreation = new PickerInfo();
			reqCreation.workItemLinkType = "com.ibm.team.workitem.linktype.implementsRequirement"; //$NON-NLS-1$
			reqCreation.name = "Requirement Creation"; //$NON-NLS-1$
			reqCreation.pickerType = PickerType.CREATION;
			
			PickerInfo colCreation = new PickerInfo();
			colCreation.workItemLinkType = "com.ibm.team.apt.linktype.implementsRequirementCollection"; //$NON-NLS-1$
			colCreation.name = "Collection Creation"; //$NON-NLS-1$
			colCreation.pickerType = PickerType.CREATION;

			PickerInfo[] pickerTypes = { reqPicker, reqCreation, colPicker, colCreation };
			return pickerTypes;
		} else if (linkName.equals("related-to")) { //$NON-NLS-1$
			PickerInfo changeRequestPicker = new PickerInfo();
			changeRequestPicker.workItemLinkType = "com.ibm.team.workitem.linktype.relatedChangeManagement"; //$NON-NLS-1$
			changeRequestPicker.name = "Change Request Picker"; //$NON-NLS-1$
			changeRequestPicker.pickerType = PickerType.SELECTION;
			
			PickerInfo planPicker = new PickerInfo();
			planPicker.workItemLinkType = "com.ibm.team.apt.linktype.contributesToPlan"; //$NON-NLS-1$
			planPicker.name = "Plan Picker"; //$NON-NLS-1$
			planPicker.pickerType = PickerType.SELECTION;
		
			PickerInfo changeRequestCreation = new PickerInfo();
			changeRequestCreation.workItemLinkType = "com.ibm.team.workitem.linktype.relatedChangeManagement"; //$NON-NLS-1$
			changeRequestCreation.name = "Change Request Creation"; //$NON-NLS-1$
			changeRequestCreation.pickerType = PickerType.CREATION;
			
			PickerInfo planCreation = new PickerInfo();
			planCreation.workItemLinkType = "com.ibm.team.apt.linktype.contributesToPlan"; //$NON-NLS-1$
			planCreation.name = "Plan Creation"; //$NON-NLS-1$
			planCreation.pickerType = PickerType.CREATION;
			
			PickerInfo[] pickerTypes = { changeRequestPicker, changeRequestCreation, planPicker, planCreation };
			return pickerTypes;
		}
		return null;
	}

	/**
	 * The success handler is added before the errback, so under dojo Deferred chaining the errback
	 * catches both load failures and errors thrown by the handler, and both reach the logger. A
	 * null header map is replaced by an empty one before the load.
	 */
	private void _loadDocument(String documentURL, Deferred.IDeferredHandler<CALMDocument> successHandler, JSMap<String> headers) {		
		this.log("Loading " + documentURL + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		if (headers == null) headers = new JSMap<String>();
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

	private void _loadRDFDocument(String documentURL, final Deferred.IDeferredHandler<CALMDocument> successHandler) {
		this.log("Loading RDF " + documentURL + "..."); //$NON-NLS-1$ //$NON-NLS-2$

		JSMap<ServiceResponseHandler.IServiceResponseCallback<?>> context = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
		context.put("onSuccess", new ServiceResponseHandler.IServiceResponseCallback<String>(){ //$NON-NLS-1$
			public void invoke(String result) {
				CALMDocument doc = new CALMDocument(result);
				successHandler.handle(doc);
			} 
		});
		context.put("onFailure", new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>(){ //$NON-NLS-1$
			public void invoke(TeamRepositoryExceptionData error) {
				_handleError(error.message);
			} 
		});
		ServiceResponseHandler<ResourceResultDTO> sh = new ServiceResponseHandler<ResourceResultDTO>(context, "onSuccess", "onFailure"); //$NON-NLS-1$ //$NON-NLS-2$
		CALMFoundationClient.GetRDFResourceParams oslcResource = new CALMFoundationClient.GetRDFResourceParams();
		oslcResource.oslcCoreVersion = "2.0"; //$NON-NLS-1$
		oslcResource.resourceURL = documentURL;
		CALMFoundationClient.getRDFResource(sh, oslcResource);
	}

	/**
	 * Goes through _updateProjectAreaCombo, so the project area list is fetched again from the
	 * current serverUrl value.
	 */
	public void onReloadButton() {
		this._updateProjectAreaCombo();
	}

	/**
	 * Receives either a JSError or TeamRepositoryExceptionData, so the argument is typed Object,
	 * and the logger widget deals with both kinds.
	 */
	private void _handleError(Object object) {
		this.logger.handleError(object);
	}
	
	private void log(String message) {
		this.logger.log(message);
	}
}
