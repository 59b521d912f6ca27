/*
 * Maps a report value to a Boolean and judges whether that conversion was exact.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

public class BooleanMapper extends SimpleMapper {

	public BooleanMapper(BugzillaMapping.AttributeMapping attributeMapping, BugzillaMapping.AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}

	@Override
	protected Object findValue(String sourceValue) {
		return Boolean.valueOf(sourceValue);
	}

	@Override
	protected boolean isAccurate(BugzillaMapping.ValueMapping valueMapping, String sourceValue) {
		// Boolean.valueOf ignores case and yields false for anything else, so "TRUE" maps to true
		// but is not accurate, and "yes" maps to false and is not accurate.
		return (valueMapping == null || valueMapping.isAccurate()) && (Boolean.TRUE.toString().equals(sourceValue) || Boolean.FALSE.toString().equals(sourceValue));
	}

}
