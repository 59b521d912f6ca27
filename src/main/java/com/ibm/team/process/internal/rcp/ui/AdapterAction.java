/*
 * A JFace action whose behaviour depends on a type string: it tracks the workbench selection,
 * adapts a single selected element to IMenuOperationTarget through the platform adapter manager,
 * and lets that target supply the label, enablement and operation. When no target accepts, it
 * falls back, depending on the type, to the properties dialog, or to refreshing or opening through
 * the active part. selectionChanged recomputes text and enabled state on each selection update,
 * and run checks the same conditions in the same order, so the first branch that applies wins. The
 * first constructor registers the action as a listener on the site's selection provider, and
 * dispose removes it.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.IOpener;
import com.ibm.team.process.rcp.ui.IRefreshable;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import java.util.Collection;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.internal.dialogs.PropertyPageContributorManager;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class AdapterAction extends Action implements ISelectionChangedListener {

    private IStructuredSelection fSelection;
    private IMenuOperationTarget fMenuTarget;
    private final String fType;
    private final IWorkbenchSite fSite;
    private String fDefaultText;

    /**
     * Stores the current selection directly, without recomputing label or enablement, so those
     * keep their initial values until the first change event arrives.
     */
    public AdapterAction(String text, String type, IWorkbenchSite site) {
        super(text);
        fDefaultText = text;
        setId(type);
        fType = type;
        fSite = site;
        intialize();
        fSite.getSelectionProvider().addSelectionChangedListener(this);
        fSelection = (IStructuredSelection) fSite.getSelectionProvider().getSelection();
        if (fSelection == null)
            fSelection = new StructuredSelection();
    }

    /**
     * Takes one snapshot of the given provider's selection and derives label and enablement from
     * it. No listener is registered, so this state stays fixed unless selectionChanged is called
     * again.
     */
    public AdapterAction(String text, String type, IWorkbenchSite site, ISelectionProvider selectionProvider) {
        super(text);
        fDefaultText = text;
        setId(type);
        fType = type;
        fSite = site;
        intialize();
        
        ISelection selection = selectionProvider.getSelection();
        selectionChanged(selection);
    }
    
    /**
     * Binds the type to a workbench command id so that key bindings reach this action. Delete and
     * refresh also get icons. Types are compared by reference, so a branch only matches when the
     * same string constant or interned literal was passed.
     */
    private void intialize() {
        if (fType == IMenuOperationTarget.PROPERTIES) {
            setActionDefinitionId(IWorkbenchCommandConstants.FILE_PROPERTIES);            
        } else if (fType==IMenuOperationTarget.DELETE) {
            setActionDefinitionId("org.eclipse.ui.edit.delete");
            ISharedImages sharedImages = fSite.getWorkbenchWindow().getWorkbench().getSharedImages();
            setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
            setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
        } else if (fType == IMenuOperationTarget.REFRESH) {
            setActionDefinitionId(IWorkbenchCommandConstants.FILE_REFRESH);
            setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/copied/elcl16/refresh_co.gif"));
        } else if (fType == "jazz.rename") {
            setActionDefinitionId(IWorkbenchCommandConstants.FILE_RENAME);
        }
    }
    
    /**
     * Branches are tried in the same priority that selectionChanged uses for enablement: menu
     * target, then properties dialog, then refresh, then open.
     */
    public void run() {
        if (fMenuTarget != null && fMenuTarget.canDoOperation(fType, fSelection)) {
            fMenuTarget.doOperation(fType, fSite, fSelection);
        } else if (enabledForProperties(fSelection)) {
            // The dialog reads the selection through a minimal provider that only returns the
            // current fSelection and ignores setters and listeners.
            PropertyDialogAction propertyAction = new PropertyDialogAction(fSite, new ISelectionProvider() {

                public void setSelection(ISelection selection) {
                }

                public void removeSelectionChangedListener(ISelectionChangedListener listener) {
                }

                public ISelection getSelection() {
                    return fSelection;
                }

                public void addSelectionChangedListener(ISelectionChangedListener listener) {
                }
            });
            propertyAction.run();
        } else if (enabledForRefresh()) {
            // The cast relies on enabledForRefresh having just confirmed that the active part is
            // IRefreshable.
            IWorkbenchPart part = fSite.getPage().getActivePart();
            ((IRefreshable) part).refresh();
        } else if (enableForOpen()) {
            IWorkbenchPart part = fSite.getPage().getActivePart();
            ((IOpener) part).openSelection(fSelection);
        }
    }
    
    public void dispose() {
        fSite.getSelectionProvider().removeSelectionChangedListener(this);
    }

    public void selectionChanged(SelectionChangedEvent event) {
        selectionChanged(event.getSelection());
    }
    
    /**
     * A null selection becomes an empty one. A DomainSelection is unwrapped to its original
     * selection, so adaptation sees the underlying elements.
     */
    private void selectionChanged(ISelection selection) {
        if (selection == null)
            selection = new StructuredSelection();
        fSelection = (IStructuredSelection) selection;
        if (fSelection instanceof DomainSelection) {
            fSelection = ((DomainSelection)fSelection).getOriginal();
        }
        // Only a one-element selection is adapted to a menu target.
        if (fSelection.size() == 1)
            fMenuTarget = getMenuAdapter(fSelection.getFirstElement());
        // The label comes from the target's label for this type when it gives one, and otherwise
        // from the constructor text.
        String text = fDefaultText;
        if (fMenuTarget != null) {
            String targetText = fMenuTarget.getLabel(fType);
            if (targetText != null)
                text = targetText;
        }
        setText(text);
        // The action is enabled when any of the four branches in run would act.
        setEnabled((fMenuTarget != null && fMenuTarget.canDoOperation(fType, fSelection)) || enabledForProperties(fSelection) || enabledForRefresh() || enableForOpen());
    }

    private boolean enableForOpen() {
        if (fType == "jazz.open") {
            IWorkbenchPart part = fSite.getPage().getActivePart();
            return (part instanceof IOpener);
        }
        return false;
    }

    private boolean enabledForRefresh() {
        if (fType == IMenuOperationTarget.REFRESH) {
            IWorkbenchPart part = fSite.getPage().getActivePart();
            return (part instanceof IRefreshable);
        }
        return false;
    }

    /**
     * Returns true only for the properties type with exactly one selected element that has at
     * least one applicable property page contributor.
     */
    private boolean enabledForProperties(IStructuredSelection selection) {
        if (fType == IMenuOperationTarget.PROPERTIES && selection != null && selection.size() == 1)
            return !getApplicableContributors(selection.getFirstElement()).isEmpty();
        return false;
    }
    
    private Collection getApplicableContributors(Object element) {
        return PropertyPageContributorManager.getManager().getApplicableContributors(element);
    }
    
    /**
     * The adapter manager returns null when the element cannot be adapted, so callers check for
     * null.
     */
    private IMenuOperationTarget getMenuAdapter(Object element) {
        IAdapterManager manager = Platform.getAdapterManager();
        return (IMenuOperationTarget) manager.getAdapter(element, IMenuOperationTarget.class);
    }

    public String getType() {
        return fType;
    }
        
}
