/*
 * Shows a plan's snapshots as a grid with a toolbar for creating, comparing and deleting them, and
 * queues snapshot creations and edits so they are sent when the plan editor saves. The constructor
 * starts an asynchronous chain: snapshot types for the plan's project area are loaded first, then
 * the plan's snapshots, and `listSnapshots` then builds the view model, grid, toolbar and info
 * text and swaps them into the widget's DOM. Pending creations and edits are kept as save
 * runnables in `fSaveRunnables`, keyed by snapshot name, and are also registered with the editor's
 * save manager. When a runnable runs, it drops its own map entry and sends the server request. A
 * successful reply patches the view model rows and publishes a snapshot-change topic. `destroy`
 * sets a flag so that a snapshot listing arriving later is ignored.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.SimpleToolbar;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.ISnapshotType;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningAdvancedProperties;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.SnapshotClient;
import com.ibm.team.apt.web.client.SnapshotClient.ParamsCreateSnapshot;
import com.ibm.team.apt.web.client.SnapshotClient.ParamsUpdateSnapshot;
import com.ibm.team.apt.web.client.internal.dto.CreateSnapshotDTO;
import com.ibm.team.apt.web.client.internal.dto.SnapshotDTO;
import com.ibm.team.apt.web.client.internal.dto.SnapshotListDTO;
import com.ibm.team.apt.web.client.internal.dto.SnapshotSaveResultDTO;
import com.ibm.team.apt.web.client.internal.items.snapshots.SnapshotTypes;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.editor.ISaveResult;
import com.ibm.team.apt.web.ui.internal.editor.ISaveRunnable;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.actions.CompareSnapshotAction;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.actions.CreateSnapshotActionButton;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.actions.DeleteSnapshotAction;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare.CompareSnapshots;
import com.ibm.team.apt.web.ui.internal.widgets.SummaryWidget;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

/**
 * Dojo widget whose `domNode` content is replaced wholesale each time `listSnapshots` runs, so
 * nothing outside the snapshot page survives a refresh.
 */
public class SnapshotsList extends _Widget {

	/**
	 * CSS class of the outer page div that holds the info text, toolbar and grid, in that order.
	 */
	public static final String SNAPSHOT_PAGE_CLASS
			= "snapshotsPage"; //$NON-NLS-1$
	/**
	 * Set on the toolbar div together with `TOOLBAR_CLASS`.
	 */
	public static final String SNAPSHOT_TOOLBAR_CLASS
			= "snapshotToolbar"; //$NON-NLS-1$
	public static final String TOOLBAR_CLASS
			= "toolbarContainer"; //$NON-NLS-1$
	/**
	 * CSS class of the div above the toolbar that tells the user whether snapshots exist and how
	 * to compare them.
	 */
	public static final String INFO_TXT_CLASS
			= "helpText"; //$NON-NLS-1$

	/**
	 * Taken from the `IResolvedPlan` adapter of the initial plan model. It supplies the project
	 * area used to load snapshot types and the item id used to query snapshots. It is not
	 * refreshed when `updatePlanModel` swaps the model.
	 */
	private final IPlanRecord fPlanRecord;
	private final PlanEditor fPlanEditor;
	/**
	 * Replaced by `updatePlanModel` only when a non-null model is passed.
	 */
	private IPlanModel fPlanModel;
	/**
	 * Stays null until the snapshot listing arrives. `hideSnapshotPage` and `showSnapshotPage`
	 * style it directly, so they depend on `listSnapshots` having run.
	 */
	private HTMLElement fSnapshotPage;
	/**
	 * Rebuilt on each listing. `performCreateSave` may swap its text node when a snapshot is
	 * created.
	 */
	public HTMLElement fInfoText;
	/**
	 * Mirrors the last value passed to `setHidden`. The grid's active state follows it.
	 */
	private boolean fIsHidden = false;
	/**
	 * Set first in `destroy`. The success callback of `fetchSnapshots` checks it and skips
	 * building a page for a destroyed widget.
	 */
	private boolean fIsDestroyed = false;
	/**
	 * Holds a `SnapshotElementsList` whose first element is always the synthetic "Current Plan"
	 * row. The save callbacks read and patch this input.
	 */
	private ViewModel fViewModel;
	private GridViewer fSnapshotsGridViewer;
	/**
	 * Raw DTO array from the server. Null means the reply carried no snapshot array, and that case
	 * selects the "No snapshots" info text.
	 */
	private SnapshotDTO[] fSnapshotList;
	private CreateSnapshotActionButton fCreateSnapshotActionButton;
	/**
	 * Supplied from outside through `setCompareGridViewer`, but destroyed by this widget.
	 */
	private GridViewer fCompareSnapshotsGridViewer = null;
	public CompareSnapshots fCompareSnapshotResults;
	/**
	 * Pending save runnables keyed by snapshot name, so a later runnable for the same name
	 * overwrites the map entry.
	 */
	private JSMap<ISaveRunnable> fSaveRunnables = new JSMap<ISaveRunnable>();
	/**
	 * Created only when the on-demand child-fetching property is on. It is kept in a field so
	 * `destroy` can unregister it from the summary model.
	 */
	private SummaryWidget.SummaryModel.ISummaryModelListener fSummaryModelListener;

	/**
	 * Reads the plan model and editor from the parameters and starts the asynchronous
	 * type-then-snapshot fetch chain. With on-demand child fetching, it also re-evaluates the
	 * create button whenever the editor's summary model changes, because loaded item counts can
	 * gate creation.
	 */
	public SnapshotsList(SnapshotsListParameters snapshotsListParams) {
		super(snapshotsListParams);
		this.fPlanModel = snapshotsListParams.planModel;
		this.fPlanEditor = snapshotsListParams.planEditor;
		// Requires the given model to adapt to `IResolvedPlan`; the plan record is resolved once
		// here.
		this.fPlanRecord = fPlanModel.getAdapter(IResolvedPlan.class).getPlanRecord();
		fetchSnapshotTypes();
		if (PlanningAdvancedProperties.getFetchingInplacedChildrenOnDemandProperty()) {
			fSummaryModelListener = new SummaryWidget.SummaryModel.ISummaryModelListener() {
				@Override
				public void onChange(SummaryWidget.SummaryModel model) {
					updateCreateActionStatus();
				}
			};
			SummaryWidget.SummaryModel summaryModel = this.fPlanEditor.getSummaryModel();
			if (summaryModel != null) {
				summaryModel.addListener(fSummaryModelListener);
			}
		}
	}

	/**
	 * Snapshot types must be initialized before rows are listed, so `fetchSnapshots` is called
	 * only from this future's success callback. A failed type load therefore never shows the grid.
	 */
	private void fetchSnapshotTypes() {

		// Get all the snapshot types
		final SnapshotTypes snapshotType = SnapshotTypes.getInstance();

		// call back to handle the fetched snapshot types
		Future<ISnapshotType[], Object> onItems = new Future<ISnapshotType[], Object>();
		// Chooses the error message by the error's runtime type. A repository exception keeps its
		// own message, any other exception or value gets a generic text, and a non-exception value
		// is reported with no exception attached.
		onItems.setErrCallback(new IFuture.IResultCallback<Object>() {
			public void call(final Object error) {
				if (error instanceof TeamRepositoryException) {
					TeamRepositoryException exception =
							(TeamRepositoryException) error;
					handleError(exception.getMessage(), exception);
				}
				else if (error instanceof Exception) {
					Exception exception = (Exception)error;
					handleError("Fetching snapshot types failed.", exception); //$NON-NLS-1$
				}
				else {
					handleError("Fetching snapshot types failed.", null); //$NON-NLS-1$
				}
			}
		});

		onItems.setCallback(new IFuture.IResultCallback<ISnapshotType[]>() {
			public void call(ISnapshotType[] result) {
				// Fills the shared `SnapshotTypes` singleton before the snapshots are listed, so
				// rows created afterwards can find their types.
				snapshotType.initialize(result);

				fetchSnapshots();
			}
		});

		IUIItemHandle<IProjectArea> projectArea = fPlanRecord.getProjectArea();
		// get all item collections of this project area that have item type 'SnapshotType'
		IUIItemHandle[] handles = JSArrays.<IUIItemHandle>create();
		// Builds a single item-collection handle whose id combines the project area id with the
		// `SnapshotType` ordinal, asking the store for that area's snapshot types.
		JSArrays.push(handles,
				UIItemHandle.itemHandleFrom(
						ItemType.ItemCollection,
						CombinedIdentifier.of(projectArea.getItemId(), ItemType.SnapshotType.ordinal()))
		);

		// The item store answers asynchronously through `onItems`, triggering either the error
		// callback or the success callback.
		PlanningClient2.getInstance().getItemStore().withItemCollections(handles, onItems);
	}

	/**
	 * Public, so it can be called again to refresh. Every successful reply rebuilds the whole page
	 * through `listSnapshots`, creating new viewer objects instead of patching the old ones.
	 */
	public void fetchSnapshots() {
		IServiceResponseCallback<SnapshotListDTO> onSuccess = new IServiceResponseCallback<SnapshotListDTO>() {
			public void invoke(SnapshotListDTO result) {
				if (fIsDestroyed)
					return;

				listSnapshots(result);
			}
		};

		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData result) {
				// Server failures are shown through the editor's message service, and the page
				// stays as it was.
				handleError(result.message, result.exception);
			}
		};

		ServiceResponseHandler<SnapshotListDTO> handler = new ServiceResponseHandler<SnapshotListDTO>(onSuccess, onFailure);

		// fetch the snapshots based on plan ID
		SnapshotClient.getSnapshotsForPlan(handler, fPlanRecord.getItemId());
	}

	/**
	 * Creates a fresh grid viewer and view model on every call, then assembles a page div (info
	 * text, toolbar, grid) and replaces the widget's children with it.
	 */
	protected void listSnapshots(SnapshotListDTO result) {
		fSnapshotList = result.snapshots;

		fSnapshotsGridViewer =
				new GridViewer(
						new GridViewer.GridViewerAttrs(
								new SnapshotGadgetFactory(this),
								new SnapshotsTableStyle()));
		fViewModel = new ViewModel();
		fViewModel.setViewer(fSnapshotsGridViewer);

		// model
		SnapshotElementsList snapshotsModel = createModel(fSnapshotList);
		// The transformer maps the `SnapshotElementsList` input to view entries; the input is set
		// after it.
		fViewModel.setModelTransformer(new SnapshotTransformer());
		fViewModel.setInput(snapshotsModel);

		// comparator
		IViewEntryComparator comparator = new SnapshotItemSorter();
		if (comparator != null) {
			fViewModel.addComparator(comparator);
		}
		// Runs the checkbox updater after every model update, so the first row's checkbox state
		// tracks how many snapshot rows are visible.
		fViewModel.addPostUpdateRunnable(fCheckBoxCellUpdater, false);
		//Actions:

		Document doc = dojo.doc;

		//div to make space for toolbar:
		fSnapshotPage = (HTMLElement) doc.createElement(HTMLTags.DIV);
		dojo.addClass(fSnapshotPage, SNAPSHOT_PAGE_CLASS);

		SimpleToolbarManager toolbarManager = new SimpleToolbarManager();

		HTMLElement snapshotToolbarDiv = createHTMLElement(HTMLTags.DIV, SNAPSHOT_TOOLBAR_CLASS);
		dojo.addClass(snapshotToolbarDiv, TOOLBAR_CLASS);
		// The page div is still empty here, so `lastChild` is null and `insertBefore` appends. The
		// info text is later inserted before this toolbar, giving the order info text, toolbar,
		// grid.
		fSnapshotPage.insertBefore(snapshotToolbarDiv, fSnapshotPage.lastChild);

		SimpleToolbar toolbar = toolbarManager.createToolbar(snapshotToolbarDiv);

		// The create button is given the toolbar itself, while compare and delete are added
		// through the toolbar manager. The delete action also gets the view model so it can change
		// rows.
		fCreateSnapshotActionButton = new CreateSnapshotActionButton(this, fPlanModel, fPlanEditor, toolbar);
		// compare action button
		toolbarManager.addItem(new CompareSnapshotAction(this));
		// delete action button
		toolbarManager.addItem(new DeleteSnapshotAction(this, null, fViewModel));

		// Must follow the button's creation, because `updateCreateActionStatus` returns early
		// while the button field is null.
		updateCreateActionStatus();

		fInfoText = createHTMLElement(HTMLTags.DIV, INFO_TXT_CLASS);

		// Only a null array gets the "No snapshots" text. An empty array gets the comparison hint.
		if (fSnapshotList == null) {
			fInfoText.appendChild(doc.createTextNode("No snapshots are available for this plan.")); //$NON-NLS-1$
		}
		else {
			fInfoText.appendChild(doc.createTextNode("To perform a comparison, select two items from the list. Only saved snapshots can be compared.")); //$NON-NLS-1$
		}

		fSnapshotPage.insertBefore(fInfoText, fSnapshotPage.firstChild);

		fSnapshotPage.appendChild(fSnapshotsGridViewer.domNode);
		// Adds 30px of top padding to the grid's DOM node.
		dojo.style(fSnapshotsGridViewer.domNode, "paddingTop", "30px"); //$NON-NLS-1$ //$NON-NLS-2$

		//set display:
		parser.replaceChildren(domNode, fSnapshotPage);
	}


	/**
	 * Reports an error-severity status through the editor's message service. The exception
	 * argument may be null, as the type-fetch error path passes.
	 */
	public void handleError(String message, Object exception) {
		IMessageService service = fPlanEditor.getService(IMessageService.class);
		service.showMessage(new Status(Severity.ERROR, message, exception));
	}

	/**
	 * Prepends a synthetic "Current Plan" element whose id and comment come from
	 * `SnapshotRows.CURRENTPLAN`, then adds one element per DTO in server order. For example,
	 * three DTOs yield four elements, and a null array yields only the "Current Plan" element.
	 */
	private SnapshotElementsList createModel(SnapshotDTO[] snapshotDTOs) {

		//first element row is to create the current plan state:
		SnapshotElementsList rootElement = new SnapshotElementsList(fPlanRecord);
		SnapshotDTO curSnapshotDTO = new SnapshotDTO();
		curSnapshotDTO.name = "Current Plan"; //$NON-NLS-1$
		curSnapshotDTO.itemId = SnapshotRows.CURRENTPLAN.getId();
		curSnapshotDTO.comment = SnapshotRows.CURRENTPLAN.getComment();
		SnapshotElement snapshotElement = new SnapshotElement(curSnapshotDTO);
		rootElement.addSnapshotElement(snapshotElement);

		if (snapshotDTOs != null) {
			for (SnapshotDTO snapshotDTO : snapshotDTOs) {
				snapshotElement = new SnapshotElement(snapshotDTO);
				rootElement.addSnapshotElement(snapshotElement);
			}
			return rootElement;
		}

		return rootElement;
	}

	/**
	 * Creates an element of the given tag in the window's document and adds the given CSS class to
	 * it.
	 */
	private HTMLElement createHTMLElement(HTMLTags.Enum<HTMLElement> div, String convertRatingLinkClassString) {
		HTMLElement result = (HTMLElement) BrowserEnvironment.window.document.createElement(div);
		if (convertRatingLinkClassString != "") { //$NON-NLS-1$
			dojo.addClass(result, convertRatingLinkClassString);
		}
		return result;
	}

	public ViewModel getSnapshotViewModel() {
		return fViewModel;
	}

	public IPlanModel getPlanModel() {
		return fPlanModel;
	}

	/**
	 * A null model leaves `fPlanModel` unchanged but is still forwarded to the create button when
	 * that button exists.
	 */
	public void updatePlanModel(IPlanModel planModel) {
		if (planModel != null) {
			fPlanModel = planModel;
		}
		if (fCreateSnapshotActionButton != null) {
			fCreateSnapshotActionButton.updatePlanModel(planModel);
		}
	}

	/**
	 * Also deactivates the grid through `setHidden`. It requires the page built by
	 * `listSnapshots`.
	 */
	public void hideSnapshotPage() {
		dojo.style(fSnapshotPage, "display", "none"); //$NON-NLS-1$ //$NON-NLS-2$
		setHidden(true);
	}

	public void showSnapshotPage() {
		dojo.style(fSnapshotPage, "display", "block"); //$NON-NLS-1$ //$NON-NLS-2$
		setHidden(false);
	}

	/**
	 * Checks conditions in order, and the first one that matches disables the button with its
	 * message. The conditions are: a plan with no elements, unsaved plan changes, and, with
	 * on-demand fetching, items not yet loaded. For example, 120 total items with 80 loaded
	 * disables the button and asks the user to expand the items; 120 of 120 enables it. Without a
	 * summary model, the load check is skipped and the button is enabled.
	 */
	public void updateCreateActionStatus() {
		if (fCreateSnapshotActionButton == null) {
			return;
		}

		if (fPlanModel.getAllPlanElements().length == 0) {
			fCreateSnapshotActionButton.updateButton(
					"Snapshot cannot be created for a plan with no work items.", false); //$NON-NLS-1$
		}
		else if (isPlanModelDirty()) {
			fCreateSnapshotActionButton.updateButton(
					"Plan must be saved before you can create a snapshot.", false); //$NON-NLS-1$
		}
		else if (PlanningAdvancedProperties.getFetchingInplacedChildrenOnDemandProperty()) {
			SummaryWidget.SummaryModel summaryModel = this.fPlanEditor.getSummaryModel();
			if (summaryModel != null) {
				int loadedItemCount = summaryModel.getLoadedItems();
				if (fPlanModel.getTotalPlanItemNumber() > loadedItemCount) {
					fCreateSnapshotActionButton.updateButton(
							"All items must be loaded before you can create a snapshot. Expand all items in the Planned Items tab.",
							false);
				} else {
					fCreateSnapshotActionButton.updateButton(
							"Create Snapshot", true); //$NON-NLS-1$
				}
			} else {
				fCreateSnapshotActionButton.updateButton(
						"Create Snapshot", true); //$NON-NLS-1$
			}
		}
		else {
			fCreateSnapshotActionButton.updateButton(
					"Create Snapshot", true); //$NON-NLS-1$
		}

	}

	/**
	 * Returns true at the first element whose DIRTY attribute reports dirty. A disposed model
	 * counts as clean. Every element is expected to carry a `DirtyAttributes` value.
	 */
	public boolean isPlanModelDirty() {
		if (!fPlanModel.isDisposed()) {
			for (IPlanElement planElement : fPlanModel.getAllPlanElements()) {
				DirtyAttribute.DirtyAttributes dirtyAttributes =
						(DirtyAttribute.DirtyAttributes) planElement.getAttributeValue(IPlanItem.DIRTY);
				if (dirtyAttributes.isDirty()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public GridViewer getViewer() {
		return fSnapshotsGridViewer;
	}

	/**
	 * Sets the flag even before the grid exists. Once it exists, the grid is made inactive while
	 * hidden.
	 */
	public void setHidden(boolean hidden) {
		fIsHidden = hidden;
		if (getViewer() != null)
			getViewer().setActive(!hidden);
	}

	public boolean isHidden() {
		return fIsHidden;
	}

	public void setCompareGridViewer(GridViewer compareSnapshotsGridViewer) {
		this.fCompareSnapshotsGridViewer = compareSnapshotsGridViewer;
	}

	public GridViewer getCompareGridViewer() {
		return fCompareSnapshotsGridViewer;
	}

	/**
	 * Drops only the map entry. The runnable stays registered with the save manager.
	 */
	private void removeSaveRunnable(String key) {
		fSaveRunnables.remove(key);
	}

	private ISaveRunnable getSaveRunnable(String key) {
		return fSaveRunnables.get(key);
	}

	/**
	 * Removes the save runnable registered in the SaveManager.
	 */
	public void removeSaveRunnableFromSaveManager(String key) {
		// Remove the existing SaveRunnable with same 'name' if any
		ISaveRunnable saveRunnable = getSaveRunnable(key);
		// The save manager is told to forget the runnable only if one is pending for this name.
		// The map entry is removed in both cases.
		if (saveRunnable != null) {
			fPlanEditor.getSaveManager().removeSaveRunnable(saveRunnable);
		}
		removeSaveRunnable(key);
	}

	/**
	 * Replaces any pending runnable for the same snapshot name, so only the latest edit parameters
	 * are sent on save. For example, two edits of one snapshot before saving leave a single
	 * runnable, holding the second edit's parameters.
	 */
	public void addEditSaveRunnable(final ParamsUpdateSnapshot updateParams, final SnapshotElement selectedSnapshot) {

		// When run, the runnable first removes its own map entry. This way, an edit queued during
		// the save registers a fresh runnable instead of being dropped together with this one.
		ISaveRunnable saveRunnable = new ISaveRunnable() {
			public void save(IProgressMonitor monitor,
					ISaveResult saveCallback) {
				// Remove before save in case another snapshot update was made
				// during the save and this one was not saved with the latter.
				// In that case, the same save runnable has been registered
				// again.
				removeSaveRunnable(updateParams.name);

				performEditSave(monitor, updateParams, selectedSnapshot,
						saveCallback);
			}
		};

		// Remove the existing SaveRunnable with same 'name' if any
		removeSaveRunnableFromSaveManager(updateParams.name);

		// Save the runnable.  We may need to cancel it later on.
		fSaveRunnables.put(updateParams.name, saveRunnable);

		// Registration with the save manager is what makes the edit run on the editor's next save.
		fPlanEditor.getSaveManager().addSaveRunnable(saveRunnable);
	}

	/**
	 * Sends the update to the server. On success, it copies the server's name, comment, state and
	 * type into the selected element, refreshes its rows, and clears their unsaved marker.
	 */
	protected void performEditSave(final IProgressMonitor monitor,
			final ParamsUpdateSnapshot updateParams,
			final SnapshotElement selectedSnapshot,
			final ISaveResult callback) {

		// Starts the monitor with two units of work.
		monitor.beginTask("Snapshots", 2 /*- # of save operations*/); //$NON-NLS-1$

		IServiceResponseCallback<SnapshotSaveResultDTO> onSuccess =
				new IServiceResponseCallback<SnapshotSaveResultDTO>() {
			@Override
			public void invoke(SnapshotSaveResultDTO snapshotSaveResultDTO) {
				// Update the type ID of the previous snapshot (if any) and get the SnapshotElement for it
				final SnapshotElement previousSnapshotElement = updateTypeForPrevSnapshot(
						snapshotSaveResultDTO.previousSnapshot);

				// A missing snapshot in the reply leaves the element's values unchanged, but its
				// rows are still refreshed and un-tagged.
				if (snapshotSaveResultDTO.snapshot != null) {
					selectedSnapshot.setName(snapshotSaveResultDTO.snapshot.name);
					selectedSnapshot.setComment(snapshotSaveResultDTO.snapshot.comment);
					selectedSnapshot.setStateId(snapshotSaveResultDTO.snapshot.stateId);
					selectedSnapshot.setTypeId(snapshotSaveResultDTO.snapshot.type);
				}
				fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
					@Override
					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
						// An element may back several entries, so each entry is updated and has
						// `UnsavedTag` cleared.
						for (IViewEntry<SnapshotElement> entry : updateAccessor.getElementEntries(selectedSnapshot)) {
							updateAccessor.update(entry, /* oldElement */ null);
							updateAccessor.clearTag(entry, SnapshotRow.UnsavedTag.INSTANCE);
						}

						if (previousSnapshotElement != null) {

							for (IViewEntry<SnapshotElement> entry : updateAccessor.getElementEntries(previousSnapshotElement)) {
								updateAccessor.update(entry, /* oldElement */ null);
							}
						}

						return Undefined.VALUE();
					}
				});

				// Publishes a topic with no arguments so other subscribers can react to the
				// changed snapshot set, then reports success with a `Severity.NONE` status.
				dojo.publish("PUBLISH_ON_SNAPSHOT_CHANGE", /* args */ null); //$NON-NLS-1$
					callback.saveCompleted(new Status(Severity.NONE, null, null));
				}
			};

			IServiceResponseCallback<TeamRepositoryExceptionData> onFailure =
					new IServiceResponseCallback<TeamRepositoryExceptionData>() {
				@Override
				public void invoke(TeamRepositoryExceptionData result) {
					// Converts the transport error data into a repository exception and reports it
					// as an error status, which ends this save runnable's work.
					TeamRepositoryException exception = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
					Status status = StatusUtil.error(exception);
					monitor.done();
					callback.saveCompleted(status);
				}
			};

			ServiceResponseHandler<SnapshotSaveResultDTO> responseHandler =
					new ServiceResponseHandler<SnapshotSaveResultDTO>(onSuccess, onFailure);
			SnapshotClient.updateSnapshot(responseHandler, updateParams);
		}

		/**
		 * Keys the runnable by the DTO's name and registers it with the save manager. Unlike
		 * `addEditSaveRunnable`, it does not call `removeSaveRunnableFromSaveManager` first.
		 */
		public void addCreateSaveRunnable(final CreateSnapshotDTO snapshotDTO) {

		// As in the edit case, the runnable drops its own map entry before sending, so a creation
		// queued with the same name during the save stays pending.
		ISaveRunnable saveRunnable = new ISaveRunnable() {
			public void save(IProgressMonitor monitor, ISaveResult saveCallback) {
				// Remove before save in case another snapshot creation was made during the save and this one was not saved with the latter.
				// In that case, the same save runnable has been registered again
				removeSaveRunnable(snapshotDTO.name);

				performCreateSave(monitor, snapshotDTO, saveCallback);
			}
		};

		// Save the runnable. We may need to cancel it later on.
		fSaveRunnables.put(snapshotDTO.name, saveRunnable);

		fPlanEditor.getSaveManager().addSaveRunnable(saveRunnable);
	}

	/**
	 * Posts the DTO as JSON to create the snapshot. On success, it swaps the element found by name
	 * for one built from the server's DTO and refreshes any previous snapshot's rows.
	 */
	protected void performCreateSave(final IProgressMonitor monitor, final CreateSnapshotDTO snapshotDTO, final ISaveResult callback) {

		monitor.beginTask("Snapshots", 2 /*- # of save operations*/); //$NON-NLS-1$

		IServiceResponseCallback<SnapshotSaveResultDTO> onSuccess = new IServiceResponseCallback<SnapshotSaveResultDTO>() {
			@Override
			public void invoke(SnapshotSaveResultDTO snapshotSaveResultDTO) {
				monitor.done();
				SnapshotElementsList rootElement = (SnapshotElementsList) fViewModel.getInput();

				// When the list holds exactly one element, the info text is reset to the
				// comparison hint. A single existing text node is removed first, so the hint is
				// not appended after it.
				if (rootElement.getSnapshots().length == 1) {
					if (fInfoText.childNodes.length == 1) {
						Node oldChild = fInfoText.firstChild;
						fInfoText.removeChild(oldChild);
					}
					fInfoText.appendChild(dojo.doc.createTextNode("To perform a comparison, select two items from the list. Only saved snapshots can be compared.")); //$NON-NLS-1$
				}

				// Update the type ID of the previous snapshot (if any) and get the SnapshotElement for it
				final SnapshotElement previousSnapshotElement = updateTypeForPrevSnapshot(snapshotSaveResultDTO.previousSnapshot);

				SnapshotDTO snapshotDTO = snapshotSaveResultDTO.snapshot;
				// Looks up the element by the name the server returned, removes it from the input
				// list, and adds a new element built from the server DTO. The view model is then
				// patched to match.
				final SnapshotElement oldSnapshotEntry = rootElement.getSnapshotByName(snapshotDTO.name);
				rootElement.removeSnapshotElement(oldSnapshotEntry);
				final SnapshotElement newSnapshotEntry = new SnapshotElement(snapshotDTO);
				rootElement.addSnapshotElement(newSnapshotEntry);

				fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
					@Override
					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
						// Remove the temporary snapshot element and add a new element
						updateAccessor.removeElement(IViewModel.Domain.Content, new Object[0], oldSnapshotEntry);
						updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], newSnapshotEntry);

						// Update the type ID of the previous snapshot (if any)
						if (previousSnapshotElement != null) {

							for (IViewEntry<SnapshotElement> entry : updateAccessor.getElementEntries(previousSnapshotElement)) {
								updateAccessor.update(entry, /* oldElement */ null);
							}
						}

						return null;
					}
				});
				dojo.publish("PUBLISH_ON_SNAPSHOT_CHANGE", /* args */ null); //$NON-NLS-1$
				callback.saveCompleted(new Status(Severity.NONE, null, null));
			}
		};

		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				TeamRepositoryException exception = TeamRepositoryExceptionFactory.INSTANCE.createException(result);
				Status status = StatusUtil.error(exception);
				monitor.done();
				callback.saveCompleted(status);
			}
		};

		ServiceResponseHandler<SnapshotSaveResultDTO> handler = new ServiceResponseHandler<SnapshotSaveResultDTO>(onSuccess, onFailure);
		ParamsCreateSnapshot params = new ParamsCreateSnapshot();
		// `dojo.toJson` with pretty-printing on serializes the whole DTO into the request's
		// `jsonValue` field.
		params.jsonValue = dojo.toJson(snapshotDTO, true);
		SnapshotClient.createSnapshot(handler, params);
	}

	/**
	 * Update the type ID of the previous snapshot, if any.
	 * @param previousSnapshotId the ID of the previous snapshot, or `null` if there is no previous snapshot
	 * @return  the SnapshotElement for the previous snapshot, if it exists, otherwise `null`
	 */
	private SnapshotElement updateTypeForPrevSnapshot(final String previousSnapshotId) {
		// The id must name an element in the current input. Its type is set to the regular
		// snapshot type id, and callers refresh its rows inside their own model update.
		SnapshotElement previousSnapshot = null;

		if (previousSnapshotId != null) {
			SnapshotElementsList rootElement = (SnapshotElementsList) fViewModel.getInput();
			previousSnapshot = rootElement.getSnapshotById(previousSnapshotId);
			previousSnapshot.setTypeId("com.ibm.team.apt.plansnapshot.regular"); //$NON-NLS-1$
		}

		return previousSnapshot;
	}

	/**
	 * Enables the checkbox of the first visible snapshot row only when more than one snapshot row is visible.
	 **/
	private final IViewModelUpdateFunction<Void, RuntimeException> fCheckBoxCellUpdater = new IViewModelUpdateFunction<Void, RuntimeException>() {
		@Override
		public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
			final JSArray<IViewEntry<?>> toDisableCheckBox = new JSArray<IViewEntry<?>>();
			updateAccessor.accept(new IViewEntryVisitor() {
				@Override
				public boolean visit(IViewEntry<?> entry) {
					Object element = entry.getElement();
					if (element instanceof SnapshotElement &&
							entry.isVisible()) {
						// Once two entries are collected, further visits return false and push
						// nothing.
						if (toDisableCheckBox.length > 1) {
							return false;
						}
						toDisableCheckBox.push(entry);
					}
					return true;
				}
			}, null);
			IEntryColumn rootColumn =
					updateAccessor.getRootColumn();
			// The checkbox column is looked up in the first property column list of the root
			// column.
			IPropertyColumnList[] propertyColumnsList = rootColumn.getPropertyColumnsLists(updateAccessor);
			final IPropertyColumn checkBoxColumn =
					propertyColumnsList[0].getColumn(SnapshotColumns.CHECKBOX.getIdentifier(), updateAccessor);
			// The cell change is deferred until after the update, so the row gadgets reflect the
			// updated entries.
			updateAccessor.executeAfterUpdate(new IViewModelFunction() {
				@Override
				public void run() {
					IViewEntry<?> entry =
							((IViewEntry[]) toDisableCheckBox.toArray())[0];

					ViewEntryGadget entryGadget =
							fSnapshotsGridViewer.getViewEntryGadget(entry);
					// A gadget is null when the entry has no rendered row, and then no cell is
					// touched.
					if (entryGadget != null) {

						SnapshotCheckboxCell checkBoxCell =
								(SnapshotCheckboxCell) entryGadget.getCell(checkBoxColumn);
						checkBoxCell.setEnabled(toDisableCheckBox.length > 1);
					}
				}
			});
			return null;
		}
	};

	/**
	 * Sets the destroyed flag first, so a pending snapshot listing is ignored. It then destroys
	 * and clears each owned child widget and unregisters the summary listener before the base
	 * widget is destroyed.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		fIsDestroyed = true;

		if (fSnapshotsGridViewer != null) {
			fSnapshotsGridViewer.destroy(preserveDom);
			fSnapshotsGridViewer = null;
		}

		if (fCompareSnapshotsGridViewer != null) {
			fCompareSnapshotsGridViewer.destroy(preserveDom);
			fCompareSnapshotsGridViewer = null;
		}

		if (fCompareSnapshotResults != null) {
			fCompareSnapshotResults.destroy(preserveDom);
			fCompareSnapshotResults = null;
		}

		if (fCreateSnapshotActionButton != null) {
			fCreateSnapshotActionButton.destroy(preserveDom);
			fCreateSnapshotActionButton = null;
		}

		if (fSummaryModelListener != null) {
			SummaryWidget.SummaryModel summaryModel = this.fPlanEditor.getSummaryModel();
			if (summaryModel != null) {
				summaryModel.removeListener(fSummaryModelListener);
			}
			fSummaryModelListener = null;
		}

		super.destroy(preserveDom);
	}

}
