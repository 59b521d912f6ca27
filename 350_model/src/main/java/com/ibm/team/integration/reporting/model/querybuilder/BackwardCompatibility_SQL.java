package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Upgrades saved query builder JSON to the current filter format. Only the request status filter
 * values are rewritten.
 */
public class BackwardCompatibility_SQL {

	/**
	 * Checks if query builder filter output can be upgraded to the last version.  
	 * Update if necessary.  Return true if updated.
	 * 
	 * @param jsonStr - the query builder json string
	 * @param updatedJsonString - if updated, will contain the new json string
	 * @param version - the version, if null we don't know the version
	 * @return true if the json string was updated
	 * @throws ModelHandleException
	 */
	public static boolean checkQueryBuilderOutputForUpdates(String jsonStr, String updatedJsonString[], String version) throws ModelHandleException {

		// Any non-null version counts as current, so only JSON without a version is ever changed.
		if (version != null) {
			return false;
		}

		boolean updated = false;
		JsonFactory factory = new JsonFactory();
		JsonParser parser = null;
		ObjectMapper mapper = null;
		JsonNode rootNode = null;

		// Parse and I/O failures both become ModelHandleException, keeping only the message.
		try {

			parser = factory.createJsonParser(new StringReader(jsonStr));
			mapper = new ObjectMapper(factory);
			rootNode = mapper.readTree(parser);

		} catch (JsonParseException e) {
			throw new ModelHandleException(e.getMessage());
		} catch (IOException e) {
			throw new ModelHandleException(e.getMessage());
		}

		// The root must be an object holding a QueryBuilder object with a topFilterGroup; these
		// lookups do not check for absence.
		ObjectNode root = (ObjectNode) rootNode;
		ObjectNode topNode = (ObjectNode) root.get(QueryBuilderConstants.queryBuilder);
		JsonNode node = topNode.get(QueryBuilderConstants.topFilterGroup).get(QueryBuilderConstants.group);

		if (node != null && node.isObject()) {
			updated = checkFilters(node);
		}

		if (updated) {

			try {

				StringWriter w = new StringWriter();
				JsonGenerator generator = factory.createJsonGenerator(w);
				// The filter edits were made in place on this tree, so writing rootNode writes the
				// upgraded filters.
				mapper.writeTree(generator, rootNode);
				// The caller must pass an array of at least one element; it is written only when
				// something changed.
				updatedJsonString[0] = w.toString();

			} catch (JsonParseException e) {
				throw new ModelHandleException(e.getMessage());
			} catch (IOException e) {
				throw new ModelHandleException(e.getMessage());
			}

		} // if updated

		return updated;

	}

	/**
	 * Walks a filter group recursively. Each entry is treated as a filter if it has one, otherwise
	 * as a nested group.
	 */
	private static boolean checkFilters(JsonNode group) {

		boolean updated = false;
		JsonNode filtersAndGroups = group.get(QueryBuilderConstants.filtersAndGroups);

		if (filtersAndGroups != null) {

			for (int i = 0; i < filtersAndGroups.size(); i++) {

				JsonNode node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);

				if (node != null) {

					// The non-short-circuit | keeps visiting every filter after the first update.
					updated = updated | updateFilterNode(node);

				} else {

					node = filtersAndGroups.get(i).get(QueryBuilderConstants.group);

					if (node != null) {

						// checkFilters comes first so nested groups are always visited.
						updated = checkFilters(node) | updated;

					}

				}

			}

			return updated;

		}

		return updated; // Default value is false

	}

	/**
	 * Maps old status values: Open and InProgress become Unresolved, Closed becomes Resolved, with
	 * duplicates merged. Other values follow the mapped ones. Example: [Open, Closed, InProgress,
	 * X] becomes [Unresolved, Resolved, X].
	 */
	public static boolean updateFilterNode(JsonNode node) {

		boolean updated = false;

		// The id field must be present and hold text.
		if (node.get(QueryBuilderConstants.id).getTextValue().equals("CM:RIDW.VW_REQUEST.REQUEST_STATUS")) {

			JsonNode oldValues = node.get(QueryBuilderConstants.filterValue);

			if ((oldValues != null) && (oldValues instanceof ArrayNode)) {

				List<String> encounteredValues = new ArrayList<String>();
				int oldValuesSize = ((ArrayNode) oldValues).size();

				for (int j = 0; j < oldValuesSize; j++) {

					String filterValue = ((ArrayNode) oldValues).get(j).getTextValue();

					if ("Open".equals(filterValue) || "InProgress".equals(filterValue)) {

						if (!encounteredValues.contains("Unresolved")) {
							encounteredValues.add("Unresolved");
						}

					} else if ("Closed".equals(filterValue)) {

						if (!encounteredValues.contains("Resolved")) {

							encounteredValues.add("Resolved");

						}

					}

				}

				// Unmapped values are appended only if something was mapped, so a filter with no
				// old values stays as it is. They are not deduplicated.
				if (!encounteredValues.isEmpty()) {

					// add back any other values selected, even if not mapped
					for (int j = 0; j < oldValuesSize; j++) {

						String filterValue = ((ArrayNode) oldValues).get(j).getTextValue();

						if (!"Open".equals(filterValue) && !"InProgress".equals(filterValue)&& !"Closed".equals(filterValue)) {
							
							encounteredValues.add(filterValue);
						}

					}

				}

				if (!encounteredValues.isEmpty()) {

					updated = true;
					// Get arraynode of old filter values (delete)
					((ArrayNode) oldValues).removeAll();
					
					// Same deal for labels, if not null
					JsonNode labelValues = node.get(QueryBuilderConstants.labels);
					
					// Labels are replaced with the same strings as the values. A labels field that
					// is not an array is left untouched.
					if ((labelValues != null) && (labelValues instanceof ArrayNode)) {

						((ArrayNode) labelValues).removeAll();
						
					} else {

						// Pretend it is null
						labelValues = null;

					}

					Iterator<String> ei = encounteredValues.iterator();

					// Add new values
					while (ei.hasNext()) {

						String val = ei.next();

						((ArrayNode) oldValues).add(val);

						if (labelValues != null) {

							((ArrayNode) labelValues).add(val);

						}

					}
					
					// If only one value in list after normalization, update operator for nicer interface
					if (oldValuesSize > 1 && encounteredValues.size() == 1) {
						
						// Example: [Open, InProgress] with "is any of" becomes [Unresolved] with
						// "is". A filter that started with one value keeps its operator.
						JsonNode operatorNode = node.get(QueryBuilderConstants.filterOperator);
						
						if (operatorNode != null) {
							
							String operator = operatorNode.getTextValue();
							
							if (operator != null && (node instanceof ObjectNode)) {
								
								if (operator.equals(QueryBuilderConstants.filterIsAnyOf)) {
									
									((ObjectNode) node).put(QueryBuilderConstants.filterOperator, QueryBuilderConstants.filterIs);
									
								} else if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf)) {
									
									((ObjectNode) node).put(QueryBuilderConstants.filterOperator, QueryBuilderConstants.filterIsNot);
									
								}
								
							}
							
						}
						
					}
					

				}

			} else {

				// A missing or non-array value is left unchanged.
				return false;

			}
			
		} 
		
		return updated;

	}

	/**
	 * The type comparison ignores case. If type is present, it must hold text.
	 */
	public static boolean isBackwardCompatibleString(IMetaProperty metaProperty, JsonNode node) {

		// An enumeration property whose filter type is "STRING" is treated as a plain string
		if (metaProperty.isEnumerationProperty() && node.get("type") != null
				&& node.get("type").getTextValue().equalsIgnoreCase("STRING")) {
			return true;
		}

		return false;

	}

}
