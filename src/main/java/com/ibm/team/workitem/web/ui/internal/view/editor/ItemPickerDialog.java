/*
 * Shows a modal list of item picker types and, once one is chosen, hands off to a PickerDelegate
 * that opens the picker for that type. postCreate runs its steps in a fixed order: it builds the
 * ListBox, wires OK and Cancel, and creates the Dialog around this widget with OK disabled. It
 * then fills the list from a registry lookup cached across instances. Each exit goes through
 * close, which drops the button listeners and closes the dialog before any picker opens.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.ui.util.DialogDefaults;
import com.ibm.team.workitem.web.ui.internal.ItemPickerMessages;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.ItemPickerRegistry;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.PickerDelegate;

import java.util.List;

@SuppressWarnings("all")
public class ItemPickerDialog extends _Widget implements _Templated {
	/**
	 * These are the values assigned to the OK button's disabled property: the empty string leaves
	 * the button enabled and a non-empty string disables it.
	 */
	private static String EMPTY_STRING = "";
	private static String DISABLED = "Disabled";
	/**
	 * The field is static, so the registry is queried by the first dialog that fills its list, and
	 * later dialogs on the same page reuse that result.
	 */
	private static List<ItemPickerRegistry.ItemPickerConfigurationElement> fCacheItemPickerConfigElement = null;

    @InitializeInPrototype private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/editor/templates/ItemPickerDialog.html");
    public Class<ItemPickerMessages> _messages=ItemPickerMessages.class;
	/**
	 * Collects the button connect handles from connectEvents so that close can destroy them in one
	 * pass.
	 */
	private WindowContext.IDestroyableHandle[] fHandles = new WindowContext.IDestroyableHandle[0];
	// nodes
	private HTMLButtonElement fOkButton;
	private HTMLElement fCancelButton;
	private HTMLElement fResults;
	
	// model
	private IJSFunction fOnCloseCallback;

	// UI
	private Dialog fDialog;
	private ListBox fList;

	// passed in
	private String fProjectAreaId;
	private String fAttributeLabel;
	private boolean fUseModel;
	
	/**
	 * Constructor
	 */
	public ItemPickerDialog(ItemPickerDialogParams params) {
		super(params);
		this.fOnCloseCallback = params.onCloseCallback;
		this.fList = null;
		this.fProjectAreaId = params.projectAreaId;
		this.fAttributeLabel = params.attributeLabel;
		this.fUseModel = params.useModel;
	}

	public static class ItemPickerDialogParams extends _WidgetParameters
	{
		public IJSFunction onCloseCallback;
		public String	projectAreaId;
		public String	attributeLabel;
		public boolean useModel;
		
		public native ItemPickerDialogParams onCloseCallback(IJSFunction value);
		public native ItemPickerDialogParams projectAreaId(String value);
		public native ItemPickerDialogParams attributeLabel(String value);
		public native ItemPickerDialogParams useModel(boolean value);
	}

	/**
	 * Initialization logic
	 */
	private void initialize() {
		// The list is created only once per instance, but the append below still runs on every
		// call.
		if (this.fList == null) {
			// ListBox initialization:
			ListBox.ListBoxConstructorParameters params = new ListBox.ListBoxConstructorParameters();
			// A double-click closes the dialog with the clicked entry at once, bypassing the OK
			// button and its selection check.
			params.ondblClick = new ListBox.IDoubleclickCallback() {
				public void invoke(ListBox.ListBoxEntry entry) {
					close(entry);
				}
			};
			params.onChange = new ListBox.ISelectionChangeCallback() {
				public void invoke(ListBox.SelectionEvent entry) {
					handleOnSelect();
				}
			};
			
			params.allowMultipleSelections = false;
			this.fList = new ListBox(params);
		}
		this.fResults.appendChild(this.fList.domNode);
	}

	/**
	 * Sets up the list, connects the buttons, opens the dialog and fills the list.
	 */
	public void postCreate() {
		this.initialize();
		this.connectEvents();
		this.openDialog();	
		createItemPickerList();
	}

	private void createItemPickerList() {
		this.fList.removeAllSelections();		
		this.fList.removeAllEntries();
		
		if (this.fCacheItemPickerConfigElement == null) {
			this.fCacheItemPickerConfigElement  =  ItemPickerRegistry.getItemPickerConfigurationElements();
		}
		
		ListBox.ListBoxEntry[] itemPickerEntries = createItemPickerListEntry(this.fCacheItemPickerConfigElement);
		if (itemPickerEntries != null && itemPickerEntries.length > 0) {
			this.fList.addEntries(itemPickerEntries);
			ListBox.ListBoxEntry[] allEntries = this.fList.getAllEntries();
			// Selecting the first entry and enabling OK lets the user confirm the default at once.
			// With no entries, OK stays disabled from openDialog's reset.
			if (allEntries.length > 0) {
				this.fList.setSelection(new ListBox.ListBoxEntry[]{allEntries[0]}, true);
				this.setOkEnabled(true);
			}			
			this.fResults.replaceChild(this.fList.domNode, this.fList.domNode);
		}	
	}
	

	private ListBox.ListBoxEntry[] createItemPickerListEntry(List<ItemPickerRegistry.ItemPickerConfigurationElement> itempickerConfigElements) {	
		if(itempickerConfigElements == null || !itempickerConfigElements.isEmpty()) {			
			int i = 0;
			ListBox.ListBoxEntry[] itemPickerEntry = JSArrays.create();	
			// Entries are written by index into a growing JavaScript array, and each takes its
			// label, id and type from one configuration element. The id later becomes the picker
			// id in close.
			for (ItemPickerRegistry.ItemPickerConfigurationElement element : itempickerConfigElements) {
				ListBox.ListBoxEntry entry = new ListBox.ListBoxEntry();
				entry.label = element.displayName;
				entry.id = element.id;			
				entry.type = element.itemType;
				itemPickerEntry[i++] = entry;
			}	
			return itemPickerEntry;
		}		
		return null;
	}
	
	
	
	/**
	 * open the dialog
	 */
	private void openDialog(){
		// This must run before the list is filled, because it disables OK and createItemPickerList
		// re-enables it only when entries exist.
		this.reset();
		
		Dialog.DialogParameters dialogParams = DialogDefaults.createDefaultDialogParameters();
		dialogParams.primaryTitle = "Choose item type";
		// The dialog wraps this widget's own DOM node, so the template's buttons and list appear
		// inside it.
		dialogParams.contentNode = this.domNode;
		dialogParams.width = "32em";
		dialogParams.onClose = new StyledBox.IStyledBoxCallback() {
			public boolean invoke() {
				return true;
			}
		};
		this.fDialog = new Dialog(dialogParams);
	}

	/**
	 * Connect the events
	 */
	private void connectEvents() {

		WindowContext.DestroyableConnectHandle onOkEvent = new WindowContext.DestroyableConnectHandle();
		onOkEvent.connectHandle = dojo.connect(this.fOkButton, MouseEventType.CLICK,
				new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent e) {
						onOk();
					}
				});
		JSArrays.push(this.fHandles, onOkEvent);

		WindowContext.DestroyableConnectHandle onCancelEvent = new WindowContext.DestroyableConnectHandle();
		onCancelEvent.connectHandle = dojo.connect(this.fCancelButton, MouseEventType.CLICK,
				new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent e) {
						onCancel();
					}
				});
		JSArrays.push(this.fHandles, onCancelEvent);

	}

	
	/**
	 * disconnect the listeners
	 */
	private void disconnectHandlers(){
		for (int i = 0; i < this.fHandles.length; i++) {
			this.fHandles[i].destroy(false);
		}
	}

	/**
	 * Event handler for selection
	 */
	private void handleOnSelect() {
		// Runs on every ListBox selection change and keeps OK enabled only while at least one
		// entry is selected.
		this.setOkEnabled(this.fList.getSelection().length > 0);
	}

	/**
	 * Enable/disable the OK button
	 */
	private void setOkEnabled(boolean enabled) {
		if (this.fOkButton != null) {
			this.fOkButton.disabled = enabled ? ItemPickerDialog.EMPTY_STRING : ItemPickerDialog.DISABLED;
		}
	}

	/**
	 * Called when the OK button is clicked
	 */
	private void onOk() {
		if (this.fList != null) {
			ListBox.ListBoxEntry entries[] = this.fList.getSelection();
			// Nothing happens unless exactly one entry is selected, so clicking OK with no
			// selection leaves the dialog open.
			if (entries != null && entries.length == 1) {
				close(entries[0]);
			}
		}
	}

	/**
	 * Called when the Cancel button is clicked
	 */
	private void onCancel() {
		// A null entry closes the dialog without opening any picker.
		close(null);
	}

	/**
	 * Called by the popup list and buttons to close the dialog
	 */
	private void close(ListBox.ListBoxEntry entry) {
		// Listeners are removed and the dialog is closed first, so the picker is opened only after
		// this dialog has been closed.
		this.disconnectHandlers();
		this.fDialog.close(null);
		if (entry != null) {
			IPickerProvider picker = new PickerDelegate();
			// The context carries the entry's id as the picker id, together with the project area,
			// attribute label and model flag from the constructor. fOnCloseCallback is handed to
			// the picker rather than called here.
			picker.openDialog(
					new IPickerProvider.PickerContext().id((PickerDelegate.PickerId) (Object) entry.id).projectAreaId(fProjectAreaId).attributeLabel(fAttributeLabel).useModel(fUseModel),
					fOnCloseCallback);
		}
	}

	/**
	 * Reset the dialog
	 */
	private void reset() {
		this.fOkButton.disabled = ItemPickerDialog.DISABLED;
	}
}
