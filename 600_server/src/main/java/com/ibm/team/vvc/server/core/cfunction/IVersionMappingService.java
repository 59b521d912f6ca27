/*
 * The contract for finding which mapping and version of a concept apply at a configuration point,
 * with one shared implementation instance, the ORDERING results and the NIL and NOW values used
 * for omitted dimensions.
 */
package com.ibm.team.vvc.server.core.cfunction;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.shared.core.models.Point;

import java.util.Date;

public interface IVersionMappingService {

	IVersionMappingService instance = new VersionMappingService();

	public class MappingAndVersion {

		public String mapping;
		public String version;
		public Date timestamp;

	}

	/**
	 * Describes where the second value lies relative to the first; UNORDERED when no order relates
	 * the two.
	 */
	enum ORDERING {
		LESSER, EQUAL, GREATER, UNORDERED
	}

	/**
	 * NIL is the least value; NOW is Long.MAX_VALUE and so no integer value exceeds it.
	 */
	DimValue NIL = new EnumValue("NIL");
	DimValue NOW = new IntegerValue(Long.MAX_VALUE);

	String getMapping(RequestContext context, String concept, Point point);
	String getVersion(RequestContext context, String concept, Point point);
	MappingAndVersion getMappingAndVersion(RequestContext context, String concept, Point point);
	boolean point2HasLesserOrUnorderedValues(RequestContext context, String point1, String point2);
	String[] getAllMatchingPoints(RequestContext context, String concept, Point point);
}
