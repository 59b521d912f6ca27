/*
 * Turns a source value id into an enumeration literal identifier when the target attribute has an
 * enumeration type, and otherwise returns the id unchanged. A value counts as accurate only when
 * an explicit value mapping exists and is marked accurate.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.workitem.common.internal.model.EnumerationAttributeType;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.Identifier;

public class EnumerationMapper extends SimpleMapper {

	public EnumerationMapper(BugzillaMapping.AttributeMapping attributeMapping, BugzillaMapping.AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}

	@Override
	protected Object findValue(String valueId) {
		AttributeType attributeType = AttributeTypes.getAttributeType(getAttribute().getAttributeType());
		if (attributeType instanceof EnumerationAttributeType) {
			// Empty ids give null only for enumeration attributes. Non-enumeration attributes
			// return the id as is, even if null or empty.
			if (valueId == null || valueId.length() == 0) {
				return null;
			}
			return Identifier.create(((EnumerationAttributeType) attributeType).getEnumerationType(), valueId);
		}
		return valueId;
	}

	@Override
	protected boolean isAccurate(BugzillaMapping.ValueMapping valueMapping, String valueId) {
		// A missing mapping returns false, so unmapped values are always reported as inaccurate.
		if (valueMapping != null) {
			if (valueMapping.isAccurate()) {
				return true;
			}
		}
		return false;
	}
	
}
