/*
 * Tree content provider that exposes a working copy's iteration structure, with development lines
 * at the root and nested iterations below them. The working copy comes from the constructor or
 * from a viewer input change. Children, parents and roots are all read from that working copy on
 * each request.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class IterationsContentProvider implements ITreeContentProvider {

    private IIterationStructureWorkingCopy fIterationStructureWorkingCopy;

    public IterationsContentProvider() {
	}
    
	public IterationsContentProvider(IIterationStructureWorkingCopy workingCopy) {
		fIterationStructureWorkingCopy = workingCopy;
	}
	
    /**
     * A null input clears the working copy; any other input type leaves the current one unchanged.
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    	if (newInput == null) {
    		fIterationStructureWorkingCopy = null;
    	}
		else if (newInput instanceof IIterationStructureWorkingCopy) {
			fIterationStructureWorkingCopy = (IIterationStructureWorkingCopy)newInput;
		}
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof IDevelopmentLine) {
            IDevelopmentLine developmentLine = (IDevelopmentLine) parentElement;
            // Requires a working copy to be set; each call asks it for the iterations again.
            return fIterationStructureWorkingCopy.getIterations(developmentLine);
        } 
        if (parentElement instanceof IIteration) {
            IIteration iteration = (IIteration) parentElement;
            return fIterationStructureWorkingCopy.getChildIterations(iteration);
        }
        return new Object[0];
    }

    /**
     * Returns the parent iteration, or the development line for a top-level iteration. Returns
     * null for iterations the working copy does not contain and for any other element.
     */
    public Object getParent(Object element) {
    	if (element instanceof IIteration) {
	        IIteration iteration = (IIteration) element;
	        if (fIterationStructureWorkingCopy.containsIteration(iteration)) {
	        	IIteration parent = fIterationStructureWorkingCopy.getParentIteration(iteration);
	            if (parent != null) {
	            	return parent;
	            }
	            return fIterationStructureWorkingCopy.getDevelopmentLine(iteration);
	        }
    	}
        return null;
    }

    public boolean hasChildren(Object element) {
        // Builds the full child array just to test whether it is empty.
        Object[] children = getChildren(element);
        if (children != null && children.length > 0) return true;
        return false;
    }

    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof IIterationStructureWorkingCopy) {
        	// The viewer input must be the very instance this provider holds, not merely an equal
        	// one.
        	Assert.isTrue(inputElement == fIterationStructureWorkingCopy);
            return fIterationStructureWorkingCopy.getDevelopmentLines();
        }
		return new Object[0];
    }

    public void dispose() {
    	fIterationStructureWorkingCopy = null;
    }
}
