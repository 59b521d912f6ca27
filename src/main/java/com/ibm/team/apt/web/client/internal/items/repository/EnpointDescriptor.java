/*
 * Presents one end of a link type, held as a DTO, through IEndpointDescriptor; unlike the other
 * wrappers here, it stores the DTO itself instead of extending UIItem.
 */
package com.ibm.team.apt.web.client.internal.items.repository;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.repository.IEndpointDescriptor;
import com.ibm.team.apt.web.client.internal.dto.EndPointDescriptorDTO;

public class EnpointDescriptor extends DojoObject implements IEndpointDescriptor {

	private final EndPointDescriptorDTO fSource;

	public EnpointDescriptor(EndPointDescriptorDTO source) {
		fSource = source;
	}
	@Override
	public String getLabel() {
		return fSource.label;
	}

	@Override
	public String getIconUri() {
		return fSource.iconUri;
	}

	@Override
	public ItemType getReferencedItemType() {
		// An absent type string yields null instead of being passed to ItemType.fromString.
		return fSource.referencedItemType != null ? ItemType.fromString(fSource.referencedItemType) : null;
	}

}
