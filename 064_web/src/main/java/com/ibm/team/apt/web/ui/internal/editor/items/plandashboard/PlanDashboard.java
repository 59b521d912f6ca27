/*
 * Embeds a widget dashboard in a plan editor page and keeps the link between the plan record and
 * that dashboard. postCreate shows a loading text and queues the ensemble load behind
 * fgLoadedCondition. It then fetches a plan-type XML template synchronously, fills in the plan's
 * values, and checks whether the plan record's dashboard URL still resolves. If there is no URL or
 * the server answers 410, a save runnable is queued: on the next plan save it POSTs the template,
 * writes the returned Location into the plan record and sets fDashboardCreated, the flag the
 * queued load waits on. Later edits in the ensemble queue runnables that save it through the
 * editor's save manager, and a toolbar offers adding widgets from a catalog and pasting from local
 * storage.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.plandashboard;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.XhrArgs;
import com.ibm.jdojo.base.XhrPostArgs;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dashboard.web.ui.internal.catalog.AddWidgetHelper;
import com.ibm.jdojo.dashboard.web.ui.internal.catalog.CatalogServicesProvider;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.ajax.BootstrapProperties;
import com.ibm.jdojo.jazz.ensemble.WidgetPanel;
import com.ibm.jdojo.jazz.ensemble.internal.WidgetEnsemble;
import com.ibm.jdojo.jazz.ensemble.internal.catalog.WidgetCatalogDialog;
import com.ibm.jdojo.jazz.ensemble.internal.util.bindings.bindings;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.ui.SimpleToolbar;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.jazz.util.binding;
import com.ibm.jdojo.jazz.util.i18n;
import com.ibm.jdojo.jazz.web.client.Xhr;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanDTO;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.editor.ISaveResult;
import com.ibm.team.apt.web.ui.internal.editor.ISaveRunnable;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.util.DomUtil;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;

public class PlanDashboard extends _Widget implements _Templated {

	/**
	 * Template URLs resolved against the module path; fPlanTypes picks one by plan type id, and
	 * any other id falls back to DEFAULT_PLAN_DASHBOARD_XML.
	 */
	private static final String SPRINT_PLAN_DASHBOARD_XML = dojo.moduleUrl(
			"com.ibm.team.apt.web.ui",
			"internal/editor/items/plandashboard/data/SprintPlanDashboard.xml").toString();

	private static final String RELEASE_PLAN_DASHBOARD_XML = dojo.moduleUrl(
			"com.ibm.team.apt.web.ui",
			"internal/editor/items/plandashboard/data/ReleasePlanDashboard.xml").toString();
	
	private static final String DEFAULT_PLAN_DASHBOARD_XML = dojo.moduleUrl(
			"com.ibm.team.apt.web.ui",
			"internal/editor/items/plandashboard/data/DefaultPlanDashboard.xml").toString();

	/**
	 * Scope values written both into the template and into the ensemble properties, so the two
	 * always agree for a given owner.
	 */
	private static final String PROJECT_SCOPE = "PROJECT_AREA"; //$NON-NLS-1$
	private static final String TEAM_SCOPE = "TEAM_AREA"; //$NON-NLS-1$
	
	private static final String FRONTSIDE_URL = BootstrapProperties.FRONTSIDE_URL;

	/**
	 * Response header of the create POST, read to learn the URI the server gave the new dashboard.
	 */
	private static final String LOCATION_HEADER = "Location";
	private static final String DASHBOARD_URI = "/dashboards";
	private static final String DASHBOARD_SCOPE ="com.ibm.team.dashboard.scope";
	private static final String DASHBOARD_SCOPE_ITEM ="com.ibm.team.dashboard.scopeItem";
	private static final String DASHBOARD_DEFAULTS ="com.ibm.team.dashboard.defaults";
	/**
	 * localStorage key that paste reads serialized widget XML from.
	 */
	private static final String DASHBOARD_CLIPBOARD = "net-jazz-ajax-clipboard";
	
	/**
	 * 409 and 412 on save mean a concurrent edit; 410 on save means the dashboard was deleted,
	 * while 410 on the existence check starts the create path instead.
	 */
	private static final int HTTP_STATUS_CODE_Conflict = 409;
	private static final int HTTP_STATUS_CODE_Gone = 410;
	private static final int HTTP_STATUS_CODE_Precondition_Failed = 412;
	
	private CatalogServicesProvider fCatalogServicesProvider;
	private AddWidgetHelper fAddWidgetHelper;
	private WidgetCatalogDialog fCatalogDlg;
	/**
	 * Last template text fetched successfully; loadXMLTemplate sets it in its success handler and
	 * returns it, so a failed first fetch yields null.
	 */
	private String fTemplate = null;
	/**
	 * ftContainer holds whichever of the loading text, the message box or the ensemble node is
	 * current; ftToolbar hosts the toolbar built on first load.
	 */
	private HTMLElement ftContainer;
	private HTMLElement ftLoading;
	private HTMLElement ftToolbar;
	/**
	 * Built lazily on the first empty state and then only moved in or out of ftContainer.
	 */
	private HTMLElement fEmptyMsgDiv;
	/**
	 * Shown in place of the loading text when the plan has no dashboard yet.
	 */
	private MessageBox fMessageBox = new MessageBox();	
	
	private final PlanEditor fPlanEditor;
	private final IPlanType fPlanType;
	private final IProcessArea fPlanOwner;
	private final String fPlanOwnerTeamAreaPath;
	private final String fIterationName;
	private final String fTimelineItemId;	
	private final String fPlanViewURI;
	private final IProjectArea fProjectArea;
	private SimpleToolbarManager fToolbarManager;
	/**
	 * Plan type id to template URL; filled in the constructor.
	 */
	private final JSMap<String> fPlanTypes = new JSMap<String>(); 
	private WidgetEnsemble fWidgetEnsemble;
	
	/**
	 * Gate for loadDashboard; reports fDashboardCreated, so the ensemble is built only once a
	 * dashboard is known to exist on the server.
	 */
	private final Await.ICondition fgLoadedCondition = new Await.ICondition() {
		@Override 
		public boolean evaluate(){
			return fDashboardCreated;
		}
	};
	
	/**
	 * Set by a successful existence GET or after the plan record is saved with a new dashboard
	 * URI.
	 */
	private boolean fDashboardCreated = false;
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl(
			"com.ibm.team.apt.web.ui",
			"internal/editor/items/plandashboard/templates/PlanDashboard.html");
	
	public PlanDashboard (
			PlanDashboardParameters params
			) { 
		fProjectArea = params.projectArea;
		fPlanEditor = params.planEditor;
		fPlanOwner = params.planOwner;
		fPlanOwnerTeamAreaPath = params.teamAreaPath;
		fIterationName = params.iterationName;
		fTimelineItemId =params.timelineItemId;
		fPlanType = params.planType;
		// With params.planItemId "X" this gives FRONTSIDE_URL +
		// "/resource/itemOid/com.ibm.team.apt.IterationPlanRecord/X", substituted into the
		// template as the plan link.
		fPlanViewURI = new StringBuilder(String.valueOf(FRONTSIDE_URL))
			.append("/resource/itemOid/com.ibm.team.apt.IterationPlanRecord/")
			.append(params.planItemId).toString();
		fPlanTypes.put("com.ibm.team.apt.plantype.default", SPRINT_PLAN_DASHBOARD_XML);
		fPlanTypes.put("com.ibm.team.apt.plantype.product.backlog", RELEASE_PLAN_DASHBOARD_XML);
	}

	/**
	 * Order matters: loadDashboard only queues work behind the flag, and validateDashboardExists
	 * is what can set it. The catalog services provider is created only when a template was
	 * obtained.
	 */
	@Override
	public void postCreate() {
		parser.replaceChildren(ftLoading, dojo.doc.createTextNode("Loading ..."));
		loadDashboard();
		String xmlTemplate = loadSubstitutedXMLTemplate();
		if (xmlTemplate != null) {
			validateDashboardExists(xmlTemplate, true);
			fCatalogServicesProvider = new CatalogServicesProvider(null);
		}
	}

	/**
	 * Picks the template for the plan type, fetches it, and fills it with the page label, plan
	 * URI, frontside URL, owner id, scope, team path, iteration name, timeline id and project id.
	 * The array order decides which value each position receives. A project-area owner gets
	 * PROJECT_SCOPE and an empty team name. Returns null when the fetch failed.
	 */
	private String loadSubstitutedXMLTemplate () {
		String substitutedTemplate = null;
		String dashboardXML = fPlanTypes.get(fPlanType.getId());
		if (dashboardXML == null) {
			dashboardXML = DEFAULT_PLAN_DASHBOARD_XML;
		}
 		String template = loadXMLTemplate(dashboardXML);
 		if (template != null) {
 			String teamAreaName = "";
 			String scope = PROJECT_SCOPE;
 			if (fPlanOwner.getItemType() == ItemType.TeamArea) {
 				teamAreaName = fPlanOwnerTeamAreaPath;
 				scope = TEAM_SCOPE;
 			}
 			String scopeItem = fPlanOwner.getItemId();
 			
 			String substituteArray[] = new String[]{
			   fPlanEditor.getPageLabel(),
			   fPlanViewURI,
			   FRONTSIDE_URL,
			   scopeItem,
			   scope,
			   teamAreaName,
			   fIterationName,
			   fTimelineItemId,
			   fProjectArea.getItemId()};

			//escape for XML special characters
			substituteArray = DomUtil.escapeXML(substituteArray);
			
			substitutedTemplate = JSStrings.substitute(template, substituteArray);
 		}
 		return substitutedTemplate;
	}
	
	/**
	 * Reads the URL stored on the current plan record and makes it absolute; null means the plan
	 * has no dashboard yet.
	 */
	private String getPlanDashboardUrl() {
		IPlanRecord planRecord = fPlanEditor.getPlanRecord();
		String planDashboardUrl = planRecord.getPlanDashboardUrl();
		return getPlanDashboardUrlAbsolute(planDashboardUrl);
	}
	
	private String getPlanDashboardUrlAbsolute(String planDashboardUrl) {
		if (planDashboardUrl != null ) {
			int beginIndex = planDashboardUrl.indexOf(DASHBOARD_URI);
			if (beginIndex != 0) {
				planDashboardUrl = planDashboardUrl.substring(beginIndex);
			}
			planDashboardUrl = new StringBuilder(String.valueOf(FRONTSIDE_URL)).append(planDashboardUrl).toString();
		}
		return planDashboardUrl;
	}
	
	/**
	 * The first run builds the ensemble, its toolbar and its DOM placement. Any later run only
	 * refreshes it. autoSave is off, so changes reach the server only through saveDashboard when
	 * the plan is saved.
	 */
	private void loadDashboard() {
		Await.condition(fgLoadedCondition, "PlanDashboard.loadDashboard", new Window.IDeferredRunnable() { //$NON-NLS-1$
			@Override
			public void run() {
				String planDashboardUrl = getPlanDashboardUrl();
				JSMap<Object> properties = getDashboardProps();
				WidgetEnsemble.WidgetEnsembleParameters widgetEnsembleParameters = new WidgetEnsemble.WidgetEnsembleParameters();
				widgetEnsembleParameters.url = planDashboardUrl;
				widgetEnsembleParameters.properties = properties;
				widgetEnsembleParameters.autoSave = false;
				// Once the ensemble has loaded, the empty-state hint is shown or hidden.
				widgetEnsembleParameters.onLoad = new WidgetEnsemble.IWidgetEnsembleCallback() {
					@Override
					public void invoke() {
						updateEmptyMsg();
					}
				};
				if (fWidgetEnsemble == null) {
					fWidgetEnsemble = new WidgetEnsemble(widgetEnsembleParameters);
					if (fWidgetEnsemble != null) {
						// Each ensemble state change queues a save runnable, so dashboard edits
						// become part of the plan's unsaved changes.
						dojo.connect(fWidgetEnsemble, "onStateChange", this, "addSaveRunnable");
						fToolbarManager = new SimpleToolbarManager();
						SimpleToolbar toolBar = fToolbarManager.createToolbar(ftToolbar);
						SimpleToolbar.AddButtonsParams addArgs = new SimpleToolbar.AddButtonsParams();
			    		addArgs.imgSrc = PlanImagePool.ADD_WIDGET.toUri();
			    		addArgs.label = "Add Widget"; //$NON-NLS-1$
			    		addArgs.showLabel = true; 
			    		toolBar.addButton(this, new SimpleToolbar.IAddButtonCallback() {
							@Override
							public void addButtonCallback () {
								handleButtonClick();
							}
			    		}, addArgs);
			    		// Created before the buttons can be used, because addWidget calls
			    		// fAddWidgetHelper directly.
			    		fAddWidgetHelper = (AddWidgetHelper)getAddWidgetHelper();
			    		SimpleToolbar.AddButtonsParams pasteArgs = new SimpleToolbar.AddButtonsParams();
			    		pasteArgs.imgSrc = PlanImagePool.PASTE.toUri();
			    		pasteArgs.label = "Paste"; //$NON-NLS-1$
			    		pasteArgs.showLabel = false; 
			    		toolBar.addButton(this, new SimpleToolbar.IAddButtonCallback() {
							@Override
							public void addButtonCallback () {
								paste();
							}
			    		}, pasteArgs);
						// The ensemble node takes the place of the loading text, or of the
						// no-dashboard message if that replaced it, otherwise it goes first in the
						// container.
						if (ftLoading.parentNode == ftContainer) {
							ftContainer.replaceChild(fWidgetEnsemble.domNode, ftLoading);		
						}
						else if (fMessageBox.domNode != null && fMessageBox.domNode.parentNode == ftContainer) {
							ftContainer.replaceChild(fWidgetEnsemble.domNode, fMessageBox.domNode);		
						} else {
							dojo.place(fWidgetEnsemble.domNode, ftContainer, dojo.Position.first);
						}
						fWidgetEnsemble.startup();
					}
				} else {
					fWidgetEnsemble.refresh();	
				}
			}
		});
	}
	
	/**
	 * Builds the scope properties and defaults handed to the ensemble. Team data is added only for
	 * a team-area owner, with the path wrapped in brackets, so "A/B" becomes "[A/B]". Project data
	 * is always set.
	 */
	private JSMap<Object> getDashboardProps() {
		WidgetPanel.Defaults defaults = new WidgetPanel.Defaults();
		if (fPlanOwner.getItemType() == ItemType.TeamArea) {
			WidgetPanel.TeamProperties team = new WidgetPanel.TeamProperties();
			team.itemId = fPlanOwner.getItemId();
			team.path = "["+fPlanOwnerTeamAreaPath+"]";
			team.name = fPlanOwner.getLabel();
			defaults.team = team;
		}
		WidgetPanel.ProjectProperties project = new WidgetPanel.ProjectProperties();
		project.itemId = fProjectArea.getItemId();
		project.name = fProjectArea.getLabel();
		defaults.project = project;
		JSMap<Object> properties = new JSMap<Object>();
		String scope = (fPlanOwner.getItemType() == ItemType.TeamArea ? TEAM_SCOPE : PROJECT_SCOPE) ;
		properties.put(DASHBOARD_SCOPE,scope);
		properties.put(DASHBOARD_SCOPE_ITEM, fPlanOwner.getItemId());
		properties.put(DASHBOARD_DEFAULTS, defaults) ;
		return properties;
	}
	
	/**
	 * Queues creation of the dashboard from postData on the next plan save. With showMessage true,
	 * the info box replaces the loading text, so ftLoading must still be in ftContainer; refresh
	 * passes false.
	 */
	private void addSaveRunnableForCreate(final String postData, final boolean showMessage) {
		ISaveRunnable saveRunnable = new ISaveRunnable() {
			public void save(IProgressMonitor monitor,
					ISaveResult saveCallback) {
				createDashboard(postData, monitor, saveCallback);
			}
		};		
		fPlanEditor.getSaveManager().addSaveRunnable(saveRunnable);
		if (showMessage) {
			MessageBox.ShowMessageParams messageBoxArgs = new MessageBox.ShowMessageParams("There is no dashboard associated with the plan, save the plan to create a dashboard and associate with the plan.");
			messageBoxArgs.type = MessageBox.Type.Info;
			fMessageBox.showMessage(messageBoxArgs);
			ftContainer.replaceChild(fMessageBox.domNode, ftLoading);
		}
	}
	
	private void createDashboard(String postData, IProgressMonitor monitor, final ISaveResult saveCallback) {
		XhrPostArgs xhrPostArgs = new XhrPostArgs();
		xhrPostArgs.url = new StringBuilder(String.valueOf(FRONTSIDE_URL)).append(DASHBOARD_URI).toString();
		xhrPostArgs.handleAs = "text";
		xhrPostArgs.postData = postData;
		JSMap<String> headers = new JSMap<String>();
		headers.put("Content-Type", "application/rdf+xml");
		xhrPostArgs.headers = headers;
		xhrPostArgs.load = new IoArgs.IIOCallback() {			
			@Override
			public void call(Object response, IoCallbackArgs ioArgs) {
				String location = ioArgs.xhr.getResponseHeader(LOCATION_HEADER);
				location = JSStrings.replace(location, FRONTSIDE_URL, "");
				updatePlanRecord(location, saveCallback);
			}
		};		
		xhrPostArgs.error = new IoArgs.IIOCallback() {
			
			@Override
			public void call(Object response, IoCallbackArgs ioArgs) {
				saveCallback.saveCompleted(StatusUtil.error(ioArgs.xhr.responseText));			
			}
		};
		Xhr.rawXhrPost(xhrPostArgs);
	}
	
	/**
	 * Writes the dashboard URI into the plan record and saves it. If that save fails, the
	 * dashboard just created is deleted so no unlinked dashboard remains, and the error is
	 * reported. On success the save is reported OK, the flag releases the queued load, and the
	 * editor reloads the saved record.
	 */
	private void updatePlanRecord(final String uri, final ISaveResult saveCallback) {
		IPlanRecord planRecord = fPlanEditor.getPlanRecord();
		PlanningItemStore store = PlanningClient2.getInstance().getItemStore();
		IterationPlanDTO update = new IterationPlanDTO();
    	update.planDashboardUrl = uri;
    	store.updateItem(planRecord, update);
    	
		final Future<IPlanRecord, Object> onSaved = new Future<IPlanRecord, Object>();
		onSaved.setErrCallback(new IFuture.IResultCallback<Object>() {
			public void call(Object error) {
				XhrArgs xhrArgs = new XhrArgs();
				xhrArgs.url = getPlanDashboardUrlAbsolute(uri);
				dojo.xhrDelete(xhrArgs);
				saveCallback.saveCompleted(StatusUtil.error(error));
			}
		});
		
		onSaved.setCallback(new IFuture.IResultCallback<IPlanRecord>() {
			public void call(IPlanRecord result) {
				saveCallback.saveCompleted(new Status(Severity.NONE, null, null));
				fDashboardCreated = true;
				fPlanEditor.reloadPlanModel(result);
			}
		});
		
    	store.saveItem(planRecord, onSaved);
	}
	
	/**
	 * Without a stored URL, creation is queued at once. Otherwise an RDF GET decides: success
	 * marks the dashboard as existing, 410 queues creation, and any other error is shown through
	 * the message service.
	 */
	private void validateDashboardExists(final String xmlTemplate, final boolean showMessage) {
		String planDashboardUrl = getPlanDashboardUrl();
		if (planDashboardUrl != null) {
			XhrArgs xhrArgs = new XhrArgs();
			xhrArgs.handleAs = "xml";
			JSMap<String> headers = new JSMap<String>();
			headers.put("accept", "application/rdf+xml");
			xhrArgs.headers = headers;
			xhrArgs.url = planDashboardUrl;
			xhrArgs.error = new IoArgs.IIOCallback() {				
				@Override
				public void call(Object response, IoCallbackArgs ioArgs) {
					if (ioArgs.xhr.status == HTTP_STATUS_CODE_Gone) {
						addSaveRunnableForCreate(xmlTemplate, showMessage);
					} else {
						handleError(ioArgs.xhr.responseText, null);
					}
				}
			};
			Deferred<String> dfd = dojo.xhrGet(xhrArgs);
			Deferred.IDeferredHandler<String> successHandler = new Deferred.IDeferredHandler<String>() {			
				@Override
				public String handle(final String document) {
					fDashboardCreated = true;
					return document;
				}
			};
			dfd.addCallback(successHandler);
		}
		else {
			addSaveRunnableForCreate(xmlTemplate,showMessage);
		}
	}
	
	/**
	 * sync makes the request finish inside xhrGet, so the handlers added afterwards run before
	 * fTemplate is returned. On error the message is shown and fTemplate keeps its earlier value.
	 */
	private String loadXMLTemplate(String url) {
		XhrArgs xhrArgs = new XhrArgs();
		xhrArgs.url = url;
		xhrArgs.handleAs="text";
		xhrArgs.sync = true;
		JSMap<String> headers = new JSMap<String>();
		headers.put("accept", "text/xml");
		xhrArgs.headers = headers;
		Deferred<String> dfd = dojo.xhrGet(xhrArgs);
		Deferred.IDeferredHandler<JSError> errorHandler = new Deferred.IDeferredHandler<JSError>() {			
			@Override
			public JSError handle( final JSError e) {
				handleError(e.message, null);
				return e;
			}
		};		
		Deferred.IDeferredHandler<String> successHandler = new Deferred.IDeferredHandler<String>() {			
			@Override
			public String handle(final String document) {
				fTemplate = document;
				return fTemplate;
			}
		};		
		dfd.addCallback(successHandler);
		dfd.addErrback(errorHandler);
		return fTemplate;
	}
	
	/**
	 * Called on ensemble state changes; refreshes the empty hint and queues a runnable that saves
	 * the ensemble with the plan.
	 */
	private void addSaveRunnable () {
		updateEmptyMsg();
		ISaveRunnable saveRunnable = new ISaveRunnable() {
			public void save(IProgressMonitor monitor,
					ISaveResult saveCallback) {
				saveDashboard(monitor, saveCallback);
		
			}
		};		
		fPlanEditor.getSaveManager().addSaveRunnable(saveRunnable);
	}
	
	
	/**
	 * Saves the ensemble and ends the plan save with OK or an error. String errors are used as the
	 * message, 409/412 and 410 get fixed texts, and any other error object is passed through as
	 * is.
	 */
	protected void saveDashboard(IProgressMonitor monitor,
			final ISaveResult saveCallback) {

		monitor.beginTask("Plan Dashboard", 2); //$NON-NLS-1$

		Deferred<Object> dfd = fWidgetEnsemble.save();
		dfd.addCallback(new Deferred.IDeferredHandler<Object>() {

			public Object handle(Object object) {
				updateEmptyMsg();
				saveCallback.saveCompleted(StatusUtil.ok());
				return object;
			}
		});

		dfd.addErrback(new Deferred.IDeferredHandler<JSError>() {

			@Override
			public JSError handle(JSError error) {
				String message = "";
				if (dojo.isString(error)) {
					message =  (String) (Object) error;
				} else if (error.status == HTTP_STATUS_CODE_Conflict || error.status == HTTP_STATUS_CODE_Precondition_Failed){
					message = "The plan dashboard could not be saved because it was modified in another browser window. Please refresh to see the latest content."; //$NON-NLS-1$
				}  else if (error.status == HTTP_STATUS_CODE_Gone){
					message = "The plan dashboard could not be saved because it was deleted. Please refresh and create a new dashboard.";
				}
				if (message != "") {
					saveCallback.saveCompleted(StatusUtil.error(message));
				} else {
					saveCallback.saveCompleted(StatusUtil.error(error));
				}
				return null;
			}
		});
	}
	

	/**
	 * Re-checks existence only while no dashboard is known and the editor has nothing unsaved;
	 * showMessage is false because the info box has already replaced the loading node. An existing
	 * ensemble is refreshed either way.
	 */
	public void refresh() {
		if (!fDashboardCreated && !fPlanEditor.getSaveManager().hasUnsavedChanges()) {
			String xmlTemplate = loadSubstitutedXMLTemplate();
			if (xmlTemplate != null) {
				validateDashboardExists(xmlTemplate, false);
			}
		}
		if (fWidgetEnsemble != null) {
			fWidgetEnsemble.refresh();		
		}
	}
	
	public void onShow() {
		if (fWidgetEnsemble != null) {
			fWidgetEnsemble.onShow();
		}
	}
	
	@Override
	public void onHide() {
		if (fWidgetEnsemble != null) {
			fWidgetEnsemble.onHide();
		}
	}
	
	/**
	 * Shows the hint first in the container while the ensemble is empty and removes it otherwise.
	 * The <0>…</0> markup yields the element returned at index 0, whose click opens the widget
	 * catalog like the toolbar button.
	 */
	private void updateEmptyMsg () {
		if (fWidgetEnsemble.isEmpty() ) {
			if (fEmptyMsgDiv == null) {
				fEmptyMsgDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("empty-msg"));
				HTMLElement[] emptyMsgElement = i18n.addMessage(fEmptyMsgDiv, "There are no widgets in the plan dashboard. Click on the <0>Add Widget</0> button to add some.");
				connect(emptyMsgElement[0], "onclick", new IEventHandler<Event>() {
					
					@Override
					public void handle(Event event) {
						if (event != null) {
							event.preventDefault();
						}
						handleButtonClick();
					}
				});
			}
			// Checked so that repeated calls don't move the hint again when it is already in
			// place.
			if ( fEmptyMsgDiv.parentNode != ftContainer) {
				dojo.place(fEmptyMsgDiv, ftContainer, dojo.Position.first);
			}
		} else {
			if (fEmptyMsgDiv != null && fEmptyMsgDiv.parentNode == ftContainer) {
				ftContainer.removeChild(fEmptyMsgDiv);
			}
		}
	}
	
	/**
	 * Releases the ensemble, any open catalog dialog, the catalog provider and the add-widget
	 * helper; the references are nulled so a second call does nothing for them.
	 */
	@Override
	public void destroy (boolean preserveDom) {
		if (fWidgetEnsemble != null) {
			fWidgetEnsemble.destroyRecursive();
		}
		if (fCatalogDlg != null) {
			fCatalogDlg.destroy();
			fCatalogDlg = null;
		}
		if (fCatalogServicesProvider != null) {
			fCatalogServicesProvider.destroy();
			fCatalogServicesProvider = null;
		}
		if (fAddWidgetHelper != null) {
			fAddWidgetHelper.destroy();
			fAddWidgetHelper = null;
		}
	}

	/**
	 * Routes errors to the editor's message service as an ERROR status.
	 */
	private void handleError(String message, Object exception) {
		IMessageService service = fPlanEditor.getService(IMessageService.class);
		service.showMessage(new Status(Severity.ERROR, message, exception)); 
	}
	
	/**
	 * Opens a modal catalog. A chosen widget goes through addWidget and fAddWidgetHelper, whose
	 * callback from getAddWidgetHelper ends in onAddWidget. onClose clears fCatalogDlg so destroy
	 * does not touch a dialog that is already closed.
	 */
	private void handleButtonClick() {
		WidgetCatalogDialog.WidgetCatalogDialogParameters dlgParams = new WidgetCatalogDialog.WidgetCatalogDialogParameters();
		dlgParams.modal = true;
		dlgParams.provider = fCatalogServicesProvider;
		dlgParams.onAddWidget = new AddWidgetHelper.IAddWidgetHelperCallback() {
			public Deferred<Object> call(AddWidgetHelper.DataObject data, String rootServices, Boolean local) {
				return addWidget(data, rootServices, local);
			}
		};
		dlgParams.onClose = new StyledBox.IStyledBoxCallback() {
			public boolean invoke() {
				fCatalogDlg = null;
				return true;
			}
		};
		fCatalogDlg = new WidgetCatalogDialog(dlgParams);
	}
	
	private Deferred<Object> addWidget(AddWidgetHelper.DataObject data, String rootServices, Boolean local) {
		return fAddWidgetHelper.addWidget(data, rootServices, local);
	}

	/**
	 * Creates a widget element in the ensemble, binds it to set type, definition, title and
	 * optional icon, copies any preferences as a collection, and adds it. The returned deferred is
	 * already resolved, since the add happens synchronously.
	 */
	private Deferred<Object> onAddWidget(AddWidgetHelper.DataObject data) {
		String icon = data.icon;		
		String widgetUri = data.widgetUri;
		String type = data.type;
		String title = data.title;
		Element widgetElem = (Element) fWidgetEnsemble.createWidget();
		bindings.Widget widget = (bindings.Widget) binding.bind(widgetElem, bindings.Widget);
		widget.setType(type);
		widget.setDefinition(widgetUri);
		widget.setTitle(title);
		if (icon != null) {
			widget.setIcon(icon);
		}
		if (data.preferences != null && data.preferences.length > 0) {
			JSArray<bindings.Preference> prefs = new JSArray<bindings.Preference>();
			widget.setPreferencesParseType("Collection");
			for (int i=0, len=data.preferences.length; i<len; i++) {
				prefs.push(data.preferences[i]);
			}
			widget.setPreferences(prefs);
		}
		fWidgetEnsemble.addWidget(widgetElem, null);
		Deferred<Object> deferred = new Deferred<Object>();
		deferred.callback(null);
		return deferred;
	}
	
	/**
	 * Returns the cached helper, or builds one whose add callback appends widgets to this
	 * ensemble.
	 */
	private AddWidgetHelper getAddWidgetHelper() {
		if (fAddWidgetHelper != null) {
			return fAddWidgetHelper;
		}
		AddWidgetHelper.AddWidgetHelperParameters addWidgetHelperParameters = new AddWidgetHelper.AddWidgetHelperParameters();
	    addWidgetHelperParameters.onAddWidget = new AddWidgetHelper.IAddWidgetHelperCallback() {
			public Deferred<Object> call(AddWidgetHelper.DataObject data, String rootServices, Boolean local) {
				return onAddWidget(data);
			}
		};
	    fAddWidgetHelper = new AddWidgetHelper(addWidgetHelperParameters);
		return fAddWidgetHelper;
	}

	/**
	 * Reads widget XML from local storage. Access can throw where storage is unavailable, and a
	 * missing key means nothing was copied. The parsed element is imported into the ensemble's own
	 * document when importNode exists. A node whose name contains "Page" is a dashboard tab and is
	 * refused, because only widgets can be added here.
	 */
	private void paste() {
		String storageValue;
		try {
			storageValue = BrowserEnvironment.window.localStorage.getItem(DASHBOARD_CLIPBOARD);
		} catch (Exception e) {
			handleError("Your browser does not support dashboard copy/paste.", e);
			return;
		}
		if (storageValue == null) {
			handleError("The clipboard is empty.", null);
			return;
		}
		Document document = parser.parse(storageValue, "text/xml");
		Element elem = document.documentElement;
		Document ownerDocument = fWidgetEnsemble.state.ownerDocument;
		if (ownerDocument.importNode) {
			elem = ownerDocument.importNode(elem, true);
		}
		if (elem.nodeName.indexOf("Page") != -1) { 
			handleError("A dashboard tab cannot be pasted here.", null);
		} else {
			fWidgetEnsemble.addWidget(elem, null);
		}
	}

}
