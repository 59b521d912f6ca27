package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Shows the model root as the only top node and each element's child elements below it. Only
 * AbstractElement instances have children or parents; any other object is a leaf with no parent.
 */
public abstract class AbstractProcessModelContentProvider implements
        ITreeContentProvider {

    // Empty element array used for no element case
    private final static Object[] NO_ELEMENTS = new Object[0];

    /**
     * Answers an array containing the different element types to display
     * 
     * @return Array of Class objects
     */
    protected abstract Class[] getElementTypes();

    /**
     * Answers true if an element is an instance of the allowed types for this content provider
     * 
     * @param element
     *            the element to test
     * @return true if the element is an instance of one of the model element types known by this
     *         content provider
     */
    public boolean contains(Object element) {
        // Determine if the element is one of the allowed element types
        Class[] elementTypes = getElementTypes();
        // Returns on the first type that matches. An empty type array accepts nothing, and a null
        // element matches no type because isInstance(null) is false.
        for (int i = 0; i < elementTypes.length; i++) {
            Class clazz = elementTypes[i];
            if (clazz.isInstance(element)) {
                return true;
            }
        }
        return false;
    }

    public Object[] getChildren(Object parentElement) {
        // Answer the child elements if there is any
        if (parentElement instanceof AbstractElement && hasChildren(parentElement)) {
            AbstractElement processElement = (AbstractElement) parentElement;
            // hasChildren has already confirmed a non-empty list. Each call builds a new array
            // from the child collection.
            return processElement.getChildElements().toArray();
        }
        return NO_ELEMENTS;
    }

    public Object getParent(Object element) {
        // Answer the parent element if available
        if (element instanceof AbstractElement) {
            AbstractElement processElement = (AbstractElement) element;
            return processElement.getParentElement();
        }
        return null;
    }

    public boolean hasChildren(Object element) {
        // Test whether we have children or not
        if (element instanceof AbstractElement) {
            AbstractElement processElement = (AbstractElement) element;
            return !processElement.getChildElements().isEmpty();
        }
        return false;
    }

    public Object[] getElements(Object inputElement) {
        // Answer our model as element
        if (inputElement instanceof ProcessModelHandle) {
            ProcessModelHandle model = (ProcessModelHandle) inputElement;
            AbstractElement root = model.getModelRoot();
            // A handle with no root gives an empty tree instead of a null node.
            if (root != null) {
                return new Object[] { root };
            }
        }
        return NO_ELEMENTS;
    }

    public void dispose() {
        // Nothing to dispose of
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Nothing to do
    }

}
