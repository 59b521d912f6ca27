/*
 * Reads tracked resource set entries from a registry with two SPARQL queries, run through the
 * inherited registry query call, and folds the result rows into maps keyed by set URI. One map
 * gives each set's title; the other gives a provider holding the set URI and its optional access
 * context list. A null or empty result yields an empty map, and when rows repeat a set URI the
 * last row read wins.
 */
package com.ibm.team.jis.lqe.discovery.jlip;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.ibm.team.integration.lqe.lib.auth.jlip.JlipRegistryHelper;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.TRSProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;

public class JlipDiscoveryHelper extends JlipRegistryHelper implements IDiscoveryHelper {

	static private final String SPARQL_TRS_TITLE = 
			"SELECT ?trs ?title WHERE { ?trs <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://galbenia.net/ns/trs#TrackedResourceSet> . ?trs <http://purl.org/dc/terms/title> ?title }";

	static private final String SPARQL_TRS_ACL = 
			"SELECT ?trs ?acl WHERE { ?trs <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://galbenia.net/ns/trs#TrackedResourceSet> . OPTIONAL { ?trs <http://galbenia.net/ns/lqe#accessContextList> ?acl . } }";

	public JlipDiscoveryHelper(String registryUrl, HttpClient httpClient) {
		super(registryUrl, httpClient);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.discovery.IDiscoveryHelper#getTrsUrlTitleMap()
	 */
	@Override
	public Map<String,String> getTrsUrlTitleMap() throws IOException {
		Map<String, String> urlTitleMap = new HashMap<String, String>();
		
		ResultSet results = runRegistryQuery(SPARQL_TRS_TITLE);
		// A null from the query call is treated the same as no rows.
		if ((results == null) || !results.hasNext()) {
			return urlTitleMap;
		}
		
		while (results.hasNext()) {
			QuerySolution solution = results.next();

			if (solution.contains("trs") && solution.contains("title")) {
				String trs = solution.getResource("trs").getURI();
				String title = solution.getLiteral("title").getString();
				// Jena gives a null URI for a blank node, so such sets are skipped.
				if ((trs != null) && (title != null)) {
					urlTitleMap.put(trs, title);
				}
			}
		}
		
		return urlTitleMap;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.discovery.IDiscoveryHelper#getTrackedResourceSetProviders()
	 */
	@Override
	public Map<String,TRSProvider> getTrackedResourceSetProviders() throws IOException {
		Map<String,TRSProvider> providerMap = new HashMap<String, TRSProvider>();
		
		ResultSet results = runRegistryQuery(SPARQL_TRS_ACL);
		if ((results == null) || !results.hasNext()) {
			return providerMap;
		}
		
		while (results.hasNext()) {
			QuerySolution solution = results.next();

			// Any failure reading a row, such as a binding that is not a resource, drops just that
			// row and the loop goes on.
			try {
				if (solution.contains("trs")) {
					String trs = solution.getResource("trs").getURI();
					// The access list is OPTIONAL in the query, so an unbound one gives a provider
					// with a null ACL URL.
					String acl = solution.contains("acl") ? solution.getResource("acl").getURI() : null;
					providerMap.put(trs, new TRSProvider(trs, acl));
				}
			} catch (Exception e) {
				// skip entries that cannot be read
			}
		}
		
		return providerMap;
	}
	
}
