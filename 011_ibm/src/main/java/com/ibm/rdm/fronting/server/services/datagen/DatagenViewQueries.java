/*
 * Runs fixed grid-view queries against the views service to list the modules, collections or other
 * artifacts in a project component and configuration, or the artifacts bound in one module. Each
 * public method builds a FakeContext from RestParams that carry the project and configuration,
 * attaches a header, and hands a view written as RDF/XML to runQuery. runQuery parses the view
 * into a Jena model and wraps it in a GridView. It then executes the view through the
 * IViewExecutionService it gets from the Activator and keeps only the object URL of each solution.
 * The public methods catch and log errors raised while a query runs, so callers then get an empty
 * list instead of an exception.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.common.views.IGridViewExecutor;
import com.ibm.rdm.fronting.server.common.views.IViewExecutionService;
import com.ibm.rdm.fronting.server.common.views.ViewQueryResults;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolution;
import com.ibm.rdm.fronting.server.common.views.ViewState;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.RRCConstants;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds only static members, and every method builds its own context and model, so the query
 * methods do not depend on one another or on the order in which they are called.
 */
public class DatagenViewQueries {

	private static final Log logger = LogFactory
			.getLog(DatagenViewQueries.class);
	/**
	 * getModuleArtifactsInConfig swaps this token for the escaped module URL in
	 * moduleArtifactQuery. The query wraps the token as &lt;%MODULE_URL%&gt;, so once parsed, a
	 * module URL u reads as <u> in the filter. The module query that follows selects each resource
	 * R1 whose format is "Module".
	 */
	private static String MODULE_URL_PLACEHOLDER = "%MODULE_URL%";
	// views queries
	private static final String moduleQuery = "<rdf:RDF\r\n"
			+ "	xmlns:dcterms=\"http://purl.org/dc/terms/\"\r\n"
			+ "	xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\r\n"
			+ "	xmlns:rs=\"http://www.w3.org/2001/sw/DataAccess/tests/result-set#\"\r\n"
			+ "	xmlns:rrmNav=\"http://com.ibm.rdm/navigation#\"\r\n"
			+ "	xmlns:rrmViewdata=\"http://com.ibm.rdm/viewdata#\"\r\n"
			+ "	xmlns:rt=\"https://views-host.example:9444/rdm/views\"\r\n"
			+ "	xmlns:rm=\"http://www.ibm.com/xmlns/rdm/rdf/\"\r\n"
			+ "	xmlns:xsd=\"http://www.w3.org/2001/XMLSchema#\"\r\n"
			+ "	xmlns:rql=\"http://www.ibm.com/xmlns/rdm/rql/\"\r\n"
			+ "	xmlns:owl=\"http://www.w3.org/2002/07/owl#\">\r\n"
			+ "  <rm:View rdf:about=\"\">\r\n" + "	<rm:rowquery rdf:parseType=\"Resource\">\r\n"
			+ "	  <rql:select rdf:parseType=\"Resource\">\r\n"
			+ "		<rdf:_1 rdf:parseType=\"Resource\">\r\n"
			+ "		  <rql:object>R1</rql:object>\r\n" + "		</rdf:_1>\r\n"
			+ "	  </rql:select>\r\n"
			+ "	  <rql:where rdf:parseType=\"Resource\">\r\n"
			+ "		<rdf:_1 rdf:parseType=\"Resource\">\r\n"
			+ "			<rql:e1>R1</rql:e1>\r\n" + "			<rql:e2>\r\n"
			+ "			<rdf:Seq>\r\n" + "			  <rdf:li>\"Module\"</rdf:li>\r\n"
			+ "			</rdf:Seq>\r\n" + "		  </rql:e2>\r\n"
			+ "		  <rql:op>format</rql:op>\r\n" + "		</rdf:_1>\r\n"
			+ "	  </rql:where>\r\n" + "	  </rm:rowquery>\r\n"
			+ "<rm:displayBaseProperties rdf:datatype=\"http://www.w3.org/2001/XMLSchema#boolean\">false</rm:displayBaseProperties>\r\n"
			+ "	<rrmNav:scope>public</rrmNav:scope>\r\n"
			+ "	<rm:ofType>GridView</rm:ofType>\r\n"
			+ "	<dcterms:title>Grid View 1</dcterms:title>\r\n" + "  </rm:View>\r\n" + "</rdf:RDF>";
	/**
	 * Identical to the module query except that the format filter lists "Collection", so only
	 * collections match.
	 */
	private static final String collectionQuery = "<rdf:RDF\r\n"
			+ "	xmlns:dcterms=\"http://purl.org/dc/terms/\"\r\n"
			+ "	xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\r\n"
			+ "	xmlns:rs=\"http://www.w3.org/2001/sw/DataAccess/tests/result-set#\"\r\n"
			+ "	xmlns:rrmNav=\"http://com.ibm.rdm/navigation#\"\r\n"
			+ "	xmlns:rrmViewdata=\"http://com.ibm.rdm/viewdata#\"\r\n"
			+ "	xmlns:rt=\"https://views-host.example:9444/rdm/views\"\r\n"
			+ "	xmlns:rm=\"http://www.ibm.com/xmlns/rdm/rdf/\"\r\n"
			+ "	xmlns:xsd=\"http://www.w3.org/2001/XMLSchema#\"\r\n"
			+ "	xmlns:rql=\"http://www.ibm.com/xmlns/rdm/rql/\"\r\n"
			+ "	xmlns:owl=\"http://www.w3.org/2002/07/owl#\">\r\n"
			+ "  <rm:View rdf:about=\"\">\r\n" + "	<rm:rowquery rdf:parseType=\"Resource\">\r\n"
			+ "	  <rql:select rdf:parseType=\"Resource\">\r\n"
			+ "		<rdf:_1 rdf:parseType=\"Resource\">\r\n"
			+ "		  <rql:object>R1</rql:object>\r\n" + "		</rdf:_1>\r\n"
			+ "	  </rql:select>\r\n"
			+ "	  <rql:where rdf:parseType=\"Resource\">\r\n"
			+ "		<rdf:_1 rdf:parseType=\"Resource\">\r\n"
			+ "			<rql:e1>R1</rql:e1>\r\n" + "			<rql:e2>\r\n"
			+ "			<rdf:Seq>\r\n" + "			  <rdf:li>\"Collection\"</rdf:li>\r\n"
			+ "			</rdf:Seq>\r\n" + "		  </rql:e2>\r\n"
			+ "		  <rql:op>format</rql:op>\r\n" + "		</rdf:_1>\r\n"
			+ "	  </rql:where>\r\n" + "	  </rm:rowquery>\r\n"
			+ "<rm:displayBaseProperties rdf:datatype=\"http://www.w3.org/2001/XMLSchema#boolean\">false</rm:displayBaseProperties>\r\n"
			+ "	<rrmNav:scope>public</rrmNav:scope>\r\n"
			+ "	<rm:ofType>GridView</rm:ofType>\r\n"
			+ "	<dcterms:title>Grid View 1</dcterms:title>\r\n" + "  </rm:View>\r\n" + "</rdf:RDF>";

	/**
	 * Lists both "Collection" and "Module" in the format sequence and sets rql:not to true, which
	 * negates the filter: the view matches every resource whose format is neither a collection nor
	 * a module.
	 */
	private static final String artifactQuery = "<rdf:RDF\r\n"
			+ "	xmlns:dcterms=\"http://purl.org/dc/terms/\"\r\n"
			+ "	xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\r\n"
			+ "	xmlns:rs=\"http://www.w3.org/2001/sw/DataAccess/tests/result-set#\"\r\n"
			+ "	xmlns:rrmNav=\"http://com.ibm.rdm/navigation#\"\r\n"
			+ "	xmlns:rrmViewdata=\"http://com.ibm.rdm/viewdata#\"\r\n"
			+ "	xmlns:rt=\"https://views-host.example:9444/rdm/views\"\r\n"
			+ "	xmlns:rm=\"http://www.ibm.com/xmlns/rdm/rdf/\"\r\n"
			+ "	xmlns:xsd=\"http://www.w3.org/2001/XMLSchema#\"\r\n"
			+ "	xmlns:rql=\"http://www.ibm.com/xmlns/rdm/rql/\"\r\n"
			+ "	xmlns:owl=\"http://www.w3.org/2002/07/owl#\">\r\n"
			+ "  <rm:View rdf:about=\"\">\r\n" + "	<rm:rowquery rdf:parseType=\"Resource\">\r\n"
			+ "	  <rql:select rdf:parseType=\"Resource\">\r\n"
			+ "		<rdf:_1 rdf:parseType=\"Resource\">\r\n"
			+ "		  <rql:object>R1</rql:object>\r\n" + "		</rdf:_1>\r\n"
			+ "	  </rql:select>\r\n"
			+ "	  <rql:where rdf:parseType=\"Resource\">\r\n"
			+ "		<rdf:_1 rdf:parseType=\"Resource\">\r\n"
			+ "			<rql:e1>R1</rql:e1>"
			+ "		  <rql:e2>\r\n" + "			<rdf:Seq>\r\n"
			+ "			  <rdf:li>\"Collection\"</rdf:li>\r\n"
			+ "			  <rdf:li>\"Module\"</rdf:li>\r\n" + "			</rdf:Seq>\r\n"
			+ "		  </rql:e2>\r\n" + "		  <rql:not>true</rql:not>\r\n"
			+ "		  <rql:op>format</rql:op>\r\n" + "		</rdf:_1>\r\n"
			+ "	  </rql:where>"
			+ "	  </rm:rowquery>\r\n"
			+ "<rm:displayBaseProperties rdf:datatype=\"http://www.w3.org/2001/XMLSchema#boolean\">false</rm:displayBaseProperties>\r\n"
			+ "	<rrmNav:scope>public</rrmNav:scope>\r\n"
			+ "	<rm:ofType>GridView</rm:ofType>\r\n"
			+ "	<dcterms:title>Grid View 1</dcterms:title>\r\n" + "  </rm:View>\r\n" + "</rdf:RDF>";

	/**
	 * Selects R1 together with its identifier, bookOrder, depth, section, parentBinding and
	 * isHeading fields. It keeps only rows whose module field equals the URL put in for the
	 * placeholder and sorts them ascending by bookOrder. runQuery reads only the object URL of
	 * each row, so callers get URLs in book order.
	 */
	private static final String moduleArtifactQuery = "<rdf:RDF\r\n"
			+ "	xmlns:dcterms=\"http://purl.org/dc/terms/\"\r\n"
			+ "	xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\r\n"
			+ "	xmlns:rs=\"http://www.w3.org/2001/sw/DataAccess/tests/result-set#\"\r\n"
			+ "	xmlns:rrmNav=\"http://com.ibm.rdm/navigation#\"\r\n"
			+ "	xmlns:rrmViewdata=\"http://com.ibm.rdm/viewdata#\"\r\n"
			+ "	xmlns:rt=\"https://views-host.example:9444/rdm/views\"\r\n"
			+ "	xmlns:rm=\"http://www.ibm.com/xmlns/rdm/rdf/\"\r\n"
			+ "	xmlns:xsd=\"http://www.w3.org/2001/XMLSchema#\"\r\n"
			+ "	xmlns:rql=\"http://www.ibm.com/xmlns/rdm/rql/\"\r\n"
			+ "	xmlns:owl=\"http://www.w3.org/2002/07/owl#\">\r\n"
			+ "  <rm:View rdf:about=\"\">\r\n" + "	<rm:rowquery rdf:parseType=\"Resource\">\r\n"
			+ "	  <rql:select rdf:parseType=\"Resource\">\r\n"
			+ "		<rdf:_1 rdf:parseType=\"Resource\">\r\n"
			+ "		  <rql:object>R1</rql:object>\r\n" + "		</rdf:_1>\r\n"

			+ "		<rdf:_2 rdf:parseType=\"Resource\">\r\n"
			+ "		  <rql:object>R1</rql:object>\r\n"
			+ "		  <rql:field rdf:resource=\"http://purl.org/dc/terms/identifier\"/>\r\n"
			+ "		</rdf:_2>\r\n"

			+ "		<rdf:_3 rdf:parseType=\"Resource\">\r\n"
			+ "		  <rql:object>R1</rql:object>\r\n"
			+ "		  <rql:field rdf:resource=\"http://www.ibm.com/xmlns/rdm/rdf/bookOrder\"/>\r\n"
			+ "		</rdf:_3>\r\n"

			+ "		<rdf:_4 rdf:parseType=\"Resource\">\r\n"
			+ "		  <rql:object>R1</rql:object>\r\n"
			+ "		  <rql:field rdf:resource=\"http://www.ibm.com/xmlns/rdm/rdf/depth\"/>\r\n"
			+ "		</rdf:_4>\r\n"

			+ "		<rdf:_5 rdf:parseType=\"Resource\">\r\n"
			+ "		  <rql:object>R1</rql:object>\r\n"
			+ "		  <rql:field rdf:resource=\"http://www.ibm.com/xmlns/rdm/rdf/section\"/>\r\n"
			+ "		</rdf:_5>\r\n"

			+ "		<rdf:_6 rdf:parseType=\"Resource\">\r\n"
			+ "		  <rql:object>R1</rql:object>\r\n"
			+ "		  <rql:field rdf:resource=\"http://www.ibm.com/xmlns/rdm/rdf/parentBinding\"/>\r\n"
			+ "		</rdf:_6>\r\n"

			+ "		<rdf:_7 rdf:parseType=\"Resource\">\r\n"
			+ "		  <rql:object>R1</rql:object>\r\n"
			+ "		  <rql:field rdf:resource=\"http://www.ibm.com/xmlns/rdm/rdf/isHeading\"/>\r\n"
			+ "		</rdf:_7>\r\n" + "	  </rql:select>\r\n"
			+ "	  <rql:where rdf:parseType=\"Resource\">\r\n"
			+ "		<rdf:_1 rdf:parseType=\"Resource\">\r\n" + "			<rql:op>=</rql:op>\r\n"

			+ "			<rql:e1 rdf:parseType=\"Resource\">\r\n"
			+ "				<rql:field rdf:resource=\"http://www.ibm.com/xmlns/rdm/rdf/module\"/>\r\n"
			+ "		  		<rql:object>R1</rql:object>\r\n" + "		  	</rql:e1>\r\n"

			+ "		  	<rql:e2>&lt;%MODULE_URL%&gt;</rql:e2>\r\n"
			+ "		</rdf:_1>\r\n" + "	  </rql:where>\r\n"
			+ "      <rql:sort rdf:parseType=\"Resource\">\r\n"
			+ "        <rdf:_1 rdf:parseType=\"Resource\">\r\n"
			+ "          <rql:objField rdf:parseType=\"Resource\">\r\n"
			+ "            <rql:field rdf:resource=\"http://www.ibm.com/xmlns/rdm/rdf/bookOrder\"/>\r\n"
			+ "            <rql:object>R1</rql:object>\r\n" + "          </rql:objField>\r\n"
			+ "          <rql:order>asc</rql:order>\r\n" + "        </rdf:_1>\r\n"
			+ "      </rql:sort>\r\n" + "	  </rm:rowquery>\r\n"
			+ "	<rrmNav:scope>public</rrmNav:scope>\r\n"
			+ "	<rm:ofType>GridView</rm:ofType>\r\n"
			+ "	<dcterms:description> </dcterms:description>\r\n"
			+ "	<dcterms:title>Grid View 1</dcterms:title>\r\n" + "  </rm:View>\r\n" + "</rdf:RDF>";

	/**
	 * Get the list of module URIs within the context of the project
	 * configuration specified
	 * 
	 * @param projectComponentUri
	 *            the URI of the project component in which the query view should
	 *            be performed
	 * @param config
	 *            the URI of the configuration for which the query view should be
	 *            performed
	 * @return a list of module URIs
	 */
	public static List<String> getModulesInConfig(String projectComponentUri, String config) {
		// Starts empty and is replaced only if runQuery returns normally, so a failed query yields
		// an empty list, never null.
		List<String> moduleUrls = Lists.newArrayList();
		Map<String, String> postViewHeaders = new HashMap<String, String>();
		// Every query method sends this header with the value false; the map is attached to the
		// fake context below.
		postViewHeaders.put("X-RM-Query-Timeout-Enable", "false");

		// The request goes to the views fronting URL with execute=true only, without the
		// optimizedModuleStructure flag that the module-content and module-artifact queries add.
		String requestUrl = new StringBuilder()
				.append(RRCConstants.Service.Views.getFrontingUrl()).append("?execute=true").toString();

		RestParams params = new RestParams();
		// The project context and configuration set here scope the query, so calling again with
		// another config can return a different list.
		params.setProjectContext(projectComponentUri)
				.setConfigurationUri(config);

		// Only this method also sets the concept URI to the views fronting URL; the other query
		// methods leave it unset.
		params.setMethod("GET")
			.setURI(requestUrl)
			.setConceptUri(RRCConstants.Service.Views.getFrontingUrl());

		// runQuery hands this context to the grid view executor, which is how the project,
		// configuration and header reach the query.
		FakeContext fakeContext = FakeContext.fakeContext(params);
		fakeContext.setHeaders(postViewHeaders);

		// Start time for the elapsed-time log below; that log is written whether or not the query
		// succeeded.
		long timer = System.currentTimeMillis();

		try {
			logger.info("Running query to retrieve modules...");
			String viewString = moduleQuery;
			moduleUrls = runQuery(fakeContext, viewString);
			logger.info(new StringBuilder().append("Found ").append(moduleUrls.size())
					.append(" modules in ").append(config).toString());
		} catch (Exception e) {
			// Logs the exception only; moduleUrls keeps its empty initial value.
			logger.warn(e);
		}

		logger.info(new StringBuilder().append("Took ")
				.append(System.currentTimeMillis() - timer)
				.append(" ms to run the module query.").toString());

		return moduleUrls;
	}

	/**
	 * Get the root bindings of the modules within the context of the project
	 * configuration specified
	 * 
	 * @param projectComponentUri
	 *            the URI of the project component in which the query view should
	 *            be performed
	 * @param config
	 *            the URI of the configuration for which the query view should be
	 *            performed
	 * @return a list of module root bindings
	 */
	public static List<Binding> getModulesAndContentInConfig(String projectComponentUri, String config) {
		// Collects one root binding per module. A module whose structure cannot be read is left
		// out, so this list can be shorter than moduleUrls.
		List<Binding> modules = Lists.newArrayList();
		List<String> moduleUrls = Lists.newArrayList();
		Map<String, String> postViewHeaders = new HashMap<String, String>();
		postViewHeaders.put("X-RM-Query-Timeout-Enable", "false");

		// Adds optimizedModuleStructure=true besides execute=true, unlike getModulesInConfig,
		// although the view sent is the same module query.
		String requestUrl = new StringBuilder()
				.append(RRCConstants.Service.Views.getFrontingUrl()).append("?execute=true&optimizedModuleStructure=true").toString();

		RestParams params = new RestParams();
		params.setProjectContext(projectComponentUri)
				.setConfigurationUri(config);

		params.setMethod("GET")
			.setURI(requestUrl);

		FakeContext fakeContext = FakeContext.fakeContext(params);
		fakeContext.setHeaders(postViewHeaders);

		long timer = System.currentTimeMillis();

		try {
			logger.info("Running query to retrieve modules...");
			String viewString = moduleQuery;
			// If this throws, moduleUrls stays empty, the loop below runs zero times, and the
			// method returns an empty list.
			moduleUrls = runQuery(fakeContext, viewString);
			logger.info(new StringBuilder().append("Found ").append(moduleUrls.size())
					.append(" modules in ").append(config).toString());
		} catch (Exception e) {
			logger.warn(e);
		}

		logger.info(new StringBuilder().append("Took ")
				.append(System.currentTimeMillis() - timer)
				.append(" ms to run the module query.").toString());

		// The storage is created from the same fake context, so module structures are read in the
		// same project and configuration that the query ran in.
		IModuleStorage storage = ModuleStorage.create(fakeContext);

		for (String moduleUrl : moduleUrls) {
			try {
				// Fetches each module's structure with its own call, one per URL returned by the
				// query, passing false as the second argument.
				Module module = storage.getModuleStructureStorage().getModuleStructure(moduleUrl, false);
				// Only the root binding of each module is kept, in the order the query returned
				// the module URLs.
				Binding root = module.getRoot();
				modules.add(root);
			} catch (Exception e) {
				// The exception itself is not logged; the loop moves on to the next module.
				logger.warn("Failed to retrieve module structure for the bound artifacts");
			}
		}

		return modules;
	}

	/**
	 * Get the list of collection URIs within the context of the project
	 * configuration specified
	 * 
	 * @param projectComponentUri
	 *            the URI of the project component in which the query view should
	 *            be performed
	 * @param config
	 *            the URI of the configuration for which the query view should be
	 *            performed
	 * @return a list of collection URIs
	 */
	public static List<String> getCollectionsInConfig(String projectComponentUri, String config) {
		// Starts empty, so a failed collection query returns an empty list.
		List<String> collectionUrls = Lists.newArrayList();

		Map<String, String> postViewHeaders = new HashMap<String, String>();
		postViewHeaders.put("X-RM-Query-Timeout-Enable", "false");

		String requestUrl = new StringBuilder()
				.append(RRCConstants.Service.Views.getFrontingUrl()).append("?execute=true").toString();

		RestParams params = new RestParams();
		params.setProjectContext(projectComponentUri)
				.setConfigurationUri(config);

		params.setMethod("GET")
			.setURI(requestUrl);

		FakeContext fakeContext = FakeContext.fakeContext(params);
		fakeContext.setHeaders(postViewHeaders);

		long timer = System.currentTimeMillis();

		try {
			logger.info("Running query for collections...");
			String viewString = collectionQuery;
			// Same flow as getModulesInConfig, but with the collection query and no concept URI on
			// the params.
			collectionUrls = runQuery(fakeContext, viewString);
			logger.info(new StringBuilder().append("Found ").append(collectionUrls.size())
					.append(" collections in ").append(config).toString());
		} catch (Exception e) {
			logger.warn(e);
		}

		logger.info(new StringBuilder().append("Took ")
				.append(System.currentTimeMillis() - timer)
				.append(" ms to run the collection query.").toString());

		return collectionUrls;
	}

	/**
	 * Get the list of artifact URIs within the context of the project
	 * configuration specified
	 * 
	 * @param projectComponentUri
	 *            the URI of the project component in which the query view should
	 *            be performed
	 * @param config
	 *            the URI of the configuration for which the query view should be
	 *            performed
	 * @return a list of artifact URIs
	 */
	public static List<String> getArtifactsInConfig(String projectComponentUri, String config) {
		// Meant to hold every artifact that is neither a module nor a collection; it stays empty
		// if the query fails.
		List<String> artifactUrls = Lists.newArrayList();
		Map<String, String> postViewHeaders = new HashMap<String, String>();
		postViewHeaders.put("X-RM-Query-Timeout-Enable", "false");

		String requestUrl = new StringBuilder()
				.append(RRCConstants.Service.Views.getFrontingUrl()).append("?execute=true").toString();


		RestParams params = new RestParams();
		params.setProjectContext(projectComponentUri)
				.setConfigurationUri(config);

		params.setMethod("GET")
			.setURI(requestUrl);

		FakeContext fakeContext = FakeContext.fakeContext(params);
		fakeContext.setHeaders(postViewHeaders);

		long timer = System.currentTimeMillis();

		try {
			logger.info("Running query to retrieve artifacts...");
			String viewString = artifactQuery;
			artifactUrls = runQuery(fakeContext, viewString);
			logger.info(new StringBuilder().append("Found ").append(artifactUrls.size())
					.append(" artifacts in ").append(config).toString());
		} catch (Exception e) {
			logger.warn(e);
		}

		logger.info(new StringBuilder().append("Took ")
				.append(System.currentTimeMillis() - timer)
				.append(" ms to run the artifact query.").toString());

		return artifactUrls;
	}

	/**
	 * Get the list of artifact URIs of the given module within the context of
	 * the project configuration specified
	 * 
	 * @param projectComponentUri
	 *            the URI of the project component in which the query view should
	 *            be performed
	 * @param config
	 *            the URI of the configuration for which the query view should be
	 *            performed
	 * @param moduleUrl
	 *            the URI of the module whose artifacts are queried
	 * @return a list of artifact URIs, in book order
	 */
	public static List<String> getModuleArtifactsInConfig(String projectComponentUri, String config, String moduleUrl) {
		// Only this method fills in a query per call; the other query methods send their static
		// view text unchanged.
		List<String> artifactUrls = Lists.newArrayList();
		Map<String, String> postViewHeaders = new HashMap<String, String>();
		postViewHeaders.put("X-RM-Query-Timeout-Enable", "false");

		// the module URL goes into XML text content, so escape XML markup characters
		String escapedModuleUrl = moduleUrl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		// Replaces every occurrence of the placeholder. For example, a URL containing x=1&y=2 is
		// written as x=1&amp;y=2 in the XML, and parsing restores the original text. A null
		// moduleUrl throws before the try block, so that exception reaches the caller.
		String query = moduleArtifactQuery.replace(MODULE_URL_PLACEHOLDER, escapedModuleUrl);

		// Uses the same optimizedModuleStructure flag as getModulesAndContentInConfig.
		String requestUrl = new StringBuilder()
				.append(RRCConstants.Service.Views.getFrontingUrl()).append("?execute=true&optimizedModuleStructure=true").toString();

		RestParams params = new RestParams();
		params.setProjectContext(projectComponentUri)
				.setConfigurationUri(config);

		params.setMethod("GET")
			.setURI(requestUrl);

		FakeContext fakeContext = FakeContext.fakeContext(params);
		fakeContext.setHeaders(postViewHeaders);

		long timer = System.currentTimeMillis();

		try {
			logger.info("Running query to retrieve module artifacts...");
			String viewString = query;
			// The list keeps the executor's row order, which the query sorts ascending by
			// bookOrder.
			artifactUrls = runQuery(fakeContext, viewString);
			logger.info(new StringBuilder().append("Found ").append(artifactUrls.size())
					.append(" artifacts in ").append(config).toString());
		} catch (Exception e) {
			// As in the other methods, the error is only logged and artifactUrls stays empty.
			logger.warn(e);
		}

		logger.info(new StringBuilder().append("Took ")
				.append(System.currentTimeMillis() - timer)
				.append(" ms to run the module artifact query.").toString());

		return artifactUrls;
	}

	/**
	 * Run the given query string in the fake context
	 * 
	 * @param fakeContext
	 *            the fake context
	 * @param viewString
	 *            the view string to use
	 * @return the list of results
	 * @throws Exception
	 *             if the view cannot be read or executed
	 */
	private static List<String> runQuery(FakeContext fakeContext, String viewString) throws Exception {
		// The execution service is looked up through the Activator on every call, not cached.
		IViewExecutionService viewService = (IViewExecutionService) Activator
				.getInstance().getService(IViewExecutionService.class);

		List<String> foundUris = Lists.newArrayList();
		// A fresh model on each call keeps statements from earlier views out of this one.
		Model viewModel = RRMModel.initialiseRRMModel();
		// The view text is encoded with the UTF-8 charset from CharSet and parsed as RDF/XML,
		// Jena's default. The empty rdf:about resolves against the base URI passed here, which
		// becomes the view resource's URI.
		viewModel.read(new ByteArrayInputStream(viewString.getBytes(CharSet.Utf8.getJavaCanonicalForm())),
				"https://rm-host.example:9443/rm/views/fakeView");

		GridView myView = new GridView(viewModel);

		// The state is built over the view's parsed model and is attached to the view before the
		// view runs.
		ViewState viewState = new GridViewState(myView.getModel());

		// Both flags are turned off before the state is set on the view, so they already apply
		// when the executor runs it.
		viewState.setFetchLargeEnabled(false);
		viewState.setFullObjectEnabled(false);
		myView.setViewState(viewState);
		// Title, description, type and scope are set on the view object after parsing; the RDF
		// also carries a type and a scope, and its own title.
		myView.setTitle("");
		myView.setDescription("");
		myView.setOfType("GridView");
		myView.setScope("public");

		// execute view query
		IGridViewExecutor viewExecutor = viewService.createGridViewExecutor(
				fakeContext, myView);
		// The executor is tied to the caller's fake context. Any exception from creating or
		// running it propagates out of runQuery to the public method, which logs it.
		ViewQueryResults results = viewExecutor.executeGridViewRequest(myView);

		// Each solution adds its object URL in iteration order. Duplicates are kept, and the other
		// selected fields, such as bookOrder, are not read.
		Iterator<ViewQuerySolution> it = results.iterator();
		while (it.hasNext()) {
			ViewQuerySolution result = it.next();
			String uri = result.getObjectUrl();
			foundUris.add(uri);
		}
		// Returns an empty list when the view matches nothing.
		return foundUris;
	}

	private static LinkedList<Pair> order(Map<String, Binding> map) {
		LinkedList<Pair> content = new LinkedList<Pair>();

		List<Binding> orderList = Lists.newArrayList(map.values());

		Collections.sort(orderList, new Comparator<Binding>() {
			@Override
			public int compare(Binding o1, Binding o2) {
				return o1.getBookOrder().compareTo(o2.getBookOrder());
			}
		});
		for (Binding binding : orderList) {
			content.add(Pair.of(binding.getUrl(), binding.getBoundArtifact()));
		}

		return content;
	}
}
