/*
 * Builds the JSON status report for one ACL fetch run, and the object itself is the JSON that gets
 * serialized. The constructor sets the top-level status to "success" and attaches an empty list of
 * per-ACL entries. Each addAcl call appends one entry to that list. A failed ACL sets the status
 * to "warnings" and setUpdateError sets it to "failed"; since each call overwrites the status,
 * whichever of these runs last decides the final value. Start time, end time and the update error
 * are stored as further keys on the same object.
 */
package com.ibm.team.jis.lqe.resourcegroups;

import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.utils.error.ExceptionUtil;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;

import java.util.Map;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class AclFetcherStatus extends JSONObject {
	private static final long serialVersionUID = 1L;

	public static final String  STATUS = "status";                     //$NON-NLS-1$
	public static final String  UPDATE_START_TIME = "updateStartTime"; //$NON-NLS-1$
	public static final String  UPDATE_END_TIME = "updateEndTime";     //$NON-NLS-1$
	public static final String  UPDATE_ERROR = "updateError";          //$NON-NLS-1$
	
	public static final String  ACC_CONTEXT_LISTS    = "accessContextLists";  //$NON-NLS-1$
	public static final String  ACL_URL              = "aclUrl";              //$NON-NLS-1$
	public static final String  ACC_CONTEXTS         = "accessContexts";      //$NON-NLS-1$
	public static final String  ACL_ERROR            = "error";               //$NON-NLS-1$ 

	public static final String  DATASOURCE_LABEL     = "dataSourceLabel";     //$NON-NLS-1$
	public static final String  DATASOURCE_URL       = "dataSourceUrl";       //$NON-NLS-1$

	private final IErrorIdProvider errorIdProvider;
	/**
	 * The same array instance is put under ACC_CONTEXT_LISTS in the constructor, so appending to
	 * this field changes the report without a second put.
	 */
	private final JSONArray accessContextLists;

	public AclFetcherStatus(IErrorIdProvider errorIdProvider) {
		// This is only the default outcome, and later calls overwrite it through setStatus.
		setStatus("success");
		this.errorIdProvider = errorIdProvider;
		accessContextLists = new JSONArray();
		try {
			put(ACC_CONTEXT_LISTS, accessContextLists);
		}
		catch (JSONException e) {
			// Checked JSON exceptions are rethrown unchecked here and in every setter and addAcl,
			// so callers never declare JSONException.
			throw new IllegalStateException(e);
		}
	}

	private void setStatus(String status) {
		try {
			put(STATUS, status);
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getStatus() {
		return optString(STATUS);
	}

	public void setUpdateStartTime(long updateStartTime) {
		try {
			put(UPDATE_START_TIME, updateStartTime);
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public Long getUpdateStartTime() {
		try {
			return optLong(UPDATE_START_TIME);
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setUpdateEndTime(long updateEndTime) {
		try {
			put(UPDATE_END_TIME, updateEndTime);
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public Long getUpdateEndTime() {
		try {
			return optLong(UPDATE_END_TIME);
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setUpdateError(Exception error) {
		// Unlike a per-ACL failure, this marks the whole run as failed. A later failing addAcl
		// would still replace it with "warnings".
		setStatus("failed");
		
		try {
			put(UPDATE_ERROR, ExceptionUtil.toJsonObject(error, errorIdProvider.toErrorId(error), false, -1));
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public JSONObject getUpdateError() {
		return optJSONObject(UPDATE_ERROR);
	}
	
	/**
	 * Records a successful ACL fetch with the data source label and URL, the ACL URL, and the ids
	 * of the resource groups as access contexts. The top-level status is left unchanged. For
	 * example, rgs keyed "a" and "b" yields accessContexts ["a","b"], and an empty map yields an
	 * empty array.
	 */
	public void addAcl(ITrsDescription trsDesc, String aclUrl, Map<String,IResourceGroup> rgs) {
		JSONObject acl = new JSONObject();
		
		try {
			acl.put(STATUS, "success");
			acl.put(DATASOURCE_LABEL, trsDesc.getLabel());
			acl.put(DATASOURCE_URL, trsDesc.getUrl());
			acl.put(ACL_URL, aclUrl);
			
			// Only the map's keys are written, in the map's iteration order, and the group objects
			// themselves are not serialized.
			JSONArray accessContexts = new JSONArray(rgs.keySet());
			acl.put(ACC_CONTEXTS, accessContexts);
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		
		// The entry is appended only after every put has succeeded, so a JSON failure leaves no
		// partial entry in the list.
		accessContextLists.add(acl);
	}
	
	public void addAcl(ITrsDescription trsDesc, String aclUrl, Exception error) {
		// The status is set before the entry is built, so the report shows "warnings" even if
		// building the entry then throws.
		setStatus("warnings");
		
		JSONObject acl = new JSONObject();
		
		try {
			acl.put(STATUS, "failed");
			acl.put(DATASOURCE_LABEL, trsDesc.getLabel());
			acl.put(DATASOURCE_URL, trsDesc.getUrl());
			acl.put(ACL_URL, aclUrl);
			acl.put(ACL_ERROR, ExceptionUtil.toJsonObject(error, errorIdProvider.toErrorId(error)));
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		
		accessContextLists.add(acl);
	}

}
