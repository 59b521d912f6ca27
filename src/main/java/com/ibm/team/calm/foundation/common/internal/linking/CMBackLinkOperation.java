/*
 * Implements the list path for change-management resources in JSON. The source resource is fetched
 * with an oslc_cm.properties query limited to the back-link property, and the array under that
 * property is parsed from objects holding rdf:resource and oslc_cm:label. Writing sends a JSON
 * object containing only that property, through the resource kept by loadResource. The property
 * name comes from the version's back link element, qualified by the shared namespace context.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.internal.Messages;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation.BackLinkElement;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.UriUtil;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CMBackLinkOperation extends CALMBackLinkOperation {
	
	private static final String CM_LINK_URL_ID = "rdf:resource";
	private static final String CM_LINK_LABEL_ID = "oslc_cm:label";
	
	
	public CMBackLinkOperation() {
		super();
	}
	
	/**
	 * Fetches the filtered resource, parses it as JSON and requires the property to hold an array.
	 */
	public List<CALMBackLink> loadExistingLinks() throws TeamRepositoryException, UnsupportedVersionException {
		String linkCollectionUrl = createLinkCollectionURL(); 
		
		OSLCResource resource = super.loadResource(linkCollectionUrl);
		
		JSONObject jsObj = null;
		try {
			jsObj = JSONObject.parse(new StringReader(resource.getContent()));
		} catch (IOException ex) {
			String message = MessageFormat.format(Messages.getString("CALMBackLinkOperation.ERROR_PARSING_RESOURCE_JSON"), linkCollectionUrl);
	throw new TeamRepositoryException( message, ex);
		}
		
		Object jsLinksObj = jsObj.get(createLinkName());
		// A missing property or a non-array value fails the whole load.
		if( jsLinksObj == null || !(jsLinksObj instanceof JSONArray) ) {
			String message = MessageFormat.format(Messages.getString( "CALMBackLinkOperation.ERROR_NO_LINK_IN_RESOURCE"), createLinkName());
			throw new TeamRepositoryException(message);
		}
		return parseBackLinks((JSONArray)jsLinksObj);
	}

	public void storeLinks(List<CALMBackLink> newLinks) throws TeamRepositoryException {
		// Sends the full replacement list; nothing is sent unless loadExistingLinks has loaded the
		// resource first.
		JSONObject jsObj = createJasonObject(newLinks);
		super.storeResource(jsObj.toString());
	} 
	
	@Override
	public CALMBackLinkOperation clone() {
		// Copies version, content type, element name and the headers map reference, not the back
		// link, operation type or HTTP client, so initialize must be called again.
		CALMBackLinkOperation result = new CMBackLinkOperation();
		result.setVersion(getVersion());
		result.setContentType(getContentType());
		result.setElementName(getElementName());
		result.setHttpHeaders(getHttpHeaders());
		return result;
	}

	private JSONObject createJasonObject(List<CALMBackLink> newLinks) {
		JSONArray array = new JSONArray();
		for (CALMBackLink curLink : newLinks) {
			JSONObject linkItem = new JSONObject();
			linkItem.put(CM_LINK_URL_ID, curLink.getTargetURL());
			linkItem.put(CM_LINK_LABEL_ID, curLink.getLinkComment());
			array.add(linkItem);
		}
		JSONObject result = new JSONObject();
		result.put(createLinkName(), array);
		return result;
	}

	private List<CALMBackLink> parseBackLinks(JSONArray jsLinks) throws TeamRepositoryException {
		List<CALMBackLink> result = new ArrayList<CALMBackLink>();
		for( int idx = 0; idx < jsLinks.size(); idx++) {
			// Array entries that are not objects are skipped; an object without a string target
			// and a string label fails the whole parse.
			if( jsLinks.get(idx) instanceof JSONObject ) {
				JSONObject curJsObj = (JSONObject)jsLinks.get(idx);
				Object curTarget = curJsObj.get(CM_LINK_URL_ID);
				Object curLabel = curJsObj.get(CM_LINK_LABEL_ID);
				if( !(curTarget instanceof String) || !(curLabel instanceof String) ) {
					// failure;
					throw new TeamRepositoryException(MessageFormat.format( Messages.getString("CALMBackLinkOperation.ERROR_PARSING_RESOURCE_JSON"), createLinkCollectionURL()));
				}
				result.add(createBackLink((String)curTarget, (String)curLabel));
			}
		}
		return result;
	}
	
	private String createLinkName() {
		BackLinkElement backLink = getBackLinkElement();
		return getNamespaces().qualify(backLink.getNamespaceURI(), backLink.getTypeId());
	}
	
	/**
	 * String.valueOf turns a null source URL into the text "null" instead of throwing; the encoded
	 * qualified name follows the query key.
	 */
	private String createLinkCollectionURL() {
		return new StringBuilder(String.valueOf(getBackLink().getSourceURL()))
			.append("?oslc_cm.properties=")
			.append(UriUtil.encode(createLinkName())).toString();
	}
}
