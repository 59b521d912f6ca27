/*
 * Answers a GET with an RDF/XML document that lists the URLs a server rename would touch, in three
 * categories: affected, additional and potential. The caller must be a Jazz admin, and the request
 * is refused on the Jazz Team Server itself. URLs come from the repository, then from each
 * extension handler supplied by RenameComponentURLExtensionRegistryReader, then from configuration
 * files. All of them go into the inherited prefixUtil field, which is serialized and then set to
 * null.
 */
package com.ibm.team.repository.service.mapping;

import com.ibm.team.jfs.app.util.renameurlprovider.URLCategory;
import com.ibm.team.jfs.app.util.renameurlprovider.URLPrefixProviderUtil;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.mapping.nls.Messages;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RenameURLProviderService extends AbstractRenameURLProviderService implements IRenameURLProviderService {

    private static final String ERROR_NOT_ON_JTS = "RenameURLProviderService.DoesNotRunOnJTS"; //$NON-NLS-1$
    
    private static final String TEXT_HTML = "text/html"; //$NON-NLS-1$
	
	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

		// Check permission for this API
		try {
			// Throws PermissionDeniedException for a caller who is not a Jazz admin, and the catch
			// turns that into a 403 before any URLs are gathered.
			assertJazzAdmins("Get server rename URL mappings."); //$NON-NLS-1$
		} catch (PermissionDeniedException e1) {
			responsePermissionDenied(response, e1);
			return;
		}
		
		// A new util is built for each call and stored in the inherited field, before the JTS
		// check.
		prefixUtil = new URLPrefixProviderUtil(getPublicRepositoryURL());
		IServerDescriptionService serverDescriptionService = getServerDescriptionService();
		// On the JTS the request ends with a 501 and a localized message, and no XML is written.
		if (serverDescriptionService.isThisJazzTeamServer()) {
			// This service does not run on the JTS.
			responseCommandDoesNotRunOnJTS(response);
			return;
		}

		try {
			// Add the URLs of the current repository.
			prefixUtil.addUrls(URLCategory.AFFECTED, getAffectedUrlInfo());
			prefixUtil.addUrls(URLCategory.ADDITIONAL, getAdditionalUrlInfo());
			prefixUtil.addUrls(URLCategory.POTENTIAL, getPotentialUrlInfo());

			// Add the contributions of every extension.
			List<IRenameComponentURLHandler> handlers = RenameComponentURLExtensionRegistryReader.INSTANCE.getRenameComponentURLHandlers();
			// Handlers add to the same three categories, so one failing handler turns the whole
			// response into a 500.
			for (IRenameComponentURLHandler handler : handlers) {
				prefixUtil.addUrls(URLCategory.ADDITIONAL, handler.getAdditionalURLContributions());
				prefixUtil.addUrls(URLCategory.AFFECTED, handler.getAffectedURLContributions());
				prefixUtil.addUrls(URLCategory.POTENTIAL, handler.getPotentialURLContributions());
			}
		} catch (Exception e) {
			getLog().error(e.getMessage(), e);
			// The error body is HTML, not the RDF/XML of a successful reply.
			response.setContentType(TEXT_HTML);
			response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
			serializeError(request, response, e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		// Add any extra config files.
		prefixUtil.addUrls(URLCategory.ADDITIONAL, getConfigurationURLs());

		// Configuration URLs are added outside the try, so an exception there is not turned into
		// the HTML error response.
		response.setStatus(200);
		response.setContentType("application/rdf+xml"); //$NON-NLS-1$
		response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$

		response.getWriter().write(prefixUtil.toXmlString());
		// Cleared only after the XML has been written.
		prefixUtil = null;
	}

	private void responseCommandDoesNotRunOnJTS(HttpServletResponse response) throws IOException {
		response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, Messages.getClientString(ERROR_NOT_ON_JTS));
	}
    
	private void responsePermissionDenied(HttpServletResponse response, PermissionDeniedException e1) throws IOException {
    	response.sendError(HttpServletResponse.SC_FORBIDDEN, e1.getLocalizedMessage());    	
    }
}
