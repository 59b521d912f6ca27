/*
 * Base for sync helpers that share one HttpClient and turn an RDF access context list into an
 * AccessContextList. getAccessContextList fetches the URL with content negotiation and reads the
 * tool type from the list resource. It then collects one AccessContext per statement that carries
 * a context id. getUserGroupName gives subclasses a group name derived from the context id.
 */
package com.ibm.team.integration.lqe.lib.acsync.accesscontext;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHeaders;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public abstract class AbstractSyncHelper implements ISyncHelper {

	/**
	 * RDF/XML and JSON-LD carry no q value, so under HTTP rules they rank at 1.0; Turtle variants
	 * rank at 0.9 and N-Triples at 0.8.
	 */
	private static final String MODEL_ACCEPT_HEADER_VALUE =
			"application/rdf+xml, " 
					+ "text/turtle;q=0.9, " 
					+ "application/turtle;q=0.9, "
					+ "application/x-turtle;q=0.9, " 
					+ "application/n-triples;q=0.8," 
					+ "application/ld+json";  //$NON-NLS-1$	
	
	protected final HttpClient httpClient;
	
	public AbstractSyncHelper(HttpClient httpClient) {
		this.httpClient=httpClient;
	}

	/**
	 * For context id "abc" the name is "acsync_abc".
	 */
	protected static String getUserGroupName(AccessContext ac) {
		return String.format("acsync_%s", ac.getContextId()); //$NON-NLS-1$
	}


	protected AccessContextList getAccessContextList(String url, IHttpContextFactory httpClientContextFactory)
			throws IOException, ClientProtocolException {

		HttpGet getAcl = new HttpGet(url);
		getAcl.setHeader(HttpHeaders.ACCEPT, MODEL_ACCEPT_HEADER_VALUE);
		Model aclModel = null;
		// The request uses the HTTP context created for HttpContextConstants.CLIENT_CREDS_USER,
		// and the response handler turns the body into the Model.
		aclModel = httpClient.execute(getAcl, new RDFModelResponseHandler(url), httpClientContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER));

		AccessContextList.ToolType toolType = null;
		// Only the first tool value is read; an absent or unknown tool leaves toolType null, which
		// SyncTask treats as missing app info.
		NodeIterator n = aclModel.listObjectsOfProperty(aclModel.createResource(url), CLM_Acc.tool);
		if (n.hasNext()) {
			Resource r = n.next().asResource();
			if (CLM_Acc.Ccm.equals(r)) {
				toolType = AccessContextList.ToolType.CCM;
			} else if (CLM_Acc.Qm.equals(r)) {
				toolType = AccessContextList.ToolType.QM;
			} else if (CLM_Acc.Rm.equals(r)) {
				toolType = AccessContextList.ToolType.RM;
			} else if (CLM_Acc.Dm.equals(r)) {
				toolType = AccessContextList.ToolType.DM;
			} else if (CLM_Acc.Gc.equals(r)) {
				toolType = AccessContextList.ToolType.GC;
			}
		}
		List<AccessContext> accessContexts = new ArrayList<AccessContext>();

		// find all access contexts
		for (StmtIterator i = aclModel.listStatements(null, CLM_Acc.contextId, (RDFNode) null); i.hasNext();) {
			Statement st = i.next();
			Resource acUriResource = st.getSubject();

			// Team area contexts are kept only when the tool is CCM; a null tool type skips them
			// too.
			if (!AccessContextList.ToolType.CCM.equals(toolType) && acUriResource.hasProperty(RDF.type, CLM_Acc.TeamAreaContext)) {
				// skip team area contexts for apps other than CCM
				continue;
			}

			// The context id must be a literal; Jena's asLiteral throws otherwise.
			String acContextId = st.getObject().asLiteral().getString();

			boolean isPublic = false;
			NodeIterator it = aclModel.listObjectsOfProperty(acUriResource, CLM_Acc.isPublic);
			// A context is public only when its first isPublic value is literal true; a missing
			// value means it is not public.
			if (it.hasNext() && it.next().asLiteral().getBoolean()) {
				isPublic = true;
			}

			accessContexts.add(new AccessContext(acUriResource.getURI(), acContextId, isPublic));
		}

		AccessContextList accessContextList = new AccessContextList(url, accessContexts, toolType);
		return accessContextList;

	}
}
