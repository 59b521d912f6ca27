/*
 * Loads configuration spaces from SPARQL queries and caches them by URI in static maps shared by
 * all callers. On its first call getConfSpace registers listeners for created, updated and deleted
 * enumeration values and dimensions; these mark each cached space that holds the affected
 * dimension as outdated, and the next getConfSpace for that URI reloads it. loadConfSpace chains
 * the dimensions from lesser/greater pairs and takes the lowest one as the time order. It then
 * turns the enumeration-value order into ordering vectors and reads the max value of the next
 * lesser dimension for each value.
 */
package com.ibm.team.vvc.server.core.cfunction;

import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.jfs.JfsQueryResponse;
import com.ibm.team.vvc.server.core.services.internal.DimensionService;
import com.ibm.team.vvc.server.core.services.internal.EnumerationValueService;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.shared.core.models.EnumerationValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

class ConfSpaceManager {

	/**
	 * Both this map and outdatedConfSpaces are read and written only inside blocks synchronized on
	 * this map.
	 */
	private static Map<String, ConfSpace> cachedConfSpaces = new HashMap<String, ConfSpace>();
	/**
	 * URIs whose cached space must be reloaded; getConfSpace removes the mark at the moment it
	 * decides to reload.
	 */
	private static Set<String> outdatedConfSpaces = new HashSet<String>();

	public static ConfSpace getConfSpace(String uri) {
		addListeners();
		synchronized (cachedConfSpaces) {
			ConfSpace confSpace = null;
			// A marked URI skips the cache lookup, so confSpace stays null and the load below
			// replaces the old entry. The load runs while the lock is held, so other callers wait
			// for the queries to finish.
			if (outdatedConfSpaces.contains(uri)) {
				outdatedConfSpaces.remove(uri);
			} else {
				confSpace = cachedConfSpaces.get(uri);
			}
			if (confSpace == null) {
				confSpace = loadConfSpace(uri);
				cachedConfSpaces.put(uri, confSpace);
			}
			return confSpace;
		}
	}

	private static boolean listenersAdded = false;

	/**
	 * Static synchronized together with the flag, so concurrent first calls register the listeners
	 * only once.
	 */
	private static synchronized void addListeners() {
		if (listenersAdded)
			return;
		listenersAdded = true;
		EnumerationValueService enumService = ((EnumerationValueService) RequestContext.SYSTEM_CONTEXT.getService(EnumerationValueService.class));
		// Create, update and delete all go through handle; for updates only the state after the
		// update is examined.
		enumService.addListener(new JfsHttpService.Listener<EnumerationValue>() {

			@Override
			public void postCreate(Collection<EnumerationValue> objects, RequestContext context) {
				handle(objects);
			}

			@Override
			public void postUpdate(Collection<JfsHttpService.UpdatedObject<EnumerationValue>> objects, RequestContext context) {
				handlePostUpdate(objects);
			}

			@Override
			public void preDelete(Collection<EnumerationValue> objects, RequestContext context) {
				handle(objects);
			}

		});
		DimensionService dimensionService = ((DimensionService) RequestContext.SYSTEM_CONTEXT.getService(DimensionService.class));
		dimensionService.addListener(new JfsHttpService.Listener<com.ibm.team.vvc.shared.core.models.Dimension>() {

			@Override
			public void postCreate(Collection<com.ibm.team.vvc.shared.core.models.Dimension> objects, RequestContext context) {
				handle(objects);
			}

			@Override
			public void postUpdate(Collection<JfsHttpService.UpdatedObject<com.ibm.team.vvc.shared.core.models.Dimension>> objects, RequestContext context) {
				handlePostUpdate(objects);
			}

			@Override
			public void preDelete(Collection<com.ibm.team.vvc.shared.core.models.Dimension> objects, RequestContext context) {
				handle(objects);
			}

		});
	}

	/**
	 * Takes afterUpdate from each entry and drops the state before the update.
	 */
	protected static <T> void handlePostUpdate(Collection<JfsHttpService.UpdatedObject<T>> objects) {
		List<T> updatedObjects = new ArrayList<T>();
		for (JfsHttpService.UpdatedObject<T> updatedObject : objects)
			updatedObjects.add(updatedObject.afterUpdate);
		handle(updatedObjects);
	}

	/**
	 * Picks the dimension of each object: an enumeration value gives its dimension, a dimension
	 * gives its own URI. Then every cached space listing that dimension is marked outdated.
	 * Objects of any other type leave dimension null, which matches no space.
	 */
	protected static void handle(Collection<?> objects) {
		synchronized (cachedConfSpaces) {
			for (Object object : objects) {
				Dimension dimension = null;
				if (object instanceof EnumerationValue)
					dimension = new Dimension(((EnumerationValue) object).getDimension());
				if (object instanceof com.ibm.team.vvc.shared.core.models.Dimension)
					dimension = new Dimension(((com.ibm.team.vvc.shared.core.models.Dimension) object).getUri());
				for (Map.Entry<String, ConfSpace> entry : cachedConfSpaces.entrySet()) {
					if (entry.getValue().dimensions.contains(dimension))
						outdatedConfSpaces.add(entry.getKey());
				}
			}
		}
	}

	private static ConfSpace loadConfSpace(String confSpaceUri) {
		ConfSpace confSpace = new ConfSpace();
		List<Dimension> dimensions = new LinkedList<Dimension>();
		JfsQueryResponse response = RequestContext.SYSTEM_CONTEXT.getQueryService().runSparqlQuery(Queries.dimensionQuery.replace("$confSpace", iri(confSpaceUri)), null, new Header[0]);
		Iterator<QueryResult> iterator = response.getResults().iterator();
		while (iterator.hasNext()) {
			QueryResult result = iterator.next();
			Map<String, QueryResult.Binding> bindings = result.getBindings();
			dimensions.add(new Dimension(bindings.get("dimension").getValue()));
		}
		// Maps each lesser dimension to its greater one; a second pair with the same lesser
		// dimension overwrites the first.
		Map<Dimension, Dimension> dimensionOrder = new HashMap<Dimension, Dimension>();
		response = RequestContext.SYSTEM_CONTEXT.getQueryService().runSparqlQuery(Queries.dimensionOrderQuery.replace("$confSpace", iri(confSpaceUri)), null, new Header[0]);
		iterator = response.getResults().iterator();
		while (iterator.hasNext()) {
			QueryResult result = iterator.next();
			Map<String, QueryResult.Binding> bindings = result.getBindings();
			Dimension lesserDim = new Dimension(bindings.get("lesser").getValue());
			Dimension greaterDim = new Dimension(bindings.get("greater").getValue());
			if (!dimensions.contains(lesserDim)) {
				throw new ServerRuntimeException("Dimension (" + lesserDim + ") is not belong to the configuration space " + confSpaceUri);
			}
			if (!dimensions.contains(greaterDim)) {
				throw new ServerRuntimeException("Dimension (" + greaterDim + ") is not belong to the configuration space " + confSpaceUri);
			}
			dimensionOrder.put(lesserDim, greaterDim);
		}
		// At least one order pair is required, so a space with one dimension and no pairs throws
		// here.
		if (dimensionOrder.size() < 1)
			throw new ServerRuntimeException("Unable to find dimension order for: " + confSpaceUri);
		// find the lesser dimension and sort according to the order
		Dimension lesserDim = null;
		// The start is the first dimension that is never the greater side of a pair. With
		// dimensions A, B, C and pairs A→B and B→C, only A qualifies, and the walk below yields A,
		// B, C.
		for (Dimension d : dimensions) {
			if (!dimensionOrder.values().contains(d)) {
				lesserDim = d;
				break;
			}
		}
		if (lesserDim == null)
			throw new ServerRuntimeException("Lesser dimension not found for: " + confSpaceUri);
		Set<Dimension> visitedDimensions = new HashSet<Dimension>();
		// Follows the lesser→greater links until every dimension is placed. Reaching a dimension
		// with no greater link while others remain gives null and the "not fully ordered" error;
		// reaching one already placed is reported as a cycle.
		while (!dimensions.isEmpty()) {
			if (lesserDim == null) {
				throw new ServerRuntimeException("The configuration space is not fully ordered: " + confSpaceUri);
			}
			if (visitedDimensions.contains(lesserDim)) {
				throw new ServerRuntimeException("Found cyclic dimension order (" + lesserDim + ") for: " + confSpaceUri);
			}
			visitedDimensions.add(lesserDim);
			confSpace.dimensions.add(lesserDim);
			dimensions.remove(lesserDim);
			lesserDim = dimensionOrder.get(lesserDim);
		}
		if (confSpace.dimensions.size() < 1) {
			throw new ServerRuntimeException("Time order not found for: " + confSpaceUri);
		}
		// The lowest dimension serves as the time order, so getOmittedValue gives it NOW.
		confSpace.timeOrder = confSpace.dimensions.get(0);
		// read the enumeration order relations
		Map<EnumValue, EnumValue> dimValueOrder = new HashMap<EnumValue, EnumValue>();
		response = RequestContext.SYSTEM_CONTEXT.getQueryService().runSparqlQuery(Queries.enumerationValueOrderQuery.replace("$confSpace", iri(confSpaceUri)), null, new Header[0]);
		iterator = response.getResults().iterator();
		while (iterator.hasNext()) {
			QueryResult result = iterator.next();
			Map<String, QueryResult.Binding> bindings = result.getBindings();
			// Keyed by the greater value, so each value leads to its next lesser one.
			dimValueOrder.put(new EnumValue(bindings.get("greater").getValue()), new EnumValue(bindings.get("lesser").getValue()));
		}
		// create ordering vectors
		for (EnumValue v : dimValueOrder.keySet()) {
			if (!dimValueOrder.values().contains(v)) {
				List<DimValue> vector = new ArrayList<DimValue>(4);
				confSpace.orderingVectors.add(vector);
				DimValue lesser = v;
				while (lesser != null) {
					vector.add(0, lesser);
					lesser = dimValueOrder.get(lesser);
				}
			}
		}
		// read the max values of the next lesser dimension
		response = RequestContext.SYSTEM_CONTEXT.getQueryService().runSparqlQuery(Queries.maxValueOfNextLesserDimensionQuery.replace("$confSpace", iri(confSpaceUri)), null, new Header[0]);
		iterator = response.getResults().iterator();
		while (iterator.hasNext()) {
			QueryResult result = iterator.next();
			Map<String, QueryResult.Binding> bindings = result.getBindings();
			// TODO check that maxValueOfNextLesserDimension is URI instead of integer
			String maxValueOfNextLesserDimension = bindings.get("maxValueOfNextLesserDimension").getValue();
			// The key is always an EnumValue; the max value becomes an EnumValue for "http" text
			// and an IntegerValue otherwise.
			confSpace.maxValuesOfNextLesserDims.put(new EnumValue(bindings.get("value").getValue()), maxValueOfNextLesserDimension.startsWith("http") ? new EnumValue(maxValueOfNextLesserDimension) : new IntegerValue(Long.parseLong(maxValueOfNextLesserDimension)));
		}
		return confSpace;
	}

	/**
	 * Same check as ConfSpace.iri: it throws on spaces, control characters and IRI delimiter
	 * characters before the URI is spliced into a query.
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
