package com.ibm.team.interop.service.projectmove;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.internal.impl.ExternalRepositoryConnectionImpl;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.IRepositoryItemURLRewriter;

/**
 * A simple URL rewriter which handles external repository connections
 * with the IJPIMappingService
 */
public class ExternalRepositoryConnectionURLRewriter implements IRepositoryItemURLRewriter<IExternalRepositoryConnection>{

	/**
	 * On save the stored connection info is converted to its JPI form.
	 */
	@Override
	public void rewriteItemOnSave(IJPIMappingService mappingService, IExternalRepositoryConnection item) throws TeamRepositoryException {
		rewriteConnectionInfo(mappingService, item, false);
		return;
	}

	/**
	 * On fetch the stored JPI form is converted back to a URL for the current server.
	 */
	@Override
	public void rewriteItemOnFetch(IJPIMappingService mappingService, IExternalRepositoryConnection item) throws TeamRepositoryException {
		rewriteConnectionInfo(mappingService, item, true);
		return;
	}

	/**
	 * Translate the given item's URL to/from its JPI representation, depending on the value of the "onFetch" parameter.
	 * @param mappingService The mapping service to use.
	 * @param item The connection to rewrite.
	 * @param onFetch If true, translate the JPI URL to its current representation.  If false, translate it to its JPI representation.
	 * @throws TeamRepositoryException
	 */
	private void rewriteConnectionInfo(IJPIMappingService mappingService, IExternalRepositoryConnection item, boolean onFetch) throws TeamRepositoryException{
		// The cast assumes every connection passed in is an ExternalRepositoryConnectionImpl; any
		// other implementation throws ClassCastException.
		ExternalRepositoryConnectionImpl impl = (ExternalRepositoryConnectionImpl)item;
		String sourceURL = impl.getConnectionInfo();

		// Connections without connection info are left untouched.
		if (sourceURL != null){
			String targetURL = onFetch ? mappingService.jpiToUrl(sourceURL) : mappingService.urlToJpi(sourceURL);
			// A null mapping result keeps the original value, and an unchanged result skips the
			// setter so the item is not modified.
			if (targetURL != null && !targetURL.equals(sourceURL)){
				impl.setConnectionInfo(targetURL);
			}
		}
	}
}
