package com.ibm.team.integration.reporting.model.utils;

import java.io.StringReader;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * This class provides utility methods for manipulating JSON nodes.
 * 
 */
public class JSONUtils {
	/**
	 * Retrieves the value of a field in a JSON node.
	 * 
	 * @param node - The node containing the field
	 * @param fieldName - The name of the field whose value is to be retrieved
	 * @return The value of the field, or null if the field was not found
	 */
	public static String getString(JsonNode node, String fieldName) {
		JsonNode fieldNode = node.get(fieldName);
		if (fieldNode == null) {
			return null;
		}
		// A field holding a number, object or JSON null also gives null, since getTextValue
		// returns a value only for text nodes.
		return fieldNode.getTextValue();
	}
	
	/**
	 * Retrieves the values of the field in a JSON node.
	 * 
	 * @param node - The node containing the field
	 * @param fieldNames - The names of the fields whose values are to be retrieved
	 * @return The values of the fields.  If a field is not found, the value of that field is
	 * 		   null.
	 */
	public static String[] getStrings(JsonNode node, String ... fieldNames) {
		// The result lines up with fieldNames by position; a missing field leaves null at its
		// index.
		String[] output = new String[fieldNames.length];
		for (int f = 0; f < fieldNames.length; f++) {
			output[f] = getString(node, fieldNames[f]);
		}
		return output;
	}
	
	/**
	 * Adds a list of string values to a JSON object node.
	 * 
	 * @param node - The node to which the values are to be added
	 * @param fieldName - The name of the field to contain values in the resulting object node
	 * @param values - The list of values to be added into the field
	 * @return The array node which is created in field 'name' and contains the given values
	 */
	public static ArrayNode putStrings(ObjectNode node, String fieldName, List<String> values) {
		// putArray replaces any existing value of that field. An empty list gives an empty array.
		ArrayNode valuesNode = node.putArray(fieldName);
		for (String value : values) {
			valuesNode.add(value);
		}
		return valuesNode;
	}
	
	/**
	 * Converts a JSON string into an equivalent JsonNode
	 * @param src - The JSON string
	 * @return The JsonNode equivalent
	 */
	public static JsonNode load(String src) {
		JsonFactory factory = new JsonFactory();
		JsonParser parser = null;
		ObjectMapper mapper = null;
		JsonNode rootNode = null;
		try {
			// Any failure, including null or malformed input, is printed and the method returns
			// null instead of throwing.
			parser = factory.createJsonParser(new StringReader(src));
			mapper = new ObjectMapper(factory);
			rootNode = mapper.readTree(parser);			
		} catch (Exception  e) {
			e.printStackTrace();
		}
		
		return rootNode;
	}
	
	/**
	 * Copies a JsonNode to prevent mutations on the source node from having an effect on the copy. 
	 * @param node - The node to clone
	 * @return The duplicate of 'node' if no exceptions occurred, otherwise null
	 */
	public static JsonNode clone(JsonNode node) {
		try {
			// Serialising and re-parsing builds a copy that shares no nodes with the source. A
			// null node fails in toString and gives null.
			return load(node.toString());
		}
		catch (Exception e) {
			return null;
		}
	}
}
