/*
 * Converts build maps in both directions between the enterprise model and the teamz model: the
 * adapt methods build teamz objects from enterprise ones, and the migrate methods build enterprise
 * objects from teamz ones. Each top-level conversion creates a new map, copies its scalar fields,
 * then rebuilds the parser outputs, inputs and outputs one element at a time. Inputs and outputs
 * wrap an artifact, so their conversion passes through the artifact helpers down to the build file
 * converters, and any artifact that is not a build file comes out as null. Migration hands the
 * source map's dataset prefix to each build file so a placeholder in its data set name can be
 * resolved.
 */
package com.ibm.team.enterprise.internal.buildmap.common.impl;

import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.IInput;
import com.ibm.team.enterprise.internal.buildmap.common.IOutput;
import com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildArtifact;
import com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildMap;

import java.util.HashSet;
import java.util.Set;

/**
 * This is a conversion class containing conversion utilities between the
 * com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildMap and 
 * com.ibm.team.enterprise.internal.buildmap.common.IBuildMap.
 *
 */
public class BuildMapConversion {
	
	/**
	 * Returns null for a null map. Otherwise each parser output, input and output is rebuilt as a
	 * new teamz object, while other values such as work items are passed straight from the getter
	 * to the setter.
	 */
	public static IBuildMap adapt(com.ibm.team.enterprise.internal.buildmap.common.IBuildMap enterpriseBuildMap) {
		if(enterpriseBuildMap == null) return null;
		// create the IBuildMap that will be returned
		IBuildMap teamzBuildMap = new com.ibm.team.enterprise.internal.teamz.buildmap.common.impl.BuildMap();
		
		teamzBuildMap.setBuildableFile(enterpriseBuildMap.getBuildableFile());
		teamzBuildMap.setBuildDefinitionUUID(enterpriseBuildMap.getBuildDefinitionUUID());
		teamzBuildMap.setBuildLabel(enterpriseBuildMap.getBuildLabel());
		teamzBuildMap.setBuildResultUUID(enterpriseBuildMap.getBuildResultUUID());
		// The enterprise resource prefix fills the teamz dataset prefix; migrate copies the
		// dataset prefix back into both the dataset prefix and the resource prefix.
		teamzBuildMap.setDatasetPrefix(enterpriseBuildMap.getResourcePrefix());
		teamzBuildMap.setLoadDirectory(enterpriseBuildMap.getLoadDirectory());
		
		// convert each of the parser outputs
		Object parserOutputs = enterpriseBuildMap.getParserOutputs();
		// Parser outputs are typed as Object, so only a Set is converted; null or any other type
		// leaves the new map's parser outputs untouched. The unchecked cast assumes IBuildFile
		// elements, and any other element type fails with a ClassCastException inside the loop.
		if(parserOutputs instanceof Set) {
			@SuppressWarnings("unchecked")
			Set<IBuildFile> enterpriseBuildFiles = (Set<IBuildFile>) parserOutputs;
			Set<com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile> teamzBuildFiles = new HashSet<com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile>(enterpriseBuildFiles.size());
			for(IBuildFile enterpriseBuildFile: enterpriseBuildFiles) {
				teamzBuildFiles.add(adapt(enterpriseBuildFile));
			}
			teamzBuildMap.setParserOutputs(teamzBuildFiles);
		}
		
		// now copy the inputs and outputs
		Set<IInput> enterpriseInputs = enterpriseBuildMap.getInputs();
		// A null input or output set is skipped, and converted elements are added to the set
		// returned by the new map's getter.
		if(enterpriseInputs != null) {
			for(IInput enterpriseInput: enterpriseInputs) {
				teamzBuildMap.getInputs().add(adapt(enterpriseInput));
			}
		}
		Set<IOutput> enterpriseOutputs = enterpriseBuildMap.getOutputs();
		if(enterpriseOutputs != null) {
			for(IOutput enterpriseOutput: enterpriseOutputs) {
				teamzBuildMap.getOutputs().add(adapt(enterpriseOutput));
			}
		}
		
		teamzBuildMap.setPersonalBuild(enterpriseBuildMap.isPersonalBuild());
		teamzBuildMap.setRebuild(enterpriseBuildMap.isRebuild());
		teamzBuildMap.setSnapshot(enterpriseBuildMap.getSnapshot());
		teamzBuildMap.setSourceBuildMapSlug(enterpriseBuildMap.getSourceBuildMapSlug());
		teamzBuildMap.setTemporaryForPromotion(enterpriseBuildMap.isTemporaryForPromotion());
		teamzBuildMap.setUri(enterpriseBuildMap.getUri());
		teamzBuildMap.setWorkItems(enterpriseBuildMap.getWorkItems());
		teamzBuildMap.setWorkspaceUUID(enterpriseBuildMap.getWorkspaceUUID());
		
		return teamzBuildMap;
	}
	
	/**
	 * Returns null for a null map. Unlike adapt, the result is flagged as migrated, and the
	 * repository address is taken from the build when one is present.
	 */
	public static com.ibm.team.enterprise.internal.buildmap.common.IBuildMap migrate(IBuildMap teamzBuildMap) {
		if(teamzBuildMap == null) return null;
		
		// create the IBuildMap that will be returned
		com.ibm.team.enterprise.internal.buildmap.common.IBuildMap enterpriseBuildMap = new com.ibm.team.enterprise.internal.buildmap.common.impl.BuildMap();
		enterpriseBuildMap.setMigrated(true);
		enterpriseBuildMap.setBuildableFile(teamzBuildMap.getBuildableFile());
		enterpriseBuildMap.setBuildDefinitionUUID(teamzBuildMap.getBuildDefinitionUUID());
		enterpriseBuildMap.setBuildLabel(teamzBuildMap.getBuildLabel());
		enterpriseBuildMap.setBuildResultUUID(teamzBuildMap.getBuildResultUUID());
		enterpriseBuildMap.setDatasetPrefix(teamzBuildMap.getDatasetPrefix());
		// A map with no build leaves the repository address unset.
		if(teamzBuildMap.getBuild() != null)
			enterpriseBuildMap.setRepositoryAddress(teamzBuildMap.getBuild().getRepositoryAddress());
		enterpriseBuildMap.setResourcePrefix(teamzBuildMap.getDatasetPrefix());
		enterpriseBuildMap.setLoadDirectory(teamzBuildMap.getLoadDirectory());
		
		// convert each of the parser outputs
		Object parserOutputs = teamzBuildMap.getParserOutputs();
		if(parserOutputs instanceof Set) {
			@SuppressWarnings("unchecked")
			Set<com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile> teamzBuildFiles = (Set<com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile>) parserOutputs;
			Set<IBuildFile> enterpriseBuildFiles = new HashSet<IBuildFile>(teamzBuildFiles.size());
			for(com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile teamzBuildFile: teamzBuildFiles) {
				// Every build file receives the source map's dataset prefix so the placeholder in
				// its data set name can be replaced.
				enterpriseBuildFiles.add(migrate(teamzBuildFile, teamzBuildMap.getDatasetPrefix()));
			}
			enterpriseBuildMap.setParserOutputs(enterpriseBuildFiles);
		}
				
		// now copy the inputs and outputs
		Set<com.ibm.team.enterprise.internal.teamz.buildmap.common.IInput> teamzInputs = teamzBuildMap.getInputs();
		if(teamzInputs != null) {
			for(com.ibm.team.enterprise.internal.teamz.buildmap.common.IInput teamzInput: teamzInputs) {
				enterpriseBuildMap.getInputs().add(migrate(teamzInput, teamzBuildMap.getDatasetPrefix()));
			}
		}
		Set<com.ibm.team.enterprise.internal.teamz.buildmap.common.IOutput> teamzOutputs = teamzBuildMap.getOutputs();
		if(teamzOutputs != null) {
			for(com.ibm.team.enterprise.internal.teamz.buildmap.common.IOutput teamzOutput: teamzOutputs) {
				enterpriseBuildMap.getOutputs().add(migrate(teamzOutput, teamzBuildMap.getDatasetPrefix()));
			}
		}
		
		enterpriseBuildMap.setPersonalBuild(teamzBuildMap.isPersonalBuild());
		enterpriseBuildMap.setRebuild(teamzBuildMap.isRebuild());
		enterpriseBuildMap.setSnapshot(teamzBuildMap.getSnapshot());
		enterpriseBuildMap.setSourceBuildMapSlug(teamzBuildMap.getSourceBuildMapSlug());
		enterpriseBuildMap.setTemporaryForPromotion(teamzBuildMap.isTemporaryForPromotion());
		enterpriseBuildMap.setUri(teamzBuildMap.getUri());
		enterpriseBuildMap.setWorkItems(teamzBuildMap.getWorkItems());
		enterpriseBuildMap.setWorkspaceUUID(teamzBuildMap.getWorkspaceUUID());
		
		return enterpriseBuildMap;
	}
	
	/**
	 * The build path becomes the data set name and the build file becomes the member name. The
	 * path name comes from the file's own path name when that is non-empty; otherwise it is the
	 * part of the SCM location after the first slash, which undoes the project/path form that
	 * migrate builds.
	 */
	private static com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile adapt(IBuildFile enterpriseBuildFile) {
		com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile teamzBuildFile = new com.ibm.team.enterprise.internal.teamz.buildmap.common.impl.BuildFile();
		
		teamzBuildFile.setComponentName(enterpriseBuildFile.getComponentName());
		teamzBuildFile.setDataSetDefinitionStateUUID(enterpriseBuildFile.getDataSetDefinitionStateUUID());
		teamzBuildFile.setDataSetDefinitionUUID(enterpriseBuildFile.getDataSetDefinitionUUID());
		teamzBuildFile.setDataSetName(enterpriseBuildFile.getBuildPath());
		teamzBuildFile.setFileStateUUID(enterpriseBuildFile.getFileStateUUID());
		teamzBuildFile.setFileUUID(enterpriseBuildFile.getFileUUID());
		teamzBuildFile.setMemberName(enterpriseBuildFile.getBuildFile());
		if(enterpriseBuildFile.getPathName() != null && !"".equals(enterpriseBuildFile.getPathName())) {
			teamzBuildFile.setPathName(enterpriseBuildFile.getPathName());
		} else {
			// Example: the SCM location "Proj/src/a.cbl" yields the path name "src/a.cbl"; a
			// location without a slash, or no location at all, leaves the path name unset.
			if(enterpriseBuildFile.getSCMLocation() != null && enterpriseBuildFile.getSCMLocation().indexOf('/') != -1)
				teamzBuildFile.setPathName(enterpriseBuildFile.getSCMLocation().substring(enterpriseBuildFile.getSCMLocation().indexOf('/')+1));
		}
		teamzBuildFile.setProjectName(enterpriseBuildFile.getProjectName());
		teamzBuildFile.setTimestamp(enterpriseBuildFile.getTimestamp());
		teamzBuildFile.setType(enterpriseBuildFile.getType());
		
		return teamzBuildFile;
	}
	
	/**
	 * Requires a non-null data set name and a non-null dataset prefix, since both feed
	 * String.replace, which throws NullPointerException on null. The teamz member name becomes the
	 * build file, and the definition UUIDs become resource definition IDs.
	 */
	public static IBuildFile migrate(com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile teamzBuildFile, String datasetPrefix) {
		IBuildFile enterpriseBuildFile = new BuildFile();
		
		enterpriseBuildFile.setBuildFile(teamzBuildFile.getMemberName());
		// Every occurrence of the teamz placeholder is replaced; for example
		// "${teamz.scm.dataset.prefix}.COBOL" with prefix "USR.BLD" becomes "USR.BLD.COBOL".
		enterpriseBuildFile.setBuildPath(teamzBuildFile.getDataSetName().replace("${teamz.scm.dataset.prefix}", datasetPrefix));
		enterpriseBuildFile.setComponentName(teamzBuildFile.getComponentName());
		enterpriseBuildFile.setFileStateUUID(teamzBuildFile.getFileStateUUID());
		enterpriseBuildFile.setFileUUID(teamzBuildFile.getFileUUID());
		enterpriseBuildFile.setProjectName(teamzBuildFile.getProjectName());
		enterpriseBuildFile.setResourceDefinitionID(teamzBuildFile.getDataSetDefinitionUUID());
		// A missing definition state UUID is stored as an empty string rather than null.
		enterpriseBuildFile.setResourceDefinitionStateID(teamzBuildFile.getDataSetDefinitionStateUUID() == null ? "" : teamzBuildFile.getDataSetDefinitionStateUUID());
		enterpriseBuildFile.setTimestamp(teamzBuildFile.getTimestamp());
		enterpriseBuildFile.setType(teamzBuildFile.getType());
		// now set the scm location
		String projectName = "";
		if(teamzBuildFile.getProjectName() != null && teamzBuildFile.getProjectName().length()>0) projectName = teamzBuildFile.getProjectName();
		String pathName = "";
		if(teamzBuildFile.getPathName() != null && teamzBuildFile.getPathName().length()>0) pathName = teamzBuildFile.getPathName();
		// The SCM location joins project and path with a slash and is set only when either one is
		// non-empty: project "P" with no path gives "P/", and no project with path "src/a" gives
		// "/src/a".
		if(projectName.length() > 0 || pathName.length() > 0) enterpriseBuildFile.setSCMLocation(projectName + "/" + pathName);
		// now set the source control pathname
		enterpriseBuildFile.setPathName(pathName);
		// now set the promotion path
		enterpriseBuildFile.setPromotionBuildPath(teamzBuildFile.getDataSetName().replace("${teamz.scm.dataset.prefix}", "${team.enterprise.scm.resourcePrefix}"));
		
		return enterpriseBuildFile;
	}
	
	private static com.ibm.team.enterprise.internal.teamz.buildmap.common.IInput adapt(IInput enterpriseInput) {
		// A non-build-file artifact converts to null, so the resulting input then wraps a null
		// artifact.
		com.ibm.team.enterprise.internal.teamz.buildmap.common.IInput teamzInput = new com.ibm.team.enterprise.internal.teamz.buildmap.common.impl.Input(adapt(enterpriseInput.getArtifact()));
		return teamzInput;
	}
	
	public static IInput migrate(com.ibm.team.enterprise.internal.teamz.buildmap.common.IInput teamzInput, String datasetPrefix) {
		// Reverse of the input adapt: the artifact is migrated with the prefix and wrapped,
		// possibly as null.
		IInput enterpriseInput = new Input(migrate(teamzInput.getArtifact(), datasetPrefix));
		return enterpriseInput;
	}
	
	private static com.ibm.team.enterprise.internal.teamz.buildmap.common.IOutput adapt(IOutput enterpriseOutput) {
		com.ibm.team.enterprise.internal.teamz.buildmap.common.IOutput teamzOutput = new com.ibm.team.enterprise.internal.teamz.buildmap.common.impl.Output(adapt(enterpriseOutput.getArtifact()));
		return teamzOutput;
	}
	
	public static IOutput migrate(com.ibm.team.enterprise.internal.teamz.buildmap.common.IOutput teamzOutput, String datasetPrefix) {
		IOutput enterpriseOutput = new Output(migrate(teamzOutput.getArtifact(), datasetPrefix));
		return enterpriseOutput;
	}
	
	private static IBuildArtifact adapt(com.ibm.team.enterprise.internal.buildmap.common.IBuildArtifact enterpriseBuildArtifact) {
		// Only build files can be converted; any other artifact, including null, yields null
		// because instanceof is false for null.
		if(enterpriseBuildArtifact instanceof IBuildFile) return adapt((IBuildFile)enterpriseBuildArtifact);
		return null;
	}
	
	private static com.ibm.team.enterprise.internal.buildmap.common.IBuildArtifact migrate(IBuildArtifact teamzBuildArtifact, String datasetPrefix) {
		// Mirrors the adapt dispatch and forwards the dataset prefix to the build file migration.
		if(teamzBuildArtifact instanceof com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile) return migrate((com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile)teamzBuildArtifact, datasetPrefix);
		return null;
	}
	
}
