/*
 * Works out which files a build must handle by filling shared sets and maps: changed file UUIDs
 * with their handles, new files, files found through parser outputs, deleted outputs and files to
 * load. gatherParserOutputFilesToBuildWork starts from a set of file UUIDs, looks up each file's
 * build map outputs and then queries for buildable files whose parser outputs name those outputs;
 * each newly found file feeds the next pass. isOutputReferred asks the build map whether any
 * buildable file outside a deleted set still refers to a deleted output. The personal build
 * methods compare the workspace with its stream or with the last successful snapshot, then pass
 * change sets on or walk whole components through the folder recursion. None of the shared
 * collections except fDeletedOutputs and fFilesBeingBuildUUIDs are created here, so they must
 * exist before these methods run.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.common.util.DeleteFilesUtils;
import com.ibm.team.enterprise.buildmap.common.BuildMapQueries;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.common.PerfCounter;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.osgi.util.NLS;

/*
 * Collects the files that a build must consider: parser outputs, outgoing and incoming
 * changes, and every file under the components of a workspace.
 */
public class BuildableFilesGenerator extends AbstractBuildFileGenerator {
	
	/**
	 * Shared by all instances; it supplies the debug and error output and the log handed to the
	 * performance counter.
	 */
	public static EnterpriseLog logger = new EnterpriseLog(BuildableFilesGenerator.class);

	/**
	 * Workspace whose components and changes are examined; the personal build paths compare it
	 * with its stream or with a snapshot.
	 */
	protected IWorkspace fWorkspace;

	private IRepositoryItemService fRepositoryItemService;
	protected IServerSideVersionedContentService fServerSideVersionedContentService;
	protected IScmService fSCMService;
	private IBuildMapService fBuildMapService;
	private IBuildRequest fBuildRequest;
	/**
	 * UUIDs of changed files found so far; the folder walk checks it first so that a file met
	 * twice is recorded once.
	 */
	protected Set<String> fChangedFileUUIDs;

	/**
	 * Changed file handles keyed by UUID string; filled by the folder walk alongside
	 * fChangedFileUUIDs.
	 */
	private Map<String, IVersionableHandle> fChangedFiles;
	/**
	 * Every file UUID added because its parser outputs refer to an output of a file being built;
	 * membership here is what stops the same file from being queued twice.
	 */
	protected Set<String> fParserOutputFilesToBuildUUIDs;
	/**
	 * Files that come from a component flagged as newly added, recorded only when the change is
	 * not ignored.
	 */
	protected Set<String> fNewFileUUIDs;
	/* Deleted files keyed by uuid */
	
	protected Map<String, IDeletedBuildableFile> fDeletedFileUUIDs;
	
	/* the set of deleted outputs for this build */
	protected Set<IDeletedOutputFile> fDeletedOutputs = new HashSet<IDeletedOutputFile>();
	
	/**
	 * Read only in gatherParserOutputFilesToBuildWork, where both it and the addDeletedFiles
	 * argument must be true before outputs are recorded as deleted.
	 */
	private boolean fNeedToDeleteOutputs = false;

	/**
	 * Files to fetch for the build; entries are added only when gatherFileInfo reports a source
	 * resource definition.
	 */
	private Set<FAFileInfo> fFilesToLoad;

	/**
	 * Created on the first call to gatherParserOutputFilesToBuildWork and grown by every later
	 * pass, so it holds the union of all work lists seen.
	 */
	private Set<String> fFilesBeingBuildUUIDs = null;

	/**
	 * Set to true when no snapshot is available or the delta cannot be computed, so the build
	 * cannot rely on a comparison.
	 */
	protected boolean fNoSnapshotComparison = false;
	/**
	 * Starts null; gatherListOfChangedFilesForPersonalBuild stores its snapshot handle in a local
	 * variable of the same name, not in this field.
	 */
	private IBaselineSetHandle fPreviousSnapshotHandle = null;

	/**
     * Adds the files whose parser outputs refer to the outputs of the given files,
     * repeating for each newly found file.
     * @param filesBeingBuiltUUIDs the files to process in this pass
     * @param addDeletedFiles whether to record the outputs as deleted outputs
     * @throws TeamBuildException
     */
    protected void gatherParserOutputFilesToBuildWork(Set<String> filesBeingBuiltUUIDs, boolean addDeletedFiles) throws TeamBuildException {
        // Recursion works through a fixed point: each pass processes only files not seen before,
        // and passes stop once a pass finds no new parser output file. For example, if file A
        // produces output O and file B's parser outputs list O, a pass over {A} adds B, and the
        // next pass runs over {B} alone.
        enter("gatherParserOutputFilesToBuildWork"); //$NON-NLS-1$
        final String performanceLoggingBuildableFilesGenerator = fBuildProperties.get("team.enterprise.build.logging.BuildableFilesGenerator"); //$NON-NLS-1$
        // Boolean.valueOf gives false for a missing property or any text other than "true" in any
        // case, so timing is off unless it is asked for.
        final Boolean performanceLogging = Boolean.valueOf(performanceLoggingBuildableFilesGenerator);
        // The counter stays null when logging is off, which is why every use of it below is
        // guarded by the same flag.
        PerfCounter perfCounter = performanceLogging ? PerfCounter.makeCounter(fBuildLog, logger.getCcmLog(), "BuildableFilesGenerator"): null;
        // Files found in this pass that were not yet in fParserOutputFilesToBuildUUIDs; they
        // become the work list of the next recursive call.
        Set<String> additionalFilesToBeBuilt = new HashSet<String>();
        
        
        // filesBeingBuiltUUIDs is the incremental work list
        // fFilesBeingBuildUUIDs is the cumulative list of all files being built 
        
        if(fFilesBeingBuildUUIDs == null) {
        	// Created lazily on the first call so that it keeps accumulating across recursive
        	// passes and later calls.
        	fFilesBeingBuildUUIDs = new HashSet<String>(); 
        }

        // update the full set of files being built cumulatively
	    for(String fileUUID : filesBeingBuiltUUIDs) {
	    	if (!fFilesBeingBuildUUIDs.contains(fileUUID)) {
	    		fFilesBeingBuildUUIDs.add(fileUUID);
	    	}
	    }
	    
	    // query for parser outputs that might contain additional work
        for( String uuid : filesBeingBuiltUUIDs){
            if (performanceLogging) perfCounter.start("gatherParserOutputFilesToBuildWork"); //$NON-NLS-1$
            logger.debug("processing file uuid: " + uuid); //$NON-NLS-1$

            // Outputs are looked up for the build definition named in the build properties, so
            // outputs recorded for other definitions are not picked up.
            Set<IOutput> outputs = fBuildMapService.getBuildMapOutputs(uuid, fBuildProperties.get("team.enterprise.buildDefinitionUUID")); //$NON-NLS-1$
            if(outputs == null){

                // found no outputs for this file
                logger.debug("no outputs found for this file - continue to next file"); //$NON-NLS-1$
                continue;
            }
            logger.debug("Found " + outputs.size() + " outputs for file uuid " + uuid ); //$NON-NLS-1$ //$NON-NLS-2$

            // Output types are kept in deleted output records only for the IBM i platform; on
            // other platforms a null type is passed instead.
            boolean isIBMiTemplate = fPlatform == ISystemDefinition.Platform.ibmi;
            
            for(IOutput output : outputs){
                IBuildFile buildFile = (IBuildFile)output.getArtifact();
                
                // For deleting delta builds, we must compute the deleted outputs created newly.
                if (addDeletedFiles && fNeedToDeleteOutputs) {
                	// The last argument records the source file UUID only when that file is not
                	// itself in fDeletedFileUUIDs; for a deleted source it is null. The set check
                	// below keeps an output produced by several files from being added twice.
                	IDeletedOutputFile deletedOutputFile = DeleteFilesUtils.createDeletedOuputFile(buildFile.getBuildFile(), buildFile.getBuildPath(), isIBMiTemplate ? buildFile.getOutputType() : null, buildFile.getSequential(), fDeletedFileUUIDs.containsKey(uuid) ? null : uuid);
                	if (!fDeletedOutputs.contains(deletedOutputFile)) {
                		// the output is new
                		fDeletedOutputs.add(deletedOutputFile);
                		logger.debug("Adding the output("+buildFile.getBuildFile()+" : " + buildFile.getBuildPath()+") to the deleted output list.");
                	}
                }
                
                
                logger.debug("Querying parser outputs for output " + buildFile.getBuildFile()); //$NON-NLS-1$
                // Builds a query that matches parser outputs naming this output's build path and
                // file, and that were recorded no later than the output's timestamp.
                final String parserOutputsQuery = getParserOutputFilesQuery(output);
                IQueryResults results = fBuildMapService.runQuery(parserOutputsQuery,null);
                
                // A null result means the query returned nothing usable; the loop moves on to the
                // next output without adding work.
                if(results == null){
                    logger.debug("results from parser output query = null"); //$NON-NLS-1$
                    continue;
                }
                final List<SelectResult> selectResults = results.getResults();
                logger.debug("select results size = " + results.size()); //$NON-NLS-1$

                for (SelectResult selectResult : selectResults) {
                    final List<Binding> bindings = selectResult.getBindings();
                    String parserOutputFileUUID = null;

                    // Only the buildableFileUUID binding matters; the first match ends the scan,
                    // and a result without it leaves the UUID null and is skipped.
                    for (Binding binding : bindings) {
                        if (binding.getName().equals("buildableFileUUID")) { //$NON-NLS-1$
                            parserOutputFileUUID= binding.getValue();
                            break;
                        }
                    }

                    // The master set makes sure a file is added only once across all passes.
                    // Because of this check, two files that refer to each other's outputs do not
                    // make the recursion loop forever.
                    if (parserOutputFileUUID != null && !fParserOutputFilesToBuildUUIDs.contains(parserOutputFileUUID)) {
                        // file is not already in the master buildableFilesList
                        fParserOutputFilesToBuildUUIDs.add(parserOutputFileUUID);

                        // add to the files to be built for the next loop
						additionalFilesToBeBuilt.add(parserOutputFileUUID);
                        logger.debug("found an additional file to be built : " + parserOutputFileUUID); //$NON-NLS-1$
                    }
                 }
            }
            if (performanceLogging)perfCounter.stop("gatherParserOutputFilesToBuildWork"); //$NON-NLS-1$
        }
        
        logger.debug("additional files to be built = " + additionalFilesToBeBuilt.size()); //$NON-NLS-1$
        if (additionalFilesToBeBuilt.size() > 0) {
            // Recursive passes always record deleted outputs, whatever the first call asked for,
            // so outputs of files reached through parser outputs are also considered for deletion.
            gatherParserOutputFilesToBuildWork(additionalFilesToBeBuilt,true);
        }
        
        exit("gatherParserOutputFilesToBuildWork"); //$NON-NLS-1$
        if (performanceLogging)perfCounter.stop(true);
    }
   

	/**
	 * Returns true as soon as one buildable file that refers to the deleted output is not in
	 * deletedFileUUIDs. For example, with deleted files {A} and referring files A and B, B is
	 * outside the set, so the output is still in use and the method returns true.
	 */
	private boolean isOutputReferred(String buildDefUUID, Set<String> deletedFileUUIDs,
			IDeletedOutputFile deletedOutFile, boolean isIBMiTemplate) {
		// False is also the answer when the query fails to return results or finds no referring
		// file.
		boolean result = false;
		//here do the query for the deleted output's all referred buildable files, if there is one file which is not in existing deleted file uuid list, return true; if not, return false
		if (deletedFileUUIDs == null || deletedFileUUIDs.size() == 0) {// no new buildable files deleted, so just need to do new deleted outputs checking only
			// With no deleted buildable files to compare against, the build map is not queried at
			// all.
			return result;
		}
		
		// This switch says whether to apply some special processing on i outputs.
		IQueryResults deletedReferredResult = fBuildMapService.runQuery2(BuildMapQueries.getQueryForDeletedOutputsReferredBuildableFiles(buildDefUUID, deletedOutFile.getBuildFile(), deletedOutFile.getBuildPath(), 
				 deletedOutFile.getOutputType(), isIBMiTemplate), null, Integer.MAX_VALUE);
		if (deletedReferredResult == null) {
			return result;
		}
		
		final int totalReferred = deletedReferredResult.size();
		// An empty result keeps the default false and skips the scan of bindings.
		if (totalReferred > 0) {
			final List<SelectResult> selectResults = deletedReferredResult.getResults();
			logger.debug("Select deleted output's buildable files' size "+" is "+deletedReferredResult.size());
			for (SelectResult selectResult : selectResults) {
                final List<Binding> bindings = selectResult.getBindings();
                String referredBuildableFileUUID = null;

                for (Binding binding : bindings) {
                    if (binding.getName().equals("buildableFileUUID")) { //$NON-NLS-1$
                    	referredBuildableFileUUID = binding.getValue();
                        break;
                    }
                }

                // Files inside the deleted set do not count, since they are going away with the
                // output; only an outside file keeps it in use.
                if (referredBuildableFileUUID != null && !deletedFileUUIDs.contains(referredBuildableFileUUID)) {
                	// a buildable file outside the deleted file uuid list still refers to this output
                	result = true;
                    logger.debug("Found an additional buildable file prodcued the deleted output : " + referredBuildableFileUUID); //$NON-NLS-1$
                    break;
                }
            }
		}
		return result;
	}
    
	/**
     * Returns a SPARQL query to find parser outputs for this output
     * @param output the output target file
     * @return the string SPARQL query
     */
    private String getParserOutputFilesQuery(IOutput output) {  	
    	// The output's artifact supplies the build path, build file, timestamp and optional output
    	// type that the query matches on.
    	IBuildFile outputFile = (IBuildFile)output.getArtifact();
    	String outputType = outputFile.getOutputType();    	
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> \n");
        buffer.append("PREFIX parserOutputs: <http://www.ibm.com/team/enterprise/build/buildmap/parserOutputs/1.0/> \n");
        buffer.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> \n");
        buffer.append("PREFIX parserOutputs3x: <http://www.ibm.com/teamz/build/buildmap/parserOutputs/> \n");
        /*
         * xsd is used in this query.
         */
        buffer.append("PREFIX xsd:    <http://www.w3.org/2001/XMLSchema#>");
        // The query has two UNION branches, one for the 1.0 build map vocabulary and one for the
        // 3x vocabulary, so records written in either form are found.
        buffer.append("SELECT ?buildableFileUUID \n");
        buffer.append("WHERE { \n  ");
        buffer.append("{\n");
        // The build definition UUID comes from the build properties, so only parser outputs
        // recorded for the current definition match.
        buffer.append("?resource buildmap:buildDefinitionUUID \"" + fBuildProperties.get("team.enterprise.buildDefinitionUUID") + "\"" + ".\n"); 
        buffer.append("?resource buildmap:buildableFileUUID ?buildableFileUUID.\n");
        buffer.append("?resource buildmap:parserOutputs ?parserOutputs.\n");
        buffer.append("?parserOutputs parserOutputs:file ?file.\n");
        buffer.append("?file parserOutputs:buildPath \""+outputFile.getBuildPath()+"\"" + ".\n");
		buffer.append("?file parserOutputs:buildFile \"" + outputFile.getBuildFile() + "\"" + ".\n");
		buffer.append("{?file parserOutputs:timestamp ?timestamp .\n");
		// The timestamp test compares both values as doubles. For example, with an output
		// timestamp of 1500, a parser output stamped 1200 matches and one stamped 1600 is left
		// out.
		buffer.append("FILTER (xsd:double(?timestamp) <= xsd:double("+outputFile.getTimestamp()+"))} \n");
        // The output type condition is added only when the type is non-empty, and only in the 1.0
        // branch; the 3x branch below has no such condition.
        if(outputType !=null && outputType.length()>0){
        	 buffer.append("?file parserOutputs:outputType \"" + outputType + "\"" + ".\n");
        }
        buffer.append("}\n");
        buffer.append("UNION\n");
        buffer.append("{\n");
        buffer.append("?resource buildmap3x:buildDefinitionUUID \"" + fBuildProperties.get("team.enterprise.buildDefinitionUUID") + "\"" + ".\n"); 
        buffer.append("?resource buildmap3x:buildableFileUUID ?buildableFileUUID.\n");
        buffer.append("?resource buildmap3x:parserOutputs ?parserOutputs.\n");
        buffer.append("?parserOutputs parserOutputs3x:file ?file.\n");
        buffer.append("?file parserOutputs3x:buildPath \""+outputFile.getBuildPath()+"\"" + ".\n");
		buffer.append("?file parserOutputs3x:buildFile \"" + outputFile.getBuildFile() + "\"" + ".\n");
		buffer.append("{?file parserOutputs3x:timestamp ?timestamp .\n");
		buffer.append("FILTER (xsd:double(?timestamp) <= xsd:double("+outputFile.getTimestamp()+"))} \n");
        buffer.append("}");
        buffer.append("}");
            
        return buffer.toString();
    }

    /**
     * Gathers a personal build's outgoing changes against the stream the workspace flows to, and
     * walks in full any component the stream does not have.
     */
    protected void gatherListOfOutgoingChangedFilesForPersonalBuild() throws TeamRepositoryException {
        enter("gatherListOfOutgoingChangedFilesForPersonalBuild"); //$NON-NLS-1$
    	
        IWorkspace stream = Utils.getWorkspaceStream(fWorkspace, fRepositoryItemService);
    	// A workspace that flows to no stream gives nothing to compare with, so the method stops
    	// here.
    	if (stream == null) throw new TeamBuildException(Messages.BuildableFilesGenerator_WORKSPACE_DOES_NOT_FLOW_TO_STREAM);
    	IBaselineSetHandle previousSnapshotHandle = getLastSuccessfulTeamBuildSnapshot();
    	// Without a previous team build snapshot, the dependency build is turned off and
    	// everything is fetched, but the comparison with the stream still runs below.
    	if (previousSnapshotHandle == null) {
    		fBuildLog.println(Messages.BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT_PERSONAL_2);
    		fNoSnapshotComparison = true;
    		fIsPersonalDependencyBuild = false;
    		fBuildProperties.put("team.enterprise.build.ant.fetchAll", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    	}	
    	IChangeHistorySyncReport syncReport = fSCMService.compareWorkspaces(fWorkspace, stream, null, 0, new IComponentHandle[0], null, null);
        // Only outgoing change sets are used, passed with the false flag as in the other personal
        // build method.
        gatherFilesFromComponentChangeSets(syncReport.outgoingChangeSets().toArray(), false);
        List<IComponentHandle> localComponents = syncReport.localComponents();
        List<IComponentHandle> remoteComponents = syncReport.remoteComponents();
        // Stream component IDs are collected into a set so that each local component can be
        // checked with one lookup.
        Set<UUID> remoteComponentUUIDs = new HashSet<UUID>();
        for (IComponentHandle remoteComponent : remoteComponents)
        	remoteComponentUUIDs.add(remoteComponent.getItemId());
        // A component that exists only in the workspace has no counterpart to compare against, so
        // all of its files are gathered instead.
        for (IComponentHandle localComponent : localComponents)
        	if (!remoteComponentUUIDs.contains(localComponent.getItemId()))
        		gatherAllFilesFromComponent(new ConfigurationUtility(localComponent, fSCMService, fServerSideVersionedContentService, fWorkspace), false);
        exit("gatherListOfOutgoingChangedFilesForPersonalBuild"); //$NON-NLS-1$
    }
    
    /**
     * Compute the list of new or changed source files
     * @throws TeamRepositoryException
     */
    private void gatherListOfChangedFilesForPersonalBuild() throws TeamRepositoryException {
        enter("gatherListOfChangedFilesForPersonalBuild"); //$NON-NLS-1$
        
    	IConfigurationUtility configuration = null;
    	boolean failBuild = false;
    	try {
    	    // The build result is fetched with its contributions, definition, start time and
    	    // requests, and then passed on to find the last successful build and its snapshot.
    	    IBuildResult currentResult = (IBuildResult)fRepositoryItemService.fetchItem(fBuildRequest.getBuildResult(), new String[] { 
    		IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS, //
    		IBuildResult.PROPERTY_BUILD_DEFINITION, //
    		IBuildResult.PROPERTY_BUILD_START_TIME, //
    		IBuildResult.PROPERTY_BUILD_REQUESTS });
    
    	    // Get the last successful build's snapshot
    	    IBaselineSetHandle fPreviousSnapshotHandle = (IBaselineSetHandle)fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(currentResult)[1];
    
    	    // With no snapshot, the properties are set for a full build that fetches everything,
    	    // and the method returns before any component comparison.
    	    if (fPreviousSnapshotHandle == null) {
    
    		// we didn't find a snapshot. Perform a full build
    
    	            IWorkspace stream = Utils.getWorkspaceStream(fWorkspace, fRepositoryItemService);
    	            if (stream == null) {
    	            	failBuild = true;
        				throw new TeamBuildException(Messages.BuildableFilesGenerator_WORKSPACE_DOES_NOT_FLOW_TO_STREAM);
    	            }
        			fBuildLog.println(Messages.BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT_PERSONAL);
        			fBuildLog.println(Messages.BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT_PERSONAL_2);
        			fNoSnapshotComparison = true;
        			fIsPersonalDependencyBuild = false;
        			// Both properties are set, so the build is not limited to changes and all
        			// files are fetched.
        			fBuildProperties.put("team.enterprise.build.ant.buildChangesOnly", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        			fBuildProperties.put("team.enterprise.build.ant.fetchAll", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        			return;
            } 

    	    // get the baselines for the components and call the ones that existed and changed in the snapshot
    
    	    // need to get the baselines from the build result's snapshot in a map
    
    	    IBaselineSet fPreviousSnapshot = (IBaselineSet)fRepositoryItemService.fetchItem(fPreviousSnapshotHandle, new String[] { IBaselineSet.BASELINES_PROPERTY } );
    	    // Baselines are fetched one by one with only their component property and keyed by
    	    // component ID, so each workspace component can find the baseline it had in the
    	    // snapshot.
    	    List<IBaselineHandle> baselineHandles = fPreviousSnapshot.getBaselines();
    	    HashMap<UUID,IBaseline> baselinesByComponentUUID = new HashMap<UUID,IBaseline>();
    
    	    for(IBaselineHandle bh: baselineHandles){
    		
    		IBaseline b = (IBaseline)fRepositoryItemService.fetchItem(bh, new String[] { IBaseline.COMPONENT_PROPERTY });
    		baselinesByComponentUUID.put(b.getComponent().getItemId(), b);
    	    }
    
    	    // get the list of components
    
    	    IComponentHandle[] componentHandles = fSCMService.getComponentsForWorkspace(fWorkspace, null);
	    
    	    for (IComponentHandle componentHandle : componentHandles) {
    	    	configuration = new ConfigurationUtility(componentHandle, fSCMService, fServerSideVersionedContentService, fWorkspace);
    	    	fRepositoryItemService.fetchItem(componentHandle, IRepositoryItemService.COMPLETE);
	    	    
    	    	// Components that were in the snapshot are compared with their baseline: incoming
    	    	// change sets go on with the true flag and outgoing ones with false. A component
    	    	// that was absent has all of its files gathered.
    	    	if (baselinesByComponentUUID.containsKey(componentHandle.getItemId())) {
	    		
    	    		//call compareWorkSpaceToBaseline to get the IChangeHistorySyncReport
	
    	    		IChangeHistorySyncReport syncReport = fSCMService.compareWorkspaceToBaseline(fWorkspace,
    	    				baselinesByComponentUUID.get(componentHandle.getItemId()), null, null);

    	    		// get the list of changed file UUIDs from the change history report
	
    	    		if (syncReport.incomingChangeSets().size() > 0 )
    	    			gatherFilesFromComponentChangeSets(syncReport.incomingChangeSets().toArray(), true);
    	    		if (syncReport.outgoingChangeSets().size() > 0 )
    	    			gatherFilesFromComponentChangeSets(syncReport.outgoingChangeSets().toArray(), false);
    	    	} else {
    	    		
    	    		// The component was not in the previous snapshot, so all of its files count as
    	    		// changed.
    	    		gatherAllFilesFromComponent(configuration, false);
    	    	}
    	    }
    	} catch (TeamRepositoryException e) {
    		// rethrow when the workspace does not flow to a stream
    		if (failBuild) throw e;
    		// the delta could not be computed. Perform a full build
    		fNoSnapshotComparison = true;
    		// Any other repository failure is logged both to the build log and to the server log,
    		// and the method returns with fNoSnapshotComparison set.
    		fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_ERROR_CALCULATING_DELTA, e.getLocalizedMessage()));
    		logger.error(e);
    		return;
    	}

        exit("gatherListOfChangedFilesForPersonalBuild"); //$NON-NLS-1$
    }

    /**
     * Gathers all files under the root of the given component.
     */
    protected void gatherAllFilesFromComponent(IConfigurationUtility configuration, boolean loadOnly) throws TeamRepositoryException {
        enter("gatherAllFilesFromComponent"); //$NON-NLS-1$
        // A null map of root entries means there is nothing to walk, so the method just returns.
        Map<String, IVersionableHandle> childrenMap = configuration.childEntriesForRoot();
        if (childrenMap != null)
            gatherAllFilesFromProject(configuration, childrenMap, loadOnly);
        exit("gatherAllFilesFromComponent"); //$NON-NLS-1$
    }

    private void gatherAllFilesFromProject(IConfigurationUtility configuration, Map<String, IVersionableHandle> childrenMap, boolean loadOnly) throws TeamRepositoryException {
        enter("gatherAllFilesFromProject"); //$NON-NLS-1$
        // The root entries are fetched as versionables, and only folders are walked; files lying
        // directly at the component root are skipped.
        List<IVersionable> projects = fetchVersionables(configuration, new ArrayList<IVersionableHandle>(childrenMap.values()));
        for (IVersionable v : projects) {
            if (v instanceof IFolderHandle) {
                gatherAllFilesFromFolder(configuration, v, loadOnly);
            }
        }
        exit("gatherAllFilesFromProject"); //$NON-NLS-1$
    }

    /**
     * Depth-first walk: subfolders are walked recursively and each file is either queued for
     * loading or recorded as changed, depending on loadOnly.
     */
    private void gatherAllFilesFromFolder(IConfigurationUtility configuration, IVersionable folder, boolean loadOnly) throws TeamRepositoryException {
        enter("gatherAllFilesFromFolder"); //$NON-NLS-1$
        Map<String, IVersionableHandle> childrenMap = configuration.childEntries((IFolderHandle)folder);
        List<IVersionable> children = fetchVersionables(configuration, new ArrayList<IVersionableHandle>(childrenMap.values()));
        for (IVersionable v : children) {
            if (v instanceof IFolderHandle) {
                gatherAllFilesFromFolder(configuration, v, loadOnly);
            } else if (v instanceof IFileItemHandle && v != null) {
                // check the user properties to determine if any of them indicate that the file should be ignored  
                // if so, print out a log message stating that file was ignored and do not add it to changedFiles
                
            	Map<String, String> properties = v.getUserProperties();
            	
            	boolean ignoreChange = false;
            	 // Only the value "true", in any case, marks a file as ignored. The file is then
            	 // left out of the changed sets, though a note is still written to the build log.
            	 if (properties.containsKey("team.enterprise.build.changes.ignoreForDependencyBuild")) { //$NON-NLS-1$
            	 	if (Boolean.parseBoolean(properties.get("team.enterprise.build.changes.ignoreForDependencyBuild"))) { //$NON-NLS-1$
            	 		fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_CHANGE_IGNORED, v.getName()));
                        ignoreChange = true;	
            	 	}
                 }
            	 
            	 // In load-only mode a file is queued only when its alwaysload property is "true",
            	 // and the ignore flag has no effect on this path.
            	 if (loadOnly) {
            		 if (!v.getUserProperties().containsKey("team.enterprise.build.alwaysload") || !Boolean.parseBoolean(v.getUserProperties().get("team.enterprise.build.alwaysload"))) { //$NON-NLS-1$ //$NON-NLS-2$
                        continue;
                    }
                    FAFileInfo fi = gatherFileInfo(v, configuration);
                    if (fi.hasSourceResourceDefinition()) {
                        fFilesToLoad.add(fi);
                    }
            	 } else if (!fChangedFileUUIDs.contains(v.getItemId().getUuidValue())) {
            	     if (!ignoreChange) {	 
            	         fChangedFileUUIDs.add(v.getItemId().getUuidValue());
            	         fChangedFiles.put(v.getItemId().getUuidValue(), v);
            	         // Files from a component flagged as newly added are also recorded as new
            	         // files.
            	         if (configuration.isNewlyAddedComponent()) {
            	             fNewFileUUIDs.add(v.getItemId().getUuidValue());
            	         }
            	     }
            	     // For a personal dependency build without a full minimum load, the file is
            	     // queued for loading even when its change is ignored.
            	     if (fIsPersonalDependencyBuild && !fIsFullMinimumLoad) {
            	    	FAFileInfo fi = gatherFileInfo(v, configuration);
            	    	if (fi.hasSourceResourceDefinition()) {
            	    		fFilesToLoad.add(fi);
            	    	}
            	     }	 
            	 }
            }
        }
        exit("gatherAllFilesFromFolder"); //$NON-NLS-1$
    }
}
