package com.ibm.team.jis.lqe.util;

import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.jis.lqe.acp.AcpResponseTimeWarning;
import com.ibm.team.jis.lqe.acp.InvalidAcpContentType;
import com.ibm.team.jis.lqe.auth.outbound.JlipAuthInvalidClientCredentialsException;
import com.ibm.team.jis.lqe.auth.outbound.JlipAuthInvalidConfigException;
import com.ibm.team.jis.lqe.auth.outbound.JlipAuthInvalidOrExpiredTokenException;
import com.ibm.team.jis.lqe.auth.outbound.JlipAuthInvalidResponseException;
import com.ibm.team.jis.lqe.config.IResourceError;
import com.ibm.team.jis.lqe.config.impl.BasicResourceError;
import com.ibm.team.jis.lqe.dataset.tdb.AuthorizationRequiredException;
import com.ibm.team.jis.lqe.dataset.tdb.OutOfDiskSpaceException;
import com.ibm.team.jis.lqe.espresso.reader.FetchException;
import com.ibm.team.jis.lqe.espresso.trsparser.InvalidTRSException;
import com.ibm.team.jis.lqe.espresso.trsparser.NeedsInitialIndexException;
import com.ibm.team.jis.lqe.espresso.trsparser.RollbackDetectedException;
import com.ibm.team.jis.lqe.espresso.trsparser.TruncatedChangeLogException;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.InvalidRDFResourceException;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Common utilities for converting exceptions, throwables into String messages.
 * 
 */
public class ExceptionUtils
{
	
	/**
	 * 5 * 1024 = 5120.
	 */
	public static final int DEFAULT_MAX_ERROR_STRING_LEN_FOR_METRICS = 5*1024; //5KB
	
	//Specific errors that would commonly occur that we wish to highlight to users
	public static final int ERROR_ID_UNKNOWN_ERROR = -1;
	
	/**
	 * Ids start at 5000 so they stay clear of HTTP status codes, which toErrorId returns unchanged
	 * and ErrorMessageHelper looks up in the same table.
	 */
	public static final int ERROR_ID_SOCKET_TIMEOUT_EXCEPTION = 5000;

	public static final int ERROR_ID_HOST_CONNECT_EXCEPTION = 5001;

	public static final int ERROR_ID_INVALID_RDF_RESOURCE_EXCEPTION = 5002;

	public static final int ERROR_ID_TRUNCATED_CHANGE_LOG = 5003;

	public static final int ERROR_ID_ROLLBACK_DETECTED_EXCEPTION = 5004;

	public static final int ERROR_ID_NEEDS_INITIAL_INDEX_EXCEPTION = 5005;

	public static final int ERROR_ID_TASK_ABORTED_EXCEPTION = 5006;

	public static final int ERROR_ID_DATASET_PROVIDER_EXCEPTION = 5007;

	public static final int ERROR_ID_MALFORMED_URL_EXCEPTION = 5008;

	public static final int ERROR_ID_INVALID_TRS_EXCEPTION = 5009;

	public static final int ERROR_ID_CLIENT_PROTOCOL_EXCEPTION = 5010;

	public static final int ERROR_ID_UNKNOWN_HOST_EXCEPTION = 5011;
	
	public static final int ERROR_ID_OUT_OF_DISK_SPACE_EXCEPTION = 5012;

	public static final int ERROR_ID_JLIP_AUTH_INVALID_CONFIG_EXCEPTION = 5013;

	public static final int ERROR_ID_JLIP_AUTH_INVALID_CLIENT_CREDS_EXCEPTION = 5014;

	public static final int ERROR_ID_JLIP_AUTH_INVALID_EXPIRED_TOKEN_EXCEPTION = 5015;

	public static final int ERROR_ID_JLIP_AUTH_INVALID_RESPONSE_EXCEPTION = 5016;

	/**
	 * This id and the three after it have no entry in ErrorMessageHelper, so its lookups return
	 * null for them.
	 */
	public static final int ERROR_ID_INVALID_ACP_CONTENT_TYPE = 5017;
	
	public static final int WARNING_ID_ACP_RESPONSE_TIME = 5018;
	
	public static final int ERROR_ID_AUTH_REQUIRED = 5019;
	
	public static final int ERROR_ID_JENA_EXCEPTION = 5020;

	/**
	 * Produces the message, a newline, then the full stack trace. The first trace line normally
	 * repeats the message, so it appears twice. The message line is left out when getMessage is
	 * null. th must not be null.
	 */
	public static String exceptionToMessage(Throwable th) {
		StringBuilder builder = new StringBuilder();

		if (th.getMessage() != null) {
			builder.append(th.getMessage());
			builder.append("\n");
		}

		Writer w = new StringWriter();
		PrintWriter p = new PrintWriter(w);
		th.printStackTrace(p);

		builder.append(w.toString());

		return builder.toString();
	}

	/**
	 * @param th
	 *            must not be null
	 * @return the error id for th, or ERROR_ID_UNKNOWN_ERROR if it is not a known error
	 */
	public static int toErrorId(Throwable th) {

		if (th == null) {
			throw new IllegalArgumentException("th must not be null");
		}

		// Check the client auth-specific errors first
		if (th instanceof JlipAuthInvalidClientCredentialsException) {
			return ERROR_ID_JLIP_AUTH_INVALID_CLIENT_CREDS_EXCEPTION;
		} else if (th instanceof JlipAuthInvalidOrExpiredTokenException) {
			return ERROR_ID_JLIP_AUTH_INVALID_EXPIRED_TOKEN_EXCEPTION;
		} else if (th instanceof HttpResponseException) {
			// The first matching branch wins, so a type must be tested before any of its
			// supertypes. HttpResponseException extends ClientProtocolException and must stay
			// ahead of it, or every HTTP status would map to ERROR_ID_CLIENT_PROTOCOL_EXCEPTION.
			// The status returned, e.g. 404, is itself the lookup id in ErrorMessageHelper.
			return ((HttpResponseException) th).getStatusCode();
		} else if (th instanceof JenaException){
			return ERROR_ID_JENA_EXCEPTION;
		} else if (th instanceof AuthorizationRequiredException){
			return ERROR_ID_AUTH_REQUIRED;
		} else if (th instanceof SocketTimeoutException) {
			return ERROR_ID_SOCKET_TIMEOUT_EXCEPTION;
		} else if (th instanceof HttpHostConnectException) {
			return ERROR_ID_HOST_CONNECT_EXCEPTION;
		} else if (th instanceof UnknownHostException) {
			return ERROR_ID_UNKNOWN_HOST_EXCEPTION;
		} else if (th instanceof InvalidRDFResourceException) {
			return ERROR_ID_INVALID_RDF_RESOURCE_EXCEPTION;
		} else if (th instanceof MalformedURLException) {
			return ERROR_ID_MALFORMED_URL_EXCEPTION;
		} else if (th instanceof TaskAbortedException) {
			return ERROR_ID_TASK_ABORTED_EXCEPTION;
		} else if (th instanceof TruncatedChangeLogException) {
			return ERROR_ID_TRUNCATED_CHANGE_LOG;
		} else if (th instanceof RollbackDetectedException) {
			return ERROR_ID_ROLLBACK_DETECTED_EXCEPTION;
		} else if (th instanceof NeedsInitialIndexException) {
			return ERROR_ID_NEEDS_INITIAL_INDEX_EXCEPTION;
		} else if (th instanceof InvalidTRSException) {
			return ERROR_ID_INVALID_TRS_EXCEPTION;
		} else if (th instanceof ClientProtocolException) {
			return ERROR_ID_CLIENT_PROTOCOL_EXCEPTION;
		} else if (th instanceof OutOfDiskSpaceException) {
			return ERROR_ID_OUT_OF_DISK_SPACE_EXCEPTION;
		} else if (th instanceof JlipAuthInvalidConfigException) {
			return ERROR_ID_JLIP_AUTH_INVALID_CONFIG_EXCEPTION;
		} else if (th instanceof JlipAuthInvalidResponseException) {
			return ERROR_ID_JLIP_AUTH_INVALID_RESPONSE_EXCEPTION;
		} else if (th instanceof InvalidAcpContentType) {
			return ERROR_ID_INVALID_ACP_CONTENT_TYPE;
		} else if (th instanceof AcpResponseTimeWarning) {
			return WARNING_ID_ACP_RESPONSE_TIME;
		}

		
		// Any other throwable, a plain IOException included, maps to -1. The cause chain is not
		// inspected.
		return ERROR_ID_UNKNOWN_ERROR;
	}

	/**
	 * @param th the error from which to determine the appropriate error
	 * @param url the url associated with the error.  If th is a fetch exception and url is not null,
	 * this will be replaced with the url within the fetch exception.
	 * @return IResourceError for this throwable
	 */
	public static IResourceError toError(Throwable th, String url)
	{
		if (th == null) {
			throw new IllegalArgumentException("argument th must not be null");
		}
		
		String uri = url;
		Integer status = null;
		Integer retries = null;
		Integer id = null;
		String message = null;

		if (th instanceof FetchException) {
			FetchException ex = (FetchException) th;

			retries = ex.getAfterRetries();
			if (uri != null) {
				uri = ex.getUrl();
			}
			
			// The id and message come from the wrapped cause, not from the FetchException itself,
			// so the FetchException must carry a cause or toErrorId throws
			// IllegalArgumentException. status stays null here even when the cause is an
			// HttpResponseException; only the id carries the HTTP code.
			id = toErrorId(ex.getCause());
			message = exceptionToMessage(ex.getCause());
		} else if (th instanceof HttpResponseException) {
			status = new Integer(((HttpResponseException) th).getStatusCode());
			id = toErrorId(th);
			message = exceptionToMessage(th);
		} else {
			id = toErrorId(th);
			message = exceptionToMessage(th);
		}

		// Unlike the three-argument overload, no timestamp is set here.
		IResourceError errorInfo = new BasicResourceError(uri, status, message);
		errorInfo.setErrorId(id);
		errorInfo.setAfterRetries(retries);
		
		return errorInfo;
	}
	
	/**
	 * @param th the error exception from which to determine the error
	 * @param uri the uri to associate with the returned error, if any
	 * @param afterRetries the integer to associate with the returned error, if any
	 * @return an IResourceError based on th
	 */
	public static IResourceError toError(Throwable th, String uri, Integer afterRetries) {
		
		// th must not be null. exceptionToMessage runs first and fails with a NullPointerException
		// before toErrorId's own check is reached.
		String message = exceptionToMessage(th);
		int id = toErrorId(th);
		Integer status = null;

		if (th instanceof HttpResponseException)
		{
			status = new Integer(((HttpResponseException) th).getStatusCode());
		}

		IResourceError errorInfo = new BasicResourceError(uri, status, message);
		errorInfo.setErrorId(id);
		errorInfo.setAfterRetries(afterRetries);
		errorInfo.setTimestamp(System.currentTimeMillis());

		return errorInfo;
	}

	/**
	 * @param error the error to convert to a JSONObject
	 * @param truncateDescription if true, the description is truncated using maxDescriptionLength
	 * @param maxDescriptionLength the max description length.  Pass -1 to not truncate.
	 * @return JSONObject with the error information
	 */
	public static JSONObject errorToJSONObject(IResourceError error, boolean truncateDescription, int maxDescriptionLength){
		if (error == null ) {
			throw new IllegalArgumentException("Argument error must not be null"); //$NON-NLS-1$
		}
		
		JSONObject json = new JSONObject();

		if (error.getUrl() != null) {
			json.put("url", error.getUrl()); //$NON-NLS-1$
		}

		if (error.getDescription() != null) {
			String description = error.getDescription();
			
			if (truncateDescription && description.length() > 0) {
				// The limit includes the three dots: a 20-character description with a limit of 10
				// becomes its first 7 characters plus "...". Any limit other than -1 must be at
				// least 3, since substring(0, max - 3) throws for a smaller limit on a longer
				// description.
				description = (maxDescriptionLength != -1 && description.length() > maxDescriptionLength) ? 
									description.substring(0, maxDescriptionLength-3)+"..." :  //$NON-NLS-1$
									description;
			}
			json.put("description", description); //$NON-NLS-1$
		}

		// These three keys are always written, unlike url and description, which are left out when
		// null.
		json.put("errorId", error.getErrorId()); //$NON-NLS-1$
		json.put("timestamp", error.getTimestamp()); //$NON-NLS-1$

		json.put("afterRetries", error.getAfterRetries()); //$NON-NLS-1$

		return json;		
	}

	/**
	 * Returns the class names of the exception chain beginning with the Throwable th, excluding the root cause
	 * @param th
	 * @return List with the class names in the exception chain
	 */
	public static List<String> errorChain(Throwable th) {
		List<String> chain = new ArrayList<String>();

		Throwable t = th;
		// Stops at the first throwable whose cause is null, so A caused by B caused by C gives [A,
		// B]. A throwable without a cause gives an empty list. th must not be null.
		while (t.getCause() != null) {
			chain.add(t.getClass().getName());
			t = t.getCause();
		}

		return chain;
	}

}
