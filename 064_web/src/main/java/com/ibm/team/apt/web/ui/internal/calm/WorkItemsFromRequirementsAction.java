/*
 * Plan-editor action that creates work items from requirements held by a linked requirements
 * provider. handle() starts from the preselected collection URLs or, if there are none, asks
 * CALMFoundationClient for a picker description and opens a RemoteItemPicker to choose
 * collections. The collection URLs fill a swap-list dialog through a RequirementsCollectionLoader.
 * The chosen requirements, sorted by label, trigger initialization of the plan model's type,
 * target and category attributes, and then a creation dialog that is seeded with the plan
 * iteration and the first root category. Work items reported as created are fetched from the item
 * store and added to the plan model, and failures along the way go to _handleError.
 */
package com.ibm.team.apt.web.ui.internal.calm;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.jazz.ui.ListBox.ListBoxEntry;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.process.web.client.ProjectAreaContext;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.ICALMServiceProvider;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.planning.Severity;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.ui.internal.IMessageService;
import com.ibm.team.apt.web.ui.internal.Status;
import com.ibm.team.apt.web.ui.internal.calm.RequirementsCollectionLoader.RequirementInfo;
import com.ibm.team.apt.web.ui.internal.calm.SwapListDialog.ISwapListResultCallback;
import com.ibm.team.apt.web.ui.internal.calm.SwapListDialog.SwapListDialogParameters;
import com.ibm.team.apt.web.ui.internal.calm.WorkItemsFromRequirementsDialog.IDialogCallback;
import com.ibm.team.apt.web.ui.internal.calm.WorkItemsFromRequirementsDialog.WorkItemsFromRequirementsDialogParameters;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.view.plan.actions.Action;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker.IPickerResultCallback;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker.PickerResult;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker.RemoteItemPickerParameters;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient.ParmsGetPickerDescription;
import com.ibm.team.calm.foundation.web.client.dtos.PickerDescriptionDTO;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy.Attribute;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;
import com.ibm.team.workitem.web.ui2.internal.widget.InlineWorkItemContent.WorkItemInfo;

public class WorkItemsFromRequirementsAction extends Action {
	/**
	 * Static, so it is shared by every instance of this action; each constructor call takes the
	 * current value and increments it, giving each action a distinct id suffix.
	 */
	private static int _idCounter = 0;
	private final ICALMServiceProvider _serviceProvider;
	private final String _id;
	private final String _name;
	private final _Widget _parentWidget;
	private final IPlanModel _planModel;
	private final PlanEditor _planEditor;
	/**
	 * May be null, in which case handle() falls back to asking for a picker dialog instead of
	 * using these URLs.
	 */
	private final String[] _selectedCollectionUrls;
	private String _iconUri;

	public WorkItemsFromRequirementsAction(IPlanModel planModel, ICALMServiceProvider serviceProvider, String[] selectedCollectionUrls, PlanEditor planEditor) {
		_planModel = planModel;
		_serviceProvider = serviceProvider;
		_selectedCollectionUrls = selectedCollectionUrls;
		_planEditor = planEditor;
		_iconUri = _serviceProvider.getIconUri();

		{
			// Post-increment, so the first action built gets id "new.planItemFromRequirement.0"
			// and the second gets "...1".
			int nextID = _idCounter++;
			_id = "new.planItemFromRequirement." + String.valueOf(nextID);
		}

		 _name = JSStrings.substitute("Create Work Items from Requirements (${0})", new String[] { serviceProvider.getLabel() });
		 // Nothing in this class assigns another value, so the picker's parentElement and the
		 // creation dialog's parentWidget both receive null.
		 _parentWidget = null;
	}

	//--------------------------------------------------------------------------
	//
	// Public methods
	//
	//--------------------------------------------------------------------------

	
	public void setIconUrl(String iconUri) {
		// Replaces the icon taken from the service provider in the constructor.
		_iconUri = iconUri;
	}

	
	@Override
	public String getId() {
		return _id;
	}

	
	@Override
	public String getIconUrl() {
		return _iconUri;
	}

	
	@Override
	public String getName() {
		return _name;
	}

	
	@Override
	public boolean canHandle() {
		// The action is offered unconditionally; the checks happen later inside the asynchronous
		// flow.
		return true;
	}

	/**
	 * Looked up from the plan editor on each call rather than cached.
	 */
	private IProgressService getProgressService() {
		return _planEditor.getService(IProgressService.class);
	}

	private IMessageService getMessageService() {
		return _planEditor.getService(IMessageService.class);
	}

	@Override
	public void handle() {
		if (_selectedCollectionUrls != null) {
			// slice(0) hands a copy of the stored array to the rest of the flow, as JavaScript
			// slice does.
			_handleRequirementCollections((String[]) JSArrays.slice(_selectedCollectionUrls, 0));
		} else {
			// The keys "onSuccess" and "onFailure" must match the names passed to
			// ServiceResponseHandler below, or the callbacks would not be found.
			JSMap<IServiceResponseCallback<?>> callbacks = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
			callbacks.put("onSuccess", new IServiceResponseCallback<PickerDescriptionDTO>() {
				@Override
				public void invoke(PickerDescriptionDTO result) {
					_pickerDescriptionEvalated(result);
				}
			});
			callbacks.put("onFailure", new IServiceResponseCallback<TeamRepositoryExceptionData>() {
				@Override
				public void invoke(TeamRepositoryExceptionData error) {
					_handleError(JSStrings.substitute("Problems acquiring the selection dialog for project '${0}': ${1}", //
							new String[] { _serviceProvider.getLabel(), String.valueOf(error) }), //
					TeamRepositoryExceptionFactory.INSTANCE.createException(error));
				}
			});

			ParmsGetPickerDescription params = new ParmsGetPickerDescription();
			// Assumes the current application context is a project area; the cast fails for any
			// other context.
			ProjectAreaContext projectAreaContext = (ProjectAreaContext) context.get();
			params.projectAreaItemId = projectAreaContext.itemId;
			params.serviceDocumentUrl = _serviceProvider.getServiceDocumentURL();
			params.itemLinkType = _serviceProvider.getLinkType().getItemId();

			CALMFoundationClient.getPickerDescription(new ServiceResponseHandler(callbacks, "onSuccess", "onFailure"), params);
		}
	}

	/**
	 * Success callback of getPickerDescription; a null description means the provider offers no
	 * selection dialog, which is reported instead of opening one.
	 */
	private void _pickerDescriptionEvalated(PickerDescriptionDTO pickerDescription) {
		if (pickerDescription == null) {
			_handleError(JSStrings.substitute("No selection dialog available for project '${0}'", new String[] { _serviceProvider.getLabel() }), null);
			return;
		}

		RemoteItemPickerParameters args = new RemoteItemPickerParameters();
		args.dialogTitle = pickerDescription.title;
		args.secondaryTitle = "";
		args.height = pickerDescription.heightHint;
		args.width = pickerDescription.widthHint;
		args.namespace = pickerDescription.namespace;
		args.pickerURL = pickerDescription.url;
		args.onOk = new IPickerResultCallback() {
			@Override
			public void onResult(PickerResult[] result) {
				_requirementCollectionSelected(result);
			}
		};
		// With _parentWidget always null, this always passes null.
		args.parentElement = _parentWidget != null ? _parentWidget.domNode : null;

		new RemoteItemPicker(args);
	}

	private void _requirementCollectionSelected(PickerResult[] result) {
		// A null or empty picker result is reported as an error rather than opening an empty swap
		// list.
		if ((result == null) || (result.length == 0)) {
			_handleError("No requirements returned by the selection dialog", null);
			return;
		}
		String[] collectionURLs = new String[result.length];
		for (int i = 0; i < result.length; i++) {
			collectionURLs[i] = result[i].url;
		}
		_handleRequirementCollections(collectionURLs);
	}

	/**
	 * Shows the swap-list dialog in its loading state right away, then fills it when the loader's
	 * future resolves, or hides it and reports the error if loading fails.
	 */
	private void _handleRequirementCollections(String[] collectionURLs) {
		SwapListDialogParameters args = new SwapListDialogParameters();
		args.iconMap = new JSMap<String>();
		args.sortField = "label";
		args.unselectedListTitleText = "Available requirements:";
		args.selectedListTitleText = "Requirements to create work items for:";
		args.filterDescription = "Hide requirements that are already implemented by a work item";
		args.filterInitialState = true;
		// Entries whose requirement already has implemented-by links are filtered, and
		// filterInitialState true makes that filtering active when the dialog opens.
		args.filter = (new SwapList.IFilter() {
			@Override
			public boolean isFiltered(ListBoxEntry entry) {
				RequirementInfo value = (RequirementInfo) entry.value;
				return value.hasImplementedByLinks;
			}
		});
		args.onOK = (new ISwapListResultCallback() {
			@Override
			public void invoke(SwapListDialog dialog) {
				ListBoxEntry[] selectedEntries = dialog.getSelectedEntries();
				_onRequirementsToCreateSelected(selectedEntries);
			}
		});

		final SwapListDialog dialog = new SwapListDialog(args);
		dialog.showLoading(true);
		dialog.show();

		// Both callbacks are registered on the future before the loader that receives it is
		// created.
		IFuture<RequirementsCollectionLoader, TeamRepositoryException> deferred = new Future<RequirementsCollectionLoader, TeamRepositoryException>();
		deferred.setErrCallback(new IResultCallback<TeamRepositoryException>() {
			@Override
			public void call(TeamRepositoryException error) {
				_collectionNotLoaded(dialog, error);
			}
		});
		deferred.setCallback(new IResultCallback<RequirementsCollectionLoader>() {
			@Override
			public void call(RequirementsCollectionLoader loader) {
				_collectionLoaded(dialog, loader.getLoadedEntries());
			}
		});
		new RequirementsCollectionLoader(deferred, collectionURLs);
	}

	private void _collectionLoaded(SwapListDialog dialog, RequirementInfo[] infos) {
		// Each requirement becomes one entry whose id is its index, so three loaded requirements
		// get ids "0", "1" and "2"; the title passes through Html.escape before becoming the
		// label.
		ListBoxEntry[] entries = new ListBoxEntry[infos.length];
		for (int i = 0; i < infos.length; i++) {
			ListBoxEntry entry = new ListBoxEntry();
			entry.label = Html.escape(infos[i].title);
			entry.value = infos[i];
			entry.type = "";
			entry.id = String.valueOf(i);
			entries[i] = entry;
		}

		dialog.setUnselectedEntries(entries);
		dialog.showLoading(false);
	}

	private void _collectionNotLoaded(SwapListDialog dialog, TeamRepositoryException error) {
		// The dialog is hidden first so the error message is not left behind a dialog stuck in its
		// loading state.
		dialog.hide();
		_handleError(JSStrings.substitute("Problems accessing the requirements: ${0}", new String[] { error.getMessage() }), error);
	}

	protected void _onRequirementsToCreateSelected(ListBoxEntry[] selectedEntries) {
		// An OK with nothing selected ends the flow silently.
		if ((selectedEntries == null) || (selectedEntries.length == 0)) {
			return;
		}

		// Sorts by the escaped label with String.compareTo, which compares character codes, so
		// "Zeta" sorts before "alpha"; the creation dialog receives requirements in this order.
		selectedEntries = (ListBoxEntry[]) JSArrays.sort(selectedEntries, new JSArrays.IComparator<ListBoxEntry>() {
			@Override
			public int compare(ListBoxEntry left, ListBoxEntry right) {
				return left.label.compareTo(right.label);
			}
		});

		// Declared final so the anonymous callback below can capture it; it starts empty and is
		// grown by push.
		final RequirementInfo[] requirementsInfos = new RequirementInfo[0];
		for (int i = 0; i < selectedEntries.length; i++) {
			RequirementInfo info = (RequirementInfo) selectedEntries[i].value;
			JSArrays.push(requirementsInfos, info, new RequirementInfo[0]);
		}

		getProgressService().runWithProgress(new IProgressRunnable<Void, RuntimeException>() {
			@Override
			public Void run(IProgressMonitor monitor) throws RuntimeException {
				IResultCallback<Void> callback = new IResultCallback<Void>() {
					@Override
					public void call(Void hanldes) {
						IResolvedPlan resolvedPlan = (IResolvedPlan) _planModel.getAdapter(IResolvedPlan.class);
						_onRequirementsAndWorkItemTypeLoaded(requirementsInfos, resolvedPlan, findPlanWorkItemType());
					}
				};
				IResultCallback<Object> errCallback = new IResultCallback<Object>() {
					@Override
					public void call(Object result) {
						_handleError("Can not load plan item types", result);
					}
				};
				// ITEM_TYPE feeds findPlanWorkItemType, while PLAN_ITERATION and
				// PLAN_CATEGORIES_HIERARCHY feed the initial target and category read in
				// _onRequirementsAndWorkItemTypeLoaded.
				final IPlanningAttributeIdentifier[] identifiers = new IPlanningAttributeIdentifier[] { IPlanItem.ITEM_TYPE, IPlanItem.TARGET, IPlanItem.CATEGORY, IResolvedPlan.PLAN_ITERATION,
						IResolvedPlan.PLAN_CATEGORIES_HIERARCHY };
				// Ties the success and error callbacks to the progress monitor, so the progress
				// service tracks the asynchronous initialization.
				IFuture<Void, Object> future = Future.<Void, Object> newInstance(callback, errCallback, monitor);
				_planModel.initialize(identifiers, new IPlanElement[] { _planModel }, future);
				return null;
			}
		});
	}

	private void _onRequirementsAndWorkItemTypeLoaded(RequirementInfo[] requirementsInfos, IResolvedPlan resolvedPlan, IWorkItemType workItemType) {
		// A missing type is reported, but execution continues and the dialog still opens with a
		// null workItemType.
		if (workItemType == null) {
			_handleError("No work item types found", null);
		}
		WorkItemProxy.Attribute[] initialAttributes = new WorkItemProxy.Attribute[0];
		{
			IIteration iteration = resolvedPlan.getIteration();
			if (iteration != null) {
				// New work items target the plan's iteration when the plan has one; otherwise no
				// target attribute is added.
				JSArrays.push(initialAttributes, newWorkItemAttribute("target", iteration.getItemId()), new WorkItemProxy.Attribute[0]);
			}
		}
		{
			// Only the first root category is used: with roots [A, B] the initial category is A,
			// and with no roots no category attribute is added.
			ICategory[] rootCategories = (ICategory[]) resolvedPlan.getCategoryHierarchy().getRoots();
			if (rootCategories != null && rootCategories.length > 0) {
				JSArrays.push(initialAttributes, newWorkItemAttribute("category", rootCategories[0].getItemId()), new WorkItemProxy.Attribute[0]);
			}
		}

		WorkItemsFromRequirementsDialogParameters args = new WorkItemsFromRequirementsDialogParameters();
		ProjectAreaContext _projectAreaContext = (ProjectAreaContext) context.get();
		args.projectAreaItemId = _projectAreaContext.itemId;
		args.requirementInfos = requirementsInfos;
		args.initialAttributes = initialAttributes;
		args.workItemType = (workItemType != null) ? workItemType.getItemId() : null;
		args.parentWidget = _parentWidget;
		args.onClose = new IDialogCallback() {
			@Override
			public void invoke(WorkItemInfo[] created) {
				_onItemsCreated(created);
			}
		};

		WorkItemsFromRequirementsDialog dialog = new WorkItemsFromRequirementsDialog(args);
		dialog.show();
	}

	/**
	 * Returns the first type flagged as an OSLC plan item, otherwise the first type in the value
	 * set, otherwise null. Example: for types [T1, T2, T3] where only T2 and T3 are flagged, T2 is
	 * returned; if none are flagged, T1 is returned.
	 */
	private IWorkItemType findPlanWorkItemType() {
		// Relies on the ITEM_TYPE attribute having been initialized by the initialize call in
		// _onRequirementsToCreateSelected.
		IPlanningAttributeValueSet valueSet = _planModel.findAttribute(IPlanItem.ITEM_TYPE).getValueSet(null);		
		Object[] workItemTypes = valueSet.getAllValues();
		for (int i = 0; i < workItemTypes.length; i++) {
			if (((IWorkItemType) workItemTypes[i]).isOslcPlanItem()) {
				return ((IWorkItemType) workItemTypes[i]);
			}
		}
		if (workItemTypes.length > 0) {
			return ((IWorkItemType) workItemTypes[0]);
		}
		return null;
	}

	private void _onItemsCreated(WorkItemInfo[] created) {
		// A dialog closed without creating anything leaves the plan unchanged.
		if ((created == null) || (created.length <= 0)) {
			return;
		}
		final JSArray<IUIItemHandle<IWorkItem>> handles = JSArray.create();
		for (WorkItemInfo workItemInfo : created) {
			// Builds a work-item handle from each created item's id so the item store can load the
			// full items.
			IUIItemHandle<IWorkItem> handle = UIItemHandle.<IWorkItem> create(ItemType.WorkItem, workItemInfo.itemId, null);
			handles.push(handle, new IUIItemHandle<?>[0]);
		}

		getProgressService().runWithProgress(new IProgressRunnable<Void, RuntimeException>() {
			@Override
			public Void run(IProgressMonitor monitor) throws RuntimeException {
				IResultCallback<IWorkItem[]> callback = new IResultCallback<IWorkItem[]>() {
					@Override
					public void call(IWorkItem[] ann) {
						// This future gets no callbacks here, so the result of createPlanElements
						// is not observed in this method.
						Future<IPlanElement[], Object> future = new Future<IPlanElement[], Object>();
						// concat flattens the array arguments, so the list is the editor's
						// dependent attributes followed by DIRTY and then STATUS_REPORT.
						IPlanningAttributeIdentifier[] attributes = (IPlanningAttributeIdentifier[]) JSArrays.concat(_planEditor.getDependentAttributes(), IPlanItem.DIRTY,
								new IPlanningAttributeIdentifier[] { IPlanItem.STATUS_REPORT });
						_planModel.createPlanElements((IWorkItem[]) ann, attributes, future);
					}
				};
				IResultCallback<Object> errCallback = new IResultCallback<Object>() {
					@Override
					public void call(Object result) {
						_handleError("Can not load new plan items", result);
					}
				};
				IFuture<IWorkItem[], Object> future = Future.<IWorkItem[], Object> newInstance(callback, errCallback, monitor);
				// Loads the created work items first; only after they arrive does the callback
				// turn them into plan elements.
				PlanningClient2.getInstance().getItemStore().withItems(handles.toArray(), future);
				return null;
			}
		});
	}

	/**
	 * Builds an attribute change whose live and saved paths both point at
	 * attributes.<attributeId>.id, with this action recorded as the caller.
	 */
	private Attribute newWorkItemAttribute(String attributeId, String newValue) {
		WorkItemProxy.Attribute args = new WorkItemProxy.Attribute();
		args.caller = this;
		args.path = new String[] { "attributes", attributeId, "id" };
		args.savedAttributePath = new String[] { "attributes", attributeId, "id" };
		args.attributeId = attributeId;
		args.value = newValue;
		return args;
	}

	/**
	 * Wraps the message and the optional error object (null for the validation cases above) in an
	 * ERROR status shown by the editor's message service.
	 */
	private void _handleError(String message, Object error) {
		IMessageService messageService = getMessageService();
		Status status = new Status(Severity.ERROR, message, error);
		messageService.showMessage(status);
	}
}
