package com.ibm.team.enterprise.internal.dependencyset.service.utils;

import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.common.PerfCounter;
import com.ibm.team.enterprise.build.common.dependencyset.DependencySetException;
import com.ibm.team.enterprise.build.common.dependencyset.ILogicalDependency;
import com.ibm.team.enterprise.dependencyset.service.DependencyMatch;
import com.ibm.team.enterprise.dependencyset.service.nls.Messages;
import com.ibm.team.enterprise.scd.common.model.IStreamDirectoryHandle;
import com.ibm.team.enterprise.scd.internal.common.model.query.BaseStreamDirectoryQueryModel;
import com.ibm.team.enterprise.scd.internal.service.InternalScdService;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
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

import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class calculates the physical dependencies of a file using information from the SCD
 */
public class LogicalDependencyCalculator {

	public static EnterpriseLog logger = new EnterpriseLog(LogicalDependencyCalculator.class);

	private IQueryService fQueryService;
	private IRepositoryItemService fRepositoryItemService;
	private IScmService fSCMService;
	private IServerSideVersionedContentService fServerSideVersionedContentService;
	private boolean fIgnoreFileTypeWhenSearchingForDependencies;
	private String fBaselineURL;
	private boolean fPerformanceLogging;
	protected PerfCounter fPerfCounter;
	
	
	/**
	 * Used to cache physical dependencies so that they can be accessed quickly. Similar
	 * logical dependencies will resolve to the same set of physical dependencies so
	 * this just limits the number of SCD queries we have to execute.
	 */
	private Map<ILogicalDependency, List<DependencyMatch>> physDependencyCache =
		new HashMap<ILogicalDependency, List<DependencyMatch>>();

	// Built lazily on first use
	private IDataQuery DEP_QUERY;
	
	
	/**
	 * fPerfCounter stays null unless tracing is enabled, and every use of it is guarded by
	 * fPerformanceLogging.
	 */
	public LogicalDependencyCalculator(IQueryService theQueryService, 
									   IRepositoryItemService itemService,
									   IScmService scmService,
									   IServerSideVersionedContentService serverSideVersionedContentService,
									   boolean ignoreFileTypeWhenSearchingForDependencies, 
									   String baselineURL,
									   PrintWriter buildLog,
									   boolean enablePerformanceTracing) {
		
		fRepositoryItemService = itemService;
		fSCMService = scmService;
		fServerSideVersionedContentService = serverSideVersionedContentService;
		fQueryService = theQueryService;
		fIgnoreFileTypeWhenSearchingForDependencies = ignoreFileTypeWhenSearchingForDependencies;
		fBaselineURL = baselineURL;
		fPerformanceLogging = enablePerformanceTracing;
		fPerfCounter = (fPerformanceLogging ? PerfCounter.makeCounter(buildLog, logger.getCcmLog(), "LogicalDependencyCalculator") : null);

	}
	
	/**
	 * fPerformanceLogging cannot be changed here, so a counter is recreated for the new build log
	 * only if tracing was enabled at construction.
	 */
	public void setLogging(boolean ignoreFileTypeWhenSearchingForDependencies, PrintWriter buildLog) {
		fPerfCounter = (fPerformanceLogging ? PerfCounter.makeCounter(buildLog, logger.getCcmLog(), "LogicalDependencyCalculator") : null);
		fIgnoreFileTypeWhenSearchingForDependencies = ignoreFileTypeWhenSearchingForDependencies;
	}
	
	/**
	 * Queries the SCD for the physical dependencies of a file in a workspace
	 * @param file - file for which physical dependencies are being queried
	 * @param configurationUtility
	 * @param languageDefinition
	 * @param dependingFileName
	 * @param versionableCacheUtility
	 * @param fFilesNoDependencyCache
	 * @return
	 * @throws TeamRepositoryException
	 */
	public Map<ILogicalDependency, List<DependencyMatch>> getDependencies(IVersionable file,
			IConfigurationUtility configurationUtility,
			ILanguageDefinition languageDefinition,
			String dependingFileName,
			VersionableCacheUtility versionableCacheUtility,
			Set<String> fFilesNoDependencyCache) throws TeamRepositoryException {
		
		// Returns null, not an empty map, when the item is not a file, the workspace has no
		// stream, the file is known to have no dependencies, or the SCD returns no rows. Every
		// return path stops the counter started below. The file's UUID is added to
		// fFilesNoDependencyCache when no rows come back, so later calls for that file skip the
		// query.
		logger.debug("Entering LogicalDependencyCalculator.getDependencies for " + file.getName()); //$NON-NLS-1$
		String pcGetDependencies = "getDependencies for " + file.getName(); //$NON-NLS-1$
		if (fPerformanceLogging) fPerfCounter.start(pcGetDependencies);

		Map<ILogicalDependency, List<DependencyMatch>> dependencies = new HashMap<ILogicalDependency, List<DependencyMatch>>();
		
		//not an error...does not make sense to query for dependencies on a directory.
		if (!(file instanceof IFileItem)) {
			if (fPerformanceLogging) fPerfCounter.stop(pcGetDependencies);
			return null;
		}
		
		IFileItem fileItem = (IFileItem)file;
		// The stream is used both for the baseline fallback and for the component entry lookup
		// when a dependency's component is not in the workspace.
		IWorkspace stream = getWorkspaceStream(configurationUtility.getWorkspace());
		
		if (stream == null) {
			logger.debug("Workspace does not flow to a stream."); //$NON-NLS-1$
			if (fPerformanceLogging) fPerfCounter.stop(pcGetDependencies);
			return null;  // Not build in stream.
		}
		
		//if it is in the list of files we know have no dependencies in the SCD, don't bother
		//querying, just return
		if (fFilesNoDependencyCache.contains(fileItem.getItemId().getUuidValue())) {
			logger.debug("No need to query for " + fileItem.getName()); //$NON-NLS-1$
			if (fPerformanceLogging) fPerfCounter.stop(pcGetDependencies);
			return null;
		}
		
		IStreamDirectoryHandle baseline = null;
		
		// A bad URL, or a handle that is not a stream directory, is only logged at debug level and
		// leaves baseline null, so the stream query below is used instead.
		try {
			//get baseline from the baseline URL, if one was given
			if (fBaselineURL != null) {
				Location reviewerbl = Location.location(new URI(fBaselineURL));
				baseline = (IStreamDirectoryHandle) reviewerbl.getItemHandle();
			}
		} catch (Exception e) {
			logger.debug("Failed to get Stream Directory handle from URL " + fBaselineURL, e); //$NON-NLS-1$
		}
		
		if (baseline == null) {
			logger.debug("baseline URL is being built from stream - querying with Stream ID: " + stream.getName()); //$NON-NLS-1$

			// With a page size of 1, only the first stream directory returned for the stream is
			// used.
			IItemQueryPage sdPage = fQueryService.queryItems(
					InternalScdService.getSDQueryNoBuildResult(), new Object[] {
							stream.getItemId() }, 1);

			if (sdPage.getResultSize() > 0) {
				baseline = (IStreamDirectoryHandle) sdPage.getItemHandles()
						.get(0);
			}
		}
		
		logger.debug("FileReourceURI: " + fileItem.getItemId().getUuidValue()); //$NON-NLS-1$
		logger.debug("Baseline: " + (baseline == null ? "null" : baseline.getItemId().getUuidValue())); //$NON-NLS-1$ //$NON-NLS-2$

		
		// query for the metadata for this file based on the current stream and file id
		String pcRunSelectQuery = "run query for " + fileItem.getItemId().getUuidValue(); //$NON-NLS-1$
		if (fPerformanceLogging) fPerfCounter.start(pcRunSelectQuery);
		// The argument order must match getDependenciesQuery: stream directory id, then file item
		// id. Rows arrive in pages of up to 512, and fetchNextPage below reads the rest.
		IDataQueryPage results = fQueryService.queryData(getDependenciesQuery(),
				new Object[] { baseline.getItemId(),
				fileItem.getItemId() }, 512);
		if (fPerformanceLogging) fPerfCounter.stop(pcRunSelectQuery);
		
		//no results
		if (results == null || results.getResultSize() == 0) {
			// The contains check only keeps the debug message to the first time the file is added.
			if (!fFilesNoDependencyCache.contains(fileItem.getItemId().getUuidValue())) {
				fFilesNoDependencyCache.add(fileItem.getItemId().getUuidValue());
				logger.debug("Add the file " + fileItem.getName() + " to the no dependency cache"); //$NON-NLS-1$
			}
			logger.debug("Query results = null"); //$NON-NLS-1$
			if (fPerformanceLogging) fPerfCounter.stop(pcGetDependencies);
			return null;
		}
	
		logger.debug("Query results size = " + results.getResultSize()); //$NON-NLS-1$
		
		List<ILogicalDependency> logicalDependencies = new ArrayList<ILogicalDependency>();

		// All pages are read into logicalDependencies before any physical lookup, so the first
		// query's paging is finished before the next query starts.
		do {
			// parse the data from the query
			for (int rows = 0; rows < results.getSize(); rows++)  {
				IDataRow data = results.getRow(rows);
				
				String depName = data.getString(0);
				String fileType = data.getString(1);
				String referenceType = data.getString(2);
				String filePath = data.getString(3);
				
				// The row columns are name, file type, reference type and path, but the
				// constructor takes reference type before file type.
				LogicalDependency logicalDependency = new LogicalDependency(depName, referenceType, fileType, filePath);
				logicalDependencies.add(logicalDependency);
			}
			
			results = (IDataQueryPage) fQueryService.fetchNextPage(results);
		} while (results != null);
		
		// query for physical dependencies for each logical name
		IDataQuery physQuery = getPhsyicalDependenciesQuery(fIgnoreFileTypeWhenSearchingForDependencies);
		
		// Rows equal as ILogicalDependency share one match list in the result map.
		for(ILogicalDependency logicalDependency : logicalDependencies) {
			if (isSupportedType(logicalDependency.getType(), languageDefinition)) {
				logger.debug("Added " + logicalDependency.getName() + " to logical dependencies found."); //$NON-NLS-1$
				
				List<DependencyMatch> matches;
				
				if (dependencies.containsKey(logicalDependency)) {
					matches = dependencies.get(logicalDependency);
				} else {
					matches = new ArrayList<DependencyMatch>();
					dependencies.put(logicalDependency, matches);
				}
				
				
				//check to see if we cached this already
				//search by name if we are ignoring file type when searching for dependency, otherwise we need name and file type
				LogicalDependency dependency = new LogicalDependency(logicalDependency.getName(), "", fIgnoreFileTypeWhenSearchingForDependencies ? "" : logicalDependency.getFileTypeCD(), ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// The cache key keeps only the name, plus the file type unless file types are
				// ignored. For example, two rows named "X" with different reference types or paths
				// are resolved by a single query.
				if (!physDependencyCache.containsKey(dependency)) {
					
					// create the argument list depending on the setting of ignore file type when searching for logical dependencies
					Object[] args;
					// These arguments must line up with getPhsyicalDependenciesQuery: stream
					// directory id, logical name, and the file type only when the query was built
					// with the file type predicate.
					if (fIgnoreFileTypeWhenSearchingForDependencies) {
						args = new Object[] { baseline.getItemId(), logicalDependency.getName()};
					} else {
						args = new Object[] { baseline.getItemId(), logicalDependency.getName(), logicalDependency.getFileTypeCD()};
					}
					
					String pcRunPhysQuery = "run physDep query for " + fileItem.getItemId().getUuidValue(); //$NON-NLS-1$
					if (fPerformanceLogging) fPerfCounter.start(pcRunPhysQuery);
					IDataQueryPage physResults = fQueryService.queryData(physQuery, args, 512);
					if (fPerformanceLogging) fPerfCounter.stop(pcRunPhysQuery);
					
					// Counts rows whose file could not be turned into a match; used below to
					// decide whether to fail.
					int outOfSynchNumberOfFiles = 0;
					ArrayList<String> outOfSynchFiles=new ArrayList<String>();
							
				
					do {
						
						for (int rows = 0; rows < physResults.getSize(); rows++)  {
							IDataRow data = physResults.getRow(rows);
							
							UUID fileItemId = data.getUUID(0);
							UUID componentId = data.getUUID(1);
							String filePath = data.getString(2);

							IFileItemHandle fileItemHandle = (IFileItemHandle)IFileItem.ITEM_TYPE.createItemHandle(fileItemId, null);
							
							IVersionable dependencyFile = null;
							
							IConfigurationUtility dependencyConfigurationUtility = configurationUtility;
							
							//only create a new ConfigurationUtility if the file is in another component
							if (!configurationUtility.getComponentHandle().getItemId().equals(componentId)) {
								IComponentHandle componentHandle = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(componentId, null);
								dependencyConfigurationUtility = new ConfigurationUtility(componentHandle, fSCMService, fServerSideVersionedContentService, configurationUtility.getWorkspace());
							}
							
							try {
								
								dependencyFile = versionableCacheUtility.fetchVersionable(dependencyConfigurationUtility, fileItemHandle);
								
								if (dependencyFile != null) {
								
									if (dependencyFile.getName().equals("")) //an empty name marks a file that is out of synch with the SCD
									{

										outOfSynchNumberOfFiles++;
										outOfSynchFiles.add(filePath);

										logger.warn("Found an out of synch file, file id = " + fileItemId.getUuidValue() //$NON-NLS-1$
												+ ", component id = " + componentId.getUuidValue() //$NON-NLS-1$ 
												+ ", file path = " + filePath //$NON-NLS-1$ 
										);


									} else {
									
										logger.debug("Added " + dependencyFile.getName() + "," + dependencyFile.getItemId().getUuidValue() + " to match list."); //$NON-NLS-1$
		
										DependencyMatch dependencyMatch = new DependencyMatch(dependencyFile, dependencyConfigurationUtility);
									
										matches.add(dependencyMatch);
									}
								}							
							} catch (ComponentNotInWorkspaceException e) {
								
								//component is not in build workspace
								IComponent comp = null;
								
								// This probe only logs when it succeeds, and the row adds no
								// match. If the component fetch or the component entry lookup
								// throws, the file counts as out of synch, and comp stays null
								// when the fetch itself failed.
								try {
									comp = (IComponent)fRepositoryItemService.fetchItem(dependencyConfigurationUtility.getComponentHandle(), new String[] { IComponent.NAME_PROPERTY });				
								
									logger.log(NLS.bind("Found a dependency which component is not in the build workspace:{0}  File id = {1}, file path = {2}, component = {3} ({4})", //$NON-NLS-1$
										new Object[]{System.lineSeparator(),
													 fileItemId.getUuidValue(), 
													 filePath,
													 comp.getName(),
													 componentId.getUuidValue()
												}, new Object[] {}));
									
									//at this point we have the component so we should be able to get the component entry (in SCD)
									fSCMService.getComponentEntry(stream, configurationUtility.getComponentHandle(), null); 
									
								} catch (ComponentNotInWorkspaceException | ItemNotFoundException e1) {
									
									outOfSynchNumberOfFiles++;
									outOfSynchFiles.add(filePath);
									
									//the component was deleted so must be out of synch
									if (comp == null) { 

									//report out of synch file
										logger.log(NLS.bind("The component for the dependency could not be found in the stream:{0}  Component with id = {1} for dependency file id = {2}, file path = {3}", //$NON-NLS-1$
												new Object[] {System.lineSeparator(),
															  componentId.getUuidValue(),
															  fileItemId.getUuidValue(),
															  filePath
											}, new Object[] {}));
									} else {
										logger.log(NLS.bind("The component for the dependency could not be found in the stream:{0}  Component = {1} ({2}) for dependency file id = {3}, file path = {4}", //$NON-NLS-1$
												new Object[] {System.lineSeparator(),
															  comp.getName(),
															  componentId.getUuidValue(),
															  fileItemId.getUuidValue(),
															  filePath
											}, new Object[] {}));
									}
								}
							}
						}
						
						physResults = (IDataQueryPage) fQueryService.fetchNextPage(physResults);
						
					} while (physResults!=null);
					
					//added this matches list to the physical dependency cache, since it is now populated
					physDependencyCache.put(dependency, matches);
					
					//a dependency file was found but it was not in a buildable stream (i.e. it was out of synch or in another component)
					if (outOfSynchNumberOfFiles > 0 && matches.isEmpty()) {						
						
						// The match list is cached before this check. A later call with the same
						// key therefore hits the cache and gets the empty list without throwing.
						// The exception is raised only when every row was out of synch and nothing
						// matched.
						StringBuffer allFiles=new StringBuffer();
													
						for(String outOfSynchFile:outOfSynchFiles) {
							allFiles.
								append(" ["). //$NON-NLS-1$
								append(outOfSynchFile).
								append("]");   //$NON-NLS-1$
						}
						
						// The message lists each path in brackets, e.g. " [a/b.cpy] [c/d.cpy]".
						throw new DependencySetException(NLS.bind(Messages.getString("LogicalDependencyCalculator.OUT_OF_SYNC"), 
								allFiles, new Object[] {}));
					}

				} else {
					if (logger.isDebugEnabled()) logger.debug("cache hit for physical dependencies match, skipping query on " + dependency.getName() + "(" + dependency.getFileTypeCD() + ")");						 //$NON-NLS-1$						 //$NON-NLS-2$ //$NON-NLS-3$
					// The cached list is the match list of the first logical dependency that
					// missed, not a copy.
					matches.addAll(physDependencyCache.get(dependency));
				}
				

				
			} else {
				//this is not an error just skip it
				logger.debug("Did not add " + logicalDependency.getName() + " to logical dependencies found. The type " + logicalDependency.getType() + " is not supported in the language definition " + languageDefinition.getName()); //$NON-NLS-1$
			}
		}
		
		logger.debug("Exiting LogicalDependencyCalculator.getDependencies"); //$NON-NLS-1$

		if (fPerformanceLogging) fPerfCounter.stop(pcGetDependencies);
		return dependencies;
	}

	
	/**
	 * Given a workspace get a flow target that is a stream.
	 * 
	 * @param iWorkspace
	 * @return
	 * @throws TeamRepositoryException 
	 */
	public IWorkspace getWorkspaceStream(IWorkspace iWorkspace) throws TeamRepositoryException {
		// A stream is returned as is. Otherwise only the default accept flow target is considered.
		// The result is null when there are no flows, no default flow, or a target that is not a
		// stream. The cast assumes the Workspace implementation class.
		if (iWorkspace.isStream()) {
			return iWorkspace;
		}
		
	    IWorkspace stream = null;
		Workspace workspace = (Workspace)iWorkspace;
		CurrentFlows flows = workspace.getCurrentFlows();
	    if (flows != null) {
	    	UUID defaultFlow = flows.getDefaultAcceptFlow();
	    	if (defaultFlow != null) {
	    		IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(defaultFlow, null);
	    		if (flowTargetHandle != null) {
	    			// Only STREAM_PROPERTY is fetched, which is all that isStream needs.
	    			IWorkspace flowTarget = (IWorkspace) fRepositoryItemService.fetchItem(flowTargetHandle, new String[] { IWorkspace.STREAM_PROPERTY });
	    			if (flowTarget.isStream()) {
	    				stream = flowTarget;
	    			}
	    		}
	    	}
	    }
	    
		return stream;
	}
	
	/**
	 * Verify that the passed in type is supported by the current Language definition
	 * @param type
	 * @param langDef
	 * @return
	 */
	protected boolean isSupportedType(String type, ILanguageDefinition langDef) {
	    
		// Types match by exact, case-sensitive name, so a dependency type missing from the
		// language definition is skipped.
		List<IDependencyType> types = langDef.getDependencyTypes();
			
		for (IDependencyType dependencyType : types) {
			if(dependencyType.getName().equals(type)) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Builds up the query into the SCD to get the dependencies in the SD for a specific file.
	 * 
	 * @return
	 */
	private IDataQuery getDependenciesQuery() {
		// Built once per instance and reused across calls. Only the arguments change per call.
		if (DEP_QUERY == null) {
			//ISCD query versions of the Jazz specific objects
			BaseStreamDirectoryQueryModel.StreamDirectoryQueryModel model = BaseStreamDirectoryQueryModel.StreamDirectoryQueryModel.ROOT;
			//Jazz query object
			IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
			
			//populate ISCD query with proper attributes
			IPredicate sdPred = model.itemId()._eq(query.newUUIDArg());
			//this next predicate is a little counterintuitive because you are traversing from the map "componentDirectories" by
			//using the key.  The keys of a map are not used in the query by default, so you have
			//to explicitly use them in the query by calling the key() method in the query model.
			IPredicate scds = model.componentDirectories().value().fileSourceCodeDatas().key()._eq(query.newUUIDArg());
			// Dependencies flagged ignoreInBuild never reach the caller.
			IPredicate depPred = model.componentDirectories().value().fileSourceCodeDatas().value().dependencies().ignoreInBuild()._isFalse();
			query.filter(sdPred._and(scds)._and(depPred));
			
			// The select order fixes the column indexes read in getDependencies: 0 logical name, 1
			// file type, 2 reference type, 3 path.
			query.select(model.componentDirectories().value().fileSourceCodeDatas().value().dependencies().logicalName());
			query.select(model.componentDirectories().value().fileSourceCodeDatas().value().dependencies().fileType(),
							model.componentDirectories().value().fileSourceCodeDatas().value().dependencies().referenceType());
			query.select(model.componentDirectories().value().fileSourceCodeDatas().value().dependencies().path());
			
			query.distinct();  // Do not want to get same dependency twice (eg logical one)
			
			DEP_QUERY = query;
		}
		
		return DEP_QUERY;
	}

	
	/**
	 * Builds a query into the SCD that will find the physical files for a given logical dependency
	 * @param ignoreFileTypeWhenSearchingForDependencies
	 * @return
	 */
	private IDataQuery getPhsyicalDependenciesQuery(boolean ignoreFileTypeWhenSearchingForDependencies) {
		//ISCD query versions of the Jazz specific objects
		BaseStreamDirectoryQueryModel.StreamDirectoryQueryModel model = BaseStreamDirectoryQueryModel.StreamDirectoryQueryModel.ROOT;
		//Jazz query object
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		
		//populate ISCD query with proper attributes
		IPredicate sdPred = model.itemId()._eq(query.newUUIDArg());
		// Argument slots are stream directory id, then logical name, then file type only when file
		// types are not ignored. The query is rebuilt on each getDependencies call because
		// setLogging can change the flag.
		IPredicate matchPred = model.componentDirectories().value().fileSourceCodeDatas().value().logicalName()._eq(query.newStringArg());
		
		if (!ignoreFileTypeWhenSearchingForDependencies) {
			matchPred = matchPred._and(model.componentDirectories().value().fileSourceCodeDatas().value().fileType()._eq(query.newStringArg()));
		}
			
		query.filter(sdPred._and(matchPred));
		
		// Columns read back: 0 file item id, 1 component id (the componentDirectories key), 2 file
		// path.
		query.select(model.componentDirectories().value().fileSourceCodeDatas().value().file().itemId());
		query.select(model.componentDirectories().key());
		query.select(model.componentDirectories().value().fileSourceCodeDatas().value().filePath());
		
		query.distinct();  // Do not want to get same dependency twice (eg logical one)
							// although physical dependencies should be disjoint
		
		return query;
	}
	

	
}
