/*
 * Supplies the grid gadgets for the board card display configuration editor, where each row wraps
 * either a column description or an action. newCellGadget unwraps the row's MappableObject and
 * picks a cell by the element's type and by the column's property descriptor, falling back to an
 * empty cell for every other pairing. Rows become ConfigurationElementRow, which asks this factory
 * for its cells, and the three card size columns get a WidthHeaderGadget header. setGridViewer
 * supplies the viewer that every gadget is handed, so it has to run before the grid requests
 * gadgets.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSBoolean;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CardDisplaySize;
import com.ibm.team.apt.web.ui.internal.util.MappableObject;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.EmptyCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

public class BoardCardDisplayGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

    /**
     * Shared with every row, cell and header built here; it stays null until setGridViewer is
     * called.
     */
    protected GridViewer fViewer;
    
    @Override
    public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
        // The cast assumes every property column carries an enum descriptor, which is then matched
        // against PlanModeTransformer.Columns or CardDisplaySize.
        Enum descriptor = (Enum) column.getPropertyDescriptor();
        
        IMappable element = rowEntry.getElement();
        
        if (element instanceof MappableObject) {
            Object configurationElement = ((MappableObject) element).value;
            
            if (configurationElement instanceof IColumnDescription) {
                IColumnDescription columnDesc = (IColumnDescription) configurationElement;
                
                // For a column description, the Master column shows the description itself and the
                // Action column gets a toolbar; any other Columns value breaks out to the empty
                // cell at the end.
                if (descriptor instanceof PlanModeTransformer.Columns) {
                    switch ((PlanModeTransformer.Columns) descriptor) {
                    case Master:
                        return new ColumnGadget(column, rowEntry, fViewer);
                    case Action:
                        ToolbarCell toolbarCell = new ToolbarCell(column, (IViewEntry) rowEntry, fViewer);
                        
                        // Make sure the cell css class is set
                        toolbarCell.addDisplayClasses(new String[] {
                            "toolbar"
                        });
                        
                        // Actions appear in the order they are added, so the two move actions
                        // (flag false, then true) come before the remove action.
                        toolbarCell.addAction(new MoveConfigurationElementAction(fViewer, columnDesc, false));
                        toolbarCell.addAction(new MoveConfigurationElementAction(fViewer, columnDesc, true));
                        toolbarCell.addAction(new RemoveColumnAction(fViewer, columnDesc));
                        
                        return toolbarCell;
                    default:
                        // Don't do anything
                        break;
                    }
                } else if (descriptor instanceof CardDisplaySize) {
                    return new BoardAttributorSelectorInputCell(column, rowEntry, fViewer);
                }
            } else if (configurationElement instanceof IAction) {
                if (descriptor instanceof PlanModeTransformer.Columns) {
                    switch ((PlanModeTransformer.Columns) descriptor) {
                    case Master:
                        return new ActionGadget(column, rowEntry, fViewer);
                    case Action:
                        return new BoardCardDisplaySizeDropDown(column, rowEntry, fViewer);
                    default:
                        // Don't do anything
                        break;
                    }
                }
            }
        }
        
        // Every other combination gets an empty cell
        return new EmptyCell(column, fViewer);
    }
    
    /**
     * The factory passes itself so the row calls back into newCellGadget and newHeaderGadget when
     * it builds its cells.
     */
    public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
        return new ConfigurationElementRow(rowEntry, entryColumn, readAccessor, this, fViewer);
    }
    
    public void setGridViewer(GridViewer gridViewer) {
        this.fViewer = gridViewer;
    }
    
    /**
     * Grid row that adds styling classes and handles hover for its own node when the grid is
     * editable.
     */
    public static class ConfigurationElementRow extends GridRow {
        
        public ConfigurationElementRow(IViewEntry<? extends IMappable> entry, IEntryColumn entryColumn, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer) {
            super((IViewEntry) entry, entryColumn, readAccessor, gadgetFactory, viewer);
        }
        
        @Override
        protected HTMLElement doCreateContent() {
            HTMLElement result = super.doCreateContent();
            
            dojo.addClass(result, "com-ibm-team-apt-web-ui-internal-editor-config-ConfigurationElementRow");
            
            dojo.addClass(result, "row");
            
            IMappable element = fViewEntry.getElement();
            
            if (element instanceof MappableObject) {
                Object value = ((MappableObject) element).value;
                
                // Only rows that hold something other than an action get "configuration", so
                // column description rows can be styled apart from action rows.
                if (!(value instanceof IAction)) {
                    dojo.addClass(result, "configuration");
                }
            }
            
            return result;
        }
        
        @Override
        public boolean onMouseEnter(HTMLElement element) {
            // When editable and the pointer is inside this row's node, the row turns hover on and
            // returns true; otherwise GridRow decides.
            if (!isReadOnly() && dojo.isDescendant(element, fGadgetNode)) {
                setHover(true, true);
                return true;
            }
            return super.onMouseEnter(element);
        }

        @Override
        public boolean onMouseLeave(HTMLElement element) {
            // Mirrors onMouseEnter: inside this row and editable, hover is cleared here; otherwise
            // GridRow decides.
            if (!isReadOnly() && dojo.isDescendant(element, fGadgetNode)) {
                setHover(false, true);
                return true;
            }
            return super.onMouseLeave(element);
        }
    }
    
    @Override
    public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
        // A column whose id equals one of the three card size ids gets the width header; every
        // other column gets the plain header.
        if (column.getId() == CardDisplaySize.SMALL.getId() || column.getId() == CardDisplaySize.MEDIUM.getId() || column.getId() == CardDisplaySize.LARGE.getId()) {
            return new WidthHeaderGadget(column, fViewer);
        } else {
            return new ColumnHeaderGadget(column, fViewer);
        }
    }
    
    /**
     * Header for the card size columns that, while creating its cell, makes sure each column
     * description carries a width parameter for every card size.
     */
    private static class WidthHeaderGadget extends ColumnHeaderGadget  {
        
        private ConnectHandle fConnectHandle;
        private HoverPopup fHoverPopup;
        
        public WidthHeaderGadget(IColumn column, GridViewer viewer) {
            super(column, viewer);
        }
                
        @Override
        protected HTMLElement doCreate() {
            // Combines the fixed header classes with the viewer's class for this column, so header
            // styling can follow the column.
            String classNames = new StringBuilder("column com_ibm_team_apt_web_ui_internal_editor_config_BoardCardDisplayConfiguration_ColumnHeaders ").append(fViewer.getColumnClassName(this.fColumn)).toString(); 
            HTMLElement result = (HTMLElement) dojo.create(HTMLTags.TD, new HTMLElement.HTMLElementAttrs().className(classNames));
            doCreateCellContent(result);
            
            // Reads the column descriptions from the plan mode being edited, not from the grid
            // rows.
            IColumnDescription[] columns = getPlanMode().getConfigurationElements(IColumnDescription.class);
            
            // Make sure that all columns have the width parameters.
            for (int i = 0; i < columns.length; i++) {
                for (CardDisplaySize size : CardDisplaySize.values()) {
                    if (columns[i].getParameter(size.getId()) == null) {
                        // Only missing parameters are filled, so stored choices are kept. The
                        // value is the string form of whether the column's index is below the
                        // size's default count; with a default of 3, columns 0 to 2 get "true" and
                        // column 3 onward "false".
                        columns[i].setParameter(size.getId(), JSBoolean.Boolean(i < size.getDefaultSize()).toString());
                    }
                }
            }
            
            return result;
        }
        
        @Override
        protected void doDestroy() {
            if (fHoverPopup != null) {
                fHoverPopup.destroy(false);
            }
            
            // Releases the event connection and then lets the base header tear down its own
            // content.
            dojo.disconnect(fConnectHandle);
            super.doDestroy();
        }
        
        private ResolvedPlanMode getPlanMode() {
            // Assumes the view model's input is PlanModeEditData; any other input fails this cast.
            return ((PlanModeConfigWidget.PlanModeEditData) fViewer.getViewModel().getInput()).planMode;
        }
    }
}
