/*
 * Fetches an access context list from a URL as an RDF model and turns it into an
 * AccessContextList. Each subject with a context id becomes an AccessContext with its public flag,
 * and the tool named on the list resource sets the tool type. Subclasses share the injected
 * HttpClient and the group-name helper.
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

public abstract class AbstractSyncHelper implements ISyncHelper {
	
	/**
	 * Prefers RDF/XML, then the Turtle types at q=0.9 and N-Triples at 0.8; JSON-LD carries no q
	 * value, so HTTP treats it as 1.0.
	 */
	private static final String MODEL_ACCEPT_HEADER_VALUE =
			"application/rdf+xml, text/turtle;q=0.9, application/turtle;q=0.9, application/x-turtle;q=0.9, application/n-triples;q=0.8,application/ld+json"; //$NON-NLS-1$

	/**
	 * Returns the user group name for a given access context
	 */
	protected static String getUserGroupName(AccessContext ac) {
		// For example, context id "abc" gives the group name "acsync_abc".
		return String.format("acsync_%s", ac.getContextId()); //$NON-NLS-1$
	}
	
	protected final HttpClient httpClient;

	public AbstractSyncHelper(HttpClient httpClient) {
		this.httpClient = httpClient;
	}
	
	protected AccessContextList getAccessContextList(String aclUrl, IHttpContextFactory httpContextFactory) throws IOException, ClientProtocolException {

		HttpGet getAcl = new HttpGet(aclUrl);
		getAcl.setHeader("Accept", MODEL_ACCEPT_HEADER_VALUE); //$NON-NLS-1$
		// Runs with an HTTP context built for the client-credentials user; the handler parses the
		// response body into a Jena Model.
		Model aclModel = httpClient.execute(getAcl,
				new RDFModelResponseHandler(aclUrl),
				httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER));

		List<AccessContext> accessContexts = new ArrayList<AccessContext>();
		// Null subject and object act as wildcards, so every contextId statement matches; a
		// subject with two contextId values yields two entries.
		StmtIterator contextIdStatements = aclModel.listStatements(null, CLM_Acc.contextId, (RDFNode) null);
		while (contextIdStatements.hasNext()) {
			Statement st = contextIdStatements.next();
			Resource acUriResource = st.getSubject();
			String acContextId = st.getObject().asLiteral().getString();
			boolean isPublic = false;
			NodeIterator isPublicNodes = aclModel.listObjectsOfProperty(acUriResource, CLM_Acc.isPublic);
			// Only the first isPublic value is read; if it is absent or false, the context stays
			// non-public.
			if (isPublicNodes.hasNext() && isPublicNodes.next().asLiteral().getBoolean()) {
				isPublic = true;
			}
			accessContexts.add(new AccessContext(acUriResource.getURI(), acContextId, isPublic));
		}

		// Stays null when the list resource has no tool statement or names a tool class not
		// matched below.
		AccessContextList.ToolType toolType = null;
		// Looks up the tool on the resource whose URI equals the requested URL, so a document
		// describing itself under another URI gives no tool type.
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
