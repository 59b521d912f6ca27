/*
 * Finds the logical dependencies of one source file by running a SPARQL SELECT query against a
 * dependency index, then maps each LogicalDependency to the files it resolved to. getDependencies
 * first resolves the stream the workspace flows to and skips files already in the caller's
 * no-dependency cache. It then builds the baseline URL, runs the query built by
 * getPhysicalDependenciesQuery and parses the result feed. Rows whose reference type the language
 * definition does not list are dropped. For the rest, a resolved file item id is fetched through
 * the versionable cache, using a per-component configuration when the file lives in another
 * component. The caller-owned no-dependency cache is the only state kept across calls.
 */
package com.ibm.team.enterprise.internal.dependencyset.service.utils;

import com.ibm.team.enterprise.common.PerfCounter;
import com.ibm.team.enterprise.build.common.dependencyset.DependencySetException;
import com.ibm.team.enterprise.build.common.dependencyset.ILogicalDependency;
import com.ibm.team.enterprise.dependencyset.service.DependencyMatch;
import com.ibm.team.enterprise.dependencyset.service.nls.Messages;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.enterprise.systemdefinition.common.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogicalDependencyCalculator {

	private IDependencyQueryService fDependencyQueryService;
	private IRepositoryItemService fRepositoryItemService;
	private IScmService fSCMService;
	private IServerSideVersionedContentService fServerSideVersionedContentService;
	/**
	 * Read on every call for three values: the performance logging switch, the dependency baseline
	 * URL and its last-modified value.
	 */
	private Map<String, String> fBuildProperties;
	private String fPublicRepositoryURI;
	/**
	 * When true, the generated query matches indexed files on logical name alone and does not also
	 * require the file type to agree.
	 */
	private boolean fIgnoreFileTypeWhenSearchingForDependencies;
	
	
	public static Log logger = LogFactory.getLog(LogicalDependencyCalculator.class);

	public LogicalDependencyCalculator(IDependencyQueryService dependencyQueryService, IRepositoryItemService repositoryItemService, IScmService scmService,
			IServerSideVersionedContentService serverSideVersionedContentService, Map<String, String> buildProperties, String publicRepositoryURI, 
			boolean ignoreFileTypeWhenSearchingForDependencies) {
		this.fDependencyQueryService = dependencyQueryService;
		this.fRepositoryItemService = repositoryItemService;
		this.fSCMService = scmService;
		this.fServerSideVersionedContentService = serverSideVersionedContentService;
		this.fBuildProperties = buildProperties;
		this.fPublicRepositoryURI = publicRepositoryURI;
		this.fIgnoreFileTypeWhenSearchingForDependencies = ignoreFileTypeWhenSearchingForDependencies;
	}

	
	/**
	 * Get the logical dependencies of the given file using a SPARQL query.

	 * @param versionable
	 *            file for getting potential dependencies
	 * @param configurationUtility
	 *            - this is passed so we can access the loaded workspace's component.
	 * @param languageDefinition
	 *            language definition whose dependency types are accepted
	 * @return map of unique logical dependencies for this file to their matches, or null if there are none.
	 * @throws TeamRepositoryException
	 *             If query fails.
	 */
	public Map<ILogicalDependency, List<DependencyMatch>> getDependencies(IVersionable versionable,
			IConfigurationUtility configurationUtility, ILanguageDefinition languageDefinition,
			String dependingFileName, VersionableCacheUtility versionableCacheUtility, PrintWriter buildLog, Set<String> fFilesNoDependencyCache) throws TeamRepositoryException {
		logger.debug("Entering LogicalDependencyCalculator.getDependencies for "+versionable.getName());
		
		// A missing or non-"true" property gives false, so perfCounter stays null; every later use
		// of perfCounter is guarded by the same flag.
		String performanceLoggingLogicalDependencyCalculator = fBuildProperties.get("team.enterprise.build.logging.LogincalDependencyCalculator");
		Boolean performanceLogging = Boolean.valueOf(performanceLoggingLogicalDependencyCalculator);
		PerfCounter perfCounter = null;
		if(performanceLogging){
			perfCounter = PerfCounter.makeCounter(buildLog, logger, "LogicalDependencyCalculator");
			
		}
		String pcGetDependencies = "getDependencies for " + versionable.getName();
		if(performanceLogging){
			perfCounter.start(pcGetDependencies);
		}
		
		Map<ILogicalDependency, List<DependencyMatch>> dependencies = new HashMap<ILogicalDependency, List<DependencyMatch>>();
		// The cast assumes the versionable is a file item; any other versionable type throws
		// ClassCastException here.
		IFileItem fileItem = (IFileItem) versionable;
		
		// Workspace must be stream. Get the stream it flows to.
		IWorkspace workspaceToUse = getWorkspaceStream(configurationUtility.getWorkspace());
		// Null means no dependencies to the caller; on this path the file is not added to the
		// no-dependency cache.
		if(workspaceToUse == null) {
			 logger.debug("Workspace does not flow to a stream.");
			 return null;
		 }
		
		// The slug keys both the RDF resource URI and the no-dependency cache, so a file whose
		// earlier query found nothing is skipped without querying again.
		String fileSlug = ResourceUtil.getSCDSlug(fileItem.getItemId().getUuidValue(), null, null);
		String fileResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + fileSlug;
		if (fFilesNoDependencyCache.contains(fileSlug)) {
			logger.debug(new StringBuilder("No need to query for ")
					.append(fileItem.getName()).toString());
			return null;
		}
		
		// An explicit baseline URL property wins; otherwise the URL is assembled from the public
		// repository URI and the stream's item id, with "storage" appended directly, so any
		// separator before it must come from fPublicRepositoryURI.
		String baselineURL = fBuildProperties.get("team.enterprise.dependencyBaselineURL");
		if (baselineURL == null) {
			// if baselineURL not set, build it from the stream.
			logger.debug("baseline URL is being built from stream - using public URI to build URL: "+fPublicRepositoryURI);
			baselineURL = fPublicRepositoryURI + "storage" + '/' + "team_enterprise_scd" + "/_itemId=" + workspaceToUse.getItemId().getUuidValue();
		} 
		// May be null when the property is absent; it is passed to the query service unchanged.
		String baselineLastModified = fBuildProperties.get("team.enterprise.dependencyBaselineLastModified");
		
		logger.debug("FileReourceURI: " + fileResourceURI);
		logger.debug("BaselineURL: " + baselineURL);
		logger.debug("Last Modified: " + baselineLastModified);
		
		String pcRunSelectQuery = "runSELECTQueryWithModifiedSince for " + fileResourceURI;
		if(performanceLogging){
			perfCounter.start(pcRunSelectQuery);
		}
		String results = fDependencyQueryService.runSELECTQueryWithModifiedSince(getPhysicalDependenciesQuery(fileResourceURI), baselineURL, baselineLastModified);
		if(performanceLogging){
			perfCounter.stop(pcRunSelectQuery);
		}
		
		// A null result, like an empty parsed result below, means no dependencies: the slug is
		// cached so later calls for this file return early, the outer counter is stopped and null
		// is returned.
		if (results == null) {
			if(!fFilesNoDependencyCache.contains(fileSlug)) {
				fFilesNoDependencyCache.add(fileSlug);
				logger.debug(new StringBuilder("Add the file ")
						.append(fileItem.getName())
						.append(" to the no dependency cache").toString());
			}
			logger.debug("Query results = null");
			if(performanceLogging){
				perfCounter.stop(pcGetDependencies);
			}
			return null;
		}
		logger.debug("Query results = " + results);
		
		// parse the query results
		List<SelectResult> selectResults = null;
		try {
		    SelectResultFeedParser parser = new SelectResultFeedParser();
		    // The result string is encoded as UTF-8 bytes for the parser; any parse or encoding
		    // exception is rethrown as a TeamRepositoryException carrying only its message.
		    selectResults = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8")));
		    if (selectResults.size() == 0) {
				logger.debug("No selectResults returned for "+versionable.getName()+".");
				if(!fFilesNoDependencyCache.contains(fileSlug)) {
					fFilesNoDependencyCache.add(fileSlug);
					logger.debug(new StringBuilder("Add the file ")
							.append(fileItem.getName())
							.append(" to the no dependency cache").toString());
				}
				if(performanceLogging){
					perfCounter.stop(pcGetDependencies);
				}
				return null;
			} 
		} catch (Exception e) {
			throw new TeamRepositoryException(e.getMessage());
		}
		

		// Each result row is one candidate. Bindings are matched by the variable names selected in
		// getPhysicalDependenciesQuery. Because of the query's OPTIONAL block, fileItemId,
		// componentId and filePath stay null when no indexed file resolves the logical name.
		for (SelectResult selectResult : selectResults) {
			List<Binding> bindings = selectResult.getBindings();
			String logicalName = null;
			String fileType = null;
			String referenceType = null;
			String ddName = null;
			String fileItemId = null;
			String componentId = null;
			String filePath = null;
			
			for (Binding binding : bindings) {
				if (binding.getName().equals("dependencyLogicalName")) {
					logicalName = binding.getValue();
				} else if (binding.getName().equals("dependencyFileType")) {
					fileType = binding.getValue();
				} else if (binding.getName().equals("dependencyReferenceType")) {
					referenceType = binding.getValue();
				} else if (binding.getName().equals("dependencyPath")) {
					// The dependencyPath binding is stored as ddName, which becomes the path of
					// the LogicalDependency and so part of its identity.
					ddName = binding.getValue();
				} else if (binding.getName().equals("fileItemId")) {
					fileItemId = binding.getValue();
				} else if (binding.getName().equals("componentId")) {
					componentId = binding.getValue();
				} else if (binding.getName().equals("filePath")) {
					filePath = binding.getValue();
				}
			}
			
			// Only reference types listed by the language definition are kept; a row with no
			// reference type never matches and is dropped.
			if (isSupportedType(referenceType, languageDefinition)) {
				logger.debug("Added " + logicalName + " to " + "logical dependencies found.");
				// LogicalDependency equality compares trimmed name, type, file type and path. Rows
				// that differ only in their resolved file therefore share one key and collect
				// their matches in one list.
				LogicalDependency logicalDependency = new LogicalDependency(logicalName, referenceType, fileType, ddName);
				
				DependencyMatch dependencyMatch = null;
				// With no fileItemId the dependency is still recorded, with an empty match list,
				// meaning the logical name resolved to no file.
				if (fileItemId != null) {
					// find file
					IFileItemHandle fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileItemId), null);
					IVersionable dependencyFile = null;
					// The dependency file may live in another component, so select
					// the configuration for its component.
					IConfigurationUtility config = configurationUtility;
					// componentId is compared with the current component's UUID string. When they
					// differ, a ConfigurationUtility for that component over the same workspace is
					// built so the fetch reads from the right component.
					if(!configurationUtility.getComponentHandle().getItemId().getUuidValue().equals(componentId)) {
						IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentId), null);
						config = new ConfigurationUtility(
								componentHandle, fSCMService,fServerSideVersionedContentService, configurationUtility.getWorkspace());
					}
					try {
						// fetchVersionable may return null; then no match is added, but the
						// logical dependency key is still recorded below.
						dependencyFile = versionableCacheUtility.fetchVersionable(config, fileItemHandle);
					
						if (dependencyFile != null) {
							// An empty name means the dependency data is out of sync with the repository.
							if(dependencyFile.getName().equals("")) {
								throw new DependencySetException(Messages.getString("LogicalDependencyCalculator.OUT_OF_SYNC")+results);
							}
							logger.debug("Added " + dependencyFile.getName() + "," + dependencyFile.getItemId().getUuidValue() + " to match list.");
							dependencyMatch = new DependencyMatch(dependencyFile, config);
						}
					}catch(ComponentNotInWorkspaceException ex) {
						// A component missing from the workspace is reported with the dependency's
						// file path and the depending file name.
						throw new DependencySetException(NLS.bind(Messages.getString("LogicalDependencyCalculator.INVALID_COMPONENT"),filePath,dependingFileName));
					}
				}

				// For a key already present only non-null matches are appended; a new key gets an
				// empty list first so unresolved dependencies still appear in the result.
				if (dependencies.containsKey(logicalDependency)) {
					if (dependencyMatch != null) {
						List<DependencyMatch> matched = dependencies.get(logicalDependency);
						matched.add(dependencyMatch);
					}
				} else {
					List<DependencyMatch> matched = new ArrayList<DependencyMatch>();
					dependencies.put(logicalDependency, matched);
					if (dependencyMatch != null) {
						matched.add(dependencyMatch);
					}
					
				}
			}else {
				logger.debug("Did not add " + logicalName + " to " + "logical dependencies found. The type "+referenceType+" is not supported in the language definition "+languageDefinition.getName());
			}
			
		}
		logger.debug("Exiting LogicalDependencyCalculator.getDependencies");
		if(performanceLogging){
			perfCounter.stop(pcGetDependencies);
		}
		// If every row was rejected by isSupportedType, this returns an empty map rather than
		// null, and the file is not added to the no-dependency cache.
		return dependencies;
	}

	
	/**
	 * Returns the workspace itself when it is a stream. Otherwise it follows the default accept
	 * flow and returns the target only if that target is a stream, else null. The fetch requests
	 * only the stream property, the one isStream reads.
	 */
	public IWorkspace getWorkspaceStream(IWorkspace iWorkspace) throws TeamRepositoryException {
		if(iWorkspace.isStream()){
			return iWorkspace;
		}
		IWorkspace stream = null;
		Workspace workspace = (Workspace) iWorkspace;
		CurrentFlows flows = workspace.getCurrentFlows();
		if(flows != null) {
			UUID defaultFlow = flows.getDefaultAcceptFlow();
			if(defaultFlow != null){
				IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(defaultFlow, null);
				if (flowTargetHandle != null) {
					IWorkspace flowTarget = (IWorkspace) fRepositoryItemService.fetchItem(flowTargetHandle, new String[]{ IWorkspace.STREAM_PROPERTY});
					if(flowTarget.isStream()){
						stream = flowTarget;
					}
				}
			}
		}
		return stream;
	}

	/**
	 * Linear scan comparing names with exact string equality; a null type never equals a name, so
	 * it returns false.
	 */
	private boolean isSupportedType(String type, ILanguageDefinition langDef) {
		List<IDependencyType> types = langDef.getDependencyTypes();
		for (IDependencyType dependencyType : types) {
			if(dependencyType.getName().equals(type)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds a SELECT DISTINCT query. The file's dependencies are read from any named graph, and
	 * those flagged ignoreInBuild are skipped. An OPTIONAL block then joins each logical name to
	 * an indexed file to supply fileItemId, componentId and filePath.
	 */
	private String getPhysicalDependenciesQuery(String fileResourceURI) {
		// Use General Dependency Query
		StringBuffer buffer = new StringBuffer();
		// Output what we're looking for.
		buffer.append(
				"PREFIX dep: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/> \n");
		buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n");
		buffer.append(
				"SELECT DISTINCT ?dependencyLogicalName ?dependencyReferenceType ?dependencyFileType ?dependencyPath ?fileItemId ?componentId ?filePath\n");
		// Selector
		buffer.append(" WHERE { \n  ");
		// Get all dependencies for the given file
		buffer.append("     <" + fileResourceURI + "> dep:dependency ?dependency.\n");
		// Bring in the graph that contains the dependency information
		buffer.append("     GRAPH ?g {");
		buffer.append("     ?dependency dep:dependencyLogicalName ?dependencyLogicalName.\n");
		buffer.append("     ?dependency dep:dependencyReferenceType ?dependencyReferenceType.\n");
		buffer.append("     ?dependency dep:dependencyFileType ?dependencyFileType.\n");
		buffer.append("     ?dependency dep:dependencyPath ?dependencyPath.\n");
		// Drops a dependency whenever any ignoreInBuild triple exists for it, whatever its value.
		buffer.append("     FILTER NOT EXISTS {?dependency dep:ignoreInBuild ?ignoreInBuild}\n");
		buffer.append("     }\n");
		
		// Gets us from when we had the logical dependency name down to a resource.
		buffer.append("   OPTIONAL \n");
		buffer.append("     {\n");
		buffer.append("       ?zindex dep:logicalName ?dependencyLogicalName. \n");
		// Types must match
		if(!this.fIgnoreFileTypeWhenSearchingForDependencies) {
			buffer.append("       ?zindex dep:fileType ?dependencyFileType. \n");
		}
		buffer.append("       ?zindex scm:fileItemId ?fileItemId. \n");
		buffer.append("       ?zindex scm:componentId ?componentId. \n");
		buffer.append("       ?zindex scm:filePath ?filePath. \n");
		buffer.append("     }\n");
		buffer.append("}\n");
		logger.debug("query:"+buffer);
		return buffer.toString();
	}
}
