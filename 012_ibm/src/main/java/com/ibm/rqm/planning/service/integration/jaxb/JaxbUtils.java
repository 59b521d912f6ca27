/*
 * Converts planning data between JAXB integration objects, JSON payloads and repository items.
 * Attachment references arrive as link paths and are resolved in a fixed order: the numeric
 * internal id after the IRI-prefixed "attachment:" marker, then the external id after
 * "attachment/", and finally a UUID parsed from the remaining text. Custom attributes are exported
 * into JAXB lists, either by fetching each attribute or from prefetched maps. On import they are
 * looked up or created in the project area and flattened into a JSON array string. Variables,
 * input parameters and priorities are converted with small helpers, and priority keys are checked
 * against the project area's configuration.
 */
package com.ibm.rqm.planning.service.integration.jaxb;

import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.planning.common.IAttachment;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.ICustomAttribute;
import com.ibm.rqm.planning.common.ICustomAttributeHandle;
import com.ibm.rqm.planning.common.ICustomAttributeItem;
import com.ibm.rqm.planning.common.IVariableValue;
import com.ibm.rqm.planning.common.model.CustomAttribute;
import com.ibm.rqm.planning.common.model.CustomAttributeType;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.rqm.planning.common.model.query.BaseAttachmentQueryModel;
import com.ibm.rqm.planning.common.service.rest.IArtifactPriorityConfigRestService;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.rest.dto.ArtifactPriorityDTO;
import com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService;
import com.ibm.rqm.xml.bind.CustomAttributes;
import com.ibm.rqm.xml.bind.InputParameter;
import com.ibm.rqm.xml.bind.Remotescript;
import com.ibm.rqm.xml.bind.Variables;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JaxbUtils {
	public static final String ATTACHMENT = "attachment"; //$NON-NLS-1$
	public static final String SIGN_FWD_SLASH = "/"; //$NON-NLS-1$
	public static final String SIGN_COLON = ":"; //$NON-NLS-1$
	public static final String EMPTY = ""; //$NON-NLS-1$
	private static final String ATTACHMENT_REST_SERVICE = "IAttachmentRestService"; //$NON-NLS-1$
	
	private static final Log log = LogFactory.getLog(JaxbUtils.class);
		
	/**
	 * JSON keys shared by createJsonToProjectVariable; any reader of that object must use the same
	 * names.
	 */
	private static final String JSON_VARIABLEITEMID = "variableitemid";
	private static final String JSON_VALUEITEMID = "valueitemid";
	
	/**
	 * Builds a JSON object with the variable's UUID and, only when value is non-null, the value's
	 * UUID. With a null value the key is left out rather than set to null. A null variable throws
	 * NullPointerException.
	 */
	public static JSONObject createJsonToProjectVariable(UUID variable, UUID value) {
		JSONObject obj = new JSONObject();
		obj.put(JSON_VARIABLEITEMID, variable.getUuidValue());
		if (value != null) {
			obj.put(JSON_VALUEITEMID, value.getUuidValue());
		}
		return obj;
	}
	
	/**
	 * If path (href) contains IAttachmentRestService, we'll ignore the path, and
	 * we'll treat part after it as id which is attachment uuid. If path contains
	 * not part IAttachmentRestService or uuid, but it looks like a link, then we
	 * find it with the following rule: 1) part after iriPreFix/Attachment: is
	 * RQM internal id 2) part after other type of string is RQM external id
	 */
	public static final IAttachmentHandle getAttachment(IQueryService querySvc,
			IAttachmentRestService attachService, String path, String iriPreFix)
			throws TeamRepositoryException {

		// Null or empty paths resolve to nothing before any query runs.
		if(path == null || path.length() == 0) return null;
		
		String linkPrefix = "attachment" + SIGN_FWD_SLASH; //$NON-NLS-1$
		IItemHandle itemHandle = null;
		// The full internal-id marker. With an iriPreFix of "P" it is "attachment/Pattachment:",
		// so "attachment/Pattachment:42" resolves through getByAttachmentId("42").
		String prefix = linkPrefix + iriPreFix + ATTACHMENT + SIGN_COLON;

		if (path.startsWith(prefix)) {
			// Text after the marker is parsed as an integer outside any try block, so a
			// non-numeric id throws NumberFormatException to the caller.
			itemHandle = getByAttachmentId(querySvc, path.substring(prefix.length()));
		} else if (path.contains(prefix)) {
			// lastIndexOf uses the final occurrence. For "x/attachment/Pattachment:42" the index
			// is 2 and the id is "42". A path that ends with the marker fails the bound check and
			// skips the lookup.
			int index = path.lastIndexOf(prefix);
			if (index + prefix.length() < path.length())  {
				itemHandle = getByAttachmentId(querySvc, path.substring(index + prefix.length()));
			}
		} else if (path.startsWith(linkPrefix)) {
			// With no internal-id marker, text after "attachment/" is treated as an external id.
			// For example, "attachment/abc" queries externalId "abc".
			itemHandle = getByAttachmentExternalId(querySvc, path.substring(linkPrefix.length()));
		} else if (path.contains(linkPrefix)) {
			int index = path.lastIndexOf(linkPrefix);
			if (index + linkPrefix.length() < path.length()) {
				itemHandle = getByAttachmentExternalId(querySvc, path.substring(index + linkPrefix.length()));
			}
		}
		
		if (itemHandle != null) {	
			return (IAttachmentHandle) itemHandle;
		}
		
		// Fallback used when no query branch matched or the query found nothing; the path is read
		// as a UUID.
		IAttachment attachment = null;
		try {
			int loc = path.indexOf (ATTACHMENT_REST_SERVICE);
			if (loc > -1) {
				// Skips the service name plus one separator character. For
				// ".../IAttachmentRestService/_abc" the remaining text is "_abc".
				path = path.substring(loc + ATTACHMENT_REST_SERVICE.length() + 1);
			}
			// Any exception is swallowed, including a malformed UUID or a failed service call, so
			// the method returns null instead of throwing.
			attachment = (IAttachment) attachService.getAttachment(UUID.valueOf(path));
		} catch (Exception e) {
			// ignore
		}
		
		if (attachment != null) {
			return (IAttachmentHandle) attachment;
		} else {
			return null;
		}
	}
	
	/**
	 * Like getAttachment, but returns the attachment's UUID string. It first trims the path down
	 * to the text after the last "IIntegrationService/" and the last "attachment/". Unlike
	 * getAttachment, it always tries an external-id query on whatever remains when the internal
	 * marker is absent.
	 */
	public static String getAttachmentId(IQueryService querySvc,
			IAttachmentRestService attachService, String path, String iriPreFix)
	throws TeamRepositoryException {
		
		if(path == null || path.length() == 0) return null;
		
		String cue = "IIntegrationService/"; //$NON-NLS-1$
		int temp = path.lastIndexOf(cue);
		if (temp > -1) {
			path = path.substring(temp + cue.length());
		}
		
		String linkPrefix = "attachment/"; //$NON-NLS-1$
		temp = path.lastIndexOf(linkPrefix);
		if (temp > -1) {
			// this is an attachment externalid
			path = path.substring(temp + linkPrefix.length());
		}
		
		IItemHandle itemHandle = null;
		// This marker has no "attachment/" in front, because that part was already stripped above.
		String prefix = iriPreFix + ATTACHMENT + SIGN_COLON;
		if (path.startsWith(prefix)) {
			// this should be an attachment internal id
			String strId = path.substring(prefix.length());
			itemHandle = getByAttachmentId(querySvc, strId);
		} else {
			// this should be an attachment external id.
			itemHandle = getByAttachmentExternalId(querySvc, path);
		}
		
		if (itemHandle != null ) {	
			// Found by query: the UUID comes from the handle, not from the path text.
			return itemHandle.getItemId().getUuidValue();
		}
		
		IAttachment attachment = null;
		try {
			int loc = path.indexOf (ATTACHMENT_REST_SERVICE);
			if (loc > -1) {
				path = path.substring(loc + ATTACHMENT_REST_SERVICE.length() + 1);
			}
			attachment = (IAttachment) attachService.getAttachment(UUID.valueOf(path));
		} catch (Exception e) {
			// ignore
		}
		
		if (attachment != null) {
			// Found by UUID: the returned string is the trimmed path that parsed as a UUID, not a
			// value read back from the attachment.
			return path;
		} else {
			return null;
		}
	}

	/**
	 * Queries attachments whose externalId equals the given string, with distinct results and a
	 * page size of 512. Only the first handle is returned, so duplicate external ids resolve to
	 * whichever the query lists first. It returns null when nothing matches.
	 */
	private final static IAttachmentHandle getByAttachmentExternalId(IQueryService querySvc, String externalId) throws TeamRepositoryException {
		
		BaseAttachmentQueryModel.AttachmentQueryModel model = BaseAttachmentQueryModel.AttachmentQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);

		IPredicate predicate = model.externalId()._eq(query.newStringArg());
		Object[] queryParams = new Object[] {externalId};
		query.filter(predicate);
		query.distinct();

		IItemQueryPage queryPage = querySvc.queryItems(query, queryParams, 512);
		
		if (queryPage.getResultSize() == 0) {
			return null;
		}
		
		List<?> handleList = queryPage.getItemHandles();
		
		return (IAttachmentHandle) handleList.get(0);
	}
	
	/**
	 * Same query shape as getByAttachmentExternalId, but it matches the integer id field.
	 * Integer.valueOf throws NumberFormatException for non-numeric text, before any query runs.
	 */
	private final static IAttachmentHandle getByAttachmentId(IQueryService querySvc, String id) throws TeamRepositoryException {
		
		BaseAttachmentQueryModel.AttachmentQueryModel model = BaseAttachmentQueryModel.AttachmentQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);

		IPredicate predicate = model.id()._eq(query.newIntegerArg());
		Object[] queryParams = new Object[] {Integer.valueOf(id)};
		query.filter(predicate);
		query.distinct();

		IItemQueryPage queryPage = querySvc.queryItems(query, queryParams, 512);
		
		if (queryPage.getResultSize() == 0) {
			return null;
		}
		
		List<?> handleList = queryPage.getItemHandles();
		
		return (IAttachmentHandle) handleList.get(0);
	}

	
	/**
	 * Fetches every attribute handle of the item in full, skips archived attributes and converts
	 * each value to a string. Any failure, including a TeamRepositoryException, is wrapped in a
	 * new TeamRepositoryException, so partial results are never returned.
	 */
	public static final CustomAttributes getJaxbCustomAttributes(IRepositoryItemService itemSvc, ICustomAttributeItem item, boolean isEtlMode) throws TeamRepositoryException {
		CustomAttributes jaxbAttributes = new CustomAttributes();
		List<CustomAttributes.CustomAttribute> jaxbAttList = jaxbAttributes.getCustomAttribute();
		
		try {
			for (ICustomAttributeHandle attributeH : item.getCustomAttributes()) {
				CustomAttribute	attribute  = (CustomAttribute) itemSvc.fetchItem(attributeH, null);
				if (attribute.isArchived()) continue;
				
				String identifier = attribute.getIdentifier();
				String name = attribute.getName();
				String type = attribute.getType().getName();
				boolean required = attribute.isRequired();
				String description = attribute.getDescription();
				Object value = item.getValue(attribute);
				
				String strValue = null;
				if (value != null) {
					if (value instanceof Timestamp) {
						// Timestamps are rendered through a Gregorian calendar built with
						// isEtlMode. Every other value uses toString. A null value stays null in
						// the JAXB attribute.
						strValue = Util.getGregorianCalendar((Timestamp)value, isEtlMode).toString();
					} else {
						strValue = value.toString();
					}
				}
				CustomAttributes.CustomAttribute jaxbAttribute = new CustomAttributes.CustomAttribute();
				
				jaxbAttribute.setIdentifier(identifier);
				jaxbAttribute.setName(name);
				jaxbAttribute.setType(type);
				jaxbAttribute.setRequired(required);
				// Null or whitespace-only descriptions are left unset.
				if (description != null && description.trim().length() > 0) {
					jaxbAttribute.setDescription(description);
				}
				jaxbAttribute.setValue(strValue);
				jaxbAttList.add(jaxbAttribute);
			}		
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}

		return jaxbAttributes;
	}
	
	/**
	 * Variant that reads identifier, name and required from prefetched info keyed by attribute
	 * UUID. Handles with no entry in customAttributesMap are silently skipped. Each emitted
	 * attribute still costs one partial fetch for type and description. A null service or item
	 * yields an empty CustomAttributes rather than an error.
	 */
	public static final CustomAttributes getJaxbCustomAttributesByPrefetch(IRepositoryItemService itemSvc, Map<UUID, ItemInfo> customAttributesMap, Map<UUID, ItemInfo> customAttributeValueMap, ICustomAttributeItem item, boolean isEtlMode) throws TeamRepositoryException {
		if ((itemSvc == null) || (item == null)) {
			return new CustomAttributes();
		}
		CustomAttributes jaxbAttributes = new CustomAttributes();
		List<CustomAttributes.CustomAttribute> jaxbAttrList = jaxbAttributes.getCustomAttribute();
		
		for (ICustomAttributeHandle attributeHandle : item.getCustomAttributes()) {
			// Skip missing attribute handles
			if (attributeHandle == null) {
				continue;
			}
			UUID itemUUID = attributeHandle.getItemId();
			AbstractGetHandler.CustomAttributesInfo customAttrInfo = (AbstractGetHandler.CustomAttributesInfo) customAttributesMap.get(itemUUID);
			if (customAttrInfo != null) {
				// Only the type and description properties are requested, which keeps this fetch
				// smaller than the full fetch used in the fallback path.
				CustomAttribute attr = (CustomAttribute) itemSvc.fetchItem(attributeHandle, new String[]{PlanningPackage.eINSTANCE.getCustomAttribute_Type().getName(), PlanningPackage.eINSTANCE.getCustomAttribute_Description().getName()});
				CustomAttributes.CustomAttribute jaxbAttribute = new CustomAttributes.CustomAttribute();
				jaxbAttribute.setIdentifier(customAttrInfo.identifier);
				jaxbAttribute.setName(customAttrInfo.name);
				jaxbAttribute.setType(attr.getType().getName());
				jaxbAttribute.setRequired(customAttrInfo.required);
				// The description is copied as is, so null or blank values are set here, unlike in
				// getJaxbCustomAttributes.
				jaxbAttribute.setDescription(attr.getDescription());
				Object value = null;
				if (customAttributeValueMap != null) {
					// The value map is keyed by the owning item's UUID, and its inner values map
					// by attribute identifier. A missing entry at either level leaves the value
					// null.
					AbstractGetHandler.CustomAttributeValuesInfo valuesInfo = (AbstractGetHandler.CustomAttributeValuesInfo) customAttributeValueMap.get(item.getItemId());
					if ((valuesInfo != null) && (valuesInfo.values != null)) {
						value = valuesInfo.values.get(customAttrInfo.identifier);
					}
				} else {
					// Fallback when no value map was prefetched: a full fetch of the attribute so
					// item.getValue can resolve it.
					CustomAttribute attribute  = (CustomAttribute) itemSvc.fetchItem(attributeHandle, null);
					value = item.getValue(attribute);					
				}
				String strVal = null;
				if (value != null) {
					if (value instanceof Timestamp) {
						strVal = Util.getGregorianCalendar((Timestamp)value, isEtlMode).toString();
					} else {
						strVal = value.toString();
					}
				}
				jaxbAttribute.setValue(strVal);
				jaxbAttrList.add(jaxbAttribute);
			}
		}		
		return jaxbAttributes;
	}
	
	/**
     * Get the JSON representation of the Jaxb custom attributes
     * @param attrService CustomAttributeRestService
     * @param projectArea Project Area
     * @param scope CustomAttributeScope
     * @param jaxbAttributes JAXB CustomAttributes
     * @return String as JSON 
     */
	public static final String getCustomAttributeJSON(ICustomAttributeRestService attrService, IProjectArea projectArea, ItemScope scope, CustomAttributes jaxbAttributes) {
		// If no custom attributes then work is done...
    	if (jaxbAttributes == null || jaxbAttributes.getCustomAttribute().size() == 0) {
    		return EMPTY;
    	}

    	// First create JSON array containing the JSON representation of each custom attribute
    	JSONArray jsonArray = new JSONArray();
    	List<CustomAttributes.CustomAttribute> jaxbAttList = jaxbAttributes.getCustomAttribute();
    	for (CustomAttributes.CustomAttribute jaxbAttribute : jaxbAttList) {
    		// Declared outside the try so the catch block can name the attribute in its warning.
    		String identifier = null;
    		try {
    			// Fetch the required information about the custom attribute
    			identifier = jaxbAttribute.getIdentifier();
    			String name = jaxbAttribute.getName();
    			String description = jaxbAttribute.getDescription();
    			String type = jaxbAttribute.getType();
    			String value = jaxbAttribute.getValue();
    			Boolean required  = jaxbAttribute.isRequired();

    			// Use an empty string in place of a missing value
    			if (value == null) value = EMPTY;
    			
    			// Verify the required information exists; log warning and skip if not found
    			if (!RestUtils.isParameterSet(identifier) || !RestUtils.isParameterSet(name) || !RestUtils.isParameterSet(type) || CustomAttributeType.getByName(type) == null) {
    				log.warn("Skipping custom attribute <" + identifier + "> unable to find all required information."); //$NON-NLS-1$ //$NON-NLS-2$
    				continue;
    			}
    			
    			// First check to see if the attribute already exists
    			ICustomAttributeRestService.ParamsGetCustomAttributes getParams = new ICustomAttributeRestService.ParamsGetCustomAttributes();
	        	getParams.processAreaUUID = projectArea.getItemId();
	        	getParams.identifier = identifier;
	        	getParams.scope = scope.getName();
	        	// Archived attributes are included in the lookup so that an archived match is
	        	// detected and skipped, instead of being treated as absent and created again.
	        	getParams.includeArchived = true;
	        	ICustomAttribute attribute = attrService.getCustomAttribute(getParams);
	        	if (attribute != null) {
	        		// If attribute exists but is archived then skip processing
	        		if (attribute.isArchived()) {
	        			log.warn("Skipping processing of archived custom attribute <" + identifier + ">."); //$NON-NLS-1$ //$NON-NLS-2$
	        			continue;
	        		}
	        		jsonArray.add(attributeToJSON(attribute, type, value));
	        		continue;
	        	}
	        	
	        	// Doesn't exist so create the attribute
	        	ICustomAttributeRestService.ParamsPostCustomAttribute postParams = new ICustomAttributeRestService.ParamsPostCustomAttribute();
	        	postParams.processArea = projectArea.getItemId().getUuidValue();
	        	postParams.newCustomAttribute = true;
	        	postParams.name = name;
	        	postParams.identifier = identifier;
	        	postParams.description = description;
	        	postParams.scope = scope.getName();
	        	postParams.type = type;
	        	// A null required flag is sent as false when the attribute is created.
	        	postParams.required = (required == null) ? false : required;
	        	attribute = attrService.postCustomAttribute(postParams);
	        	jsonArray.add(attributeToJSON(attribute, type, value));
    		} catch (Exception e) {
    			// Failures are logged per attribute and the loop continues, so one bad attribute
    			// only drops itself from the result.
    			log.warn("Error processing custom attribue <" + identifier + ">", e); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    	}
        	
        // Now flatten the array
    	return (jsonArray.size() > 0) ? jsonArray.toString() : EMPTY;    	
	}
	/**
	 * Pairs the attribute's UUID with its value for the JSON payload. For timestamp-typed
	 * attributes the value is replaced by its epoch milliseconds. A parse failure propagates to
	 * getCustomAttributeJSON's catch, which then skips that attribute.
	 */
	private static JSONObject attributeToJSON(ICustomAttribute attribute, String type, String value) {
		// Timestamp values are sent as milliseconds
		if (CustomAttributeType.TIMESTAMP_LITERAL.getName().equals(type)) {
			value = Long.toString(Util.parseDate(value).getTime());
    	}
		JSONObject obj = new JSONObject();
		obj.put("attributeId", attribute.getItemId().getUuidValue()); //$NON-NLS-1$
		obj.put("attributeValue", value); //$NON-NLS-1$
		return obj;
	}
	
	/**
	 * Returns null for null input but EMPTY for an empty list. Each entry becomes
	 * {"name","value"}, and a null value is sent as an empty string.
	 */
	public static String toVariablesJson(Variables jaxbVariables){
		if(jaxbVariables == null) return null;
		
		List<Variables.Variable> variableList = jaxbVariables.getVariable();
		
		JSONArray jsonArray = new JSONArray();
		
		for(Variables.Variable variable : variableList){
			JSONObject jsonVariable = new JSONObject();
			
			jsonVariable.put("name", variable.getName()); //$NON-NLS-1$
			String value = variable.getValue();
			jsonVariable.put("value", value != null ? value : ""); //$NON-NLS-1$ //$NON-NLS-2$
			jsonArray.add(jsonVariable);
		}
		
		return (jsonArray.size() > 0) ? jsonArray.toString() : EMPTY;    
	}
	
	/**
	 * Same JSON shape as toVariablesJson, but an empty list returns null instead of EMPTY. Since
	 * empty input is already handled, the array is always non-empty on return.
	 */
	public static String toInputParamsJson(List<InputParameter> inputParameterList){
		if(inputParameterList == null || inputParameterList.size() == 0) return null;
		
		JSONArray jsonArray = new JSONArray();
		
		for(InputParameter inputParam : inputParameterList){
			JSONObject jsonInputParameter = new JSONObject();
			
			jsonInputParameter.put("name", inputParam.getName()); //$NON-NLS-1$
			String value = inputParam.getValue();
			jsonInputParameter.put("value", value != null ? value : ""); //$NON-NLS-1$ //$NON-NLS-2$
			jsonArray.add(jsonInputParameter);
		}
		
		return (jsonArray.size() > 0) ? jsonArray.toString() : EMPTY;    
	}
	
	/**
	 * Always returns a non-null Variables object, which is empty for null or empty input. Entries
	 * follow the map's key iteration order. Every map value must be non-null, because getValue is
	 * called on each one.
	 */
	public static Variables toJaxbVariables(Map<String, IVariableValue> variableMap){
		Variables jaxbVariables = new Variables();
		
		if(variableMap == null || variableMap.size() == 0) return jaxbVariables;
		
		Set<String> variables = variableMap.keySet();
		for(String variable : variables){
			Variables.Variable jaxbVariable = new Variables.Variable();
			jaxbVariable.setName(variable);
			jaxbVariable.setValue(variableMap.get(variable).getValue());
			jaxbVariables.getVariable().add(jaxbVariable);
		}
		
		return jaxbVariables;
	}
	
	/**
	 * Appends one InputParameter per map entry to the script's existing list without clearing it
	 * first, so calling it twice duplicates the entries. Map values must be non-null.
	 */
	public static void toJaxbInputParameters(Remotescript script, Map<String, IVariableValue> inputParamMap){
		if(inputParamMap == null || inputParamMap.size() == 0) return;
		
		Set<String> inputParamKeys = inputParamMap.keySet();
		for(String key : inputParamKeys){
			InputParameter jaxbinputParam = new InputParameter();
			jaxbinputParam.setName(key);
			jaxbinputParam.setValue(inputParamMap.get(key).getValue());
			script.getInputParameter().add(jaxbinputParam);
		}
		
		return;
	}
	
	/**
	 * Keeps a priority key that exists in the project area's configuration and otherwise
	 * substitutes the default priority's id. The key is trimmed first, so a null key throws
	 * NullPointerException. isNullReturnSupported lets getArtifactPriority return null for an
	 * unknown key, which drives the fallback. The same params object is reused to request the
	 * default.
	 */
	public static String computePriorityKey(String priorityKey, String projectArea,IArtifactPriorityConfigRestService pSvc) throws TeamRepositoryException{
		
		priorityKey = priorityKey.trim();
		
		IArtifactPriorityConfigRestService.ParamsGetConfig param = new IArtifactPriorityConfigRestService.ParamsGetConfig();
		param.projectArea= projectArea;
		param.id= priorityKey;
		param.isNullReturnSupported=true;
		
		ArtifactPriorityDTO priorityDto = pSvc.getArtifactPriority(param);
		
		// The trimmed key is returned, so " high " becomes "high" when "high" is configured.
		if(priorityDto != null) return priorityKey;
		
		ArtifactPriorityDTO defaultpriority = pSvc.getDefaultPriority(param);
		
		log.warn(priorityKey + " is not a valid priority. Priority has been reassign to " + defaultpriority.getId());

        return defaultpriority.getId();
	}
	
	/**
	 * Builds the process resource URI for the priority, passing the key unchanged as the single
	 * path segment.
	 */
	public static String computePriorityResource(String priorityKey, IProjectAreaHandle projectAreaHandle, IIntegrationService integrationService) throws TeamRepositoryException {
		String resourceURI = integrationService.createProcessResourceURI(projectAreaHandle, IntegrationFrameworkConstants.ProcessResourceType.priority, new String[]{priorityKey});
		
		return resourceURI;
	}
	
}
