/*
 * Lists the value kinds a planning attribute can have.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.jdojo.util.IMappable;

public enum PlanningAttributeType implements IMappable
{
	STRING,
	HTML,
	INTEGER,
	DECIMAL,
	FLOAT,
	BOOLEAN,
	INSTANT,
	DURATION,
	TIMESPAN,
	SEQUENCEVALUE,
	RANKING,
	NEW_RANKING,
	TAGS,
	CHECKERREPORT,
	UUID,
	WORKITEM_TYPE,
	WORKFLOW_STATE,
	WORKFLOW_RESOLUTION,
	ITEM,
	REFERENCE,
	ENUMERATION,
	VOID,
	;

	/**
	 * Returns the constant's own enum name, so NEW_RANKING yields "NEW_RANKING"; renaming a
	 * constant changes its identifier.
	 */
	public String getIdentifier()
	{
		return name();
	}
}
