/*
 * Adds or removes one back link on a remote resource by reading it, editing it and writing it
 * back. performOperation finds the back-link kind for the stored link and gets the URL and headers
 * from subclass hooks. createPostData then GETs the resource, reads the JSON array under the
 * reverse link key, edits that list and writes the whole list as JSON. performOperation PUTs that
 * body only when the list changed. Initialize must run first, because every step reads the link
 * and HTTP client it stores.
 */
package com.ibm.team.vvc.server.core.internal.clm;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public abstract class AbstractCMBackLinkOperation implements IAbstractBackLinkOperation {


	/**
	 * Its subject and label form the back-link entry that is added or removed.
	 */
	protected ILink	link;
	private RequestContext jfsClient;
	private ICALMHttpClientWrapperService clmHttpClient;


	@Override
	public void Initialize(RequestContext jfsClient, ILink link, ICALMHttpClientWrapperService clmHttpClient) {
		this.link = link;
		this.jfsClient = jfsClient;
		this.clmHttpClient = clmHttpClient;
	}

	@Override
	public HttpResponse performOperation(OperationType type) throws BackLinkInformationRetrievalException
	{
		try{

			String backLinkKind = BackLinkHelper.getBackLinkType(link);
			if(backLinkKind == null)
			{
				// A link with no back-link kind needs no remote change, so null means no request
				// was sent.
				return null;
			}
			String url = getUrlForOperation(backLinkKind);

			//create necessary headers for GET/PUT pair of operations
			List<BasicHeader> headers = addHeaders();

			//fill post data and return flag (true - need to make PUT, false - no PUT required)
			StringBuilder postData = new StringBuilder();
			// Fills postData as a side effect; the same headers list is used for both the GET and
			// the PUT.
			boolean opRequired = createPostData(url, type, postData, headers, backLinkKind);
			if(!opRequired)
			{
				// Null here also means the GET showed that nothing needs changing, so no PUT is
				// sent.
				return null;
			}




			//and finish with PUT
			HttpResponse response = clmHttpClient.putResource(url, postData.toString(), "application/json", null, headers); //$NON-NLS-1$

			return response;
		}catch(BackLinkInformationRetrievalException e)
		{
			// Back-link and runtime exceptions pass through unchanged; any other exception is
			// wrapped at 145.
			throw e;
		}
		catch(ServerRuntimeException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new ServerRuntimeException(e);
		}
	}



	protected abstract List<BasicHeader> addHeaders() ;



	protected boolean createPostData(String url, OperationType type, StringBuilder postData,	List<BasicHeader> headers, String backLinkKind) throws ServerRuntimeException, BackLinkInformationRetrievalException {
		HttpResponse response = null;
		try{
			response = clmHttpClient.getResource(url, headers);
			verifyResponse(response);
			String data = EntityUtils.toString(response.getEntity());

			JSONObject jsop = JSONObject.parse(new StringReader(data));

			// A missing key or a value that is not an array returns false, so the remote resource
			// is left untouched.
			Object obj = jsop.get(getReverseLinkKind(backLinkKind));

			if(!(obj instanceof JSONArray)){
				return false;
			}

			com.ibm.team.json.JSONArray array = (com.ibm.team.json.JSONArray) obj;
			// parseBackLinks drops malformed entries, so the PUT body rewrites the list without
			// them.
			List<TargetArtifactLinkData> existingLinks = parseBackLinks(array);
			TargetArtifactLinkData linkObject = createBackLink(link.getSubject(),link.getLabel());
			// Any type other than ADD is treated as a removal.
			if(type == OperationType.ADD)
			{
				// contains and remove rely on TargetArtifactLinkData equality; for example, with
				// existing [A, B], ADD B returns false, and removing B leaves [A] to send.
				if(existingLinks.contains(linkObject))
				{
					return false;
				}
				else {
					existingLinks.add(linkObject);
				}
			}else{
				if(!existingLinks.contains(linkObject))
				{
					return false;
				}
				else {
					existingLinks.remove(linkObject);
				}
			}

			JSONObject jsonPutObject = createJSONObject(existingLinks, getReverseLinkKind(backLinkKind));

			postData.append(jsonPutObject.toString());
		}catch (BackLinkInformationRetrievalException e) {
			throw e;
		}
		catch (Exception e) {
			throw new ServerRuntimeException(e);
		}finally{
			// Runs on every path, including the early returns and failed parses, so the GET
			// response is always released.
			if (response != null) HttpResponseUtil.finalize(response);
		}
		// Reached only after postData has been filled.
		return true;
	}



	protected abstract String getReverseLinkKind(String backLinkKind);



	protected abstract void verifyResponse(HttpResponse response) throws BackLinkInformationRetrievalException ;



	protected List<TargetArtifactLinkData> parseBackLinks(JSONArray jsLinks) {
		List<TargetArtifactLinkData> result = new ArrayList<TargetArtifactLinkData>(jsLinks.size());

		for(Object object : jsLinks) {

			if(object instanceof JSONObject)
			{
				JSONObject curJsObj = (JSONObject) object;
				Object curTarget = curJsObj.get(getLinkResouce());
				Object curLabel = curJsObj.get(getLinkLabel());
				// Entries whose target or label is not a string are skipped.
				if(curTarget instanceof String && curLabel instanceof String){
					result.add(createBackLink((String)curTarget,(String)curLabel));
				}
			}
		}
		return result;
	}



	protected abstract Object getLinkLabel();



	protected abstract Object getLinkResouce();



	protected TargetArtifactLinkData createBackLink(String target, String label) {
		return new TargetArtifactLinkData(target, label);
	}



	protected abstract String getUrlForOperation(String backLinkKind);




	/**
	 * Builds {linkKind: [{resource: target, label: comment}, ...]}, the same shape that
	 * parseBackLinks reads back.
	 */
	protected JSONObject createJSONObject(List<TargetArtifactLinkData> existingLinks, String linkKind) {
		JSONArray array = new JSONArray();
		for(TargetArtifactLinkData curLink: existingLinks)
		{
			JSONObject linkItem = createLinkItem(curLink);
			array.add(linkItem);
		}
		JSONObject result = new JSONObject();
		result.put(linkKind, array);
		return result;
	}

	protected JSONObject createLinkItem(TargetArtifactLinkData curLink) {
		JSONObject linkItem = new JSONObject();
		linkItem.put(getLinkResouce(), curLink.getTarget());
		// The label key gets getComment, which holds the label passed to createBackLink.
		linkItem.put(getLinkLabel(), curLink.getComment());
		return linkItem;
	}


}
