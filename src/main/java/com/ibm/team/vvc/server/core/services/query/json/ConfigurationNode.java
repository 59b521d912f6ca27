/*
 * Holds one configuration's fields and renders it, with its child nodes recursively, as a JSON
 * object. The type label is fixed at construction from the changeset flag and the mutable flag.
 * Children are attached afterwards through setChildren, while the dimension name/value map can
 * only be given through the full constructor.
 */
package com.ibm.team.vvc.server.core.services.query.json;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.util.List;
import java.util.Map;

public class ConfigurationNode {
	protected boolean mutable;
	protected String title;
	protected String description;
	protected String uri;
	protected String spaceUri;
	protected String spaceTitle;
	/**
	 * Three states matter to toJSON: null omits "children", an empty list writes false, and a
	 * non-empty list writes an array.
	 */
	protected List<ConfigurationNode> children;
	protected String type;
	/**
	 * Set only by the full constructor; null or empty means no "dimensionValueSet" key in the
	 * JSON.
	 */
	private Map<String, String> dimensionValueSet;
	
	public ConfigurationNode(String uri, String title, String description, boolean mutable, String spaceUri, String spaceTitle) {
		// Passes a null dimension map and false for isChangeset, so the type here is "snapshot" or
		// "workspace".
		this(uri, title, description, mutable, spaceUri, spaceTitle, null, false);
	}
	
	public ConfigurationNode(String uri, String title, String description, boolean mutable, String spaceUri, String spaceTitle, Map<String, String> dimensionValueSet, boolean isChangeset) {
		 this.mutable = mutable;
		 this.title = title;
		 this.description = description;
		 this.uri = uri;
		 this.spaceUri = spaceUri;
		 this.spaceTitle = spaceTitle;
		 this.dimensionValueSet = dimensionValueSet;
		 // getType reads this.mutable, so this assignment must follow the one to mutable.
		 this.type = getType(isChangeset);
	}
	
	private String getType (boolean isChangeset) {
		if (isChangeset) {
			return "changeset";
		}
		// isChangeset wins over mutable: (true, any) gives "changeset", (false, false) gives
		// "snapshot", and (false, true) gives "workspace".
		if (!mutable) {
			return "snapshot";
		}
		return "workspace";
	}
	
	public void setChildren(List<ConfigurationNode> children) {
		this.children = children;
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put("title", title);
		json.put("description", description);
		json.put("uri", uri);
		json.put("mutable", mutable);
		json.put("spaceUri", spaceUri);
		json.put("spaceTitle", spaceTitle);
		json.put("type", type);
		if (children != null) {
			if (children.size() != 0) {
				JSONArray childrenJSON = new JSONArray();
				for (ConfigurationNode childNode : children) {
					// Recursion mirrors the tree, so each child's own children and dimensions are
					// rendered as well.
					childrenJSON.add(childNode.toJSON());
				}
				json.put("children", childrenJSON);
			} else {
				json.put("children", false);
			}
		}
		
		if (dimensionValueSet != null && dimensionValueSet.size() > 0) {
			JSONArray dimensionValueSetJSON = new JSONArray();
			// Each entry becomes an object with dimensionName and dimensionValue, listed in the
			// map's keySet iteration order.
			for (String dimensionName : dimensionValueSet.keySet()) {
				JSONObject dimensionNameValuePair = new JSONObject();
				dimensionNameValuePair.put("dimensionName", dimensionName);
				dimensionNameValuePair.put("dimensionValue", dimensionValueSet.get(dimensionName));
				dimensionValueSetJSON.add(dimensionNameValuePair);
			}
			json.put("dimensionValueSet",  dimensionValueSetJSON);
		}
		return json;
	}
}
