/*
 * Makes an attribute cell of a plan grid editable through a drop-down menu. doCreateCellContent
 * wraps the attribute content in a div that gets the "dropdown" class when editing is allowed. A
 * mouse click, or F2 or Enter, builds a GridMenu through doFillGridMenu and opens it on this cell.
 * The menu lists the attribute's allowed values minus hidden ones, plus the null value when it is
 * missing from them, and may add a "More..." entry that opens a single-select list dialog. Any
 * pick, in menu or dialog, is written straight to the row's plan element with setAttributeValue.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.web.client.internal.items.process.Iteration;
import com.ibm.team.apt.web.ui.internal.widgets.ListSelectionDialogContent;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridMenu;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;

public class DropDownCell extends AttributeCell implements IMouseClickHandler, IMouseOverListener, IKeyboardHandler {

    /**
     * Caps how many values the menu lists directly; the rest can only be reached through
     * "More...".
     */
    private static int MAXIMUM_SIZE = 10;
    protected HTMLElement fContainer;
    protected ListSelectionDialogContent fSelectionDialog;
    protected Dialog fDialog;

    public static final String DROP_DOWN_CONTAINER_CLASS = "dropdown"; //$NON-NLS-1$

    public DropDownCell(IPlanningAttribute<?> attribute, IPropertyColumn column, 
                        IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
        super(attribute, column, rowEntry, viewer);
    }
    
    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
        // The wrapper div gives the dropdown and hover classes their own target, separate from the
        // grid's cell container.
        fContainer = (HTMLElement)dojo.create(HTMLTags.DIV,null, cellContainer);
        if(isDropDownEnabled()) {
            dojo.addClass(fContainer, DROP_DOWN_CONTAINER_CLASS);
        }
        super.doCreateCellContent(fContainer);
    }
    
    protected boolean isDropDownEnabled() {
        // Editing is allowed only when the cell is neither read only nor an unsupported attribute.
        if (!isReadOnly() && !isUnsupportedAttribute())
            return true;
        return false;
    }

    public boolean onMouseClick(MouseEvent event) {
        // A disabled cell opens no menu but still returns true, the same value as after opening
        // one.
        if (!isDropDownEnabled() || isReadOnly()) { 
            return true;
        }
        
        GridMenu gridMenu = new GridMenu(fViewer);
        doFillGridMenu(gridMenu);
        gridMenu.open(this);
        return true;
    }

    protected IUIItem getNullValue() {
        // The null value comes from the value set of this row's element, so it can differ from row
        // to row.
        IPlanningAttributeValueSet valueSet = ((IPlanningAttribute)fAttribute).getValueSet((IPlanElement)fRowEntry.getElement());
        return (IUIItem) valueSet.getNullValue();
    }

    
    /**
     * Drops iterations whose hasDeliverable() is false and categories that are archived; all other
     * items keep their order.
     */
    private IUIItem[] filterOutNonVisibleItems(IUIItem[] allValues) {
        return  (IUIItem[]) dojo.filter(allValues, new dojo.Selector<IUIItem>() {
            @Override
            public boolean select(IUIItem element, int index, IUIItem[] array) {
                boolean isIterationWithDeliverable =
                    (element instanceof Iteration && !((Iteration) element).hasDeliverable());
                boolean isArchivedCategory = (element instanceof ICategory && ((ICategory) element).isArchived());
                
                if (isArchivedCategory || isIterationWithDeliverable) {
                    return false;
                }
	            return true;
            }
        });
    }

    protected void doFillGridMenu(GridMenu menu) {

        IPlanningAttributeValueSet valueSet = ((IPlanningAttribute)fAttribute).getValueSet((IPlanElement)fRowEntry.getElement());
        IUIItem[] allValues = filterOutNonVisibleItems((IUIItem[]) valueSet.getAllValues());
        IUIItem nullValue = getNullValue();
        // Null is added only when it exists and is not already in the filtered list, so it never
        // appears twice.
        boolean shouldAddNullValue = nullValue != null && (nullValue instanceof IUIItem) &&
                -1 == dojo.indexOf(allValues, nullValue);
        
        int count = 0;
        // Worked example: with 10 values and null not to be added, max is 9, so 10 > 9 and
        // "More..." follows the 10 entries. With null to be added, max is 10, and 10 values give
        // no "More...", only the 10 entries plus null.
        int max = MAXIMUM_SIZE - ((shouldAddNullValue)?0:1);
        boolean shouldAddMoreValue = allValues.length > max;

        for (Object value : allValues) {
            if (value instanceof IUIItem) {
                count++;
                // The loop stops after 10 entries, so with 15 values the menu shows the first 10
                // and the other 5 appear only in the dialog.
                if (count > MAXIMUM_SIZE) {
                    break; // This handled by adding a more items entry
                }
                addMenuEntry(menu, (IUIItem) value);
            }
        }
        
        // Always add null value to dialog and menu
        if (shouldAddNullValue) {
            addMenuEntry(menu, nullValue);
            // Appending null after the menu entries have been added makes the dialog list it last
            // as well.
            allValues = (IUIItem[]) JSArrays.concat(allValues,nullValue,new IUIItem[0]);
        }
        
        if (shouldAddMoreValue) {
            // The list, null included, is captured when the menu is built; the dialog shows that
            // snapshot rather than asking the value set again.
            final IUIItem[] dialogValues = allValues;
            
            menu.addEntry(null, "More...", null, new GridMenu.ISelectionHandler() { //$NON-NLS-1$
                public void handle() {

                    ListSelectionDialogContent.ListSelectionDialogContentParameters listSelectionParams = new ListSelectionDialogContent.ListSelectionDialogContentParameters();
                    listSelectionParams.fIsMultiselect = false; // single select, only one attribute is changed at a time
                    listSelectionParams.fItems = dialogValues;
                    listSelectionParams.fOnCancel = new StyledBox.IStyledBoxCallback() {
                        @Override
                        public boolean invoke() {
                            // Cancel closes and destroys both the dialog and its content; OK
                            // reuses this callback for the same cleanup.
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
                        @Override
                        public boolean invoke() {
                            if (fSelectionDialog != null) {
                                IUIItem[] selection = fSelectionDialog.getSelection();
                                // Without exactly one selected item nothing is written, and the
                                // dialog stays open.
                                if (selection.length != 1) {
                                    return false;
                                }
                                IPlanElement planElement = (IPlanElement) fRowEntry.getElement();
                                planElement.setAttributeValue(fAttribute, selection[0]);
                            }
                            // After the value is written, the dialog is torn down through the same
                            // path as cancel.
                            listSelectionParams.fOnCancel.invoke();
                            return false;
                        }
                    };

                    // The content is built first because its domNode becomes the dialog's content
                    // node.
                    fSelectionDialog = new ListSelectionDialogContent(listSelectionParams);

                    // the dialog wraps the selection dialog
                    Dialog.DialogParameters dialogParams = new Dialog.DialogParameters();
                    dialogParams.primaryTitle = fAttribute.getDescription().getLabel();
                    dialogParams.closable = true;
                    dialogParams.closeOnEsc = true;
                    dialogParams.onOpen = new StyledBox.IStyledBoxCallback() {
                        @Override
                        public boolean invoke() {
                            if (fSelectionDialog != null) {
                                // Moves focus into the list as soon as the dialog opens.
                                fSelectionDialog.focus();
                            }
                            return false;
                        }
                    };

                    dialogParams.contentNode = fSelectionDialog.domNode;

                    fDialog = new Dialog(dialogParams);
                }

            });
        }
    }

    protected void addMenuEntry(GridMenu menu, final IUIItem uiItem) {
        // A menu pick writes the item directly, with no confirmation step.
        menu.addEntry(uiItem.getItemId(), uiItem.getLabel(), uiItem.getIconUri(), new GridMenu.ISelectionHandler() {
            public void handle() {
                IPlanElement planElement = (IPlanElement) fRowEntry.getElement();
                planElement.setAttributeValue(fAttribute, uiItem);
            }
        });
    }

    public boolean onMouseEnter(HTMLElement element) {
        // The hover class is applied only to editable cells.
        if (!isReadOnly())
            dojo.addClass(fContainer, "hover");
        return true;
    }

    public boolean onMouseLeave(HTMLElement element) {
        if (!isReadOnly())
            dojo.removeClass(fContainer, "hover");
        return true;
    }

    @Override
    public boolean onKeyDown(KeyboardEvent event) {
        // only F2 (113) and Enter (13) open the menu
        if (113 != event.keyCode && 13 != event.keyCode) {
            // Every other key returns false and leaves the event untouched.
            return false;
        }
        if (!isDropDownEnabled() || isReadOnly()) { 
            return true;
        }
        GridMenu gridMenu = new GridMenu(fViewer);
        doFillGridMenu(gridMenu);
        gridMenu.open(this);
        // Once the menu is open, the browser's default action for F2 or Enter is suppressed.
        event.preventDefault();
        return true;
    }

}
