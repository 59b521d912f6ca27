package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeTypeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.ValueMapping;

/**
 * Attribute mapper that maps the source into a target string field.
 */
public class StringMapper extends SimpleMapper {

	/**
	 * Constructs a string mapper.
	 * @param attributeMapping The attribute mapping that describes mapping between work items.
	 * @param attributeTypeMapping The attribute type mapping that describes mapping between work items.
	 */
	public StringMapper(AttributeMapping attributeMapping, AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}

	/**
	 * The text is only truncated to the limit of the target attribute type.
	 */
	@Override
	protected Object findValue(String valueId) {
		return shortenValue(valueId);
	}

	/**
	 * Always accurate, so truncation never produces a message.
	 */
	@Override
	protected boolean isAccurate(ValueMapping valueMapping, String valueId) {
		return true;
	}

}
