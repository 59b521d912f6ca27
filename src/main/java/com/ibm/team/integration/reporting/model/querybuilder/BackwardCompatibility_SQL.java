package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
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
 * Backward Compatibility and Upgrade related logic
 * 
 */
public class BackwardCompatibility_SQL {

	/**
	 * Checks the queryBuilderUI filter output for values that need updating
	 * and updates them.
	 * 
	 * @param jsonStr
	 *            - The input JSON string.
	 * @param updatedJsonString
	 *            - receives the updated JSON string in its first element
	 *            when an update was done
	 * @param reportVersion
	 *            - report version; no updates are done when it is set
	 * @return whether the JSON was updated
	 */
	public static boolean checkQueryBuilderOutputForUpdates(final String jsonStr, final String[] updatedJsonString, String reportVersion) throws ModelHandleException {
		// Only a null version lets the conversion run. Any non-null value, even an empty string,
		// returns false and leaves updatedJsonString untouched.
		if (reportVersion != null) {
			// updates only apply to reports without a version
			return false;
		}
		boolean updated = false;
		JsonFactory factory = new JsonFactory();
		JsonParser jp = null;
		ObjectMapper mapper = null;
		JsonNode rootNode = null;
		try {
			jp = factory.createJsonParser(new StringReader(jsonStr));
			mapper = new ObjectMapper(factory);
			rootNode = mapper.readTree(jp);
		} catch (JsonParseException e) {
			throw new ModelHandleException(e.getMessage());
		} catch (IOException e) {
			throw new ModelHandleException(e.getMessage());
		}

	    // top-level is QueryBuilder
		// under it is topFilterGroup <- group <- filtersAndGroups (array)
		ObjectNode root = (ObjectNode) rootNode;
		ObjectNode topNode = (ObjectNode) root.get(QueryBuilderConstants.queryBuilder); // queryBuilder
		// top filterAndGroup 
		JsonNode node = topNode.get(QueryBuilderConstants.topFilterGroup).get(QueryBuilderConstants.group); // get group
		if (node != null && node.isObject())
				updated = checkFilters(node);
		// else "stop here as nothing to do!"
		
		if (updated) {
			// Define output to be changed before return here as appropriate
			try 
			{
				// The output is written only when something changed, so callers must check the
				// return value before reading updatedJsonString[0]. The array needs at least one
				// element.
				StringWriter w = new StringWriter();
				JsonGenerator gen = factory.createJsonGenerator(w);
				mapper.writeTree(gen, rootNode);
				updatedJsonString[0] = w.toString();								
			} 
			catch (JsonParseException e) {
				throw new ModelHandleException(e.getMessage());
			} 
			catch (IOException e) {
				throw new ModelHandleException(e.getMessage());
			}			
		}
	
		return updated;
	}
	

	private static boolean checkFilters(JsonNode group)
	{
		boolean updated = false;		
		JsonNode filtersAndGroups = group.get(QueryBuilderConstants.filtersAndGroups); // ArrayNode
		if (filtersAndGroups != null)
		{
			for (int i = 0; i < filtersAndGroups.size(); i++) 
			{
				// An entry holding both "filter" and "group" is treated only as a filter. Entries
				// with neither are skipped.
				JsonNode node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);
				if (node != null) // it's a filter, not a group
				{
					// Non-short-circuit | makes every entry be visited even after an earlier one
					// was updated.
					updated = updated | updateFilterNode(node);
				}
				else 
				{
					node = filtersAndGroups.get(i).get(QueryBuilderConstants.group);
					if (node != null) // it's a group
					{
						// Nested groups are walked depth-first with no depth limit.
						updated = updated | checkFilters(node);
					}
				}
			}				
		}
		return updated;
	}
	
	
	/**
	 * Update existing node when necessary - return whether in fact updated or not
	 * @return whether the node was updated
	 */
	public static boolean updateFilterNode(JsonNode node)
	{
			boolean updated = false;
			// check if one filter we're looking for ("REQUEST_STATUS" of "CM:RIDW.VW_REQUEST") 
			// if yes then check if the VALUEs match 
			if (node.get(QueryBuilderConstants.id).getTextValue().equals("CM:RIDW.VW_REQUEST.REQUEST_STATUS"))
			{
				// - check values match open/inprogress/closed
				// map to values "Unresolved" and "Resolved" - values to be added only once if present

				// Input: value": ["Open", "Closed", ... ]
				JsonNode oldValues = node.get(QueryBuilderConstants.filterValue);
				if (oldValues != null && oldValues instanceof ArrayNode)
				{
					// prepare a (already "fixed") list of values
					List<String> fixedValues = new ArrayList<String>();
					// The size is kept because the array is emptied below, and the operator
					// collapse compares against it.
					int oldValuesSize = oldValues.size();
					// check each value
					for (int j = 0; j < oldValuesSize; j++)
					{
						String origValue = oldValues.get(j).getTextValue();			
						// if "Open/InProgress" then update as "Unresolved"
						if ("Open".equals(origValue) || "InProgress".equals(origValue))
						{
							if (!fixedValues.contains("Unresolved"))
								fixedValues.add("Unresolved");
						}
						else if ("Closed".equals(origValue))
						{
							if (!fixedValues.contains("Resolved"))
								fixedValues.add("Resolved");
						}
					}
					// Example: ["Open","InProgress","Closed","Blocked"] becomes
					// ["Unresolved","Resolved","Blocked"]. If none of the three old values is
					// present, nothing is rewritten. That also makes a second run a no-op.
					if (!fixedValues.isEmpty())
					{ // fixed values substitution expected 
						for (int j = 0; j < oldValuesSize; j++)
						{
							String origValue = oldValues.get(j).getTextValue();		
							// keep those "not fixed" values
							if (!"Open".equals(origValue) && !"InProgress".equals(origValue) 
								&& !"Closed".equals(origValue))
								fixedValues.add(origValue);
						}
					}

					// check if something to rewrite
					// 'updated' flag => update it with new LABELS
					if (!fixedValues.isEmpty())
					{
						// update the Node with new values = sets of "Resolved"/"Unresolved" ones
						updated = true;
						// removeAll() from existing node and add again
						((ArrayNode)oldValues).removeAll();
						// Labels are replaced by the new values, not by the old label texts. A
						// missing or non-array "labels" stays as it was.
						JsonNode oldLabels = node.get(QueryBuilderConstants.labels); // "labels" array
						if (oldLabels != null && oldLabels instanceof ArrayNode)
							((ArrayNode)oldLabels).removeAll();
						else
							oldLabels = null; // do not rely on equal array sizes
						// still update with "fixed" values from 'fixedValues'
						for (String val : fixedValues)
						{
							((ArrayNode)oldValues).add(val);
							if (oldLabels != null) // do not rely on same old filter labels count
								((ArrayNode)oldLabels).add(val);
						}						
						 // a single remaining value turns "is any of" into "is" and "is not any of" into "is not"
						if (oldValuesSize > 1 && fixedValues.size() == 1)
						{
							JsonNode revertedOperator = node.get(QueryBuilderConstants.filterOperator);
							if (revertedOperator != null)
							{
								String operator = revertedOperator.getTextValue();
								if (operator != null && (node instanceof ObjectNode))
								{
									if (operator.equals(QueryBuilderConstants.filterIsAnyOf))
										((ObjectNode)node).put(QueryBuilderConstants.filterOperator, QueryBuilderConstants.filterIs);
									else if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf))
										((ObjectNode)node).put(QueryBuilderConstants.filterOperator, QueryBuilderConstants.filterIsNot);
								}
							}
						}
						
					} // else nothing to update
				}
//				else reply that not as expected - do not update
			}	
			return updated;
		}

		/**
		 * Check that on input JSON node there is a String type 
		 * (backward compatible enumeration)
		 * 
		 * @param meta the meta property
		 * @param node the JSON node
		 */
		public static boolean  isBackwardCompatibleString(IMetaProperty meta, JsonNode node)
		{
			// This is true only for an enumeration property whose "type" is the text "STRING" in
			// any letter case. A missing or non-text type gives false.
			if (meta.isEnumerationProperty() && (node.get("type") != null) 
				&& (node.get("type").getTextValue() != null) 
				&& node.get("type").getTextValue().equalsIgnoreCase("STRING"))
					return true;
			return false;
		}
		
}
