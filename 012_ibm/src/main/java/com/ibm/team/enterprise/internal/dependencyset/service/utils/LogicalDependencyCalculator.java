/*
 * Works out the logical dependencies of one file being built by querying dependency metadata
 * scoped to the stream that the build workspace flows to. getDependencies resolves that stream
 * through getWorkspaceStream, builds a SPARQL query with getPhysicalDependenciesQuery and runs it
 * against a baseline URL. It parses the returned feed, keeps rows whose reference type is one of
 * the language definition's dependency types, and resolves any matching indexed file, possibly in
 * another component. A caller-supplied set of file slugs is shared across calls: files whose query
 * returned nothing are added to it, and later calls for those files return null without querying.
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
	private Map<String, String> fBuildProperties;
	private String fPublicRepositoryURI;
	/**
	 * When true, the optional index lookup matches on logical name alone and drops the file-type
	 * condition, so files of any type can satisfy a dependency.
	 */
	private boolean fIgnoreFileTypeWhenSearchingForDependencies;
	
	/** logger */
	public static Log logger = LogFactory.getLog(LogicalDependencyCalculator.class);
	
	public LogicalDependencyCalculator(IDependencyQueryService dependencyQueryService,
			IRepositoryItemService repositoryItemService, IScmService scmService,
			IServerSideVersionedContentService serverSideVersionedContentService,
			Map<String, String> buildProperties, String publicRepositoryURI, boolean ignoreFileTypeWhenSearchingForDependencies) {
		// The build properties map is kept by reference and read on every getDependencies call, so
		// its current contents at call time decide logging, baseline URL and last-modified values.
		fDependencyQueryService = dependencyQueryService;
		fRepositoryItemService = repositoryItemService;
		fSCMService = scmService;
		fServerSideVersionedContentService = serverSideVersionedContentService;
		fBuildProperties = buildProperties;
		fPublicRepositoryURI = publicRepositoryURI;
		fIgnoreFileTypeWhenSearchingForDependencies=ignoreFileTypeWhenSearchingForDependencies;
	}
	
	/**
	 * Returns the logical dependencies of the given versionable in the workspace/component passed in, each mapped to its matches. Returns null if no dependencies are found.
	 * 
	 * @param versionable File of item being built.
	 * @param configurationUtility The configuration utility context
	 * @param languageDefinition language definition
	 * @param dependingFileName dependentFile
	 * @param versionableCacheUtility versionableCacheUtility
	 * @return a map of the logical dependencies found for the file and component passed in to their matches.
	 * @throws TeamRepositoryException
	 */
	public Map<ILogicalDependency, List<DependencyMatch>> getDependencies(IVersionable versionable, IConfigurationUtility configurationUtility, ILanguageDefinition languageDefinition,
			String dependingFileName, VersionableCacheUtility versionableCacheUtility, PrintWriter buildLog, Set<String> fFilesNoDependencyCache) throws TeamRepositoryException{
		logger.debug(new StringBuilder("Entering LogicalDependencyCalculator.getDependencies for ").append(versionable.getName()).toString());

		String performanceLoggingLogicalDependencyCalculator = fBuildProperties.get("team.enterprise.build.logging.LogincalDependencyCalculator");
		// Boolean.valueOf yields false for a missing property or any value other than "true"
		// (ignoring case), so perfCounter stays null and every use of it is guarded by this flag.
		Boolean performanceLogging = Boolean.valueOf(performanceLoggingLogicalDependencyCalculator);
		final PerfCounter perfCounter = performanceLogging ? PerfCounter.makeCounter(buildLog, logger, "LogicalDependencyCalculator") : null;
		String pcGetDependencies = new StringBuilder("getDependencies for ").append(versionable.getName()).toString();
		if(performanceLogging) perfCounter.start(pcGetDependencies);
		
		Map<ILogicalDependency, List<DependencyMatch>> dependencies = new HashMap<ILogicalDependency, List<DependencyMatch>>();
		// The full file item is fetched through the cache because its item ID is needed to build
		// the slug and resource URI.
		IFileItem fileItem = (IFileItem)versionableCacheUtility.fetchVersionable(configurationUtility, versionable);
		IWorkspace stream = getWorkspaceStream(configurationUtility.getWorkspace());
		
		// A workspace with no default accept flow to a stream gives null here, and the caller then
		// gets null rather than an empty map.
		if (stream == null) {
			logger.debug("Workspace does not flow to a stream.");
			return null;
		}
		
		// The slug serves both as the key in the shared no-dependency set and as the last segment
		// of the file's resource URI.
		String fileSlug = ResourceUtil.getSCDSlug(fileItem.getItemId().getUuidValue(), null, null);
		String fileResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + fileSlug;

		// A slug recorded by an earlier call means that call's query found nothing, so the query
		// is skipped for this file.
		if (fFilesNoDependencyCache.contains(fileSlug)) {
			String pcRunSelectQuery = new StringBuilder("No need to query for ").append(fileResourceURI).toString();
			logger.debug(pcRunSelectQuery);
			return null;
		}
		
		// An explicit baseline URL property wins; otherwise the URL is built by appending the
		// storage path and the stream's item ID to the public URI, which therefore must already
		// end with a path separator.
		String baselineURL = fBuildProperties.get("team.enterprise.dependencyBaselineURL");
		if (baselineURL == null) {
			logger.debug("baseline URL is being built from stream - using public URI to build URL: "+ fPublicRepositoryURI );
			baselineURL = fPublicRepositoryURI +  "storage" + '/' +  "team_enterprise_scd" + "/_itemId=" + stream.getItemId().getUuidValue();
		}
		// The last-modified value may be null when the property is absent; it is passed to the
		// query service unchanged.
		String  baselineLastModified = fBuildProperties.get("team.enterprise.dependencyBaselineLastModified");
		logger.debug("FileReourceURI: " +fileResourceURI);
		logger.debug("BaselineURL: " +baselineURL);
		logger.debug("Last Modified: " +baselineLastModified);

		String pcRunSelectQuery = new StringBuilder("runSELECTQueryWithModifiedSince for ").append(fileResourceURI).toString();
		if(performanceLogging) perfCounter.start(pcRunSelectQuery);
		String results = fDependencyQueryService.runSELECTQueryWithModifiedSince(getPhysicalDependenciesQuery(fileResourceURI), baselineURL, baselineLastModified);
		if(performanceLogging) perfCounter.stop(pcRunSelectQuery);

		// A null result marks the file in the shared set so later builds in the same run skip the
		// query.
		if (results == null){
			if (!fFilesNoDependencyCache.contains(fileSlug)) {
				fFilesNoDependencyCache.add(fileSlug);
				logger.debug(new StringBuilder("Add the file ").append(fileItem.getName()).append(" to the no dependency cache").toString());
			}
			logger.debug("Query results = null");
			if(performanceLogging) perfCounter.stop(pcGetDependencies);
			return null;
		}
		logger.debug("Query results = " + results);
		List<SelectResult> selectResults = null;
		try{
			SelectResultFeedParser parser = new SelectResultFeedParser();		
			// The result string is encoded as UTF-8 before parsing; encoding or parse failures are
			// rethrown as TeamRepositoryException carrying only the original message.
			selectResults = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8")));
			
			// An empty result set is handled like a null result: the file is cached as having no
			// dependencies and null is returned.
			if (selectResults.size() == 0){
				logger.debug(new StringBuilder("No selectResults returned for ").append(versionable.getName()).append(".").toString());
				
				if (!fFilesNoDependencyCache.contains(fileSlug)) {
					fFilesNoDependencyCache.add(fileSlug);
					logger.debug(new StringBuilder("Add the file ").append(fileItem.getName()).append(" to the no dependency cache").toString());
				}
				
				if(performanceLogging) perfCounter.stop(pcGetDependencies);
				return null;
				
			}
		}catch (Exception e){
			throw new TeamRepositoryException(e.getMessage());
		}
		
		// Each row pairs one dependency with at most one indexed file, so the same logical
		// dependency can arrive in several rows, one per matching file.
		for (SelectResult selectResult : selectResults){ 		
			List<Binding> bindings = selectResult.getBindings();
			String logicalName = null;
			String fileType = null;
			String referenceType = null;
			String ddName = null;
			String fileItemId = null;
			String componentId = null;
			String filePath = null;
			// Bindings are matched by variable name; any variable absent from a row, such as the
			// optional index fields when nothing matched, stays null.
			for (Binding binding : bindings){
				if (binding.getName().equals("dependencyLogicalName")){
					logicalName = binding.getValue();
				}else 
				if (binding.getName().equals("dependencyFileType")){
					fileType = binding.getValue();
				}else 
				if (binding.getName().equals("dependencyReferenceType")){
					referenceType = binding.getValue();
				}else 
				if (binding.getName().equals("dependencyPath")){
					ddName = binding.getValue();
				}else 
				if (binding.getName().equals("fileItemId")){
					fileItemId = binding.getValue();
				}else 
				if (binding.getName().equals("componentId")){
					componentId = binding.getValue();
				}else 
				if (binding.getName().equals("filePath")){
					filePath = binding.getValue();
				}
			}
			// Rows whose reference type the language definition does not list are logged and
			// dropped, so they never appear in the returned map.
			if (isSupportedType(referenceType, languageDefinition)){
				logger.debug(new StringBuilder("Added ").append(logicalName).append(" to logical dependencies found.").toString());
				// Whether this row joins an existing entry is decided by containsKey, so grouping
				// of rows follows LogicalDependency's equality.
				LogicalDependency logicalDependency = new LogicalDependency(logicalName, referenceType, fileType, ddName);
				DependencyMatch dependencyMatch = null;				
				// A null file item ID means the optional index lookup found no file, and the
				// dependency is recorded with no match.
				if (fileItemId != null){	
				  IFileItemHandle fileItemHandle = (IFileItemHandle)IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileItemId), null);
					IVersionable dependencyFile = null;
					IConfigurationUtility config = configurationUtility;
					// When the matched file lives in a different component than the one being
					// built, a configuration for that component in the same workspace is created
					// so the fetch resolves against it.
					if (!configurationUtility.getComponentHandle().getItemId().getUuidValue().equals(componentId)){
						IComponentHandle componentHandle = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentId), null);
						config = new ConfigurationUtility(componentHandle, fSCMService, fServerSideVersionedContentService, configurationUtility.getWorkspace());	
					}
					try{
					  dependencyFile = versionableCacheUtility.fetchVersionable(config, fileItemHandle);
					  if(dependencyFile != null) {
						// A fetched file with an empty name is treated as the index being out of
						// sync with source control, and the raw query results are appended to the
						// error message.
						if(dependencyFile.getName().equals("")){
							throw new DependencySetException(Messages.getString("LogicalDependencyCalculator.OUT_OF_SYNC")+results); //$NON-NLS-1$
						}else{
							logger.debug(new StringBuilder("Added ").append(dependencyFile.getName()).append(",").append(dependencyFile.getItemId().getUuidValue()).append(" to match list.").toString());
							dependencyMatch = new DependencyMatch(dependencyFile, config);
						}
					  }
					}catch(ComponentNotInWorkspaceException e){
						throw new DependencySetException(NLS.bind(Messages.getString("LogicalDependencyCalculator.INVALID_COMPONENT"),filePath, new Object[]{dependingFileName}));
					}
				}
				
				// The first row for a logical dependency always creates its list, even without a
				// match, so an unresolved dependency appears as a key with an empty list.
				if (dependencies.containsKey(logicalDependency)) {
					if (dependencyMatch != null) {
					  dependencies.get(logicalDependency).add(dependencyMatch);
					}
				}else { 
					List<DependencyMatch> matches = new ArrayList<DependencyMatch>();
					dependencies.put(logicalDependency, matches);
					if (dependencyMatch != null) {
					  matches.add(dependencyMatch);
					}
				}
			}else{
				logger.debug(new StringBuilder("Did not add ").append(logicalName).append(" to logical dependencies found. The type ").append(referenceType).append(" is not supported in the language definition ").append(languageDefinition.getName()).toString());
			}
		}
		logger.debug("Exiting LogicalDependencyCalculator.getDependencies");
		if(performanceLogging) perfCounter.stop(pcGetDependencies);
		return dependencies;
	}
	
	/**
	 * Return stream associated with given workspace.
	 * @param iWorkspace the workspace or stream to get the stream for.
	 * @return the stream that given workspace is associated with or null if workspace does not flow to a stream.
	 * @throws TeamRepositoryException
	 */
	public IWorkspace getWorkspaceStream(IWorkspace iWorkspace) throws TeamRepositoryException{
		// A stream is its own stream, so it is returned without any repository fetch.
		if (iWorkspace.isStream())
			return iWorkspace;
		
		IWorkspace stream = null;
		// Only the default accept flow is followed; if its target is a workspace rather than a
		// stream, null is returned.
		Workspace workspace = (Workspace)iWorkspace;
		CurrentFlows flows = workspace.getCurrentFlows();
		if (flows != null) {
			UUID defaultFlow = flows.getDefaultAcceptFlow();
			if (defaultFlow != null) {
				IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle)(IWorkspace.ITEM_TYPE).createItemHandle(defaultFlow, null);
				if (flowTargetHandle != null) {
					// Only the stream property is requested because isStream is the sole thing
					// read from the fetched target.
					IWorkspace flowTarget = (IWorkspace)fRepositoryItemService.fetchItem(flowTargetHandle, new String[] {IWorkspace.STREAM_PROPERTY});
					if (flowTarget.isStream()) {
						stream = flowTarget;
					}
				}
			}
		}
		return stream;
	}
	
	
	/**
	 * Returns true if the logical dependency type passed in is in the language definition. if not, this dependency will be ignored.
	 * @param type type of dependency eg COBOL_CALL, COBOL_COPY
	 * @param langDef language definition
	 * @return true if the type is supported by the language definition
	 */
	private boolean isSupportedType(String type, ILanguageDefinition langDef){
		// Names are compared exactly and case-sensitively; a null reference type never matches, so
		// rows lacking that binding are dropped.
		List<IDependencyType> types = langDef.getDependencyTypes();
		for (IDependencyType dependencyType : types){
			if (dependencyType.getName().equals(type)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Query to get the physical dependencies that this file has. these physical dependencies will be translated into logical dependencies.
	 * @param fileResourceURI the source file to get the physical dependencies for
	 * @return the SPARQL query
	 */
	private String getPhysicalDependenciesQuery(String fileResourceURI){
		
		// The query selects the file's dependencies whose four properties lie in one named graph,
		// excludes any flagged ignoreInBuild, and optionally joins index entries with the same
		// logical name to obtain the matching file's item ID, component ID and path.
		StringBuffer buffer = new StringBuffer();
		buffer.append("PREFIX dep: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/> \n");
		buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n");
		buffer.append("SELECT DISTINCT ?dependencyLogicalName ?dependencyReferenceType ?dependencyFileType ?dependencyPath ?fileItemId ?componentId ?filePath\n");
		buffer.append(" WHERE { \n  ");
		buffer.append("     <"+fileResourceURI+"> dep:dependency ?dependency.\n");
		buffer.append("     GRAPH ?g {");
		buffer.append("     ?dependency dep:dependencyLogicalName ?dependencyLogicalName.\n");
		buffer.append("     ?dependency dep:dependencyReferenceType ?dependencyReferenceType.\n");
		buffer.append("     ?dependency dep:dependencyFileType ?dependencyFileType.\n");
		buffer.append("     ?dependency dep:dependencyPath ?dependencyPath.\n");
		buffer.append("     FILTER NOT EXISTS {?dependency dep:ignoreInBuild ?ignoreInBuild}\n");
		buffer.append("     }\n");
		buffer.append("   OPTIONAL \n");
		buffer.append("     {\n");
		buffer.append("       ?zindex dep:logicalName ?dependencyLogicalName. \n");
		// Omitting this triple lets an index entry match a dependency on logical name alone, which
		// is what the ignore-file-type setting requests.
		if (!fIgnoreFileTypeWhenSearchingForDependencies) {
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
