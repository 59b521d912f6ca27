/*
 * Gives a group element an identity taken from its item handle: equality needs the same concrete
 * class and the same item id, and the hash follows that id.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A GroupElement that is backed by an {@link IItemHandle item handle}.
 */
public abstract class AbstractItemElement extends GroupElement {

	private final IItemHandle fItemHandle;

	protected AbstractItemElement(IItemHandle itemHandle) {
		fItemHandle = itemHandle;
	}

	public int hashCode() {
		final int prime = 31;
		return prime + ((fItemHandle == null) ? 0 : fItemHandle.getItemId().hashCode());
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		AbstractItemElement other = (AbstractItemElement) obj;
		if (fItemHandle != null && other.fItemHandle != null) {
			return fItemHandle.sameItemId(other.fItemHandle);
		} else {
			// At least one handle is null here, so the elements are equal only when both are.
			return !((fItemHandle == null) ^ (other.fItemHandle == null));
		}
	}
}
