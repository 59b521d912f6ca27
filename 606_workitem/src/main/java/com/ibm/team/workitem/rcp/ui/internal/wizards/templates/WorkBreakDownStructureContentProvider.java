/*
 * Supplies a JFace tree viewer with work-breakdown elements, fetching the children of elements
 * still marked unloaded in the background through a DeferredTreeContentManager. Root elements come
 * straight from a collection input. When an unloaded element is expanded, the manager calls the
 * inner adapter's fetchDeferredChildren, which asks the IElementLoader for children, marks the
 * element loaded and hands the result to the collector. ElementLoader alternates levels: a
 * relation gets one child per fetched work item, and a work item gets one child per relation that
 * has items. inputChanged must run before getChildren or hasChildren, since it creates the manager
 * they use.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.internal.viewer.IRelation;
import com.ibm.team.workitem.rcp.ui.internal.viewer.LinkRelationProvider;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.WorkBreakDownStructure.Element;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Lazy loading content-provider using Eclipse's DeferredTreeContentManager.
 * 
 */
public class WorkBreakDownStructureContentProvider implements ITreeContentProvider {

	private final IElementLoader fLoader;
	/**
	 * Null until the first inputChanged call.
	 */
	private DeferredTreeContentManager fDeferred;

	public WorkBreakDownStructureContentProvider(IElementLoader loader) {
		fLoader = loader;
	}

	public void dispose() { //do nothing
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A new manager is built on each input change for the given viewer, which must be an
		// AbstractTreeViewer or the cast fails; every element gets the same deferred adapter,
		// whatever its type.
		fDeferred = new DeferredTreeContentManager((AbstractTreeViewer)viewer) {
			protected IDeferredWorkbenchAdapter getAdapter(Object element) {
				return new DeferredWorkBreakdownElementAdapter();
			}
		};

	}

	public Object[] getElements(Object inputElement) {
		// Only the first entry is type-checked; an empty collection, or one whose first entry is
		// not an Element, yields no roots.
		if (inputElement instanceof Collection<?> && !((Collection<?>)inputElement).isEmpty() && 
				((Collection<?>)inputElement).iterator().next() instanceof Element<?,?>) {
			return ((Collection<?>)inputElement).toArray();
		}
		return new Object[0];
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement != null && parentElement instanceof Element<?,?>) {
			Element<?,?> element = (Element<?,?>) parentElement;
			// An unloaded element gets the manager's placeholder and a background fetch; a loaded
			// one returns its children directly.
			if (element.isUnloaded()) {
				return fDeferred.getChildren(parentElement);
			}
			return element.getChildren().toArray(new Object[0]);
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		if (element instanceof Element<?,?>) {
			return ((Element<?,?>)element).getParent();
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		// The overridden getAdapter never returns null and its adapter's isContainer is true, so
		// every element is shown as expandable until fetched.
		return fDeferred.mayHaveChildren(element);
	}
	
	/**
	 * Interface used by this adapter to load children when required.
	 */
	public interface IElementLoader {
		public Element<?,?>[] loadChildren(Element<?,?> parent);
	}
	
	public static class ElementLoader implements IElementLoader {

		/**
		 * Work items whose relations were already loaded, so a work item appearing under several
		 * relations has its relations loaded on the first expansion only.
		 */
		private final Set<IWorkItem> fVisitedItems;
		
		private final CreateWorkItemTemplateWizard fWizard;
		private final LinkRelationProvider fRelationProvider;
		private final IAuditableClient fAuditableClient;
		
		public ElementLoader(CreateWorkItemTemplateWizard wizard) {
			fVisitedItems = new HashSet<IWorkItem>();
			fWizard = wizard;
			fRelationProvider = fWizard.getLinkRelationProvider();
			fAuditableClient = (IAuditableClient)fWizard.getRepository().getClientLibrary(IAuditableClient.class);
		}

		@SuppressWarnings("unchecked")
		public Element<?, ?>[] loadChildren(Element<?, ?> element) {
			if (element.isRelation()) {
				return loadItemsForRelation((Element<IRelation, IWorkItem>) element);
			}
			return loadRelationsForItemIfNotDuplicate((Element<IWorkItem, IRelation>) element);
		}
		
		private Element<?,?>[] loadItemsForRelation(Element<IRelation, IWorkItem> element) {
			List<IWorkItemHandle> handles = element.getData().getItems();
			try {
				// All handles are fetched in one call; a repository failure is swallowed and the
				// element's existing children are returned.
				List<IWorkItem> items = fAuditableClient.fetchCurrentAuditables(handles, IWorkItem.FULL_PROFILE, new NullProgressMonitor());
				for (IWorkItem item : items) {
					Element<IWorkItem, IRelation> newElement = getWorkBreakdownStructure().createElement(item);
					newElement.setParent(element);
				} 
			} catch (TeamRepositoryException e) { /* nothing found */ }
			// The result is read back from the element's children, not from the fetched list.
			return element.getChildren().toArray(new Element<?,?>[0]);
		}
		
		private Element<?,?>[] loadRelationsForItemIfNotDuplicate(Element<IWorkItem, IRelation> element) {
			try {
				IWorkItem item = element.getData();			
				// A later copy of an already visited item loads nothing and returns only the
				// children it already has.
				if (!fVisitedItems.contains(item)) {
					loadRelationsForItem(element);
				}
			} catch (TeamRepositoryException e) { /* nothing found */ }
			return element.getChildren().toArray(new Element<?,?>[0]);			
		}
		
		private void loadRelationsForItem(Element<IWorkItem, IRelation> element) throws TeamRepositoryException {
			List<IRelation> relations = fRelationProvider.getRelations(element.getData(), new NullProgressMonitor());
			for (IRelation relation : relations) {
				// Relations without items are skipped, so no empty relation nodes appear.
				if (!relation.getItems().isEmpty()) {
					Element<IRelation, IWorkItem> newElement = getWorkBreakdownStructure().createElement(relation);
					newElement.setParent(element);
				}
			}
			// The item is marked visited only after all its relations were added; if getRelations
			// throws, it stays unmarked and a later expansion retries.
			fVisitedItems.add(element.getData());
		
		}
		
		private WorkBreakDownStructure getWorkBreakdownStructure() {
			return fWizard.getResolvedInput();
		}
	 
	}
	
	private class DeferredWorkBreakdownElementAdapter implements IDeferredWorkbenchAdapter {

		public Object[] getChildren(Object element) {
			assert (false) : "Unexpected call to IDeferredWorkbenchAdapter.getChildren"; //$NON-NLS-1$
			return new Object[0];
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			assert (false) : "Unexpected call to getImageDescriptor"; //$NON-NLS-1$
			return null;
		}

		public String getLabel(Object element) {
			assert (false) : "Unexpected call to getImageDescriptor"; //$NON-NLS-1$
			return null;
		}

		public Object getParent(Object element) {
			assert (false) : "Unexpected call to getParent"; //$NON-NLS-1$
			return null;
		}
		
		/**
		 * Loads first, then marks the element loaded, so later getChildren calls read its children
		 * directly instead of fetching again.
		 */
		public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
			if (object != null && object instanceof Element<?,?>) {
				Element<?,?> element = (Element<?,?>) object;
				Element<?, ?>[] loadedElements = fLoader.loadChildren(element);
				element.setLoaded();
				collector.add(loadedElements, monitor);
			}
		}

		public boolean isContainer() {
			return true;
		}

		public ISchedulingRule getRule(Object object) {
			// No scheduling rule, so fetch jobs for different elements are not serialized by a
			// rule.
			return null;
		}
	}
	
}
