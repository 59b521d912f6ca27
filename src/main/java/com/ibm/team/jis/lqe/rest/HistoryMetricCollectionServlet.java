/*
 * Serves history metric configurations, held in the shared configuration key-value store, as a
 * JSON collection. getResources lists every stored entry and createResource adds one from a
 * request body. Both fetch the store from the servlet context, map store keys to resource paths
 * through HistoryMetricConfigKey, and build each resource's ETag from the entry's store version.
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
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfigKey;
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

public class HistoryMetricCollectionServlet extends AbstractJsonCollectionServlet {
	/**
	 * The collection supports reading (GET, HEAD) and creation (POST) only.
	 */
	private static final String[] ALLOWED_METHODS = { HttpConstants.HttpMethod.GET.name(), HttpConstants.HttpMethod.HEAD.name(), HttpConstants.HttpMethod.POST.name() };
	private static final Log logger = LogFactory.getLog(HistoryMetricCollectionServlet.class);

	private static final long serialVersionUID = 1;

	@Override
	protected List<Resource> getResources(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		List<Resource> resources = new ArrayList<Resource>();
		try {
			// A key built with % as its id serves as the search pattern for find. Each match
			// becomes one resource addressed by its key's path info.
			for (KeyValuePair kvp : lqeConfigStore.find(new HistoryMetricConfigKey("%").toString(), null, null)) { //$NON-NLS-1$
				HistoryMetricConfigKey ckey = HistoryMetricConfigKey.fromKey(kvp.key);
				JSONObject entity = new JSONObject(new ByteArrayInputStream(kvp.value));
				// The ETag comes from the stored version, so it changes whenever the entry is
				// rewritten.
				String etag = RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString());
				resources.add(new Resource(entity, etag, ckey.toPathInfo(), kvp.timestamp));
			}
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(),e);
		}
		return resources;
	}

	@Override
	protected Resource createResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		try {
			JSONObject json = RestUtils.readJsonFromRequest(req,logger);

			HistoryMetricConfig jobConfig = new HistoryMetricConfig(json.toString().getBytes()); 
			// A client may choose the id. When it is absent, a random UUID is used instead.
			if (jobConfig.getId() == null) {
				jobConfig.setId(UUID.randomUUID().toString());
			}
			
			HistoryMetricConfigKey ckey = new HistoryMetricConfigKey(jobConfig.getId());
			String key = ckey.toString();
			// If the id is already stored, add throws KeyAlreadyExistsException, which is answered
			// with 409 Conflict.
			lqeConfigStore.add(key, jobConfig.toBytes());
			// The entry is read back so that the returned ETag and timestamp are the store's own.
			// If the entry is gone by then, the response is 404.
			KeyValuePair kvp = lqeConfigStore.get(key);
			return new Resource(new JSONObject(new ByteArrayInputStream(kvp.value)),
					RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()), 
					ckey.toPathInfo(),
					kvp.timestamp);
		} catch (HttpBadRequestException e) {
			// This is rethrown unchanged, so the client still gets 400. Apache's
			// HttpResponseException is an IOException, so without this catch the IOException
			// handler below would turn it into a 500.
			throw e;
		} catch (KeyNotFoundException e) {
			throw new HttpNotFoundException();
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (KeyAlreadyExistsException e) {
			throw new HttpConflictException();
		}
	}

	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}

}
