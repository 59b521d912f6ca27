/*
 * Represents a not yet saved reference from a source item to a target item. It always reports the
 * target endpoint, takes its icon and comment from the target, and has no uri or link. getOtherRef
 * lazily builds the reversed reference and links the two to each other.
 */
package com.ibm.team.apt.shared.client.internal.model.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.ILink;
import com.ibm.team.apt.api.common.repository.IReference;

public class NewReference extends DojoObject implements IReference {
	private final IUIItem fTarget;
	private final IUIItem fSource;
	/**
	 * Created on the first getOtherRef call; after that the pair point at each other, so repeated
	 * calls return the same object.
	 */
	private NewReference fOtherReference;
	
	public NewReference(IUIItem source, IUIItem target) {
		fSource= source;
		fTarget= target;
	}
	
	@Override
	public IUIItemHandle<IUIItem> getItemHandle() {
		return UIItemHandle.fromItem(fTarget);
	}

	@Override
	public Endpoint getEndpoint() {
		return Endpoint.Target;
	}

	@Override
	public boolean isEqual(IReference other) {
		if (other == null)
			return false;

		if (other == this)
			return true;

		// References count as equal when their item handles have the same handle value, whatever
		// their source or endpoint.
		if (getItemHandle().getHandleValue() == other.getItemHandle().getHandleValue()) 
			return true;

		return false;
	}

	@Override
	public String getUri() {
		return null;
	}

	@Override
	public String getIconUri() {
		return fTarget.getIconUri();
	}

	@Override
	public String getComment() {
		// The target's label serves as the reference comment.
		return fTarget.getLabel();
	}

	@Override
	public ILink getLink() {
		return null;
	}

	@Override
	public IReference getOtherRef() {
		if (fOtherReference == null) {
			fOtherReference= new NewReference(fTarget, fSource);
			// The back-link makes the reversed reference's getOtherRef return this object instead
			// of building a third one.
			fOtherReference.fOtherReference= this;
		}
		return fOtherReference;
	}

}
