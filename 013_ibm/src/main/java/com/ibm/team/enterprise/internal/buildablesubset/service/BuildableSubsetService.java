/*
 * Stores, reads, updates and deletes buildable subsets through a JFS client, evaluates subset
 * rules, runs SPARQL queries, and migrates subsets from an old model. The public create, delete
 * and modify calls parse the XML and find the process area of the subset's build definition. They
 * then run the matching WithoutProcess method inside an AdvisableOperation passed to
 * adviseAndExecute, and read the result back from the operation's report data. Each storage call
 * builds a fresh client through makeJfsClient, which also refreshes fRepositoryLocation used when
 * serializing subsets. The migration entry points walk all process areas and build definitions,
 * retry 403 failures within a cap, and write old-to-new slug mappings as RDF/XML.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.buildablesubset.common.BuildSubsetOperatorFactory;
import com.ibm.team.enterprise.buildablesubset.common.BuildSubsetRuleParserFactory;
import com.ibm.team.enterprise.buildablesubset.common.BuildableSubsetQuery;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetBinaryOperator;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleProcessor;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetHandle;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubsetHandle;
import com.ibm.team.enterprise.buildablesubset.common.process.ProcessConstants;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetParser;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.internal.buildablesubset.service.nls.Messages;
import com.ibm.team.enterprise.jfs.commons.query.JfsQueryUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.common.util.Namespace;
import com.ibm.team.enterprise.systemdefinition.common.util.TagWithNS;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.sdk.common.ResourceGoneException;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class BuildableSubsetService extends AbstractService implements IBuildableSubsetService {

	/**
	 * Retry cap for 403 failures during migration. Attempts continue while the counter is at most
	 * this value, so a counter starting at 1 allows the first try plus 120 retries, each after a
	 * one-second sleep. A counter starting at 121 allows no retries.
	 */
	private static final int MAX_NUM_OF_TRIALS_WAITING_FOR_LICENSE = 120;
	private IOAuthImplicitKeyService fIOAuthImplicitKeyService;
	/**
	 * Filled on the first getAllProcessAreas call and kept for the life of this service instance.
	 * Later calls return the same list, so process areas created afterwards are not seen.
	 */
	private List<IProcessAreaHandle> fProcessAreas;
	/**
	 * Assigned only in migrateAllBuildableSubsetsToNewModel. initMaps and getWorkspaceStream read
	 * it, so they depend on that method having run first.
	 */
	private IRepositoryItemService fRepositoryItemService;
	public static Log logger = LogFactory.getLog(BuildableSubsetService.class);
	/**
	 * Set at construction and overwritten by every makeJfsClient call. The rule-processing methods
	 * serialize with whatever value it holds at that moment, since they never build a client.
	 */
	private String fRepositoryLocation = getPublicRepositoryURL();
	private static final String YES = "yes"; //$NON-NLS-1$
	/**
	 * Transformer-specific output property key for indent width; transformToString pairs it with
	 * THREE to get three-space indentation.
	 */
	private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$
	private static final String THREE = "3"; //$NON-NLS-1$
	protected static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	private static final int DEFAULT_BUFFER_SIZE = 4096;
	private static final String COLON = ":"; //$NON-NLS-1$
	private static final String BUILDABLE_SUBSET_SLUG_MAPPING = "BuildableSubsetSlugMapping"; //$NON-NLS-1$
	private static final String NEW_SLUG = "newSlug"; //$NON-NLS-1$
	private static final String OLD_SLUG = "oldSlug"; //$NON-NLS-1$
	/**
	 * Prefix written straight into element names by mappingToXML. It only resolves as a namespace
	 * because convertToRdfElement declares the bsm prefix on the root element.
	 */
	private static final String BSM_PREFIX = "bsm:"; //$NON-NLS-1$
	/**
	 * Namespaces used by convertToRdfElement: the root is rdf:RDF, and the xmlns:rdf and xmlns:bsm
	 * declarations are added as attributes in the XMLNS namespace so both prefixes appear in the
	 * serialized output.
	 */
	public static final Namespace RDF_NAMESPACE = new Namespace(
			"http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final TagWithNS RDF_RDF_TAG = new TagWithNS(RDF_NAMESPACE,
			"RDF"); //$NON-NLS-1$

	public static final Namespace MAPPING_NAMESPACE = new Namespace(
			"http://www.ibm.com/team/enterprise/buildablesubset/mappings", "bsm"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final Namespace XMLNS_NAMESPACE = new Namespace("http://www.w3.org/2000/xmlns/", "xmlns"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Placeholder substituted into the old-handles query template to find where its single
	 * parameter sits. StringTokenizer treats each of its characters as a delimiter, so any run of
	 * that character splits the text.
	 */
	private static final String QUERY_RECOGNIZER_DUMMY_ARG = "________________________________"; //$NON-NLS-1$
	/**
	 * Computed once at class load by rendering the template with the placeholder and splitting
	 * around it, which normally gives the text before and after the parameter. kludgeQuery later
	 * matches incoming queries against these two pieces.
	 */
	private static final String[] QUERY_RECOGNIZER_getOldBuildableSubsetHandlesQuery
		= BuildableSubsetService.getQueryRecognizer(BuildableSubsetQuery.getOldBuildableSubsetHandlesQuery(QUERY_RECOGNIZER_DUMMY_ARG));
		
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService
	 * #createBuildableSubset(java.lang.String)
	 */
	public String createBuildableSubset(String buildableSubsetXML)
			throws TeamRepositoryException {

		// Only SAX and IO parse failures are wrapped here. A TeamRepositoryException from fetching
		// the build definition, from the advisors or from the storage call propagates unchanged.
		try {
			// parse string to model
			BuildableSubsetParser parser = new BuildableSubsetParser();
			final IBuildableSubset buildableSubset = parser.parse(
					buildableSubsetXML, true);
			// The build definition named by the subset's UUID decides which process area, and so
			// which advisors, govern the save.
			IBuildDefinition buildDefinition = fetchBuildDefinition(buildableSubset);
			IProcessArea processArea = this.getProcessArea(buildDefinition);
			IProcessServerService processService = (IProcessServerService) this
					.getService(IProcessServerService.class);
			IServerProcess serverProcess = processService
					.getServerProcess(processArea);

			// start the advised operation using the common REST API advised
			// operation
			AdvisableOperation op = new AdvisableOperation(
					"com.ibm.teamz.langdef.buildablesubset.saveBuildableSubset", null, //$NON-NLS-1$
					processArea) {

				// run returns no report, so the created result is carried out through
				// setReportData and read back once adviseAndExecute returns.
				public IOperationReport run(
						IBehaviorConfiguration configuration,
						IProgressMonitor monitor) throws TeamRepositoryException {
					String result = createBuildableSubsetWithoutProcess(buildableSubset);
					if (result != null)
						this.setReportData(new String[] { result });
					return null;
				}

				// get the actions for this operation to run the advisors of
				// this type
				public String[] getActions() throws TeamRepositoryException {
					return ProcessConstants.SAVE_BUILDABLE_SUBSET_OPERATION_CREATE_ACTION;
				}
			};
			serverProcess.adviseAndExecute(op);
			// Report data stays empty when the storage call returned null, and the method then
			// returns null.
			String[] data = op.getReportData();
			if (data == null || data.length == 0) {
				return null;
			} else {
				return data[0].toString();
			}
		} catch (SAXException e) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.BuildableSubsetService_ERROR_DEFAULT,
					e.getMessage()), e);
		} catch (IOException e) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.BuildableSubsetService_ERROR_DEFAULT,
					e.getMessage()), e);
		}
	}

	/**
	 * Builds a new client for the component id and refreshes fRepositoryLocation, so later
	 * serializations in the same call use the current public URL.
	 */
	private JfsBuildableSubsetClient makeJfsClient() throws Exception {
		this.fRepositoryLocation = this.getPublicRepositoryURL(); // in case it changed
		return new JfsBuildableSubsetClient(this.fRepositoryLocation,
				JfsClientUtil.makeDefaultClient(
						this, "com.ibm.teamz.buildablesubset")); //$NON-NLS-1$ 
	}

	/**
	 * Query helper for SPARQL calls, built fresh on each call with the same component id as the
	 * storage client.
	 */
	private JfsQueryUtil makeJfsQueryUtil() throws Exception {
		return JfsQueryUtil.makeDefaultClient(this, "com.ibm.teamz.buildablesubset"); //$NON-NLS-1$ 
	}

	/**
	 * Writes the subset directly through the JFS client with no process advice;
	 * createBuildableSubset and modifyBuildableSubset call it from inside their advised
	 * operations.
	 */
	public String createBuildableSubsetWithoutProcess(
			IBuildableSubset buildableSubset) throws TeamRepositoryException {
		JfsBuildableSubsetClient client = null;
		try {
			client = this.makeJfsClient();
			return client.createNewBuildableSubset(buildableSubset);
		} catch (Exception e) {
			// client is null when makeJfsClient itself failed, so the 409 test is skipped and the
			// default message is used. An HTTP 409 from the client maps to the conflict message,
			// which names the subset's label.
			if (client != null &&
				client.getJfsClientUtil() != null &&
			    client.getJfsClientUtil().isError(e, 409) &&
			    buildableSubset != null) {
				throw new TeamRepositoryException(NLS.bind(
						Messages.BuildableSubsetService_ERROR_CONFLICT,
						buildableSubset.getLabel()
						), e); 
			}
			else {			
				throw new TeamRepositoryException(NLS.bind(
						Messages.BuildableSubsetService_ERROR_DEFAULT,
						e.getMessage()), e);
			}
		}
	}
	
	/**
	 * Parses the XML and stores it through the client's old-model create call, with no process
	 * advice. Any failure, including a parse error, becomes the default error.
	 */
	public String createOldBuildableSubset(String buildableSubsetXML) throws TeamRepositoryException {
		try {
			JfsBuildableSubsetClient client = makeJfsClient();
			BuildableSubsetParser parser = new BuildableSubsetParser();
			IBuildableSubset buildableSubset = parser.parse(buildableSubsetXML,
					true);
			return client.createOldNewBuildableSubset(buildableSubset);			
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetService_ERROR_DEFAULT, e.getMessage()),
					e);
		}	
	}

	public String createBuildableSubsetBasedOnOldModel(
			String buildableSubsetXML) throws TeamRepositoryException {
		try {
			JfsBuildableSubsetClient client = makeJfsClient();
			BuildableSubsetParser parser = new BuildableSubsetParser();
			IBuildableSubset oldSubset = parser.parse(buildableSubsetXML,
					true);
			// migrateOldSubset copies the old subset onto the first build definition whose
			// workspace property matches, and records the old-to-new slug mapping before this
			// creation runs. The new representation is then fed back through createBuildableSubset
			// so the usual advisors apply.
			IBuildableSubset newSubset = this.migrateOldSubset(oldSubset, client);
			return createBuildableSubset(newSubset.getNewStorageRepresentation(fRepositoryLocation));	
		
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetService_ERROR_DEFAULT, e.getMessage()),
					e);
		}		
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService
	 * #deleteBuildableSubset(java.lang.String)
	 */
	public String deleteBuildableSubset(final String buildableSubsetSlug)
			throws TeamRepositoryException {
		// load the process area to work with advises and execute the operation
		IProcessArea processArea = getProcessArea(buildableSubsetSlug);
		IProcessServerService processService = (IProcessServerService) this
				.getService(IProcessServerService.class);
		IServerProcess serverProcess = processService
				.getServerProcess(processArea);
		// start the advised operation using the common REST API advised
		// operation
		AdvisableOperation op = new AdvisableOperation(
				"com.ibm.teamz.langdef.buildablesubset.deleteSubset", null, //$NON-NLS-1$
				processArea) {
			// this executes after the advisers work is done.
			public IOperationReport run(
					IBehaviorConfiguration configuration,
					IProgressMonitor monitor) throws TeamRepositoryException {
				// Whatever the client delete returns is passed back through report data; a null
				// result leaves the report empty and deleteBuildableSubset returns null.
				String lastModified = deleteBuildableSubsetWithoutProcess(buildableSubsetSlug);
				if (lastModified != null)
					this.setReportData(new String[] { lastModified });
				return null;
			}

			// get the actions for this operation
			public String[] getActions() throws TeamRepositoryException {
				return ProcessConstants.DELETE_BUILDABLE_SUBSET_OPERATION_DELETE_ACTION;
			}
		};
		serverProcess.adviseAndExecute(op);
		String[] data = op.getReportData();
		if (data == null || data.length == 0)
		{
			return null;
		} else {
			return data[0].toString();
		}

	}

	/**
	 * Finds the process area by reading the stored subset by slug and then its build definition,
	 * so a delete needs the subset to still exist before advice starts. A retrieval failure
	 * surfaces as a retrieve error.
	 */
	private IProcessArea getProcessArea(String buildableSubsetSlug)
			throws IllegalArgumentException, TeamRepositoryException {
		IBuildDefinition buildDef = fetchBuildDefinition(buildableSubsetSlug);
		return this.getProcessArea(buildDef);		
	}

	/**
	 * Fetches the process area item named by the build definition, asking only for the projectArea
	 * property. The returned item is what getServerProcess and AdvisableOperation receive.
	 */
	private IProcessArea getProcessArea(IBuildDefinition buildDef)
			throws TeamRepositoryException {
		IRepositoryItemService repoService = (IRepositoryItemService) this
				.getService(IRepositoryItemService.class);
		IProcessArea processArea = (IProcessArea) repoService.fetchItem(
				buildDef.getProcessArea(),
				new String[] { "projectArea" }); //$NON-NLS-1$
		return processArea;
	}

	/**
	 * Every failure, including client construction, becomes the delete error carrying the cause
	 * message.
	 */
	public String deleteBuildableSubsetWithoutProcess(
			final String buildableSubsetSlug) throws TeamRepositoryException {
		JfsBuildableSubsetClient client = null;
		try {
			client = this.makeJfsClient();
			return client.deleteBuildableSubset(buildableSubsetSlug);
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.BuildableSubsetService_ERROR_DELETE,
					e.getMessage()), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService
	 * #getBuildableSubset(java.lang.String)
	 */
	public String getBuildableSubset(String buildableSubsetSlug)
			throws TeamRepositoryException {
		try {
			JfsBuildableSubsetClient client = makeJfsClient();
			IBuildableSubset buildableSubset = client
					.retrieveBuildableSubset(buildableSubsetSlug);
			// A missing subset yields an empty string rather than an error; otherwise the subset
			// is rendered in the new storage format with the location that makeJfsClient has just
			// refreshed.
			return buildableSubset == null ? "" : buildableSubset //$NON-NLS-1$
					.getNewStorageRepresentation(fRepositoryLocation);
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.BuildableSubsetService_ERROR_RETRIEVE,
					e.getMessage()), e);
		}
	}
	
	/**
	 * Two remote reads: the subset by slug, then its build definition.
	 */
	private IBuildDefinition fetchBuildDefinition(String buildableSubsetSlug) throws TeamRepositoryException {
		IBuildableSubset subset = this.fetchBuildableSubset(buildableSubsetSlug);
		return this.fetchBuildDefinition(subset);
	}

	
	/**
	 * Builds a handle from the build definition UUID stored in the subset and fetches the complete
	 * item, so the subset must carry that UUID.
	 */
	private IBuildDefinition fetchBuildDefinition(IBuildableSubset subset) throws TeamRepositoryException {
		String buildDefinitionUUID = subset.getBuildDefinitionUUID();
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefinitionUUID), null);
		return (IBuildDefinition) repositoryItemService.fetchItem(buildDefinitionHandle, IRepositoryItemService.COMPLETE);
	}
	
	/**
	 * Any client error becomes a retrieve error; a null from the client is returned as is.
	 */
	private IBuildableSubset fetchBuildableSubset(String buildableSubsetSlug) throws TeamRepositoryException {
		IBuildableSubset result = null;
		try {
			JfsBuildableSubsetClient client = makeJfsClient();
			result = client.retrieveBuildableSubset(buildableSubsetSlug);
		} catch (Exception e) {
			result = null;
			throw new TeamRepositoryException(NLS.bind(
					Messages.BuildableSubsetService_ERROR_RETRIEVE,
					e.getMessage()), e);
		}
		
		return result;
	}

	/**
	 * Same lookup as getBuildableSubset, but rendered in the old storage format; a missing subset
	 * gives an empty string.
	 */
	public String getOldBuildableSubset(String buildableSubsetSlug)
			throws TeamRepositoryException {
		try {
			JfsBuildableSubsetClient client = makeJfsClient();
			IBuildableSubset buildableSubset = client
					.retrieveBuildableSubset(buildableSubsetSlug);
			return buildableSubset == null ? "" : buildableSubset //$NON-NLS-1$
					.getStorageRepresentation(fRepositoryLocation);
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.BuildableSubsetService_ERROR_RETRIEVE,
					e.getMessage()), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService
	 * #updateBuildableSubset(java.lang.String , java.lang.String)
	 */
	@Deprecated
	public String updateBuildableSubset(final String buildableSubsetSlug,
			String buildableSubsetXML) throws TeamRepositoryException {

		IProcessArea processArea;
		
		// The XML is parsed here only to find the build definition and process area. Parse or
		// lookup failures become the update error before any advice runs, and the update itself
		// parses the same XML again inside run.
		try {
			BuildableSubsetParser parser = new BuildableSubsetParser();
			IBuildableSubset buildableSubset = parser
			.parse(buildableSubsetXML, true);
			IBuildDefinition buildDefinition = fetchBuildDefinition(buildableSubset);
			processArea = this.getProcessArea(buildDefinition);
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.BuildableSubsetService_ERROR_UPDATE,
					e.getMessage()), e);
		}

		IProcessServerService processService = (IProcessServerService) this
				.getService(IProcessServerService.class);
		IServerProcess serverProcess = processService
				.getServerProcess(processArea);
		// start the advised operation using the common REST API advised
		// operation
		AdvisableOperation op = new AdvisableOperation(
				"com.ibm.teamz.langdef.buildablesubset.saveBuildableSubset", null, //$NON-NLS-1$
				processArea) {

			public IOperationReport run(
					IBehaviorConfiguration configuration,
					IProgressMonitor monitor) throws TeamRepositoryException {
				String result = updateBuildableSubsetWithoutProcess(
						buildableSubsetSlug, buildableSubsetXML);
				if (result != null)
					this.setReportData(new String[] { result });
				return null;
			}

			// get the actions for this operation to run the advisors of
			// this type
			public String[] getActions() throws TeamRepositoryException {
				return ProcessConstants.SAVE_BUILDABLE_SUBSET_OPERATION_MODIFY_ACTION;
			}
		};
		serverProcess.adviseAndExecute(op);
		String[] data = op.getReportData();
		if (data == null || data.length == 0)
		{
			return null;
		} else {
			return data[0].toString();
		}
	}

	/**
	 * Handles both an in-place update and a rename. The slug computed from the parsed XML decides
	 * which path run takes, and the process area again comes from the subset's build definition.
	 */
	public String modifyBuildableSubset(final String previousSubsetSlug, final String buildableSubsetXML) throws TeamRepositoryException {
		IProcessArea processArea = null;
		String subsetSlug = null;
		IBuildableSubset subset = null;
		
		try {
			BuildableSubsetParser parser = new BuildableSubsetParser();
			subset = parser.parse(buildableSubsetXML, true);
			subsetSlug = subset.getNewSlug();
			IBuildDefinition buildDefinition = fetchBuildDefinition(subset);
			processArea = this.getProcessArea(buildDefinition); 		
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.BuildableSubsetService_ERROR_UPDATE, e
							.getMessage()), e);
		}

		IProcessServerService processService = (IProcessServerService) this
				.getService(IProcessServerService.class);
		IServerProcess serverProcess = processService
				.getServerProcess(processArea);

		// Final copies so the anonymous operation can capture the parsed subset and its slug.
		final String currentSubsetSlug = subsetSlug;
		final IBuildableSubset buildableSubset = subset;
		// start the advised operation using the common REST API advised
		// operation
		AdvisableOperation op = new AdvisableOperation(
				"com.ibm.teamz.langdef.buildablesubset.saveBuildableSubset", null, //$NON-NLS-1$
				processArea) {

			public IOperationReport run(
					IBehaviorConfiguration configuration,
					IProgressMonitor monitor) throws TeamRepositoryException {
				
				// The comparison ignores case, e.g. previous slug Nightly and new slug NIGHTLY
				// take the update path, and the subset stored under Nightly is overwritten.
				if (currentSubsetSlug.equalsIgnoreCase(previousSubsetSlug)) {
					String result = updateBuildableSubsetWithoutProcess(previousSubsetSlug,
							buildableSubsetXML);
					if (result != null)
						this.setReportData(new String[] { result });					
				}
				else {
					// Rename path: the subset is created under the new slug first and the previous
					// one is deleted afterwards. If creation throws, the delete is never reached
					// and the previous subset remains. Only the creation result is reported.
					String result = createBuildableSubsetWithoutProcess(buildableSubset);
					if (result != null)
						this.setReportData(new String[] { result });					
					deleteBuildableSubsetWithoutProcess(previousSubsetSlug);
				}
					
				return null;
			}

			// get the actions for this operation to run the advisors of
			// this type
			public String[] getActions() throws TeamRepositoryException {
				return ProcessConstants.SAVE_BUILDABLE_SUBSET_OPERATION_MODIFY_ACTION;
			}
		};
		serverProcess.adviseAndExecute(op);
		String[] data = op.getReportData();
		if (data == null || data.length == 0)
		{
			return null;
		} else {
			return data[0].toString();
		}

	}

	/**
	 * Parses the XML and overwrites the subset stored at the given slug, with no process advice.
	 */
	public String updateBuildableSubsetWithoutProcess(
			final String buildableSubsetSlug, String buildableSubsetXML)
			throws TeamRepositoryException {
		try {
			JfsBuildableSubsetClient client = makeJfsClient();
			BuildableSubsetParser parser = new BuildableSubsetParser();
			IBuildableSubset buildableSubset = parser
					.parse(buildableSubsetXML, true);
			return client.updateBuildableSubset(buildableSubset,
					buildableSubsetSlug);

		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.BuildableSubsetService_ERROR_UPDATE,
					e.getMessage()), e);
		}
	}

	public String updateBuildableSubsetBasedOnOldModel(
			final String buildableSubsetSlug, String buildableSubsetXML)
			throws TeamRepositoryException {
		try {
			JfsBuildableSubsetClient client = makeJfsClient();
			
			IBuildableSubset subsetOnServer = client
					.retrieveBuildableSubset(buildableSubsetSlug);
			
			BuildableSubsetParser parser = new BuildableSubsetParser();
			IBuildableSubset buildableSubset = parser
					.parse(buildableSubsetXML, true);
			// Owner, visibility and build definition are taken from the stored copy, not from the
			// XML, so an old-model document cannot change them.
			buildableSubset.setOwnerID(subsetOnServer.getOwnerID());
			buildableSubset.setVisibility(subsetOnServer.getVisibility());
			buildableSubset.setBuildDefinitionUUID(subsetOnServer.getBuildDefinitionUUID());
			return client.updateBuildableSubset(buildableSubset,
					buildableSubsetSlug);

		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.BuildableSubsetService_ERROR_UPDATE,
					e.getMessage()), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService
	 * #runSelectQuery (java.lang.String)
	 */
	public String runSelectQuery(String sparql)
			throws TeamRepositoryException {
		
		// Delegates with no If-Modified-Since value.
		return this.runSelectQueryWithTimestamp(sparql, null);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService
	 * #runSelectQuery (java.lang.String, java.lang.String)
	 */
	public String runSelectQueryWithTimestamp(String sparql, String ifModifiedSince)
			throws TeamRepositoryException {
		
		String result = null;
		try {
			JfsQueryUtil queryUtil = this.makeJfsQueryUtil();
			
			// The query may be rewritten for older clients before it is sent. This variant returns
			// the raw SELECT response text, and every failure gets the same fixed, non-localized
			// message.
			String sparqlQuery = this.kludgeQuery(sparql);

			result = queryUtil.performSELECTQuery(sparqlQuery, null, ifModifiedSince);
			return result;
		} catch (Exception e) {
			throw new TeamRepositoryException("Subset query failed", e); //$NON-NLS-1$
		}
	}

	@Override
	public IQueryResults runQuery(String sparql)
			throws TeamRepositoryException {
		return this.runQueryWithTimestamp(sparql, null);
	}

	/**
	 * Same path as runSelectQueryWithTimestamp, but returns parsed results; the cast assumes
	 * queryUtil.query yields IQueryResults.
	 */
	public IQueryResults runQueryWithTimestamp(String sparql, String ifModifiedSince)
			throws TeamRepositoryException {
		
		IQueryResults result = null;
		try {
			JfsQueryUtil queryUtil = this.makeJfsQueryUtil();
			
			String sparqlQuery = this.kludgeQuery(sparql);

			result = (IQueryResults) queryUtil.query(sparqlQuery, null, ifModifiedSince);
			return result;
		} catch (Exception e) {
			throw new TeamRepositoryException("Subset query failed", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Rewrites only when the requesting client's foundation configuration is below 4.0.3 and the
	 * query exactly matches the old-handles template. The extracted parameter and the
	 * authenticated contributor's UUID then build the pre-4.0.3 form. Any other query is returned
	 * unchanged.
	 */
	private String kludgeQuery(String sparql) {
		// find out if its the old style query and fix it
		String sparqlQuery = sparql;
		
		if (!this.isRequestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[] { 4, 0, 3 }) //$NON-NLS-1$
			) { 
			// we are likely running against a pre-4.0.3 server -- do
			// the query-rewriting kludge
			
			String queryParm = BuildableSubsetService.getQueryRecognizerParms(sparql, QUERY_RECOGNIZER_getOldBuildableSubsetHandlesQuery);
			if (queryParm != null) {
				sparqlQuery = BuildableSubsetQuery.getBuildableSubsetHandlesQueryPre403(queryParm,
						this.getAuthenticatedContributor().getItemId().getUuidValue());
			}
		}
		return sparqlQuery;
	}


	/**
	 * Splits the rendered template on the placeholder characters. StringTokenizer drops empty
	 * pieces, so a placeholder at the very start or end yields one token, and placeholder
	 * characters elsewhere in the template yield extra tokens. In either case
	 * getQueryRecognizerParms declines to match.
	 */
	private static String[] getQueryRecognizer(String query) { 
		StringTokenizer tokenizer = new StringTokenizer(query, QUERY_RECOGNIZER_DUMMY_ARG);
		String[] result = new String[tokenizer.countTokens()];
		int i = 0;
		while (tokenizer.hasMoreElements()) {
			result[i++] = tokenizer.nextToken();
		}
		return result;
	}
	
	/**
	 * Returns the text between the recognizer's prefix and suffix. It returns null when there are
	 * not exactly two pieces or when the query does not start and end with them. Example: a prefix
	 * of 10 characters, a suffix of 3 and a query of 20 give substring(10, 17), the 7 characters
	 * between. If the query is shorter than prefix plus suffix, substring throws and the catch
	 * returns null.
	 */
	private static String getQueryRecognizerParms(String query, String [] queryRewriter) {
		try {
			if (queryRewriter.length != 2)
				return null;
			final String alpha = queryRewriter[0];
			final String omega = queryRewriter[1];
			if (!query.startsWith(alpha) || !query.endsWith(omega)) {
				return null;
			}
			int start = alpha.length();
			int end = query.length() - omega.length();
			String parm = query.substring(start, end);
			return parm;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the client's revision string for the slug; failures become the revision error.
	 */
	public String getBuildableSubsetRevision(String buildableSubsetSlug)
			throws TeamRepositoryException {

		try {
			JfsBuildableSubsetClient client = makeJfsClient();
			return client.retrieveBuildableSubsetRevision(buildableSubsetSlug);
		} catch (Exception e) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.BuildableSubsetService_ERROR_REVISION,
					e.getMessage()), e);
		}
	}

	/**
	 * Evaluates two rules against a workspace and combines them. The processor factory receives
	 * six server services. Each rule's content chooses its parser, and the parsed rule chooses its
	 * processor. The operator is looked up by name and applied as operate(left, right), so the two
	 * results keep their order.
	 */
	public String processRules(String leftRuleContent, String rightRuleContent,
			String operatorName, IWorkspaceHandle workspaceHandle)
			throws TeamRepositoryException {
		BuildSubsetRuleProcessorFactory factory = BuildSubsetRuleProcessorFactory.getInstance((IServerSideSystemDefinitionService) this.getService(IServerSideSystemDefinitionService.class), (IScmService) this.getService(IScmService.class), (IServerSideVersionedContentService) this.getService(IServerSideVersionedContentService.class), (IRepositoryItemService) this.getService(IRepositoryItemService.class), (ILinkService) this.getService(ILinkService.class),
				(IBuildMapService) this.getService(IBuildMapService.class));
		
		// first rule
		IBuildSubsetRule leftRule = BuildSubsetRuleParserFactory.getInstance()
				.getParser(leftRuleContent).parseRule(leftRuleContent);
		IBuildSubsetRuleProcessor leftProcessor = factory
				.getRuleProcessor(leftRule);
		IBuildableSubset leftSubset = leftProcessor.applyRule(leftRule,
				workspaceHandle);

		// second rule
		IBuildSubsetRule rightRule = BuildSubsetRuleParserFactory.getInstance()
				.getParser(rightRuleContent).parseRule(rightRuleContent);
		IBuildSubsetRuleProcessor rightProcessor = factory
				.getRuleProcessor(rightRule);
		IBuildableSubset rightSubset = rightProcessor.applyRule(rightRule,
				workspaceHandle);

		// operation
		IBuildSubsetBinaryOperator operator = BuildSubsetOperatorFactory.OPERATOR
				.valueOf(operatorName);
		IBuildableSubset resultSubset = operator.operate(leftSubset,
				rightSubset);

		// Serialized with the current fRepositoryLocation, which the rule methods do not refresh.
		return resultSubset.getNewStorageRepresentation(fRepositoryLocation);
	}

	/**
	 * Same as processRules, but each rule is applied to a build definition instead of a workspace.
	 */
	public String processRules2(String leftRuleContent, String rightRuleContent,
			String operatorName, IBuildDefinitionHandle buildDefinitionHandle)
			throws TeamRepositoryException {
		BuildSubsetRuleProcessorFactory factory = BuildSubsetRuleProcessorFactory.getInstance((IServerSideSystemDefinitionService) this.getService(IServerSideSystemDefinitionService.class), (IScmService) this.getService(IScmService.class), (IServerSideVersionedContentService) this.getService(IServerSideVersionedContentService.class), (IRepositoryItemService) this.getService(IRepositoryItemService.class), (ILinkService) this.getService(ILinkService.class),
				(IBuildMapService) this.getService(IBuildMapService.class));
		
		// first rule
		IBuildSubsetRule leftRule = BuildSubsetRuleParserFactory.getInstance()
				.getParser(leftRuleContent).parseRule(leftRuleContent);
		IBuildSubsetRuleProcessor leftProcessor = factory
				.getRuleProcessor(leftRule);
		IBuildableSubset leftSubset = leftProcessor.applyRule(leftRule,
				buildDefinitionHandle);

		// second rule
		IBuildSubsetRule rightRule = BuildSubsetRuleParserFactory.getInstance()
				.getParser(rightRuleContent).parseRule(rightRuleContent);
		IBuildSubsetRuleProcessor rightProcessor = factory
				.getRuleProcessor(rightRule);
		IBuildableSubset rightSubset = rightProcessor.applyRule(rightRule,
				buildDefinitionHandle);

		// operation
		IBuildSubsetBinaryOperator operator = BuildSubsetOperatorFactory.OPERATOR
				.valueOf(operatorName);
		IBuildableSubset resultSubset = operator.operate(leftSubset,
				rightSubset);

		return resultSubset.getNewStorageRepresentation(fRepositoryLocation);
	}

	/**
	 * Single-rule form against a workspace; the subset the rule yields is returned in the new
	 * storage format.
	 */
	public String processRule(String ruleContent, IWorkspaceHandle workspaceHandle) throws TeamRepositoryException {
		
		BuildSubsetRuleProcessorFactory factory = BuildSubsetRuleProcessorFactory.getInstance((IServerSideSystemDefinitionService) this.getService(IServerSideSystemDefinitionService.class), (IScmService) this.getService(IScmService.class), (IServerSideVersionedContentService) this.getService(IServerSideVersionedContentService.class), (IRepositoryItemService) this.getService(IRepositoryItemService.class), (ILinkService) this.getService(ILinkService.class),
				(IBuildMapService) this.getService(IBuildMapService.class));
		IBuildSubsetRule rule = BuildSubsetRuleParserFactory.getInstance()
				.getParser(ruleContent).parseRule(ruleContent);
		IBuildSubsetRuleProcessor processor = factory
				.getRuleProcessor(rule);
		IBuildableSubset subset = processor.applyRule(rule,
				workspaceHandle);
		return subset.getNewStorageRepresentation(fRepositoryLocation);
	}
	

	/**
	 * Single-rule form against a build definition.
	 */
	public String processRule2(String ruleContent, IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
		
		BuildSubsetRuleProcessorFactory factory = BuildSubsetRuleProcessorFactory.getInstance((IServerSideSystemDefinitionService) this.getService(IServerSideSystemDefinitionService.class), (IScmService) this.getService(IScmService.class), (IServerSideVersionedContentService) this.getService(IServerSideVersionedContentService.class), (IRepositoryItemService) this.getService(IRepositoryItemService.class), (ILinkService) this.getService(ILinkService.class),
				(IBuildMapService) this.getService(IBuildMapService.class));
		IBuildSubsetRule rule = BuildSubsetRuleParserFactory.getInstance()
				.getParser(ruleContent).parseRule(ruleContent);
		IBuildSubsetRuleProcessor processor = factory
				.getRuleProcessor(rule);
		IBuildableSubset subset = processor.applyRule(rule,
				buildDefinitionHandle);
		
		return subset.getNewStorageRepresentation(fRepositoryLocation);
	}
	
	/**
	 * Like processRule2, with includeImpacts passed through to applyRule.
	 */
	public String processRule3(String ruleContent, IBuildDefinitionHandle buildDefinitionHandle, boolean includeImpacts) throws TeamRepositoryException {
		
		BuildSubsetRuleProcessorFactory factory = BuildSubsetRuleProcessorFactory.getInstance((IServerSideSystemDefinitionService) this.getService(IServerSideSystemDefinitionService.class), (IScmService) this.getService(IScmService.class), (IServerSideVersionedContentService) this.getService(IServerSideVersionedContentService.class), (IRepositoryItemService) this.getService(IRepositoryItemService.class), (ILinkService) this.getService(ILinkService.class),
				(IBuildMapService) this.getService(IBuildMapService.class));
		IBuildSubsetRule rule = BuildSubsetRuleParserFactory.getInstance()
				.getParser(ruleContent).parseRule(ruleContent);
		IBuildSubsetRuleProcessor processor = factory
				.getRuleProcessor(rule);
		IBuildableSubset subset = processor.applyRule(rule,
				buildDefinitionHandle, includeImpacts);
		
		return subset.getNewStorageRepresentation(fRepositoryLocation);
	}
	


	/**
	 * Fills two lookup maps from every build definition in every process area. One maps each build
	 * workspace UUID to its definition. The other maps each stream UUID to a definition, where the
	 * stream is the workspace itself or its default accept flow target. Definitions without a
	 * workspace property, or whose workspace no longer exists, are skipped, and when several share
	 * a key the last one seen wins.
	 */
	private void initMaps(
			HashMap<UUID, IBuildDefinitionHandle> streamToBuildDefMap,
			HashMap<UUID, IBuildDefinitionHandle> buildWorkspaceToBuildDefMap)
			throws TeamRepositoryException {
		

		List<IProcessAreaHandle> processHandles = this.getAllProcessAreas();
		logger.info("Found " + processHandles.size() + " processAreas"); //$NON-NLS-1$ //$NON-NLS-2$
		for (IProcessAreaHandle processHandle : processHandles) {
			List<IBuildDefinitionHandle> buildDefinitionHandles = this.getBuildDefinitions(processHandle);
			for (IBuildDefinitionHandle buildDefinitionHandle : buildDefinitionHandles) {
				IWorkspaceHandle workspaceHandle = this.getWorkspaceHandleFromBuildDefinition(buildDefinitionHandle);
				if (workspaceHandle != null) {
					// Uses fRepositoryItemService, so migrateAllBuildableSubsetsToNewModel must
					// assign it first.
					boolean exists = this.fRepositoryItemService.itemExists(workspaceHandle);
					if (!exists) {
						continue;
					}					
					buildWorkspaceToBuildDefMap.put(workspaceHandle.getItemId(), buildDefinitionHandle);
					
					// sign up streams
					IWorkspace stream = getWorkspaceStream(workspaceHandle);
					if (stream != null && stream.isStream()) {
						streamToBuildDefMap.put(stream.getItemId(), buildDefinitionHandle);							
					}
				}
			}
		}
		logger.info("Found " + streamToBuildDefMap.size() + " streams"); //$NON-NLS-1$ //$NON-NLS-2$
		logger.info("Found " + buildWorkspaceToBuildDefMap.size() + " build definitions"); //$NON-NLS-1$ //$NON-NLS-2$			
	}
	
	/**
	 * Resolves the stream a workspace feeds. A stream is returned as is; otherwise the default
	 * accept flow target is fetched and returned if it is a stream. The result is null when the
	 * workspace cannot be fetched, has no flows or no default flow, the target is gone, or the
	 * target is not a stream.
	 */
	public IWorkspace getWorkspaceStream(IWorkspaceHandle workspaceHandle) throws TeamRepositoryException {
		IWorkspace workspace = null;
		try {
			workspace = (IWorkspace) this.fRepositoryItemService.fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE);
		} catch (Exception e) {
			logger.error("workspace does not exist", e); //$NON-NLS-1$
			return null;
		}
		
		if (workspace.isStream()) {
			return workspace;
		}
		
		IWorkspace stream = null;
		
		// Flow data is read through the internal Workspace class, so the fetched item must be that
		// implementation for the cast to succeed.
		Workspace ws = (Workspace) workspace;
		CurrentFlows flows = ws.getCurrentFlows();
		if (flows != null) {
			UUID defaultFlow = flows.getDefaultAcceptFlow();
			if (defaultFlow != null) {
				IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(defaultFlow, null);
				if (flowTargetHandle != null) {
					try {
						IWorkspace flowTarget = (IWorkspace) this.fRepositoryItemService.fetchItem(flowTargetHandle, IRepositoryItemService.COMPLETE);
						if (flowTarget.isStream()) {
							stream = flowTarget;
						}											
					}
					catch (ItemNotFoundException e) {
						// A missing flow target is logged and leaves stream null rather than
						// failing the caller.
						logger.error("workspace " + workspace.getName() + " <" +workspace.getItemId() + "> has a broken flow target" ); //$NON-NLS-1$
					}
				}
			}
		}
		
		return stream;
	}	
	
	/**
	 * Migrates every old-model subset whose workspace can be tied to a build definition. The
	 * repository service is assigned, the old handles are queried and initMaps builds its lookups,
	 * all before the loop that needs them. Errors inside the per-subset try are logged and the
	 * loop goes on. Failures outside it, such as client creation or saving the mappings, abort the
	 * run.
	 */
	public void migrateAllBuildableSubsetsToNewModel() throws TeamRepositoryException {
		Map<String, String> slugMappings = new HashMap<String, String>();
		this.fRepositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		List<IBuildableSubsetHandle> buildableSubsetHandles = 
			this.getAllOldModelBuildableSubsetHandlesFromJFS();
		// Passed by value into the per-process-area calls; assignments made inside them do not
		// come back here.
		boolean isSubsetMigrated = false;
		HashMap<UUID, IBuildDefinitionHandle> streamToBuildDefMap = new HashMap<UUID, IBuildDefinitionHandle>();
		HashMap<UUID, IBuildDefinitionHandle> buildWorkspaceToBuildDefMap = new HashMap<UUID, IBuildDefinitionHandle>();
		List<IProcessAreaHandle> processHandles = this.getAllProcessAreas();
		initMaps(streamToBuildDefMap, buildWorkspaceToBuildDefMap);
		int count = 0; 
		int per50 = 0;
		
		
		try {
			JfsBuildableSubsetClient client = makeJfsClient();

			// migrate only valid (owner, subset) combinations
			for (IBuildableSubsetHandle buildableSubsetHandle : buildableSubsetHandles) {

				// Handles that fail isValidOldModel are logged and skipped before any remote
				// lookup.
				if (!buildableSubsetHandle.isValidOldModel()) {
					logger.error("subset " + buildableSubsetHandle.getLabel() + " has an invalid model"); //$NON-NLS-1$
					continue;
				}
			
				IBuildableSubset oldSubset = new BuildableSubset();
				oldSubset.setLabel(buildableSubsetHandle.getLabel());
				oldSubset.setWorkspaceUUID(buildableSubsetHandle.getWorkSpaceId().getUuidValue());
				String workspaceUUIDToUse = buildableSubsetHandle.getWorkSpaceId().getUuidValue();
			
				// A subset whose workspace is not itself a build workspace is redirected. Its
				// workspace must exist and flow to a stream that some build definition's workspace
				// also flows to, and that definition's workspace UUID is used instead. Any break
				// in that chain skips the subset with an error log.
				if (!buildWorkspaceToBuildDefMap.containsKey(buildableSubsetHandle.getWorkSpaceId())) {
					IWorkspaceHandle oldWorkspaceHandle = (IWorkspaceHandle) com.ibm.team.scm.common.IWorkspace.ITEM_TYPE.createItemHandle(buildableSubsetHandle.getWorkSpaceId(), null);					
					if (oldWorkspaceHandle == null) {
						logger.error("The build subset <" //$NON-NLS-1$
								+ buildableSubsetHandle.getLabel() + "> belongs to a workspace that does not exist"); //$NON-NLS-1$
						continue;
					}
					
					boolean exists = this.fRepositoryItemService.itemExists(oldWorkspaceHandle);
					if (!exists) {
						logger.error("The build subset <" //$NON-NLS-1$
								+ buildableSubsetHandle.getLabel() + "> belongs to a workspace with an invalid handle"); //$NON-NLS-1$							
						continue;
					}
					
					
					IWorkspace stream = getWorkspaceStream(oldWorkspaceHandle);
					if (stream == null) {
						logger.error("The build subset <" //$NON-NLS-1$
								+ buildableSubsetHandle.getLabel() + "> does not flow to a stream. Check workspace " //$NON-NLS-1$
								+ oldWorkspaceHandle.getItemId().getUuidValue());						
						continue;							
					}
					
					logger.debug("the workspace flows to stream : " + stream.getName() + " uuid=<" + stream.getItemId() + ">"); //$NON-NLS-1$
					if (streamToBuildDefMap.containsKey(stream.getItemId())) {						
						IBuildDefinitionHandle buildDefinitionHandle = streamToBuildDefMap.get(stream.getItemId());
						IWorkspaceHandle workspaceHandle = getWorkspaceHandleFromBuildDefinition(buildDefinitionHandle);
						if (workspaceHandle == null) {
							logger.error("The build subset <" //$NON-NLS-1$
									+ buildableSubsetHandle.getLabel() + "> matches to "  //$NON-NLS-1$
									+ " build definition <" + buildDefinitionHandle.getItemId().getUuidValue() + "> that has no workspace"); //$NON-NLS-1$
							continue;
						}
						workspaceUUIDToUse = workspaceHandle.getItemId().getUuidValue();
					}
					else {
						logger.error("The build subset <" //$NON-NLS-1$
								+ buildableSubsetHandle.getLabel() + "> does not match any build definition, even if it flows to stream " + stream.getName() + " uuid=<" + stream.getItemId() + ">"); //$NON-NLS-1$								
						continue;	
					}
										
				}
				
				logger.debug("The build subset <" //$NON-NLS-1$
										+ buildableSubsetHandle.getLabel()
										+ "> can be migrated"); //$NON-NLS-1$
				
				// count tallies subsets that passed the checks. per50 triggers a progress line
				// every 50, e.g. after the 50th and the 100th eligible subset, and then resets.
				count++;
				per50++;

				if (per50 == 50) {
					per50 = 0;
					logger.info("Processed " + count + " of " + buildableSubsetHandles.size() + " subsets"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				
				// The stub carries only the label and workspace UUID, which getSlug uses to name
				// the stored old subset, and the full subset is then fetched. A null result means
				// it no longer exists.
				oldSubset = client
								.retrieveOldBuildableSubset(oldSubset
										.getSlug());
				if (oldSubset != null) {
					oldSubset = client
								.retrieveOldBuildableSubset(oldSubset
										.getSlug());
				}
				if (oldSubset == null) {
					logger.info("The build subset <" //$NON-NLS-1$
							+ buildableSubsetHandle.getLabel()
							+ "> does not exist anymore"); //$NON-NLS-1$
					continue;
				}
				try {
					// Starts true for each subset and is cleared once a new subset is created.
					// Only deletions before the first creation for this subset get the long 403
					// retry budget.
					boolean checkForLicense = true;
					for (IProcessAreaHandle processHandle : processHandles) {
						checkForLicense = migrateBuildableSubsetForProcessArea(oldSubset, workspaceUUIDToUse, 
								processHandle, client, 
								slugMappings, isSubsetMigrated, checkForLicense);

					}
				} catch (Exception e1) {
					logger.error("Exception while processing subset: <" + oldSubset.getLabel() + ">", e1); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// Mappings are written in one call after the loop; with none collected nothing is
			// written.
			if (slugMappings.size() > 0) {
				this.saveSlugMappsToJFS(slugMappings, client);
			}
		
			logger.info("Migrated " + count + " subsets out of " + buildableSubsetHandles.size() + ".");  //$NON-NLS-1$//$NON-NLS-2$
		} catch (Exception e2) {
			throw new TeamRepositoryException(e2);
		}

	}

	
	/**
	 * Queries the mapping for oldSlug and keeps only the string form of the last result row. The
	 * returned slug is that text with its first 23 characters and its final character removed.
	 * With no rows the method returns null.
	 */
	public String getNewSlugFromSlugMappings(String oldSlug)
			throws TeamRepositoryException {
		String query = BuildableSubsetQuery
				.getNewBuildableSubsetSlugQuery(oldSlug);
		IQueryResults selectResults = ((IBuildableSubsetService) this
				.getService(IBuildableSubsetService.class)).runQuery(query);
		
		String newSlug = null;
		try {
			for (SelectResult selectResult : selectResults) {
				newSlug = selectResult.toString();
			}
			if (newSlug != null) {
				// extract the slug from the text of the last result
				return newSlug.substring(23,newSlug.length()-1);
			}
			return null;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Builds the new-model copy of an old subset and records its slug mapping, returning null when
	 * no build definition's workspace property matches. With one or more matches the first found
	 * is used, and extra matches only add a warning. The copy is public and owned by the workspace
	 * owner, and the mapping is saved before the caller creates the subset.
	 */
	private IBuildableSubset migrateOldSubset (
			final IBuildableSubset oldSubset, 
			final JfsBuildableSubsetClient client) throws TeamRepositoryException {
		final String workspaceUUID = oldSubset.getWorkspaceUUID();
		if (this.numberOfBuildDefinitionIDForWorkspace(
						oldSubset.getWorkspaceUUID()) == 0) {
			logger.error("The build subset <" + oldSubset.getLabel() //$NON-NLS-1$
					+ "> does not match any build definition.");   //$NON-NLS-1$
			return null;
		}
		else {   
		
			IBuildableSubset newSubset = new BuildableSubset();  
			String buildDefinitionUUID = this.getBuildDefinitionIDForWorkspace(workspaceUUID);
			newSubset.setLabel(oldSubset.getLabel());
			newSubset.setBuildDefinitionUUID(buildDefinitionUUID);
			newSubset.setBuildableFileDescs(oldSubset
					.getBuildableFileDescs());
			newSubset.setDescription(oldSubset
					.getDescription());
			newSubset.setVisibility(IBuildableSubset.Visibility.PUBLIC);
			newSubset.setWorkspaceUUID(workspaceUUID);
			newSubset
					.setOwnerID(this.getWorkspaceOwnerId(workspaceUUID));
			this.updateSlugMappsToJFS(oldSubset.getSlug(), 
					        			newSubset.getNewSlug(),
					        			client);
			return newSubset;
	    }			
	}
	 
	/**
	 * Reads all stored mappings into a map from old slug to new slug. Each row's bindings are
	 * scanned by name, a pair is recorded once both values are set, and a repeated old slug keeps
	 * the last new slug.
	 */
	private Map<String, String> getBuildableSubsetSlugMapps()
			throws TeamRepositoryException {
		String query = BuildableSubsetQuery
				.getAllBuildableSubsetSlugMappingQuery();
		IQueryResults selectResults = ((IBuildableSubsetService) this
				.getService(IBuildableSubsetService.class)).runQuery(query);
		Map<String, String> slugMappings = new HashMap<String, String>();
		String oldSlug = null;
		String newSlug = null;
		try {
			for (SelectResult selectResult : selectResults) {
				for (Binding binding : selectResult.getBindings()) {
					if (binding.getName().equals(OLD_SLUG)) {
						oldSlug = binding.getValue();
					}
					if (binding.getName().equals(NEW_SLUG)) {
						newSlug = binding.getValue();
					}
				}
				if (oldSlug != null && newSlug != null) {
					slugMappings.put(oldSlug, newSlug);
				}
			}
			return slugMappings;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}
		
	/**
	 * Linear scan of all process areas and their build definitions. Returns the UUID of the first
	 * definition whose workspace property equals workspaceUUID, or null. Each definition is
	 * fetched in full, so the cost grows with the number of definitions.
	 */
	private String getBuildDefinitionIDForWorkspace (
				final String workspaceUUID) throws TeamRepositoryException {
		List<IProcessAreaHandle> processHandles = getAllProcessAreas();
		for (IProcessAreaHandle projectHandle : processHandles) {
			List<IBuildDefinitionHandle> buildDefinitionHandles = getBuildDefinitions(projectHandle);
			for (IBuildDefinitionHandle buildDefinitionHandle : buildDefinitionHandles) {
				IWorkspaceHandle workspaceHandle = getWorkspaceHandleFromBuildDefinition(buildDefinitionHandle);
				if (workspaceHandle != null) {
					if (workspaceUUID.equals(workspaceHandle.getItemId().getUuidValue())) {
						return buildDefinitionHandle.getItemId().getUuidValue();
					}							
				}
			}
		}
		return null;
	}			
	
	
	/**
	 * Counts build definitions whose workspace property equals workspaceUUID, using the same scan
	 * as getBuildDefinitionIDForWorkspace. When more than one matches, each is logged as a
	 * warning.
	 */
	private int numberOfBuildDefinitionIDForWorkspace (
			final String workspaceUUID) throws TeamRepositoryException {
		List<IProcessAreaHandle> processHandles = getAllProcessAreas();
		int count = 0;
		ArrayList<IBuildDefinitionHandle> duplicatesBD = new ArrayList<IBuildDefinitionHandle>();
		for (IProcessAreaHandle processHandle : processHandles) {
			List<IBuildDefinitionHandle> buildDefinitionHandles = getBuildDefinitions(processHandle);
			for (IBuildDefinitionHandle buildDefinitionHandle : buildDefinitionHandles) {
				IWorkspaceHandle workspaceHandle = getWorkspaceHandleFromBuildDefinition(buildDefinitionHandle);
				if (workspaceHandle != null) {
					if (workspaceUUID.equals(workspaceHandle.getItemId().getUuidValue())) {
						duplicatesBD.add(buildDefinitionHandle);
						count++;
					}							
				}
			}
		}
		if (count > 1) {
			logger.warn("the following build definitions point to the same workspace:"); //$NON-NLS-1$
			for (IBuildDefinitionHandle bd:duplicatesBD) {
				logger.warn(bd.getItemId());
			}
		}
		return count;
	}	

	/**
	 * Applies migrateBuildableSubsetForBuildDefinition to each build definition of one process
	 * area. The license flag is threaded through, so a creation for one definition turns off
	 * retries for the next.
	 */
	private boolean migrateBuildableSubsetForProcessArea(
			final IBuildableSubset oldSubset,
			final String workspaceUUIDToUse, 
			final IProcessAreaHandle projectAreaHandle, 
			final JfsBuildableSubsetClient client, 
			final Map<String, String> slugMappings, 
			boolean isSubsetMigrated,
			boolean checkForLicense) throws TeamRepositoryException {

		List<IBuildDefinitionHandle> buildDefinitionHandles = this.getBuildDefinitions(projectAreaHandle);
		for (IBuildDefinitionHandle bDefHandle : buildDefinitionHandles) {
			checkForLicense = migrateBuildableSubsetForBuildDefinition(oldSubset,
					workspaceUUIDToUse, bDefHandle, client, slugMappings,
					isSubsetMigrated, checkForLicense);
		}
		return checkForLicense;
	}

	/**
	 * Acts only when this definition's workspace equals workspaceUUIDToUse. The new subset takes
	 * the old label, or migrated when the label is null, and has no owner and public visibility.
	 * If a subset already exists at the new slug nothing is done; otherwise the old one is
	 * deleted, the new one created and the slug pair recorded. Returns false once a creation has
	 * happened, else the flag it was given.
	 */
	private boolean migrateBuildableSubsetForBuildDefinition(
			final IBuildableSubset oldSubset, 
			final String workspaceUUIDToUse,
			final IBuildDefinitionHandle buildDefinitionHandle, 
			final JfsBuildableSubsetClient client,
			final Map<String, String> slugMappings, 
			boolean isSubsetMigrated,
			boolean checkForLicense) throws TeamRepositoryException {

		boolean needToCheckForLicense = checkForLicense;
		IWorkspaceHandle workspaceHandle = this
				.getWorkspaceHandleFromBuildDefinition(buildDefinitionHandle);
		if (workspaceHandle != null) {
			String workspaceUUID = workspaceHandle.getItemId().getUuidValue();
			if (workspaceUUIDToUse.equals(workspaceUUID)) {
				if (isSubsetMigrated) {
					logger.error("The buildable subset "  //$NON-NLS-1$
							+ oldSubset.getLabel()
							+ " has been migrated for another build definition."); //$NON-NLS-1$
				} else {
					isSubsetMigrated = true;
					IBuildableSubset newSubset = new BuildableSubset();
					String label = oldSubset.getLabel();
					if (label == null) {
						label = "migrated"; //$NON-NLS-1$
					}
					newSubset.setLabel(label);
					
					newSubset.setBuildDefinitionUUID(buildDefinitionHandle
							.getItemId().getUuidValue());					
					
					newSubset.setBuildableFileDescs(oldSubset
							.getBuildableFileDescs());
					newSubset.setDescription(oldSubset
							.getDescription());
					newSubset.setWorkspaceUUID(workspaceUUID);
					
					newSubset.setOwnerID(null);
					newSubset
							.setVisibility(IBuildableSubset.Visibility.PUBLIC);
					// Any failure in the existence check, delete or create is rethrown as
					// TeamRepositoryException, which the caller logs per subset.
					try {
						// we create the new subset only if it's not already
						// there
						IBuildableSubset toCreate = client
								.retrieveBuildableSubset(newSubset.getNewSlug());
						if (toCreate == null) {
							logger.debug("trying to delete old subset");							 //$NON-NLS-1$
							// The old subset is removed before the new one is created, with 403
							// retries only while needToCheckForLicense is still true.
							this.deleteOldSubsetWithTrials(oldSubset, client, needToCheckForLicense);
							logger.debug("trying to create new subset " + label + "for build def"  //$NON-NLS-1$ //$NON-NLS-2$
									+ buildDefinitionHandle.getItemId().getUuidValue());
							client.createNewBuildableSubset(newSubset);
							slugMappings.put(oldSubset.getSlug(), newSubset
									.getNewSlug());
							if (needToCheckForLicense) {
								needToCheckForLicense = false;
							}
						}
					} catch (Exception e) {
						throw new TeamRepositoryException(e);
					}
				}
			}
		}
		return needToCheckForLicense;
	}

	/**
	 * With true, a steady 403 is tried with counters 1 through 121, which is 121 attempts and
	 * about 120 seconds of sleeping, before the error is thrown.
	 */
	private void deleteOldSubsetWithTrials(IBuildableSubset subset, JfsBuildableSubsetClient client, boolean shouldCheckForLicense) throws Exception {
		// without a license check, start past the retry limit so no retries happen
		int numTrials = (shouldCheckForLicense) 
							? 1 
							: MAX_NUM_OF_TRIALS_WAITING_FOR_LICENSE + 1; 
		
		this.deleteOldSubsetWithTrials(subset, client, numTrials);
		
	}
	
	
	/**
	 * Retries by recursion. A ResourceGoneException counts as already deleted and ends quietly.
	 * Any other error is rethrown when the counter exceeds the cap or the error is not a 403. A
	 * 403 within the cap logs the license types, sleeps one second and calls again with the
	 * counter plus one, so recursion depth is bounded by the cap.
	 */
	private void deleteOldSubsetWithTrials(IBuildableSubset subset, JfsBuildableSubsetClient client, int numTrials) throws Exception {
		
		try {
			client.deleteOldBuildableSubset(subset.getSlug());
		} catch (ResourceGoneException ne) {
			// do nothing
		} catch (Exception e) {
				if (numTrials > MAX_NUM_OF_TRIALS_WAITING_FOR_LICENSE ||
					!client.getJfsClientUtil().isError(e, 403)) 
				{
					logger.debug(e.getMessage());
					throw e;
				}
				else {
					logger.debug("We get 403 forbidden error so get the license and retry - current retry is: " + numTrials); //$NON-NLS-1$
					this.goThroughEachKnownLicenses();
					numTrials++;
					this.sleep(1);
					deleteOldSubsetWithTrials(subset, client, numTrials);
				}
		}
	}
	
	/**
	 * Fetches the license types from the license admin service and logs their ids at debug level;
	 * nothing else is done with them. A null array logs nothing.
	 */
	private void goThroughEachKnownLicenses() throws TeamRepositoryException {
		StringBuffer buffer = new StringBuffer();
		IContributorLicenseType[] licenseTypes = ((ILicenseAdminService) this.getService(ILicenseAdminService.class)).getLicenseTypes();
		if (licenseTypes != null) {
			buffer.append("Found the following licenses ("+licenseTypes.length+"): "); //$NON-NLS-1$
			for (IContributorLicenseType licenseType: licenseTypes) {
				buffer.append(licenseType.getId()).append(", "); //$NON-NLS-1$	
				 
			}
			logger.debug(buffer.toString());
		}
	}
	
	private void sleep(int seconds) {
		try {
			// seconds * 1000 converts to milliseconds; the retry loops always pass 1. An
			// interruption just ends the wait early and the retry proceeds.
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {
			// do nothing
		}
	}
	
	/**
	 * Fetches the workspace, then its owner contributor, and returns that contributor's UUID
	 * string; migrateOldSubset uses it to make the workspace owner the owner of the migrated
	 * subset.
	 */
	private String getWorkspaceOwnerId(String workspaceUUID)
			throws TeamRepositoryException {
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
				.createItemHandle(UUID.valueOf(workspaceUUID), null);
		IWorkspace workspace = (IWorkspace) repositoryItemService.fetchItem(
				workspaceHandle, IRepositoryItemService.COMPLETE);
		IAuditableHandle owner = workspace.getOwner();
		IContributor contributor = (IContributor) repositoryItemService
				.fetchItem(owner, null);
		return contributor.getItemId().getUuidValue();
	}
	
	
	/**
	 * Runs the old-subsets query through the IBuildableSubsetService lookup, so it passes through
	 * runQuery and its query rewrite. Each result row is wrapped in a BuildableSubsetHandle, and
	 * an empty result gives an empty list.
	 */
	private List<IBuildableSubsetHandle> 
		getAllOldModelBuildableSubsetHandlesFromJFS() throws TeamRepositoryException {
		String query = BuildableSubsetQuery
				.getOldBuildableSubsetsQuery();
		IQueryResults selectResults = ((IBuildableSubsetService) this
				.getService(IBuildableSubsetService.class)).runQuery(query);
		List<IBuildableSubsetHandle> buildableSubsetHandles = 
			new ArrayList<IBuildableSubsetHandle>();
		try {
			for (SelectResult selectResult : selectResults) {
				buildableSubsetHandles.add(new BuildableSubsetHandle(selectResult));
			}
			return buildableSubsetHandles;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Same as getAllOldModelBuildableSubsetHandlesFromJFS, but with the query for all subsets;
	 * used by the team-subset migration.
	 */
	private List<IBuildableSubsetHandle> 
		getAllBuildableSubsetHandlesFromJFS() throws TeamRepositoryException {
		String query = BuildableSubsetQuery
				.getAllBuildableSubsetsQuery();
		IQueryResults selectResults = ((IBuildableSubsetService) this
				.getService(IBuildableSubsetService.class)).runQuery(query);
		List<IBuildableSubsetHandle> buildableSubsetHandles = 
			new ArrayList<IBuildableSubsetHandle>();
		try {
			for (SelectResult selectResult : selectResults) {
				buildableSubsetHandles.add(new BuildableSubsetHandle(selectResult));
			}
			return buildableSubsetHandles;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	
	/**
	 * The first call queries every process area. The first page is requested with size
	 * Integer.MAX_VALUE, and any further pages in blocks of 512 until hasNext is false. The list
	 * is cached in fProcessAreas and the same list is returned on later calls.
	 */
	private List<IProcessAreaHandle> getAllProcessAreas() throws TeamRepositoryException {
		if (fProcessAreas == null) {
			List<IProcessAreaHandle> processAreaHandles = new ArrayList<IProcessAreaHandle>();
			IQueryService queryService = (IQueryService) getService( IQueryService.class );
			BaseProcessAreaQueryModel.ProcessAreaQueryModel queryModel
			    = BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT;
			IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
			IItemQueryPage queryPage = queryService.queryItems( query, new IProcessAreaHandle[0], Integer.MAX_VALUE);
			IItemHandle[] itemHandles = queryPage.handlesAsArray();
			for( IItemHandle itemHandle : itemHandles ) {
				processAreaHandles.add((IProcessAreaHandle) itemHandle);
			}
			while( queryPage.hasNext() ) {
				queryPage = (IItemQueryPage) queryService.fetchPage( queryPage.getToken(), queryPage.getNextStartPosition(), 512 );
				itemHandles = queryPage.handlesAsArray();
				for( IItemHandle itemHandle : itemHandles ) {
					processAreaHandles.add((IProcessAreaHandle) itemHandle);
				}
			}
			fProcessAreas = processAreaHandles;
		}
		return this.fProcessAreas;
	}
	

	/**
	 * Queries build definitions whose process area is in a one-element input list holding
	 * processAreaHandle. One input argument is made per handle, so the _in predicate lines up with
	 * the array passed to queryItems. When debug logging is on, each definition is also fetched so
	 * its id can be appended to the logged text.
	 */
	private List<IBuildDefinitionHandle> getBuildDefinitions(
			IProcessAreaHandle processAreaHandle)
			throws TeamRepositoryException {
		IProcessAreaHandle[] processAreaHandles = new IProcessAreaHandle[1];
		processAreaHandles[0] = processAreaHandle;
		StringBuffer text = new StringBuffer();
		BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel buildDefinitionQueryModel = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY
				.newInstance(buildDefinitionQueryModel);
		IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[processAreaHandles.length];
		for (int i = 0; i < processAreaHandles.length; i++) {
			itemHandleArgs[i] = query.newItemHandleArg();
		}
		IPredicate filter = buildDefinitionQueryModel.processArea()._in(
				itemHandleArgs);
		query.filter(filter);
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		IItemQueryPage queryPage = queryService.queryItems(query,
				processAreaHandles, Integer.MAX_VALUE);
		IItemHandle[] itemHandles = queryPage.handlesAsArray();
		List<IBuildDefinitionHandle> buildDefinitionHandles = new ArrayList<IBuildDefinitionHandle>();
		for (IItemHandle itemHandle : itemHandles) {
			buildDefinitionHandles.add((IBuildDefinitionHandle) itemHandle);
			if (logger.isDebugEnabled()) {
				IBuildDefinition buildDefinition = (IBuildDefinition) ((IRepositoryItemService) getService(IRepositoryItemService.class))
						.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
			
				text.append(buildDefinition.getId());
			}
		}
		// text is empty unless debug logging is enabled.
		logger.debug(text);
		return buildDefinitionHandles;
	}
	

	/**
	 * Resolves the id of the workspace UUID property for this definition through
	 * DependencyBuildPropertyFactory, reads it, and turns its value into a workspace handle.
	 * Returns null when the property is absent, or when fetching the definition throws
	 * TeamRepositoryException, which is printed and swallowed.
	 */
	private IWorkspaceHandle getWorkspaceHandleFromBuildDefinition(
			IBuildDefinitionHandle bdHandle) {
		IWorkspaceHandle wsHandle = null;
		try {
			IBuildDefinition buildDefinition = (IBuildDefinition) ((IRepositoryItemService) getService(IRepositoryItemService.class))
					.fetchItem(bdHandle, IRepositoryItemService.COMPLETE);
			String wsPropertyId = DependencyBuildPropertyFactory.getInstance()
					.resolvePropertyId(
							"teamz.scm.workspaceUUID", //$NON-NLS-1$
							buildDefinition);
			IBuildProperty buildProperty = buildDefinition
					.getProperty(wsPropertyId);
			if (buildProperty == null) {
				return null;
			}
			wsHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
					UUID.valueOf(buildProperty.getValue()), null);
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
		return wsHandle;
	}
	
	/**
	 * Empty namespace-aware document; toXML builds the mapping XML on it.
	 */
	private Document newDocument() throws ParserConfigurationException,
	UnsupportedEncodingException, SAXException, IOException {
		return this.newDocument(null);
	}
	
	/**
	 * Uses a namespace-aware builder. Non-null content is encoded as UTF-8 bytes and parsed, while
	 * null gives an empty document.
	 */
	private Document newDocument(String xmlContent)
			throws ParserConfigurationException, UnsupportedEncodingException,
			SAXException, IOException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		if (xmlContent == null) {
			return documentBuilderFactory.newDocumentBuilder().newDocument();
		} else {
			return documentBuilderFactory.newDocumentBuilder().parse(
					new ByteArrayInputStream(xmlContent.getBytes(UTF_8)));
		}
	}
	
	/**
	 * Serializes with indentation on and an indent width of three, decoding the bytes as UTF-8.
	 * The buffer starts at 4096 bytes and grows as needed, and the stream is closed in finally
	 * with close errors ignored.
	 */
	private String transformToString(Document document)
			throws TransformerConfigurationException,
			TransformerFactoryConfigurationError, TransformerException,
			UnsupportedEncodingException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
				DEFAULT_BUFFER_SIZE);
		try {
			Result result = new StreamResult(outputStream);
			Source source = new DOMSource(document);
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, YES);
			transformer.setOutputProperty(INDENT_AMOUNT, THREE);
			transformer.transform(source, result);
			String content = outputStream.toString(UTF_8);
			return content;
		} finally {
			try {
				outputStream.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
	
	/**
	 * Read-modify-write of the whole mapping store. All stored mappings are read, the new pair is
	 * added or replaces the entry for oldSlug, and the full map is written back.
	 */
	private void updateSlugMappsToJFS(String oldSlug, String newSlug, 
			JfsBuildableSubsetClient client)
			throws TeamRepositoryException {
		Map<String, String> slugMappings = new HashMap<String, String>();
		slugMappings = getBuildableSubsetSlugMapps();
		slugMappings.put(oldSlug, newSlug);
		this.saveSlugMappsToJFS(slugMappings, client);
	}
	
	/**
	 * Serializes the map to RDF/XML and hands it to the client's mapping create call.
	 */
	private void saveSlugMappsToJFS(Map<String, String> slugMappings, 
			JfsBuildableSubsetClient client) throws TeamRepositoryException {
		String slugMappingXMLString = toXML(slugMappings);
		client.createNewBuildableSubsetMappings(slugMappingXMLString);		
	}	
	
	
	/**
	 * A null map produces a document with no root element; otherwise the result is an rdf:RDF root
	 * with one child per entry. Any DOM or transformer error becomes TeamRepositoryException.
	 */
	private String toXML(Map<String, String> slugMappings)
		throws TeamRepositoryException {
		try {
			Document doc = newDocument();
			if (slugMappings != null) {
				Element rdfElement = convertToRdfElement(doc);
				mappingToXML(rdfElement, doc, slugMappings);
			}
			return transformToString(doc);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * For each entry, appends a bsm:BuildableSubsetSlugMapping element holding bsm:oldSlug and
	 * bsm:newSlug text children; e.g. old a and new b give oldSlug text a and newSlug text b. The
	 * order follows HashMap iteration.
	 */
	private void mappingToXML(Element parent, Document doc, Map<String, String> slugMappings) {
		Iterator<String> iterator = slugMappings.keySet().iterator();
		while (iterator.hasNext()) {
			String oldSlug = iterator.next();
			String newSlug = slugMappings.get(oldSlug);
			Element mElement = doc.createElement(BSM_PREFIX + BUILDABLE_SUBSET_SLUG_MAPPING);
			Element mOldSlugElement = doc.createElement(BSM_PREFIX + OLD_SLUG);
			mOldSlugElement.setTextContent(oldSlug);
			Element mNewSlugElement = doc.createElement(BSM_PREFIX + NEW_SLUG);
			mNewSlugElement.setTextContent(newSlug);
			mElement.appendChild(mOldSlugElement);
			mElement.appendChild(mNewSlugElement);
			parent.appendChild(mElement);			
		}
	}
	
	/**
	 * Creates the rdf:RDF root in the RDF namespace, sets its prefix and attaches it as the
	 * document element. It then declares xmlns:rdf and xmlns:bsm with their namespace URIs as
	 * attributes in the XMLNS namespace.
	 */
	private Element convertToRdfElement(Document doc) {
		Element rdfElement = doc.createElementNS(RDF_RDF_TAG
				.getNamespace(), 
				RDF_RDF_TAG.getTagName());
		rdfElement.setPrefix(RDF_RDF_TAG.getPrefix());
		doc.appendChild(rdfElement);
		
		Attr attrRdf = doc.createAttributeNS(
				XMLNS_NAMESPACE.getNamespace(), 
				(new StringBuffer(XMLNS_NAMESPACE.getPrefix()))
					.append(COLON)
					.append(RDF_NAMESPACE.getPrefix())
					.toString());
		attrRdf.setValue(RDF_NAMESPACE.getNamespace());
		rdfElement.setAttributeNode(attrRdf);
		
		Attr attrMappings = doc.createAttributeNS(
				XMLNS_NAMESPACE.getNamespace(), 
				(new StringBuffer(XMLNS_NAMESPACE.getPrefix()))
					.append(COLON)
					.append(MAPPING_NAMESPACE.getPrefix())
					.toString());
		attrMappings.setValue(MAPPING_NAMESPACE.getNamespace());
		rdfElement.setAttributeNode(attrMappings);	
		
		return rdfElement;
	}

	/**
	 * Rewrites every stored subset as public with no owner. Each handle's label and build
	 * definition UUID give the slug used to fetch the full subset. Only the first update can wait
	 * out 403 errors, and any error stops the whole run after logging.
	 */
	public void migrateAllBuildableSubsetsToTeamSubsets() throws TeamRepositoryException {
		List<IBuildableSubsetHandle> buildableSubsetHandles = this.getAllBuildableSubsetHandlesFromJFS();
		
		try {
			JfsBuildableSubsetClient client = makeJfsClient();
			int numTrials = 1;
			for (IBuildableSubsetHandle buildableSubsetHandle : buildableSubsetHandles) {
				String slug = BuildableSubsetUtil.getSlug(
						buildableSubsetHandle.getLabel(), 
						buildableSubsetHandle.getBuildDefinitionId().getUuidValue());
				IBuildableSubset oldSubset = new BuildableSubset();
				oldSubset = client.retrieveBuildableSubset(slug);
				oldSubset.setOwnerID(null);
				oldSubset.setVisibility(IBuildableSubset.Visibility.PUBLIC);
				this.updateBuildableSubsetWithLicenseCheck(oldSubset, client, numTrials);
				// e.g. the counter 1 becomes 121 after the first subset, so later 403s are thrown
				// at once. Increments made inside updateBuildableSubsetWithLicenseCheck do not
				// change this local value.
				if (numTrials <= MAX_NUM_OF_TRIALS_WAITING_FOR_LICENSE) {
					numTrials = MAX_NUM_OF_TRIALS_WAITING_FOR_LICENSE + 1; 
				}					
			}
		} catch (Exception e) {
			logger.error("Error migrating build subsets to team subsets", e); //$NON-NLS-1$
			throw new TeamRepositoryException(e);
		}
	}
	
	
	/**
	 * Same recursive 403 retry scheme as deleteOldSubsetWithTrials, applied to updating the subset
	 * at its new-model slug. Any other error, or a 403 past the cap, is rethrown.
	 */
	private void updateBuildableSubsetWithLicenseCheck(IBuildableSubset subset, 
			JfsBuildableSubsetClient client, int numTrials) throws Exception {
		try {
			client.updateBuildableSubset(subset, subset.getNewSlug());
		} catch (Exception e) {
				if (numTrials > MAX_NUM_OF_TRIALS_WAITING_FOR_LICENSE ||
					!client.getJfsClientUtil().isError(e, 403)) 
				{
					throw e;
				}
				else {
					logger.debug("We get 403 forbidden error while update build subset '" + 
							subset.getLabel() +						
									"' so get the license and retry - current retry is: " + numTrials); //$NON-NLS-1$
					this.goThroughEachKnownLicenses();
					numTrials++;
					this.sleep(1);
					updateBuildableSubsetWithLicenseCheck(subset, client, numTrials);
				}
		}
	}
}
