/*
 * Base for actions that work on the plan elements selected around the entry a menu was opened on.
 * The static helpers put the action's own entry or element first, then add each other selected
 * item, skipping the one whose identifier matches the action's entry. They return null as soon as
 * any selected item is not a plan element. The constructor computes enablement once through
 * computeCanHandle. Because subclasses may override that method, the override runs before any
 * subclass fields are assigned.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

import java.util.List;

public abstract class PlanSelectionAction extends AbstractAction {
    private IViewEntry<?> fEntry;

    public PlanSelectionAction(IViewEntry<?> entry) {
        assert (entry != null);
        fEntry = entry;
        setCanHandle(computeCanHandle());
    }
    
    /**
     * getSelectedElements returns either null or a list that starts with the row element. So this
     * is true exactly when the entry's element and every selected element are plan elements.
     */
    protected boolean computeCanHandle() {
        JSArray<IPlanElement> selectedEntries = getSelectedElements();
        if (selectedEntries != null && selectedEntries.length > 0) {
            return true;
        }
        return false;
    }

    protected IViewEntry<?> getEntry() {
        return fEntry;
    }

    protected JSArray<IPlanElement> getSelectedElements() {
        return getSelectedElementsFor(fEntry);
    }

    /**
     * A null list counts as not single.
     */
    protected boolean isSingleSelection() {
        JSArray<IPlanElement> selected = getSelectedElements();
        return (selected != null) ? selected.length == 1 : false;
    }
    
    protected JSArray<IViewEntry<?>> getSelectedEntries() {
        return getSelectedEntriesFor(fEntry);
    }
    
    @SuppressWarnings("unchecked")
    public static JSArray<IPlanElement> getSelectedElementsFor(IViewEntry<?> entry) {
        if (!(entry.getElement() instanceof IPlanElement)) {
            return null;
        }
        IPlanElement rowElement = (IPlanElement) entry.getElement();
        JSArray<IPlanElement> result = JSArray.create();
        result.push(rowElement);
        List selectedElements = entry.getModel().getSelectedElements();
        for (Object element : selectedElements) {
            if (!(element instanceof IPlanElement)) {
                return null;
            }
            if (rowElement.getIdentifier().equals(((IPlanElement)element).getIdentifier())) {
                continue;
            }
            result.push((IPlanElement) element);
        }
        return result;
    }
    
    /**
     * True when each element adapts to IPlanItem; an empty array gives true. The argument must be
     * non-null, because toArray is called on it directly.
     */
    public static boolean allPlanItems(JSArray<IPlanElement> planElements) {
        return dojo.every((IPlanElement[])planElements.toArray(), new dojo.Selector<IPlanElement>() {
            public boolean select(IPlanElement element, int index, IPlanElement[] array) {
                if (element.getAdapter(IPlanItem.class) != null) {
                    return true;
                }
                return false;
            }});
    }

    public static boolean allSameProjectArea(JSArray<IPlanElement> planElements) {
        // The reference is the project area of the plan owning the first element, so the array
        // must hold at least one element. Each element's PROJECT_AREA value is compared by item
        // id.
        final IUIItemHandle<IProjectArea> projectArea = ((IResolvedPlan)planElements.get(0).getPlanModel().getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea();
        return dojo.every((IPlanElement[])planElements.toArray(), new dojo.Selector<IPlanElement>() {
            public boolean select(IPlanElement element, int index, IPlanElement[] array) {
                IProcessArea processArea = (IProcessArea)element.getAttributeValue(IPlanItem.PROJECT_AREA);
                return processArea.getItemId().equals(projectArea.getItemId());
            }});
    }
    
    @SuppressWarnings("unchecked")
    public static JSArray<IViewEntry<?>> getSelectedEntriesFor(IViewEntry<?> actionEntry) {
        JSArray<IViewEntry<?>> result = JSArray.create();
        result.push(actionEntry);
        List<IViewEntry<?>> selectedEntries = actionEntry.getModel().getSelectedEntries();
        for (IViewEntry<?> entry : selectedEntries) {
            if (!(entry.getElement() instanceof IPlanElement)) {
                return null;
            }
            if (actionEntry.getIdentifier().equals(entry.getIdentifier())) {
                continue;
            }
            result.push(entry);
        }
        return result;
    }

}
