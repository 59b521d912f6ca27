/*
 * Stands in for an analysis report when there is nothing to report. Every query answers with an
 * immutable empty list, set or map, with false, or with null, and every add method discards its
 * argument. The request given to the constructor goes to the EnterpriseBuildPreprocessRequest
 * parent, so that part of the state is kept, but no change, impact, output or buildable-file data
 * is ever held. Callers get non-null collections without checks, but they must not modify them.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildChangesReport;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildImpactsReport;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionable;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Empty Report. 
 *
 */
public class EmptyEnterpriseBuildAnalysisReport extends EnterpriseBuildPreprocessRequest implements
		IEnterpriseBuildAnalysisReport {

	/**
	 * Hands the request straight to the parent constructor and does nothing else, so each declared
	 * reflection-related exception can only come from that parent call.
	 */
	public EmptyEnterpriseBuildAnalysisReport(IEntepriseBuildPreprocessRequest buildRequest) throws SecurityException,
  IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		super(buildRequest);
	}

	@Override
	public List<UUID> getDependencySetComparisonFilesUUID() {
		// Collections.emptyList() is immutable, so a caller that adds to this result gets an
		// UnsupportedOperationException instead of filling a list.
		return Collections.emptyList();
	}

	@Override
	public List<UUID> getImpactedFilesUUID() {
		return Collections.emptyList();
	}

	@Override
	public List<UUID> getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType impactType) {
		return Collections.emptyList();
	}

	@Override
	public Set<IDeletedOutputFile> getDeletedOuputs() {
		return Collections.emptySet();
	}

	@Override
	public boolean canDoChangeSetAnalysis() throws TeamRepositoryException {
		// Answers false without consulting the repository, so the declared TeamRepositoryException
		// is never thrown from here.
		return false;
	}

	@Override
	public List<UUID> getImpactCandidateFiles() {
		return Collections.emptyList();
	}

	@Override
	public List<UUID> getAllFilesUUIDByChange(IEnterpriseBuildChangesReport.FileChangeReason reason) {
		return Collections.emptyList();
	}

	@Override
	public List<IVersionable> getAllVersionablesByChange(IEnterpriseBuildChangesReport.FileChangeReason reason) {
		return Collections.emptyList();
	}

	@Override
	public Map<UUID, List<UUID>> getFilesUUIDByChangeComponent(IEnterpriseBuildChangesReport.FileChangeReason reason) {
		return Collections.emptyMap();
	}

	@Override
	public Map<UUID, List<UUID>> getAllFilesUUIDByChangeComponent() {
		return Collections.emptyMap();
	}

	@Override
	public Map<UUID, List<IVersionable>> getVersionablesByChangeComponent(IEnterpriseBuildChangesReport.FileChangeReason reason) {
		return Collections.emptyMap();
	}

	@Override
	public List<UUID> getFilesUUIDAlwaysLoad() {
		return Collections.emptyList();
	}

	@Override
	public List<UUID> getFilesUUIDNotLoad() {
		return Collections.emptyList();
	}

	@Override
	public List<UUID> getAllChangedFilesUUID() {
		return Collections.emptyList();
	}

	@Override
	public List<IVersionable> getAllChangedVersionables() {
		return Collections.emptyList();
	}

	@Override
	public IVersionable getVersionableChange(UUID fileUUID) {
		// Returns null for every file UUID, including ones that were changed elsewhere, so callers
		// must check the result before using it.
		return null;
	}

	@Override
	public Map<UUID, Set<Integer>> getVersionablesUUIDWorkItem() {
		return Collections.emptyMap();
	}

	@Override
	public boolean haveBuildComponentsChanged() {
		// Reports that no build components changed; there is no state that could make this true.
		return false;
	}

	@Override
	public boolean haveBuildPropertiesChanged() {
		return false;
	}

	@Override
	public Map<String, IDeletedBuildableFile> getDeletedBuildables() {
		return Collections.emptyMap();
	}

	/**
	 * Discards the file, so getDeletedBuildables keeps returning the same empty map afterwards.
	 */
	@Override
	public void addDeletedBuildableFile(IDeletedBuildableFile deletedBF) {
	}

	/**
	 * Drops the file info, so getAlwaysLoadFilesInfo stays empty whatever is added here.
	 */
	@Override
	public void addFileToLoad(FAFileInfo file) {
	}

	@Override
	public Set<FAFileInfo> getAlwaysLoadFilesInfo() {
		return Collections.emptySet();
	}

	@Override
	public boolean areProgramsToBuild() {
		// Stays false because addBuildableFile keeps nothing, whereas the full report turns true
		// after its first distinct buildable file.
		return false;
	}

	@Override
	public List<BuildableFile> getAllBuildableFiles() {
		return Collections.emptyList();
	}

	@Override
	public List<BuildableFile> getAllBuildableFilesForRebuild() {
		return Collections.emptyList();
	}

	@Override
	public Map<String, Map<String, List<BuildableFile>>> getBuildablesPerCompProjectNames() {
		// The full report returns its live, writable nested map here, but this one is immutable,
		// so code that puts into the result fails with UnsupportedOperationException.
		return Collections.emptyMap();
	}

	@Override
	public Map<ILanguageDefinition, List<ITranslator>> getLangsToBuild() {
		return Collections.emptyMap();
	}

	/**
	 * Ignores both lists, so getOutputsForBFile and getParserOutputsForBFile stay empty after any
	 * number of calls.
	 */
	@Override
	public void addOutputsForBF(BuildableFile bf, List<IOutputBuildFileHandle> outputs,
																			List<IOutputBuildFileHandle> parserOutputs) {
	}

	@Override
	public void addTranslatorToReport(ITranslator translator, ILanguageDefinition parentLD) {
	}

	@Override
	public void addBuildableFile(BuildableFile bFile, List<Integer> wiIds) {
	}

	@Override
	public Map<BuildableFile, List<Integer>> getBFilesToWorkItems() {
		return Collections.emptyMap();
	}

	@Override
	public Map<BuildableFile, List<IOutputBuildFileHandle>> getParserOutputsForBFile() {
		return Collections.emptyMap();
	}

	@Override
	public Map<BuildableFile, List<IOutputBuildFileHandle>> getOutputsForBFile() {
		return Collections.emptyMap();
	}

	@Override
	public Map<UUID, Set<IOutputBuildFile>> getLangDefOutputs() {
		return Collections.emptyMap();
	}

	@Override
	public Map<UUID, Map<IOutputBuildFile, String>> getLangDefOutputsWithDDName() {
		return Collections.emptyMap();
	}

	@Override
	public void addDeletedOutput(IDeletedOutputFile deletedOutputFile) {
	}

	/**
	 * Keeps neither the output nor its DD name, so getLangDefOutputs and
	 * getLangDefOutputsWithDDName stay empty.
	 */
	@Override
	public void addOutput(UUID langDefUUID, IOutputBuildFile output, String outputDDName) {
	}

	@Override
	public ILanguageDefinition getLangDefFromBFileToBuild(UUID langDefUUID) {
		// Returns null for any UUID, the same answer the full report gives when no buildable file
		// uses that language definition.
		return null;
	}

}
