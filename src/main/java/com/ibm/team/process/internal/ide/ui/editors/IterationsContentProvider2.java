/*
 * A tree content provider over an iteration-structure working copy. Its roots are the development
 * lines; a line's children are its iterations and an iteration's children are its child
 * iterations. The working copy comes from the constructor or from the viewer input, and
 * getElements asserts that the input is that same working copy. getParent walks back up, giving
 * the parent iteration or, for a top-level iteration, its development line.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class IterationsContentProvider2 implements ITreeContentProvider {

	private IIterationStructureWorkingCopy fIterationStructureWorkingCopy;

	public IterationsContentProvider2() {
	}

	public IterationsContentProvider2(IIterationStructureWorkingCopy workingCopy) {
		fIterationStructureWorkingCopy= workingCopy;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A null input clears the working copy; input of any other type leaves the previous
		// working copy in place.
		if (newInput == null)
			fIterationStructureWorkingCopy= null;
		else if (newInput instanceof IIterationStructureWorkingCopy)
			fIterationStructureWorkingCopy= (IIterationStructureWorkingCopy) newInput;
	}

	public Object[] getChildren(Object parentElement) {
		// Assumes a working copy is set. Elements of any other type have no children.
		if (parentElement instanceof IDevelopmentLine)
			return fIterationStructureWorkingCopy.getIterations((IDevelopmentLine) parentElement);
		else if (parentElement instanceof IIteration)
			return fIterationStructureWorkingCopy.getChildIterations((IIteration) parentElement);
		else
			return new Object[0];
	}

	public Object getParent(Object element) {
		if (element instanceof IIteration) {
			IIteration iteration= (IIteration) element;
			
			// Iterations not contained in this working copy get no parent, so the method returns
			// null for them.
			if (fIterationStructureWorkingCopy.containsIteration(iteration)) {
				IIteration parent= fIterationStructureWorkingCopy.getParentIteration(iteration);
				if (parent != null)
					return parent;
				else
					return fIterationStructureWorkingCopy.getDevelopmentLine(iteration);
			}
		}
		return null;
	}

	/**
	 * Builds the full child array just to test for emptiness; a null array counts as no children.
	 */
	public boolean hasChildren(Object element) {
		Object[] children= getChildren(element);
		if (children != null && children.length > 0)
			return true;
		else
			return false;
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IIterationStructureWorkingCopy) {
			// Fails if the viewer input is a different working copy from the one stored, for
			// instance one passed to the constructor and never replaced by inputChanged.
			Assert.isTrue(inputElement == fIterationStructureWorkingCopy);
			return fIterationStructureWorkingCopy.getDevelopmentLines();
		} else
			return new Object[0];
	}

	public void dispose() {
		fIterationStructureWorkingCopy= null;
	}

}
