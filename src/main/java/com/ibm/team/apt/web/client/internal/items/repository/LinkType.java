/*
 * Adapts a link type DTO to ILinkType and hands out a new EnpointDescriptor for either of its two
 * ends on each request.
 */
package com.ibm.team.apt.web.client.internal.items.repository;

import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.IEndpointDescriptor;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.web.client.internal.dto.EndPointDescriptorDTO;
import com.ibm.team.apt.web.client.internal.dto.LinkTypeDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class LinkType extends UIItem<LinkTypeDTO> implements ILinkType {

	public LinkType(LinkTypeDTO source) {
		super(source);
	}

	@Override
	public IEndpointDescriptor getEndpointDescriptor(Endpoint endpoint) {
		// Only Endpoint.Source selects the source end; every other value, null included, selects
		// the target end.
		EndPointDescriptorDTO value = endpoint == Endpoint.Source ? fSource.sourceEndPoint : fSource.targetEndPoint;
		return new EnpointDescriptor(value);
	}
}
