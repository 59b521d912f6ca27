/*
 * Asks the server whether the current caller may perform a given action on a configuration, change
 * set or space. Each check builds a relative path under security/ with the target as a query
 * parameter and hands it to canDo. canDo sends a GET that accepts JSON and maps the status code to
 * a boolean.
 */
package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.http.internal.ResponseHandler;
import com.ibm.team.vvc.sdk.core.models.internal.VvcRuntimeException;
import com.ibm.team.vvc.shared.common.util.UrlUtils;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class SecurityClient extends ExecutorClient {
	
	public SecurityClient(IRequestExecutor executor) {
		super(executor);
	}
	
	/**
	 * This check sends the URI as flowTargetUri, while the other configuration checks use
	 * configurationUri.
	 */
	public boolean canCreateWorkspace(String configurationUri) {
		if(configurationUri == null) {
			throw new IllegalArgumentException("configurationUri is null");
		}
		// The query string is joined by hand here, the same way as in the other configuration
		// checks.
		return canDo("security/canCreateWorkspace" + 
				"?flowTargetUri=" + configurationUri);
	}
	
	public boolean canCreateSnapshot(String configurationUri) {
		if(configurationUri == null) {
			throw new IllegalArgumentException("configurationUri is null");
		}
		return canDo("security/canCreateSnapshot" +
				"?configurationUri=" + configurationUri);
		
	}
	
	public boolean canUpdateConfiguration(String configurationUri) {
		if(configurationUri == null) {
			throw new IllegalArgumentException("configurationUri is null");
		}
		return canDo("security/canUpdateConfiguration" +
				"?configurationUri=" + configurationUri);
	}

	public boolean canArchiveOrRestore(String configurationUri) {
		if(configurationUri == null) {
			throw new IllegalArgumentException("configurationUri is null");
		}
		return canDo("security/canArchiveOrRestore" +
				"?configurationUri=" + configurationUri);

	}
	
	public boolean canMerge(String configurationUri) {
		if(configurationUri == null) {
			throw new IllegalArgumentException("configurationUri is null");
		}
		return canDo("security/canMerge" +
				"?configurationUri=" + configurationUri);
	}
	
	public boolean canUpdateDependencies(String configurationUri) {
		if(configurationUri == null) {
			throw new IllegalArgumentException("configurationUri is null");
		}
		return canDo("security/canUpdateDependencies" +
				"?configurationUri=" + configurationUri);
	}
	
	/**
	 * Unlike the other checks, a null space is allowed; it just leaves out the spaceUri parameter.
	 */
	public boolean canCreateDimension(String spaceUri) {
		String url = "security/canCreateOrModifyDimension";
		if(spaceUri != null) {
			url = UrlUtils.appendParamToUrl(url, "spaceUri", spaceUri, true);
		}
		return canDo(url);
	}
	
	public boolean canModifyChangeset(String changesetUri) {
		if(changesetUri == null) {
			throw new IllegalArgumentException("changesetUri is null");
		}
		return canDo("security/canModifyChangeset" +
				"?changesetUri=" + changesetUri);

	}
	
	private boolean canDo(String url) {
		// The handler either returns a boolean or throws, so booleanValue always has a value to
		// unbox.
		return super.doGet(url, true, "application/json", new ResponseHandler<Boolean>() {

			@Override
			public Boolean handle(HttpRequest request, HttpResponse response) {
				// Only the status is read, never the body: 200 means allowed, 403 means denied,
				// and any other code, such as 401 or 404, is raised as an exception instead of
				// being reported as false.
				switch(response.getStatusLine().getStatusCode()) {
					case HttpStatus.SC_OK:
						return true;
					case HttpStatus.SC_FORBIDDEN:
						return false;
					default:
						throw new VvcRuntimeException(request, response);
				}
			}
		}).booleanValue();
	}
}
