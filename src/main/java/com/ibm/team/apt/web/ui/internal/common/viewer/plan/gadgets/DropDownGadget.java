/*
 * Drop-down for attributes whose values are UI items; each menu entry shows the item's label and
 * icon and sends the selection to onSelectionChange. The menu lists up to MAXIMUM_SIZE items from
 * the attribute's value set. It adds the null value when that is a UI item not already in the set.
 * When the set is large, it adds a More... entry that opens a dialog listing every value for
 * single selection.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.web.client.internal.items.process.Iteration;
import com.ibm.team.apt.web.ui.internal.widgets.ListSelectionDialogContent;
import com.ibm.team.rtc.foundation.web.ui.util.NodeUtils;

public class DropDownGadget<T extends IUIItem> extends AbstractDropDownGadget<T> {
	/**
	 * Cap on items counted into the menu; larger value sets also get the More... entry.
	 */
	private static int MAXIMUM_SIZE = 10;
	protected ListSelectionDialogContent fSelectionDialog;
	protected Dialog fDialog;

	public DropDownGadget(AttributeGadgetParameters args) {
		super(args);
	}

	@Override
	protected void fillIconContainer(T value) {
		// The container is cleared before each fill so only the current icon remains; a null value
		// still gets an icon, built from a null URI.
		NodeUtils.empty(fIconContainer);
		if (value == null) {
			fIconContainer.appendChild(createIcon(null));
		} else {
			fIconContainer.appendChild(createIcon(value.getIconUri()));
		}
	}

	@Override
	protected void addMenuEntry(DropDownMenu menu, final T uiItem) {
		final DropDownGadget<T> self = this;
		menu.addEntry(uiItem.getItemId(), uiItem.getLabel(), uiItem.getIconUri(), new DropDownMenu.ISelectionHandler() {
			public void handle() {
				self.onSelectionChange(uiItem);
			}
		});
	}

	@Override
	protected void fillDropDownMenu(DropDownMenu menu) {
		IUIItem[] allValues = (IUIItem[]) _getModelValueSetFunction();
		T nullValue = (T) _getModelNullValueFunction();
		// Null value has meaning only if the returned type is an IUIItem, and if the returned list of values does not already contain
		// the null value
		final boolean shouldAddNullValue = (nullValue != null && (nullValue instanceof IUIItem) && dojo.indexOf(allValues, nullValue) == -1);

		int count = 0;
		// With a null value to add, More... appears when there are more than 10 values; without
		// one, when there are more than 9. For example, 10 values plus a null value gives 10 > 10,
		// false, so no More... entry, while 10 values alone gives 10 > 9, true.
		boolean shouldAddMoreValue = allValues.length > MAXIMUM_SIZE - (shouldAddNullValue ? 0 : 1);
		for (Object value : allValues) {
			if (value instanceof IUIItem) {
				// The count rises before the iteration check, so iterations without deliverables
				// still use up the ten slots; values that are not UI items are not counted.
				if (++count > MAXIMUM_SIZE) {
					break;
				}
				// skip empty iterations
				if (!(value instanceof Iteration) || ((Iteration) value).hasDeliverable()) {
					addMenuEntry(menu, (T) value);
				}
			}
		}
		if (shouldAddNullValue) {
			addMenuEntry(menu, nullValue);
			// The null value is also appended to the dialog's list, so the More... dialog can pick
			// it too.
			allValues = (IUIItem[]) JSArrays.concat(allValues, nullValue);
		}
		if (shouldAddMoreValue) {
			// Captures the list as it stands now, including any appended null value, for the
			// dialog built later.
			final IUIItem[] dialogValues = allValues;
			final DropDownGadget<T> self = this;
			menu.addEntry(null, "More...", null, new DropDownMenu.ISelectionHandler() {
				public void handle() {
					ListSelectionDialogContent.ListSelectionDialogContentParameters listSelectionParams = new ListSelectionDialogContent.ListSelectionDialogContentParameters();
					listSelectionParams.fIsMultiselect = false;
					listSelectionParams.fItems = dialogValues;
					listSelectionParams.fOnCancel = new StyledBox.IStyledBoxCallback() {
						public boolean invoke() {
							// Cancel closes and destroys the dialog and then destroys its list
							// content.
							if (fDialog != null) {
								fDialog.close(null);
								fDialog.destroy(false);
							}
							if (fSelectionDialog != null) {
								fSelectionDialog.destroy(false);
							}
							return false;
						}
					};
					listSelectionParams.fOnOK = new StyledBox.IStyledBoxCallback() {
						public boolean invoke() {
							if (fSelectionDialog != null) {
								IUIItem[] selection = fSelectionDialog.getSelection();
								// Anything other than exactly one selected item returns false
								// without going through the cancel path.
								if (selection.length != 1) {
									return false;
								}
								self.onSelectionChange((T) selection[0]);
							}
							// After a valid pick, the cancel callback is reused to close and
							// destroy the dialog.
							listSelectionParams.fOnCancel.invoke();
							return false;
						}
					};
					fSelectionDialog = new ListSelectionDialogContent(listSelectionParams);

					Dialog.DialogParameters dialogParams = new Dialog.DialogParameters();
					dialogParams.primaryTitle = fAttribute.getDescription().getLabel();
					dialogParams.closable = true;
					dialogParams.closeOnEsc = true;
					dialogParams.onOpen = new StyledBox.IStyledBoxCallback() {
						public boolean invoke() {
							if (fSelectionDialog != null) {
								// Focus moves into the list when the dialog opens, so keyboard
								// input reaches it.
								fSelectionDialog.focus();
							}
							return false;
						}
					};
					dialogParams.contentNode = fSelectionDialog.domNode;
					// A new dialog and list content are built on each More... click and stored in
					// the fields that the cancel, OK and open callbacks read.
					fDialog = new Dialog(dialogParams);
				}
			});

		}
	}
}
