/*
 * Supplies the operations tree for a viewer: the model at the root yields its category extensions,
 * and each category yields the operations the model holds under that category's identifier. Until
 * the model is initialized, the root's children come from the deferred superclass. Its
 * computeChildren initializes the model with the progress monitor and then returns the categories.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.ide.ui.editors.util.AbstractDeferredContentProvider;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;

import org.eclipse.core.runtime.IProgressMonitor;

public class OperationsContentProvider extends AbstractDeferredContentProvider {

    /**
     * Used to look up a category's operations, because a category element carries only its
     * identifier and not the model.
     */
    private final OperationsModel fModel;
    
    public OperationsContentProvider(OperationsModel model) {
        fModel = model;
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof OperationsModel) {
            OperationsModel model = (OperationsModel) parentElement;
            if (model.isInitialized()) {
                return model.getCategoryExtensions();
            }
        } else if (parentElement instanceof CategoryExtension) {
                CategoryExtension category = (CategoryExtension) parentElement;
                return fModel.getOperationsInCategory(category.getIdentifier());
        }
        return super.getChildren(parentElement);
    }

    /**
     * Always null, so the viewer cannot walk upward from an element.
     */
    public Object getParent(Object element) {
        return null;
    }

    /**
     * Roots and categories say they have children before any are computed, so the tree can show
     * them as expandable; every other element is a leaf.
     */
    public boolean hasChildren(Object parentElement) {
        if (parentElement instanceof OperationsModel) {
            return true;
        } else if (parentElement instanceof CategoryExtension) {
            return true;            
        }
        return false;
    }

    protected Object[] computeChildren(Object parentElement,
            IProgressMonitor monitor) {
        if (parentElement instanceof OperationsModel) {
            OperationsModel model = (OperationsModel) parentElement;
            // Initialization may be long and reports progress on the monitor; any element other
            // than the model gets EMPTY.
            model.initialize(monitor);
            return model.getCategoryExtensions();
        }
        return EMPTY;
    }
    
}
