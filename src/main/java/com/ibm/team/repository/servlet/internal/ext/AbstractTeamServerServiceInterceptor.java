package com.ibm.team.repository.servlet.internal.ext;

import com.ibm.team.jfs.app.util.LogUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IClientResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpRequest;

/**
 * Base for interceptors bound to one request and response pair. The pair is fixed at construction.
 */
abstract public class AbstractTeamServerServiceInterceptor implements ITeamServerServiceInterceptor {
	protected static final LogUtil _logger = new LogUtil(AbstractTeamServerServiceInterceptor.class);
	public static final String URISLASH = "/"; 
	HttpServletRequest request = null;
	HttpServletResponse response = null;

	public static final String HTTPSERVLETRESPONSE_LOCATION_HEADER = "Location";


	public AbstractTeamServerServiceInterceptor(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		// configure runs inside this constructor, before subclass field initializers and
		// constructor bodies. An override can rely only on request and response.
		configure();
	}

	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract void configure();
	
	@Override
	public abstract boolean preServiceIntercept();
	
	@Override
	public abstract boolean postServiceIntercept();
	
	/**
	 * Returns the part of the request path that follows the service name.
	 * 
	 * @param req the request
	 * @return the service relative path, empty if there is none
	 */
	String getServiceRelativePath(HttpServletRequest req) {
		_logger.traceEnter("getServiceRelativePath request=%s",req);
		String uri = TeamServletUtil.getCleanPath(req);
		_logger.trace("getServiceRelativePath clean path=%s",uri);
		// Drops a leading "service/" (8 characters), then the service name segment. For example,
		// "service/foo/a/b" gives "a/b", and "foo" gives "".
		if (uri.startsWith("service/"))
			uri = uri.substring(8);

		int i = uri.indexOf('/');
		String retValue = (i == -1 ? "" : uri.substring(i + 1));
		_logger.traceLeave("getServiceRelativePath return=%s",retValue);
		return retValue;
	}

	/**
	 * Lets the client know we've moved permanently. This sends a 301 response
	 * code with the new location to the client.
	 * 
	 * @param location  new location URI; can be absolute, context-relative, or
	 *                  switch-relative.
	 * @throws IOException 
	 * @throws IllegalStateException 
	 */
	void permanentRedirect(HttpServletResponse res, String location)
			throws IOException, IllegalStateException {
		_logger.traceEnter("permanentRedirect response=%s location=%s",
				response, location);
		// Status and headers can't change once the response is committed. The redirect is then
		// only logged, and the caller gets no error.
		if (res.isCommitted()) {
			_logger.info(
					"redirect to location failed,  the response was already committed location=%s",
					location); //$NON-NLS-1$
			_logger.traceLeave("permanentRedirect");
			return;
		}
		res.addHeader(HTTPSERVLETRESPONSE_LOCATION_HEADER, location);
		res.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
		// Flushing commits the 301 and Location header, so later writes can't change the status.
		res.flushBuffer();
		_logger.traceLeave("permanentRedirect");
	}
	/**
	 * Follow this URI as a redirect.
	 * 302 response code
	 * 
	 * @param location  new location URI; can be absolute, context-relative, or
	 *                  switch-relative.
	 * @throws IOException 
	 * @throws IllegalStateException 
	 */
	void temporaryRedirect(HttpServletResponse res, String location)
			throws IOException, IllegalStateException {
		_logger.traceEnter("temporaryRedirect response=%s location=%s",
				response, location);
		if (res.isCommitted()) {
			_logger.info(
					"redirect to location failed,  the response was already committed location=%s",
					location); //$NON-NLS-1$
			return;
		}
		// sendRedirect sets a 302 with the location and commits the response.
		res.sendRedirect(location);
		_logger.traceLeave("temporaryRedirect");
	}
	
	/**
	 * Make a service call internally, then send a 301 response with the location.
	 * 
	 * @param res
	 * @param location  new location URI; can be absolute, context-relative, or
	 *                  switch-relative.
	 * @throws IOException 
	 * @throws IllegalStateException 
	 */
	void inlineRedirect(HttpServletResponse res, String location)
			throws IOException, IllegalStateException {
		_logger.traceEnter("inlineRedirect response=%s location=%s",
				response, location);
		if (res.isCommitted()) {
			_logger.info(
					"redirect to location failed,  the response was already committed location=%s",
					location); //$NON-NLS-1$
			_logger.traceLeave("inlineRedirect");
			return;
		}
		// Only IOException and IllegalArgumentException propagate. Every other failure of the
		// internal call is logged, and the 301 below is still sent.
		try {
			IAuthenticatingClientService client = this.getService(IAuthenticatingClientService.class);
			HttpRequest clientReq = null;
			IClientResponse clientRes = client.sendWithResponse(null, clientReq, true );
			_logger.info("inlining data got %s",clientRes);
		} catch (TeamServiceRegistryException tsre) {
			_logger.info("inlining data failed with TSRE %s",tsre);
			tsre.printStackTrace();
		} catch (TeamRepositoryException tre) {
			_logger.info("inlining data failed with TRE %s",tre);
			tre.printStackTrace();
		} catch (IOException ioe) {
			_logger.info("inlining data failed with IOE %s",ioe);
			_logger.traceLeave("inlineRedirect");
			throw ioe;
		} catch (IllegalArgumentException iae) {
			_logger.info("inlining data failed with TRE %s",iae);
			_logger.traceLeave("inlineRedirect");
			throw iae;
		} catch (Throwable t) {
			_logger.info("inlining data failed with Throwable %s",t);
			t.printStackTrace();
		}
		res.addHeader(HTTPSERVLETRESPONSE_LOCATION_HEADER, location);
		res.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
		res.flushBuffer();
		
		_logger.traceLeave("inlineRedirect");
	}
	
	<T> T getService(Class<T> clazz) throws TeamServiceRegistryException {
		_logger.traceEnter("getService class=%s", clazz);
		T service;
		try {
			// A missing service becomes a TeamServiceRegistryException naming the class, so
			// callers never receive null.
			service = (T) OsgiServicesManager.INSTANCE.getService(clazz, null);
			if (service == null) {
				String pattern = "The request could not be processed because the service {0} could not be loaded.";
				String message = NLS.bind(pattern, clazz.getName());
				throw new TeamServiceRegistryException(message);
			}
		} catch (TeamServiceRegistryException e) {
			// trouble: TSRE not found
			_logger.debug("servlet failed to get a service", e); //$NON-NLS-1$
			throw e;
		}
	_logger.traceLeave("getService return=%s",service);
		return service;
	}
}
