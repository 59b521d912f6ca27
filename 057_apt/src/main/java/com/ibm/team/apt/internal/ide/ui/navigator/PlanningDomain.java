/*
 * Navigator domain for plans. It claims the domain itself, plan records and planning folders,
 * creates its label and content providers lazily, and disposes whichever ones were created. For a
 * single selected subtree root or planning folder it adds a new-plan entry to the "jazz.new"
 * submenu; other selections fall back to the superclass menu. Opening a selection opens the editor
 * for the first plan record found, and the sorter keeps pending-update placeholders at the top.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaCategory;

import java.util.Iterator;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class PlanningDomain extends Domain {

    private PlanningLabelProvider fLabelProvider;
    private PlanningContentProvider fContentProvider;

    /**
     * The domain object is its own root element, which contains also accepts.
     */
    public Object getRoot() {
        return this;
    }

    public boolean contains(Object element) {
        if (element instanceof PlanningDomain || element instanceof IIterationPlanRecord || element instanceof PlanningDomainFolder) {
            return true;
        }
        return false;
    }

    public ITreePathLabelProvider getLabelProvider() {
        if (fLabelProvider == null) {
            fLabelProvider = new PlanningLabelProvider();
        }

        return fLabelProvider;
    }

    public ITreePathContentProvider getContentProvider() {
        if (fContentProvider == null) {
            // The content provider is given this domain. It is created once and reused, so dispose
            // releases the same instance every caller got.
            fContentProvider = new PlanningContentProvider(this);
        }

        return fContentProvider;
    }

    public boolean supportsCategory(Category category) {
        return category instanceof IProcessAreaCategory;
    }

    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        // An empty or multi-element selection gets only the superclass entries.
        if (selection.size() != 1) {
            super.contributeContextMenuActions(manager, selection);
            return;
        }

        Object element = selection.getFirstElement();
        IWorkbenchPartSite workbenchPartSite = getWorkbenchPart().getSite();
        if ((element instanceof DomainSubtreeRoot) || (element instanceof PlanningDomainFolder)) {
            IMenuManager menu = manager.findMenuUsingPath("jazz.new"); //$NON-NLS-1$
            // If the menu manager has no "jazz.new" submenu, no new-plan entry is added anywhere.
            if (menu != null) {
                menu.appendToGroup("group1", //$NON-NLS-1$
                        new NewIterationPlanAction(workbenchPartSite.getWorkbenchWindow().getWorkbench(), selection));
            }
        } else {
            super.contributeContextMenuActions(manager, selection);
        }
    }

    public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
        if (selection.isEmpty()) {
            return false;
        }
        // Only the first plan record in iteration order is opened. For example, selecting a
        // folder, plan A and plan B opens A alone and returns true.
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof IIterationPlanRecord) {
                PlanningUIPlugin.openIterationPlanEditor((IIterationPlanRecord) element, site.getWorkbenchWindow().getActivePage());
                return true;
            }
        }
        return false;
    }

    public ViewerSorter getSorter() {
        return new ViewerSorter() {
            // Ranks are 1 for pending placeholders, 2 for plan record handles and 3 for planning
            // folders; anything else gets the superclass category.
            public int category(Object element) {
                if (element instanceof PendingUpdateAdapter) {
                    return 1;
                }
                if (element instanceof IIterationPlanRecordHandle) {
                    return 2;
                }
                if (element instanceof PlanningDomainFolder) {
                    return 3;
                }
                return super.category(element);
            }

            // Any pending placeholder sorts before any other element. Every other pair, including
            // two placeholders, compares equal, so this comparison does not reorder them.
            public int compare(Viewer viewer, Object e1, Object e2) {
                boolean pending1 = e1 instanceof PendingUpdateAdapter;
                boolean pending2 = e2 instanceof PendingUpdateAdapter;
                if (pending1 && pending2) {
                    return 0;
                } else if (pending1) {
                    return -1;
                } else if (pending2) {
                    return 1;
                }
                return 0;
            }
        };
    }

    public void dispose() {
        // These null checks are needed because each provider exists only once its getter has been
        // called.
        if (fContentProvider != null) {
            fContentProvider.dispose();
        }
        if (fLabelProvider != null) {
            fLabelProvider.dispose();
        }
        super.dispose();
    }
}
