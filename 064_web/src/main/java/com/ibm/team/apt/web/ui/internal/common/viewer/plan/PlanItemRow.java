/*
 * Renders one plan element as a grid row and keeps the row's CSS classes in step with the
 * element's state. updateStyle runs once the content exists and again after every update. When
 * properties change, only shown columns that match a changed property, depend on one, or are the
 * action column are picked for refresh. Native drags from outside the viewer become plan-editor
 * drop responses that are applied against the element's plan model; other drags go to the base
 * row. Reveal requests scroll the row into view and focus its summary cell.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.TypedJSSet;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.planning.IReadOnlyInPlan;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumns;
import com.ibm.team.apt.web.ui.internal.common.viewer.dnd.PlanEditorNativeReferenceDropResponse;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.EntryTag;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.NativeDragData;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

/**
 * Grid row for plan items; implements drop reveal.
 */
public class PlanItemRow extends GridRow implements IDropRevealer {

    /**
     * Used to look up services, such as the progress service passed along when a drop is applied;
     * may be null, in which case getService returns null.
     */
    private final IServiceProvider fServiceProvider;
    /**
     * When null, native drops are not handled here and fall through to the base row's canDrop.
     */
    private final IPlanningAttributeDependent fPlanningAttributeDependent;
    /**
     * Handed to each plan-editor drop response this row creates.
     */
    private final DropStatusNotifier fDropStatusNotifier;

    /**
     * An entry tag that indicates that a plan item is to be revealed in the table viewer.
     * 
     */
    public static class RevealTag extends EntryTag<String /* !null */> {

        /**
         * The one instance.
         */
        public static final RevealTag INSTANCE = new RevealTag();

        /**
         * Private so INSTANCE stays the only tag; updateStyle adds the "reveal" class to rows
         * whose entry carries it.
         */
        private RevealTag() {
            super("RevealItem"); //$NON-NLS-1$
        }

    }

    /**
     * Constructor.
     */
    public PlanItemRow(IViewEntry<IPlanElement> viewEntry,
            IEntryColumn entryColumn,
            IViewModelReader readAccessor,
            IGridGadgetFactory gadgetFactory,
            GridViewer viewer,
            IServiceProvider serviceProvider,
            IPlanningAttributeDependent planningAttributeDependent,
            DropStatusNotifier dropStatusNotifier) {
        super(viewEntry, entryColumn, readAccessor, gadgetFactory, viewer);
        fServiceProvider = serviceProvider;
        fPlanningAttributeDependent = planningAttributeDependent;
        fDropStatusNotifier = dropStatusNotifier;
    }

    /**
     * Builds the base content first so fContentElement exists before the state classes are
     * applied; updateStyle does nothing while that element is null.
     */
    @Override
    protected HTMLElement /* !null */ doCreateContent() {
        super.doCreateContent();
        updateStyle();
        return fContentElement;
    }

    @Override
    public void doBeginEdit() {
        // Only a SummaryCell can start editing; if the summary column is absent or uses another
        // gadget type, beginning an edit does nothing.
        CellGadget summaryGadget = getCellById(IPlanItem.SUMMARY.getId());
        if (summaryGadget instanceof SummaryCell) {
            ((SummaryCell) summaryGadget).doEditSummary();
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        // Pushes the same flag down to each cell gadget so the cells match the row.
        for (GridGadget gadget : fCells) {
            gadget.setReadOnly(readOnly);
        }
    }

    /**
     * Reapplies the state classes after the base refresh, since resolved, dirty or
     * read-only-in-plan may be among the changed properties.
     */
    @Override
    protected void update(String[] properties, IViewModelReader readAccessor) {
        super.update(properties, readAccessor);
        updateStyle();
    }

    /**
     * Returns null when properties is null. Otherwise each shown column is chosen if it is the
     * action column, if its id is a changed property, or if its descriptor lists a changed
     * property among its dependent attributes. For example, with properties ["x"] and a column "y"
     * whose dependents include "x", column "y" is chosen even though "y" itself did not change.
     */
    protected TypedJSSet<IPropertyColumn> getColumnsToUpdate(String[] properties, IViewModelReader readAccessor) {

        TypedJSSet<IPropertyColumn> columns = null;
        if (properties != null) {
            // if properties specified, "action" column is always updated
            // regardless of the columns being shown
            // so they are selected for update
            columns = new TypedJSSet<IPropertyColumn>();

            // Copies the array into a set so each column check is a membership test rather than a
            // scan.
            JSSet propertiesToUpdate = new JSSet();

            for (String propertyId : properties) {
                propertiesToUpdate.add(propertyId);
            }

            // check all the columns being shown
            for (IPropertyColumn column : fPropertyColumns) {
                // if this is action column, must include it
                if (column.getId() == PlanColumns.ACTION.getIdentifier()) {
                    columns.add(column);
                } else {
                    // if property is in the updated properties
                    // add to columns to update
                    if (propertiesToUpdate.contains(column.getId())) {
                        columns.add(column);
                    } else {
                        // otherwise get dependencies of the column and add to
                        // the columns to update
                        Object element = column.getPropertyDescriptor();
                        if (element instanceof IPlanningAttributeDependent) {
                            IPlanningAttributeDependent descriptor = (IPlanningAttributeDependent) element;
                            IPlanningAttributeIdentifier[] dependents = descriptor.getDependentAttributes();
                            // Stops at the first matching dependent so a column is added once,
                            // however many of its dependents changed.
                            for (IPlanningAttributeIdentifier dependent : dependents) {
                                if (propertiesToUpdate.contains(dependent.getId())) {
                                    columns.add(column);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return columns;
    }

    @Override
    public IDropResponse canDrop(DropEvent dragData) {
        Object data = dragData.dragData;
        // Only native drag data is handled here, and only when the viewer is not running its own
        // native drag and a planning attribute dependent was supplied; everything else goes to the
        // base implementation.
        if ((data instanceof NativeDragData) && fViewer.isPerformingNativeDrag() == false
            && fPlanningAttributeDependent != null) {
            return new PlanEditorNativeReferenceDropResponse((NativeDragData) data,
                getCandidateLocationsForDrop(dragData)[0], fDropStatusNotifier);
        }

        return super.canDrop(dragData);
    }

    @Override
    public boolean drop(IDropResponse dropResponse) {
        // Only responses built by canDrop above take the plan path, which applies the dropped
        // reference through the plan model, view model and modification policy; other responses go
        // to the base row.
        if (dropResponse instanceof PlanEditorNativeReferenceDropResponse) {
            IPlanElement item = (IPlanElement) fViewEntry.getElement();
            PlanModel planModel = (PlanModel) item.getPlanModel();
            return ((PlanEditorNativeReferenceDropResponse) dropResponse).apply(fViewEntry,
                planModel,
                getModificationPolicy(),
                (ViewModel) fViewer.getViewModel(),
                fPlanningAttributeDependent,
                getService(IProgressService.class),
                null);
        } else {
            return super.drop(dropResponse);
        }
    }

    @Override
    public void scrollIntoView() {
        dijit.scrollIntoView(fContentRow);
    }

    @Override
    public void focusFromDrop() {
        CellGadget summaryCell = getCellById(IPlanItem.SUMMARY.getId());
        HTMLElement gadgetNode = summaryCell.getGadgetNode();
        dijit.focus(gadgetNode);
    }

    /**
     * Each class is toggled on every call, so it is removed as well as added when the state
     * changes; nothing happens until doCreateContent has set fContentElement.
     */
    private void updateStyle() {
        if (fContentElement != null) {
            IPlanElement item = (IPlanElement) fViewEntry.getElement();
            // resolved is set only for elements that adapt to IPlanItem and whose RESOLVED value
            // is true.
            dojo.toggleClass(fContentElement, "resolved", //$NON-NLS-1$
                item.getAdapter(IPlanItem.class) != null && ((Boolean) item.getAttributeValue(IPlanItem.RESOLVED)));
            dojo.toggleClass(fContentElement, "outplace", !fViewEntry.hasTag(PrimaryLocationTag.INSTANCE)); //$NON-NLS-1$
            dojo.toggleClass(fContentElement, "reveal", fViewEntry.hasTag(RevealTag.INSTANCE)); //$NON-NLS-1$
            if (item.getAdapter(IPlanItem.class) != null) {
            	// unsaved is only touched when DIRTY is defined, so an undefined attribute leaves
            	// the earlier class in place.
            	if (item.isDefined(IPlanItem.DIRTY)) {
            		DirtyAttribute.DirtyAttributes dirty = (DirtyAttribute.DirtyAttributes)item.getAttributeValue(IPlanItem.DIRTY);
            		dojo.toggleClass(fContentElement, "unsaved",
            				dirty.isDirty());					
            	}
            }
            if (item.getAdapter(IPlanItem.class) != null) {
                // When defined, outofplan goes on the gadget node, hover is cleared, the entry
                // gadget is made read-only to match, and a read-only row is deselected.
                if (item.isDefined(IPlanItem.READ_ONLY_IN_PLAN)) {
                    IReadOnlyInPlan readOnly = (IReadOnlyInPlan)item.getAttributeValue(IPlanItem.READ_ONLY_IN_PLAN);
                    dojo.toggleClass(getGadgetNode(), "outofplan", readOnly.isReadOnly());  //$NON-NLS-1$
                    dojo.removeClass(fContentRow, "hover"); //$NON-NLS-1$
                    ViewEntryGadget gadget = fViewer.getViewEntryGadget(fViewEntry);
                    if (gadget != null) {
                        gadget.setReadOnly(isReadOnlyInPlan());
                    }                   
                    if (isReadOnlyInPlan()) {
                        fViewer.getViewModel().setSelected(fViewEntry, false);
                    }
                }
            }            
        }
    }

    /**
     * Reads READ_ONLY_IN_PLAN without checking that it is defined; updateStyle calls it only
     * inside its isDefined guard.
     */
    private boolean isReadOnlyInPlan() {
    	IPlanElement item = (IPlanElement) fViewEntry.getElement();
        IReadOnlyInPlan readOnlyInPlan = (IReadOnlyInPlan) item.getAttributeValue(IPlanItem.READ_ONLY_IN_PLAN);
        return readOnlyInPlan.isReadOnly();
    }
    
    /**
     * Returns null when no service provider was supplied; otherwise the provider's service, cast
     * to T.
     */
    private <T> T getService(Class<T> serviceType) {
        return fServiceProvider == null ? null : (T) fServiceProvider.getService(serviceType);
    }
}
