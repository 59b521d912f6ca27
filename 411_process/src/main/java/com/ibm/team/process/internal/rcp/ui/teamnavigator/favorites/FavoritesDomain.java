/*
 * Presents favorites as a team navigator domain, and passes nearly all of its work to a
 * FavoritesDomainImplementation that is built with a reference back to this domain. Content,
 * labels, sorting, containment, model conversion and context menus come straight from that
 * implementation. Drop calls first unwrap a DomainSelection to reach its original selection.
 * Opening selected items is the one call that goes to FavoritesAdapterFactory instead. The
 * implementation receives the workbench part in configure and is disposed before the base domain.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.favorites;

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

public class FavoritesDomain extends Domain implements IViewerSettable {
	
	/**
	 * Created when the domain is constructed, with this domain as its owner; every provider, drop,
	 * menu and sorter call below is answered by this one instance.
	 */
	private FavoritesDomainImplementation fImplementation = new FavoritesDomainImplementation(this);

	ITreePathLabelProvider fLabelProvider;
	ITreePathContentProvider fContentProvider;
	TreeViewer fViewer;
	ViewerSorter fSorter;

	public void configure(IWorkbenchPart part, Category category, IConnectedProjectAreaRegistry registry) {
		super.configure(part, category, registry);
		// Runs after super.configure, so the implementation gets the part only once the base
		// domain is set up.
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
	
	public boolean validateDrop(Object target, ISelection selection, int operation) {
		// A selection that is not structured is refused. For a DomainSelection, the implementation
		// receives both the wrapped selection and its original; for any other structured selection
		// the original is null.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			
			IStructuredSelection originalSelection = null;
			if (selection instanceof DomainSelection) {
				DomainSelection domainSelection = (DomainSelection)selection;
				originalSelection = domainSelection.getOriginal();
			}
			
			return fImplementation.validateDrop(target, structuredSelection, originalSelection, operation);
		}
		return false;
	}

	public int getSupportedOperationsForSelection(ISelection selection) {
		IStructuredSelection strsel = null;
		// Here a DomainSelection is replaced by its original instead of being passed with it. A
		// selection of neither kind returns 0.
		if (selection instanceof DomainSelection) {
			strsel = ((DomainSelection)selection).getOriginal();
		} else if (selection instanceof IStructuredSelection) {
			strsel = (IStructuredSelection)selection;
		}
		if (strsel != null)
			return fImplementation.getSupportedOperationsForSelection(strsel);
		return 0;
	}

	public boolean performDrop(Object target, ISelection selection, int operation) {
		// Unwraps the selection the same way validateDrop does, so validation and the actual drop
		// see the same arguments.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			
			IStructuredSelection originalSelection = null;
			if (selection instanceof DomainSelection) {
				DomainSelection domainSelection = (DomainSelection)selection;
				originalSelection = domainSelection.getOriginal();
			}
			
			return fImplementation.performDrop(target, structuredSelection, originalSelection, operation);
		}
		return false;
	}
	
	public Object convertToModel(Object object) {
		return fImplementation.convertToModel(object);
	}

	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		// Opening skips the implementation and calls FavoritesAdapterFactory's static open
		// directly.
		return FavoritesAdapterFactory.open(site, selection);
	}

	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
		fImplementation.contributeContextMenuActions(manager, selection);
	}
	public void dispose() {
		// The implementation is released before the base domain's own disposal.
		fImplementation.dispose();
		super.dispose();
	}

	public void setViewer(TreeViewer viewer) {
		// Only stored in the field; the viewer is not handed to the implementation.
		this.fViewer = viewer;
	}

	public ViewerSorter getSorter() {
		return fImplementation.getSorter();
	}

}
