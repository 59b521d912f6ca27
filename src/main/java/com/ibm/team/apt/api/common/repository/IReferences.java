package com.ibm.team.apt.api.common.repository;

import com.ibm.team.apt.api.common.IUIItem;

/**
 * Keeps current references alongside the originals, reporting what was added and removed.
 */
public interface IReferences {

	/**
	 * @return the current references
	 */
	public IReference[] getReferences();

	/**
	 * @return the references as originally added to this object at construction time 
	 */
	public IReference[] getOriginalReferences();

	public IReference[] getAddedReferences();

	public IReference[] getRemovedReferences();

	/**
	 * add and remove return an IReferences; keep the returned value, since the interface does not
	 * say the receiver changes.
	 */
	public IReferences add(IReference reference);

	public IReferences remove(IReference reference);

	/**
	 * @return a reference from the current collection that points to the specified item, iff there is only one. Null if no reference is found to the item.
	 * @throws AssertionError if there is more than one reference pointing to this same item in the collection
	 */
	public IReference findReference(IUIItem target);

}
