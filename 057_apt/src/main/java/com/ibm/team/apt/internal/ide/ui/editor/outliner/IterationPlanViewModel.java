/*
 * Adapts the generic plan view model to iteration plans. It narrows the input and the outline
 * settings to the iteration-plan types and builds the outline's context menu through a
 * PlanItemActionGroup. It also tells registered sort listeners whether the outline order still
 * follows the sort. A resort run inside a model update reports sorted as true once the update
 * ends, and each move through the update accessor reports sorted as false. The action group exists
 * only after hookContextMenu has run, so getAction, getActions and dispose depend on that call
 * coming first. setInput works before it and forwards input changes once the group exists.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.actions.OpenUserAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;
import com.ibm.team.apt.internal.ide.ui.common.structure.OwnerElement;
import com.ibm.team.apt.internal.ide.ui.editor.PlanItemActionGroup;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.Collection;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPartSite;

public class IterationPlanViewModel extends PlanViewModel {

    /**
     * Created in hookContextMenu and set back to null in dispose; setInput checks for null, but
     * getAction, getActions and dispose use it directly, so they require hookContextMenu to have
     * run.
     */
    private PlanItemActionGroup fActionGroup;
    /**
     * Holds the SortListener instances told about sorting changes; fireSortingChanged iterates a
     * snapshot taken from it.
     */
    private ListenerList fSortListeners = new ListenerList();

    public IterationPlanViewModel(IPlanOutlineSettings settings) {
        super(settings);
    }
    
    @Override
    public ResolvedIterationPlan getInput() {
        return (ResolvedIterationPlan) super.getInput();
    }
    
    @Override
    public void setInput(Object newInput) {
        // Read before super.setInput replaces it, so the action group is given both the previous
        // and the new plan.
        ResolvedPlan oldInput = getInput();
        super.setInput(newInput);
        
        if (fActionGroup != null) {
            fActionGroup.inputChanged(oldInput, newInput);
        }
    }
    
    /**
     * Looks the action up in the action group, so it needs hookContextMenu to have been called
     * first.
     */
    public Action getAction(String id) {
        return fActionGroup.getAction(id);
    }

    public Action[] getActions() {
        return fActionGroup.getActions();
    }
    
    public void addSortListener(SortListener sortListener) {
        fSortListeners.add(sortListener);
    }
    
    public void removeSortListener(SortListener sortListener) {
        fSortListeners.remove(sortListener);
    }
    
    public void dispose() {
        // Clearing the input first lets the action group see the change to null before it is
        // disposed.
        setInput(null);
        
        fActionGroup.dispose();
        fActionGroup = null;
    }
    
    @Override
    public IPlanOutlineSettings getOutlineSettings() {
        return (IPlanOutlineSettings) super.getOutlineSettings();
    }

    public void hookContextMenu(final IWorkbenchPartSite site) {
        // The group is built here rather than in the constructor because it needs the workbench
        // site.
        fActionGroup = new PlanItemActionGroup(site, this);

        final MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is emptied each time it is shown, so the listener below rebuilds it from
        // scratch on every show and items are not added twice.
        menuMgr.setRemoveAllWhenShown(true);
        final Outline outline = getViewer().getOutline();
        // Action-group items come first, then named separators that act as the groups
        // "jazz.open.group", "additions" and "jazz.properties.group"; the separators must be added
        // before the appendToGroup calls below, which target them by name.
        IMenuListener menuListener = new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fActionGroup.fillContextMenu(manager);
                manager.add(new Separator("jazz.open.group")); //$NON-NLS-1$
                manager.add(new Separator());
                manager.add(new Separator("additions")); //$NON-NLS-1$
                manager.add(new Separator());
                manager.add(new Separator("jazz.properties.group")); //$NON-NLS-1$
                Collection<IViewEntry<?>> selectedEntries = getSelectedEntries();
                // The owner submenu and the open-user action are offered only when exactly one
                // entry is selected; with none or several, the menu holds only the action-group
                // items.
                if (selectedEntries.size() == 1) {
                    IViewEntry<?> firstEntry = selectedEntries.iterator().next();
                    final IContributor owner = getOwner(firstEntry);
                    if (owner != null) {
                        MenuManager ownerMenu = new MenuManager(owner.getName());
                        // Fixed selection provider that always returns the owner, so object
                        // contributions are computed for the contributor rather than the selected
                        // outline entry; its setters and listener methods do nothing because this
                        // selection never changes.
                        ISelectionProvider selectionProvider = new ISelectionProvider() {
                            public void setSelection(ISelection selection) {
                            }

                            public void removeSelectionChangedListener(
                                    ISelectionChangedListener listener) {
                            }

                            public ISelection getSelection()  {
                                return new StructuredSelection(owner);
                            }

                            public void addSelectionChangedListener(
                                    ISelectionChangedListener listener) {
                            }
                        };

                        FoundationUIUtils.contributeObjectActions(site.getPart(), ownerMenu, selectionProvider);
                        manager.appendToGroup("additions", ownerMenu); //$NON-NLS-1$
                       
                        // The open-user action is added only for owner grouping entries, not for
                        // plan items, even though both can yield an owner.
                        if (EntryUtils.isType(firstEntry, OwnerElement.class)) {
                            OpenUserAction action = new OpenUserAction(site.getPage(), owner, "com.ibm.team.apt.resource.contributor.absences"); //$NON-NLS-1$
                            manager.appendToGroup("jazz.open.group", action); //$NON-NLS-1$
                        }
                    }
                }

            }
        };
        menuMgr.addMenuListener(menuListener);
        // The same listener is registered with both the menu manager and the outline before the
        // menu is created and attached.
        outline.hookContextMenu(menuListener);

        Menu menu = menuMgr.createContextMenu(outline);
        outline.setMenu(menu);
    }

    /**
     * Takes the owner from a PlanItem or an OwnerElement and returns null for any other element;
     * it also returns null when the owner has the same item id as the plan's null owner, so such
     * entries get no owner submenu.
     */
    private IContributor getOwner(IViewEntry<?> entry) {
        IContributor result = null;
        Object element = entry.getElement();
        if (element instanceof PlanItem) {
            PlanItem planItem = (PlanItem) element;
            result = planItem.getOwner();
        } else if (element instanceof OwnerElement) {
            OwnerElement ownerElement = (OwnerElement) element;
            result = ownerElement.getOwner();
        }
        
        if (result != null && result.sameItemId(getInput().getNullOwner())) {
            return null;
        }
        
        return result;
    }

    @Override
    protected void resort() {
        // The base resort runs inside updateModel as one update, and listeners are notified
        // through executeAfterUpdate, so they see the finished order rather than a half-sorted
        // model.
        updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            public Void run(IViewModelUpdater modifier) {
                IterationPlanViewModel.super.resort();
                modifier.executeAfterUpdate(new IViewModelFunction() {
                    public void run() {
                        fireSortingChanged(true /* isSorted */);
                    }
                });
                return null;
            }
        });
    }
    
    /**
     * Iterates the array from getListeners, so listeners added or removed during notification do
     * not change the current pass; each call runs through SafeRunner with an empty
     * handleException, so one failing listener does not stop the later ones.
     */
    private void fireSortingChanged(final boolean isSorted) {
        Object[] listeners = fSortListeners.getListeners();
        for (final Object listener : listeners) {
            SafeRunner.run(new SafeRunnable() {
                public void run() throws Exception {
                    ((SortListener) listener).sortingChanged(isSorted);
                }
                
                public void handleException(Throwable e) {
                    // don't interfer with event notifications
                }
                
            });
        }
    }
    
    @Override
    protected OutlineModel.ModelUpdateAccessor createUpdateAccessor() {
        // Replaces the default accessor so that moves made during model updates report that the
        // order is no longer sorted.
        return new MoveAwareModelUpdateAccessor();
    }
    
    /**
     * Every move reports isSorted as false once the update completes, because a hand-placed
     * position no longer follows the sort order.
     */
    private class MoveAwareModelUpdateAccessor extends OutlineModel.ModelUpdateAccessor {
        @Override
        public void move(IViewEntry<?> entry, int index) {
            super.move(entry, index);
            executeAfterUpdate(new IViewModelFunction() {
                public void run() {
                    fireSortingChanged(false /* isSorted */);
                }
            });
        }
    }

    /**
     * Receives true after a resort and false after an entry has been moved.
     */
    public interface SortListener {
        void sortingChanged(boolean isSorted);
    }
    
}
