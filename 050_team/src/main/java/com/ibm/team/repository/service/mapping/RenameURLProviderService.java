/*
 * Answers GET requests with an RDF/XML list of URL prefixes grouped as affected, additional and
 * potential. The prefixes come from the inherited URL info methods, from every handler the shared
 * registry reader yields, and from the configuration URLs. Callers must pass assertJazzAdmins, and
 * the request is answered with 501 when running on the Jazz Team Server. The inherited prefixUtil
 * field is rebuilt for each request and cleared after a successful response is written.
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

/**
 * Implements the Rename map URL provider service.
 */
public class RenameURLProviderService extends AbstractRenameURLProviderService implements IRenameURLProviderService {
    
    
    private static final String ERROR_NOT_ON_JTS = "RenameURLProviderService.DoesNotRunOnJTS"; //$NON-NLS-1$
    
    private static final String TEXT_HTML = "text/html"; //$NON-NLS-1$
    /**
     * Resolved once at class initialization and passed to the admin check as its audit text.
     */
    private static final String AUDIT_GET_RENAME_MAPPINGS = Messages.getServerString("RenameURLProviderService.auditGetRenameMappings");
   
    
    @Override
    public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {

        try {
        
            // A PermissionDeniedException ends the request with 403 and its localized message
            // before any other work is done.
            assertJazzAdmins(AUDIT_GET_RENAME_MAPPINGS); // check that authenticated user has JazzAdmins
            
        } catch (PermissionDeniedException e) {
            responsePermissionDenied(resp, e);
            return;
        }
        
        // Assigns the inherited field that the rest of this method fills and finally serializes.
        this.prefixUtil = new URLPrefixProviderUtil(this.getPublicRepositoryURL());

        IServerDescriptionService ps = this.getServerDescriptionService();
        //Give 501 ("Not Implemented") when running on the Jazz Team Server
        if(ps.isThisJazzTeamServer()) {
            // The permission check runs first, so a non-admin caller on the Jazz Team Server gets
            // 403 rather than 501.
            responseCommandDoesNotRunOnJTS(resp);
            return;
        }
        
        try{

            prefixUtil.addUrls(URLCategory.AFFECTED, getAffectedUrlInfo());
            
            prefixUtil.addUrls(URLCategory.ADDITIONAL, getAdditionalUrlInfo());
            
            prefixUtil.addUrls(URLCategory.POTENTIAL, getPotentialUrlInfo());
            
            List<IRenameComponentURLHandler> handlers = RenameComponentURLExtensionRegistryReader.INSTANCE.getRenameComponentURLHandlers();
            
            // Every handler contributes to all three categories, after the built-in URL info has
            // been added.
            for (IRenameComponentURLHandler iRenameComponentURLHandler : handlers) {
                prefixUtil.addUrls(URLCategory.ADDITIONAL, iRenameComponentURLHandler.getAdditionalURLContributions());
                
                prefixUtil.addUrls(URLCategory.AFFECTED, iRenameComponentURLHandler.getAffectedURLContributions());
                
                prefixUtil.addUrls(URLCategory.POTENTIAL, iRenameComponentURLHandler.getPotentialURLContributions());
            }
            
        }catch(Exception e){
            // Any failure while collecting from either the built-in sources or the handlers is
            // logged and answered with 500, and no partial XML is written.
            getLog().error(e.getMessage(), e);
            
            resp.setContentType(TEXT_HTML);
            resp.setCharacterEncoding("UTF-8");
            
            serializeError(req, resp, e, Integer.valueOf(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
            return;
        }
        
        // Add the configuration URLs
        prefixUtil.addUrls(URLCategory.ADDITIONAL, getConfigurationURLs());
            
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.setContentType("application/rdf+xml");
        resp.setCharacterEncoding("UTF-8");
        resp.getWriter().write(prefixUtil.toXmlString());
        // Cleared after writing, so the collected URLs are not held on the service between
        // requests.
        this.prefixUtil = null;
    }
    
    private void responseCommandDoesNotRunOnJTS(HttpServletResponse resp) throws IOException {
        resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, Messages.getClientString(ERROR_NOT_ON_JTS));
    }
    
    private void responsePermissionDenied(HttpServletResponse resp, PermissionDeniedException e) throws IOException{
        resp.sendError(HttpServletResponse.SC_FORBIDDEN, e.getLocalizedMessage());
    }
    
}
