/*
 * Wraps the change set handles as an EObject so they can travel to ChangeSetDependencyTask through
 * its EObject[] input.
 */
package com.ibm.team.repository.service.cm.internal;

import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;

import org.eclipse.emf.ecore.impl.BasicEObjectImpl;

public class ChangeSetDependencyTaskInput extends BasicEObjectImpl {
	private final IChangeSetHandle[] changeSetHandles;

	public ChangeSetDependencyTaskInput(IChangeSetHandle... changeSetHandles) {
		// Keeps the array as passed; a caller that passes an existing array shares it with this
		// object.
		this.changeSetHandles = changeSetHandles;
	}
	
	public IChangeSetHandle[] getChangeSetHandles() {
		return changeSetHandles;
	}
}
