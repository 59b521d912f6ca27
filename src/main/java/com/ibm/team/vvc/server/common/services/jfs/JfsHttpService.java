/*
 * Declares the server-side JFS HTTP calls. Create, read, update, delete and exists requests return
 * raw HttpResponse objects, execute sends a prebuilt request, and createBulkOperation starts a
 * batch; there are also transaction and listener hooks. Options switches URL conversion in request
 * and response content on or off per direction. Two fixed instances are provided, plus the mutable
 * BasicOptions. Listener and UpdatedObject carry change notifications: a Listener subclass
 * overrides only the callbacks it needs, and update callbacks receive before/after pairs.
 */
package com.ibm.team.vvc.server.common.services.jfs;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;

import java.util.Collection;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Submit requests to JFS and propagate identity via the DM server. Returned responses require the caller to properly
 * invoke cleanup.
 * 
 * @see #cleanup(HttpResponse)
 */
public interface JfsHttpService extends UsesRequestContext {

	/**
	 * Callers pick DEFAULT to convert both ways or NO_CONVERSION for neither. A BasicOptions
	 * covers a mix, such as converting only the response.
	 */
	public static interface Options {
		public static final Options DEFAULT = new Options() {
			public boolean convertURLsInRequest() {
				return true;
			}

			public boolean convertURLsInResponse() {
				return true;
			}
		};
		
		public static final Options NO_CONVERSION = new Options() {
			public boolean convertURLsInRequest() {
				return false;
			}

			public boolean convertURLsInResponse() {
				return false;
			}
		};
		
		/**
		 * Whether URLs in the request content are converted. Enabled by default (see {@link Options#DEFAULT}).
		 */
		public boolean convertURLsInRequest();
		
		/**
		 * Whether URLs in the response content are converted. Enabled by default (see {@link Options#DEFAULT}).
		 */
		public boolean convertURLsInResponse();
		
	}

	HttpResponse postResource(String collectionUrl, String name, String title, HttpEntity entity, String interaction,
			Options options, Header... headers) throws ServerRuntimeException;

	HttpResponse getResource(String resourcePath, String interaction, Options options, Header... headers)
			throws ServerRuntimeException;

	HttpResponse putResource(String url, String interaction, HttpEntity entity, String ifMatch, Options options,
			Header... headers) throws ServerRuntimeException;

	HttpResponse deleteResource(String url, String ifMatch, Options options, Header... headers) throws ServerRuntimeException;

	boolean exists(String url) throws ServerRuntimeException;

	boolean conditionallyPostResource(String collectionUrl, String name, String title, HttpEntity entity,
			String interaction, Options options, Header... headers) throws ServerRuntimeException;

	void cleanup(HttpResponse response);

	/**
	 * Creates a {@link JfsBulkOperation} that can be filled with bulk operations.
	 */
	JfsBulkOperation createBulkOperation();

	/**
	 * Unlike the resource methods, which build their request from a URL, this takes a request that
	 * is already built. The bulk implementation in this package calls it with null options.
	 */
	HttpResponse execute(HttpUriRequest request, Options options) throws ServerRuntimeException;

	void startTransaction();

	void cancelTransaction();

	void commitTransaction();

	void runInTransaction(Runnable action);

	void removeFromTransaction(Runnable action);

	void notify(Collection<Listener<?>> listeners, String interaction, Collection<?> result);

	/**
	 * Starts with both conversions on, the same as DEFAULT. Unlike the constants, its setters can
	 * turn one direction off; for example, setConvertURLsInRequest(false) leaves only response
	 * conversion.
	 */
	public static final class BasicOptions implements Options {
		private boolean convertURLsInRequest = true;
		private boolean convertURLsInResponse = true;

		public boolean convertURLsInRequest() {
			return convertURLsInRequest;
		}

		public boolean convertURLsInResponse() {
			return convertURLsInResponse;
		}

		public void setConvertURLsInRequest(boolean value) {
			convertURLsInRequest = value;
		}

		public void setConvertURLsInResponse(boolean value) {
			convertURLsInResponse = value;
		}
	}

	/**
	 * Both fields are public and mutable. postUpdate receives a collection of these pairs rather
	 * than plain objects, so a listener can compare the state before and after.
	 */
	public static class UpdatedObject<T> {
		public T beforeUpdate, afterUpdate;

		public UpdatedObject(T beforeUpdate, T afterUpdate) {
			this.beforeUpdate = beforeUpdate;
			this.afterUpdate = afterUpdate;
		}
	}

	/**
	 * Every callback is an empty default, so a subclass overrides only the events it handles. The
	 * pre and post callbacks take collections of objects, while postUpdate takes UpdatedObject
	 * pairs.
	 */
	public static class Listener<T> {
		public void preCreate(Collection<T> object, RequestContext context) {
			return;
		}

		public void postCreate(Collection<T> object, RequestContext context) {
			return;
		}

		public void preUpdate(Collection<T> object, RequestContext context) {
			return;
		}

		public void postUpdate(Collection<UpdatedObject<T>> object, RequestContext context) {
			return;
		}

		public void preDelete(Collection<T> object, RequestContext context) {
			return;
		}

		public void postDelete(Collection<T> object, RequestContext context) {
			return;
		}

		public void postLinkUpdate(RequestContext context, String uri, String fieldName, List<String> addedLinks, List<String> removedLinks) {
			return;
		}

		/**
		 * Both flags default to false, so a listener must override them to opt in.
		 */
		public boolean shouldNotifyUpdateDeltas() {
			return false;
		}

		public boolean prioritize() {
			return false;
		}

	}
}
