/*
 * Serves the collection of history job configurations: GET lists every stored entry that the
 * HistoryJobConfigKey pattern finds, and POST creates a new job from a JSON body. Each entry
 * becomes a Resource holding the stored JSON, an ETag built from the store version, an identifier
 * and the store timestamp. Creation writes with add and then reads the entry back, so the response
 * carries the version and timestamp the store assigned. Store and JSON failures become HTTP error
 * exceptions, and a duplicate id becomes 409.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpConflictException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfigKey;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class HistoryJobCollectionServlet extends AbstractJsonCollectionServlet {

	/**
	 * HEAD is allowed here, and PUT and DELETE are left to the single-job servlet.
	 */
	private static final String[] ALLOWED_METHODS = new String[] { HttpConstants.HttpMethod.GET.name(), HttpConstants.HttpMethod.HEAD.name(), HttpConstants.HttpMethod.POST.name() };

	private static final Log logger = LogFactory.getLog(HistoryJobCollectionServlet.class);

	private static final long serialVersionUID = 1L;

	@Override
	protected List<Resource> getResources(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		List<Resource> resources = new ArrayList<Resource>();
		try {
			// A key built with "%" in place of an id is the pattern given to find; entries are
			// returned as stored, not passed through HistoryJobConfig as a single GET does.
			for (KeyValuePair next : lqeConfigStore.find(new HistoryJobConfigKey("%").toString(), null, null)) {
				JSONObject entity = new JSONObject(new ByteArrayInputStream(next.value));
				String etag = RestUtils.constructEtag(next.version, ContentType.APPLICATION_JSON.toString());
				// The identifier here is the full store key, whereas createResource passes only
				// the job id.
				resources.add(new Resource(entity, etag, next.key, next.timestamp));
			}
			return resources;
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}


	@Override
	protected Resource createResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		try {
			JSONObject json = RestUtils.readJsonFromRequest(req, logger);
			// Parsing into HistoryJobConfig means only the fields it knows are stored; body keys
			// outside them are dropped.
			HistoryJobConfig jobConfig = new HistoryJobConfig(json.toString().getBytes());
			// A body without an id gets a random UUID, so it always makes a new key; a body with
			// an existing id fails in add and becomes 409.
			if(jobConfig.getId() == null){
				jobConfig.setId(UUID.randomUUID().toString());
			}
			String key = new HistoryJobConfigKey(jobConfig.getId()).toString();
			lqeConfigStore.add(key, jobConfig.toBytes() );
			
			//Get the created resource, return output json, etag and resource id
			KeyValuePair kvp = lqeConfigStore.get(key);
			// The identifier returned is the job id, not the store key that getResources uses.
			return new Resource(
					new JSONObject(new ByteArrayInputStream(kvp.value)), 
					RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()), 
					jobConfig.getId(),
					kvp.timestamp);
		} catch (HttpBadRequestException e) {
			//rethrow exception so the exception from readJsonFromRequest has a nice error message      
			throw e; 
		} catch (KeyNotFoundException e) {
			throw new HttpNotFoundException();			
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (KeyAlreadyExistsException e) {
			// add refuses an existing key, so posting a job whose id is already stored gives 409
			// Conflict.
			throw new HttpConflictException();
		}
	}


	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}

}
