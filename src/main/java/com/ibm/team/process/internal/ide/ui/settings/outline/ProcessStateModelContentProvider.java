/*
 * Feeds a JFace tree viewer from a process state model: the input handle yields one root element,
 * and children and parents come from each AbstractElement's own links. Only process state,
 * development line, iteration state and iteration type definitions elements can expand. Because
 * getChildren first asks hasChildren, its answer always matches hasChildren. No state is held, so
 * dispose and inputChanged do nothing.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.state.DevelopmentLineStateElement;
import com.ibm.team.process.internal.common.model.state.IterationStateElement;
import com.ibm.team.process.internal.common.model.state.IterationTypeDefinition;
import com.ibm.team.process.internal.common.model.state.IterationTypeDefinitions;
import com.ibm.team.process.internal.common.model.state.ProcessStateElement;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ProcessStateModelContentProvider implements ITreeContentProvider {

	/**
	 * Shared empty result, so callers get an empty array rather than null when there is nothing to
	 * show.
	 */
	private static final Object[] NO_ELEMENTS = new Object[0];
	

	public ProcessStateModelContentProvider() {
		super();
	}
	

	/**
	 * Accepts the four expandable types plus IterationTypeDefinition, which hasChildren treats as
	 * a leaf.
	 */
	public boolean contains(Object element) {
		if(element instanceof ProcessStateElement || element instanceof DevelopmentLineStateElement || element instanceof IterationStateElement || element instanceof IterationTypeDefinitions || element instanceof IterationTypeDefinition) {
			return true;
		}else {
			return false;
		}
	}
	
	public Object[] getChildren(Object parentElement) {
		// Any other AbstractElement subtype returns no children here, even when its child list is
		// non-empty.
		if (parentElement instanceof AbstractElement && hasChildren(parentElement)) {
			AbstractElement processElement = (AbstractElement) parentElement;
			return processElement.getChildElements().toArray();
		}
		return NO_ELEMENTS;
	}

	public Object getParent(Object element) {
		if (element instanceof AbstractElement) {
			AbstractElement processElement = (AbstractElement) element;
			return processElement.getParentElement();
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		// These four types are cast to AbstractElement below, so they must extend it.
		if(element instanceof ProcessStateElement || element instanceof DevelopmentLineStateElement || element instanceof IterationStateElement || element instanceof IterationTypeDefinitions) {
			AbstractElement processElement = (AbstractElement) element;
			if (processElement.getChildElements().size() > 0 ) {
				return true;
			}else {
				return false;
			}
		}
		return false;
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ProcessStateModelHandle) {
			ProcessStateModelHandle model = (ProcessStateModelHandle) inputElement;
			AbstractElement root = model.getModelRoot();
			// A model without a root shows an empty tree.
			if (root != null) {
				return new Object[] { root };
			}
		}
		return NO_ELEMENTS;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
