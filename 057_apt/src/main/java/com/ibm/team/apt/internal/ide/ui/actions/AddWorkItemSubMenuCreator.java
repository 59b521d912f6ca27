/*
 * Workbench pulldown delegate that rebuilds the "add work item" submenu each time it is shown.
 * getMenu returns a menu holding a disabled placeholder item. A show listener then discards the
 * current items and refills the menu from a fresh MenuManager. createMenuManager inspects the
 * active part, which may be an IterationPlanEditor or a MyWorkView. It either adds one disabled
 * NoActionAvailable entry explaining why nothing applies, or fills in one action per work item
 * type plus a configure action. init must have been called before the menu is first shown, since
 * createMenuManager reads the stored window.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.editor.IterationPlanEditor;
import com.ibm.team.apt.internal.ide.ui.editor.OutlinePage;
import com.ibm.team.apt.internal.ide.ui.mywork.MyWorkView;
import com.ibm.team.apt.internal.ide.ui.mywork.SectionMyWorkChanges;

import java.util.Collection;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

public class AddWorkItemSubMenuCreator implements IWorkbenchWindowPulldownDelegate2 {

    /**
     * Stored by init and read on every menu show to find the active part.
     */
    private IWorkbenchWindow fWindow;
        
    public void init(IWorkbenchWindow window) {
        fWindow= window;
    }

    public void dispose() {
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    /**
     * Pressing the button itself does nothing; all behaviour comes from the pulldown menu.
     */
    public void run(IAction action) {
    }

    public Menu getMenu(Menu parent) {
        final Menu result= new Menu(parent);
        result.addMenuListener(new MenuListener() {
            public void menuShown(MenuEvent e) {
                // dispose the menu items previously added
                for (MenuItem item : result.getItems()) {
                    item.dispose();
                }
                final IMenuManager manager = createMenuManager();
                // Items are filled at consecutive indices so the menu keeps the manager's order.
                int index = 0;
                for (IContributionItem ci : manager.getItems()) {
                    ci.fill(result, index++);
                }
            }
            public void menuHidden(MenuEvent e) {
            }
        });
        
        // add a dummy menu item so that the submenu can be opened
        final MenuItem item = new MenuItem(result, SWT.PUSH);
        // The placeholder is disabled so it cannot be chosen, and it is replaced on the first show
        // by the listener.
        item.setEnabled(false);
        item.setText(Messages.AddWorkItemSubMenuCreator_NOT_APPLICABLE);
        
        return result;
    }

    /**
     * Only the submenu form is supported; a menu for a control is never provided.
     */
    public Menu getMenu(Control parent) {
        return null;
    }

    private IMenuManager createMenuManager() {
        final IWorkbenchPart activePart = fWindow.getActivePage().getActivePart();
        final IterationPlanEditor editor = activePart instanceof IterationPlanEditor ? (IterationPlanEditor) activePart : null;
        final MyWorkView view = activePart instanceof MyWorkView ? (MyWorkView) activePart : null;
        
        // The manager id is the same command id used below to look up the key binding.
        final MenuManager result = new MenuManager("", "com.ibm.team.apt.actions.iterationPlan.add.below") { //$NON-NLS-1$ //$NON-NLS-2$
            @Override
            public String getMenuText() {
                // When the binding service has an active binding for the add-below command, the
                // formatted shortcut is appended after a tab. Otherwise the plain menu text is
                // returned.
                String shortcut = null;
                final IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
                if (bindingService != null) {
                    shortcut = bindingService.getBestActiveBindingFormattedFor("com.ibm.team.apt.actions.iterationPlan.add.below"); //$NON-NLS-1$
                }
                if (shortcut != null) {
                    return super.getMenuText() + '\t' + shortcut;
                }                
                else {
                    return super.getMenuText();
                }
            }
        };
        // Created up front but added only when no work item type action was filled in.
        final NoActionAvailable noAction = new NoActionAvailable(Messages.AddWorkItemSubMenuCreator_NO_WORK_ITEM_TYPE_AVAILABLE);
        if (editor != null) {
            // In the editor, adding is offered only while the outline page is active; any other
            // page produces a single explanatory entry.
            if (!(editor.getActivePageInstance() instanceof OutlinePage)) {
                // our IterationPlanEditor has multiple pages but we only provide this option for one
                result.add(new NoActionAvailable(Messages.AddWorkItemSubMenuCreator_PLANNED_ITEMS_PAGE_NOT_ACTIVE));
                return result;
            }
        }
        if (view != null) {
            // work item actions are not available in the changes section
            if (view.getCurrentSection() instanceof SectionMyWorkChanges) {
                result.add(new NoActionAvailable(Messages.AddWorkItemSubMenuCreator_PLANNING_SECTION_NOT_ACTIVE));
                return result;
            }
        }
        // When the active part is neither the editor nor the view, both stay null and the menu
        // explains that no plan part is active.
        PlanViewModel viewModel= null;
        IWorkbenchSite site= null;
        if (editor != null) {
            viewModel = editor.getOutlinePage().getViewModel();
            site = editor.getSite();
        }
        else if (view != null) {
            viewModel = view.getCurrentSection().getViewModel();
            site = view.getSite();
        }
        if (viewModel != null && site != null) {
            final Collection<?> selectedElements = viewModel.getSelectedElements();
            // Exactly one selected element is required; zero or several selected elements produce
            // an explanatory entry instead of type actions.
            if (selectedElements.size() != 1) {
                result.add(new NoActionAvailable(Messages.AddWorkItemSubMenuCreator_NO_ELEMENT_SELECTED));
                return result;
            }
            // fillContextMenu reports how many type actions it added. The configure action is
            // appended only when that count is at least one, otherwise the no-type entry is shown.
            final int count = WorkItemTypeSelectionAction.fillContextMenu(result, site, viewModel);
            if (count > 0) {
                WorkItemTypeSelectionAction.addConfigureAction(result, site, viewModel);
            }
            else {
                result.add(noAction);
            }
        }
        else {
            result.add(new NoActionAvailable(Messages.AddWorkItemSubMenuCreator_NO_PLAN_PART_ACTIVE));
        }
        return result;
    }

}
