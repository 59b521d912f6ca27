package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSBoolean;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.web.client.internal.items.compability.CmChangeRequestUIItem;
import com.ibm.team.apt.web.client.internal.util.Location;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;

/**
* Wraps all drag and drop properties into one object 
*/
public class DragAndDropItem extends DojoObject {

	/**
	 * buildUrl writes these query keys and fromUrl and isUrlDirty read them. Renaming one breaks
	 * parsing of URLs built before.
	 */
	private static String URL_EXTRA_PARAMS_ID = "workitemID"; //$NON-NLS-1$
	private static String URL_EXTRA_PARAMS_TYPE = "type"; //$NON-NLS-1$
	private static String URL_EXTRA_PARAMS_STATE = "state"; //$NON-NLS-1$
	private static String URL_EXTRA_PARAMS_PROJECT_AREA_ID = "projectAreaId"; //$NON-NLS-1$
	private static String URL_EXTRA_PARAMS_PLAN_ID = "planId"; //$NON-NLS-1$
	private static String URL_EXTRA_PARAMS_DIRTY = "dirty"; //$NON-NLS-1$
	private static String URL_EXTRA_PARAMS_PRIMARY = "primary"; //$NON-NLS-1$
	private static String URL_QUERY_SEPARATOR = "?"; //$NON-NLS-1$
	
	private final String fLabel; 
	private final String fUri;
	private final String  fProjectAreaItemId;
	private final String  fPlanId;
	private final int fWorkItemId;
	private final String fUUID;
	private final String fWorkItemTypeId;
	private final String fWorkItemStateId;
	private final boolean fIsDirty;
	private final boolean fIsPrimary;
	
		

	public DragAndDropItem(String label, String uri, String projectAreaItemId, String planId, int workItemId, String workItemTypeId, String workItemStateId, String UUID, boolean isDirty, boolean isPrimary) {
		fLabel=label;
		fUri=uri;
		fProjectAreaItemId=projectAreaItemId;
		fPlanId = planId;
		fWorkItemId=workItemId;
		fWorkItemTypeId=workItemTypeId;
		fWorkItemStateId=workItemStateId;
		fUUID= UUID;
		fIsDirty=isDirty;
		fIsPrimary = isPrimary;
	}

	/**
	 * Adds extra paramaters to the given URL
	 * The parameters are : 
	 * type				: String -> work item type
	 * state			: String -> work item state, only if known
	 * dirty			: String -> whether the item is dirty
	 * primary			: String -> whether the item is primary
	 * workitemID		: String -> work item number
	 * projectAreaId 	: String -> project area identifier 
	 * planId 			: String -> plan identifier 
	 * 
	 * 
	 * @param uri the given URL
	 * @param workItemTypeId the type of the work item to add as extra parameter
	 * @param isDirty is the drag and drop item dirty
	 */
	private static String buildUrl(String uri, String workItemTypeId, String workItemStateId, boolean isDirty, boolean isPrimary, int workItemId, String projectAreaItemId, String planId) {
		// Existing query parameters are kept; the keys set below overwrite any of the same name.
		String[] uri_parts = splitURL(uri);
		JSMap<String> params = dojo.queryToObject(uri_parts[1]);

		params.put(URL_EXTRA_PARAMS_TYPE, workItemTypeId);
		// Without a known state the key is not written, and fromUrl then reads state as null.
		if( workItemStateId !=null){
			params.put(URL_EXTRA_PARAMS_STATE, workItemStateId);
		}		
		// Booleans go in as the text "true" or "false", which fromUrl compares against.
		params.put(URL_EXTRA_PARAMS_DIRTY, JSBoolean.Boolean(isDirty).toString());
		params.put(URL_EXTRA_PARAMS_PRIMARY, JSBoolean.Boolean(isPrimary).toString());
		params.put(URL_EXTRA_PARAMS_ID, JSNumbers.toString(workItemId));
		params.put(URL_EXTRA_PARAMS_PROJECT_AREA_ID, projectAreaItemId);
		params.put(URL_EXTRA_PARAMS_PLAN_ID, planId);
		
		return joinUrl(uri_parts[0], dojo.objectToQuery(params));
	}
	
	/**
	 * A null uri becomes "no-item-url", so the result still carries the item data, e.g.
	 * "no-item-url?type=...".
	 */
	public static DragAndDropItem CreateAndBuildURL(String label, String uri, String projectAreaItemId, String planId, int workItemId, String workItemTypeId, String workItemStateId, String UUID, boolean isDirty, boolean isPrimary) {
		if (uri == null) {
			uri = "no-item-url";
		}


		uri = buildUrl(uri, workItemTypeId, workItemStateId, isDirty, isPrimary, workItemId, projectAreaItemId, planId);

		return new DragAndDropItem(label, uri, projectAreaItemId, planId, workItemId, workItemTypeId, workItemStateId, UUID,  isDirty, isPrimary);

		
	}

	public static DragAndDropItem CreateFromPlanItem(IPlanItem planItem, String planId, boolean isDirty, boolean isPrimary) throws DragAndDropContentsException {
		String label = planItem.getWorkItem().getLabel();
		String projectAreaItemId = planItem.getProjectArea().getItemId();
		int workItemId = planItem.getId();
		String UUID = planItem.getUuid();
		String workItemTypeId = planItem.getWorkItemType().getIdentifier();
		String workItemStateId = planItem.getWorkflowState() == null ? null : planItem.getWorkflowState().getId();
		String uri = Location.getItemURI(planItem.getWorkItem());

		return CreateAndBuildURL(label, uri, projectAreaItemId, planId, workItemId, workItemTypeId, workItemStateId, UUID, isDirty, isPrimary);
		
	}
	
	public static DragAndDropItem CreateFromCmChangeRequestUIItem(ICmChangeRequest item, boolean isDirty) {
		// The change request must be a CmChangeRequestUIItem, or this cast fails.
		Item uiItem = ((CmChangeRequestUIItem)(Object)item).getItem();
		String label = uiItem.getItemId();
		// The item id serves as label and uri and is not passed through buildUrl. Project area is
		// null and workItemId is 0.
		String uri = uiItem.getItemId();
		String projectAreaItemId = null;
		int workItemId = 0;
		String UUID = uiItem.getIdentifier();
		String workItemTypeId = uiItem.getItemType();
		
		//An OutplaceItem is always secondary!
		boolean isPrimary = false;
		
		return new DragAndDropItem(label, uri, projectAreaItemId, null, workItemId, workItemTypeId, null, UUID, isDirty, isPrimary);
	}
	
	/**
	 * Takes 2 chunks that should be separated by a "?" and concats them
	 */
	private static String joinUrl(String uri_server, String uri_params) {
		return uri_server + URL_QUERY_SEPARATOR + uri_params;
	}
	
	/**
	 * Takes an URL and splits it around the "?" character. If no parameter is in the URL then 
	 * we return the string with an empty second chunk
	 */
	private static String[] splitURL(String url) {
		String[] results;
		if (url.indexOf(URL_QUERY_SEPARATOR) != -1) {
			results = JSStrings.split(url, URL_QUERY_SEPARATOR, 2);
		} else {
			results = new String[] {url,""}; //$NON-NLS-1$
		}
		return results;
	}
	
	public String getProjectAreaId() {
		return fProjectAreaItemId;
	}
	public String getPlanId(){
		return fPlanId;
	}
	public String getLabel() {
		return fLabel;
	}

	public String getUri() {
		return fUri;
	}

	public String getWorkItemType() {
		return fWorkItemTypeId;
	}
	
	public String getWorkItemState() {
		return fWorkItemStateId;
	}
	
	public int getWorkItemId() {
		return fWorkItemId;
	}

	public String getWorkItemUUID() {
		return fUUID;
	}
	
	public boolean isDirty() {
		return fIsDirty;
	}
	public boolean isPrimary(){
		return fIsPrimary;
	}
	
	/**
	 * Extracts a DragAndDropItem from the given URL
	 * @param url the given URL which should contain the additional parameters @see buildUrl
	 * @return a DragAndDropItem with the parsed parameters
	 */
	public static DragAndDropItem fromUrl(String url) throws Exception{
		if (url == null) {
			throw new DragAndDropContentsException("Only work items from plans can be moved to a plan.");
		}

		String[] url_parts = splitURL(url);
		JSMap<String> urlParams = dojo.queryToObject(url_parts[1]);
		
		// Type, dirty and projectAreaId are required. State, primary and planId are optional and
		// come back null, or false for primary.
		if (!urlParams.contains(URL_EXTRA_PARAMS_TYPE) ||
			!urlParams.contains(URL_EXTRA_PARAMS_DIRTY) ||
			!urlParams.contains(URL_EXTRA_PARAMS_PROJECT_AREA_ID)){
			throw new DragAndDropContentsException("Only work items from plans can be moved to a plan.");
		}
		
		String type = urlParams.get(URL_EXTRA_PARAMS_TYPE);
		String state = urlParams.get(URL_EXTRA_PARAMS_STATE);
		String isDirtyString = urlParams.get(URL_EXTRA_PARAMS_DIRTY);
		String isPrimaryString = urlParams.get(URL_EXTRA_PARAMS_PRIMARY);
		String projectAreaId = urlParams.get(URL_EXTRA_PARAMS_PROJECT_AREA_ID);
		String planId = urlParams.get(URL_EXTRA_PARAMS_PLAN_ID);
		int workItemID = JSNumbers.Number(urlParams.get(URL_EXTRA_PARAMS_ID));
		// Only the exact text "true" counts; any other value, or a missing key, gives false.
		boolean isDirty = isDirtyString == "true"; //$NON-NLS-1$
		boolean isPrimary = isPrimaryString == "true"; //$NON-NLS-1$
		
		String[] url_components = JSStrings.split(url_parts[0], "/"); //$NON-NLS-1$
		String uuid = JSArrays.slice(url_components, -1)[0];// the last component of it
		
		// URLs carry no label, so the label is null.
		return new DragAndDropItem(null, url , projectAreaId, planId, workItemID, type, state, uuid, isDirty, isPrimary);
	}
	
	/**
	 * No other parameter is required here. A URL without dirty=true counts as clean.
	 */
	public static boolean isUrlDirty(String url) {
		String[] url_parts = splitURL(url);
		JSMap<String> urlParams = dojo.queryToObject(url_parts[1]);

		return "true".equals(urlParams.get(URL_EXTRA_PARAMS_DIRTY)); //$NON-NLS-1$
	}
}
