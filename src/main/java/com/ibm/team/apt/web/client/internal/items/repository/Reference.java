/*
 * Views a link from one of its two ends: every getter delegates to the link with the stored
 * endpoint, so two References over one link differ only in which end they read. getOtherRef
 * produces the opposite view, and equality is decided by ReferenceFactory rather than by object
 * identity.
 */
package com.ibm.team.apt.web.client.internal.items.repository;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.ILink;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.shared.client.internal.model.util.ReferenceFactory;

public class Reference extends DojoObject implements IReference {
	
	private final ILink fLink;
	private final Endpoint fEndpoint;

	public Reference(ILink link, Endpoint endpoint) {
		fLink = link;
		fEndpoint = endpoint;
	}

	@Override
	public Endpoint getEndpoint() {
		return fEndpoint;
	}

	@Override
	public String getComment() {
		return fLink.getComment(fEndpoint);
	}

	@Override
	public String getIconUri() {
		return fLink.getIconUrl(fEndpoint);
	}

	@Override
	public IUIItemHandle<IUIItem> getItemHandle() {
		return fLink.getItemHandle(fEndpoint);
	}

	@Override
	public ILink getLink() {
		return fLink;
	}

	@Override
	public IReference getOtherRef() {
		// Returns a new object on each call, sharing the same link, so callers should compare
		// results with isEqual rather than ==.
		Endpoint other = fEndpoint == Endpoint.Source ? Endpoint.Target : Endpoint.Source;
		return new Reference(fLink, other);
	}

	@Override
	public String getUri() {
		return fLink.getUri(fEndpoint);
	}

	@Override
	public boolean isEqual(IReference other) {
		return ReferenceFactory.INSTANCE.isEqual(this, other);
	}

}
