/*
 * Serves one history job configuration, addressed by the path after the servlet mapping. It can
 * read the job from the config key-value store, replace it, merge into it, or delete it, and a
 * POST to "<id>/run" asks the history scheduler in the servlet context to run that job at once.
 * Reads and writes build the store key with HistoryJobConfigKey and turn store versions into ETags
 * through RestUtils, so a client's If-Match value is checked against the stored version when
 * writing. Patch and replace first load the current job through getRequestedResource, so an
 * unknown id fails with 404 before the body is read. Store and JSON failures become HTTP error
 * exceptions.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.history.HistoryJobScheduler;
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
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfigKey;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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

public class HistoryJobResourceServlet extends AbstractJsonResourceServlet {

	/**
	 * Second path segment that turns a POST on a job into a run request.
	 */
	private static final String RUN_SEGMENT = "run"; //$NON-NLS-1$
	/**
	 * Returned by getAllowedMethods; unlike the collection servlet, HEAD is not listed here.
	 */
	private static final String[] ALLOWED_METHODS = new String[] { HttpConstants.HttpMethod.GET.name(), HttpConstants.HttpMethod.PUT.name(), HttpConstants.HttpMethod.DELETE.name(),
			HttpConstants.HttpMethod.POST.name() };

	private static final long serialVersionUID = 1L;
	private static final Log logger = LogFactory.getLog(HistoryJobResourceServlet.class);
	
	@Override
	protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
		ServletContext sc = getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

		// Drops the leading slash, so "/Date" gives the id "Date"; all of the remaining path is
		// the id, and it is not URL-decoded here as it is in removeResource.
		String id = req.getPathInfo().substring(1);
		try {
			KeyValuePair kvp = lqeConfigStore.get(new HistoryJobConfigKey(id).toString());
			// Parsing into HistoryJobConfig and back with toBytes means the response holds only
			// the fields that class reads and writes; other stored keys are dropped.
			HistoryJobConfig jobConfig = new HistoryJobConfig(kvp.value);
			
			// The ETag combines the store version with the JSON content type, the form that
			// extractVersionFromEtag reads back on writes.
			return new Resource(
					new JSONObject(new ByteArrayInputStream(jobConfig.toBytes())),
					RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()),
					kvp.key,
					kvp.timestamp );
		} catch (KeyNotFoundException e) {
			// A missing key becomes 404; patch and replace rely on this too.
			throw new HttpNotFoundException();
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = req.getPathInfo().substring(1);
		String[] segments = path.split("/");

		// "/Date/run" splits into ["Date", "run"] and schedules the job; "/Date" or "/Date/run/x"
		// go to the base class POST handling.
		if(segments.length == 2 && segments[1].equals(RUN_SEGMENT)){
			String jobId = segments[0];
			ServletContext sc = getServletContext();
			// The scheduler is shared through the servlet context under this attribute name.
			HistoryJobScheduler scheduler = (HistoryJobScheduler) sc.getAttribute("lqe.scheduler.history");
			scheduler.scheduleJobNow(jobId);
			// 202 Accepted with no body, set as soon as scheduleJobNow returns.
			resp.setStatus(202);
		} else {
			super.doPost(req, resp);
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
	
	/**
	 * Shared body of PATCH and PUT; isPatch chooses between merging into the stored JSON and
	 * replacing it, and the result is the new ETag.
	 */
	private String handlePatchOrReplace(HttpServletRequest req, boolean isPatch) throws HttpBadRequestException, HttpInternalServerErrorException, HttpNotFoundException, HttpResponseException {
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
		// Throws 404 through getRequestedResource when the job does not exist, before the request
		// body is read.
		JSONObject oldResource = this.getRequestedResource(req).getEntity();
		HistoryJobConfig pojo;
		try {
			//Get the old POJO. Make sure we don't change the POJO's ID
			HistoryJobConfig oldConfig = new HistoryJobConfig(
					oldResource.toString().getBytes(Consts.UTF_8));
			JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, logger);
			if(isPatch){
				// Shallow merge: top-level body keys overwrite stored ones, so stored
				// {id:"A",name:"x"} plus body {name:"y"} gives {id:"A",name:"y"}, and a nested
				// schedule is replaced whole.
				oldResource.putAll(jsonEntity);
				jsonEntity = oldResource;
			}
			// For replace the body alone is used, so a body without "id" leaves the id null and
			// fails the check below with 400.
			pojo = new HistoryJobConfig(jsonEntity.toString().getBytes(Consts.UTF_8));

			// The store key comes from the new id, so allowing a change would write under a
			// different key instead of updating this one.
			if (!oldConfig.getId().equals(pojo.getId())) {
				throw new HttpBadRequestException(Messages.getClientString(
						"HistoryJobResourceServlet.changingIdNotSupported", req)); //$NON-NLS-1$
			}
		} catch (JSONException e) {
			throw new HttpBadRequestException(MessageFormat.format(
					Messages.getClientString("AbstractJsonServlet.InvalidJsonEntity", req), e.getLocalizedMessage())); //$NON-NLS-1$
		} catch (IllegalArgumentException e){
			// An IllegalArgumentException from building the config is reported as 400.
			throw new HttpBadRequestException(e.toString());
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());
		}
		try {
			// Writes with the version taken from If-Match, so a stale ETag raises
			// VersionMismatchException and becomes 412.
			long version = lqeConfigStore.set(new HistoryJobConfigKey(pojo.getId()).toString(), pojo.toBytes(),
					RestUtils.extractVersionFromEtag(req.getHeader("If-Match")));
			// The new ETag comes from the version that set returns, not from the request.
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
		// Unlike the read path, this id is URL-decoded as UTF-8 before the key is built, e.g.
		// "My%20Job" becomes "My Job".
		String id = req.getPathInfo().substring(1);
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		try {
			// No If-Match version is passed here, unlike writes.
			lqeConfigStore.forceDelete(new HistoryJobConfigKey(URLDecoder.decode(id, Consts.UTF_8.toString())).toString());
		} catch (KeyValueStoreException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}
}
