/*
 * ResourceUpdater for change-management 1.0 resources stored as JSON. Load and write both send an
 * oslc_cm.properties parameter listing the requested properties separated by commas.
 * loadExistingContent parses the response and records a link list for each requested property, and
 * storeContent serializes every property's list back into one JSON object. performWrite turns a
 * server JSON error that carries a message into a localized error.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourcePropertyDescription;
import com.ibm.team.calm.foundation.common.linking.ResourceUpdater;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CMVersion1ResourceUpdater extends ResourceUpdater {
	
	private static final String CM_LINK_URL_ID = "rdf:resource";
	private static final String CM_LINK_LABEL_ID = "oslc_cm:label";
	
	
	@Override
	protected ResourceContent loadExistingContent(OSLCResource resource, Set<ResourcePropertyDescription> propertyDescriptions) throws TeamRepositoryException,
			UnsupportedVersionException {

		// The result keeps the resource so the later write can go to it.
		ResourceContent result = new ResourceContent(resource);
		
		JSONObject jsObj = null;
		try {
			jsObj = JSONObject.parse(new StringReader(resource.getContent()));
		} catch (IOException ex) {
			String message = MessageFormat.format(Messages.getString("CMVersion1ResourceUpdater_ERROR_PARSING_RESOURCE_JSON"), resource.getURL());
			throw new TeamRepositoryException( message, ex);
		}

		for (ResourcePropertyDescription desc : propertyDescriptions) {
			String linkName = createLinkName(desc);
			Object jsLinksObj = jsObj.get(linkName);
			// Every requested property must be present as an array, or the load fails naming the
			// property.
			if( jsLinksObj == null || !(jsLinksObj instanceof JSONArray) ) {
				String message = MessageFormat.format(Messages.getString( "CMVersion1ResourceUpdater_ERROR_NO_LINK_IN_RESOURCE"), linkName);
				throw new TeamRepositoryException(message);
			}
			List<LinkProperty> parsedLinks = parseLinks(resource, desc, (JSONArray)jsLinksObj);
			result.putLinkProperties(desc, parsedLinks);	
		}
		return result;
	}
	
	private List<LinkProperty> parseLinks(OSLCResource resource, ResourcePropertyDescription propertyDescription, JSONArray jsLinks) throws TeamRepositoryException {
		List<LinkProperty> result = new ArrayList<LinkProperty>();
		for( int idx = 0; idx < jsLinks.size(); idx++) {
			// Non-object entries are skipped; objects missing a string URL or string label abort
			// with an error naming the resource URL.
			if( jsLinks.get(idx) instanceof JSONObject ) {
				JSONObject curJsObj = (JSONObject)jsLinks.get(idx);
				Object curTarget = curJsObj.get(CM_LINK_URL_ID);
				Object curLabel = curJsObj.get(CM_LINK_LABEL_ID);
				if( !(curTarget instanceof String) || !(curLabel instanceof String) ) {
					// failure;
					throw new TeamRepositoryException(MessageFormat.format( Messages.getString("CMVersion1ResourceUpdater_ERROR_PARSING_RESOURCE_JSON"), resource.getURL()));
				}
				result.add(new LinkProperty(propertyDescription.getId(), (String)curTarget, (String)curLabel));
			}
		}
		return result;		
	}
	
	@Override
	protected String evaluateLoadParameter(Set<ResourcePropertyDescription> properties) {
		// Example: properties with prefix a and names x and y give oslc_cm.properties= followed by
		// the encoded a:x, a comma and the encoded a:y; an empty set gives only the key.
		StringBuilder buf = new StringBuilder("oslc_cm.properties=");
		boolean isFirst = true;
		for (ResourcePropertyDescription property : properties) {
			if( !isFirst ) {
				buf.append(',');
			}
			buf.append(UriUtil.encode(createLinkName(property)));
			isFirst = false;
		}		
		return buf.toString();
	}
	
	@Override
	protected String evaluateWriteParameter(Set<ResourcePropertyDescription> properties) {
		// Writes are limited to the same property list a load would request.
		return evaluateLoadParameter(properties);
	}
	
	private String createLinkName(ResourcePropertyDescription property) {
		// Uses the property's preferred prefix directly instead of a namespace context, giving
		// prefix:name.
		return String.format("%s:%s", property.getPreferredNamespacePrefix(), property.getProperty().getName());
	}
	
	@Override
	public String storeContent(ResourceContent updatedLinks) throws TeamRepositoryException {
		JSONObject result = new JSONObject();
		// One JSON array per property, each entry holding URL and comment under the same keys that
		// parsing reads.
		for (Map.Entry<ResourcePropertyDescription, List<LinkProperty>> entry : updatedLinks.getLinkPropertySet()) {
			JSONArray array = new JSONArray();
			for (LinkProperty curLink : entry.getValue()) {
				JSONObject linkItem = new JSONObject();
				linkItem.put(CM_LINK_URL_ID, curLink.getLinkUri());
				linkItem.put(CM_LINK_LABEL_ID, curLink.getLinkComment());
				array.add(linkItem);
			}
			result.put(createLinkName(entry.getKey()), array);
		}	
		return result.toString();
	}
	
	@Override
	protected void performWrite(OSLCResource resource, String newContent, Set<ResourcePropertyDescription> changedParameters) throws TeamRepositoryException {
		try {
			super.performWrite(resource, newContent, changedParameters);
		} catch( IHttpClient.HttpAccessException e) {
			Reader reader = e.getResponse().getResponseReader();
			if( reader != null ) {
				try {
					JSONObject errorObject = JSONObject.parse(reader);
					Object message = errorObject.get("message");
					if( message  instanceof String && ((String)message).length() > 0 ) {
						throw new TeamRepositoryException(NLS.bind(Messages.getString("CMVersion1ResourceUpdater_ERROR_WRITE_CM10"), getResourceURL()));
					}
				} catch (IOException e1) {
					// ignore second exception
				}
			}
			throw e;
		}
		
	}
}
