/*
 * Updates the link collection of a change management resource so that it gains or loses a link
 * back to the subject of a given link. It first finds the collection's URL by fetching the linked
 * object as XML and reading the collref attribute of the element for the reverse link kind. It
 * then fetches that collection as JSON, parses it into link data and changes the list in memory. A
 * PUT writes the list back only if the change took effect. Initialize must be called before
 * performOperation, because every later step reads the link and HTTP client it stores.
 */
package com.ibm.team.vvc.server.core.internal.clm;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.NodeList;

/** Adds or removes a back link in the link collection of a change management resource. */
public class SimpleCMBackLinkOperationV1 implements
		IAbstractBackLinkOperation {

	/**
	 * These are the keys of each link entry in the JSON collection. parseBackLinks reads them and
	 * createJsonObject writes them, so the data read and written back share one format.
	 */
	private static final String CM_LINK_URL_ID = "rdf:resource"; //$NON-NLS-1$
	private static final String CM_LINK_LABEL_ID = "oslc_cm:label"; //$NON-NLS-1$
	private ILink link;
	private RequestContext jfsClient;
	private ICALMHttpClientWrapperService clmHttpClient;

	@SuppressWarnings("nls")
	@Override
	public HttpResponse performOperation(OperationType type)
			throws ServerRuntimeException, BackLinkInformationRetrievalException {

		try {
			// A null kind means the link has no back link kind, so no request is made and null is
			// returned.
			String backLinkKind = BackLinkHelper.getBackLinkType(link);
			if (backLinkKind == null) {
				return null;
			}

			// Throws BackLinkInformationRetrievalException when the object's XML does not name
			// exactly one collection for this kind.
			String url = getUrlForOperation(backLinkKind);

			List<BasicHeader> headers = new ArrayList<BasicHeader>(1);
			headers.add(new BasicHeader("Accept","application/json"));
			StringBuilder postData = new StringBuilder();

			// postData is filled only when this returns true. On false it stays empty and no PUT
			// is sent.
			boolean opRequired = createPostData(url, type, postData, backLinkKind);

			if (opRequired == false)
				return null; // nothing to do

			return this.clmHttpClient.putResource(url, postData.toString(),
					"application/json", null, headers);

		} catch (BackLinkInformationRetrievalException f) {
			// This is rethrown unwrapped so callers can tell a missing or unsupported link kind
			// from other failures, which are wrapped below.
			throw f;
		} catch (Exception e) {
			throw new ServerRuntimeException(e);
		}

	}

	/**
	 * Reads the current collection at url, applies the add or remove, and appends the new JSON to
	 * postData. It returns whether the list changed. The GET response is released in finally on
	 * every path, including exceptions.
	 */
	private boolean createPostData(String url, OperationType type,
			StringBuilder postData, String backLinkKind) throws ServerRuntimeException,
			URISyntaxException, HttpException, IOException, 
			BackLinkInformationRetrievalException {

		List<BasicHeader> headers = new ArrayList<BasicHeader>(1);
		headers.add(new BasicHeader("Accept","application/json"));
		HttpResponse response = null;
		try {
			response = clmHttpClient
					.getResource(url, headers);

			String data = EntityUtils.toString(response.getEntity());

			Object jobj;
			try {
				// The body is parsed first as an object and, if that throws, as an array. Only an
				// array is treated as a link collection.
				jobj = JSONObject.parse(new StringReader(data)) ;
			} catch (Exception e) {
				jobj = JSONArray.parse(new StringReader(data)) ;
			}

			JSONArray array = null;
			if(jobj != null)
			{
				if(jobj instanceof JSONArray)
				{
					array = (JSONArray) jobj;	
				}
				else
				{
					String linkName = BackLinkHelper.getReverseLinkKind
							(backLinkKind);
					// An object body means the server did not answer with a link collection for
					// this kind.
					throw new BackLinkInformationRetrievalException("Server Doesn't support link of kind "  + linkName);
				}
			}
			
			
			// This is reached when the parse gave no value, and nothing is changed.
			if(array == null)
				return false;
				
			
			List<TargetArtifactLinkData> existingLinks = parseBackLinks(array);

			/**
			 * analyze the operation
			 */

			String subject = link.getSubject();

			// Every link added here gets this fixed label.
			String label = "the resource label";
			boolean changed;
			if (type == OperationType.ADD) {
				changed = existingLinks.add(createBackLink(subject, label));
			} else {
				// Removal finds the entry through TargetArtifactLinkData equality, with the fixed
				// label as its comment. Whether a stored entry with a different label matches
				// depends on that class's equals.
				changed = existingLinks.remove(createBackLink(subject, label));
			}

			if ( changed) {
				JSONArray jsonPutObject = createJsonObject(existingLinks);
				postData.append(jsonPutObject.toString());
			}

			return changed;
		} catch (ParseException e) {
			throw new ServerRuntimeException(e);
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		} finally {
			if (response != null) {
				HttpResponseUtil.finalize(response);
			}
		}

	}

	/**
	 * Drops entries that are not objects, or whose target or label is missing or not a string. A
	 * PUT after a change therefore leaves those entries out of the collection.
	 */
	private List<TargetArtifactLinkData> parseBackLinks( JSONArray jsLinks)
	{
		List<TargetArtifactLinkData> result = new ArrayList<TargetArtifactLinkData>(jsLinks.size());
		
		for(Object object : jsLinks)
		{
			if(object instanceof JSONObject)
			{
				JSONObject curJsObj = (JSONObject) object;
			
				Object curTarget = curJsObj.get(CM_LINK_URL_ID);
				Object curLabel = curJsObj.get(CM_LINK_LABEL_ID);
				
				
				if((curTarget instanceof String) && (curLabel instanceof String)){
					result.add(createBackLink((String)curTarget, (String)curLabel));
				}
				
			}
		}
		
		return result;
	}
	

	protected TargetArtifactLinkData createBackLink(String target,
			String label) {
		return new TargetArtifactLinkData(target, label);
	}

	@SuppressWarnings("nls")
	private String getUrlForOperation(String backLinkKind)
			throws BackLinkInformationRetrievalException, URISyntaxException,
			HttpException {
		// analyze the modified link
		String url = link.getObject();
		HttpResponse response = null;

		List<BasicHeader> headers = new ArrayList<BasicHeader>(1);
		headers.add(new BasicHeader("Accept","application/xml"));
		try {
			response = clmHttpClient.getResource(url, headers);

			InputStream in = response.getEntity().getContent();
			CALMDocument clmDoc = new CALMDocument(in);

			String linkName = BackLinkHelper.getReverseLinkKind(backLinkKind);
			String queryStr = "/*/" + linkName + "/@oslc_cm:collref";

			NodeList nodes = clmDoc.getNodes(queryStr,
					Namespaces.createDefaultContext());

			int len = nodes.getLength();
			// Both zero and several matching attributes are errors, since there is no single
			// collection to update.
			if (len != 1)
				throw new BackLinkInformationRetrievalException(
						"Unable to find url for link type " + linkName);

			return nodes.item(0).getNodeValue();
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		} finally {
			if (response != null) {
				HttpResponseUtil.finalize(response);
			}

		}

	}

	/**
	 * Does the inverse of parseBackLinks. Each link becomes an object with its target under
	 * rdf:resource and its comment under oslc_cm:label, kept in list order.
	 */
	@SuppressWarnings("nls")
	private static JSONArray createJsonObject(
			List<TargetArtifactLinkData> existingLinks) {

		JSONArray array = new JSONArray();

		for (TargetArtifactLinkData curLink : existingLinks) {
			JSONObject linkItem = new JSONObject();
			linkItem.put(CM_LINK_URL_ID, curLink.getTarget());
			linkItem.put(CM_LINK_LABEL_ID, curLink.getComment());
			array.add(linkItem);
		}

		return array;

	}

	@Override
	public void Initialize(RequestContext _jfsClient, ILink _link,
			ICALMHttpClientWrapperService _clmHttpClient) {
		link = _link;
		jfsClient = _jfsClient;
		clmHttpClient = _clmHttpClient;

	}

}
