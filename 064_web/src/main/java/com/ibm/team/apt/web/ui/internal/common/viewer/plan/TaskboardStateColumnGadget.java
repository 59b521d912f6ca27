/*
 * A taskboard column gadget that acts as a drop target for dragged view entries and native drag
 * data. canDrop picks a response type for the dragged data, setFeedBack and removeFeedBack mark
 * the column while the drag hovers, and drop applies the chosen response. findGadget widens the
 * area in which this column claims the pointer, so drops below its children still land on it. The
 * feedback gadget is created in doCreate and destroyed in doDestroy, so the feedback methods need
 * the gadget to have been created first.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.TypedJSSet;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.web.ui.internal.common.viewer.dnd.PlanEditorNativeReferenceDropResponse;
import com.ibm.team.apt.web.ui.internal.editor.SaveManager;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.EntryColumnGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.Utils;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropTarget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IFeedBackableDropTarget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.ModificationPolicyDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.NativeDragData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.ViewEntryDragData;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

import java.util.List;

public class TaskboardStateColumnGadget extends EntryColumnGadget implements IFeedBackableDropTarget {

    /**
     * Null until doCreate runs; setFeedBack, removeFeedBack and doDestroy all use it.
     */
    private DropFeedbackGadget fFeedbackGadget;

    private final IPlanModel fPlanModel;

    private final IServiceProvider fServiceProvider;

    private final DropStatusNotifier fDropStatusNotifier;

    /**
     * Native drag data gets a drop response from the first branch of canDrop only when this is
     * non-null; it is also passed to the native response's apply.
     */
    private final IPlanningAttributeDependent fPlanningAttributeDependent;

    /**
     * @param viewEntry
     *            the {@link IViewEntry} to which this gadget corresponds
     * @param column
     *            the column which was created this gadget
     * @param readAccessor
     *            an instance of {@link IViewModelReader}
     * @param gadgetFactory
     *            the factory used to create this gadget.
     * @param viewer
     *            the viewer to which this gadget is associated with
     * @param planModel
     * @param serviceProvider
     * @param dropStatusNotifier
     */
    public TaskboardStateColumnGadget(IViewEntry<? extends IEntryColumn> viewEntry, IEntryColumn column, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer,
            IPlanModel planModel, IServiceProvider serviceProvider, IPlanningAttributeDependent planningAttributeDependent, DropStatusNotifier dropStatusNotifier) {
        super(viewEntry, column, readAccessor, gadgetFactory, viewer);
        fPlanModel = planModel;
        fServiceProvider = serviceProvider;
        fDropStatusNotifier = dropStatusNotifier;
        fPlanningAttributeDependent = planningAttributeDependent;
    }

    @Override
    protected HTMLElement doCreate() {
        HTMLElement parent = super.doCreate();
        dojo.addClass(parent, "taskboardColumn");//$NON-NLS-1$

        fFeedbackGadget = new DropFeedbackGadget(parent, fViewer);
        fFeedbackGadget.createGadget();

        return parent;
    }

    @Override
    protected void buildEntry(TypedJSSet<IViewEntry<?>> toExpand, IViewModelReader readAccessor) {
        super.buildEntry(toExpand, readAccessor);

        // The "last" class is added only when the navigator, given the argument true, reports this
        // entry as the last one.
        if (readAccessor.getEntryNavigator(true).isLast(fViewEntry)) {
            dojo.addClass(fGadgetNode, "last");//$NON-NLS-1$
        }
    }

    public IDropResponse canDrop(DropEvent event) {
        // While a save is in progress, returning null refuses every drop.
        if (SaveManager.isSaving) {
            return null;
        }
        if ((Object) event.dragData instanceof NativeDragData && fPlanningAttributeDependent != null) {
            // A native drop always targets this column's entry at the Child location.
            return new PlanEditorNativeReferenceDropResponse((NativeDragData) (Object) event.dragData, IModificationPolicy.Location.Child, fDropStatusNotifier);
        } else if (event.dragData instanceof ViewEntryDragData) {
            @SuppressWarnings("unchecked")
            final List<IViewEntry<?>> draggedEntries = (List) ((ViewEntryDragData) event.dragData).getViewEntries();
            // The response is returned even when the move is refused; its operation is 1 when the
            // policy allows the move and 0 when it does not, and setFeedBack acts on the 0 case.
            final IMoveHandler.IMoveResponse moveResponse = getModificationPolicy().canMove2(draggedEntries, fViewEntry, IModificationPolicy.Location.Child);
            return new DropResponse(moveResponse.canMove() ? 1 : 0, moveResponse.getData(), draggedEntries, fViewEntry, IModificationPolicy.Location.Child);
        }
        return null;
    }

    public boolean drop(IDropResponse dropResponse) {
        // A native drop returns the result of apply; the progress service is null when no service
        // provider was given.
        if (dropResponse instanceof PlanEditorNativeReferenceDropResponse) {
            return ((PlanEditorNativeReferenceDropResponse) dropResponse).apply(fViewEntry, (PlanModel) fPlanModel, getModificationPolicy(), (ViewModel) fViewer.getViewModel(), fPlanningAttributeDependent,
                    getService(IProgressService.class), null);
        }

        boolean moved;
        // A policy response is applied and reported as moved without checking a result; any other
        // response type is not applied and returns false.
        if (dropResponse instanceof ModificationPolicyDropResponse) {
            ((ModificationPolicyDropResponse) dropResponse).apply(getModificationPolicy());
            moved = true;
        } else {
            moved = false;
        }
        return moved;
    }

    @Override
    protected GridGadget findGadget(int x, int y) {
        // An inner gadget that is a drop target wins. Otherwise the column claims any point inside
        // its children area, or inside its own box below the top of that area. A point in the
        // gadget box above the children area gets null.
        GridGadget gadget = super.findGadget(x, y);
        if (gadget instanceof IDropTarget) {
            return gadget;
        }
        dojo.Coordinates childrenPos = dojo.position(fChildrenElement);
        if (Utils.contains(childrenPos, x, y)) {
            return this;
        } else {
            dojo.Coordinates gadgetPos = dojo.position(fGadgetNode);
            if (Utils.contains(gadgetPos, x, y) && y > childrenPos.y) {
                return this;
            }
        }
        return null;
    }

    public void setFeedBack(IDropResponse dropResponse) {
        // Only a refused drop (operation 0) is marked; an allowed drop adds no class or feedback
        // here.
        if (dropResponse.getOperation() == 0) {
            dojo.addClass(fGadgetNode, "noDrop");//$NON-NLS-1$
            fFeedbackGadget.setFeedBack(dropResponse);
        }
    }

    public void removeFeedBack() {
        // Removes the class whether or not it was added; dojo.removeClass does nothing when the
        // class is absent.
        dojo.removeClass(fGadgetNode, "noDrop");//$NON-NLS-1$
        fFeedbackGadget.removeFeedBack();
    }

    public DropFeedbackGadget getDropFeedbackGadget() {
        return fFeedbackGadget;
    }

    @Override
    protected void doDestroy() {
        // The feedback gadget is destroyed before the parent teardown runs.
        fFeedbackGadget.destroy();
        super.doDestroy();
    }

    private <T> T getService(Class<T> service) {
        // With no service provider this returns null instead of throwing.
        return fServiceProvider == null ? null : (T) fServiceProvider.getService(service);
    }

}
