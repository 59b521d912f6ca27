package com.ibm.team.repository.service.internal.vvc;

import java.util.List;

import org.eclipse.emf.ecore.impl.BasicEObjectImpl;

/**
 * Input passed to the dependency task. The list is kept as given, and it may be null.
 */
public class ChangeSetDependencyTaskInput extends BasicEObjectImpl {

	/**
	 * ChangeSet uuids to find dependency for
	 */
	private List<String> changeSetIds;

	/**
	 * Constructor for making the input
	 * @param chanegSetIds 
	 */
	public ChangeSetDependencyTaskInput(List<String> chanegSetIds) {
		this.changeSetIds = chanegSetIds;
	}

	/**
	 * @return ChangeSetUuid for which to find dependency.  
	 */
	public List<String> getChangeSetIds() {
		return changeSetIds;
	}
}
