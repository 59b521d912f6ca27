/*
 * Builds the plan's root grid gadget and, when a planning attribute dependent is supplied, appends
 * an empty-plan placeholder after the child rows. The placeholder's hidden and allItemsExcluded
 * classes are recomputed from the root's children after each refresh build, on every child
 * addition, and when the last row is removed. Pointer hit tests that find no row fall back to the
 * placeholder's on-screen box, so it can be located under the mouse like a row.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.TypedJSSet;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.RootEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.Utils;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

import java.util.ArrayList;
import java.util.List;

public class PlanRootEntryGadget extends RootEntryGadget {

    /**
     * Stays null when no planning attribute dependent was given; findGadget, childAdded and
     * childRemoved check for that, and doUpdateStyles is only reached after the placeholder
     * exists.
     */
    private EmptyPlanPlaceholderGadget fEmptyPlanPlaceholderGadget;
    private IPlanModel fPlanModel;
    private IServiceProvider fServiceProvider;
    private IPlanningAttributeDependent fPlanningAttributeDependent;

    public PlanRootEntryGadget(IViewEntry<IViewModel.Domain/*!null*/> rootEntry,
        IViewModelReader readAccessor,
        IGridGadgetFactory factory,
        GridViewer viewer,
        IPlanModel planModel,
        IServiceProvider serviceProvider,
        IPlanningAttributeDependent planningAttributeDependent) {
        super(rootEntry, readAccessor, factory, viewer);
        fPlanModel = planModel;
        fServiceProvider = serviceProvider;
        fPlanningAttributeDependent = planningAttributeDependent;
    }

    @Override
    public void buildEntryForRefresh(TypedJSSet<IViewEntry<?>> expandedSet,
        IViewModelReader readAccessor,
        IViewEntry<? extends IMappable> rowEntry) {
        super.buildEntryForRefresh(expandedSet, readAccessor, rowEntry);
        if (fPlanningAttributeDependent != null) {
            // Registered as a child gadget and placed last in the children element, after the rows
            // the base build created.
            fEmptyPlanPlaceholderGadget = (EmptyPlanPlaceholderGadget) registerChild(new EmptyPlanPlaceholderGadget(getGadgetNode(),
                fViewer,
                fPlanModel,
                fServiceProvider,
                fPlanningAttributeDependent,
                new DropStatusNotifier()));
            dojo.place(fEmptyPlanPlaceholderGadget.createGadget(), fChildrenElement, dojo.Position.last);
            // Uses the reader already passed in instead of starting a new model read as
            // updateStyles does.
            doUpdateStyles(readAccessor, rowEntry);
        }
    }

    /**
     * Wraps doUpdateStyles in a model read for callers that hold no reader; the read function must
     * return a value, hence Undefined.
     */
    private void updateStyles(final IViewEntry<? extends IMappable> rowEntry) {
        fViewEntry.getModel().readModel(new IViewModelReadFunction<Undefined, RuntimeException>() {
            @Override
            public Undefined /* !null */ run(IViewModelReader readAccessor) throws RuntimeException {
                doUpdateStyles(readAccessor, rowEntry);
                return (Undefined) Undefined.VALUE();
            }
        });
    }

    private void doUpdateStyles(IViewModelReader readAccessor, IViewEntry<? extends IMappable> rowEntry) {
        // A null row entry counts as having no children.
        List<IViewEntry<?>> childEntries = rowEntry == null ? new ArrayList<IViewEntry<?>>() : readAccessor.getChildren(rowEntry);
        // Example: three children all filtered out give hasChildren true and hasVisibleChildren
        // false, so the placeholder shows with allItemsExcluded; no children shows it without that
        // class; a null row entry hides it.
        boolean hasChildren = childEntries.size() != 0;
        boolean hasVisibleChildren = false;
        for (IViewEntry<?> entry : childEntries) {
            if (entry.isVisible()) {
                hasVisibleChildren = true;
                break;
            }
        }
        // only hide the placeholder if we have at least one visible kid
        dojo.toggleClass(fEmptyPlanPlaceholderGadget.getGadgetNode(),
            "hidden", //$NON-NLS-1$
            rowEntry == null || hasVisibleChildren);

        // show the "all items filtered" block only if we have children and all
        // of them are invisible
        dojo.toggleClass(fEmptyPlanPlaceholderGadget.getGadgetNode(), "allItemsExcluded", hasChildren && !hasVisibleChildren); //$NON-NLS-1$

    }

    @Override
    protected GridGadget findGadget(int mouseX, int mouseY) {
        GridGadget result = super.findGadget(mouseX, mouseY);

        // The placeholder's box is checked only when no row is under the pointer, so rows take
        // precedence.
        if (result == null && fEmptyPlanPlaceholderGadget != null) {
            dojo.Coordinates contentPosition = dojo.position(fEmptyPlanPlaceholderGadget.getGadgetNode());
            if (Utils.contains(contentPosition, mouseX, mouseY)) {
                result = fEmptyPlanPlaceholderGadget;
            }
        }

        return result;
    }

    /**
     * Any added child can hide the placeholder, so styles are recomputed on every addition.
     */
    protected void childAdded(IViewEntry<? extends IMappable> childEntry) {
        if (fEmptyPlanPlaceholderGadget != null) {
            updateStyles(fViewEntry);
        }
    }

    /**
     * Styles are recomputed only when the removal leaves a single node in the children element;
     * removals that leave other rows behind do not update them.
     */
    protected void childRemoved(ViewEntryGadget gadget) {
        // the placeholder is the only child node left
        if (fChildrenElement.childNodes.length == 1 && fEmptyPlanPlaceholderGadget != null) {
            updateStyles(fViewEntry);
        }
    }
}
