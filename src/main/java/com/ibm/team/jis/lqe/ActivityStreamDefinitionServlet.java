/*
 * Serves a fixed JSON activity stream definition on GET, built once when the class loads; every
 * other method gets 405 from the base class.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActivityStreamDefinitionServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled in by the static block before any request and shared by all requests; doGet only
	 * reads it.
	 */
	private static final JSONObject ASD = new JSONObject();
	
	static {
		JSONArray items = new JSONArray();
		JSONObject lqeDataSource = new JSONObject();
		lqeDataSource.put("objectType", "objectType");
		lqeDataSource.put("displayName", "LQE Data Source");
		lqeDataSource.put("id", "http://galbenia.net/ns/lqe#data-source");
		lqeDataSource.put("value", "http://galbenia.net/ns/lqe#data-source");
		JSONArray hypernyms = new JSONArray();
		lqeDataSource.put("hypernyms", hypernyms);
		hypernyms.add("collection");
		JSONArray suggestedVerbs = new JSONArray();
		lqeDataSource.put("suggestedVerbs", suggestedVerbs);
		suggestedVerbs.add("add");
		suggestedVerbs.add("remove");
		suggestedVerbs.add("update");
		items.add(lqeDataSource);
		ASD.put("items", items);
		// numberOfItems is taken from the array after it is filled, so it matches the single item
		// (1).
		ASD.put("numberOfItems", items.size());
	}
	
	public ActivityStreamDefinitionServlet() {
		super();
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The same prebuilt body is returned on every call, with no request input read.
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType("text/json");
		response.getWriter().write(ASD.toString());
	}

	/**
	 * Returns an array of HTTP methods that this servlet supports. These are candidates for having an allow header in the response.
	 *
	 * @return an array of HTTP methods that this servlet supports (i.e. GET)
	 */
	@Override
	protected String[] getAllowedMethods() {
		// GET is listed alone, so 405 responses from the base class advertise only GET in their
		// Allow header.
		String[] allowedMethods = {"GET"};
		return allowedMethods;
	}

}
