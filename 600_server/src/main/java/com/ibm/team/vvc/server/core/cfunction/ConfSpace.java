/*
 * Holds one configuration space: its dimensions in order, the ordering vectors of enumeration
 * values and the max-value relation, all filled in by ConfSpaceManager when the space is loaded.
 * findPoints and getMappingAndVersion splice a concept or point id into a SPARQL query text after
 * iri has checked it, then turn the result rows into objects. compare ranks two enumeration values
 * by where they sit in the ordering vectors.
 */
package com.ibm.team.vvc.server.core.cfunction;

import static com.ibm.team.vvc.server.core.cfunction.IVersionMappingService.NIL;
import static com.ibm.team.vvc.server.core.cfunction.IVersionMappingService.NOW;

import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsQueryResponse;
import com.ibm.team.vvc.server.core.cfunction.IVersionMappingService.MappingAndVersion;
import com.ibm.team.vvc.server.core.cfunction.IVersionMappingService.ORDERING;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.server.core.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

class ConfSpace {

	/**
	 * Kept in order from the least dimension up to the greatest; element 0 is also stored as
	 * timeOrder.
	 */
	List<Dimension> dimensions = new ArrayList<Dimension>(4);
	Dimension timeOrder;
	/**
	 * Each vector lists the enumeration values of one chain of the order relation, least first.
	 */
	final List<List<DimValue>> orderingVectors = new ArrayList<List<DimValue>>(4);
	/** For each enumeration value, the max value of the next lesser dimension.
	 * These values are NOT ordered by the dimensions, but in a binary relation.
	 */
	final Map<DimValue, DimValue> maxValuesOfNextLesserDims = new HashMap<DimValue, DimValue>();

	public List<ConfPoint> findPoints(String conceptUri) {
		// Each result row carries one dimension value of one point, so a point with three
		// dimension values arrives as three rows.
		JfsQueryResponse response = RequestContext.SYSTEM_CONTEXT.getQueryService().runSparqlQuery(Queries.mappingQuery.replace("$concept", iri(conceptUri)), null, new Header[0]);
		// Keyed by point id, so rows of the same point merge into one ConfPoint instead of
		// producing duplicates.
		Map<String, ConfPoint> points = new HashMap<String, ConfPoint>();
		Iterator<QueryResult> iterator2 = response.getResults().iterator();
		while (iterator2.hasNext()) {
			QueryResult result = iterator2.next();
			Map<String, QueryResult.Binding> bindings = result.getBindings();
			String id = bindings.get("point").getValue();
			ConfPoint point = points.get(id);
			if (point == null) {
				point = new ConfPoint(id, this);
				points.put(id, point);
			}
			String value = bindings.get("value").getValue();
			// TODO check that value is URI instead of integer
			point.values.put(new Dimension(bindings.get("dimension").getValue()), value.startsWith("http") ? new EnumValue(value) : new IntegerValue(Long.parseLong(value)));
		}
		return new ArrayList<ConfPoint>(points.values());
	}

	public DimValue getMaxValueOfNextLesserDim(DimValue value) {
		return maxValuesOfNextLesserDims.get(value);
	}

	public void setMaxValueOfNextLesserDim(DimValue value, DimValue maxValueOfNextLesserDim) {
		maxValuesOfNextLesserDims.put(value, maxValueOfNextLesserDim);
	}

	public DimValue getOmittedValue(Dimension dim) {
		// An unset time dimension counts as NOW, the largest integer, and any other unset
		// dimension counts as NIL.
		return (dim.equals(timeOrder)) ? NOW : NIL;
	}

	/**
	 * Only the first vector that holds both values decides. With the vector [a, b, c], compare(a,
	 * c) finds indices 0 and 2 and returns GREATER, meaning otherValue is greater. Values that
	 * share no vector are UNORDERED.
	 */
	public ORDERING compare(EnumValue enumValue, EnumValue otherValue) {
		for (List<DimValue> vector : orderingVectors) {
			int index1 = vector.indexOf(enumValue);
			int index2 = vector.indexOf(otherValue);
			// one of them not found
			if (index1 == -1 || index2 == -1)
				continue;
			if (index2 > index1)
				return ORDERING.GREATER;
			if (index2 < index1)
				return ORDERING.LESSER;
			return ORDERING.EQUAL;
		}
		return ORDERING.UNORDERED;
	}

	public MappingAndVersion getMappingAndVersion(String concept, ConfPoint point) {
		JfsQueryResponse response = RequestContext.SYSTEM_CONTEXT.getQueryService().runSparqlQuery(Queries.versionQuery.replace("$point", iri(point.id)).replace("$concept", iri(concept)), null, new Header[0]);
		Iterator<QueryResult> iterator = response.getResults().iterator();
		// Only the first row is read; with no row the method returns null. The version binding may
		// be absent, which leaves version null.
		if (iterator.hasNext()) {
			QueryResult result = iterator.next();
			Map<String, QueryResult.Binding> bindings = result.getBindings();
			MappingAndVersion mav = new MappingAndVersion();
			mav.mapping = bindings.get("mapping").getValue();
			try {
				mav.timestamp = Util.parseTimeRFC3339(bindings.get("modified").getValue());
			} catch (ParseException e) {
				throw new ServerRuntimeException(e);
			}
			if (bindings.get("version") != null) {
				mav.version = bindings.get("version").getValue();
			}
			return mav;
		}
		return null;
	}

	/**
	 * Throws on any character up to and including space or on any of < > " { } | ^ ` \, and
	 * otherwise returns the input unchanged.
	 */
	private static String iri(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0)
				throw new ServerRuntimeException("Invalid URI: " + value);
		}
		return value;
	}

}
