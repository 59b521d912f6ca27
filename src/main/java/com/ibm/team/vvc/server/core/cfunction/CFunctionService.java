package com.ibm.team.vvc.server.core.cfunction;

import com.google.common.collect.ImmutableMap;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.core.metadata.ConfSpace;
import com.ibm.team.vvc.server.core.metadata.Dim;
import com.ibm.team.vvc.server.core.metadata.DimValue;
import com.ibm.team.vvc.server.core.metadata.EnumValue;
import com.ibm.team.vvc.server.core.metadata.IntValue;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModel.ORDERING;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager.Accessor;
import com.ibm.team.vvc.server.core.rdb.RdbService;
import com.ibm.team.vvc.server.core.rdb.RdbService.SqlSessionAccessor;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.core.models.Point;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.Logger;

/**
 * CFunctionService: Service(s) that look up the function $C
 * 
 *
 */
public class CFunctionService {

	public static final CFunctionService instance = new CFunctionService();
	private static final Logger logger = Logger.getLogger(CFunctionService.class);
	/**
	 * Cached value of the skip mappings system property
	 */
	private static Boolean checkSkipMappings;
	private static final String ENABLE_SKIP_MAPPINGS_PROPERTY = "skipMappingsEnabled";
	/**
	 * Version value that marks a skip mapping. It is compared with equals, so only an exact,
	 * whole-string match counts.
	 */
	private static final String SKIP_ID = "skip://next.mapping";
	
	/**
	 * Comparator for ordering points in decreasing order starting from more
	 * distinct to less distinct.
	 */

	private static class PointComparator implements Comparator<ConfPoint> {

		/** {@inheritDoc} */

		public int compare(ConfPoint point1, ConfPoint point2) {

			// Maps the model's ordering onto a descending sort: when point1 is LESSER it sorts
			// after point2, so lists run from greatest to least. Any ordering other than these
			// three aborts the sort with an exception.
			ORDERING point2ordering = point1.compare(point2);

			switch(point2ordering) {
				case LESSER:
					return +1;

				case EQUAL:
					return 0;

				case GREATER:
					return -1;

				default:
					throw new ServerRuntimeException();
			}
		}
	}

	

	/**
	 * Convenience object for fetching version together with mapping.
	 *
	 */
	public static class MappingAndVersion {
		public String mapping;
		public String version;
	}

	/**
	 * Returns $C(concept, point).mapping. Returns null if not mapping exists in
	 * any referenced configuration.
	 */
	
	public String getMapping(final RequestContext context, final String conceptUri, final Point point) {
		Util._assert(conceptUri != null,
				"Attempt to resolve version for NULL concept URI.");

		return (String) MetadataModelManager.readAccess(new Accessor() {

			public Object access(MetadataModel metadataModel) {
				ConfPoint confPoint = findClosestConfPointContainingMapping(
						context, metadataModel, conceptUri, point);

				if (confPoint == null) {
					return null;
				}

				return getMappingAndVersion(conceptUri, confPoint).mapping;
			}
		});
	}

	/**
	 * Returns $C(concept, point).version. Returns null if not mapping exists in
	 * any referenced configuration.
	 */
	public String getVersion(final RequestContext context, final String conceptUri,
			final Point point) {
		Util._assert(conceptUri != null,
				"Attempt to resolve version for NULL concept URI.");

		return (String) MetadataModelManager.readAccess(new Accessor() {

			public Object access(MetadataModel metadataModel) {
				ConfPoint confPoint = findClosestConfPointContainingMapping(
						context, metadataModel, conceptUri, point);

				if (confPoint == null) {
					return null;
				}

				return getMappingAndVersion(conceptUri, confPoint).version;
			}
		});
	}

	/**
	 * Returns $C(concept, point).
	 * @return - the mapping and version, with empty fields if no mapping exists
	 */
	public MappingAndVersion getMappingAndVersion(final RequestContext context, final String concept,
			final Point point) {
		Util._assert(concept != null,
				"Attempt to resolve version for NULL concept URI.");

		return (MappingAndVersion) MetadataModelManager
				.readAccess(new Accessor() {

					public MappingAndVersion access(MetadataModel metadataModel) {
						ConfPoint confPoint = findClosestConfPointContainingMapping(
								context, metadataModel, concept, point);

						if (confPoint == null) {
							// Unlike getMapping and getVersion, no match yields an empty object
							// rather than null.
							return new MappingAndVersion();
						}
						return  getMappingAndVersion(concept, confPoint);
					}
				});
	}
	
	/**
	 * Convenience method to check against SKIP operation
	 * @param mav - mappingAndVersion
	 * @return - a boolean stating skip in the version portion
	 */
	
	public static boolean isSkipMapping(MappingAndVersion mav) {
		if (mav != null
				&& mav.version != null
				&& mav.version.equals(SKIP_ID)) 
			return true;
		
		return false;
	}

	/**
	 * Returns closest point that has a mapping for the concept, meaning
	 * non-null value for the concept in M(point).
	 */
	private ConfPoint findClosestConfPointContainingMapping(
			final RequestContext context, final MetadataModel metadataModel,
			final String conceptUri, final Point point) {
		// Each matching point we go over the list and return the first
		// non-null concept, meaning the concept has a mapping
		List<ConfPoint> points = getAllMatchingPoints(metadataModel, conceptUri, point);

		if (points == null) {
			return null;
		}

		// This list is never empty here, because getAllMatchingPoints replaces an empty list with
		// null. After the descending sort the last element is the least point, and it is tried
		// first.
		int pointsIndex = points.size() - 1;
		ConfPoint cpoint = points.get(pointsIndex);
		
		/*
		 * Iterate from back to front over the sorted list, skipping
		 * back over skip mappings to the last active mapping
		 */
		if (isSkipMappingEnabled())
		{
			logger.debug("Checking for skip mappings for concept: " + conceptUri);
			long start = System.currentTimeMillis();
			// Walks towards the front while the mapping at the current index is a skip. A null
			// mapping is not a skip, so it stops the walk.
			while (pointsIndex >= 0) {
				cpoint = points.get(pointsIndex);
				MappingAndVersion mapping = getMappingAndVersion(conceptUri, cpoint);
				if (isSkipMapping(mapping))  {
					logger.debug("Skipping mapping for concept " + conceptUri + " at timeorder " + cpoint.values.get(Dim.timeOrder));
					// A skip also passes over the point just in front of it, so the index steps by
					// two. For example, with indexes 0..4 and a skip at 4, index 2 is checked
					// next; if 2 is also a skip, index 0 follows.
					pointsIndex -= 2;
					// Cleared so that running off the front of the list returns null rather than
					// the skip point.
					cpoint = null;
				} else 
					break;
			}
			long end = System.currentTimeMillis() - start;
			logger.debug("Finished in " + end + " ms");
		}
		return cpoint;
	}

	/**
	 * Get all points that are aligned to the parameterized
	 * point and are mapped. However, the points
	 * are not defaulting to configuration defaults unlike
	 * ConfPoint.default temporality. 
	 * The points are sorted in decreasing 
	 * order of distinctions (see  {@link PointComparator}).
	 * 
	 */

	public List<ConfPoint> getAllMatchingPoints(
			MetadataModel metadataModel, 
			String conceptUri, 
			Point point) {

		Map<String,List<ConfPoint>> conceptPoints = getAllMatchingPoints(metadataModel, Arrays.asList(conceptUri), point, true);

		// Null when the concept has no stored points or none survived the filter.
		return conceptPoints.get(conceptUri);		
	}

	/**
	 * Bulk fetch all points for the given concepts.
	 * @param conceptUris Concepts to fetch mapping points for
	 * @param point Point to align or match the mapping points
	 * @return Map of the list of mapping points for each concept
	 */

	public Map<String,List<ConfPoint>> getAllMatchingPoints(
			MetadataModel metadataModel, 
			List<String> conceptUris, 
			Point point,
			boolean sortPoints) {

		// Candidate points are looked up only within the given point's own configuration space.
		ConfSpace confSpace	= metadataModel.getConfSpace(point.getConfigurationSpace());

		ConfPoint confPoint = new ConfPoint(point, confSpace);

		Map<String,List<ConfPoint>> conceptPoints = findPoints(conceptUris, confSpace);

		for (Entry<String, List<ConfPoint>> entry : conceptPoints.entrySet()) {
			String concept = entry.getKey();
			List<ConfPoint> points = entry.getValue();

			// Drop the points that have greater or unordered values
			// than the given point.

			Iterator<ConfPoint> it = points.iterator();
			
			while(it.hasNext()) {
				ConfPoint p = it.next();
				
				// Keeps only points with no dimension value greater than, or unordered with, the
				// given point.
				if (p.hasGreaterOrUnorderedValues(confPoint)) {
					it.remove();					
				}
			}

			// Concepts whose points were all dropped map to null rather than an empty list.
			// Concepts with no query rows have no entry at all.
			if (points.isEmpty()) {
				conceptPoints.put(concept, null);
			} else if(sortPoints) {
				Collections.sort(points, new PointComparator());
			}
		}
		return conceptPoints;		
	}

	/** 
	 * Returns the matching points of all the given concepts in one sorted list.
	 */

	public List<ConfPoint> getAllMatchingPointsAsAggregatedList(
			MetadataModel metadataModel, 
			List<String> conceptUris, 
			Point point) {
		// Per-concept sorting is turned off because the combined list is sorted once below.
		Map<String, List<ConfPoint>> conceptPoints = getAllMatchingPoints(metadataModel, conceptUris, point, false);
		List<ConfPoint> points = new ArrayList<ConfPoint>();
		for (List<ConfPoint> ps : conceptPoints.values()) {
			if(ps != null) {
				points.addAll(ps);
			}
		}
		
		Collections.sort(points, new PointComparator());
		return points;		
	}


	private Map<String, List<ConfPoint>> findPoints(List<String> conceptUris, ConfSpace confSpace) {
		Util._assert(conceptUris != null,
				"Attempt to resolve version for NULL list of concept URIs.");

		// A single query covers all concepts and runs in the system context, not the caller's.
		QResults qResults = RequestContext.SYSTEM_CONTEXT.getQueryService().query(Query.of(Queries.mappingBulkQuery,
				"concepts", conceptUris,
				"confSpace", confSpace.getUri()), new QOption[] {});

		Map<String, Map<String, ConfPoint>> pointMap = new HashMap<String, Map<String, ConfPoint>>(conceptUris.size());

		for (QResult	result :	qResults) {

			String concept = result.get("concept");

			String id = result.get("point");

			// Each row carries one dimension value. Rows with the same concept and point id are
			// merged into one ConfPoint.
			Map<String, ConfPoint> points = pointMap.get(concept);

			if (points == null) {
				points = new HashMap<String, ConfPoint>();
				pointMap.put(concept, points);
			}

			ConfPoint point = points.get(id);

			if (point == null) {
				point = new ConfPoint(id, confSpace);
				points.put(id, point);
			}

			// When present, time order, purpose and change set are set again on every row of the
			// point, so a later row overwrites an earlier one.
			String timeOrder = result.get("timeOrder");

			if (timeOrder != null) {
				BigInteger timeOrd = new BigInteger(timeOrder);
				point.values.put(Dim.timeOrder, new IntValue(timeOrd, Dim.timeOrder));
			}

			String purpose = result.get("purpose");

			if (purpose != null) {
				point.values.put(Dim.purpose, new EnumValue(purpose, Dim.purpose));
			}
			
			String changeSet = result.get("changeSet");
			if (changeSet != null) {
				point.values.put(Dim.changeSet, new EnumValue(changeSet, Dim.changeSet));
			}

			Dim dim = Dim.create(result.get("dimension"));

			String int_value = result.get("int_value");

			String enum_value = result.get("enum_value");
			
			String value = result.get("value");

			// Typed columns win, int_value first and then enum_value. Otherwise a value starting
			// with "http" becomes an enum, and anything else must parse as an integer; a null or
			// non-numeric value throws here.
			DimValue dimValue = (int_value != null) ? new IntValue(new BigInteger(int_value), dim)
					: (enum_value != null) ? new EnumValue(enum_value, dim)
							: (value.startsWith("http")) ? new EnumValue(value, dim)
									: new IntValue(new BigInteger(value), dim);

			point.values.put(dim, dimValue);

		}

		Map<String, List<ConfPoint>> results = new HashMap<String, List<ConfPoint>>();

		for (Entry<String,Map<String, ConfPoint>> entry : pointMap.entrySet()) {

			String concept = entry.getKey();

				List<ConfPoint> points = new ArrayList<ConfPoint>(
						entry.getValue().values());

				results.put(concept, points);			
		}		

		return results;
	}


	/**
	 * Returns $C(concept, point).
	 */
	public MappingAndVersion getMappingAndVersion(String concept, ConfPoint point) {

		QResults results = RequestContext.SYSTEM_CONTEXT.getQueryService().query(Query.of(Queries.versionQuery,
				"point", point.id.toString(), 
				"concept", concept), new QOption[] {});

		// Only the first row is read; any further rows are ignored.
		for (QResult result : results) {
			MappingAndVersion mav = new MappingAndVersion();

			mav.mapping = result.get("mapping");
			mav.version = result.get("version");

			return mav;
		}

		// With no row the result is null, which isSkipMapping treats as not a skip.
		return null;
	}


	/**
	 * Get all points that are aligned to the parameterized
	 * point and are mapped. However, the points
	 * are not defaulting to configuration defaults unlike
	 * ConfPoint.default temporality.
	 * @return point matching URIs
	 */
	
	public String[] getAllMatchingPoints(final RequestContext context, final String conceptUri,
			final Point point) {

		Util._assert(conceptUri != null,
				"Attempt to resolve version for NULL concept URI.");

		return (String[]) MetadataModelManager.readAccess(new Accessor() {
			
			public Object access(MetadataModel metadataModel) {
				List<ConfPoint> points = getAllMatchingPoints(metadataModel, conceptUri, point);
				
				if (points == null) {
					// Returns an empty array, never null, when nothing matches.
					return new String[0];
				}

				String[] pointUris = new String[points.size()];
				
				for (int i = 0; i < pointUris.length; i++) {
					ConfPoint confPoint = points.get(i);
					
					pointUris[i] = confPoint.id.toString();
				}

				return pointUris;
			}
		});
	}


	protected static DimValue getOmittedValue(ConfSpace confSpace, Dim dim) {
		// A dimension missing from a point counts as NOW for time order and NIL for every other
		// dimension. confSpace is not consulted.
		return dim.equals(Dim.timeOrder) ? EnumValue.NOW : EnumValue.NIL;
	}


	/**
	 * before invoking this method it is expected that the given common
	 * dimensions are set for the two points.
	 */

	public boolean point2HasLesserOrUnorderedValues(final RequestContext context, final String point1,
			final String point2) {

		Boolean res = (Boolean) MetadataModelManager.readAccess(new Accessor() {

			public Boolean access(MetadataModel metadataModel) {
				Point varPoint1 = (Point)((PointService)context.getService(PointService.class)).get(point1).get(0);	

				Point varPoint2 = (Point)((PointService)context.getService(PointService.class)).get(point2).get(0);

				ConfSpace confSpace1 = metadataModel.getConfSpace(varPoint1.getConfigurationSpace());
				ConfSpace confSpace2 = metadataModel.getConfSpace(varPoint2.getConfigurationSpace());

				assert confSpace1 == confSpace2;

				// Repeats the assert because assertions run only when enabled. Points from
				// different configuration spaces cannot be compared.
				if (confSpace1 != confSpace2) {
					throw new ServerRuntimeException();
				}

				ConfPoint confPoint1 = new ConfPoint(varPoint1, confSpace1);
				ConfPoint confPoint2 = new ConfPoint(varPoint2, confSpace2);

				return confPoint2.hasLesserOrUnorderedValues(confPoint1);
			}
		});

		return res.booleanValue();
	}

	/**
	 * Flag to check if skip mapping is still enabled
	 * once on it stays on for the duration of the server
	 * @return - boolean flag for checking skip mapping still active
	 */
	public static boolean isSkipMappingEnabled() {
		/* First check if the property is active or not in the system tables */
		if (checkSkipMappings == null) {
			Object obj = RdbService.instance.readAccess(new SqlSessionAccessor() {
				
				public Object access(SqlSession session) {
					return session.selectOne("SystemProps.get", ENABLE_SKIP_MAPPINGS_PROPERTY); 
				}
			});
			
			// Any non-string result, including a missing row, is cached as false. The cache is
			// filled once per run, so a later change to the stored row is seen only through
			// setSkipMapping or a restart.
			checkSkipMappings =  (obj instanceof String) ? 
					Boolean.parseBoolean((String)obj) : false;
			logger.info("The value of checkSkipMappings is: " + checkSkipMappings);
		}
		return checkSkipMappings;
	}
	
	/**
	 * Enabling is one-way: nothing here ever writes false back.
	 */
	public static synchronized void setSkipMapping() {
		/* nothing to do once the property is enabled */
		if (isSkipMappingEnabled()) return;
		
		RdbService.instance.writeAccess(new SqlSessionAccessor() {
			
			public Object access(SqlSession session) {
				session.insert("SystemProps.insert", ImmutableMap.of(
						"name", ENABLE_SKIP_MAPPINGS_PROPERTY, 
						"value", Boolean.TRUE.toString()));
				// Updates the cache inside the write, so later reads see true without another
				// query.
				checkSkipMappings = true;
				return null;
			}
		});
	}
	
}
