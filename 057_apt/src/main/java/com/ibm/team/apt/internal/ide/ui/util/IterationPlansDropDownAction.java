/*
 * Builds a drop-down menu of iteration plans that opens the chosen plan in its editor. Plan
 * handles are either given up front or fetched from the owner and iteration on the first slow
 * resolve. The slow path fetches each plan's name, iteration, owner and plan type, builds display
 * objects sorted by name, and records them in a bounded cache. The fast path reuses that cache
 * only when it holds every wanted handle. Menu images come from a resource manager created with
 * the first item and released when the menu is disposed.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.icu.text.Collator;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.ValueSetDropDownAction;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.workitem.common.IAuditableCommonProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;

public class IterationPlansDropDownAction extends ValueSetDropDownAction<IterationPlanDisplayObject> {
    
    private static final int MAXIMUM_PLAN_CACHE_SIZE = 50;
    /**
     * Insertion-ordered map whose eviction hook drops the oldest inserted entry once a put pushes
     * the size past the limit, e.g. the 51st distinct plan evicts the first; re-putting an
     * existing key does not move it.
     */
    private LinkedHashMap<IIterationPlanRecordHandle, IterationPlanDisplayObject> fCache = new LinkedHashMap<IIterationPlanRecordHandle, IterationPlanDisplayObject>() {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<IIterationPlanRecordHandle, IterationPlanDisplayObject> eldest) {
            if (size() > MAXIMUM_PLAN_CACHE_SIZE) {
                return true;
            }
            return false;
        }
    };
    /**
     * Stays null with the owner/iteration constructor until slowResolveValues fills it; both
     * resolve paths branch on that.
     */
    private ItemList<IIterationPlanRecordHandle> fPlanHandles;

    private IIterationHandle fIteration;

    private IProcessAreaHandle fOwner;

    private IWorkbenchPage fPage;

    private ResourceManager fResources;

    public IterationPlansDropDownAction(IWorkbenchPage page, IProcessAreaHandle owner, IIterationHandle iteration) {
        Assert.isNotNull(page);
        fPage= page;
        fOwner= owner;
        fIteration= iteration;
    }

    /**
     * The raw cast lets a list of any handle subtype be copied into a list typed by the base
     * handle interface.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public IterationPlansDropDownAction(IWorkbenchPage page, List<? extends IIterationPlanRecordHandle> planHandles) {
        Assert.isNotNull(page);
        Assert.isNotNull(planHandles);
        fPage= page;
        fPlanHandles= new ItemArrayList<IIterationPlanRecordHandle>((Collection) planHandles, CMode.CURRENT);
    }

    /**
     * Disposing the manager frees every image it created for the menu's items; nulling it makes
     * the next createMenuItem build a fresh one.
     */
    protected void menuDisposed() {
        if (fResources != null) {
            fResources.dispose();
            fResources= null;
        }
    }

    protected MenuItem createMenuItem(Menu menu, IterationPlanDisplayObject object) {
        // Created lazily because the display is only known from the menu being filled.
        if (fResources == null) {
            fResources= new LocalResourceManager(JFaceResources.getResources(menu.getDisplay()));
        }
        StringBuilder text= new StringBuilder();
        // Ampersands are doubled so SWT shows them literally rather than as mnemonic markers, e.g.
        // plan "R&D" in "Sprint 1" becomes "R&&D [Sprint 1]".
        text.append(object.getPlanName().replace("&", "&&")); //$NON-NLS-1$//$NON-NLS-2$
        text.append(' ').append('[').append(object.getIterationLabel().replace("&", "&&")).append(']');//$NON-NLS-1$
        MenuItem item= new MenuItem(menu, SWT.PUSH);
        item.setText(text.toString());
        item.setImage(fResources.createImage(object.getIcon()));
        return item;
    }

    protected void setValue(IterationPlanDisplayObject data) {
        PlanningUIPlugin.openIterationPlanEditor(data.getPlanHandle(), fPage);
    }

    /**
     * Returns null while the handles are still unknown or when any wanted handle is missing from
     * the cache; otherwise it returns every cached object, in cache insertion order.
     */
    protected List<IterationPlanDisplayObject> fastResolveValues() {
        if (fPlanHandles == null) {
            return null;
        }
        ItemArrayList<IIterationPlanRecordHandle> list= new ItemArrayList<IIterationPlanRecordHandle>(fCache.keySet(), CMode.CURRENT);
        if (list.containsAll(fPlanHandles)) {
            return new ArrayList<IterationPlanDisplayObject>(fCache.values());
        }
        return null;
    }

    protected List<IterationPlanDisplayObject> slowResolveValues(IProgressMonitor monitor) throws TeamRepositoryException {
        // With known handles the budget is two ticks per plan, e.g. 3 plans give 6; with unknown
        // handles it starts at 2 and is reset once the fetched count is known.
        int ticks= fPlanHandles == null ? 2 : fPlanHandles.size() * 2;
        SubMonitor progress= SubMonitor.convert(monitor, ticks);
        if (fPlanHandles == null) {
            List<IIterationPlanRecordHandle> records= ((IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(fOwner)).fetchIterationPlanRecords(Arrays
                .asList(fOwner), fIteration, progress.newChild(1));
            fPlanHandles= new ItemArrayList<IIterationPlanRecordHandle>(records, CMode.CURRENT);
            // Work is rebased on the fetched count, e.g. 4 records give 12 remaining ticks.
            progress.setWorkRemaining(fPlanHandles.size() * 3);
        }
        List<IterationPlanDisplayObject> result= new ArrayList<IterationPlanDisplayObject>(fPlanHandles.size());
        for (IIterationPlanRecordHandle planHandle : fPlanHandles) {
            IItemManager manager= PlanningClientPlugin.getTeamRepository(planHandle).itemManager();
            // Only the four properties read below are fetched, not the whole record.
            IIterationPlanRecord plan= (IIterationPlanRecord) manager.fetchPartialItem(planHandle, 0, Arrays.asList(
                IIterationPlanRecord.NAME_PROPERTY,
                IIterationPlanRecord.ITERATION_PROPERTY,
                IIterationPlanRecord.OWNER_PROPERTY,
                IIterationPlanRecord.PLAN_TYPE_PROPERTY), progress.newChild(1));
            IIteration iteration= (IIteration) manager.fetchPartialItem(plan.getIteration(), 0, Iterations.UI_PROFILE.getProperties(), progress
                .newChild(1));

            // The owner's process is needed to look up the plan type, whose descriptor becomes the
            // menu icon.
            IAuditableCommonProcess process= PlanningClientPlugin.getAuditableClient(planHandle).getProcess(plan.getOwner(), progress.newChild(1));
            IPlanType planType= PlanningClientPlugin.getIterationPlanClient(planHandle).findPlanType(process, plan.getPlanType(), progress.newChild(1));
            IterationPlanDisplayObject object= new IterationPlanDisplayObject(planHandle, plan.getName(), PlanningUI.getImageDescriptor(planType), iteration
                .getLabel());
            // Each resolved plan is cached so a later fastResolveValues can skip these fetches.
            fCache.put(planHandle, object);
            result.add(object);
        }
        // Sorting uses a locale-aware collator on plan names, so ordering follows language rules
        // rather than raw character codes.
        Collections.sort(result, new Comparator<IterationPlanDisplayObject>() {
            Collator collator= CollatorCache.getInstance();

            public int compare(IterationPlanDisplayObject o1, IterationPlanDisplayObject o2) {
                return collator.compare(o1.getPlanName(), o2.getPlanName());
            }
        });
        return result;
    }
}
