/*
 * Uploads files in one asynchronous multipart POST and returns a deferred promise that reports
 * percent progress, resolves with the JSON-parsed response body, or rejects on a request error. A
 * shared done flag, set by the load and error callbacks, lets the rejection handler tell an
 * outside rejection, such as a cancel, from one the request caused itself.
 */
package com.ibm.team.rtc.foundation.web.util;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.XMLHttpRequest;
import com.ibm.jdojo.dom.XMLHttpRequestUpload;
import com.ibm.jdojo.file.File;
import com.ibm.jdojo.file.FormData;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.promise.Promise;

/**
 * Some utility methods for uploading data from the client.
 *
 */
public class UploadManager extends DojoObject {

	public static interface ICancelCallback extends IJSFunction {
		/**
		 * Invoked on cancel
		 * @param evt The cancel event
		 */
		public void cancel(Object evt);
	}

	public static <RESPONSE> Promise<RESPONSE> upload(
			String url, 
			File... files
	) {
		final XMLHttpRequest request = new XMLHttpRequest();
		request.open("POST", url, true);
		request.setRequestHeader("Accept", "application/json");
		
		final Deferred<RESPONSE> result = new Deferred<RESPONSE>();

		// Once the request finishes, a later rejection must not abort it.
		final ScopeVariable<Boolean> done = new ScopeVariable<Boolean>(false);
		result.then(
				new Promise.IDeferredHandler<RESPONSE>() {
					@Override
					public RESPONSE handle(RESPONSE object) {
						return object;
					}
				},
				new Promise.IDeferredHandler<JSError>() {
					@Override
					public JSError handle(JSError object) {
						// Only a rejection arriving before load or error fires aborts the live
						// request.
						if (!done.value)
							request.abort();
						return object;
					}
				}
		);

		
		request.onload = new XMLHttpRequest.ILoadCallback() {
					@Override
					public void invoke(XMLHttpRequestUpload.XMLHttpRequestProgressEvent args) {
						done.value = true;
						// Progress is forced to 100 on completion because the upload progress
						// events may never report a computable length.
						result.progress(100);
						
						result.resolve(BrowserEnvironment.JSON.parse(args.target.responseText));
					}
				};
		
		request.onerror = new XMLHttpRequest.IErrorCallback<RESPONSE>() {
			@Override
			public void invoke(RESPONSE args) {
				done.value = true;
				result.progress(100);
				result.reject(new JSError(args));
			}
		};

		request.upload.onprogress = new XMLHttpRequestUpload.IProgressCallback() {
			@Override
			public void invoke(XMLHttpRequestUpload.XMLHttpRequestProgressEvent progress) {
				if (progress.lengthComputable) {
					// For example, 512 of 2048 bytes loaded gives 25.
					result.progress(100.0 * progress.loaded / progress.total);
				}
			}
		};
		
		FormData formData = new FormData();
		for (File file : files) {
			// Each form field is named after its file, so files sharing a name add repeated
			// fields.
			formData.append(file.name, file);
		}

		request.send(formData);

		return result;
	}

}
