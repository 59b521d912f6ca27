package com.ibm.team.workitem.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

import com.ibm.team.links.common.IReference;

/**
 * The details of a change of a work item's references (its links): the references added and the
 * references removed.
 */
public class ReferencesChangeDetails implements IAdaptable {

	private final List<IReference> fAdded;

	private final List<IReference> fRemoved;

	/**
	 * @param added the references added
	 * @param removed the references removed
	 */
	public ReferencesChangeDetails(List<IReference> added, List<IReference> removed) {
		fAdded= Collections.unmodifiableList(new ArrayList<IReference>(added));
		fRemoved= Collections.unmodifiableList(new ArrayList<IReference>(removed));
	}

	/**
	 * @return the references added, in the order they were added
	 */
	public List<IReference> getAdded() {
		return fAdded;
	}

	/**
	 * @return the references removed, in the order they were removed
	 */
	public List<IReference> getRemoved() {
		return fRemoved;
	}

	/**
	 * @return these details when they are of the type asked for, else <code>null</code>
	 */
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		return adapter.isInstance(this) ? this : null;
	}
}
