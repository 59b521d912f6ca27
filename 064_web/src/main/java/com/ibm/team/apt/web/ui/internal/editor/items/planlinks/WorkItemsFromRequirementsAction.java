/*
 * Creates work items for requirements linked to a plan, starting from one of three kinds of row: a
 * requirements collection, a single requirement, or the requirements root. handle() picks the path
 * from the row's element. A collection fills a swap list dialog from its children, loading them
 * first if needed. A single requirement goes straight on. The root fetches a picker description,
 * opens a remote picker and loads the picked collections into the same swap list dialog. Every
 * path ends in _createWorkItemsFromRequirements, which initializes plan attributes, picks a work
 * item type and opens the creation dialog. Created items are then fetched, turned into plan
 * elements and added as implemented-by children of their requirement, while errors go to the
 * editor's message service.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.jazz.ui.ListBox.ListBoxEntry;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.IMappable;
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
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.ICALMServiceProvider;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.ui.internal.calm.RequirementsCollectionLoader;
import com.ibm.team.apt.web.ui.internal.calm.RequirementsCollectionLoader.RequirementInfo;
import com.ibm.team.apt.web.ui.internal.calm.SwapList;
import com.ibm.team.apt.web.ui.internal.calm.SwapListDialog;
import com.ibm.team.apt.web.ui.internal.calm.SwapListDialog.SwapListDialogParameters;
import com.ibm.team.apt.web.ui.internal.calm.WorkItemsFromRequirementsDialog;
import com.ibm.team.apt.web.ui.internal.calm.WorkItemsFromRequirementsDialog.WorkItemsFromRequirementsDialogParameters;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinkElement.ILoadChildrenCallback;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinkElement.ILoadChildrenErrCallback;
import com.ibm.team.apt.web.ui.internal.editor.items.planlinks.PlanLinksRootElement.IUpdateListener;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker.PickerResult;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker.RemoteItemPickerParameters;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient;
import com.ibm.team.calm.foundation.web.client.dtos.PickerDescriptionDTO;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy.Attribute;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;
import com.ibm.team.workitem.web.ui2.internal.widget.InlineWorkItemContent;

/**
 * Implementation of an icon command and an menu action that allows to 
 * create work items for requirement items
 * <p>Either:
 * <li>on a menu item that represents a collection of requirements: the action allows to select a sub set of these requirements (or all)
 * that a work item will be created for</li>
 * <li>on a menu item that represents a requirement: the action allows to create a work item for this requirement</li>
 * <li>on the Requirements root item: the action allows to navigate to a requirement and create a work item for that requirement</li>
 * </p>
 */

public class WorkItemsFromRequirementsAction extends AbstractAction
{
	/**
	 * Ties a swap list dialog to a loading listener that writes a progress pseudo-entry into that
	 * dialog each time the loader reports another requirement.
	 */
	public static class LoadingProgress extends DojoObject
	{
		/**
		 * Dialog that receives every progress update; the listener built in the constructor reads
		 * it through this field.
		 */
		final SwapListDialog _dialog;
		private final RequirementsCollectionLoader.IRequirementLoadingListener _loadingListener;

		public LoadingProgress(SwapListDialog dialog)
		{
			super();

			this._dialog = dialog;
			// Each callback builds a new entry whose label gives the percentage, for example
			// "Loading requirements (40%)" when the monitor reports 40. The same id
			// "_LoadingProgress" is used on every update, and the value is the anonymous listener
			// itself, not the LoadingProgress instance.
			this._loadingListener = new RequirementsCollectionLoader.IRequirementLoadingListener()
			{
				public void onRequirementLoaded(RequirementsCollectionLoader.RequirementsLoadingMonitor monitor)
				{
					ListBoxEntry loadingProgressEntry = new ListBoxEntry();
					String percentageLoadedStr = JSStrings.substitute("${0} (${1}%)",new String[] {"Loading requirements",monitor.getPercentageLoaded()});
					loadingProgressEntry.label = percentageLoadedStr;
					loadingProgressEntry.value = this;
					loadingProgressEntry.type = "";
					loadingProgressEntry.id = "_LoadingProgress";
					_dialog.setLoadingProgress(loadingProgressEntry);
				}
			};
		}

		/**
		 * Returns the same listener instance on every call; it is created once in the constructor.
		 */
		public RequirementsCollectionLoader.IRequirementLoadingListener getRequirementLoadingListener()
		{
			return _loadingListener;
		}
	}

	/**
	 * Assigned null in the constructor and never reassigned, so the picker and the creation dialog
	 * receive no parent.
	 */
	private final _Widget _parentWidget;
	/**
	 * Row the action was built for: its element decides the mode, and it is handed to
	 * PlanLinksUtil when loading ends, fails or is stopped.
	 */
	private final IViewEntry<? extends IMappable> fRowEntry;
	private final IPlanModel _planModel;
	private final PlanEditor _planEditor;
	private final PlanLinksRootElement _rootElement;
	/**
	 * At most one of this and _requirement is non-null; when both are null the action works in
	 * requirements-root mode.
	 */
	private final RequirementCollectionElement _requirementsCollection;
	private final RequirementElement _requirement;
	/**
	 * Static counter shared by all instances; each construction takes the current value and
	 * increments it.
	 */
	private static int _idCounter = 0;

	/**
	 * Assigned only in the collection and single-requirement branches of the constructor;
	 * otherwise it stays null, which handle() checks before contacting the server.
	 */
	private ICALMServiceProvider _serviceProvider;

	private final String _id;

	/**
	 * Starts as the service provider's icon (or null without a provider) and can be replaced
	 * through setIconUrl.
	 */
	private String _iconUri;

	/**
	 * Menu label; null in requirements-root mode because neither labelled branch runs.
	 */
	private final String _name;

	/**
	 * Derives the mode, name, icon and id from the row element, then registers a listener that
	 * disables the action while its own collection updates.
	 */
	public WorkItemsFromRequirementsAction(
			PlanLinksRootElement planLinksRootElement,
			IViewEntry<? extends IMappable> rowEntry,
			PlanEditor planEditor)
	{
		super();

		fRowEntry = rowEntry;
		_rootElement = planLinksRootElement;
		_planModel = _rootElement.getPlanModel();

		/*
		 * if this command is used from a RequirementsCollection element : the user is asked to select a subset of the download
		 * requirements to create work items for from a swap list dialog
		 * else the Requirements root element (opens a requirement picker)
		 */

		Object element = rowEntry. getElement();
		// Branch order matters only for the instanceof tests; each branch must assign both final
		// element fields, so unused ones are set to null explicitly.
		if (element instanceof RequirementCollectionElement) {
			_requirementsCollection = (RequirementCollectionElement) element;
			_requirement = null;
			_serviceProvider = _requirementsCollection.getLinkType().getServiceProvider();
			// The provider label is substituted into the title, so a provider labelled "Reqs"
			// gives "Create Work Items from Requirements (Reqs)".
			_name = JSStrings.substitute("Create Work Items from Requirements (${0})", new String[]{_serviceProvider.getLabel()});
		}
		else if (element instanceof RequirementElement) {
			_requirement = (RequirementElement) element;
			_requirementsCollection = null;
			_serviceProvider = _requirement.getLinkType().getServiceProvider();
			_name = "Create Work Item from Requirement";
		}
		else {
			_requirement = null;
			_requirementsCollection = null;
			_name = null;
		}
		_planEditor = planEditor;
		// Must run after the branches, because _serviceProvider is set only inside them.
		_iconUri = (_serviceProvider != null) ? _serviceProvider.getIconUri() : null;

		// Post-increment gives ids starting at zero: the first instance gets
		// "new.planItemFromRequirement.0", the second ".1", and so on.
		int nextID = _idCounter++ ;
		_id = new StringBuilder("new.planItemFromRequirement.").append(String.valueOf(nextID)).toString();
		_parentWidget = null;

		// Only collection-mode actions react; the action is disabled while the matching collection
		// is updating and re-enabled when the update ends. isEqual is used instead of reference
		// equality, so a different object standing for the same collection also toggles it.
		IUpdateListener listener = new IUpdateListener() {
			public void onUpdateChange(IMappable udpatedElement, boolean isUpdating)
			{
				// action can not be executed when a collection of requirements
				// is in update
				if (_requirementsCollection != null)
				{
					if ((udpatedElement instanceof RequirementCollectionElement)
							&& _requirementsCollection
									.isEqual((RequirementCollectionElement) udpatedElement)) {
						setCanHandle(!isUpdating);
					}
				}
			}
		};

		_rootElement.addUpdateListener(listener);

		// Actions start enabled; only update notifications for this collection turn them off.
		this.setCanHandle(true);

	}

	public void setIconUrl(String imgSrc) {
		this._iconUri = imgSrc;
	}

	public String getId()
	{
		return this._id;
	}

	public int getStyle()
	{
		return 1;
	}

	public String getIconUrl() {
		return this._iconUri;
	}

	public String getName()
	{
		return _name;
	}

	/**
	 * Both service getters look the service up from the plan editor on every call rather than
	 * caching it.
	 */
	private IProgressService getProgressService()
	{
		return _planEditor.getService(IProgressService.class);
	}

	private IMessageService getMessageService()
	{
		return _planEditor.getService(IMessageService.class);
	}

	/**
	 * Does nothing while disabled, for example while the collection's children are being updated.
	 */
	@Override
	public void handle() 
	{
		if (!this.canHandle()) {
			return;
		}
		if (_requirementsCollection != null) {
			_handleRequirementCollections(_requirementsCollection);
		}
		else if ( _requirement != null) {
			RequirementsCollectionLoader.RequirementInfo requirementInfo = _requirement.getRequirementInfo();
			// A single requirement is wrapped in a one-element array so it takes the same creation
			// path as a swap list selection.
			_createWorkItemsFromRequirements(new RequirementsCollectionLoader.RequirementInfo[] {requirementInfo});
		}
		else {
			// _serviceProvider may be null
			if (_serviceProvider != null) {
				/*
				 * Evaluate the picker description before launching the picker
				 */
				JSMap<ServiceResponseHandler.IServiceResponseCallback<?>> callbacks = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
				// The keys "onSuccess" and "onFailure" must match the names passed to
				// ServiceResponseHandler below, or the callbacks are not found.
				callbacks.put("onSuccess", new ServiceResponseHandler.IServiceResponseCallback<PickerDescriptionDTO>()
				{
					public void invoke(PickerDescriptionDTO result)
					{
						_pickerDescriptionEvalated(result);
					}
				});
				callbacks.put("onFailure", new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>()
				{
					public void invoke(TeamRepositoryExceptionData error)
					{
						// The raw error object is turned into text with String.valueOf and also
						// wrapped into a TeamRepositoryException that is passed as the cause.
						String errorText = JSStrings.substitute("Problems acquiring the selection dialog for project '${0}': ${1}",new String[] {_serviceProvider.getLabel(),String.valueOf(error)});
						_handleError(errorText, TeamRepositoryExceptionFactory.INSTANCE.createException(error));
					}
				});


				CALMFoundationClient.ParmsGetPickerDescription params = new CALMFoundationClient.ParmsGetPickerDescription();
				params.projectAreaItemId = this._planEditor.getPlanRecord().getProjectArea().getItemId();
				params.serviceDocumentUrl = _serviceProvider.getServiceDocumentURL();
				params.itemLinkType = _serviceProvider.getLinkType().getItemId();
				CALMFoundationClient.getPickerDescription(new ServiceResponseHandler(callbacks, "onSuccess", "onFailure"), params);
			}
		}
	}

	/*
	 * Picker description evaluated: launch the picker to select a requirements collection
	 */
	private void _pickerDescriptionEvalated(PickerDescriptionDTO pickerDescription)
	{
		// A null description means the provider offers no picker, so an error is shown and no
		// picker is opened.
		if (pickerDescription == null){
			String errorText = JSStrings.substitute("No selection dialog available for project '${0}'",new String[] {_serviceProvider.getLabel()});
			_handleError(errorText, null);
			return;
		}
		RemoteItemPickerParameters args = new RemoteItemPickerParameters();
		args.dialogTitle = pickerDescription.title;
		// Picker size, namespace and URL come straight from the server description; only the
		// secondary title is fixed to empty.
		args.secondaryTitle = "";
		args.height = pickerDescription.heightHint;
		args.width = pickerDescription.widthHint;
		args.namespace = pickerDescription.namespace;
		args.pickerURL = pickerDescription.url;

		// The chosen collections reach _requirementCollectionSelected; nothing else in this class
		// reads the picker's result.
		args.onOk = new RemoteItemPicker.IPickerResultCallback()
		{
			public void onResult(PickerResult[] result)
			{
				_requirementCollectionSelected(result);
			}
		};

		// Because _parentWidget is null here, the picker gets a null parent element.
		args.parentElement = (_parentWidget != null) ? _parentWidget.domNode : null;

		// The picker instance is not kept; all further work happens through the onOk callback.
		new RemoteItemPicker(args);
	}

	/*
	 * When a requirements collection is selected:
	 * 1. Load the requirement collection into a swap list dialog:
	 * Requirements can be loaded from several collections but wont be distinguishable
	 * 2. The user selects a subset of the loaded requirements the current collection contains
	 * 3. For each selected requirement, open a dialog to build an initial work item proxy
	 * 4. create the work items
	 */
	private void _requirementCollectionSelected(PickerResult[] result)
	{
		// A null or empty pick is reported as an error rather than opening an empty swap list.
		if ((result == null) || (result.length == 0) ) {
			_handleError("No requirements returned by the selection dialog",null);
			return;
		}
		final String[] collectionURLs = new String[result.length];

		// if more that one collection selected : get all selected and load all requirements in one pass
		for (int i = 0; i < result.length; i++) {
			collectionURLs[i] = result[i].url;
		}
		_loadAndHandleRequirementCollections(collectionURLs);

	}

	/**
	 * Builds the swap list dialog shared by both collection paths; results and cancellation come
	 * back through onOK and onCancel.
	 */
	private SwapListDialog createSwapListDialog() {

		/*
		 * build a swap list dialog; requirements already implemented by a work item can be filtered out
		 */
		SwapListDialogParameters args = new SwapListDialogParameters();
		args.iconMap = new JSMap<String>();
		// Entries are ordered by their label, which is the HTML-escaped requirement title set in
		// _collectionLoaded.
		args.sortField = "label";
		args.unselectedListTitleText = "Available requirements:";
		args.selectedListTitleText = "Requirements to create work items for:";
		args.filterDescription = "Hide requirements that are already implemented by a work item";
		args.filterInitialState = true;
		// Relies on every entry value being a RequirementInfo, as _collectionLoaded sets it; with
		// the filter on, which is its initial state, requirements that already have implemented-by
		// links are hidden.
		args.filter = new SwapList.IFilter() {
			public boolean isFiltered(ListBoxEntry entry)
			{
				RequirementInfo requirement = (RequirementInfo) entry.value;
				return requirement.hasImplementedByLinks;
			}
		};

		// Passes the entries the user moved to the selected list on to creation.
		args.onOK = new SwapListDialog.ISwapListResultCallback() {
			public void invoke(SwapListDialog swapListDialog)
			{
				_onRequirementsToCreateSelected(swapListDialog.getSelectedEntries());
			}
		};
		args.onCancel = new SwapListDialog.ISwapListResultCallback(){
			public void invoke(SwapListDialog swapListDialog)
			{
				// if element is a requirement collection and is in "in expanding/expanded" state : stop loading its children
				_onSelectionDialogCanceled();
			}
		};
		return new SwapListDialog(args);

	}
	/*
	 * Load the requirements for each collection passed as argument
	 * Display a swap list dialog in loading state and fill it when all requirements have loaded
	 */
	private void _loadAndHandleRequirementCollections(String[] collectionURLs) {
		final SwapListDialog dialog = createSwapListDialog();
		dialog.showLoading(true);
		dialog.show();

		/*
		 * create a loading progress value to populate entries with info on requirements loading
		 * Loading progress is displayed in the swap list dialog: list is shown disabled with the percentage of the loaded requirements
		 */
		final RequirementsCollectionLoader.IRequirementLoadingListener loadingListener = (new LoadingProgress(dialog)).getRequirementLoadingListener();

		// On failure the dialog is hidden and the error reported, so the user is not left with a
		// dialog stuck in loading state.
		IFuture.IResultCallback<TeamRepositoryException> errCallBack = new IFuture.IResultCallback<TeamRepositoryException>() {
			public void call(TeamRepositoryException error) {
				_collectionNotLoaded(dialog, error);
			}
		};
		IFuture.IResultCallback<RequirementsCollectionLoader> callback = new IFuture.IResultCallback<RequirementsCollectionLoader>() {
			public void call(RequirementsCollectionLoader requirementCollectionLoader) {
				RequirementInfo[] implementedByLoadedRequirements = requirementCollectionLoader.getLoadedEntries();
				_collectionLoaded(dialog,implementedByLoadedRequirements);
			}
		};
		// Both callbacks are attached before the loader is constructed with this future, so a
		// result delivered during construction still finds them.
		IFuture<RequirementsCollectionLoader, TeamRepositoryException> deferred = new Future<RequirementsCollectionLoader, TeamRepositoryException>();

		deferred.setErrCallback(errCallBack);
		deferred.setCallback(callback);
		// The loader is not stored; it reports only through the future and the loading listener.
		new RequirementsCollectionLoader(deferred, collectionURLs, loadingListener);
	}

	/**
	 * Collection mode: shows the dialog in loading state, then fills it from the collection's
	 * children, loading them first through the root element when they are not yet loaded.
	 */
	private void _handleRequirementCollections(RequirementCollectionElement requirementsCollection) {
		final SwapListDialog dialog = createSwapListDialog();
		dialog.showLoading(true);
		dialog.show();

		if(! requirementsCollection.hasChildrenLoaded()) {
			/*
			 * create a loading progress entry to populate entries with info on subitems loading
			 * Loading progress is displayed in the swap list dialog: list is shown disabled with the percentage of the loaded requirements
			 * Register a listener to update the dialog with the fetched requirements
			 */

			RequirementsCollectionLoader.IRequirementLoadingListener requirementLoadingListener = new RequirementsCollectionLoader.IRequirementLoadingListener() {
				public void onRequirementLoaded(RequirementsCollectionLoader.RequirementsLoadingMonitor monitor){

					ListBoxEntry loadingProgressEntry = new ListBoxEntry();
					String percentageLoadedStr = JSStrings.substitute("${0} (${1}%)",new String[] {"Loading requirements",monitor.getPercentageLoaded()});
					loadingProgressEntry.label = percentageLoadedStr;
					loadingProgressEntry.value = this;
					loadingProgressEntry.type = "";
					loadingProgressEntry.id = "_LoadingProgress";
					dialog.setLoadingProgress(loadingProgressEntry);
				}
			};

			requirementsCollection.setRequirementsLoadingListener(requirementLoadingListener);
			final PlanLinksUtil  planLinksUtil = PlanLinksUtil.getPlanLinksUtil();

			// parent element has all expected children: display data of the children requirement in swap list dialog
			ILoadChildrenCallback loadChildrenCallBack = new ILoadChildrenCallback() {

				// Only RequirementCollectionElement parents are handled, and their children are
				// assumed to be RequirementElements. A null or empty child list yields an empty
				// array, so the dialog still leaves loading state.
				public void onLoadChildrenCompleted(PlanLinkElement parent) {

					if (parent instanceof RequirementCollectionElement)
					{

						RequirementsCollectionLoader.RequirementInfo[] implementedByLoadedRequirements;

						PlanLinkElement[] requirements = parent.getChildren();
						if ((requirements != null) && (requirements.length > 0 ))
						{
							implementedByLoadedRequirements = new RequirementsCollectionLoader.RequirementInfo[requirements.length];
							for (int i =0;i<requirements.length;i++)
							{
								RequirementElement requirement = (RequirementElement) requirements[i];
								implementedByLoadedRequirements[i]= requirement.getRequirementInfo();
							}
						}
						else
						{
							implementedByLoadedRequirements = new RequirementsCollectionLoader.RequirementInfo[0];
						}
						_collectionLoaded(dialog,implementedByLoadedRequirements);
						// PlanLinksUtil is told about the finished load only after the dialog has
						// been filled.
						planLinksUtil.onRequirementsCollectionLoaded(fRowEntry);
					}

				}
			};

			// On failure the dialog is hidden and reporting is left to PlanLinksUtil instead of
			// _handleError.
			ILoadChildrenErrCallback errCallBack = new ILoadChildrenErrCallback() {
				public void onError(TeamRepositoryException exception) {
					dialog.hide();
					planLinksUtil.onRequirementsCollectionLoadFailed(fRowEntry, exception);
				}
			};

			_rootElement.loadChildren(requirementsCollection,loadChildrenCallBack,errCallBack);
		}
		else {


			RequirementsCollectionLoader.RequirementInfo[] implementedByLoadedRequirements;

			PlanLinkElement[] requirements = requirementsCollection.getChildren();
			if ((requirements != null) && (requirements.length > 0 ))
			{
				implementedByLoadedRequirements = new RequirementsCollectionLoader.RequirementInfo[requirements.length];
				for (int i =0;i<requirements.length;i++)
				{
					RequirementElement requirement = (RequirementElement) requirements[i];
					implementedByLoadedRequirements[i]= requirement.getRequirementInfo();
				}
			}
			else
			{
				implementedByLoadedRequirements = new RequirementsCollectionLoader.RequirementInfo[0];
			}
			_collectionLoaded(dialog, implementedByLoadedRequirements);
		}



	}

	/**
	 * Turns each RequirementInfo into a list entry whose id is its position, so three requirements
	 * get ids "0", "1" and "2". Loading state is switched off only after the entries are set. A
	 * null array would fail here; both callers pass a non-null one.
	 */
	private void _collectionLoaded(SwapListDialog dialog,RequirementsCollectionLoader.RequirementInfo[] requirements) {
		
		ListBoxEntry[] requirementEntries = new ListBoxEntry[requirements.length];
		for (int i = 0; i < requirements.length; i++) {
			ListBoxEntry entry = new ListBoxEntry();

			// escape label in case it contains html syntax
			entry.label = Html.escape(requirements[i].title);
			entry.value = requirements[i] ;
			entry.type = "";
			entry.id = String.valueOf(i);
			requirementEntries[i] = entry;
		}

		dialog.setUnselectedEntries(requirementEntries);
		dialog.showLoading(false);
	}

	/**
	 * Hides the dialog before reporting, and puts the exception message into the error text.
	 */
	private void _collectionNotLoaded(SwapListDialog dialog,TeamRepositoryException exception)
	{
		dialog.hide();
		String text = "Problems accessing the requirements collection: ${0}";
		_handleError(JSStrings.substitute(text,new String[] {exception.getMessage()}), exception);
	}

	/**
	 * Only in collection mode and only while the root element reports an update does cancelling
	 * stop the loading of this row's children; otherwise cancel does nothing.
	 */
	protected void _onSelectionDialogCanceled()
	{
		// if element is a requirement collection and is in "in expanding/expanded" state : reset its state to interrupted expanding
		if ((_requirementsCollection != null) && _rootElement.isInUpdate())
		{
			PlanLinksUtil planLinksUtil  = PlanLinksUtil.getPlanLinksUtil();
			planLinksUtil.stopLoadingChildren((IViewEntry<PlanLinkElement>) fRowEntry);
		}
	}

	protected void _onRequirementsToCreateSelected(ListBoxEntry[] selectedRequirements)
	{
		// Confirming with nothing selected silently ends the flow.
		if ((selectedRequirements == null) || (selectedRequirements.length==0))
		{
			return;
		}
		
		// sort requirements by title wrt the order of the swap list titles
		selectedRequirements = (ListBoxEntry[]) JSArrays.sort(selectedRequirements, new JSArrays.IComparator<ListBoxEntry>() {
			public int compare(ListBoxEntry left, ListBoxEntry right) {
				return left.label.compareTo(right.label);
			}
		});
		// Starts empty and grows through JSArrays.push, keeping the sorted order of the entries.
		RequirementInfo[] requirementsInfos = new RequirementInfo[0];
		for (int i = 0; i<selectedRequirements.length;i++)
		{
			RequirementsCollectionLoader.RequirementInfo requirementInfo = (RequirementsCollectionLoader.RequirementInfo) selectedRequirements[i].value;
			JSArrays.push (requirementsInfos, requirementInfo);
		}
		_createWorkItemsFromRequirements(requirementsInfos);
	}

	/**
	 * Runs under the editor's progress service. It first initializes the plan model with item
	 * type, target, category, plan iteration and category root, because the later steps read those
	 * attributes. Once that finishes, the resolved plan and the chosen work item type go to the
	 * dialog step, and a failure is reported as a type-loading problem.
	 */
	private void _createWorkItemsFromRequirements(final RequirementInfo[] requirementsInfos) {

		IProgressRunnable<Void, RuntimeException> runnable = new IProgressRunnable<Void, RuntimeException>() {
			public Void run(IProgressMonitor progressMonitor) throws RuntimeException {

				IFuture.IResultCallback<Void> callback = new IFuture.IResultCallback<Void>() {
					public void call(Void result) {
						IResolvedPlan resolvedPlan = (IResolvedPlan) _planModel.getAdapter(IResolvedPlan.class);
						_onRequirementsAndWorkItemTypeLoaded(requirementsInfos,resolvedPlan,findPlanWorkItemType());
					}
				};
				IFuture.IResultCallback<Object> errCallback = new IFuture.IResultCallback<Object>() {
					public void call(Object result) {
						_handleError("Can not load plan item types",result);
					}
				};
				IPlanningAttributeIdentifier[] identifiers = new IPlanningAttributeIdentifier[] {IPlanItem.ITEM_TYPE, IPlanItem.TARGET, IPlanItem.CATEGORY, IResolvedPlan.PLAN_ITERATION,IResolvedPlan.PLAN_CATEGORIES_ROOT};
				IFuture<Void, Object> future = Future.newInstance(callback, errCallback, progressMonitor);
				// The plan model itself is the only element initialized, with no flags.
				_planModel.initialize(identifiers, new IPlanElement[] {_planModel}, future, new Flag[0]);
				return null;
			}
		};

		getProgressService().runWithProgress(runnable);
	}

	/**
	 * Prefills target and category of the new work items from the plan's iteration and root
	 * category when those exist, then opens the creation dialog for all given requirements.
	 */
	private void _onRequirementsAndWorkItemTypeLoaded(RequirementInfo[] requirementsInfos,
			IResolvedPlan resolvedIteration,IWorkItemType workItemType) {

		if (workItemType == null){
			_handleError("No work item types found",null);
		}

		Attribute[] initialAttributes =  new Attribute[0];

		IIteration iteration = resolvedIteration.getIteration();
		if (iteration != null) {
			// Each initial attribute is only added when its source exists, so a plan without an
			// iteration gives work items no preset target.
			JSArrays.push(initialAttributes, newWorkItemAttribute("target", iteration.getItemId()));
		}

		ICategory rootCategory = resolvedIteration.getRootCategory();
		if (rootCategory != null) {
			JSArrays.push(initialAttributes, newWorkItemAttribute("category", rootCategory.getItemId()));
		}

		WorkItemsFromRequirementsDialogParameters args = new WorkItemsFromRequirementsDialogParameters();
		// The project area is read from the resolved plan's record rather than from the editor's
		// plan record used in handle().
		args.projectAreaItemId = ((IResolvedPlan) this._planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea().getItemId();
		args.requirementInfos = requirementsInfos;
		args.initialAttributes = initialAttributes;
		// A null type gives a null type identifier in the dialog parameters.
		args.workItemType = (workItemType != null )? workItemType.getIdentifier(): null;
		args.parentWidget = _parentWidget;
		// The dialog's result map goes to _onItemsCreated, which turns the new work items into
		// plan elements.
		args.onClose = new WorkItemsFromRequirementsDialog.IDialogCallback()
		{
			public void invoke(JSMap<InlineWorkItemContent.WorkItemInfo> result)
			{
				_onItemsCreated(result);
			}
		};

		WorkItemsFromRequirementsDialog dialog = new WorkItemsFromRequirementsDialog(args);
		dialog.show();
	}

	/**
	 * Returns the first allowed item type marked as an OSLC plan item. If only the second of three
	 * types is marked, that one is returned; if none is, the first allowed type is returned; with
	 * no allowed types the result is null. It depends on the item type attribute having been
	 * initialized earlier.
	 */
	private IWorkItemType findPlanWorkItemType() {

		IPlanningAttributeValueSet valuesSet = this._planModel.findAttribute(IPlanItem.ITEM_TYPE).getValueSet(null); 
		Object[] allowedItemTypes = valuesSet.getAllValues(); 
		for (int i =0;i<allowedItemTypes.length;i++)
		{
			if (((IWorkItemType)allowedItemTypes[i]).isOslcPlanItem())
			{
				return (IWorkItemType)allowedItemTypes[i];
			}
		}
		// no OSLC plan item type allowed: fall back to the first allowed type
		if (allowedItemTypes.length > 0)
		{
			return (IWorkItemType)allowedItemTypes[0];
		}

		return null;
	}

	/**
	 * A null map ends the flow. Otherwise each key is matched to a requirement, and the created
	 * item id is mapped to that requirement (null when none matches). A work item handle is built
	 * per created item, and these go to _createPlanElements.
	 */
	private void _onItemsCreated(JSMap<InlineWorkItemContent.WorkItemInfo> itemsInfos)
	{
		if (itemsInfos == null)
		{
			return;
		}
		PlanLinkElement[] existingRequirements = null;
		if (this._requirementsCollection != null)
		{
			// Only collection mode provides children to match against; other modes pass null and
			// rely on _requirement.
			existingRequirements = this._requirementsCollection.getChildren();
		}

		String[] itemHandleIds = itemsInfos.keys();
		if ((itemHandleIds != null) && (itemHandleIds.length > 0)) {
			
			JSArray<IUIItemHandle<IWorkItem>> itemHandles = JSArray.create();
			JSMap<RequirementElement> itemToRequirementMap = new JSMap<RequirementElement>();
			String[] ids = itemHandleIds; int count = itemHandleIds.length;
			for(int i = 0; i < count; i++)
			{
				String itemHandleId = ids[i];
				InlineWorkItemContent.WorkItemInfo createdWorkItem = (InlineWorkItemContent.WorkItemInfo) itemsInfos.get(itemHandleId);
				// The map key is used as the URL compared against each requirement's link URL.
				RequirementElement fromRequirement = _matchAndGetRequirementElement(itemHandleId, existingRequirements);
				itemToRequirementMap.put(createdWorkItem.itemId, fromRequirement);
				IUIItemHandle<IWorkItem> workItemHandle = UIItemHandle.stateHandleFrom(ItemType.WorkItem, createdWorkItem.itemId, null);
				itemHandles.push(workItemHandle);
			}

			// Converts the growable array to the plain array type that the item store call
			// expects.
			IUIItemHandle[] handles = (IUIItemHandle[]) itemHandles.toArray();
			this._createPlanElements(handles, itemToRequirementMap);
		}
	}

	/**
	 * Fetches the created work items from the item store, then has the plan model create plan
	 * elements for them. These are built with the editor's dependent attributes plus dirty, status
	 * report, project area and the implemented-by attributes, and are finally attached under their
	 * requirements.
	 */
	private void _createPlanElements(
			final IUIItemHandle<IWorkItem>[] handles,
			final JSMap<RequirementElement> itemToRequirementMap) {

		IProgressRunnable<Void, RuntimeException> runnable = new IProgressRunnable<Void, RuntimeException>() {
			public Void run(IProgressMonitor progressMonitor) throws RuntimeException {
				IFuture.IResultCallback<IWorkItem[]> callback = new IFuture.IResultCallback<IWorkItem[]>() {
					public void call(IWorkItem[] workItems) {
						IFuture<IPlanElement[],Object> future = new Future<IPlanElement[],Object> ();
						future.setCallback(new IFuture.IResultCallback<IPlanElement[]>() {
							public void call(IPlanElement[] planElements) {
								_populateImplementedByElements(planElements,itemToRequirementMap);
							}
						});
						IPlanningAttributeIdentifier[] filterProperties = _planEditor.getDependentAttributes();
						// The concatenations widen the attribute list so the new plan elements
						// carry what the plan links view and implemented-by rows read.
						filterProperties =(IPlanningAttributeIdentifier[]) JSArrays.concat(filterProperties,IPlanItem.DIRTY,new IPlanningAttributeIdentifier[] {IPlanItem.STATUS_REPORT,IPlanItem.PROJECT_AREA});
						filterProperties =(IPlanningAttributeIdentifier[]) JSArrays.concat(filterProperties,RequirementImplementedByItemElement.getPlanItemDependentAttributes(),new IPlanningAttributeIdentifier[0][]);
						_planModel.createPlanElements(workItems, filterProperties, future);
					}
				};
				
				IFuture.IResultCallback<Object> errCallback = new IFuture.IResultCallback<Object>() {
					public void call(Object error) {
						_handleError("Can not load new plan items",error);
					}
				};
				
				IFuture<IWorkItem[],Object> future = Future.newInstance(callback, errCallback, progressMonitor); 

				// A failed fetch is reported as a plan item loading problem through the error
				// callback.
				PlanningClient2.getInstance().getItemStore().withItems(handles, future, new Flag[0]);
				return null;
			}
		};
		getProgressService().runWithProgress(runnable);
	}

	/**
	 * With a non-empty list, returns the first child whose link URL equals the given string, or
	 * null when none matches. With no list, returns the single requirement of this action, which
	 * is null in requirements-root mode.
	 */
	private RequirementElement _matchAndGetRequirementElement(String requirementUrl, PlanLinkElement[] existingRequirements) {
		RequirementElement fromRequirement = null;
		// we have work item created from a collection of requirements:
		if ((existingRequirements != null) && (existingRequirements.length>0))
		{
			for (int i =0;i<existingRequirements.length;i++)
			{
				if (existingRequirements[i].getLinkURL().equals(requirementUrl))
				{
					fromRequirement = (RequirementElement) existingRequirements[i];
					break;
				}
			}

		}
		else
		{
			// we have a single requirement
			if (this._requirement != null) {
				fromRequirement = this._requirement;
			}
		}
		return fromRequirement;
	}


	/**
	 * Items without a mapped requirement, as in requirements-root mode, are skipped; the others
	 * get a new implemented-by child under their requirement.
	 */
	private void _populateImplementedByElements(IPlanElement[] createdElements,JSMap<RequirementElement> itemToRequirementMap)
	{
		for (IPlanElement planElement : createdElements) {
			IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);

			RequirementElement fromRequirement = itemToRequirementMap.get(planItem.getWorkItem().getItemId());
			if (fromRequirement != null){
				RequirementImplementedByItemElement implementedByItem = new RequirementImplementedByItemElement(fromRequirement, null, planItem);
				fromRequirement.addChild(implementedByItem);
			};
		}
	}

	/**
	 * Builds a work item attribute whose current and saved paths are the same, for example
	 * "target" gives ["attributes","target","id"], with the action itself as caller.
	 */
	private Attribute newWorkItemAttribute(String attributeId,String newValue)
	{
		Attribute args = new Attribute();
		args.caller = this;
		args.path = new String[] {"attributes",attributeId,"id"};
		args.savedAttributePath = new String[] {"attributes",attributeId,"id"};
		args.attributeId = attributeId;
		args.value = newValue;
		return args;
	}

	/**
	 * Every failure is shown as an ERROR status; the error object may be null when there is no
	 * underlying cause.
	 */
	private void _handleError(String text, Object error) {
		this.getMessageService().showMessage(new Status(Severity.ERROR, text, error));
	}
}
