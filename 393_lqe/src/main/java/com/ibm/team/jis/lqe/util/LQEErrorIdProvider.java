/*
 * Maps a throwable to a numeric error id by testing its type against a fixed sequence of checks
 * and returning at the first match. Authentication failures are split further by their error code
 * string, and HTTP response failures reuse their status code. Any type not listed yields -1.
 * Because checks run in order, a throwable that matches several types gets the id of the earliest
 * check.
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
 * Extend the default exception util to support jis lqe specific errors
 */
public class LQEErrorIdProvider extends IndexerExceptionUtil implements
		IErrorIdProvider {

	/**
	 * {@inheritDoc}
	 */
	public int toErrorId(final Throwable th) {
		// Null is rejected outright rather than mapped to -1, so callers must not pass a missing
		// cause.
		if (th == null) {
			throw new IllegalArgumentException("th must not be null"); //$NON-NLS-1$
		}

		if (th instanceof AuthenticatorException) {

			final AuthenticatorException ae =
				(AuthenticatorException) th;

			// The error code is compared against fixed strings. Bad basic or client credentials
			// map to 5014, and token problems (invalid, LTPA refused, missing bearer) map to 5015.
			// Malformed client parameters map to 5013, and every other code falls through to 5016.
			final String error = ae.getErrorCode();

			// Is the error a basic auth authorization error or a client id / secret auth error?
			if(error.equals("_invalid_basic_credentials")) {
				return 5014;
			}
			if(error.equals("_invalid_client_credentials")) {
				return 5014;
			}

			// Is the error an invalid token authentication or a token expired / ltpa refused error?
			if(error.equals("_invalid_access_token")) {
				return 5015;
			}
			if(error.equals("_invalid_ltpa_token_credentials")) {
				return 5015;
			}
			if(error.equals("_missing_bearer_token")) {
				return 5015;
			}

			// Invalid client input
			if(error.equals("_invalid_auth_server_url")) {
				return 5013;
			}

			if(error.equals("_client_parameters_without_auth_url")) {
				return 5013;
			}

			if(error.equals("_client_parameters_without_client_id")) {
				return 5013;
			}

			if(error.equals("_client_parameters_without_client_secret")) {
				return 5013;
			}

			if(error.equals("_missing_client_parameters")) {
				return 5013;
			}

			if(error.equals("client_parameters_not_map")) {
				return 5013;
			}

			// Any other authentication failure
			return 5016;

		}


		// - ACP errors -----------------------------------------------------------------------

		// The HTTP status code is used as the error id
		if (th instanceof HttpResponseException) {
			// The id is the raw HTTP status, e.g. a 404 response yields 404, so these ids can
			// overlap nothing in the 5000-series used below.
			return ((HttpResponseException)th).getStatusCode();
		}

		// - Jena exceptions ------------------------------------------------------------------
		//
		// All Jena exceptions indicate something went wrong so an
		// unexpected error suffices.

		if(th instanceof JenaException) {
			// Any Jena failure collapses to a single generic id, with no finer distinction by
			// subtype.
			return 5020;
		}

		if(th instanceof AuthorizationRequiredException) {
			return 5019;
		}

		// - Generic exceptions -------------------------------------------------------------------

		if (th instanceof SocketTimeoutException) {
			// Network-level failures are told apart: a timeout gives 5000, a refused host
			// connection 5001 and an unresolvable host 5011.
			return 5000;
		}

		if (th instanceof HttpHostConnectException) {
			return 5001;
		}

		if (th instanceof UnknownHostException) {
			return 5011;
		}

		if (th instanceof InvalidRDFResourceException) {
			return 5002;
		}

		if (th instanceof MalformedURLException) {
			return 5008;
		}

		// - Indexing ---------------------------------------------------------------------------

		if (th instanceof TaskAbortedException) {
			// An aborted task maps to 5006. The TRS change-log problems that follow each get their
			// own id so callers can tell truncation, rollback and re-index needs apart.
			return 5006;
		}

		if(th instanceof TruncatedChangeLogException) {
			return 5003;
		}

		if(th instanceof RollbackDetectedException) {
			return 5004;
		}

		if(th instanceof NeedsInitialIndexException) {
			return 5005;
		}

		if (th instanceof InvalidTRSException) {
			return 5009;
		}

		// - TDB ---------------------------------------------------------------------------

		if (th instanceof ClientProtocolException) {
			// HttpResponseException is a subclass of ClientProtocolException in Apache HttpClient,
			// so it is caught earlier; 5010 covers only the remaining protocol errors.
			return 5010;
		}

		if (th instanceof OutOfDiskSpaceException) {
			return 5012;
		}

		// - ACP exceptions ----------------------------------------------------------------

		if (th instanceof InvalidAcpContentType) {
			// ACP content-type problems map to 5017 and slow ACP responses to 5018. An unmatched
			// throwable falls through to -1.
			return 5017;
		}

		if (th instanceof AcpResponseTimeWarning) {
			return 5018;
		}

		// No known error
		return -1;
	}
}
