package com.ibm.team.enterprise.build.preprocess.common;

import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.repository.common.UUID;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Final report of the analysis chain. It extends the impacts report, so it still answers every
 * changes, impacts and request query.
 */
public interface IEnterpriseBuildAnalysisReport extends IEnterpriseBuildImpactsReport
{
	/**
	 * Whether analysis covered all files or only change sets.
	 */
	public enum AnalysisType {
		FULL, CHANGE_SET;
	}
	
	boolean areProgramsToBuild();

	List<BuildableFile> getAllBuildableFiles();
	
	List<BuildableFile> getAllBuildableFilesForRebuild();
	
	Map<String, Map<String, List<BuildableFile>>> getBuildablesPerCompProjectNames(); 

	Map<ILanguageDefinition, List<ITranslator>> getLangsToBuild();

	/**
	 * Add the parser outputs and outputs that belong to a buildable file. Usually called by the extension point that computes outputs.
	 * 
	 * @param buildableFile
	 * @param parserOutputs
	 * @param outputs
	 */
	void addOutputsForBF(BuildableFile buildableFile,  List<IOutputBuildFileHandle> parserOutputs, List<IOutputBuildFileHandle> outputs);

	/**
	 * Adds translator to the internal translator map.
	 * 
	 * @param translator
	 * @param languageDefinition
	 */
	void addTranslatorToReport(ITranslator translator, ILanguageDefinition languageDefinition);
	
	/**
	 * Stores the buildable file with its work item numbers. getBFilesToWorkItems returns these
	 * entries keyed by buildable file.
	 */
	void addBuildableFile(BuildableFile newBuildable, List<Integer> newWorkItems);

	Map<BuildableFile,List<Integer>> getBFilesToWorkItems();
	/**
	 * Get parser outputs per buildable file 
	 * @return
	 */
	Map<BuildableFile, List<IOutputBuildFileHandle>> getParserOutputsForBFile();

	/**
	 * Get outputs per buildable file
	 * @return
	 */
	Map<BuildableFile, List<IOutputBuildFileHandle>> getOutputsForBFile();

	/**
	 * Get all the outputs per language definition, depending on what they were built with
	 * 
	 * @return
	 */
	Map<UUID,Set<IOutputBuildFile>> getLangDefOutputs();

	/**
	 * Get all the outputs with DD names, per language definition, depending on what they were built with
	 * 
	 * @return
	 */
	Map<UUID,Map<IOutputBuildFile,String>> getLangDefOutputsWithDDName();

	void addDeletedOutput(IDeletedOutputFile deletedOutput);
	
	/**
	 * Outputs are grouped by language definition UUID. getLangDefOutputs and
	 * getLangDefOutputsWithDDName read them back.
	 */
	void addOutput(UUID languageDefinitionUUID, IOutputBuildFile outputBuildFile, String buildProgram);
	
	ILanguageDefinition getLangDefFromBFileToBuild(UUID buildableFileUUID);
}
