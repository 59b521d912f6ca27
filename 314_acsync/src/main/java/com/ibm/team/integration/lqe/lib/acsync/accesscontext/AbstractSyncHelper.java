/*
 * Gives ISyncHelper implementations a shared way to download an access context list as an RDF
 * model over HTTP and turn it into an AccessContextList. getAccessContextList sends a GET with the
 * factory's HTTP context, builds one AccessContext per contextId statement with its public flag,
 * and maps the list's tool resource to a ToolType. getUserGroupName derives the group name for a
 * context.
 */
package com.ibm.team.integration.lqe.lib.acsync.accesscontext;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Provides framework for fetching access context lists over HTTP.
 */
public abstract class AbstractSyncHelper implements ISyncHelper {

	/**
	 * Prefers RDF/XML and JSON-LD (JSON-LD has no q, so its weight is 1), then the Turtle types at
	 * 0.9 and N-Triples at 0.8.
	 */
	private static final String MODEL_ACCEPT_HEADER_VALUE = "application/rdf+xml, text/turtle;q=0.9, application/turtle;q=0.9, application/x-turtle;q=0.9, application/n-triples;q=0.8,application/ld+json"; //$NON-NLS-1$

	protected final HttpClient httpClient;

	/**
	 * Generates the name to use for clm access control group, a name will be
	 * generated even if the AccessContext is not public.
	 * 
	 * @param ac
	 *            An AccessContext
	 * @return A String name.
	 */
	protected static String getUserGroupName(AccessContext ac) {
		// Depends only on the context id, so contexts with the same id share a name; id abc gives
		// acsync_abc.
		return String.format("acsync_%s", ac.getContextId());//$NON-NLS-1$
	}

	/**
	 * Creates a new SyncHelper
	 * 
	 * @param httpClient
	 *            The {@link HttpClient} to use in making requests.
	 */
	public AbstractSyncHelper(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	protected AccessContextList getAccessContextList(String aclUrl, IHttpContextFactory httpContextFactory)
			throws IOException, ClientProtocolException {
		HttpGet getAcl = new HttpGet(aclUrl);
		getAcl.setHeader("Accept", MODEL_ACCEPT_HEADER_VALUE); //$NON-NLS-1$
		// The response handler parses the body into the model; the request uses the HTTP context
		// the factory creates for HttpContextConstants.CLIENT_CREDS_USER.
		Model aclModel = httpClient.execute(getAcl, new RDFModelResponseHandler(aclUrl),
				httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER));

		List<AccessContext> accessContexts = new ArrayList<AccessContext>();
		// Every statement with a contextId property gives one context: its subject's URI becomes
		// the context URI and its literal object the context id.
		StmtIterator contextIdStatements = aclModel.listStatements(null, CLM_Acc.contextId, (RDFNode) null);
		while (contextIdStatements.hasNext()) {
			Statement st = contextIdStatements.next();

			Resource acUriResource = st.getSubject();
			String acContextId = st.getObject().asLiteral().getString();
			boolean isPublic = false;
            NodeIterator isPublicNodes = aclModel.listObjectsOfProperty(acUriResource, CLM_Acc.isPublic);
            // Only the first isPublic value is read; a missing value leaves the context
            // non-public.
            if (isPublicNodes.hasNext() && isPublicNodes.next().asLiteral().getBoolean()) {
                isPublic = true;
            }
			accessContexts.add(new AccessContext(acUriResource.getURI(), acContextId, isPublic));
		}

		AccessContextList.ToolType toolType = null;
		// The tool is looked up on the resource whose URI equals aclUrl. When absent or not one of
		// the five known tool resources, the type stays null, and SyncTask then skips the list.
		NodeIterator toolNodes = aclModel.listObjectsOfProperty(aclModel.createResource(aclUrl), CLM_Acc.tool);
		if (toolNodes.hasNext()) {
			Resource type = toolNodes.next().asResource();
			if (CLM_Acc.Ccm.equals(type)) {
				toolType = AccessContextList.ToolType.CCM;
			} else if (CLM_Acc.Qm.equals(type)) {
				toolType = AccessContextList.ToolType.QM;
			} else if (CLM_Acc.Rm.equals(type)) {
				toolType = AccessContextList.ToolType.RM;
			} else if (CLM_Acc.Dm.equals(type)) {
				toolType = AccessContextList.ToolType.DM;
			} else if (CLM_Acc.Gc.equals(type)) {
				toolType = AccessContextList.ToolType.GC;
			}
		}

		AccessContextList accessContextList = new AccessContextList(aclUrl, accessContexts, toolType);
		return accessContextList;
	}
}
