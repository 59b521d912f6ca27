/*
 * Supplies the tree shape of a permissions viewer. The model root yields categories, and each
 * category yields the operations the model lists for its identifier. Each operation yields the
 * actions the model returns for its identifier, and actions nest through their child actions. The
 * root answers directly only once the model is initialized; otherwise the call reaches the
 * inherited getChildren, and computeChildren initializes the model under a progress monitor before
 * reading its categories. getParent walks the same chain upward, so it has to stay consistent with
 * getChildren.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.ide.ui.editors.util.AbstractDeferredContentProvider;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Content provider for permissions.<br>
 */
public class PermissionsContentProvider extends AbstractDeferredContentProvider {

	/**
	 * Lookups for categories, operations and actions go through this field, while the root's
	 * categories are read from the argument passed to getChildren.
	 */
	private final PermissionsModel fModel;

	/**
	 * Constructor.<br>
	 */
	public PermissionsContentProvider(PermissionsModel model) {
		fModel= model;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof PermissionsModel) {
			final PermissionsModel model= (PermissionsModel)parentElement;
			// An uninitialized model matches none of the later branches and so reaches
			// super.getChildren.
			if (model.isInitialized()) {
				return model.getCategoryExtensions();
			}
		}
		if (parentElement instanceof CategoryExtension) {
			final CategoryExtension extension= (CategoryExtension)parentElement;
			return fModel.getOperationExtensionsInCategory(extension.getIdentifier());
		}
		if (parentElement instanceof OperationExtension) {
			final OperationExtension extension= (OperationExtension)parentElement;
			List/*<OperationExtension.ActionElement>*/ actions= fModel.getActions(extension.getIdentifier());
			// A null action list gives EMPTY rather than failing in toArray.
			if (actions != null) {
				return actions.toArray();
			}
			return EMPTY;
		}
		if (parentElement instanceof OperationExtension.ActionElement) {
			final OperationExtension.ActionElement action= (OperationExtension.ActionElement)parentElement;
			List/*<OperationExtension.ActionElement>*/ actions= action.getChildActions();
			// Null and empty child lists both give EMPTY.
			if (actions != null && !actions.isEmpty()) {
				return actions.toArray();
			}
			return EMPTY;
		}
		return super.getChildren(parentElement);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		if (element instanceof OperationExtension.ActionElement) {
			final OperationExtension.ActionElement action= ((OperationExtension.ActionElement)element);
			OperationExtension.ActionElement parent= action.getParentAction();
			if (parent != null) {
				return parent;
			}
			// Top-level actions have no parent action, so their parent is the owning operation,
			// matching getChildren, where an operation lists its actions.
			return action.getOperation();
		} else if (element instanceof OperationExtension) {
			final OperationExtension operation= ((OperationExtension)element);
			final String categoryId= operation.getCategoryId();
			// The inverse of getOperationExtensionsInCategory in getChildren: the category is
			// found again by the operation's category id.
			return fModel.getCategoryExtension(categoryId);
		}
		// Categories, the model root and any other element report no parent.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object parentElement) {
		// Mirrors getChildren without building arrays; the model root and categories are left to
		// the inherited check.
		if (parentElement instanceof OperationExtension) {
			final OperationExtension extension= (OperationExtension)parentElement;
			List/*<OperationExtension.ActionElement>*/ actions= fModel.getActions(extension.getIdentifier());
			if (actions != null && !actions.isEmpty()) {
				return true;
			}
			return false;
		}
		if (parentElement instanceof OperationExtension.ActionElement) {
			final OperationExtension.ActionElement action= (OperationExtension.ActionElement)parentElement;
			List/*<OperationExtension.ActionElement>*/ actions= action.getChildActions();
			if (actions != null && !actions.isEmpty()) {
				return true;
			}
			return false;
		}
		return super.hasChildren(parentElement);
	}

    @Override
    protected Object[] computeChildren(Object parentElement, IProgressMonitor monitor) {
        if (parentElement instanceof PermissionsModel) {
            final PermissionsModel model= (PermissionsModel)parentElement;
            // The model is initialized before its categories are read, because getChildren only
            // reads them itself once isInitialized holds.
            model.initialize(monitor);
            return model.getCategoryExtensions();
        }
        return EMPTY;
    }

}
