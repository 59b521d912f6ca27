/*
 * Lists the indexer's target names as a read-only JSON collection. The IIndexer is read from the
 * servlet context attribute "lqe.indexer" on each request, and each target becomes a resource with
 * a "name" field, a constant etag and no timestamp. createResource does nothing and returns null,
 * and only GET and HEAD are allowed.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotFoundException;
import com.ibm.team.integration.lqe.lib.indexer.IIndexer;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DataPartitionStatusServlet extends AbstractJsonCollectionServlet {

	private static final long serialVersionUID = 1L;

	private static final String[] ALLOWED_METHODS = new String[] {
		"GET","HEAD" 
	};
	
	@Override
	protected List<Resource> getResources(HttpServletRequest req)
			throws HttpInternalServerErrorException, HttpNotFoundException {
		ServletContext sc = this.getServletContext();
		List<Resource> resources = new ArrayList<Resource>();
		try {					
			// The indexer must already be stored under this attribute, because the cast result is
			// used without a null check.
			IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer"); //$NON-NLS-1$

			for( String name : indexer.getTargets() ) {
				JSONObject json = new JSONObject();
				json.put("name", name); //$NON-NLS-1$
				// Every entry gets the same etag, built from version 0, so it does not change when
				// a target changes.
				String etag = RestUtils.constructEtag(0, ContentType.APPLICATION_JSON.toString());
				// The target name is both the resource id and the only field in its JSON.
				Resource rgpResource = new Resource(json, etag, name, null);
				resources.add( rgpResource );					
			}
			
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(),e);
		} 
		
		return resources;
	}
	
	@Override
	protected Resource createResource(HttpServletRequest req)
			throws HttpResponseException {
		// does nothing
		return null;
	}

	
	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}

}
