/*
 * Collects the results of build analysis on top of the impacts report: buildable files grouped by
 * component and then project, the work item IDs and outputs tied to each file, the translators per
 * language definition, and the outputs per language definition with optional DD names.
 * addBuildableFile also indexes each distinct file by its language definition UUID and sets the
 * found-program flag, which areProgramsToBuild and getLangDefFromBFileToBuild read later. The
 * buildable-file maps are made in the constructor; the translator and output maps are created on
 * first add or first get, so their getters never return null. All getters hand out the live
 * internal collections, not copies.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildImpactsReport;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnterpriseBuildAnalysisReport extends EnterpriseBuildImpactsReport implements IEnterpriseBuildAnalysisReport{
	
	/**
	 * Name suffix of the object library.
	 */
	protected static String objectLibrarySuffix = null;
	
//////////////////
//Buildable Files
	/**
	 * Map of component to Buildable File lists.
	 * Map: component name to map of project name to list of build files.
	 */
	protected Map<String, Map<String, List<BuildableFile>>> fBuildableFilesForWorkspace;
	/**
	 * Map of buildable files to work items
	 * Map: BuildableFile to list of work item IDs.
	 */
	protected Map<BuildableFile, List<Integer>> fBuildableFilesToWIsId;
	/**
	 * Map of buildable files to Outputs
	 * Map: BuildableFile to list of Output Build Files.
	 */
	protected Map<BuildableFile, List<IOutputBuildFileHandle>> fBuildableFilesToOutputs;
	/**
	 * Map of buildable files to parser Outputs
	 * Map: BuildableFile to list of parser Output Build Files.
	 */
	protected Map<BuildableFile, List<IOutputBuildFileHandle>> fBuildableFilesToParserOutputs;
	/**
	 * Map: Language Definition UUID to the buildable files using it.
	 */
	protected Map<UUID, List<BuildableFile>> fLangsUUID2BFiles;
	
////////////////
//Files to build

	/**
	 * Files we don't have dependency cache for.
	 */
	protected Set<String> fFilesNoDependecnyCache = new HashSet<String>();
	
	/**
	 * Whether any program file to build was found.
	 */
	protected boolean fFoundProgramToBuild = false;
	
	/**
	 * The number of programs to build.
	 */
	protected int fNumOfProgramsToBuild = 0;
	
	/**
	 * Files to build based on their language difinitions and translators
	 * Map: Parent Lang def to list of translators.
	 */
	protected Map<ILanguageDefinition, List<ITranslator>> fLangDefToTranslators;
	
	/**
	 * Map: Language Definition UUID to  unique list of possible output files.
	 */
	protected Map<UUID, Set<IOutputBuildFile>> fLangDefOutputs;
	/**
	 * Map of language definition UUID to output build file to DD name
	 * Map: UUID of languageDef 
	 * 		to map: IOUtputBuild file to DD name of output
	 */
	protected Map<UUID,  Map<IOutputBuildFile, String>> fLangDefOutputsWithDDName;
	
	/**
	 * Besides handing the impacts report to the parent, creates the five buildable-file maps up
	 * front, so addBuildableFile can use them without null checks.
	 */
	public EnterpriseBuildAnalysisReport(IEnterpriseBuildImpactsReport impactsReport)
		throws TeamRepositoryException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		super(impactsReport);
		fBuildableFilesForWorkspace = new HashMap<String, Map<String,List<BuildableFile>>>();
		fBuildableFilesToWIsId = new HashMap<BuildableFile, List<Integer>>();
		fBuildableFilesToOutputs = new HashMap<BuildableFile, List<IOutputBuildFileHandle>>();
		fBuildableFilesToParserOutputs = new HashMap<BuildableFile, List<IOutputBuildFileHandle>>();
		fLangsUUID2BFiles = new HashMap<UUID, List<BuildableFile>>();
	}
	
	@Override
	public void addOutputsForBF(BuildableFile bf, List<IOutputBuildFileHandle> outputs, List<IOutputBuildFileHandle> parserOutputs) {
		if(outputs != null && !outputs.isEmpty()){
			if(fBuildableFilesToOutputs == null){
				fBuildableFilesToOutputs = new HashMap<BuildableFile, List<IOutputBuildFileHandle>>();
			}
			// put replaces any list stored earlier for the same file, while a null or empty list
			// skips this block and leaves an earlier entry in place.
			fBuildableFilesToOutputs.put(bf, outputs);
		}
		if(parserOutputs != null && !parserOutputs.isEmpty()){
			if(fBuildableFilesToParserOutputs == null){
				fBuildableFilesToParserOutputs = new HashMap<BuildableFile, List<IOutputBuildFileHandle>>();
			}
			fBuildableFilesToParserOutputs.put(bf, parserOutputs);
		}
	}
	
	@Override
	public Map<BuildableFile, List<IOutputBuildFileHandle>> getOutputsForBFile() {
		// The live map is returned, so a caller's edits change what the report holds.
		return fBuildableFilesToOutputs;
	}
	
	@Override
	public Map<BuildableFile, List<IOutputBuildFileHandle>> getParserOutputsForBFile() {
		return fBuildableFilesToParserOutputs;
	}
	

	@Override
	public void addBuildableFile(BuildableFile bFile, List<Integer> wiIds) {
		// Finds or creates the project map for the file's component, then the list for its
		// project, so a file from component C and project P ends up in fBuildableFilesForWorkspace
		// under C and then P.
		Map<String, List<BuildableFile>> buildFilesForProject = fBuildableFilesForWorkspace.get(bFile.getComponentName());
		if (buildFilesForProject == null) {
			buildFilesForProject = new HashMap<String, List<BuildableFile>>();
			fBuildableFilesForWorkspace.put(bFile.getComponentName(), buildFilesForProject);
		}

		List<BuildableFile> buildFiles = buildFilesForProject.get(bFile.getProjectName());
		if (buildFiles == null) {
			buildFiles = new ArrayList<BuildableFile>();
			buildFilesForProject.put(bFile.getProjectName(), buildFiles);
		}
		//Check for duplicates
		if(!buildFiles.contains(bFile)){
			buildFiles.add(bFile);

			// Files are indexed under UUID.valueOf of their language definition UUID, which lets
			// getLangDefFromBFileToBuild look them up by UUID later.
			List<BuildableFile> bFiles = fLangsUUID2BFiles.get(UUID.valueOf(bFile.getLanguageDefUUID()));
			if (bFiles == null) {
				bFiles = new ArrayList<BuildableFile>();
				fLangsUUID2BFiles.put(UUID.valueOf(bFile.getLanguageDefUUID()), bFiles);
			}

			bFiles.add(bFile);
			fFoundProgramToBuild = true;
			fNumOfProgramsToBuild++;
		}
		// Work item IDs are appended even for a duplicate file and are not de-duplicated: adding a
		// file with [1, 2] and then again with [2, 3] leaves [1, 2, 2, 3] and a program count of
		// 1.
		if(wiIds != null){
			List<Integer> wis = fBuildableFilesToWIsId.get(bFile);
			if(wis == null){
				wis = new ArrayList<Integer>();
				fBuildableFilesToWIsId.put(bFile, wis);
			}
			wis.addAll(wiIds);
		}
	}
	

	@Override
	public Map<BuildableFile, List<Integer>> getBFilesToWorkItems() {
		return fBuildableFilesToWIsId;
	}

	@Override
	public List<BuildableFile> getAllBuildableFiles() {
		List<BuildableFile> allBuildFiles = new ArrayList<BuildableFile>();
		// Builds a fresh flat list on every call; the order follows HashMap iteration, so it is
		// not the order in which files were added.
		for (Map<String, List<BuildableFile>> subMap : fBuildableFilesForWorkspace.values()) {
			for (List<BuildableFile> bfList : subMap.values()) {
				if (bfList != null) {
					allBuildFiles.addAll(bfList);
				}
			}
		}
		return allBuildFiles;
	}

	@Override
	public List<BuildableFile> getAllBuildableFilesForRebuild() {

		List<BuildableFile> allBuildFiles = new ArrayList<BuildableFile>(
				getAllBuildableFiles());
		// Removing through the iterator drops files that are not marked for rebuild without a
		// ConcurrentModificationException.
		Iterator<BuildableFile> it = allBuildFiles.iterator();
		while (it.hasNext()) {
			BuildableFile bf = it.next();
			if (!bf.isRebuild()) {
				it.remove();
			}
		}
		return allBuildFiles;
	}

	@Override
	public Map<String, Map<String, List<BuildableFile>>> getBuildablesPerCompProjectNames() {
		return fBuildableFilesForWorkspace;
	}

	@Override
	public boolean areProgramsToBuild() {
		// Becomes true on the first distinct addBuildableFile and is never reset in this class.
		return fFoundProgramToBuild;
	}
	

	@Override
	public void addTranslatorToReport(ITranslator translator, ILanguageDefinition parentLD){
		if(fLangDefToTranslators == null){
			fLangDefToTranslators = new HashMap<ILanguageDefinition, List<ITranslator>>();
		}
		List<ITranslator> translators = fLangDefToTranslators.get(parentLD);
		if(translators == null) {
			translators = new ArrayList<ITranslator>();
			fLangDefToTranslators.put(parentLD, translators);
		}
		// Translators are not de-duplicated, so adding the same translator twice for one language
		// definition lists it twice.
		translators.add(translator);
	}

	@Override
	public Map<ILanguageDefinition, List<ITranslator>> getLangsToBuild(){
		// Created on demand so callers always get a writable map, even before any translator has
		// been added.
		if(fLangDefToTranslators == null){
			fLangDefToTranslators = new HashMap<ILanguageDefinition, List<ITranslator>>();
		}
		return fLangDefToTranslators;
	}

	@Override
	public void addOutput(UUID langDefUUID, IOutputBuildFile output, String outputDDName){
		if(fLangDefOutputs == null){
			fLangDefOutputs = new HashMap<UUID, Set<IOutputBuildFile>>();
		}
		Set<IOutputBuildFile> outputs = fLangDefOutputs.get(langDefUUID);
		if(outputs == null){
			outputs = new HashSet<IOutputBuildFile>();
			fLangDefOutputs.put(langDefUUID, outputs);
		}
		// The set keeps each output once per language definition, while the DD name map below may
		// still be updated by a later call.
		outputs.add(output);
		// A DD name is recorded only when it is non-null and non-empty; a later call for the same
		// output with a different name overwrites it, so adding output O with DD names A and then
		// B leaves B.
		if(outputDDName != null && !outputDDName.equals("")){
			if(fLangDefOutputsWithDDName == null){
				fLangDefOutputsWithDDName = new HashMap<>();
			}
			Map<IOutputBuildFile, String> outputMaping = fLangDefOutputsWithDDName.get(langDefUUID);
			if(outputMaping == null){
				outputMaping = new HashMap<>();
				fLangDefOutputsWithDDName.put(langDefUUID, outputMaping);
			}
			outputMaping.put(output, outputDDName);
		}

	}

	@Override
	public Map<UUID, Set<IOutputBuildFile>> getLangDefOutputs(){
		if(fLangDefOutputs == null){
			fLangDefOutputs = new HashMap<UUID,  Set<IOutputBuildFile>>();
		}
		return fLangDefOutputs;
	}

	@Override
	public Map<UUID, Map<IOutputBuildFile, String>> getLangDefOutputsWithDDName(){
		if(fLangDefOutputsWithDDName == null){
			fLangDefOutputsWithDDName = new HashMap<>();
		}
		return fLangDefOutputsWithDDName;
	}

	@Override
	public ILanguageDefinition getLangDefFromBFileToBuild(UUID langDefUUID) {
		// Returns the language definition of the first file in the list; files are filed under
		// their language definition UUID, so the first one stands for the whole list, and the
		// result is null when addBuildableFile stored nothing under that UUID.
		List<BuildableFile> bFiles = fLangsUUID2BFiles.get(langDefUUID);
		if (bFiles != null && !bFiles.isEmpty()) {
			return bFiles.get(0).getLanguageDefinition();
		}
		return null;
	}

}
