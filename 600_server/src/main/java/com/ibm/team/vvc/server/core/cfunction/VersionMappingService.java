/*
 * Resolves which mapping and version of a concept apply at a requested point. It loads the point's
 * configuration space and reads every stored point for the concept, then drops the points that
 * hasGreaterOrUnorderedValues flags against the requested point. The rest are sorted so the
 * closest point comes last. The public getters take that last point and query its mapping and
 * version; point2HasLesserOrUnorderedValues instead compares two stored points of one space.
 */
package com.ibm.team.vvc.server.core.cfunction;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.shared.core.models.Point;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")

class VersionMappingService implements IVersionMappingService {

	// order the points such that the closest, most specific one is last
	private static class PointComparator implements Comparator<ConfPoint> {

		/**
		 * Sorts ascending by point order: if point2 is LESSER than point1 it returns 1, placing
		 * point2 first. Any UNORDERED pair throws, which aborts the whole sort.
		 */
		@Override
		public int compare(ConfPoint point1, ConfPoint point2) {
			// point1 in relation to point2
			final ORDERING point2ordering = point1.compare(point2);
			switch (point2ordering) {
			case LESSER:
				return 1;
			case EQUAL:
				return 0;
			case GREATER:
				return -1;
			default:
				// reject UNORDERED values
				throw new ServerRuntimeException();
			}
		}

	}

	public String getMapping(RequestContext context, String conceptUri, Point point) {
		ConfPoint confPoint = findClosestConfPointContainingMapping(context, conceptUri, point);
		if (confPoint == null)
			return null;
		MappingAndVersion mappingAndVersion = confPoint.space.getMappingAndVersion(conceptUri, confPoint);
		return mappingAndVersion.mapping;
	}

	public String getVersion(RequestContext context, String conceptUri, Point point) {
		ConfPoint confPoint = findClosestConfPointContainingMapping(context, conceptUri, point);
		if (confPoint == null)
			return null;
		MappingAndVersion mappingAndVersion = confPoint.space.getMappingAndVersion(conceptUri, confPoint);
		return mappingAndVersion.version;
	}

	public MappingAndVersion getMappingAndVersion(RequestContext context, String concept, Point point) {
		ConfPoint confPoint = findClosestConfPointContainingMapping(context, concept, point);
		// Unlike the other getters, this returns an empty MappingAndVersion with null fields
		// instead of null.
		if (confPoint == null)
			return new MappingAndVersion();
		return confPoint.space.getMappingAndVersion(concept, confPoint);
	}

	private ConfPoint findClosestConfPointContainingMapping(RequestContext context, String conceptUri, Point point) {
		List<ConfPoint> points = getAllMatchingPoints(conceptUri, point);
		// After the sort, the last element is the greatest remaining point.
		return (points == null) ? null : points.get(points.size() - 1);
	}

	private List<ConfPoint> getAllMatchingPoints(String conceptUri, Point point) {
		ConfSpace confSpace = ConfSpaceManager.getConfSpace(point.getConfigurationSpace());
		// The requested point is rebuilt against the same space as the stored points so that their
		// values can be compared.
		ConfPoint confPoint = new ConfPoint(point, confSpace);
		// read the values observed for mappings and versions for this concept
		List<ConfPoint> points = confSpace.findPoints(conceptUri);
		if (points.isEmpty())
			return null;
		// eliminate mappings that have values for any dimension higher than or
		// unrelated to the given value
		for (Iterator<ConfPoint> iterator = points.iterator(); iterator.hasNext();) {
			ConfPoint p = iterator.next();
			if (p.hasGreaterOrUnorderedValues(confPoint)) {
				iterator.remove();
			}
		}
		if (points.isEmpty())
			return null;
		Collections.sort(points, new PointComparator());
		return points;
	}

	/**
	 * Ids come in sorted order, closest last. With no match the result is an empty array, never
	 * null.
	 */
	public String[] getAllMatchingPoints(RequestContext context, String conceptUri, Point point) {
		List<ConfPoint> points = getAllMatchingPoints(conceptUri, point);
		if (points == null) {
			return new String[0];
		}
		String[] pointUris = new String[points.size()];
		for (int i = 0; i < pointUris.length; i++) {
			ConfPoint confPoint = points.get(i);
			pointUris[i] = confPoint.id;
		}
		return pointUris;
	}

	protected static DimValue getOmittedValue(ConfSpace confSpace, Dimension dim) {
		// Same rule as ConfSpace.getOmittedValue, for callers holding only a space.
		return (dim.equals(confSpace.timeOrder)) ? NOW : NIL;
	}

	@Override
	public boolean point2HasLesserOrUnorderedValues(RequestContext context, String point1, String point2) {
		PointService pointService = context.getService(PointService.class);
		Point varPoint1 = pointService.get(point1).get(0);
		Point varPoint2 = pointService.get(point2).get(0);
		ConfSpace confSpace1 = ConfSpaceManager.getConfSpace(varPoint1.getConfigurationSpace());
		ConfSpace confSpace2 = ConfSpaceManager.getConfSpace(varPoint2.getConfigurationSpace());
		// The assert runs only with assertions enabled; the check below rejects points from
		// different spaces in every case. Identity comparison works because both spaces come from
		// the same cache entry.
		assert(confSpace1 == confSpace2);
		if (confSpace1 != confSpace2)
			throw new ServerRuntimeException();
		ConfPoint confPoint1 = new ConfPoint(varPoint1, confSpace1);
		ConfPoint confPoint2 = new ConfPoint(varPoint2, confSpace2);
		// The order of the arguments matters: point2's values are checked against point1.
		return confPoint2.hasLesserOrUnorderedValues(confPoint1);
	}

}
