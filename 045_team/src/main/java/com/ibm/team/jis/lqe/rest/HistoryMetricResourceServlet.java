/*
 * Serves history metric job configurations kept in the config key-value store over REST, turning
 * the request path into a config key. A read parses the stored bytes into a config and returns its
 * JSON with an ETag built from the store version. Patch and replace share one helper that first
 * loads the current resource, so a missing key gives 404 before the body is read. Writes use the
 * version from the If-Match header, so a stale ETag becomes a precondition failure. Deletes remove
 * the key whatever its version.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotFoundException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpPreconditionFailedException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfigKey;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A servlet that handles reads/updates/deletes of configurations of history metric jobs.
 */
public class HistoryMetricResourceServlet extends AbstractJsonResourceServlet {

	/**
	 * Returned by getAllowedMethods; every call hands out this same shared array.
	 */
	private static final String[] ALLOWED_METHODS = new String[]{
			HttpConstants.HttpMethod.GET.name(),
			HttpConstants.HttpMethod.PUT.name(),
			HttpConstants.HttpMethod.DELETE.name(),
			HttpConstants.HttpMethod.POST.name()};

	private static final long serialVersionUID = 1L;

	private static final Log logger = LogFactory.getLog(HistoryMetricResourceServlet.class);

	@Override
	protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		try {
			// A path that yields no key is answered exactly like a key missing from the store.
			HistoryMetricConfigKey key = HistoryMetricConfigKey.fromPathInfo(req.getPathInfo());
			if (key == null) {
				throw new HttpNotFoundException();
			}

			KeyValuePair kvp = lqeConfigStore.get(key.toString());
			// Round-tripping through HistoryMetricConfig means the body sent back is the config's
			// own serialization, not the raw stored bytes.
			HistoryMetricConfig jobConfig = new HistoryMetricConfig(kvp.value);

			// The ETag is the same form that handlePatchOrReplace returns after a write, so a
			// client can echo either one back as If-Match.
			return new Resource(new JSONObject(new ByteArrayInputStream(jobConfig.toBytes())),
					RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()),
					key.toPathInfo(),
					kvp.timestamp);
		} catch (KeyNotFoundException e) {
			throw new HttpNotFoundException();
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	@Override
	protected String patchResource(HttpServletRequest req) throws HttpResponseException {
		 return handlePatchOrReplace(req, true);
	}

	@Override
	protected String replaceResource(HttpServletRequest req) throws HttpResponseException {
		return handlePatchOrReplace(req, false);
	}

	private String handlePatchOrReplace(HttpServletRequest req, boolean isPatch) throws HttpBadRequestException, HttpInternalServerErrorException, HttpNotFoundException, HttpResponseException {
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
		// Loading first makes a missing key fail with 404 before the body is touched; the entity
		// also serves as the base that a patch is merged into.
		JSONObject oldResource = getRequestedResource(req).getEntity();
		HistoryMetricConfig pojo;
		try {
			// Used only to compare ids with the incoming config.
			HistoryMetricConfig oldConfig =  new HistoryMetricConfig(oldResource.toString().getBytes(Consts.UTF_8));

			JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, logger);
			if (isPatch) {
				// merge the patch
				oldResource.putAll(jsonEntity);
				// The merge is top-level only: a stored {"id":"a","interval":5} patched with
				// {"interval":10} becomes {"id":"a","interval":10}, and a nested object in the
				// patch replaces the stored one whole.
				jsonEntity = oldResource;
			}

			// Re-parsing checks the merged or replacement JSON; bad content surfaces as
			// JSONException or IllegalArgumentException and is answered with 400.
			pojo = new HistoryMetricConfig(jsonEntity.toString().getBytes(Consts.UTF_8));

			// we currently don't support changing ids, so check that the id of incoming obj matches the current one
			if (!oldConfig.getId().equals(pojo.getId())) {
				throw new HttpBadRequestException(Messages.getClientString("HistoryJobResourceServlet.changingIdNotSupported", req));
			}

		} catch (JSONException e) {
			throw new HttpBadRequestException(
					MessageFormat.format(Messages.getClientString("AbstractJsonServlet.InvalidJsonEntity", req), e.getLocalizedMessage()));
		} catch (IllegalArgumentException e) {
			throw new HttpBadRequestException(e.toString());
		} catch (HttpBadRequestException e) {
			// HttpBadRequestException is an HttpResponseException and so an IOException;
			// rethrowing it here keeps the IOException branch below from turning it into a 500.
			throw e;
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());
		}

		try {
			// The key is rebuilt from the body's id, which the check above has tied to the stored
			// id; the If-Match version makes the store refuse the write if the entry changed since
			// the client read it.
			long version = lqeConfigStore.set(
					new HistoryMetricConfigKey(pojo.getId()).toString(),
					pojo.toBytes(),
					RestUtils.extractVersionFromEtag(req.getHeader("If-Match")));
			// The new ETag carries the version the store assigned on this write.
			return RestUtils.constructEtag(version, ContentType.APPLICATION_JSON.toString());
		} catch (KeyNotFoundException e) {
			throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req));
		} catch (VersionMismatchException e) {
			throw new HttpPreconditionFailedException(Messages.getClientString("AbstractJsonServlet.OldVersion", req));
		} catch (Exception e) {
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());
		}
	}

	@Override
	protected void removeResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		try {
			HistoryMetricConfigKey key = HistoryMetricConfigKey.fromPathInfo(req.getPathInfo());
			if (key == null) {
				throw new HttpNotFoundException();
			}

			// forceDelete takes no version, so no If-Match check applies to deletes.
			lqeConfigStore.forceDelete(key.toString());
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}
}
