package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;

/**
 * This is the abstract base class for all ProgressComputer implementations.
 *
 */
public abstract class AbstractProgressComputer extends DojoObject {
	
	/**
	 * Package-private so subclasses can read the accessor and accumulate into the shared progress
	 * information.
	 */
	IProgressItemAccessor<Object> fItemAccessor;
	IProgressInformation fProgressInformation;
	
	public AbstractProgressComputer(IProgressItemAccessor<Object> itemAccessor, IProgressInformation progressInformation) {
		super();
		this.fItemAccessor = itemAccessor;
		this.fProgressInformation = progressInformation;
	}

	// compute the given element and all its descendants.
	public void compute(Object element) {
		_computeProgressForElement(element, true);
	}

	/**
	 * visitChildren is passed down unchanged, so it applies to the whole subtree. An empty array
	 * computes nothing.
	 */
	public void computeProgressForCollection(Object[] elements, boolean visitChildren) {
		for(Object element : elements) {
			_computeProgressForElement(element, visitChildren);
		}
	}
	
	private void _computeProgressForElement(Object element, boolean visitChildren) {
		if (this._visit(element) == false) { // children are only descended into when the visit did not finish the element
			if (visitChildren) {
				Object[] children = fItemAccessor.getChildren(element);
				computeProgressForCollection(children, visitChildren);
			}
		}
	}
	
	/**
	 * Return true when the element is fully handled and its children must not be visited. Return
	 * false to let the traversal continue into them.
	 */
	abstract protected boolean _visit(Object element);
}
