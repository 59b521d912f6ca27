/*
 * Handles a single history metric execution configuration, named by the request path info and
 * stored in the config key-value store. getRequestedResource reads the entry by id.
 * handlePatchOrReplace serves both patch and replace: it loads the current entity, merges it with
 * or replaces it by the request body, and writes the result back under the If-Match version.
 * removeResource deletes the entry. doPost catches paths ending in /run and asks the history
 * scheduler in the servlet context to run that execution now; it passes any other POST to the base
 * class.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.history.IHistoryMetricExecutionScheduler;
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
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricExecutionConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricExecutionConfigKey;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class HistoryMetricExecutionResourceServlet extends AbstractJsonResourceServlet {

	/**
	 * POST covers both the run trigger in doPost and whatever the base class does for other paths.
	 */
	private static final String[] ALLOWED_METHODS = { HttpConstants.HttpMethod.GET.name(), HttpConstants.HttpMethod.PUT.name(), HttpConstants.HttpMethod.DELETE.name(), HttpConstants.HttpMethod.POST.name() };

	private static final Log logger = LogFactory.getLog(HistoryMetricExecutionResourceServlet.class);
	
	private static final long serialVersionUID = 1L;

	/**
	 * A POST to /<id>/run triggers an immediate run of execution <id>.
	 */
	private static final String RUN_SEGMENT = "run"; //$NON-NLS-1$

	@Override
	protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = getServletContext();
		// Path info starts with "/", so "/abc" gives the id "abc".
		String id = req.getPathInfo().substring(1);
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		try {
			HistoryMetricExecutionConfigKey key = new HistoryMetricExecutionConfigKey(id);
			KeyValuePair kvp = lqeConfigStore.get(key.toString());
			HistoryMetricExecutionConfig executionConfig = new HistoryMetricExecutionConfig(kvp.value);
			// The stored bytes pass through HistoryMetricExecutionConfig and back before they are
			// parsed, so the entity is the config's own serialization. The resource is named by
			// the key's bare id.
			return new Resource(new JSONObject(new ByteArrayInputStream(executionConfig.toBytes())), RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()), key.getId(), kvp.timestamp);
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

	private String handlePatchOrReplace(HttpServletRequest req, boolean isPatch) throws HttpBadRequestException, HttpInternalServerErrorException, HttpNotFoundException,
			HttpResponseException {
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
		// The current entity is loaded first, so a missing id fails with 404 before the body is
		// read.
		JSONObject oldResource = getRequestedResource(req).getEntity();
		HistoryMetricExecutionConfig pojo;
		try {
			// The old entity is parsed into a config only so its id can be compared with the new
			// one.
			HistoryMetricExecutionConfig oldConfig = new HistoryMetricExecutionConfig(oldResource.toString().getBytes(Consts.UTF_8));
			JSONObject jsonEntity = RestUtils.readJsonFromRequest(req,logger);
			// For a patch, body fields overwrite fields of the same name in the stored entity and
			// the rest are kept. For example, stored {"id":"a","x":1} plus body {"x":2} becomes
			// {"id":"a","x":2}. A replace uses the body alone.
			if (isPatch) {
				oldResource.putAll(jsonEntity);
				jsonEntity = oldResource;
			}
			pojo = new HistoryMetricExecutionConfig(jsonEntity.toString().getBytes(Consts.UTF_8));
			// A body whose id differs from the stored id, including a replace body with no id, is
			// rejected with 400. The write below is keyed by the new config's id.
			if (!oldConfig.getId().equals(pojo.getId())) {
				throw new HttpBadRequestException(Messages.getClientString("HistoryJobResourceServlet.changingIdNotSupported", req)); //$NON-NLS-1$
			}
		} catch (JSONException e) {
			throw new HttpBadRequestException(MessageFormat.format(Messages.getClientString("AbstractJsonServlet.InvalidJsonEntity", req), e.getLocalizedMessage())); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException raised while building either config also becomes a 400,
			// with the exception text as the message.
			throw new HttpBadRequestException(e.toString());
		} catch (HttpBadRequestException e) {
			throw e;
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());
		}
		try {
			// The If-Match header supplies the expected version. A mismatch becomes 412
			// Precondition Failed, and a key that no longer exists becomes 404. The new version is
			// returned as the etag.
			long version = lqeConfigStore.set(new HistoryMetricExecutionConfigKey(pojo.getId()).toString(), pojo.toBytes(), RestUtils.extractVersionFromEtag(req.getHeader("If-Match"))); //$NON-NLS-1$
			return RestUtils.constructEtag(version, ContentType.APPLICATION_JSON.toString());
		} catch (KeyNotFoundException e) {
			throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req)); //$NON-NLS-1$
		} catch (VersionMismatchException e) {
			throw new HttpPreconditionFailedException(Messages.getClientString("AbstractJsonServlet.OldVersion", req)); //$NON-NLS-1$
		} catch (Exception e) {
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());
		}
	}

	@Override
	protected void removeResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = getServletContext();
		String id = req.getPathInfo().substring(1);
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		try {
			HistoryMetricExecutionConfigKey key = new HistoryMetricExecutionConfigKey(id);
			// No version is passed here, so DELETE does not consult If-Match. Store failures
			// become 500.
			lqeConfigStore.forceDelete(key.toString());
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = req.getPathInfo();
		// Only paths ending in "/run" are run triggers. "/abc/run" gives the id "abc", the text
		// between the leading slash and the last slash.
		if (path.endsWith("/" + RUN_SEGMENT)) { //$NON-NLS-1$
			HistoryMetricExecutionConfigKey key = new HistoryMetricExecutionConfigKey(path.substring(1,path.lastIndexOf("/"))); //$NON-NLS-1$
			ServletContext sc = getServletContext();
			// The scheduler comes from a servlet context attribute. After scheduleNow, the reply
			// is 202 Accepted with no body.
			IHistoryMetricExecutionScheduler scheduler = (IHistoryMetricExecutionScheduler) sc.getAttribute("lqe.scheduler.history"); //$NON-NLS-1$
			scheduler.scheduleNow(key.getId());
			resp.setStatus(HttpServletResponse.SC_ACCEPTED);
		} else {
			super.doPost(req, resp);
		}
	}

	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}
}
