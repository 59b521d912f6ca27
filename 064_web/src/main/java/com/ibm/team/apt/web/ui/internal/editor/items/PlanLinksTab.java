/*
 * Shows a plan's links as a tree grouped by link type inside a plan editor tab, and lets the user
 * add links through service-provider dialogs. postCreate shows a "Loading..." placeholder,
 * registers for plan reloads and passes itself to the editor's withPlanModel. Loading then runs as
 * a chain of callbacks: _onPlanModelLoaded initializes the provider and link attributes,
 * _onAttributesLoaded searches for related plans, and _onAllLoaded builds the grid viewer, view
 * model, transformer and toolbar. After that, onChanges refreshes the tree when the plan's links
 * attribute changes, and onBeforePlanLoad and destroy tear the widgets down again.
 */
package com.ibm.team.apt.web.ui.internal.editor.items;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.HTMLDocument;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.ICALMServiceProvider;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.query.RelationshipQueries;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.BidiUtil;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.query.QueryDescriptor;
import com.ibm.team.apt.web.client.internal.query.SearchResult;
import com.ibm.team.apt.web.ui.editor.AbstractPlanEditorTab;
import com.ibm.team.apt.web.ui.editor.PlanEditorTabParameters;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.actions.EditorActionsImagePool;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinkElement;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinkGadgetFactory;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinkTreeTransformer;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinkTypeElement;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinksRootElement;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinksUtil;
import com.ibm.team.calm.foundation.web.calmdialogs.ServiceProviderSelectionDialog;
import com.ibm.team.calm.foundation.web.client.dtos.ServiceProviderDTO;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IExpansionHull;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzVirtualTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.ui.internal.view.layout.SectionMenuDropDownActionWidget;
import com.ibm.team.workitem.web.ui.internal.view.layout.SectionMenuWidget;

import java.util.List;

@SuppressWarnings({"restriction","unused","unchecked","nls"})
public class PlanLinksTab extends AbstractPlanEditorTab implements PlanEditor.IPlanLoadListener, IPlanModelListener {
	// Null until _onAllLoaded builds it, so onChanges returns early before then; package-visible
	// because AddLinkAction reaches it through its outer tab reference.
	ViewModel fViewModel;

	// Created in _onAllLoaded and set back to null by _clearWidgets, so activateTab and
	// deactivateTab must check for null.
	GridViewer fTreeViewer;

	// Holds the "Loading..." text node added in postCreate; _onAllLoaded replaces it by placing
	// the container with dojo.Position.only.
	private Node contentNode;
	
	// Remembers activation requests that arrive before the viewer exists; _onAllLoaded applies the
	// value once the viewer is built.
	private boolean fTabActive = false;

	// The model this tab is registered on as a listener; _onAllLoaded unregisters from the
	// previous model before switching, so a reload never leaves two registrations.
	private IPlanModel fPlanModel;

	private SectionMenuDropDownActionWidget fDropDownWidget;

	private SectionMenuWidget fMenuWidget;

	// Bidi base text direction for the viewer; read from storage once and cached across reloads,
	// then updated by _changeBaseTextDir.
	private String fTextDir;

	// Subscription to "bidiStorageChanged", made in _onAllLoaded and released in _clearWidgets.
	private dojo.SubscribeHandle fOnStorageChangeHandle;


	// Toolbar item whose drop-down menu offers one AddLinkAction per link type among the plan's
	// configured service providers.
	private static class AddLinksAction extends AbstractAction implements IPopupMenuItem {

		private final PlanLinksTab fOuter;
		private final IPlanModel fPlanModel;

		public AddLinksAction(PlanLinksTab planLinksTab, IPlanModel planModel) {
			fOuter = planLinksTab;
			fPlanModel = planModel;
			this.setCanHandle(true);
			this.setName("Add Link");
			this.setIcon(EditorActionsImagePool.ADD_WORK_ITEM);
		}

		public String getId() {
			return "com.ibm.team.apt.web.ui.internal.editor.items.PlanLinksTab.AddLinksAction";
		}

		public void handle() {
		}

		public int getStyle() {
			return 40;
		}

		public IAbstractItem getDefaultAction() {
			return null;
		}

		/**
		 * Rebuilt each time the menu is requested, from the PLAN_CALM_SERVICE_PROVIDERS attribute
		 * that _onPlanModelLoaded initialized. Providers are grouped by link type id. For example,
		 * providers A (type X), B (type Y) and C (type X) give two entries in first-seen order: X
		 * with [A, C] and Y with [B].
		 */
		public IPopupMenuManager getPopupMenu() {
			SimplePopupMenuManager popupMenu = new SimplePopupMenuManager();
			ICALMServiceProvider[] serviceProviders = (ICALMServiceProvider[]) fPlanModel
					.getAttributeValue(IResolvedPlan.PLAN_CALM_SERVICE_PROVIDERS);
			JSMap<ICALMServiceProvider[]> serviceProvidersByType = new JSMap<ICALMServiceProvider[]>();
			for (ICALMServiceProvider serviceProvider : serviceProviders) {
				String linkTypeId = serviceProvider.getLinkType().getItemId();
				ICALMServiceProvider[] serviceProvidersOfType = serviceProvidersByType.get(linkTypeId);
				if (serviceProvidersOfType == null) {
					serviceProvidersOfType = new ICALMServiceProvider[0];
					serviceProvidersByType.put(linkTypeId, serviceProvidersOfType);
					// The action receives the group array while it is still empty; later providers
					// reach it because push appends to that same array, which the map also holds.
					popupMenu.addAction(new AddLinkAction(fOuter, serviceProvidersOfType));
				}
				JSArrays.push(serviceProvidersOfType, serviceProvider);
			}
			return popupMenu;
		}
	}

	// Adds a link of one type. Id, name and icon come from the first provider in its group, which
	// always exists because a group is only created for a provider that is pushed into it straight
	// away.
	static class AddLinkAction extends DojoObject implements IAction {

		final PlanLinksTab fOuter;

		private final ICALMServiceProvider[] fServiceProviders;

		public AddLinkAction(PlanLinksTab planLinksTab, ICALMServiceProvider[] serviceProviders) {
			fOuter = planLinksTab;
			this.fServiceProviders = serviceProviders;
		}

		public String getId() {
			return fServiceProviders[0].getLinkType().getItemId();
		}

		public String getName() {
			return fServiceProviders[0].getLinkName();
		}

		public String getIconUrl() {
			return fServiceProviders[0].getIconUri();
		}

		public boolean canHandle() {
			return true;
		}

		/**
		 * Reports through the editor's message service when the editor is reachable, and falls
		 * back to a browser alert when it is not.
		 */
		protected void handleError(String message, Object detail) {
			if ((fOuter != null) && (fOuter.fPlanEditor != null)) {
				IMessageService msgService = fOuter.fPlanEditor.getService(IMessageService.class);
				msgService.showMessage(new Status(Severity.ERROR, message, detail));
			} else {
				BrowserEnvironment.window.alert(message);
			}
		}

		/**
		 * Copies each provider's dialog data into DTOs, then asks the planning client for the
		 * configuration URI for this plan record and link type. The selection dialog opens only
		 * from that lookup's success callback, once a URL has arrived.
		 */
		public void handle() {

			ServiceProviderSelectionDialog.ServiceProviderSelectionDialogParameters params = new ServiceProviderSelectionDialog.ServiceProviderSelectionDialogParameters();
			params.title = this.getName();
			params.iconUrl = this.getIconUrl();
			params.projectAreaItemId = fOuter.fPlanEditor.getPlanRecord().getProjectArea().getItemId();

			JSArray<ServiceProviderDTO> dtos = JSArray.create();
			for (ICALMServiceProvider provider : this.fServiceProviders) {
				ServiceProviderDTO dto = new ServiceProviderDTO();
				dto.hasCreationDialog = provider.hasCreationDialog();
				dto.hasSelectionDialog = provider.hasSelectionDialog();
				dto.itemLinkName = provider.getLinkName();
				dto.itemLinkType = provider.getLinkType().getItemId();
				dto.name = provider.getLabel();
				dto.serviceDocumentUrl = provider.getServiceDocumentURL();

				dtos.push(dto);
			}
			params.serviceProviderDTOs = (ServiceProviderDTO[]) dtos.toArray();

			params.resultCallback = new IResultCallback<String>() {

				// A null handle means no link was chosen, so the tree is left unchanged; otherwise
				// the link name and type are read from params when the callback runs.
				public void call(String handle) {
					if (handle != null) {
						final PlanLinkTreeTransformer treeTransformer = (PlanLinkTreeTransformer) fOuter.fViewModel
								.getModelTransformer();
						final PlanLinkElement newLinkElement = treeTransformer
								.createPlanLinkElement(handle, params.itemLinkName, params.itemLinkType);

						// An anonymous update function cannot assign a local variable, so the
						// parent entry is passed out through this holder.
						final ScopeVariable<IViewEntry<?>> expandedElement = new ScopeVariable<IViewEntry<?>>(
								null);

						IViewModelUpdateFunction<Void, RuntimeException> addLinkElementUpdate = new IViewModelUpdateFunction<Void, RuntimeException>() {
							public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
								// The link type serves as the path, so the new element goes under
								// its type group; that group's entry is captured so it can be
								// expanded afterwards.
								IViewEntry<? extends IMappable> entry = treeTransformer
										.addElementToTheTree(newLinkElement, new Object[] { newLinkElement
												.getLinkType() }, updateAccessor);
								expandedElement.value = updateAccessor.getParent(entry);
								return null;
							}
						};
						fOuter.fViewModel.updateModel(addLinkElementUpdate);
						// Expansion happens after updateModel returns, so the newly added link is
						// visible under its group.
						if (expandedElement.value != null) {
							fOuter.fTreeViewer.setExpandedState(expandedElement.value, true);
						}
					}
				}
			};

			PlanningClient2 fPlanningClient = PlanningClient2.getInstance();
			IFuture<String, TeamRepositoryException> handleFuture = new Future<String, TeamRepositoryException>();
			// Lookup failures are dropped, in which case the dialog simply does not open.
			handleFuture.setErrCallback(new IResultCallback<TeamRepositoryException>() {

				public void call(TeamRepositoryException result) {
					// errors are ignored
				}
			});
			handleFuture.setCallback(new IResultCallback<String>() {
				public void call(String serviceDocUrl) {
					// A null URL means no service provider is configured for this link type, so
					// the user gets an error instead of a dialog.
					if (serviceDocUrl == null) {
						handleError("Service provider is not configured for " + params.itemLinkName
								+ ". Use the Service Providers editor to configure the service.", null);
					} else {
						params.serviceDocumentUrl = serviceDocUrl;
						ServiceProviderSelectionDialog.openDialog(params);
					}
				}
			});
			String planRecordItemId = fOuter.fPlanEditor.getPlanRecord().getItemId();
			fPlanningClient.getConfigurationUri(planRecordItemId, getId(), handleFuture);
		}
	}

	// Jazz virtual table style with the extra "planLinks" class, giving the grid its own styling
	// hook.
	private static class PlanLinksTableStyle extends JazzVirtualTableStyle {

		PlanLinksTableStyle() {
			addStyles(new String[] {
				"planLinks"
			});
		}
	}

	public PlanLinksTab(PlanEditorTabParameters args, HTMLElement node) {

		super(args);
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// Registers for reloads, so onBeforePlanLoad and onPlanLoaded run whenever the editor
		// reloads the plan.
		fPlanEditor.addReloadListener(this);
		dojo.addClass(domNode, "com-ibm-team-apt-web-ui-PlanLinksTab");

		HTMLDocument document = BrowserEnvironment.window.document;
		contentNode = document.createTextNode("Loading...");
		domNode.appendChild(contentNode);

		fPlanEditor.withPlanModel(this);
	}

	// First step of the load chain. It initializes only the two attributes this tab reads: service
	// providers for the Add Link menu and links for the tree. It runs under the progress service;
	// success continues to _onAttributesLoaded, and failure shows an error message.
	protected void _onPlanModelLoaded(final IPlanModel planModel) {

		IProgressService service = fPlanEditor.getService(IProgressService.class);
		service.runWithProgress(new IProgressRunnable<Void, RuntimeException>() {

			public Void run(IProgressMonitor monitor) throws RuntimeException {
				IResultCallback<Void> callback = new IResultCallback<Void>() {
					public void call(Void result) {
						_onAttributesLoaded(planModel);
					}
				};
				IResultCallback<Object> errCallback = new IResultCallback<Object>() {
					public void call(Object exception) {
						_handleError("Problems initializing plan model.", exception);
					}
				};
				IPlanningAttributeIdentifier[] identifiers = new IPlanningAttributeIdentifier[] {
						IResolvedPlan.PLAN_CALM_SERVICE_PROVIDERS, IResolvedPlan.PLAN_LINKS };
				IFuture<Void, Object> future = Future.newInstance(callback, errCallback, monitor);
				planModel.initialize(identifiers, new IPlanElement[] { planModel }, future, new Flag[0]);
				return null;
			}
		});
	}

	protected void _handleError(String errorTitle, Object exception) {
		IMessageService msgService = fPlanEditor.getService(IMessageService.class);
		msgService.showMessage(new Status(Severity.ERROR, errorTitle, exception));

	}

	protected void _onAttributesLoaded(final IPlanModel planModel) {

		// Builds a relationship query for plans related to this plan's record, restricted by
		// currentOnly.
		QueryDescriptor.RelationshipQueryData queryData = new QueryDescriptor.RelationshipQueryData(RelationshipQueries.PLAN,
				UIItemHandle.itemHandleFrom(RelationshipQueries.PLAN.getItemType(),
						((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getItemId()));
		queryData.currentOnly = true;
		final QueryDescriptor queryDescriptor = QueryDescriptor.newRelationshipQuery(queryData, null);

		fPlanEditor.getService(IProgressService.class).runWithProgress(new IProgressRunnable<Void, RuntimeException>() {
			public Void run(final IProgressMonitor monitor) throws RuntimeException {
				final SearchResult searchResult = new SearchResult(fPlanEditor.getPlanRecord().getProjectArea(),
						queryDescriptor, null);
				// The task has 10 units, and the whole budget goes to the child monitor passed to
				// ensureRangeLoaded.
				monitor.beginTask("Searching Related Plans", 10);
				IResultCallback<Void> rangeLoaded = new IResultCallback<Void>() {
					public void call(Void result) {
						// The monitor is finished before the UI is built, so the progress
						// indicator does not also cover tree construction.
						monitor.done();
						_onAllLoaded(planModel, searchResult);
					}
				};
				IResultCallback<Object> errorOccured = new IResultCallback<Object>() {
					public void call(Object exception) {
						_handleError("Failed to search plans", exception);
					}
				};
				// Loads only the range 0 to 20 of the search result before building the tree.
				searchResult.ensureRangeLoaded(0, 20, Future.newInstance(rangeLoaded, errorOccured, null),
						monitor.child(10, 0));

				return null;
			}
		});
	}

	// Last step of the load chain: it switches the model listener, builds the viewer and view
	// model from a root element over the model and related plans, and then lays out the DOM.
	protected void _onAllLoaded(final IPlanModel planModel, final SearchResult relatedPlans) {
		if (fPlanModel != null) {
			fPlanModel.removeListener(this);
			fPlanModel = null;
		}
		fPlanModel = planModel;
		fPlanModel.addListener(this);

		fTreeViewer = new GridViewer(new GridViewer.GridViewerAttrs(new PlanLinkGadgetFactory(fPlanEditor),
				new PlanLinksTableStyle()));
		fViewModel = new ViewModel();

		fViewModel.setViewer(fTreeViewer);

		final PlanLinksRootElement root = new PlanLinksRootElement(planModel, relatedPlans);

		fViewModel.setModelTransformer(new PlanLinkTreeTransformer(fPlanEditor.getService(IProgressService.class)));
		fViewModel.setInput(root);

		PlanLinksUtil.createPlanLinksUtil(fTreeViewer, fPlanEditor);

		// Expands every entry of every link-type group, so each group initially shows its links.
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {

			public Void run(IViewModelReader readAccessor) throws RuntimeException {

				for (PlanLinkTypeElement element : root.getLinkTypes()) {
					List<IViewEntry<PlanLinkTypeElement>> elementEntries = readAccessor.getElementEntries(element);
					for (IViewEntry<PlanLinkTypeElement> entry : elementEntries) {
						fTreeViewer.setExpandedState(entry, true);
					}
				}
				return null;
			}

		});

		// Layout is a container holding a "headerToolbar" div with the Add Link toolbar and a
		// "links" div with the grid; placing it with Position.only removes the loading text.
		HTMLElement container = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().className("container"));
		HTMLElement sectionHeader = (HTMLElement) dojo
				.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("headerToolbar"), container);

		_createSectionMenu(planModel, sectionHeader);

		dojo.place(fTreeViewer.domNode,
				(Node) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("links"), container));
		dojo.place(container, domNode, dojo.Position.only);

		// The direction is fetched only while nothing is cached, and the change subscription and
		// viewer setting apply only when a direction exists.
		if (fTextDir == null) {
			// request bidi text direction from storage
			this.fTextDir = BidiUtil.getWidgetBaseTextDir();
		}

		if (fTextDir != null) {
			this.fOnStorageChangeHandle = dojo.subscribe("bidiStorageChanged", this, "_changeBaseTextDir");
			this.fTreeViewer.setBaseTextDir(this.fTextDir);
		}

		// Applies any activateTab or deactivateTab call made before the viewer existed.
		fTreeViewer.setActive(fTabActive);
	}

	public void activateTab() {
		if (fTreeViewer != null) {
			fTreeViewer.setActive(true);
		}
		fTabActive = true;
	}

	public void deactivateTab() {
		if (fTreeViewer != null) {
			fTreeViewer.setActive(false);
		}
		fTabActive = false;

	}

	// Removes the link from the root's data first, then removes its entry from the view inside an
	// update, so the data and the tree agree.
	public void performItemRemoved(PlanLinkElement planLinkElement, IViewEntry<? extends IMappable> viewEntry) {
		PlanLinksRootElement input = (PlanLinksRootElement) viewEntry.getModel().getInput();
		input.removeLink(planLinkElement);

		final IViewEntry<? extends IMappable> entry = viewEntry;
		fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				updateAccessor.removeEntry(entry);
				return null;
			}
		});

	}

	/*
	 * Set up the section toolbar
	 */
	private void _createSectionMenu(IPlanModel planModel, HTMLElement parentNode) {

		SimpleToolbarManager toolbarManager = new SimpleToolbarManager();
		toolbarManager.addAction(new AddLinksAction(this, planModel));
		toolbarManager.createToolbar(parentNode);
	}

	// Clears the viewer and the bidi subscription, then replaces the tab's content with a loading
	// message until the reloaded plan arrives.
	public void onBeforePlanLoad() {
		_clearWidgets(false);
		Document doc = dojo.doc;
		parser.replaceChildren(domNode, doc.createTextNode("Loading..."));
	}

	public void onPlanLoaded(IPlanModel planModel) {
		_onPlanModelLoaded(planModel);
	}

	// Refreshes the tree only for changes to PLAN_LINKS made outside this tab. Root updates in
	// progress are skipped, and so is any delta whose old value is Undefined, meaning the
	// attribute had not been loaded before. The loop stops at the first delta that matches.
	public void onChanges(IPlanElementDelta[] deltas) {
		if (fViewModel == null) {
			return;
		}

		PlanLinksRootElement root = (PlanLinksRootElement) fViewModel.getInput();
		if (root.isInUpdate()) {
			// ignore modifications caused by this very object
			return;
		}

		boolean affected = false;
		for (int i = 0; !affected && i < deltas.length; ++i) {
			IPlanningAttributeDelta attribDelta = deltas[i]
					.getAttributeDelta(IResolvedPlan.PLAN_LINKS);
			affected |= (attribDelta != null) && (attribDelta.getOldValue() != Undefined.VALUE());
		}
		if (!affected) {
			return;
		}

		// Re-reads links from the model, then records the expansion hull before refreshModel and
		// restores it afterwards, so groups that were open stay open.
		root.initialize(fPlanModel);
		final ScopeVariable<IViewEntry<?>> rootEntry = new ScopeVariable<IViewEntry<?>>(null);
		final ScopeVariable<IExpansionHull> expansionHull = new ScopeVariable<IExpansionHull>(null);

		IViewModelUpdateFunction<Void, RuntimeException> updateFunction = new IViewModelUpdateFunction<Void, RuntimeException>() {

			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				rootEntry.value = updateAccessor.getRootEntry(IViewModel.Domain.Content);
				if (rootEntry.value != null) {
					expansionHull.value = fViewModel.getExpansionHull(rootEntry.value);
				}
				fViewModel.getModelTransformer().refreshModel(updateAccessor);
				return null;
			}
		};
		fViewModel.updateModel(updateFunction);
		if (expansionHull.value != null) {
			fViewModel.setExpansionHull(rootEntry.value, expansionHull.value);
		}

	}

	// Widgets are cleared before the superclass destroy runs, with the same preserveDom choice
	// passed to both.
	public void destroy(boolean preserveDom) {
		_clearWidgets(preserveDom);
		super.destroy(preserveDom);
	}

	// Shared by reload and destroy; after it runs, the widget fields are null and _onAllLoaded can
	// build fresh ones.
	private void _clearWidgets(boolean preserveDom) {
		if (fOnStorageChangeHandle != null) {
			dojo.unsubscribe(fOnStorageChangeHandle);
		}

		if (fTreeViewer != null) {
			fTreeViewer.destroy(preserveDom);
		}
		if (fMenuWidget != null) {
			fMenuWidget.destroy(preserveDom);
		}
		if (fDropDownWidget != null) {
			fDropDownWidget.destroy(preserveDom);
		}
		fTreeViewer = null;
		fMenuWidget = null;
		fDropDownWidget = null;
	}

	// Called through the dojo subscription by name, so this method name must match the string
	// passed to dojo.subscribe in _onAllLoaded.
	private void _changeBaseTextDir(String textDir) {
		this.fTextDir = textDir;
		this.fTreeViewer.setBaseTextDir(this.fTextDir);
	}

}
