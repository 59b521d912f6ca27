/*
 * Turns a failure into a numeric error id for error notifications by testing the throwable's class
 * against a fixed list of exception types, and the first match wins. Authentication failures are
 * split further by their error code string, HTTP response failures pass their status code through,
 * and anything unmatched yields -1.
 */
package com.ibm.team.jis.lqe.util;

import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.lqe.lib.dataset.tdb.AuthorizationRequiredException;
import com.ibm.team.integration.lqe.lib.dataset.tdb.OutOfDiskSpaceException;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.InvalidRDFResourceException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.InvalidTRSException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.NeedsInitialIndexException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.RollbackDetectedException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.TruncatedChangeLogException;
import com.ibm.team.integration.lqe.lib.indexer.util.IndexerExceptionUtil;
import com.ibm.team.integration.lqe.lib.trspatch.InvalidPatchException;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.jis.lqe.acp.AcpResponseTimeWarning;
import com.ibm.team.jis.lqe.acp.InvalidAcpContentType;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Maps known throwables to error ids for error notifications.
 * 
 * Returns -1 for a {@link Throwable} that can't be resolved to a known error id.
 *
 */
public class LQEErrorIdProvider extends IndexerExceptionUtil implements IErrorIdProvider {

	@Override
	public int toErrorId(Throwable th) {
		// Null is rejected with IllegalArgumentException rather than mapped to -1.
		if (th == null) {
			throw new IllegalArgumentException("th must not be null");
		}
		if (th instanceof AuthenticatorException) {

			AuthenticatorException ae = (AuthenticatorException)th;
			
			// Several codes collapse onto one id: the two invalid-credential codes give 5014, the
			// three token codes give 5015, and the six auth-URL and client-parameter codes give
			// 5013. For example, "_missing_bearer_token" returns 5015. A null error code makes the
			// first equals call throw NullPointerException.
			final String error = ae.getErrorCode();
		    if (error.equals("_invalid_basic_credentials"))
		        return 5014;
		    if (error.equals("_invalid_client_credentials"))
		        return 5014;
		    if (error.equals("_invalid_access_token"))
		        return 5015;
		    if (error.equals("_invalid_ltpa_token_credentials"))
		        return 5015;
		    if (error.equals("_missing_bearer_token"))
		        return 5015;
		    if (error.equals("_invalid_auth_server_url"))
		    	return 5013;
		    if (error.equals("_client_parameters_without_auth_url"))
		    	return 5013;
		    if (error.equals("_client_parameters_without_client_id"))
		    	return 5013;
		    if (error.equals("_client_parameters_without_client_secret"))
		    	return 5013;
		    if (error.equals("_missing_client_parameters"))
		    	return 5013;
		    if (error.equals("client_parameters_not_map"))
		    	return 5013;
		    
			// Any other authenticator error code, including an unrecognised one, falls back to
			// 5016.
			return 5016; // Unable to authenticate
			
		}
		else if (th instanceof HttpResponseException) {
			// The HTTP status code is returned as the id, so a 404 response yields 404, outside
			// the 5000-5021 range the other branches use. Because HttpResponseException extends
			// ClientProtocolException, this branch must stay ahead of the ClientProtocolException
			// check, or such responses would map to 5010.
			HttpResponseException hre = (HttpResponseException)th;
			return hre.getStatusCode();
		}
		
		else if (th instanceof JenaException) {
			// There was an error reading the RDF response.
			return 5020;
		}

		else if (th instanceof AuthorizationRequiredException) {
			return 5019;
		}
		else if (th instanceof SocketTimeoutException) {
			return 5000;
		}
		else if (th instanceof HttpHostConnectException) {
			// Connecting to the host failed
			return 5001;
		}
		else if (th instanceof UnknownHostException) {
			return 5011;
		} else if (th instanceof InvalidRDFResourceException) {
			return 5002;
		}
		else if (th instanceof MalformedURLException) {
			return 5008;
		}
		else if (th instanceof TaskAbortedException) {
			// The concurrent task was aborted before it was finished.
			return 5006;
		}
		else if (th instanceof TruncatedChangeLogException){
			return 5003;
		}
		else if (th instanceof RollbackDetectedException) {
			return 5004;
		}
		else if (th instanceof NeedsInitialIndexException) {
			return 5005;
		}
		else if (th instanceof InvalidTRSException) {
			return 5009;
		}
		else if (th instanceof ClientProtocolException) {
			// Reached only for protocol exceptions that are not HttpResponseException, since that
			// subclass is matched earlier.
			return 5010;
		}
		else if (th instanceof OutOfDiskSpaceException) {
			// We ran out of disk space.
			return 5012;
		}
		else if (th instanceof InvalidAcpContentType) {
			// ACP answered with wrong content-type
			return 5017;
		}
		else if (th instanceof AcpResponseTimeWarning) {
			// ACP took too long to respond
			return 5018;
		}
		else if (th instanceof InvalidPatchException) {
			// LQE received an invalid TRS Patch
			return 5021;
		}
		
		// Only the throwable itself is tested, never its cause, so a known exception wrapped in
		// another type maps to -1.
		return -1;
	}

}
