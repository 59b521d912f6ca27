package com.ibm.team.workitem.capture.internal.json;

/**
 * A JSON array of the work item capture tool: a list of JSON values. It is a
 * {@link com.ibm.team.repository.common.json.JSONArray}.
 */
public class JSONArray extends com.ibm.team.repository.common.json.JSONArray {

	private static final long serialVersionUID= 1L;

	public JSONArray() {
		super();
	}
}
