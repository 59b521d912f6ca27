/*
 * Describes a planning attribute from a PlanAttributeDTO, built on the generic
 * ConfigurationElement wrapper. It adds the query id, the attribute type, and the read-only and
 * internal flags, and it always reports its item type as PlanningAttributeDesc.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.planning.Cardinality;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.web.client.internal.dto.PlanAttributeDTO;

public class PlanningAttributeDescription extends ConfigurationElement<PlanAttributeDTO> implements IPlanningAttributeDescription {

	public PlanningAttributeDescription(PlanAttributeDTO source) {
		super(source);
	}

	@Override
	public ItemType getItemType() {
		// The value is fixed and does not depend on the DTO.
		return ItemType.PlanningAttributeDesc;
	}

	public String getQueryId() {
		return fSource.queryId;
	}

	@Override
	public PlanningAttributeType getAttributeType() {
		// Looks up the PlanningAttributeType constant whose name matches the DTO's attributeType
		// string.
		return PlanningAttributeType.valueOf(fSource.attributeType);
	}

	public Cardinality getCardinality() {
		return null;
	}

	public boolean isReadOnly() {
		return fSource.readOnly;
	}

	public boolean isInternal() {
		return fSource.internal;
	}
}
