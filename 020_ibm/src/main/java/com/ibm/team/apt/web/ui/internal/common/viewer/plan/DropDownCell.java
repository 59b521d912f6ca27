/*
 * Renders a plan attribute cell that, when editable, opens a menu of the attribute's values on a
 * mouse click or on F2 or Enter, and writes the picked value back to the row's plan element.
 * doFillGridMenu builds the menu from the attribute's value set for the row. It lists a capped
 * number of values, adds the value set's null value when it is missing from the list, and adds a
 * "More..." entry when the values exceed the cap. "More..." opens a single-select list dialog with
 * every value. The dialog and its content are kept in fields so the OK, cancel and open callbacks
 * can reach them. Hover styling toggles a class on the wrapper div made in doCreateCellContent.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.Dialog.DialogParameters;
import com.ibm.jdojo.jazz.ui.StyledBox.IStyledBoxCallback;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.web.client.internal.items.process.Iteration;
import com.ibm.team.apt.web.client.internal.items.workitem.Category;
import com.ibm.team.apt.web.ui.internal.widgets.ListSelectionDialogContent;
import com.ibm.team.apt.web.ui.internal.widgets.ListSelectionDialogContent.ListSelectionDialogContentParameters;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridMenu;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridMenu.ISelectionHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;

public class DropDownCell extends AttributeCell implements IMouseClickHandler, IMouseOverListener, IKeyboardHandler {

	/**
	 * Menu cap; the count includes values later skipped as iterations without deliverable or
	 * archived categories, so fewer entries may show.
	 */
	private static int MAXIMUM_SIZE = 10;
	protected HTMLElement fContainer;
	protected ListSelectionDialogContent fSelectionDialog;
	protected Dialog fDialog;
	
	public DropDownCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		// The superclass renders into this wrapper div, which carries the dropdown and hover
		// classes, rather than into the cell container itself.
		fContainer = (HTMLElement) dojo.create(HTMLTags.DIV, null, cellContainer);
		if (isDropDownEnabled())
			dojo.addClass(fContainer, DROP_DOWN_CONTAINER_CLASS);
		super.doCreateCellContent(fContainer);
	}
	
	/**
	 * Overridable switch for the menu; the click and key handlers also check read-only themselves.
	 */
	protected boolean isDropDownEnabled() {
		return !isReadOnly();
	}
	
	public boolean onMouseClick(MouseEvent event) {
		if (isDropDownEnabled() && !isReadOnly()) {
			GridMenu gridMenu = new GridMenu(fViewer);
			doFillGridMenu(gridMenu);
			gridMenu.open(this);
		}
		return true;
	}
	
	protected IUIItem getNullValue() {
		IPlanningAttributeValueSet valueSet = fAttribute.getValueSet(fRowEntry.getElement());
		IUIItem nullValue = (IUIItem) valueSet.getNullValue();
		return nullValue;
	}

	protected void doFillGridMenu(GridMenu menu) {
		IPlanningAttributeValueSet valueSet = fAttribute.getValueSet(fRowEntry.getElement());
		
		IUIItem[] allValues = (IUIItem[]) valueSet.getAllValues();
		IUIItem nullValue = getNullValue();
		
		// The null value gets its own entry only when the value set has one and it is not already
		// among all values.
		boolean shouldAddNullValue = nullValue != null && nullValue instanceof IUIItem && dojo.indexOf(allValues, nullValue) == -1;
		int count = 0;
		// The threshold is 10 when a separate null value will be added and 9 otherwise. For
		// example, 10 values with no separate null value exceed 9, so "More..." appears.
		int max = MAXIMUM_SIZE - (shouldAddNullValue ? 0 : 1);
		boolean shouldAddMoreValue = allValues.length > max;
		for (Object value : allValues) {
			if (value instanceof IUIItem) {
				count++;
				// The eleventh item value ends the loop, whether or not earlier ones were skipped.
				if (count > MAXIMUM_SIZE)
					break;
				if (value instanceof Iteration && ! ((Iteration)value).hasDeliverable())
					continue;
				if (value instanceof Category && ((Category)value).isArchived())
					continue;
				addMenuEntry(menu, (IUIItem) value);
			}
		}
		if (shouldAddNullValue) {
			addMenuEntry(menu, nullValue);
			// The dialog list includes the null value too, so it can also be chosen there.
			allValues = (IUIItem[]) JSArrays.concat(allValues, nullValue);
		}
		if (shouldAddMoreValue) {
			// Captured copy for the handler; the dialog lists every value, including those skipped
			// or cut off in the menu.
			final IUIItem[] dialogValues = allValues;
			menu.addEntry(null, "More...", null, new ISelectionHandler() {
				public void handle() {
					final ListSelectionDialogContentParameters listSelectionParams = new ListSelectionDialogContentParameters();
					listSelectionParams.fIsMultiselect = false;
					listSelectionParams.fItems = dialogValues;
					listSelectionParams.fOnCancel = new IStyledBoxCallback() {
						public boolean invoke() {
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
					listSelectionParams.fOnOK = new IStyledBoxCallback() {
						public boolean invoke() {
							if (fSelectionDialog != null) {
								IUIItem[] selection = fSelectionDialog.getSelection();
								// With no item or several items selected, this returns before the
								// cancel path, so the dialog is not closed.
								if (selection.length != 1)
									return false;
								
								IPlanElement planElement = fRowEntry.getElement();
								planElement.setAttributeValue(fAttribute, selection[0]);
							}
							// The cancel callback is reused to close and destroy the dialog and
							// its content after the value is written.
							listSelectionParams.fOnCancel.invoke();
							return false;
						}
					};
					fSelectionDialog = new ListSelectionDialogContent(listSelectionParams);
					
					DialogParameters dialogParams = new DialogParameters();
					dialogParams.primaryTitle = fAttribute.getDescription().getLabel();
					dialogParams.closable = true;
					dialogParams.closeOnEsc = true;
					dialogParams.onOpen = new IStyledBoxCallback() {
						public boolean invoke() {
							if (fSelectionDialog != null)
								fSelectionDialog.focus();
							return false;
						}
					};
					dialogParams.contentNode = fSelectionDialog.domNode;
					fDialog = new Dialog(dialogParams);
				}
			});
		}
	}

	/**
	 * Each entry is keyed by item id and sets the attribute on the row's current element when
	 * chosen.
	 */
	protected void addMenuEntry(GridMenu menu, final IUIItem uiItem) {
		menu.addEntry(uiItem.getItemId(), 
				uiItem.getLabel(),
				uiItem.getIconUri(),
				new ISelectionHandler() {
			public void handle() {
				IPlanElement planElement = fRowEntry.getElement();
				planElement.setAttributeValue(fAttribute, uiItem);
			}
		});
	}
	
	public boolean onMouseEnter(HTMLElement element) {
		if (!isReadOnly()) {
			dojo.addClass(fContainer, "hover");
		}
		return true;
	}

	public boolean onMouseLeave(HTMLElement element) {
		if (!isReadOnly()) {
			dojo.removeClass(fContainer, "hover");
		}
		return true;
	}
	
	public boolean onKeyDown(KeyboardEvent event) {
		// F2 or Enter opens the drop down
		if (event.keyCode == 113 || event.keyCode == 13) {
			// Default key handling is suppressed only when the menu opens. F2 and Enter are still
			// reported as handled when it does not open, and every other key returns false.
			if (isDropDownEnabled() && !isReadOnly()) {
				GridMenu gridMenu = new GridMenu(fViewer);
				doFillGridMenu(gridMenu);
				gridMenu.open(this);
				event.preventDefault();
			}
			return true;
		}
		return false;
	}

	/**
	 * Class that marks the wrapper as a drop-down, added only when isDropDownEnabled is true.
	 */
	protected static final String DROP_DOWN_CONTAINER_CLASS = "dropdown";

}
