/*
 * Builds storage URLs from the LPA root storage area URL found in the request parameters and
 * context: a single resource is addressed as that root plus "/" plus its local name, and new
 * resources are posted to the root itself.
 */
package com.ibm.team.lpa.common.jfs.clients;

import com.ibm.team.lpa.common.LpaParams;

import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class AbstractResourceClient extends AbstractStorageClient {

	@Override
	public String getStorageUrl(final HttpParams reqParams, final HttpContext reqContext, final String localResourceName) {

		return new StringBuilder().append(LpaParams.getLpaRootStorageAreaUrl(reqParams, reqContext)).append("/").append(localResourceName).toString();
	}

	@Override
	public String getPostUrl(final HttpParams reqParams, final HttpContext reqContext) {

		return LpaParams.getLpaRootStorageAreaUrl(reqParams, reqContext);
	}
}
