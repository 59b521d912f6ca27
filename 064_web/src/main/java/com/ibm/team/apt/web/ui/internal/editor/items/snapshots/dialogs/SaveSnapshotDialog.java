/*
 * Shows a templated dialog where the user names, comments on and types a plan snapshot, then
 * either adds a new unsaved snapshot to the snapshots list's view model or edits an existing one,
 * queuing the matching save runnable on the SnapshotsList. On creation the widget fetches the
 * plan's existing snapshot names, and validate checks each typed name against them: a clash is a
 * warning that turns on overwrite for a new snapshot, and an error for an edit. For new snapshots
 * in a project area whose process type is "traditional", the server checks the iteration schedule
 * against the plan's rolled-up dates, and a checkbox lets the user write those dates to the
 * iteration before the snapshot is created. The expected order is constructor, postCreate, show,
 * then OK or Cancel, which hide the dialog; its close callback destroys the widget and releases
 * every event connection.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.dialogs;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.string;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProcessNature;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.SnapshotClient;
import com.ibm.team.apt.web.client.internal.dto.CreateSnapshotDTO;
import com.ibm.team.apt.web.client.internal.dto.IterationItemDTO;
import com.ibm.team.apt.web.client.internal.dto.IterationScheduleValidationDTO;
import com.ibm.team.apt.web.client.internal.dto.SnapshotDTO;
import com.ibm.team.apt.web.client.internal.dto.SnapshotNamesListDTO;
import com.ibm.team.apt.web.client.internal.items.process.Iteration;
import com.ibm.team.apt.web.client.internal.items.snapshots.SnapshotTypes;
import com.ibm.team.apt.web.ui.internal.IterationPlanMessages;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotElement;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotElementsList;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotRow;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotsList;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util.BuildSnapshotDTO;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util.DateFormatUtil;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

/**
 * The ft-prefixed node fields are never assigned in this class, so they are filled from the HTML
 * template at templatePath, and they exist only once the template has been built.
 */
public class SaveSnapshotDialog extends _Widget implements _Templated {
	
	
	
	private final IPlanRecord fPlanRecord;
	private final String fPlanPageTitle;
	private final String fComment;
	private final String fTypeId;
	/**
	 * Not final because the constructor swaps the DTO passed in for one built from the plan model
	 * when an earlier snapshot keyed by the page title exists.
	 */
	private CreateSnapshotDTO fCreateSnapshotDTO;
	private final boolean fIsNew;
	private final IViewModel fViewModel;
	
	/**
	 * Key codes compared in both key-press handlers so that either key submits the dialog.
	 */
	private final int KEY_RETURN = 13, KEY_ENTER = 14;
	
	private SnapshotsList fSnapshotsList;
	
	/**
	 * The snapshot being edited; it is set from the parameters in edit mode, or looked up by name
	 * in createSnapshot when a new snapshot overwrites an existing one.
	 */
	private SnapshotElement fSelectedSnapshot;
	/**
	 * In new mode, the view-model element whose id equals the plan page title; createSnapshot
	 * removes it and its pending save so the new element replaces it.
	 */
	private SnapshotElement fPrevSnapshot;
	
	public Class<IterationPlanMessages> fMessages = IterationPlanMessages.class;
	
	/**
	 * Set only by validate, for a new snapshot whose name matches another snapshot; it makes
	 * createSnapshot edit that snapshot instead of adding an entry.
	 */
	private boolean fOverwrite = false;
	/**
	 * True only while the checkbox shows rolled-up dates with no schedule error; onOK then routes
	 * through updateDates before creating.
	 */
	private boolean fSetDates = false;
	
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/editor/items/snapshots/dialogs/templates/SaveSnapshotDialog.html");
	
	/**
	 * Maps a snapshot name to its id. Unsaved new snapshots map the name to itself, matching the
	 * itemId createSnapshot gives them.
	 */
	private JSMap<String> fSnapshotNames = new JSMap<String>();
	
	/**
	 * Holds the children detached from ftCheckBoxDiv so displayCheckBox can put them back; the
	 * array has three slots, which bounds how many children the div may have.
	 */
	private Node[] fCheckBoxNodes;
	
	/**
	 * Cleared when the project is not traditional, when no rolled-up dates exist, or when the
	 * iteration already has those dates; the type selector then never shows the checkbox.
	 */
	private boolean fDoDisplayCheckBox = true;
	/**
	 * Mirrors the OK button's disabled state so the Enter/Return handlers don't submit while OK is
	 * disabled.
	 */
	private boolean fDisableOKButton = false;
	
	/**
	 * Iteration dates returned by the schedule validation; values of zero or less are shown as
	 * "Not set".
	 */
	private long fCurrentIterationStartDate, fCurrentIterationEndDate;
	/**
	 * Server validation message; when non-null, checking the box disables OK.
	 */
	private String fIterationErrorMessage;
	
	/**
	 * Type id to display label; the ids list gives the order of the options in the type selector.
	 */
	private JSMap<String> fSnapshotTypesMap;
	private JSArray<String> fSnapshotTypeIds;

	public SaveSnapshotDialog(SaveSnapshotDialogParameters saveSnapshotDlgParams) {
		this.fPlanRecord = saveSnapshotDlgParams.planRecord;
		this.fPlanPageTitle = saveSnapshotDlgParams.planPageTitle;
		this.fComment = saveSnapshotDlgParams.comment;
		this.fCreateSnapshotDTO = saveSnapshotDlgParams.snapshotDTO;
		this.fPlanModel = saveSnapshotDlgParams.planModel;
		this.fSnapshotsList = saveSnapshotDlgParams.snapshotsList;
		// Falls back to the snapshots list's plan model when the parameters carry none.
		if(this.fPlanModel==null)
			this.fPlanModel = this.fSnapshotsList.getPlanModel();
		
		
		// The view model's input is cast to SnapshotElementsList here and in several methods
		// below, so it must be that type.
		this.fViewModel = this.fSnapshotsList.getSnapshotViewModel();
		this.fIsNew = saveSnapshotDlgParams.isNew;
		if(!this.fIsNew){
			fSelectedSnapshot = saveSnapshotDlgParams.selectedSnapshot;
		} else {
			SnapshotElementsList rootElement = (SnapshotElementsList) fViewModel.getInput();
			// Uses the page title as an identifier. When an element matches, the create DTO is
			// rebuilt from the current plan model instead of taken from the parameters.
			fPrevSnapshot = rootElement.getSnapshotById(fPlanPageTitle);
			
			if(fPrevSnapshot!=null){
				BuildSnapshotDTO buildSnapshot = new BuildSnapshotDTO(this.fPlanModel);
				fCreateSnapshotDTO = buildSnapshot.getCreateSnapshotDTO();
			}
		}		
		// Takes the earlier snapshot's type when one exists, so show() preselects it.
		this.fTypeId = fPrevSnapshot!=null ? fPrevSnapshot.getTypeId() : saveSnapshotDlgParams.typeId; 
		SnapshotTypes snapshotTypes = SnapshotTypes.getInstance();
		fSnapshotTypesMap = snapshotTypes.getSnapshotTypesMap();
		fSnapshotTypeIds = snapshotTypes.getSnapshotTypeIds();
		
	}

	/**
	 * Handlers need the template nodes built by super.postCreate. Both server requests that follow
	 * are asynchronous, so names and schedule data arrive after this returns.
	 */
	public void postCreate() {
		super.postCreate();
		connectHandlers();
		loadSnapshotNames();
		findProjectAreaType();
	}

	/** Connects all internal widgets */
	private void connectHandlers()
	{
		// Each handle is kept in a field so disconnectHandlers can release it on destroy.
		fClickOKHandler = connect(ftOkButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event)
			{
				onOK(event);
			}
		});
		
		fClickCancelHandler = connect(ftCancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event)
			{
				onCancel(event);
			}
		});
		
		// Revalidates on every key-up so the message and the OK state follow the typed name.
		fTextFieldHandler = connect(ftNameInput, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event)
			{
				validate(ftNameInput.value);
			}
		});
		
		fInputDefaultKeyHandler = connect(ftNameInput, KeyboardEventType.KEY_PRESS, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event)
			{
				// if the key was Enter or Return and the OK button is enabled,
				// invoke the OK button's onclick event
				if(event.keyCode == KEY_ENTER || event.keyCode == KEY_RETURN){
					if (!fDisableOKButton) {
						// onOK ignores its event argument, so passing null is enough here.
						onOK(null);
					}
				}
			}
		});
		
		fSelectDefaultKeyHandler = connect(ftSelectElement, KeyboardEventType.KEY_PRESS, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent event)
			{
				// if the key was Enter or Return and the OK button is enabled,
				// invoke the OK button's onclick event
				if(event.keyCode == KEY_ENTER || event.keyCode == KEY_RETURN){
					if(!fDisableOKButton) {
						onOK(null);
					}
				}
			}
		});
		
		// Checking the box shows the current and rolled-up iteration dates; unchecking clears
		// them.
		fCheckBoxHandler = connect(ftCheckBox, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event)
			{
				displayAffectedIterations();
			}
		});
		
		fSelectElementHandler = connect(ftSelectElement, EventType.CHANGE, new IEventHandler<Event>() {
			public void handle(Event event)
			{
				if (fDoDisplayCheckBox) {
					final int selectedIndex = ftSelectElement.selectedIndex;
					// Matches on the selected option's visible label, not its type id. Any other
					// label detaches the checkbox, and removeCheckBox unchecks it first.
					final String selection = ((Element) ftSelectElement.options.item(selectedIndex)).childNodes.item(0).nodeValue;
					if (selection ==  "Planned") {
						displayCheckBox();
					} else if (ftCheckBoxDiv.hasChildNodes()) {
						removeCheckBox();
					}
				}
			}
		});
	}
	
	/**
	 * Options carry the type id in their id attribute (see populateSnapshotTypes); returns null
	 * when nothing is selected (index -1).
	 */
	public String getSelectedTypeId() {
		int selectedIndex = ftSelectElement.selectedIndex;
		if(selectedIndex==-1)
			return null;
		final String typeId = ((Element) ftSelectElement.options.item(selectedIndex)).getAttribute("id");
		return typeId;
	}

	/** Called when the user hits OK */
	@SuppressWarnings("unchecked")
	private void onOK(MouseEvent event) {
		// All inputs are read before hide(), because closing the dialog leads to onDialogClosed,
		// which destroys this widget.
		final String name = string.trim(ftNameInput.value);
		final String comment = ftCommentInput.value;
		final String type = getSelectedTypeId();
		final boolean isChecked = ftCheckBox.checked;
		hide();
		
		// New with the box checked and dates ready goes through updateDates, which creates only
		// after the server call succeeds. Other new snapshots are created at once, and edits carry
		// no JSON payload.
		if (fIsNew) {
			if (isChecked && fSetDates) {
				updateDates(name, comment, type);
			} else {
				createSnapshot(name, comment,type);
			}
		} else {
			editSnapshot(name, comment,type,null);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void editSnapshot(final String name, final String comment, final String type, final String jsonValue){
		boolean updated = false;
		final SnapshotClient.ParamsUpdateSnapshot params = new SnapshotClient.ParamsUpdateSnapshot();
		params.snapshotId = fSelectedSnapshot.getIdentifier();
		params.stateId = fSelectedSnapshot.getStateId();
		params.type = type;
		if (!name.equals(fSelectedSnapshot.getName())) {
			params.name = name;
			updated = true;
			// put new name in fSnapshotNames map
			fSnapshotNames.put(name, params.snapshotId); 
			fSelectedSnapshot.setName(name);
		}
		if (!comment.equals(fSelectedSnapshot.getComment())) {
			params.comment = comment;
			fSelectedSnapshot.setComment(comment);
			updated = true;
		}
		
		if(!type.equals(fSelectedSnapshot.getTypeId())){
			params.type = type;
			fSelectedSnapshot.setTypeId(type);
			updated = true;
		}
		if (jsonValue != null) {
			params.jsonValue = jsonValue;
			updated = true;
		}
		// The modified date is refreshed even when nothing changed and no save is queued.
		fSelectedSnapshot.setModifiedDate(getCurrentTimestamp());
		
		if (updated) {
			// Refreshes every view entry of the snapshot and tags it unsaved, then queues the
			// update as a save runnable on the list.
			fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
				/**
				 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction#run(com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater)
				 */
				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
					IViewEntry<SnapshotElement>[] entries = updateAccessor.getElementEntries(fSelectedSnapshot);
					for (IViewEntry<SnapshotElement> entry : entries) {
						updateAccessor.update(entry, null);
						updateAccessor.setTag(entry, SnapshotRow.UnsavedTag.INSTANCE);
					}
					return Undefined.VALUE();
				}
			});
			
			fSnapshotsList.addEditSaveRunnable(params, fSelectedSnapshot);	
		}
	}
	
	@SuppressWarnings("unchecked")
	private void createSnapshot(final String name, final String comment, final String type) {
		final SnapshotElementsList rootElement = (SnapshotElementsList) fViewModel.getInput();
		// With exactly one snapshot already in the list, adding this one makes two, so the info
		// text is replaced with the comparison hint.
		if(rootElement.getSnapshots().length==1) {
			// The old content is removed only when it is a single node; otherwise the hint is
			// appended after it.
			if(fSnapshotsList.fInfoText.childNodes.length==1){
				// remove the original HTML content
				final Node oldChild     = fSnapshotsList.fInfoText.firstChild;
				fSnapshotsList.fInfoText.removeChild(oldChild);
			}
			fSnapshotsList.fInfoText.appendChild(dojo.doc.createTextNode("To perform a comparison, select two items from the list. Only saved snapshots can be compared."));
		}
		final SnapshotDTO dto = new SnapshotDTO();
		dto.name = name;
		dto.comment = comment;
		dto.type = type;
		// The name doubles as the item id of an unsaved snapshot, matching the name-to-name
		// entries in fSnapshotNames.
		dto.itemId = name;
		dto.modified = getCurrentTimestamp();
		
		
		
		if(fPrevSnapshot!=null){
			// Drops the earlier unsaved snapshot from the root and cancels its pending create so
			// only the new one is saved.
			rootElement.removeSnapshotElement(fPrevSnapshot);
			fSnapshotsList.removeSaveRunnableFromSaveManager(fPrevSnapshot.getIdentifier());
		}
		final SnapshotElement snapshotElement = new SnapshotElement(dto);
		rootElement.addSnapshotElement(snapshotElement);
		// put new snapshot name to fSnapshotsNames map
		fSnapshotNames.put(name, name); 
		// The same DTO is either queued for creation or serialized for the overwrite edit, so it
		// must hold the user's values first.
		fCreateSnapshotDTO.name = name;
		fCreateSnapshotDTO.comment = comment;
		fCreateSnapshotDTO.type = type;
		
		fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			/**
			 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction#run(com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater)
			 */
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				// Only non-overwrite creates add a view entry; in overwrite mode the existing
				// snapshot's entries are refreshed by editSnapshot below.
				if (!fOverwrite) {
					// new snapshot name doesn't match previous snapshot name. So, create a new snapshot.
					if(fPrevSnapshot!=null) {
						IViewEntry<SnapshotElement>[] entries = updateAccessor.getElementEntries(fPrevSnapshot);
							for (IViewEntry<SnapshotElement> entry : entries) {
								updateAccessor.removeEntry(entry);
							}
						// Cleared so the earlier snapshot isn't removed a second time.
						fPrevSnapshot = null;
					}
					IViewEntry<SnapshotElement> viewEntry = updateAccessor.addEntry(IViewModel.Domain.Content, new Object[]{}, snapshotElement);
					updateAccessor.setTag(viewEntry, SnapshotRow.UnsavedTag.INSTANCE);
					snapshotElement.setIsNew(true);
				}
				return null;
			}
		});
		if (fOverwrite) {				
			fSelectedSnapshot = rootElement.getSnapshotByName(name);
			// Overwrite edits the existing snapshot with the same name, sending the full create
			// DTO as pretty-printed JSON as its payload.
			editSnapshot(name, comment, type, dojo.toJson(fCreateSnapshotDTO, true));
		} else {
			fSnapshotsList.addCreateSaveRunnable(fCreateSnapshotDTO);
		}		
	}
	
	/** Called when the user hits Cancel */
	private void onCancel(MouseEvent event) {
		//stop the cancellation event
		dojo.stopEvent(event);
		hide();
	}
	
	private ConnectHandle fClickOKHandler;
	private ConnectHandle fClickCancelHandler;
	private ConnectHandle fTextFieldHandler;
	private ConnectHandle fCheckBoxHandler;
	private ConnectHandle fSelectElementHandler;
	
	private ConnectHandle fInputDefaultKeyHandler;
	private ConnectHandle fSelectDefaultKeyHandler;

	private IPlanModel fPlanModel;
	

	
	/** Disconnects all internal handlers */
	private void disconnectHandlers() {
		if (fClickOKHandler != null)
		{
			disconnect(fClickOKHandler);
			fClickOKHandler = null;
		}
		
		if (fClickCancelHandler != null)
		{
			disconnect(fClickCancelHandler);
			fClickCancelHandler = null;
		}
		
		if (this.fTextFieldHandler != null)
		{
			disconnect(fTextFieldHandler);
			fTextFieldHandler = null;
		}
		
		if (fCheckBoxHandler != null)
		{
			disconnect(fCheckBoxHandler);
			fCheckBoxHandler = null;
		}
		
		if (fSelectElementHandler != null)
		{
			disconnect(fSelectElementHandler);
			fSelectElementHandler = null;
		}
		
		if (fInputDefaultKeyHandler != null)
		{
			disconnect(fInputDefaultKeyHandler);
			fInputDefaultKeyHandler = null;
		}

		if (fSelectDefaultKeyHandler != null)
		{
			disconnect(fSelectDefaultKeyHandler);
			fSelectDefaultKeyHandler = null;
		}
	}
	
	/** Selects the option whose type matches fTypeId; leaves the selection unchanged if none matches */
	private void setSelectedTypeId(){
		for(int index=0;index<ftSelectElement.length;index++){
			final String typeId = ((Element) ftSelectElement.options.item(index)).getAttribute("id");
			if(fSnapshotTypesMap.get(typeId) == fSnapshotTypesMap.get(fTypeId)) {
				ftSelectElement.selectedIndex = index;
				return;
			}
		}
	}
	
	
	/**
	 * Created in show() and cleared in onDialogClosed; hide() checks it for null.
	 */
	private Dialog fDialog;
	private HTMLButtonElement ftOkButton;
	private HTMLButtonElement ftCancelButton;
	private HTMLInputElement ftNameInput;
	private HTMLInputElement ftCommentInput;
	private HTMLSelectElement ftSelectElement;
	private HTMLElement ftValidateNode;
	private HTMLElement ftIconDiv;
	private HTMLInputElement ftCheckBox;
	private HTMLElement ftCheckBoxDiv;
	private HTMLElement ftListCurrentIterationStartDate;
	private HTMLElement ftListCurrentIterationEndDate;
	private HTMLElement ftListSuggestedIterationStartDate;
	private HTMLElement ftListSuggestedIterationEndDate;
	private HTMLElement ftIterationIconDiv;
	private HTMLElement ftIterationSchedulerError;
	private HTMLElement ftSuggestedIterationDates;
	private HTMLElement ftCurrentIterationDates;
	private HTMLElement ftListCurrentIterationDates;
	private HTMLElement ftListSuggestedIterationDates;
	
	/**
	 * Must run after postCreate, since it fills template nodes. The name field starts with the
	 * plan page title, and a brand-new snapshot with no earlier one gets the current time
	 * appended, for example "Plan A <time>".
	 */
	public void show()
	{
		Dialog.DialogParameters args = new Dialog.DialogParameters();
		args.contentNode = domNode;
		if(fIsNew){
			args.primaryTitle = "New Snapshot";
		} else {
			args.primaryTitle = "Edit Snapshot";
		}	
		
		args.width = "37em";
		args.onClose = new StyledBox.IStyledBoxCallback() {
			public boolean invoke()
			{
				onDialogClosed();
				// true = should close
				return true;
			}
		};
		fDialog = new Dialog(args);
		ftNameInput.value = fPlanPageTitle;
		populateSnapshotTypes();
		if(fIsNew && fPrevSnapshot==null){
			final String currentTime = DateFormatUtil.getCurrentTimeStamp("time");
			ftNameInput.value = NLS.bind("${0} <${1}>", ftNameInput.value, new Object[] { currentTime });	
		}else {
			ftCommentInput.value = fComment;
			setSelectedTypeId();
		}
			
		// Focusing and selecting the name lets typing replace the suggested text at once.
		ftNameInput.focus();
		ftNameInput.select();
	}
	
	private void populateSnapshotTypes(){		
		for(int index=0; index<fSnapshotTypeIds.length; index++){
			final String id = fSnapshotTypeIds.get(index);
			// Each option's id attribute holds the type id that getSelectedTypeId reads back, and
			// its text holds the mapped label.
			HTMLOptionElement optionElement = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, new HTMLElement.HTMLElementAttrs().id(fSnapshotTypeIds.get(index)), ftSelectElement);
			optionElement.appendChild(dojo.doc.createTextNode(fSnapshotTypesMap.get(id)));
		}
	}
	
	/**
	 * After onDialogClosed has cleared fDialog, hide does nothing.
	 */
	public void hide()
	{
		if (fDialog != null)
		{
			// programmatically close
			fDialog.close(null);
		}
	}

	/**
	 * Called when the dialog is closed - invokes destroy 
	 */
	private void onDialogClosed() {
		fDialog = null;
		// Passing false removes the widget's DOM along with it.
		destroy(false);
	}
	
	public void destroy(boolean preserveDom)
	{
		// Handlers are released before the base class tears down the DOM nodes they are attached
		// to.
		disconnectHandlers();
		super.destroy(preserveDom);
	}
	/**
	 * Displays the message in a dialog.
	 * 
	 * @param message the message text to display
	 */
	private void handleError(String message){
		BrowserEnvironment.window.alert(message);
	}

	/**
	 * Returns the message shown, or null when the name is acceptable. It also resets the overwrite
	 * flag and the OK state on each call.
	 */
	public String validate(String name) {
		name = string.trim(name);
		fOverwrite = false;
		String snapshotId = null;
		// In edit mode the snapshot's own id is excluded, so keeping its current name is no clash.
		// In new mode the id stays null and any match counts.
		if (!fIsNew)
			snapshotId = fSelectedSnapshot.getIdentifier();
		
		Text nodeValue = BrowserEnvironment.window.document.createTextNode("Name is required");
		
		if (ftValidateNode.hasChildNodes()) {
			NodeList nodes = ftValidateNode.childNodes;
			for (int index=0; index < nodes.length; index++) {
				final Node childNode = nodes.item(index);
				ftValidateNode.removeChild(childNode);
			}
		}
		// Called without a class name, dojo.removeClass strips every class, clearing the previous
		// error or warning styling.
		dojo.removeClass(ftValidateNode);
		dojo.removeClass(ftIconDiv);
		dojo.addClass(ftIconDiv, "iconDiv");
		if (name.length() < 1) {
			ftValidateNode.appendChild(nodeValue);
			
			ftOkButton.disabled = "true";
			fDisableOKButton = true;
			dojo.addClass(ftIconDiv, "error");
			dojo.addClass(ftValidateNode, "errorText");
			return "Name is required";
		} else if (fSnapshotNames.contains(name) && !fSnapshotNames.get(name).equals(snapshotId)) {
			String message = "";
			if (!fIsNew) {
				ftOkButton.disabled = "true";
				fDisableOKButton = true;
				message = "A snapshot with the same name already exists. Specify a different name.";
				dojo.addClass(ftIconDiv, "error");
				dojo.addClass(ftValidateNode, "errorText");
			}
			else{
				fOverwrite = true;
				message = "Snapshot with this name already exists. It will be overwritten.";
				dojo.addClass(ftIconDiv, "warning");
				dojo.addClass(ftValidateNode, "warningText");
				// OK is re-enabled only when the checkbox is unchecked or its dates are ready;
				// otherwise the current disabled state is kept.
				if (!ftCheckBox.checked || fSetDates) {
					ftOkButton.disabled = null;
					fDisableOKButton = false;
				}
			}
			
			nodeValue = BrowserEnvironment.window.document.createTextNode(message);
			ftValidateNode.appendChild(nodeValue);
			return message;
		} else {
			// Until loadSnapshotNames returns, the map holds only entries added by this dialog, so
			// clashes with saved snapshots go undetected.
			if (!ftCheckBox.checked || fSetDates) {
				ftOkButton.disabled = null;
				fDisableOKButton = false;
			}
			return null;
		}
	}
	
	private void findProjectAreaType(){
		// Detaches the checkbox first, so it stays hidden until the "Planned" type is chosen.
		removeCheckBox();
		IProjectConfiguration iProjectConfiguration = PlanningClient2.getInstance().getProjectConfiguration(this.fPlanRecord.getProjectArea());
		IProcessNature iProcessNature = iProjectConfiguration.getProcessNature();
		if(fIsNew && iProcessNature.getProperty("processType") == "traditional"){			
			long processStartDate = 0L;
			long processEndDate = 0L;
			// Rolled-up dates are used only when both are numbers. Otherwise they stay zero, which
			// the next check treats as no dates.
			if(fCreateSnapshotDTO!=null && fCreateSnapshotDTO.processItem!=null && !JSNumbers.isNaN(fCreateSnapshotDTO.processItem.scheduledStart) && !JSNumbers.isNaN(fCreateSnapshotDTO.processItem.scheduledEnd))
			{
				processStartDate = fCreateSnapshotDTO.processItem.scheduledStart;
				processEndDate = fCreateSnapshotDTO.processItem.scheduledEnd;				
			} 
			if(processStartDate!=0L && processEndDate!=0L){
				String itemId = fCreateSnapshotDTO.processItem.itemId;
				ServiceResponseHandler.IServiceResponseCallback<IterationScheduleValidationDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<IterationScheduleValidationDTO>(){
					public void invoke(IterationScheduleValidationDTO result) {
						fCurrentIterationStartDate = result.currentStart;
						fCurrentIterationEndDate = result.currentEnd;
						fIterationErrorMessage = result.message;
						// If the iteration already has the rolled-up dates there is nothing to
						// update, so the checkbox is never offered. Until this response arrives,
						// fDoDisplayCheckBox stays true.
						if (fCurrentIterationStartDate == fCreateSnapshotDTO.processItem.scheduledStart && fCurrentIterationEndDate == fCreateSnapshotDTO.processItem.scheduledEnd){
							fDoDisplayCheckBox = false;
							fSetDates = false;
						}
					}					
				};
				ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>(){
					public void invoke(TeamRepositoryExceptionData result) {
						handleError(result.message);
					}					
				};
				ServiceResponseHandler<IterationScheduleValidationDTO> handler = new ServiceResponseHandler<IterationScheduleValidationDTO>(onSuccess, onFailure);			
				SnapshotClient.ParamsUpdateIterationSchedule params = new SnapshotClient.ParamsUpdateIterationSchedule();
				params.itemId = itemId;
				params.rolledUpStartDate = processStartDate;
				params.rolledUpEndDate = processEndDate;
				SnapshotClient.validateIterationSchedule(handler, params);
			} else {
				fDoDisplayCheckBox = false;
				fSetDates = false;
			}
		} else {
			fDoDisplayCheckBox = false;
			fSetDates = false;
		}
	}
	
	/**
	 * Re-appends, in order, the nodes that removeCheckBox detached.
	 */
	private void displayCheckBox(){
		for (Node node : fCheckBoxNodes) {
			this.ftCheckBoxDiv.appendChild(node);
		}
	}
	
	/**
	 * Unchecks the box first, so the date display is cleared through displayAffectedIterations
	 * before the nodes are detached.
	 */
	private void removeCheckBox(){
		this.fCheckBoxNodes =  new Node[3];
		
		if(ftCheckBox.checked){
			ftCheckBox.checked = false;
			displayAffectedIterations();
		}
		int index = 0;
		while(this.ftCheckBoxDiv.hasChildNodes()) {
			this.fCheckBoxNodes[index] = this.ftCheckBoxDiv.firstChild;
			index++;
			this.ftCheckBoxDiv.removeChild(this.ftCheckBoxDiv.firstChild);
		}	
	}
	
	/**
	 * Unchecked, it clears every date list and error, revalidates the name to restore the OK
	 * state, and drops the heading text added when checked. Checked, it shows current and
	 * rolled-up dates and sets fSetDates, unless dates are missing or the server reported a
	 * schedule error.
	 */
	private void displayAffectedIterations() {
		final boolean checked = ftCheckBox.checked;
		dojo.removeClass(ftIterationIconDiv);
		if (!checked) {
			dojo.removeClass(ftCurrentIterationDates);
			dojo.removeClass(ftSuggestedIterationDates);
			dojo.removeClass(ftListCurrentIterationDates);
			while (ftListCurrentIterationStartDate.hasChildNodes()) {
				Node oldChild     = ftListCurrentIterationStartDate.firstChild;
				ftListCurrentIterationStartDate.removeChild(oldChild);
			}
			while (ftListCurrentIterationEndDate.hasChildNodes()) {
				Node oldChild     = ftListCurrentIterationEndDate.firstChild;
				ftListCurrentIterationEndDate.removeChild(oldChild);
			}
			dojo.removeClass(ftListSuggestedIterationDates);
			while (ftListSuggestedIterationStartDate.hasChildNodes()) {
				Node oldChild     = ftListSuggestedIterationStartDate.firstChild;
				ftListSuggestedIterationStartDate.removeChild(oldChild);
			}
			while (ftListSuggestedIterationEndDate.hasChildNodes()) {
				Node oldChild     = ftListSuggestedIterationEndDate.firstChild;
				ftListSuggestedIterationEndDate.removeChild(oldChild);
			}
			dojo.removeClass(ftIterationSchedulerError);
			while (ftIterationSchedulerError.hasChildNodes()) {
				ftIterationSchedulerError.removeChild(ftIterationSchedulerError.firstChild);
			}
			validate(ftNameInput.value);
			dojo.removeClass(ftIterationIconDiv);
			ftCurrentIterationDates.removeChild(ftCurrentIterationDates.firstChild);
			ftSuggestedIterationDates.removeChild(ftSuggestedIterationDates.firstChild);
			this.fSetDates = false;
		} else {
			long processStartDate  = this.fCreateSnapshotDTO.processItem.scheduledStart;
			long processEndDate = this.fCreateSnapshotDTO.processItem.scheduledEnd;
			// Non-number rolled-up dates mean the plan has no work items, so there is nothing to
			// apply and OK is blocked.
			if (JSNumbers.isNaN(processStartDate) || JSNumbers.isNaN(processEndDate)) {
				dojo.addClass(ftCurrentIterationDates, "dynamicContent");
				ftCurrentIterationDates.appendChild(BrowserEnvironment.window.document.createTextNode("No work items assigned to the plan"));
				ftOkButton.disabled = "true";
				fDisableOKButton = true;
				this.fSetDates = false;
			} else {
				this.fSetDates = true;
				String currentStart = "";
				String currentEnd = "";
				dojo.addClass(ftCurrentIterationDates, "dynamicContent");
				ftCurrentIterationDates.appendChild(BrowserEnvironment.window.document.createTextNode("Iteration dates:"));
				dojo.addClass(ftListCurrentIterationDates, "dynamicContentForDates");
				currentStart = fCurrentIterationStartDate > 0 ? formatDate(fCurrentIterationStartDate) : "Not set";
				currentEnd = fCurrentIterationEndDate > 0 ? formatDate(fCurrentIterationEndDate) : "Not set";
				ftListCurrentIterationStartDate.appendChild(BrowserEnvironment.window.document.createTextNode("Start Date: " + currentStart));
				ftListCurrentIterationEndDate.appendChild(BrowserEnvironment.window.document.createTextNode("End Date: " + currentEnd));
				dojo.addClass(ftSuggestedIterationDates, "dynamicContent");
				ftSuggestedIterationDates.appendChild(BrowserEnvironment.window.document.createTextNode("Rolled up dates:"));
				dojo.addClass(ftListSuggestedIterationDates, "dynamicContentForDates");
				ftListSuggestedIterationStartDate.appendChild(BrowserEnvironment.window.document.createTextNode("Start Date: " + formatDate(processStartDate)));
				ftListSuggestedIterationEndDate.appendChild(BrowserEnvironment.window.document.createTextNode("End Date: " + formatDate(processEndDate)));
				// A schedule error from validateIterationSchedule blocks OK and keeps fSetDates
				// false, so onOK cannot try to apply dates that would fail.
				if (this.fIterationErrorMessage != null) {
					dojo.addClass(ftIterationSchedulerError, "errorText");
					dojo.addClass(ftIterationSchedulerError, "dynamicContent");
					dojo.addClass(ftIterationIconDiv, "error");
					dojo.addClass(ftIterationIconDiv, "iconDiv");
					ftIterationSchedulerError.appendChild(BrowserEnvironment.window.document.createTextNode(this.fIterationErrorMessage + " To update the iteration dates with the rolled up dates:"));
					ftIterationSchedulerError.appendChild(BrowserEnvironment.window.document.createElement("BR"));
					ftIterationSchedulerError.appendChild(BrowserEnvironment.window.document.createTextNode("*Extend the parent iteration dates to include the rolled up dates, or"));
					ftIterationSchedulerError.appendChild(BrowserEnvironment.window.document.createElement("BR"));
					ftIterationSchedulerError.appendChild(BrowserEnvironment.window.document.createTextNode("*Modify the sibling iteration dates to exclude the rolled up dates"));
					ftOkButton.disabled = "true";
					fDisableOKButton = true;
					this.fSetDates = false;
				}
			}
		}
	}
	
	/**
	 * Builds a date from milliseconds and formats its UTC string through DateFormatUtil.
	 */
	private String formatDate(long lDate){
		return DateFormatUtil.formatDate((new JSDate(lDate)).toUTCString());
	}
	
	/**
	 * Sends the rolled-up dates with the iteration's state id. On success it stores the new state
	 * id, sets the plan's iteration attribute, and only then creates the snapshot. On failure it
	 * alerts, and since the dialog is already hidden, no snapshot is created.
	 */
	private void updateDates(final String name, final String comment, final String type){		
		final String stateId = this.fCreateSnapshotDTO.processItem.stateId;
		final String itemId = this.fCreateSnapshotDTO.processItem.itemId;
		
		ServiceResponseHandler.IServiceResponseCallback<IterationItemDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<IterationItemDTO>() {
				public void invoke(IterationItemDTO result) {
					fCreateSnapshotDTO.processItem.stateId = result.stateId;					
					Iteration iteration = new Iteration(result);
					fPlanModel.setAttributeValue(IResolvedPlan.PLAN_ITERATION, iteration);
					createSnapshot(name, comment, type);
				}				
		};
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				public void invoke(TeamRepositoryExceptionData result) {
					handleError(result.message);
				}
		};
		ServiceResponseHandler<IterationItemDTO> handler = new ServiceResponseHandler<IterationItemDTO>(onSuccess, onFailure);
		SnapshotClient.ParamsUpdateIterationSchedule params = new SnapshotClient.ParamsUpdateIterationSchedule();
		params.itemId = itemId;
		params.stateId = stateId;
		params.rolledUpStartDate = this.fCreateSnapshotDTO.processItem.scheduledStart;
		params.rolledUpEndDate = this.fCreateSnapshotDTO.processItem.scheduledEnd;
		SnapshotClient.setProcessDate(handler, params);	
	}
	
	/**
	 * Requests the saved snapshot names for this plan; the map is filled asynchronously by
	 * handleSnapshotNames.
	 */
	private void loadSnapshotNames() {
		ServiceResponseHandler.IServiceResponseCallback<SnapshotNamesListDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<SnapshotNamesListDTO>() {
				public void invoke(SnapshotNamesListDTO result) {
					handleSnapshotNames(result);
				}				
		};
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				public void invoke(TeamRepositoryExceptionData result) {
					handleError(result.message);
				}
		};
		ServiceResponseHandler<SnapshotNamesListDTO> handler = new ServiceResponseHandler<SnapshotNamesListDTO>(onSuccess, onFailure);
		SnapshotClient.getSnapshotNamesForPlan(handler, this.fPlanRecord.getItemId());
	}
	
	/**
	 * names and ids are parallel arrays, so ids must be at least as long as names. Unsaved new
	 * snapshots in the list are added as name-to-name entries, matching what createSnapshot
	 * records.
	 */
	private void handleSnapshotNames(SnapshotNamesListDTO dto) {
		if (dto.names != null) {
			for (int index=0; index<dto.names.length; index++) {
				fSnapshotNames.put(dto.names[index], dto.ids[index]);
			}
		}
		final SnapshotElementsList rootElement = (SnapshotElementsList) fViewModel.getInput();
		JSArray<String> newUnsavedSnapshotNames = rootElement.getNewUnsavedSnapshotNames();
		for (int index=0; index<newUnsavedSnapshotNames.length; index++) {
			String name = newUnsavedSnapshotNames.get(index);
			fSnapshotNames.put(name, name);
		}
	}
	
	/**
	 * Returns the current time as an ISO 8601 string, the format used for the snapshot's modified
	 * date.
	 */
	private String getCurrentTimestamp() {
		JSDate modifiedDate = new JSDate();
		return Stamp.toISOString(modifiedDate);
	}
}
