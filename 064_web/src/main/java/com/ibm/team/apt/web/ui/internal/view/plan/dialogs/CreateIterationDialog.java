/*
 * Collects an identifier, display name, start and end dates and an iteration type for a new child
 * iteration, then asks the planning client to create it. The constructor starts an asynchronous
 * fetch of iteration types, and postCreate and show both wait on fgLoadedCondition, so the select
 * and the dialog are built only after the types arrive. Key-up, date-change and select-validation
 * events all run validateData to toggle OK. OK sends the fields as JSON; on success the iteration
 * hierarchy and then the plan are refreshed through chained futures. Closing disconnects the
 * handlers and destroys the widget.
 */
package com.ibm.team.apt.web.ui.internal.view.plan.dialogs;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.string;
import com.ibm.jdojo.data.ItemFileReadStore;
import com.ibm.jdojo.data.ItemFileWriteStore;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.form.ValidationTextBox;
import com.ibm.jdojo.dijit.form._DateTimeTextBox;
import com.ibm.jdojo.dojo.i18n.I18N;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.dto.IterationTypeDTO;
import com.ibm.team.apt.web.client.internal.dto.ResultDTO;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.IterationPlanMessages;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.RefreshManager;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.apt.web.ui.internal.widgets.DateTextBoxExtended;
import com.ibm.team.apt.web.ui.internal.widgets.IDateChangeCallBack;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

/**
 * The CreateIterationDialog class opens a dialog box to create the iteration.
 * <p>
 * 
 */

public class CreateIterationDialog extends _Widget implements _Templated {

	/**
	 * Body of the create request, serialized by dojo.toJson in onOK; the date fields hold epoch
	 * milliseconds and are left unset when the matching dialog time is still -1.
	 */
	static final class IterationParam {
		public String id;
		public String name;
		public long startDateTime;
		public long endDateTime;
		public boolean hasDeliverable;
		public String iterationTypeItemId;
		public String parentIterationId;
	}

	/**
	 * Shape of each store item: id is the store's identifier attribute and name its label, as
	 * configured in createIterationTypesStore.
	 */
	static class IterationTypeData {
		public String id;
		public String name;

		public IterationTypeData(String aId, String aName) {
			id = aId;
			name = aName;
		}
	}

	/**
	 * Becomes true only in the fetch success callback; fgLoadedCondition reads it to release the
	 * deferred work in initializeDialog and show.
	 */
	private boolean fIterationTypesLoaded = false;

	private final Await.ICondition fgLoadedCondition = new Await.ICondition() {
		public boolean evaluate() {
			return fIterationTypesLoaded;
		}
	};

	private IterationTypesSelect fIterationTypesSelect;

	private Dialog fDialog;

	/**
	 * Taken from the constructor's iteration and sent as parentIterationId, so the new iteration
	 * is created under it.
	 */
	private String fParentIterationId;

	// Template widgets
	private HTMLInputElement ftIterationTypesCell;
	/**
	 * Template nodes; postIterationTypesStoreCreation writes default text into the identifier and
	 * display-name inputs and attaches date boxes to the two date inputs.
	 */
	private HTMLInputElement ftIdentifier;
	private HTMLInputElement ftDisplayName;
	private HTMLInputElement ftStartDate;
	private HTMLInputElement ftEndDate;
	private HTMLButtonElement ftOKButton;
	private HTMLButtonElement ftCancelButton;

	/**
	 * Set in connectHandlers and released and nulled in disconnectHandlers.
	 */
	private ConnectHandle fIdentifierHandler, fDisplayNameHandler;

	private ConnectHandle fCheckBoxHandler;

	private ConnectHandle fOKHandler, fCancelHandler;

	DateTextBoxExtended fStartDateTextBox;
	DateTextBoxExtended fEndDateTextBox;

	/**
	 * -1 means no time recorded; the start time is set to the current moment during setup, while
	 * the end time stays -1 until the user picks a date, and onOK skips any field still at -1.
	 */
	long fStartDateTime = -1;
	long fEndDateTime = -1;

	/** Store with the Iteration Types */
	private ItemFileWriteStore fIterationTypesStore;

	private Object fIterationTypeItemId;

	/**
	 * Values written to the OK button's disabled attribute by validateData.
	 */
	private final String DISABLED = "disabled"; //$NON-NLS-1$
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/view/plan/dialogs/templates/CreateIterationDialog.html"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Filled in arrival order by the fetch callback, then copied into the store once the load
	 * condition holds.
	 */
	private JSArray<IterationTypeDTO> fIterationTypesArray;

	/**
	 * Id of the "<None>" entry, which is added after the fetched types and selected by default.
	 */
	private static String ITERATION_TYPE_NONE = "com.ibm.team.apt.web.ui.internal.iteration.type.none"; //$NON-NLS-1$

	private final IServiceProvider fServiceProvider;

	private final IPlanModel fPlanModel;

	public IterationPlanMessages fMessages = (IterationPlanMessages) I18N
			.getLocalization("com.ibm.team.apt.web.ui.internal", "IterationPlanMessages"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Constructor of CreateIterationDialog.
	 * 
	 * @param createIterationDlgParams
	 *            parameters
	 */
	public CreateIterationDialog(CreateIterationDialogParameters createIterationDlgParams) {

		//store the service provider
		fServiceProvider = createIterationDlgParams.serviceProvider;

		// The parent iteration must be present, because its item id is read here without a check.
		IIteration iteration = createIterationDlgParams.iteration;
		fParentIterationId = iteration.getItemId();

		fPlanModel = createIterationDlgParams.planModel;

		// The array must exist before the fetch starts, because the success callback pushes into
		// it.
		fIterationTypesArray = new JSArray<IterationTypeDTO>();
		fetchIterationTypes();

	}

	/**
	 * When all the template widgets are ready, this function is called.
	 */
	public void postCreate() {
		// The base postCreate runs first so the template nodes are in place before the dialog
		// setup uses them.
		super.postCreate();
		initializeDialog();
	}

	/**
	 * Initializes the dialog.
	 */
	private void initializeDialog() {

		// iteration data is loaded then create iteration types store.
		Await.condition(fgLoadedCondition, "CreateIterationDialog.initializeDialog", new Window.IDeferredRunnable() {
			// The store must exist before postIterationTypesStoreCreation selects the default
			// value in it.
			public void run() {
				createIterationTypesStore();
				postIterationTypesStoreCreation();
			}
		});
	}

	/**
	 * Shows the dialog.
	 */
	public void show() {
		// Calling show before the types have loaded only postpones the dialog; it is built when
		// the condition becomes true.
		Await.condition(fgLoadedCondition, "CreateIterationDialog.show", new Window.IDeferredRunnable() {
			public void run() {
				/* Overwrite default template options to support dialog */
				Dialog.DialogParameters args = new Dialog.DialogParameters();
				// The widget's own root node becomes the dialog content.
				args.contentNode = domNode;
				args.primaryTitle = "Create the Iteration"; //$NON-NLS-1$
				args.width = "27em"; //$NON-NLS-1$
				// Closing the dialog destroys this widget through onDialogClosed, so an instance
				// serves only one dialog.
				args.onClose = new StyledBox.IStyledBoxCallback() {
					public boolean invoke() {
						onDialogClosed();
						return true;
					}
				};

				fDialog = new Dialog(args);
				ftIdentifier.focus();
			}
		});
	}

	/**
	 * Closes or hides the dialog.
	 */
	public void hide() {
		// fDialog is null until show's deferred runnable has run and again after the dialog
		// closes, so hide does nothing then.
		if (fDialog != null) {
			fDialog.close(null);
		}
	}

	/**
	 * Destroy all
	 */
	@SuppressWarnings("unused")
	private void onDialogClosed() {

		// Cleared before destroying so that a later hide finds no dialog to close.
		fDialog = null;
		destroy(false);

	}

	/**
	 * Handlers are disconnected before the base destroy tears down the nodes they are bound to.
	 */
	public void destroy(boolean preserveDom) {
		disconnectHandlers();
		super.destroy(preserveDom);
	}

	/**
	 * Creates the select inside a new TD under the types cell and backs it with a write store that
	 * starts empty; one item is added for each fetched type and the "<None>" item comes last. For
	 * example, two fetched types give three items.
	 */
	private void createIterationTypesStore() {

		HTMLElement contentNode = (HTMLElement) dojo.create(HTMLTags.TD, new HTMLElement.HTMLElementAttrs(),
				ftIterationTypesCell);
		ValidationTextBox.ValidationTextBoxParameters params = new ValidationTextBox.ValidationTextBoxParameters();
		fIterationTypesSelect = new IterationTypesSelect(params, contentNode, this);

		ItemFileReadStore.ItemFileReadStoreData storeData = new ItemFileReadStore.ItemFileReadStoreData();
		storeData.identifier("id"); //$NON-NLS-1$
		storeData.label("name"); //$NON-NLS-1$
		storeData.items(new Object[0]);

		ItemFileReadStore.ItemFileReadStoreParameters iterationTypesStoreParams = new ItemFileReadStore.ItemFileReadStoreParameters();
		iterationTypesStoreParams.data(storeData);
		fIterationTypesStore = new ItemFileWriteStore(iterationTypesStoreParams);

		for (int i = 0; i < fIterationTypesArray.length; i++) {
			IterationTypeData iterationTypeData = new IterationTypeData(fIterationTypesArray.get(i).itemId, fIterationTypesArray.get(i).label);
			fIterationTypesStore.newItem(iterationTypeData, "name"); //$NON-NLS-1$
		}
		IterationTypeData iterationTypeData = new IterationTypeData(ITERATION_TYPE_NONE, "<None>"); //$NON-NLS-1$
		fIterationTypesStore.newItem(iterationTypeData, "name"); //$NON-NLS-1$

		fIterationTypesSelect.set("store", fIterationTypesStore); //$NON-NLS-1$

		// The select's node is appended to the cell so it shows in the template.
		ftIterationTypesCell.appendChild(fIterationTypesSelect.domNode);
	}

	private void postIterationTypesStoreCreation() {

		// The default selection is "<None>", so the form can be submitted without choosing a type.
		fIterationTypesSelect.set("value", ITERATION_TYPE_NONE); //$NON-NLS-1$

		ftIdentifier.value = "new_iteration"; //$NON-NLS-1$
		ftDisplayName.value = "New Iteration"; //$NON-NLS-1$

		// create DateTextBox for start date
		_DateTimeTextBox.DateTimeTextBoxParameters startdateTimeTextBoxParameters = new _DateTimeTextBox.DateTimeTextBoxParameters();
		// The initial value is recorded directly because the change callback is attached only
		// after the box has been created.
		JSDate newDate = new JSDate();
		startdateTimeTextBoxParameters.value(newDate);
		fStartDateTextBox = new DateTextBoxExtended(startdateTimeTextBoxParameters, ftStartDate, "both"); //$NON-NLS-1$

		IDateChangeCallBack startDateCallback = new IDateChangeCallBack() {
			public void dateChanged(Object newValue) {
				onStartDateChange(newValue);
			}
		};
		fStartDateTime = newDate.getTime();
		fStartDateTextBox.setCallBackOnChange(startDateCallback);

		// create DateTextBox for end date
		fEndDateTextBox = new DateTextBoxExtended(new _DateTimeTextBox.DateTimeTextBoxParameters(), ftEndDate, "both"); //$NON-NLS-1$

		IDateChangeCallBack endDateCallback = new IDateChangeCallBack() {
			public void dateChanged(Object newValue) {
				onEndDateChange(newValue);
			}
		};
		fEndDateTextBox.setCallBackOnChange(endDateCallback);

		if (fIterationTypesSelect.isValid()) {
			ftOKButton.disabled = "false"; //$NON-NLS-1$
		} else {
			ftOKButton.disabled = "true"; //$NON-NLS-1$
		}
		// validateData sets the button's final state; with the default identifier and no end date,
		// OK starts enabled.
		validateData();

		// Handlers are connected last, once the fields already hold their defaults.
		connectHandlers();
	}

	private void connectHandlers() {
		fIdentifierHandler = this.connect(ftIdentifier, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {
				onIdentifierChange(event);
			}
		});

		fDisplayNameHandler = this.connect(ftDisplayName, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event) {
				onDisplayNameChange(event);
			}
		});

		fOKHandler = this.connect(ftOKButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				onOK(event);
			}
		});

		fCancelHandler = this.connect(ftCancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				onCancel(event);
			}
		});
	}

	/**
	 * Each handle is nulled after disconnecting, so a second call finds nothing left to
	 * disconnect.
	 */
	private void disconnectHandlers() {
		if (fIdentifierHandler != null) {
			this.disconnect(fIdentifierHandler);
			fIdentifierHandler = null;
		}
		if (fDisplayNameHandler != null) {
			this.disconnect(fDisplayNameHandler);
			fDisplayNameHandler = null;
		}
		if (fCheckBoxHandler != null) {
			this.disconnect(fCheckBoxHandler);
			fCheckBoxHandler = null;
		}
		if (fOKHandler != null) {
			this.disconnect(fOKHandler);
			fOKHandler = null;
		}
		if (fCancelHandler != null) {
			this.disconnect(fCancelHandler);
			fCancelHandler = null;
		}
	}

	/**
	 * Called by IterationTypesSelect.onChange; the raw value is kept and cast to String in onOK.
	 */
	public void onIterationTypesChange(Object newValue) {
		fIterationTypeItemId = newValue;
	}

	private void onIdentifierChange(@SuppressWarnings("unused") KeyboardEvent event) {
		validateData();
	}

	private void onDisplayNameChange(@SuppressWarnings("unused") KeyboardEvent event) {
		validateData();
	}

	/**
	 * A cleared box passes null, which keeps the previously recorded time; validation still reads
	 * the box itself, so an empty start date disables OK.
	 */
	private void onStartDateChange(Object newDate) {
		JSDate date = (JSDate) newDate;
		if (date != null) {
			fStartDateTime = date.getTime();
		}
		validateData();
	}

	/**
	 * As with the start date, null keeps the previously recorded end time.
	 */
	private void onEndDateChange(Object newDate) {
		JSDate date = (JSDate) newDate;
		if (date != null) {
			fEndDateTime = date.getTime();
		}
		validateData();
	}

	/**
	 * Id and name are trimmed and hasDeliverable is always true; the dialog hides right after the
	 * request is sent, and the result is handled later by the futures in createIteration.
	 */
	private void onOK(MouseEvent event) {
		IterationParam params = new IterationParam();
		params.id = string.trim(ftIdentifier.value);
		params.name = string.trim(ftDisplayName.value);
		if (fStartDateTime != -1) {
			params.startDateTime = fStartDateTime;
		}
		if (fEndDateTime != -1) {
			params.endDateTime = fEndDateTime;
		}
		params.hasDeliverable = true;
		params.iterationTypeItemId = (String) fIterationTypeItemId;
		params.parentIterationId = fParentIterationId;

		// The second argument turns off pretty-printing, so the JSON is compact.
		String json = dojo.toJson(params, false);

		//call REST interface to create iteration
		createIteration(json);

		hide();
	}

	/**
	 * Also called from IterationTypesSelect.validate, which can happen before the date boxes
	 * exist; isValidDateRange allows for that case.
	 */
	public void validateData() {
		if (isValidIdentifier() && isValidDateRange()) {
			ftOKButton.disabled = EMPTY_STRING; // enable ok button
		} else {
			ftOKButton.disabled = DISABLED; // disable ok button
		}
	}

	/**
	 * Check whether the date range is valid or not
	 * 
	 * @return boolean true - valid date range
	 * 
	 */
	private boolean isValidDateRange() {
		// Before the date boxes are created the range counts as valid.
		if ((fStartDateTextBox != null) && (fEndDateTextBox != null)) {
			JSDate startDate = (JSDate) fStartDateTextBox.get("value"); //$NON-NLS-1$

			if (startDate == null) {
				//if start date is null, then selection is invalid
				return false;
			}

			JSDate endDate = (JSDate) fEndDateTextBox.get("value"); //$NON-NLS-1$

			if (endDate == null) {
				//if end date is null, then return true as end date can be null
				return true;
			}
			// Compares epoch milliseconds: a start of 1000 and an end of 999 gives false, while
			// equal values give true.
			if (endDate.getTime() < startDate.getTime()) {
				return false;
			} else {// valid date range - end date is on or after the start date
				return true;
			}

		} else {
			return true;
		}
	}

	/**
	 * Check whether the identifier is valid (not null and not empty)
	 * 
	 * @return boolean true enable OK button
	 * 
	 */
	private boolean isValidIdentifier() {
		String identifier = ftIdentifier.value; 

		if (identifier != null) {
			if (identifier.length() > 0) {
				return true;
			}
			return false;
		}
		return false;	
	}

	/**
	 * call REST interface to create iteration
	 * 
	 * @param jsonParam JSON string
	 */
	private void createIteration(String jsonParam) {
		// On success this chains create, then hierarchy refresh, then plan refresh. A
		// TeamRepositoryException shows its own message and any other Exception gets generic text;
		// error objects of other types match neither branch and show nothing.
		IFuture<ResultDTO, Object> deferred = new Future<ResultDTO, Object>();
		deferred.setCallback(new IFuture.IResultCallback<ResultDTO>() {
			public void call(ResultDTO result) {
				refreshIterationHierarchy();
			}
		});
		deferred.setErrCallback(new IFuture.IResultCallback<Object>() {
			public void call(Object error) {
				if (error instanceof TeamRepositoryException) {
					TeamRepositoryException exception = (TeamRepositoryException) error;
					handleError(exception.getMessage(), exception);
				} else if (error instanceof java.lang.Exception) {
					java.lang.Exception exception = (java.lang.Exception) error;
					handleError("Failed to create Iteration.", exception); //$NON-NLS-1$
				}

			}
		});
		PlanningClient2.getInstance().createIteration(jsonParam, deferred);
	}

	/**
	 * The service provider must be a PlannedItemsTab, because it is cast here to get the plan
	 * model; the hierarchy item is reloaded with Flag.Refresh and, on success, refreshPlan runs.
	 */
	private void refreshIterationHierarchy() {
		IPlanModel planModel = ((PlannedItemsTab) fServiceProvider).getPlanModel();
		IUIItemHandle handle = getIterationHierarchyHandle(planModel);
		Future<IUIItem, Object> future = new Future<IUIItem, Object>();
		future.setErrCallback(new IFuture.IResultCallback<Object>() {
			public void call(Object result) {
				handleError("Failed to refresh the iteration hierarchy", result); //$NON-NLS-1$
			}
		});
		future.setCallback(new IFuture.IResultCallback<IUIItem>() {
			public void call(IUIItem result) {
				refreshPlan();
			}
		});
		PlanningClient2.getInstance().getItemStore().withItem(handle, future, new Flag[] {Flag.Refresh});
	}

	/**
	 * Refreshes the plan record through the editor's RefreshManager; the success callback does
	 * nothing. If there is no editor or no refresh manager, a browser alert asks the user to
	 * refresh manually.
	 */
	private void refreshPlan() {
		IUIItemHandle<IPlanRecord> planHandle = UIItemHandle.itemHandleFor(((IResolvedPlan) fPlanModel
				.getAdapter(IResolvedPlan.class)).getPlanRecord());
		IFuture<Boolean, Object> future = new Future<Boolean, Object>();
		future.setCallback(new IFuture.IResultCallback<Boolean>() {
			public void call(Boolean result) {
			}
		});
		future.setErrCallback(new IFuture.IResultCallback<Object>() {
			public void call(Object result) {
				handleError("Failed to refresh the plan", result); //$NON-NLS-1$
			}
		});
		boolean toRefresh = false;
		PlanEditor planEditor = ((PlannedItemsTab) fServiceProvider).getPlanEditor();
		if (planEditor != null) {
			RefreshManager refreshManager = planEditor.getRefreshManager();
			if (refreshManager != null) {
				refreshManager.refresh(planHandle, future);
			} else {
				toRefresh = true;
			}
		} else {
			toRefresh = true;
		}
		if (toRefresh) {
			BrowserEnvironment.window.alert("Refresh the plan to view the created iteration."); //$NON-NLS-1$
		}
	}

	/**
	 * The PLAN_TIMELINE attribute must hold the root item; the hierarchy key combines the
	 * Iteration type ordinal, the root's type ordinal and the root's item id.
	 */
	protected IUIItemHandle getIterationHierarchyHandle(IPlanModel planModel) {
		final IUIItem root = (IUIItem) planModel.getAttributeValue(IResolvedPlan.PLAN_TIMELINE);
		final String combinedIdentifier = CombinedIdentifier.of(new Object[] {
		ItemType.Iteration.ordinal(),
				root.getItemType().ordinal(),
				root.getItemId()
				});
		final IUIItemHandle handle = UIItemHandle
				.itemHandleFrom(ItemType.ItemHierarchy, combinedIdentifier);
		return handle;
	}

	/**
	 * dojo.stopEvent cancels the click's default action and its propagation before the dialog
	 * closes.
	 */
	private void onCancel(MouseEvent event) {
		dojo.stopEvent(event);
		hide();
	}

	/**
	 * Fetches the iteration types of the plan's project area. Only the success path sets
	 * fIterationTypesLoaded, which releases both deferred runnables.
	 */
	private void fetchIterationTypes() {
		IUIItemHandle<IProjectArea> projectArea = ((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class))
				.getPlanRecord().getProjectArea();

		IFuture<IterationTypeDTO[], Object> future = new Future<IterationTypeDTO[], Object>();
		future.setErrCallback(new IFuture.IResultCallback<Object>() {
			public void call(Object error) {
				if (error instanceof TeamRepositoryException) {
					TeamRepositoryException exception = (TeamRepositoryException) error;
					handleError(exception.getMessage(), exception);
				} else if (error instanceof java.lang.Exception) {
					java.lang.Exception exception = (java.lang.Exception) error;
					handleError("Failed to fetch Iteration types.", exception); //$NON-NLS-1$
				}
			}
		});

		future.setCallback(new IFuture.IResultCallback<IterationTypeDTO[]>() {
			public void call(IterationTypeDTO[] result) {
				for (IterationTypeDTO iterationType : result) {
					fIterationTypesArray.push(iterationType);
				}
				fIterationTypesLoaded = true;
			}
		});
		PlanningClient2.getInstance().fetchIterationTypes(projectArea, future);
	}

	/**
	 * Wraps the message and the error object in an ERROR Status and shows it through the
	 * provider's IMessageService.
	 */
	private void handleError(String message, Object adt) {
		IMessageService service = (IMessageService) fServiceProvider.getService(IMessageService.class);
		service.showMessage(new Status(Severity.ERROR, message, adt));
	}
}
