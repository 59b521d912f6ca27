package com.ibm.team.jis.lqe.resourcegroups;

import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.utils.ExceptionUtil;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;

import java.util.Map;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This class represents the status of the AccessContextListFetcher.
 * Stores information about the last run: times, errors, and a detailed list of each
 * trs description and all of their contributed ACLs.  If any errors were encountered
 * while fetching an ACL during a single update pass, the state is set to "warnings" for that repetition.
*/
public class AclFetcherStatus extends JSONObject {

	private static final long serialVersionUID = 1L;

	/** Update Status*/
	public static final String STATUS = "status"; //$NON-NLS-1$
	/** Update Start Time. */
	public static final String UPDATE_START_TIME = "updateStartTime"; //$NON-NLS-1$
	/** Update End Time. */
	public static final String UPDATE_END_TIME = "updateEndTime"; //$NON-NLS-1$
	/** Update Error. */
	public static final String UPDATE_ERROR = "updateError"; //$NON-NLS-1$

	/** Access Context Lists. */
	public static final String ACC_CONTEXT_LISTS = "accessContextLists"; //$NON-NLS-1$
	/** URL for the Access Context List. */
	public static final String ACL_URL = "aclUrl"; //$NON-NLS-1$
	/** Access Contexts of a particular Access Context List */
	public static final String ACC_CONTEXTS = "accessContexts"; //$NON-NLS-1$
	/** Error Message for the Access Context List. */
	public static final String ACL_ERROR = "error"; //$NON-NLS-1$

	/** Data Source Label. */
	public static final String DATASOURCE_LABEL = "dataSourceLabel"; //$NON-NLS-1$
	/** Data Source URL. */
	public static final String DATASOURCE_URL = "dataSourceUrl"; //$NON-NLS-1$

	private final IErrorIdProvider errorIdProvider;
	/**
	 * This is the array stored under ACC_CONTEXT_LISTS; both addAcl overloads append to it.
	 */
	private final JSONArray accessContextLists;

	/**
	 * Constructor for an ACL Fetcher Status
	 * 
	 * @param errorIdProvider The error ID provider to use to generate error IDs.
	 */
	public AclFetcherStatus(IErrorIdProvider errorIdProvider) {
		// Status starts as success, becomes warnings on a failed ACL and failed on an update
		// error. Whichever setter runs last decides the value.
		this.setStatus("success"); //$NON-NLS-1$
		this.errorIdProvider = errorIdProvider;
		this.accessContextLists = new JSONArray();
		try {
			this.put(ACC_CONTEXT_LISTS, this.accessContextLists);
		} catch (JSONException e) { // should never happen
			throw new IllegalStateException(e);
		}
	}

	private void setStatus(String status) {
		try {
			this.put(STATUS, status);
		} catch (JSONException e) { // should never happen
			throw new IllegalStateException(e);
		}
	}

	public String getStatus() {
		return (String)this.optString(STATUS);
	}

	public void setUpdateStartTime(long timestamp) {
		try {
			this.put(UPDATE_START_TIME, timestamp);
		} catch (JSONException e) { // should never happen
			throw new IllegalStateException(e);
		}
	}
	
	public Long getUpdateStartTime() {
		try {
			return this.optLong(UPDATE_START_TIME);
		} catch (JSONException e) { // should never happen
			throw new IllegalStateException(e);
		}
	}

	public void setUpdateEndTime(long timestamp) {
		try {
			this.put(UPDATE_END_TIME, timestamp);
		} catch (JSONException e) { // should never happen
			throw new IllegalStateException(e);
		}
	}

	public Long getUpdateEndTime() {
		try {
			return this.optLong(UPDATE_END_TIME);
		} catch (JSONException e) { // should never happen
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sets failed regardless of earlier warnings. The fetcher calls this only after all ACLs were
	 * added, so failed stands.
	 */
	public void setUpdateError(Exception error) {
		this.setStatus("failed"); //$NON-NLS-1$
		try {
			this.put(UPDATE_ERROR, ExceptionUtil.toJsonObject(error, this.errorIdProvider.toErrorId(error), false, -1));
		} catch (JSONException e) { // should never happen
			throw new IllegalStateException(e);
		}
	}

	public JSONObject getUpdateError() {
		return optJSONObject(UPDATE_ERROR);
	}

	/**
	 * Records only the group ids of the ACL. An empty map is still a success, with an empty list.
	 */
	public void addAcl(final ITrsDescription trsDesc, String url, Map<String, IResourceGroup> contexts) {
		JSONObject acl = new JSONObject();
		try {
			acl.put(STATUS, "success"); //$NON-NLS-1$
			acl.put(DATASOURCE_LABEL, trsDesc.getLabel());
			acl.put(DATASOURCE_URL, trsDesc.getUrl());
			acl.put(ACL_URL, url);
			JSONArray accessContexts = new JSONArray(contexts.keySet());
			acl.put(ACC_CONTEXTS, accessContexts);
		} catch (JSONException e) { // should never happen
			throw new IllegalStateException(e);
		}
		this.accessContextLists.add(acl);
	}

	/**
	 * Downgrades the overall status to warnings. The fetcher's pass continues with the next data
	 * source.
	 */
	public void addAcl(final ITrsDescription trsDesc, String url, Exception error) {
		this.setStatus("warnings"); //$NON-NLS-1$
		JSONObject acl = new JSONObject();
		try {
			acl.put(STATUS, "failed"); //$NON-NLS-1$
			acl.put(DATASOURCE_LABEL, trsDesc.getLabel());
			acl.put(DATASOURCE_URL, trsDesc.getUrl());
			acl.put(ACL_URL, url);
			acl.put(ACL_ERROR, ExceptionUtil.toJsonObject(error, this.errorIdProvider.toErrorId(error)));
		} catch (JSONException e) { // should never happen
			throw new IllegalStateException(e);
		}
		this.accessContextLists.add(acl);
	}

}
