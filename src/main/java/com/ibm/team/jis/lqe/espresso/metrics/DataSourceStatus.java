/*
 * An immutable record of a data source's status, title, details and required actions. A static
 * helper turns any IDataSourceStatus into a JSON object keyed by the four public constants.
 * Actions are stored as given and exposed only as their string forms.
 */
package com.ibm.team.jis.lqe.espresso.metrics;

import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSourceStatus implements IDataSourceStatus {

	private final static Log logger = LogFactory.getLog(DataSourceStatus.class); 

	public static final String STATUS = "status";
	public static final String TITLE = "title";
	public static final String DETAILS = "details";
	public static final String REQUIRED_ACTIONS = "requiredActions";
	
	private final String status;
	private final String title;
	private final String details;
	private final List<Action> requiredActions;
	
	public DataSourceStatus(String status, String title, String details, Action[] requiredActions) {
		// An unrecognized status, including null, is only logged as a warning and is still stored.
		// Matching is case sensitive.
		if (!"failed".equals(status)
				&& !"INPROGRESS".equals(status)
				&& !"success".equals(status)
				&& !"warnings".equals(status)
				&& !"SCHEDULED".equals(status)
				&& !"unknown".equals(status))
		{
			logger.warn("Invalid status assigned to data source. Must be one of [STATUS_FAILED, STATUS_INPROGRESS, STATUS_SUCCESS, STATUS_WARNINGS, STATUS_SCHEDULED]");
		}
		this.status = status;
		this.title = title;
		this.details = details;
		// A null array becomes an empty list. Otherwise the list is a fixed-size view backed by
		// the caller's array, so later writes to that array show through.
		this.requiredActions = (requiredActions == null) ? new ArrayList<Action>() : Arrays.asList(requiredActions);
	}

	@Override
	public String getStatus() {
		return status.toString();
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDetails() {
		return details;
	}

	@Override
	public List<String> getRequiredActions() {
		List<String> stringActions = null;
		if (requiredActions != null) {
			// Each action is converted with toString into a new list, so callers cannot change the
			// stored actions through the result.
			stringActions = new ArrayList<String>();
			for (Action action : requiredActions) {
				stringActions.add(action.toString());
			}
		}
		return stringActions;
	}
	
	/**
	 * Return JSON object that represents DataSourceStatus
	 * 
	 * @param dsStatus
	 * @return
	 */
	public static JSONObject toJson(IDataSourceStatus dsStatus) {
		// Null input gives an empty JSON object. Otherwise requiredActions is always present, as
		// an empty array when the list is null or empty.
		JSONObject json = new JSONObject();
		if (dsStatus != null) {
			json.put(DataSourceStatus.TITLE, dsStatus.getTitle());
			json.put(DataSourceStatus.DETAILS, dsStatus.getDetails());
			json.put(DataSourceStatus.STATUS, dsStatus.getStatus());
			JSONArray ra = new JSONArray();
			List<String> raList = dsStatus.getRequiredActions();
			if (raList != null && raList.size() > 0) {
				ra.addAll(raList);
			}
			json.put(DataSourceStatus.REQUIRED_ACTIONS, ra);
		}
		
		return json;
	}
}
