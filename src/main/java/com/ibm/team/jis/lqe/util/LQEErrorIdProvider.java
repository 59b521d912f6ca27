package com.ibm.team.jis.lqe.util;

import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.jis.lqe.auth.outbound.JlipAuthInvalidClientCredentialsException;
import com.ibm.team.jis.lqe.auth.outbound.JlipAuthInvalidConfigException;
import com.ibm.team.jis.lqe.auth.outbound.JlipAuthInvalidOrExpiredTokenException;
import com.ibm.team.jis.lqe.auth.outbound.JlipAuthInvalidResponseException;
import com.ibm.team.jis.lqe.dataset.tdb.AuthorizationRequiredException;
import com.ibm.team.integration.lqe.lib.dataset.tdb.OutOfDiskSpaceException;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.InvalidRDFResourceException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.InvalidTRSException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.NeedsInitialIndexException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.RollbackDetectedException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.TruncatedChangeLogException;
import com.ibm.team.integration.lqe.lib.indexer.util.IndexerExceptionUtil;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;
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
 * Maps a throwable to a numeric error id. Known failure types get a 5000-series id, HTTP response
 * errors get their status code, and anything else gets -1.
 */
public class LQEErrorIdProvider extends IndexerExceptionUtil implements IErrorIdProvider {

	public LQEErrorIdProvider() {
	}

	@Override
	public int toErrorId(Throwable th) {

		// A null throwable is rejected, not mapped to -1.
		if (th == null) {
			throw new IllegalArgumentException("th must not be null"); //$NON-NLS-1$
		}

		// The first matching check wins, so a type must be tested before any supertype it shares
		// with a later check. Only th itself is tested; its cause chain is never examined.
		if (th instanceof JlipAuthInvalidClientCredentialsException) {
			return 5014;
		}

		if (th instanceof JlipAuthInvalidOrExpiredTokenException) {
			return 5015;
		}

		// This returns the server status, for example 404 or 503. Statuses lie between 100 and
		// 599, so they never collide with 5000-series ids. The check must stay before
		// ClientProtocolException, a supertype, or it would report 5010.
		if (th instanceof HttpResponseException) {
			return ((HttpResponseException) th).getStatusCode();
		}

		if (th instanceof JenaException) {
			return 5020;
		}

		if (th instanceof AuthorizationRequiredException) {
			return 5019;
		}

		if (th instanceof SocketTimeoutException) {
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

		if (th instanceof TaskAbortedException) {
			return 5006;
		}

		if (th instanceof TruncatedChangeLogException) {
			return 5003;
		}

		if (th instanceof RollbackDetectedException) {
			return 5004;
		}

		if (th instanceof NeedsInitialIndexException) {
			return 5005;
		}

		if (th instanceof InvalidTRSException) {
			return 5009;
		}

		if (th instanceof ClientProtocolException) {
			return 5010;
		}

		if (th instanceof OutOfDiskSpaceException) {
			return 5012;
		}

		if (th instanceof JlipAuthInvalidConfigException) {
			return 5013;
		}

		if (th instanceof JlipAuthInvalidResponseException) {
			return 5016;
		}

		if (th instanceof InvalidAcpContentType) {
			return 5017;
		}

		if (th instanceof AcpResponseTimeWarning) {
			return 5018;
		}

		return -1;
	}
}
