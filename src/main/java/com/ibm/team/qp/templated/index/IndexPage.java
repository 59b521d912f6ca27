/*
 * Builds the context for the index page template and computes the page ETag. getContext gathers
 * six parts (meta data, initialization JSON, client scripts, config, body, message bundle URL) and
 * wraps them in one IndexPageContext. Registered IInitializationService instances feed both the
 * initialization JSON and the ETag. Subclasses must supply the meta data, config, client scripts
 * and app id, and may override the body, which is empty by default.
 */
package com.ibm.team.qp.templated.index;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.CacheSupport;
import com.ibm.team.qp.app.ApplicationMessages;
import com.ibm.team.qp.internal.Activator;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.initialization.IInitializationService;
import com.ibm.team.qp.server.util.ContextRoot;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.templated.TemplatedResource;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.workitem.service.IAuditableServer;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public abstract class IndexPage extends TemplatedResource<IndexPageTemplate.IndexPageContext, IndexPageTemplate> {

    /**
     * Constructor
     */
    public IndexPage() {
        super(new IndexPageTemplate());
    }

    /**
     * The result is the bundle ETag, then the request locale, then each service's ETag in service
     * order, joined with no separator; for example bundle tag 42, locale en_US and service tags a
     * and b give 42en_USab, so a new locale or any changed service tag yields a new page tag.
     */
    @Override
    public String getETag(String uri, HttpServletRequest request, ISessionContext sessionContext) {
        // aggregate etags from services
        StringBuilder partialEtag = new StringBuilder();
        for (IInitializationService s : getServices(IInitializationService.class)) {
            // add etag to buffer
            partialEtag.append(s.getETag(uri, request, sessionContext));
        }
        String bundleETag = String.valueOf(Activator.getDefault().getBundleETag());
        // generate etag
        return new StringBuilder(bundleETag).append(request.getLocale().toString()).append(partialEtag.toString())
                .toString();
    }

    /**
     * The part builders run in a fixed order, and an HttpException or IOException from any of them
     * aborts the whole page rather than yielding a partial context.
     */
    @Override
    protected IndexPageTemplate.IndexPageContext getContext(String uri, HttpServletRequest request, ISessionContext sessionContext)
            throws HttpException, IOException {
        // prepare context
        IServiceProvider serviceProvider = sessionContext.getServiceProvider();
        IndexPageTemplate.MetaInformation meta = getMetaInformation(uri, request, serviceProvider);
        IndexPageTemplate.InitializationDataContext init = getInitializationDataContext(uri,
                                                                                        request,
                                                                                        sessionContext);
        IndexPageTemplate.ClientScripts client = getClientScripts(uri, request, serviceProvider);
        IndexPageTemplate.Config config = getConfig(uri, request, serviceProvider);
        IndexPageTemplate.Body body = getBody(uri, request, serviceProvider);
        IndexPageTemplate.ClientMessages messages = getClientMessages(uri, request, serviceProvider);

        // create page context
        return new IndexPageTemplate.IndexPageContext(meta, init, client, config, body, messages);
    }

    /**
     * The request's debug flag is passed to JSONObject.toString, so debug and normal requests can
     * serialize the same data differently.
     */
    protected IndexPageTemplate.InitializationDataContext getInitializationDataContext(String uri,
            HttpServletRequest request, ISessionContext sessionContext) throws HttpException, IOException {
        JSONObject result = getInitializationJson(uri, request, sessionContext);
        return new IndexPageTemplate.InitializationDataContext(result.toString(RequestUtil.inDebugMode(request)));
    }

    /**
     * Each service contributes one entry, keyed by its data name; an entry whose value is empty is
     * left out, so a page with no services, or with only empty data, gets an empty JSON object.
     */
    protected JSONObject getInitializationJson(String uri, HttpServletRequest request, ISessionContext sessionContext)
            throws HttpException, IOException {
        JSONObject result = new JSONObject();
        for (IInitializationService s : getServices(IInitializationService.class)) {
            IInitializationService.Data data = s.getInitializationData(uri, request, sessionContext);
            if (!data.value.isEmpty()) {
                result.put(data.name, data.value);
            }
        }
        return result;
    }

    /*******************
     * Meta Information
     *******************/

    /**
     * Create the meta information for the index page
     *
     * @param uri
     * @param request
     * @param serviceProvider
     * 
     * @return the assembled meta information
     */
    protected abstract IndexPageTemplate.MetaInformation getMetaInformation(String uri, HttpServletRequest request,
            IServiceProvider serviceProvider) throws HttpException, IOException;

    /*******************
     * Config
     *******************/

    protected abstract IndexPageTemplate.Config getConfig(String uri, HttpServletRequest request,
            IServiceProvider serviceProvider) throws HttpException, IOException;

    /*******************
     * Client scripts
     *******************/

    /**
     * Abstract getter for the client scripts
     * 
     * @param uri
     * @param request
     * @param serviceProvider
     * 
     * @return the assembled client scripts
     */
    protected abstract IndexPageTemplate.ClientScripts getClientScripts(String uri, HttpServletRequest request,
            IServiceProvider serviceProvider) throws HttpException, IOException;

    /**
     * Prefixes the relative URL with quickplanner/ and resolves the result against the context
     * root; for example app.js becomes quickplanner/app.js before getRootRelativeUrl is applied.
     */
    protected String getRootUrl(ContextRoot root, String relaiveUrl) {
        return root.getRootRelativeUrl(getQPWebUrl(relaiveUrl));
    }

    private String getQPWebUrl(String webUrl) {
        return new StringBuilder("quickplanner/").append(webUrl).toString();
    }

    /**
     * base method for the index page body. Per default no additional body is added to the page.
     */
    protected IndexPageTemplate.Body getBody(String uri, HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException, IOException {
        return new IndexPageTemplate.Body("");
    }

    /**
     * Names the application whose message bundle getClientMessages locates.
     */
    protected abstract String getAppId();

    /**
     * Looks up the message bundle path for the app id and request locale, turns it into a caching
     * URI outside debug mode, then resolves it under quickplanner/ against the server's context
     * root.
     */
    protected IndexPageTemplate.ClientMessages getClientMessages(String uri, HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException, IOException {
        // Prepare context Root
        IAuditableServer server = (IAuditableServer) serviceProvider.getService(IAuditableServer.class);
        // The context root is derived from the IAuditableServer service, which therefore must be
        // available from the service provider.
        ContextRoot root = new ContextRoot(server);
        String path = ApplicationMessages.getPath(this.getAppId(), request.getLocale());
        // In debug mode the plain path is kept, so the bundle is fetched without the caching URI
        // form.
        path = RequestUtil.inDebugMode(request) ? path : CacheSupport.toCachingUri(path);
        return new IndexPageTemplate.ClientMessages(getRootUrl(root, path));
    }
}
