/*
 * Converts an XML element tree into a JSON object by recursion. Attributes and child elements
 * become properties named by local name, and repeated names collapse into arrays. A leaf element's
 * trimmed text goes under "value".
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.social.lotus.connections.xml.XmlAttributes;
import com.ibm.team.social.lotus.connections.xml.XmlNode;
import com.ibm.team.social.lotus.connections.xml.XmlNodeList;

import org.w3c.dom.Node;

public class XML2JSONTranslator {

	/**
	 * Translates an XML node into a representative JSON string
	 */
	public static String xmlToJSON(XmlNode node) {

		XML2JSONTranslator translator = new XML2JSONTranslator();
		JSONObject result = translator.parse(node);
		return result.toString(true);
		
	}
	
	private JSONObject parse(XmlNode node){
		
		JSONObject result = new JSONObject();

		// attributes are properties
		XmlAttributes attributes = node.getAttributes();
		int n = attributes.getCount();
		for (int i = 0; i < n; i++){
			XmlNode item = attributes.getItem(i);
			// Text nodes are skipped here and among children, so only attributes and elements
			// become named properties.
			if (isTextNode(item)) continue;
			String name = item.getLocalName();
			String innerText = trim(item.getInnerText());
			if (innerText != null){
				setProperty(result, name, innerText);
			}
		}
		
		// child nodes are properties
		XmlNodeList childNodes = node.getChildNodes();
		boolean hasChildren = false;
		n = childNodes.getCount();
		for (int i = 0; i < n; i++){
			XmlNode item = childNodes.getItem(i);
			if (isTextNode(item)) continue;
			String name = item.getLocalName();
			// The child's value is a nested object, or null when the child has no attributes,
			// elements or non-blank text.
			Object value = parse(item);
			setProperty(result, name, value);
			hasChildren = true;
		}
		
		// can not assume that any single xml node has both properties and values	
		if (!hasChildren){
			String innerText = trim(node.getInnerText());
			if (innerText != null){
				setProperty(result, "value",innerText); //$NON-NLS-1$
			}
		}
		// An element that produced no properties maps to null rather than an empty object.
		return result.isEmpty() ? null : result;
	}
	
	private boolean isTextNode(XmlNode item) {
		if (item.javaNode().getNodeType() == Node.TEXT_NODE)
			return true;
		return false;
	}

	/**
	 * Returns null for null or all-whitespace input, which lets callers skip blank text.
	 */
	private String trim (String string){
		if (string != null){
			string = string.trim();
			if (string.length() > 0){
				return string;
			}
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private void setProperty(JSONObject object,  String key, Object value){
	
		Object existingValue = object.get(key);
		// The first value for a key is stored as is. A second value turns it into an array of
		// both, and later ones are appended. Example: three <link> children give link: [l1, l2,
		// l3].
		if (existingValue == null){
			object.put(key, value);
		} else if (existingValue instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) existingValue;
			jsonArray.add(value);
		} else {
			JSONArray jsonArray = new JSONArray();
			jsonArray.add(existingValue);
			jsonArray.add(value);
			object.put(key, jsonArray);
		}
	}
	
}
