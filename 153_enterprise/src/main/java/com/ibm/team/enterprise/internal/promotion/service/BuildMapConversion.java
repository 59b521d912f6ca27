/*
 * Converts an enterprise build map into a teamz build map by creating a fresh BuildMap and copying
 * the source's values onto it. Parser outputs, inputs and outputs are converted element by element
 * through overloaded private adapt helpers. Inputs and outputs are unwrapped to their artifact,
 * which is converted only when it is a build file. During conversion, each build file's data set
 * name has its prefix variable rewritten.
 */
package com.ibm.team.enterprise.internal.promotion.service;

import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.teamz.buildmap.common.IBuildArtifact;
import com.ibm.teamz.buildmap.common.IBuildMap;
import com.ibm.teamz.buildmap.common.impl.BuildFile;
import com.ibm.teamz.buildmap.common.impl.BuildMap;
import com.ibm.teamz.buildmap.common.impl.Input;
import com.ibm.teamz.buildmap.common.impl.Output;

import java.util.HashSet;
import java.util.Set;

public class BuildMapConversion {

	/**
	 * Returns null for null input. Otherwise, collection elements become new converted objects,
	 * while scalar values and work items are passed through exactly as the source getters return
	 * them.
	 */
	public static IBuildMap adapt(com.ibm.team.enterprise.buildmap.common.IBuildMap enterpriseBuildMap) {
		if (enterpriseBuildMap == null) {
			return null;
		}
		
		IBuildMap teamzBuildMap = new BuildMap();
		
		// Copy build map fields 
		teamzBuildMap.setBuildableFile(enterpriseBuildMap.getBuildableFile());
		teamzBuildMap.setBuildDefinitionUUID(enterpriseBuildMap.getBuildDefinitionUUID());
		teamzBuildMap.setBuildLabel(enterpriseBuildMap.getBuildLabel());
		teamzBuildMap.setBuildResultUUID(enterpriseBuildMap.getBuildResultUUID());
		// The source's resource prefix fills the target's dataset prefix field, because the two
		// models name this value differently.
		teamzBuildMap.setDatasetPrefix(enterpriseBuildMap.getResourcePrefix());
		teamzBuildMap.setLoadDirectory(enterpriseBuildMap.getLoadDirectory());
		
		// Copy parser outputs after converting the elements
		@SuppressWarnings("unchecked")	// getParserOutputs() returns an IBuildFile set although its declared element type differs
		Set<IBuildFile> enterpriseBuildFiles = (Set<IBuildFile>)(Set)enterpriseBuildMap.getParserOutputs();
		if (enterpriseBuildFiles != null) {
			Set<com.ibm.teamz.buildmap.common.IBuildFile> teamzBuildFiles = 
				new HashSet<com.ibm.teamz.buildmap.common.IBuildFile>(enterpriseBuildFiles.size());
			for (IBuildFile enterpriseBuildFile : enterpriseBuildFiles) {
				// The IBuildFile overload is picked at compile time from the declared element
				// type, so each element becomes a new BuildFile.
				teamzBuildFiles.add(adapt(enterpriseBuildFile));
			}
			// Parser outputs are installed as a whole new set. Inputs and outputs below are
			// instead added into the collections the new map already holds, so those getters must
			// return sets that accept additions.
			teamzBuildMap.setParserOutputs(teamzBuildFiles);
		}
		
		// Copy inputs after converting the elements
		Set<IInput> enterpriseInputs = enterpriseBuildMap.getInputs();
		if (enterpriseInputs != null) {
			for (IInput enterpriseInput : enterpriseInputs) {
				// An input whose artifact is not a build file is still added, wrapping a null
				// artifact.
				teamzBuildMap.getInputs().add(adapt(enterpriseInput));
			}
		}
		
		// Copy outputs after converting the elements
		Set<IOutput> enterpriseOutputs = enterpriseBuildMap.getOutputs();
		if (enterpriseOutputs != null) {
			for (IOutput enterpriseOutput : enterpriseOutputs) {
				teamzBuildMap.getOutputs().add(adapt(enterpriseOutput));
			}
		}
		
		teamzBuildMap.setPersonalBuild(enterpriseBuildMap.isPersonalBuild());
		teamzBuildMap.setRebuild(enterpriseBuildMap.isRebuild());
		teamzBuildMap.setSnapshot(enterpriseBuildMap.getSnapshot());
		teamzBuildMap.setSourceBuildMapSlug(enterpriseBuildMap.getSourceBuildMapSlug());
		teamzBuildMap.setTemporaryForPromotion(enterpriseBuildMap.isTemporaryForPromotion());
		teamzBuildMap.setUri(enterpriseBuildMap.getUri());
		
		// Copy work items
		teamzBuildMap.setWorkItems(enterpriseBuildMap.getWorkItems());

		// Copy workspace UUID
		teamzBuildMap.setWorkspaceUUID(enterpriseBuildMap.getWorkspaceUUID());
		
		return teamzBuildMap;
	}

	// ==== internal helper conversion methods ====
	
	// Need to convert the build file path name so the variable name prefix is mapped correctly:
	// "${team.enterprise.scm.resourcePrefix}" -> "${teamz.scm.dataset.prefix}"
	private static com.ibm.teamz.buildmap.common.IBuildFile adapt(IBuildFile enterpriseBuildFile) {
		com.ibm.teamz.buildmap.common.IBuildFile teamzBuildFile = 
				new BuildFile();
		teamzBuildFile.setComponentName(enterpriseBuildFile.getComponentName());
		teamzBuildFile.setDataSetDefinitionStateUUID(enterpriseBuildFile.getDataSetDefinitionStateUUID());
		teamzBuildFile.setDataSetDefinitionUUID(enterpriseBuildFile.getDataSetDefinitionUUID());
		// Every occurrence of the variable is replaced, for example
		// "${team.enterprise.scm.resourcePrefix}.COBOL" becomes
		// "${teamz.scm.dataset.prefix}.COBOL". A path without the variable passes unchanged, and
		// the promotion build path must be non-null because replace is called on it directly.
		teamzBuildFile.setDataSetName(enterpriseBuildFile.getPromotionBuildPath().
				replace("${team.enterprise.scm.resourcePrefix}", "${teamz.scm.dataset.prefix}"));	// $NON-NLS-1$ //$NON-NLS-2$
		teamzBuildFile.setFileStateUUID(enterpriseBuildFile.getFileStateUUID());
		teamzBuildFile.setFileUUID(enterpriseBuildFile.getFileUUID());
		// The target's member name comes from getBuildFile.
		teamzBuildFile.setMemberName(enterpriseBuildFile.getBuildFile());
		teamzBuildFile.setPathName(enterpriseBuildFile.getPathName());
		teamzBuildFile.setProjectName(enterpriseBuildFile.getProjectName());
		teamzBuildFile.setTimestamp(enterpriseBuildFile.getTimestamp());
		teamzBuildFile.setType(enterpriseBuildFile.getType());
		return teamzBuildFile;
	}

	private static com.ibm.teamz.buildmap.common.IInput adapt(IInput enterpriseInput) {
		com.ibm.teamz.buildmap.common.IInput teamzInput = 
			new Input(adapt(enterpriseInput.getArtifact()));
		return teamzInput;
	}
	
	private static com.ibm.teamz.buildmap.common.IOutput adapt(IOutput enterpriseOutput) {
		com.ibm.teamz.buildmap.common.IOutput teamzOutput = 
			new Output(adapt(enterpriseOutput.getArtifact()));
		return teamzOutput;
	}
	
	// Only build files are converted; other artifact kinds map to null
	private static IBuildArtifact adapt(com.ibm.team.enterprise.buildmap.common.IBuildArtifact enterpriseBuildArtifact) {
		// instanceof is also false for null, so a null artifact yields null without a cast.
		if (enterpriseBuildArtifact instanceof IBuildFile) {
			return adapt((IBuildFile)enterpriseBuildArtifact);
		}
		return null;
	}

}
