/*
 * Provides a tree of development lines and their iterations for a viewer. The input is a
 * ProcessStateModelHandle whose model gives the root development lines. A line's children are its
 * iterations, and an iteration's children are its child iterations. getParent climbs back up,
 * first to a parent iteration and otherwise to the development line.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.common.model.state.ProcessStateModel;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class IterationsStateContentProvider implements ITreeContentProvider {

	public IterationsStateContentProvider() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof IDevelopmentLineState) {
			IDevelopmentLineState dls = (IDevelopmentLineState) parentElement;
			// A line's direct iterations, which are the top-level iterations of that line.
			return dls.getIterations();
		} else if (parentElement instanceof IIterationState) {
			IIterationState is = (IIterationState) parentElement;
			return is.getChildIterations();
		}
		// Unknown elements get an empty array rather than null.
		return new Object[0];
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		if (element instanceof IIterationState) {
			IIterationState iterationState = (IIterationState) element;
			IIterationState parent = iterationState.getParentIteration();
			// Only top-level iterations lack a parent iteration, so they report their development
			// line as parent.
			if (parent != null)
				return parent;
			return iterationState.getDevelopmentLine();
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof IDevelopmentLineState) {
			// Always true for lines, so a line with no iterations still shows an expand control
			// that opens to nothing.
			return true;
		}
		if (element instanceof IIterationState) {
			IIterationState is = (IIterationState) element;
			if (is.getChildIterations().length > 0){
				return true;
			}
			return false;
			
			
			
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ProcessStateModelHandle) {
			ProcessStateModelHandle psm = (ProcessStateModelHandle) inputElement;
			ProcessStateModel pms = psm.getProcessStateModel();
			// A handle whose model is null yields an empty tree.
			if (pms != null) {
				return pms.getDevelopmentLineStates();
			}
		}
		// Any other input also yields no roots.
		return new Object[0];
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
