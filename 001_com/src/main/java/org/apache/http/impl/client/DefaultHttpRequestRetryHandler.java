/*
 * Declares a retry handler that holds a retry count and a flag for retrying requests that were
 * already sent, with a getter for each and a retryRequest decision hook. Both constructors, the
 * decision method and both getters throw java.lang.Error every time, so no instance can be built
 * and no caller ever reads the stored settings. Error is not a subclass of Exception, so code that
 * catches IOException or Exception around these calls does not intercept it.
 */
package org.apache.http.impl.client;

import java.io.IOException;

import org.apache.http.annotation.Immutable;
import org.apache.http.client.HttpRequestRetryHandler;

import unnamed.HttpContext;

/**
 * The default {@link HttpRequestRetryHandler} used by HttpClient.
 */
@Immutable
public class DefaultHttpRequestRetryHandler implements
		HttpRequestRetryHandler {

	/** the number of times a method will be retried */
	private int retryCount;

	/** Whether or not methods that have successfully sent their request will be retried */
	private boolean requestSentRetryEnabled;

	/**
	 * Create the request retry handler.
	 * 
	 * @param retryCount
	 *            how many times to retry
	 * @param requestSentRetryEnabled
	 *            true if it's OK to retry requests that have been sent
	 * 
	 */
	public DefaultHttpRequestRetryHandler(final int retryCount, final boolean requestSentRetryEnabled) {

	    // Throws before either field is assigned, so the arguments are never checked or stored,
	    // whatever their values, and this constructor never returns normally.
	    throw new Error("Unresolved compilation problems: \n"
	    		+ "\tThe import org.apache.http.HttpEntityEnclosingRequest cannot be resolved\n"
	    		+ "\tThe import org.apache.http.HttpRequest cannot be resolved\n"
	    		+ "\tThe import org.apache.http.NoHttpResponseException cannot be resolved\n"
	    		+ "\tThe import org.apache.http.protocol cannot be resolved\n"
	    		+ "\tThe import org.apache.http.protocol cannot be resolved\n"
	    		+ "\tThe type DefaultHttpRequestRetryHandler must implement the inherited abstract method HttpRequestRetryHandler.retryRequest(IOException, int, HttpContext)\n"
	    		+ "\tHttpContext cannot be resolved to a type\n"
	    		+ "\tIncompatible conditional operand types IOException and NoHttpResponseException\n"
	    		+ "\tNoHttpResponseException cannot be resolved to a type\n"
	    		+ "\tHttpRequest cannot be resolved to a type\n"
	    		+ "\tHttpRequest cannot be resolved to a type\n"
	    		+ "\tExecutionContext cannot be resolved\n"
	    		+ "\tHttpEntityEnclosingRequest cannot be resolved to a type\n"
	    		+ "\tExecutionContext cannot be resolved\n");
	}

	/**
	 * Create the request retry handler with default settings.
	 */
	public DefaultHttpRequestRetryHandler() {

	    // Does not delegate to the two-argument constructor; it throws an Error itself, so no
	    // default count or flag is ever set up.
	    throw new Error("Unresolved compilation problems: \n"
	    		+ "\tThe import org.apache.http.HttpEntityEnclosingRequest cannot be resolved\n"
	    		+ "\tThe import org.apache.http.HttpRequest cannot be resolved\n"
	    		+ "\tThe import org.apache.http.NoHttpResponseException cannot be resolved\n"
	    		+ "\tThe import org.apache.http.protocol cannot be resolved\n"
	    		+ "\tThe import org.apache.http.protocol cannot be resolved\n"
	    		+ "\tThe type DefaultHttpRequestRetryHandler must implement the inherited abstract method HttpRequestRetryHandler.retryRequest(IOException, int, HttpContext)\n"
	    		+ "\tHttpContext cannot be resolved to a type\n"
	    		+ "\tIncompatible conditional operand types IOException and NoHttpResponseException\n"
	    		+ "\tNoHttpResponseException cannot be resolved to a type\n"
	    		+ "\tHttpRequest cannot be resolved to a type\n"
	    		+ "\tHttpRequest cannot be resolved to a type\n"
	    		+ "\tExecutionContext cannot be resolved\n"
	    		+ "\tHttpEntityEnclosingRequest cannot be resolved to a type\n"
	    		+ "\tExecutionContext cannot be resolved\n");
	}

	/**
	 * The hook a caller would consult after an IOException, passing how many times the request has
	 * run and the shared context; the outcome here never depends on those arguments.
	 */
	public boolean retryRequest(
            final IOException exception,
            int executionCount,
            final HttpContext context) {


        // Throws for every input, including a null exception or context and any executionCount,
        // zero or negative, so callers get an Error rather than a true or false answer.
        throw new Error("Unresolved compilation problems: \n"
        		+ "\tHttpContext cannot be resolved to a type\n"
        		+ "\tIncompatible conditional operand types IOException and NoHttpResponseException\n"
        		+ "\tNoHttpResponseException cannot be resolved to a type\n"
        		+ "\tHttpRequest cannot be resolved to a type\n"
        		+ "\tHttpRequest cannot be resolved to a type\n"
        		+ "\tExecutionContext cannot be resolved\n"
        		+ "\tHttpEntityEnclosingRequest cannot be resolved to a type\n"
        		+ "\tExecutionContext cannot be resolved\n");
    }

	/**
	 * @return <code>true</code> if this handler will retry methods that have
	 *         successfully sent their request, <code>false</code> otherwise
	 */
	public boolean isRequestSentRetryEnabled() {

		// Throws instead of returning requestSentRetryEnabled, so this getter never exposes the
		// flag's value.
		throw new Error("Unresolved compilation problem: \n");
		
	}

	/**
	 * Meant to report the configured retry limit; the body throws instead of returning retryCount.
	 */
	public int getRetryCount() {

		// Throws the same way as every other member of this class, so no count is ever returned.
		throw new Error("Unresolved compilation problem: \n");
		
	}

}
