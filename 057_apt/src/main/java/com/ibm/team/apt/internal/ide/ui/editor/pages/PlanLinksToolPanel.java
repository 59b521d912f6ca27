/*
 * Builds the link tool panel for a plan editor page and fills the link context menus. The panel
 * has an Add drop-down button plus Open and Delete push buttons, all stacked in one column and
 * backed by actions from a PlanLinkActions made for the plan. The Add button builds a new menu on
 * every mouse press through addEmptySelectionActions and disposes it after it hides. Open and
 * Delete follow the tree viewer's selection, refreshing their action's enabled state after each
 * post-selection change. addEndpointActions builds the menu for a non-empty structured selection
 * in the same open, add, delete order.
 */
package com.ibm.team.apt.internal.ide.ui.editor.pages;

import com.ibm.team.apt.ide.core.IResolvedIterationPlanRecord;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.calm.foundation.client.linking.CALMLinkingCache;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.links.common.registry.ILinkType;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.texteditor.IUpdate;

public class PlanLinksToolPanel {

    private final CALMLinkingCache fCALMLinkingCache;
    private final PlanLinkActions fPlanLinkActions;
    /**
     * Local manager layered on the global JFace registry; the drop-down arrow image is allocated
     * through it.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

    public PlanLinksToolPanel(IResolvedIterationPlanRecord plan, CALMLinkingCache calmLinkingCache) {
        fCALMLinkingCache = calmLinkingCache;
        fPlanLinkActions = new PlanLinkActions(plan);
    }

    /**
     * Zero margins keep the buttons flush with the surrounding form, and the default one-column
     * GridLayout stacks them in the order Add, Open, Delete.
     */
    public void createToolPanel(IWorkbenchPage page, Composite parent, FormToolkit toolkit, TreeViewer treeViewer) {
        Composite toolPanel = toolkit.createComposite(parent);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        toolPanel.setLayout(layout);
        toolkit.paintBordersFor(toolPanel);

        AddLinkDropDownButton addLinkButton = new AddLinkDropDownButton(page, toolPanel, toolkit);
        addLinkButton.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        // The tree viewer is passed twice: once to fetch the action for that viewer, and once so
        // the button can listen to the viewer's selection and refresh its enabled state.
        ActionButton openLink = new ActionButton(treeViewer, fPlanLinkActions.getOpenAction(treeViewer), toolPanel, toolkit);
        openLink.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

        ActionButton deleteLink = new ActionButton(treeViewer, fPlanLinkActions.getDeleteAction(treeViewer), toolPanel, toolkit);
        deleteLink.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

        toolPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
    }

    /**
     * Both getters delegate to fPlanLinkActions with the given viewer, the same calls
     * createToolPanel makes for its buttons.
     */
    public Action getOpenLinkAction(TreeViewer treeViewer) {
        return fPlanLinkActions.getOpenAction(treeViewer);
    }

    public Action getDeleteLinkAction(TreeViewer treeViewer) {
        return fPlanLinkActions.getDeleteAction(treeViewer);
    }
    
    /**
     * Only link types whose target has a picker service description get an add action. When none
     * qualify, a single placeholder item is shown instead. The named "additions" group is appended
     * in both cases, after everything else.
     */
    public void addEmptySelectionActions(final IWorkbenchPage page, IMenuManager manager) {
        Collection<CALMLinkTypeInformation> calmLinkTypes = fCALMLinkingCache.getAvailableLinkTypes();
        boolean hasAdded = false;
        for (Iterator iterator = calmLinkTypes.iterator(); iterator.hasNext();) {
            CALMLinkTypeInformation calmLinkType = (CALMLinkTypeInformation) iterator.next();
            if (calmLinkType.hasPickerServiceDescriptionForTarget()) {
                manager.add(fPlanLinkActions.getAddAction(page, fCALMLinkingCache, calmLinkType));
                hasAdded = true;
            }
        }
        
        if (!hasAdded) {
            // Action is abstract, hence the empty anonymous subclass; its inherited run() does
            // nothing, so the item only carries the message.
            manager.add(new Action(Messages.PlanLinks_NoLinks) {});
        } else {
            manager.add(new Separator());
        }
        
        manager.add(new Separator("additions")); //$NON-NLS-1$
    }

    /**
     * Adds nothing when the selection is empty or not structured. Otherwise the order is open,
     * separator, one add action per given link type, delete, then "additions". Disabled actions
     * are left out, but the first separator is always added. A null linkTypes list just skips the
     * add actions.
     */
    public void addEndpointActions(IWorkbenchPage page, IMenuManager manager, List<ILinkType> linkTypes, IInputSelectionProvider inputProvider) {
        ISelection selection = inputProvider.getSelection();
        if (selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
            return;
        }

        IAction open = fPlanLinkActions.getOpenAction(inputProvider);
        if (open.isEnabled()) {
            manager.add(open);
        }
        manager.add(new Separator());
        if (linkTypes != null) {
            for (ILinkType linkType : linkTypes) {
                // Each ILinkType is looked up in the CALM registry to get the type information
                // that getAddAction expects.
                IAction add = fPlanLinkActions.getAddAction(page, fCALMLinkingCache, CALMLinkTypeInformationRegistry.getLinkTypeInformation(linkType));
                if (add.isEnabled()) {
                    manager.add(add);
                }
            }
        }
        IAction delete = fPlanLinkActions.getDeleteAction(inputProvider);
        if (delete.isEnabled()) {
            manager.add(delete);
        }

        manager.add(new Separator("additions")); //$NON-NLS-1$
    }

    /**
     * Push button that shows an Action's text, mirrors its enabled state and runs it when clicked.
     */
    private class ActionButton {
        private Action fAction;
        private Button fButton;
        private StructuredViewer fViewer;

        /**
         * Starts disabled with no action. The click listener reads fAction only when the button is
         * pressed, so an action set later through setAction is the one that runs.
         */
        public ActionButton(StructuredViewer viewer, String text, Composite parent, FormToolkit toolkit) {
            fViewer = viewer;
            fButton = toolkit.createButton(parent, text, SWT.NONE);
            fButton.setEnabled(false);
            fButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Enablement is checked again at click time because the button state is
                    // refreshed only for actions that implement IUpdate.
                    if (fAction != null && fAction.isEnabled()) {
                        fAction.run();
                    }
                }
            });
        }
        
        /**
         * Chains to the text constructor for the widget, then binds the action and copies its
         * current enabled state.
         */
        public ActionButton(StructuredViewer viewer, Action action, Composite parent, FormToolkit toolkit) {
            this(viewer, action.getText(), parent, toolkit);
            fAction = action;
            fButton.setEnabled(fAction.isEnabled());
            configureAction();
        }
        
        /**
         * Only IUpdate actions get a listener, because only they can recompute their own
         * enablement. Each call registers another listener; since every listener reads fAction
         * when it fires, all of them act on the current action.
         */
        private void configureAction() {
            if (fAction != null && fAction instanceof IUpdate) {
                // Post-selection events arrive after the selection settles, since JFace delays
                // them during keyboard navigation, so update() is not run on every arrow key.
                fViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
                    public void selectionChanged(SelectionChangedEvent event) {
                        ((IUpdate)fAction).update();
                        fButton.setEnabled(fAction.isEnabled());
                    }
                });
            }
        }
        
        /**
         * The action must be non-null because isEnabled() is called on it directly.
         */
        public void setAction(Action action) {
            fAction = action;
            fButton.setEnabled(fAction.isEnabled());
            configureAction();
        }
        
        public Control getControl() {
            return fButton;
        }
    }

    /**
     * Button whose label is followed by a drop-down arrow image; the right-to-left orientation
     * puts the image on the right of the text.
     */
    private class AddLinkDropDownButton {
        private Button fButton;
        
        AddLinkDropDownButton(final IWorkbenchPage page, Composite parent, FormToolkit toolkit) {
            fButton = toolkit.createButton(parent, Messages.PlanLinks_ADD, SWT.RIGHT_TO_LEFT);
            fButton.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.DROPDOWN));
            fButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    Menu menu = getMenu(fButton, page);
                    Point location = fButton.getParent().toDisplay(fButton.getLocation());
                    location.y += fButton.getBounds().height;
                    menu.setLocation(location);
                    showAndDisposeOnHide(menu);
    
                }
            });
        }
        
        public Control getControl() {
            return fButton;
        }
        
        /**
         * A new MenuManager is filled each time and its menu is created as a context menu of the
         * button.
         */
        private Menu getMenu(Control parent, IWorkbenchPage page) {
            MenuManager manager = new MenuManager();
            addEmptySelectionActions(page, manager);
            return manager.createContextMenu(parent);
        }

        /**
         * Disposal is deferred with asyncExec because the hide event can arrive before the chosen
         * item's selection is delivered. Disposing at once could destroy the item before its
         * action runs.
         */
        private void showAndDisposeOnHide(Menu menu) {
            menu.setVisible(true);
            menu.addMenuListener(new MenuAdapter() {
                public void menuHidden(MenuEvent e) {
                    e.display.asyncExec(new Runnable() {
                        public void run() {
                            e.widget.dispose();
                        }
                    });
                }
            });
        }
    }
}
