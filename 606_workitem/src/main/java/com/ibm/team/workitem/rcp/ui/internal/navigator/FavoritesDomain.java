/*
 * Plugs favorites into the team navigator as a Domain. Nearly every call is forwarded to a
 * FavoritesDomainImplementation created with this domain, which supplies the content, labels,
 * sorting, drag and drop and context menu. configure passes the workbench part on to the
 * implementation, and dispose tears the implementation down before the base class. Opening is
 * handled differently: it goes straight to FavoritesAdapterFactory.open, the same path the open
 * menu action uses.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.foundation.rcp.ui.internal.favorites.IViewerSettable;
import com.ibm.team.process.internal.rcp.ui.DomainSelection;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * {@link Domain} implementation for the Favorites Domain
 */
public class FavoritesDomain extends Domain implements IViewerSettable {
    ITreePathLabelProvider fLabelProvider;

    ITreePathContentProvider fContentProvider;

    TreeViewer fViewer;

    ViewerSorter fSorter;

    /**
     * Created by the field initializer, so it already exists when configure and the delegating
     * methods run.
     */
    private FavoritesDomainImplementation fImplementation = new FavoritesDomainImplementation(
            this);

    
    public void configure(IWorkbenchPart part, Category category,
            IConnectedProjectAreaRegistry registry) {
        super.configure(part, category, registry);
        fImplementation.setWorkbenchPart(part);
    }

    public boolean contains(Object element) {
        return fImplementation.contains(element);
    }

    public ITreePathContentProvider getContentProvider() {
        return fImplementation.getContentProvider();
    }

    public ITreePathLabelProvider getLabelProvider() {
        return fImplementation.getLabelProvider();
    }

    public Object getRoot() {
        return fImplementation.getRoot();
    }

    public boolean validateDrop(Object target, ISelection selection,
            int operation) {
        // Only structured selections can be dropped. When the selection is a DomainSelection, its
        // original selection is passed alongside it; otherwise that argument is null.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            IStructuredSelection originalSelection = null;
            if (selection instanceof DomainSelection) {
                DomainSelection domainSelection = (DomainSelection) selection;
                originalSelection = domainSelection.getOriginal();
            }
            return fImplementation.validateDrop(target, structuredSelection,
                    originalSelection, operation);
        }
        return false;
    }

    public int getSupportedOperationsForSelection(ISelection selection) {
        IStructuredSelection strsel = null;
        // The DomainSelection test comes first so its original selection is used in place of the
        // wrapper. Any other kind of selection yields 0.
        if (selection instanceof DomainSelection) {
            strsel = ((DomainSelection) selection).getOriginal();
        }
        else if (selection instanceof IStructuredSelection) {
            strsel = (IStructuredSelection) selection;
        }
        if (strsel != null) {
            return fImplementation.getSupportedOperationsForSelection(strsel);
        }
        return 0;
    }

    public boolean performDrop(Object target, ISelection selection,
            int operation) {
        // Unwraps the selection the same way validateDrop does, so the implementation gets the
        // same arguments when validating a drop and when performing it.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            IStructuredSelection originalSelection = null;
            if (selection instanceof DomainSelection) {
                DomainSelection domainSelection = (DomainSelection) selection;
                originalSelection = domainSelection.getOriginal();
            }
            return fImplementation.performDrop(target, structuredSelection,
                    originalSelection, operation);
        }
        return false;
    }

    public Object convertToModel(Object object) {
        return fImplementation.convertToModel(object);
    }

    public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
        return FavoritesAdapterFactory.open(site, selection);
    }
    
    public void contributeContextMenuActions(IMenuManager manager,
            IStructuredSelection selection) {
        fImplementation.contributeContextMenuActions(manager, selection);
    }

    public void dispose() {
        // Disposes the implementation first and then the base class, the reverse of the order in
        // configure.
        fImplementation.dispose();
        super.dispose();
    }
    
    public void setViewer(TreeViewer viewer) {
        fViewer = viewer;
    }

    public ViewerSorter getSorter() {
        return fImplementation.getSorter();
    }
}
