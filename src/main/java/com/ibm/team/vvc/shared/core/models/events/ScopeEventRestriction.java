/*
 * Restricts scope events to one configuration space. The single confSpace value can be written to
 * a JSON string or a map, and read back from JSON.
 */
package com.ibm.team.vvc.shared.core.models.events;

import com.ibm.team.vvc.shared.common.json.JSONParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.jena.atlas.json.JsonObject;

public class ScopeEventRestriction {
	public String confSpace;
	
	public String toJson() {
		JsonObject result = new JsonObject();
		result.put("confSpace", confSpace);
		return result.toString();
	}
	
	public Map<String, String> toMap() {
		Map<String, String> result = new HashMap<String, String>();
		result.put("confSpace", confSpace);
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static ScopeEventRestriction fromJson(String input) throws Exception {
		if (input == null || input.length() == 0) return null; 
		
		JSONParser p = new JSONParser();
		Map<String, String> map = (Map<String, String>)p.ParseJSONText(input);
		ScopeEventRestriction result = new ScopeEventRestriction();
		result.confSpace = map.get("confSpace").toString();
		return result;
	}
}
