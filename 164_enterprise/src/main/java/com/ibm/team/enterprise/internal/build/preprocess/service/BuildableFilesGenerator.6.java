/*
 * Works out which files a changes-only build must also handle beyond the changed ones, by running
 * SPARQL queries against dependency data and build maps. Impacted files are buildable files whose
 * build map records a changed input at an older state. They are found either by one query per
 * changed file or by one bulk query over a temporary changed-files resource, chosen by a size
 * threshold. Files needing a dependency-set compare are the buildable files that use an input
 * sharing logical name and file type with a newly added file. Each gather method resets its set
 * and leaves it empty for binary rebuilds, full builds or when snapshot comparison is off, and the
 * parser-output step reads the impacted set filled earlier.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.ChangedFilesUtil;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

@SuppressWarnings("restriction")
public class BuildableFilesGenerator extends AbstractBuildFileGenerator {

	/**
	 * Shared by every instance; the gather methods log their set sizes and, at debug level,
	 * comma-joined UUID lists through it.
	 */
	public static EnterpriseLog logger = new EnterpriseLog(BuildableFilesGenerator.class);

	private IRepositoryItemService fRepositoryItemService;
	private IBuildMapService fBuildMapService;
	private IInternalTeamBuildService fInternalTeamBuildService;
	private IDependencyQueryService fDependencyQueryService;
	private IBuildRequest fBuildRequest;
	protected boolean fIsBuildChangesOnly;
	private boolean fIsPreviewBuild;

	/**
	 * UUIDs of changed files; drives both impact strategies and the threshold comparison in
	 * gatherListOfImpactedFiles.
	 */
	protected Set<String> fChangedFileUUIDs;
	/**
	 * Keyed by file UUID; the handle's state id is the current state that build map inputs are
	 * compared against, so each UUID looped over in loopForImpactedFiles needs an entry here.
	 */
	private Map<String, IVersionableHandle> fChangedFiles;
	/**
	 * Buildable file UUIDs whose build maps list a changed file at a different state; being a set,
	 * a file reached through several changed inputs appears once.
	 */
	protected Set<String> fImpactedFileUUIDs;
	protected Set<String> fParserOutputFilesToBuildUUIDs;
	protected Set<String> fNewFileUUIDs;
	/**
	 * Buildable file UUIDs whose build maps take as input a file sharing logical name and file
	 * type with a new file, so their dependency set may resolve differently now.
	 */
	protected Set<String> fFilesToPerformDependenySetCompareUUIDs;
	private boolean fIsSimulationMode;

	/**
	 * When true, all three gather methods return right after resetting their set, so nothing is
	 * queried.
	 */
	protected boolean fNoSnapshotComparison = false;

	private IBuildResultContribution[] getCurrentBuildResultContributions(
			IBuildResult currentResult) throws TeamRepositoryException {

		// Only contributions of the "buildSnapshot" type are requested.
		IBuildResultContribution[] currentContributions = fInternalTeamBuildService.getBuildResultContributions(currentResult, new String[] {"buildSnapshot"});
	
		return currentContributions;
	}
	
	private IBuildResult getCurrentBuildResult() throws TeamRepositoryException {
		

		// Fetches only the listed properties of the request's build result rather than the full
		// item.
		IBuildResult currentResult = (IBuildResult)fRepositoryItemService.fetchItem(
				fBuildRequest.getBuildResult(), 
				new String[] {
					IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS,
					IBuildResult.PROPERTY_BUILD_DEFINITION,
					IBuildResult.PROPERTY_BUILD_START_TIME,
					IBuildResult.PROPERTY_BUILD_REQUESTS
				});
		
		return currentResult;
	}
	
	private void gatherListOfFilesWithPotentialChangedDependencies()
			throws TeamRepositoryException {

		enter("gatherListOfFilesWithPotentialChangedDependencies");
		
		// Reset before the early returns so callers always see a non-null set, empty when this
		// step is skipped.
		fFilesToPerformDependenySetCompareUUIDs = new HashSet<String>();
		
		if (fIsBinaryRebuild) {
			return;
		}
		
		if (!fIsBuildChangesOnly || fNoSnapshotComparison) {
			return;
		}
		
		logger.debug("Number of new files=" + fNewFileUUIDs.size());
		for (String uuid : fNewFileUUIDs) {
			
			// These two properties pin the dependency query to a baseline resource and its
			// last-modified value; they are read for each new file although they do not change
			// inside the loop.
			String baselineURL = fBuildProperties.get("team.enterprise.dependencyBaselineURL");
			String baselineLastModified = fBuildProperties.get("team.enterprise.dependencyBaselineLastModified");
			List<SelectResult> selectResults;
			
			String sameDependencyQuery = getSameDependencyQuery(uuid);
			logger.debug("sameDependencyQuery = " + sameDependencyQuery);
			// A null result means nothing to examine for this file, so the loop moves on to the
			// next new file.
			String results = fDependencyQueryService.runSELECTQueryWithModifiedSince(sameDependencyQuery, baselineURL, baselineLastModified);
			logger.debug("results = " + results);
			
			if (results == null)
				continue;
			
			try {
				SelectResultFeedParser parser = new SelectResultFeedParser();
				// The feed string is turned back into UTF-8 bytes for the parser; an empty result
				// list also skips the file.
				selectResults = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8")));
				
				if (selectResults.size() == 0)
					continue;
			}
			catch (Exception e) {
				// Any parse failure, including an unsupported encoding, ends the whole gather with
				// a TeamBuildException instead of skipping the file.
				throw new TeamBuildException(NLS.bind(Messages.BuildableFilesGenerator_ErrorQueryingNewFileImpact, e));
			}
			
			Set<String> sameDependencyFileUUIDs = new HashSet<String>();
			
			for (SelectResult selectResult : selectResults) {
				
				List<Binding> bindings = selectResult.getBindings();
				
				String sameDependencyFileUUID = null;
				
				for (Binding binding : bindings) {
					// Only the first "fileItemId" binding of each row is taken; rows lacking it
					// leave the value null and are dropped below.
					if (binding.getName().equals("fileItemId")) {
						sameDependencyFileUUID = binding.getValue();
						break;
					}
				}
				
				// The new file matches its own logical name and file type, so its own UUID is
				// excluded; for example a new file A whose query returns A and B keeps only B.
				if (sameDependencyFileUUID != null && !sameDependencyFileUUID.equals(uuid))
					sameDependencyFileUUIDs.add(sameDependencyFileUUID);
			}
			
			// For each file find what would build from it's dependencies
			for (String dependencyFileUUID : sameDependencyFileUUIDs) {
				
				// Unlike the per-file impact query, this build map query is not restricted to the
				// current build definition.
				String buildMapsQuery = getPotentialChangedDependencySetFilesQuery(dependencyFileUUID);
				
				IQueryResults buildMapsQueryResults = fBuildMapService.runQueryThrowingException(buildMapsQuery, null, -1);
				
				if (buildMapsQueryResults == null)
					continue;
				
				selectResults = buildMapsQueryResults.getResults();
				
				for (SelectResult selectResult : selectResults) {
					
					List<Binding> bindings = selectResult.getBindings();
					
					String doDependenySetCompareFileUUID = null;
					
					for (Binding binding : bindings) {
						
						if (binding.getName().equals("buildableFileUUID")) {
							doDependenySetCompareFileUUID = binding.getValue();
							break;
						}
					}
					
					// Rows with no "buildableFileUUID" binding contribute nothing; duplicates
					// across files collapse in the set.
					if (doDependenySetCompareFileUUID != null)
						fFilesToPerformDependenySetCompareUUIDs.add(doDependenySetCompareFileUUID);
				}
			}
		}
		
		logger.debug("Number of files with potential changed dependencies from new files: " + fFilesToPerformDependenySetCompareUUIDs.size());
		
		if (fFilesToPerformDependenySetCompareUUIDs.size() > 0) {
			StringBuffer buffer = new StringBuffer("Dependency set compare file UUIDs=");

			for (String UUID : fFilesToPerformDependenySetCompareUUIDs) {
				buffer.append(UUID + ",");
			}
			// The set is non-empty here, so the buffer ends with at least one comma and dropping
			// the last character removes the trailing separator.
			logger.debug((buffer.substring(0, buffer.length() - 1)));
		}

		exit("gatherListOfFilesWithPotentialChangedDependencies");
	}
	
	private void gatherListOfImpactedFiles() throws TeamRepositoryException {

		enter("gatherListOfImpactedFiles");
		
		// Reset first so the parser-output step finds an empty set rather than null when impact
		// analysis is skipped.
		fImpactedFileUUIDs = new HashSet<String>();
		
		if (fIsBinaryRebuild) {
			return;
		}
		
		if (!fIsBuildChangesOnly || fNoSnapshotComparison) {
			return;
		}
		
		// The set was just created, so this reports zero and the UUID listing below does not
		// print.
		logger.debug("Number of impacted files : " + fImpactedFileUUIDs.size());
		if (fImpactedFileUUIDs.size() > 0) {
			StringBuffer buffer = new StringBuffer("Impacted file UUIDs=");

			for (String UUID : fImpactedFileUUIDs) {
				buffer.append(UUID + ",");
			}
			logger.debug((buffer.substring(0, buffer.length() - 1)));
		}
		
		int maxFileChanges = 0;
		// An unset or empty property leaves the threshold at 0; a non-numeric value makes parseInt
		// throw NumberFormatException.
		String maxFileChangesBuildProperty = fBuildProperties.get("team.enterprise.build.dependency.impactQueryMaxFileChanges");
		if (maxFileChangesBuildProperty != null && maxFileChangesBuildProperty.length() > 0)
			maxFileChanges = Integer.parseInt(maxFileChangesBuildProperty);

		// A threshold of 0 always picks the bulk query; otherwise the bulk query runs only when
		// there are fewer changed files than the threshold. With threshold 50, 10 changed files
		// run the bulk query, while 50 or more loop one query per file.
		if (maxFileChanges == 0 || maxFileChanges > fChangedFileUUIDs.size()) {
			queryForImpactedFiles();
		}
		else {
			loopForImpactedFiles();
		}
		
		exit("gatherListOfImpactedFiles");
	}
	
	
	/**
	 * Runs one build map query per changed file and adds every returned buildable file UUID to the
	 * impacted set; a null result for one file just skips it.
	 */
	private void loopForImpactedFiles() throws TeamRepositoryException {
		
		enter("loopForImpactedFiles");
		
		for (String uuid : fChangedFileUUIDs) {
			
			String impactedFilesQuery = getLoopForImpactedFilesQuery(uuid);
			
			IQueryResults results = fBuildMapService.runQueryThrowingException(impactedFilesQuery, null, -1);
			
			if (results == null)
				continue;
			
			List<SelectResult> selectResults = results.getResults();
			
			for (SelectResult selectResult : selectResults) {
				
				List<Binding> bindings = selectResult.getBindings();
				
				String impactedFileUUID = null;
				
				for (Binding binding : bindings) {
					// The first "buildableFileUUID" binding of each row is used; rows without one
					// are ignored.
					if (binding.getName().equals("buildableFileUUID")) {
						impactedFileUUID = binding.getValue();
						break;
					}
				}
				
				if (impactedFileUUID != null)
					fImpactedFileUUIDs.add(impactedFileUUID);
			}
		}
		
		exit("loopForImpactedFiles");
	}

	/**
	 * Builds the impacted set with a single query: the changed files are saved as a temporary
	 * resource that the query joins against as a named graph.
	 */
	private void queryForImpactedFiles() throws TeamRepositoryException {
		
		enter("queryForImpactedFiles");
		
        String buildResultUUID = fBuildProperties.get("buildResultUUID");
        
        // The XML carries changed and new file UUIDs plus the handles in fChangedFiles, keyed to
        // this build result.
        String changeFilesXML = ChangedFilesUtil.createChangeFilesXML(fChangedFileUUIDs, fNewFileUUIDs, fChangedFiles, buildResultUUID);
		
        // Element 0 is the URL of the saved resource, used as the graph name in the query, and
        // element 1 is its last-modified value, handed to the query call.
        String[] changedFilesInfo = fBuildMapService.saveChangedFilesResource(changeFilesXML, buildResultUUID);
        String changedFilesURL = changedFilesInfo[0];
        String lastModified = changedFilesInfo[1];

		String impactedFilesQuery = getQueryForImpactedFilesQuery(changedFilesURL);
		
		IQueryResults results = fBuildMapService.runQueryThrowingException(impactedFilesQuery, lastModified, -1);
		
		if (results != null) {
		
			List<SelectResult> selectResults = results.getResults();
			
			for (SelectResult selectResult : selectResults) {
				
				List<Binding> bindings = selectResult.getBindings();
				
				String impactedFileUUID = null;
				
				// This loop does not stop at the first match, so every "buildableFileUUID" binding
				// in a row is added.
				for (Binding binding : bindings) {
					if (binding.getName().equals("buildableFileUUID")) {
						impactedFileUUID = binding.getValue();
						
						if (impactedFileUUID != null)
							fImpactedFileUUIDs.add(impactedFileUUID);
					}
				}
			}
		}
		
		// Delete changed file document
        fBuildMapService.deleteChangedFilesResource(buildResultUUID);
		
		exit("queryForImpactedFiles");
	}
		
	/**
	 * Returns a query for the fileItemId of every indexed file, in any graph, that has the same
	 * logicalName and fileType as the given file's dependency resource.
	 */
	private String getSameDependencyQuery(String fileUUID)
			throws TeamRepositoryException {

		// The file's resource URI is the fixed source-file prefix followed by the SCD slug for the
		// UUID.
		String fileSlug = ResourceUtil.getSCDSlug(fileUUID, null, null);

		String resourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + fileSlug;

		StringBuffer buffer = new StringBuffer();

		buffer.append("PREFIX dep: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/> \n");
		buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n");
		buffer.append("SELECT ?fileItemId \n");
		buffer.append("WHERE { \n  ");
		buffer.append("<" + resourceURI + ">" + " dep:logicalName ?logicalName .\n");
		buffer.append("<" + resourceURI + ">" + " dep:fileType ?fileType .\n");
		buffer.append("GRAPH ?g {?zindex dep:logicalName ?logicalName .\n");
		buffer.append("?zindex dep:fileType ?fileType .\n");
		buffer.append("?zindex scm:fileItemId ?fileItemId .\n");
		buffer.append("}\n");
		buffer.append("}\n");

		return buffer.toString();
	}

	/**
	 * Finds buildable files whose build map lists the given file UUID as an input, matching both
	 * the 1.0 and the 3.x build map vocabularies through a UNION.
	 */
	private String getPotentialChangedDependencySetFilesQuery(String fileUUID) {
		
		StringBuffer buffer = new StringBuffer();

		buffer.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> \n");
		buffer.append("PREFIX inputs: <http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/> \n");
		buffer.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> \n");
		buffer.append("PREFIX inputs3x: <http://www.ibm.com/teamz/build/buildmap/inputs/> \n");

		buffer.append("SELECT ?buildableFileUUID \n");
		buffer.append("WHERE { \n  ");

		//////////////////////////
		//BuildMap Version 1.0
		//////////////////////////
		buffer.append("{\n");
		buffer.append("?resource buildmap:buildableFileUUID ?buildableFileUUID.\n");
		
		buffer.append("?resource buildmap:inputs ?inputs.\n");
		
		buffer.append("?inputs inputs:file ?file.\n");

		// The UUID is inserted as a quoted string literal, so it must compare equal to the
		// inputs:uuid value stored in the build map.
		buffer.append("?file inputs:uuid " + "\"" +  fileUUID + "\"" + ".\n");

		buffer.append("}\n");

		buffer.append("UNION\n");

		//////////////////////////
		//BuildMap Version 3.x
		//////////////////////////
		buffer.append("{\n");
		buffer.append("?resource buildmap3x:buildableFileUUID ?buildableFileUUID.\n");

		buffer.append("?resource buildmap3x:inputs ?inputs.\n");

		buffer.append("?inputs inputs3x:file ?file.\n");

		buffer.append("?file inputs3x:uuid " + "\"" +  fileUUID + "\"" + ".\n");
		buffer.append("}\n");

		buffer.append("}\n");

		return buffer.toString();
	}

	/**
	 * Returns a query for buildable files of the current build definition whose build map records
	 * the given file as an input at a state other than its current one.
	 */
	private String getLoopForImpactedFilesQuery(String fileUUID) {
		// Looks up the changed file's handle; without an entry get returns null and the getStateId
		// call throws NullPointerException.
		IVersionableHandle v = fChangedFiles.get(fileUUID);
		String stateUUID = v.getStateId().getUuidValue();

		StringBuffer buffer = new StringBuffer();

		buffer.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> \n");
		buffer.append("PREFIX inputs: <http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/> \n");
		buffer.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> \n");
		buffer.append("PREFIX inputs3x: <http://www.ibm.com/teamz/build/buildmap/inputs/> \n");

		buffer.append("SELECT ?buildableFileUUID \n");
		buffer.append("WHERE { \n  ");

		//////////////////////////
		//BuildMap Version 1.0
		//////////////////////////
		buffer.append("{\n");
		buffer.append("?resource buildmap:buildDefinitionUUID " + "\"" +  fBuildProperties.get("team.enterprise.buildDefinitionUUID") + "\"" + "; ");
		
		buffer.append(" buildmap:buildableFileUUID ?buildableFileUUID;  ");
		
		buffer.append(" buildmap:inputs ?inputs.\n");
		
		buffer.append("?inputs inputs:file ?file.\n");

		buffer.append("?file inputs:uuid " + "\"" +  fileUUID + "\"" + "; inputs:stateUuid ?stateUuid.\n");

		buffer.append("}\n");

		buffer.append("UNION\n");

		//////////////////////////
		//BuildMap Version 3.x
		//////////////////////////
		buffer.append("{\n");
		buffer.append("?resource buildmap3x:buildDefinitionUUID " + "\"" +  fBuildProperties.get("team.enterprise.buildDefinitionUUID") + "\"" + "; ");

		buffer.append(" buildmap3x:buildableFileUUID ?buildableFileUUID;  ");

		buffer.append(" buildmap3x:inputs ?inputs.\n");

		buffer.append("?inputs inputs3x:file ?file.\n");

		buffer.append("?file inputs3x:uuid " + "\"" +  fileUUID + "\"" + "; inputs3x:stateUuid ?stateUuid.\n");

		buffer.append("}\n");

		// The FILTER sits in the outer group, so it applies to both UNION branches: a build map
		// whose recorded stateUuid equals the current state was built from this version and is not
		// impacted.
		buffer.append("FILTER ( ?stateUuid != " + "\"" +  stateUUID + "\"" + " )\n");

		buffer.append("}\n");        

		return buffer.toString();
	}

	/**
	 * Returns a bulk impact query joining the saved changed-files graph with build map inputs, for
	 * both vocabularies, restricted to the current build definition.
	 */
	private String getQueryForImpactedFilesQuery(String changedResourceURI) {
		
		StringBuffer buffer = new StringBuffer();

		buffer.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> \n");
		buffer.append("PREFIX inputs: <http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/> \n");
		buffer.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> \n");
		buffer.append("PREFIX inputs3x: <http://www.ibm.com/teamz/build/buildmap/inputs/> \n");
		buffer.append("PREFIX scm: <http://www.ibm.com/team/enterprise/build/scm/change/> \n");

		buffer.append("SELECT ?buildableFileUUID \n");
		buffer.append("WHERE { \n  ");

		//////////////////////////
		//BuildMap Version 1.0
		//////////////////////////
		buffer.append("{\n");

		// Each changed entry gives a file id and its new state id, which the next graph pattern
		// looks up among build map inputs.
		buffer.append("GRAPH <" + changedResourceURI + "> {\n");
		
		buffer.append("?changed scm:changedFileId ?changedFileId.\n");
		
		buffer.append("?changed scm:changedStateId ?changedStateId.\n");
		
		buffer.append("}\n");		

		buffer.append("GRAPH ?inputs {\n");
		
		buffer.append("?file inputs:uuid ?changedFileId.\n");
		
		buffer.append("?file inputs:stateUuid ?stateUuid.\n");
		
		buffer.append("}\n");
		
		// Keeps only inputs recorded at a state different from the changed state, meaning the
		// build map was made from an older version of that file.
		buffer.append("FILTER ( ?stateUuid != ?changedStateId )\n");
		
		buffer.append("GRAPH ?buildmapGraph {\n");
		
		buffer.append("?buildmap buildmap:inputs ?inputs.\n");
		
		buffer.append("?buildmap buildmap:buildDefinitionUUID " + "\"" +  fBuildProperties.get("team.enterprise.buildDefinitionUUID") + "\"" + ".\n");
		
		buffer.append("?buildmap buildmap:buildableFileUUID ?buildableFileUUID.\n");
		
		buffer.append("}\n");

		buffer.append("}\n");

		buffer.append("UNION\n");

		//////////////////////////
		//BuildMap Version 3.x
		//////////////////////////
		buffer.append("{\n");

		buffer.append("GRAPH <" + changedResourceURI + "> {\n");

		buffer.append("?changed scm:changedFileId ?changedFileId.\n");

		buffer.append("?changed scm:changedStateId ?changedStateId.\n");

		buffer.append("}\n");		

		// The 3.x branch uses separate graph variables so its bindings are independent of the 1.0
		// branch.
		buffer.append("GRAPH ?inputs2 {\n");

		buffer.append("?file inputs3x:uuid ?changedFileId.\n");

		buffer.append("?file inputs3x:stateUuid ?stateUuid.\n");

		buffer.append("}\n");

		buffer.append("FILTER ( ?stateUuid != ?changedStateId )\n");

		buffer.append("GRAPH ?buildmapGraph2 {\n");

		buffer.append("?buildmap buildmap3x:inputs ?inputs2.\n");

		buffer.append("?buildmap buildmap3x:buildDefinitionUUID " + "\"" +  fBuildProperties.get("team.enterprise.buildDefinitionUUID") + "\"" + ".\n");

		buffer.append("?buildmap buildmap3x:buildableFileUUID ?buildableFileUUID.\n");

		buffer.append("}\n");

		buffer.append("}\n");

		buffer.append("}\n");

		return buffer.toString();
	}

	/**
	 * Reads fImpactedFileUUIDs, so gatherListOfImpactedFiles has to run first in a changes-only
	 * build with snapshot comparison, or the size call below fails on null.
	 */
	private void gatherListOfParserOutputFilesToBuild() throws TeamRepositoryException, Exception {
		
		enter("gatherListOfParserOutputFilesToBuild");
		
		fParserOutputFilesToBuildUUIDs = new HashSet<String>();
		
		if (fIsBinaryRebuild) {
			return;
		}
		
		if (!fIsBuildChangesOnly || fNoSnapshotComparison) {
			return;
		}
		
		logger.debug("Number of impacted files : " + fImpactedFileUUIDs.size());
		// The UUID listing is built only when debug logging is on, avoiding the string work for
		// large impacted sets.
		if (fImpactedFileUUIDs.size() > 0 && logger.isDebugEnabled()) {
			StringBuffer buffer = new StringBuffer("Impacted file UUIDs=");
			for (String UUID : fImpactedFileUUIDs) {
				buffer.append(UUID + ",");
			}
			logger.debug((buffer.substring(0, buffer.length() - 1)));
		}
		
		// The impacted set is handed to the worker, which is expected to fill
		// fParserOutputFilesToBuildUUIDs reported below.
		gatherParserOutputFilesToBuildWork(fImpactedFileUUIDs, true);
		
		// Parser output files are not published for personal, preview, and simulation builds
		if (fIsDependencyBasedBuild && !fIsPersonalDependencyBuild
				&& !fIsPreviewBuild && !fIsSimulationMode) {
			
			// The document is created after the worker call, then written to a server temporary
			// file and published as parserOutputs.xml under a localized label.
			Document parserOutputsDoc = createParserOutputFileDocument();
			File parserOutputsTempFile = createTemporaryFileOnServer(parserOutputsDoc,
					"parserOutputs");
			
			publishDoc(parserOutputsTempFile, "parserOutputs.xml", Messages.BuildableFilesGenerator_PARSER_OUTPUTS_FILE_NAME);
		}
		
		logger.debug("Number of parser output files to build: " + fParserOutputFilesToBuildUUIDs.size());
		// As in the other gather methods, the non-empty check guarantees a trailing comma for the
		// substring to strip.
		if (fParserOutputFilesToBuildUUIDs.size() > 0) {
			StringBuffer buffer = new StringBuffer("Parser output file UUIDs=");

			for (String UUID : fParserOutputFilesToBuildUUIDs) {
				buffer.append(UUID + ",");
			}
			logger.debug((buffer.substring(0, buffer.length() - 1)));
		}
		
		exit("gatherListOfParserOutputFilesToBuild");
	}
}
