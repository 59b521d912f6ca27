/*
 * Converts build maps between the teamz API types and the enterprise API types, copying them field
 * by field in both directions, and looks maps up in the enterprise services with a fallback to the
 * teamz ones. The public adapt turns an enterprise map into a teamz map, and the public migrate
 * does the reverse; each hands parser outputs, inputs and outputs to private overloads of the same
 * name. An input or output wraps a build artifact, and only artifacts that are build files are
 * carried over, so any other artifact becomes null inside the new wrapper. The map lookups ask the
 * enterprise service first and only go to teamz when it yields nothing, migrating a teamz map so
 * the caller gets the enterprise type.
 */
package com.ibm.team.enterprise.packaging.service;

import com.ibm.team.enterprise.buildmap.common.IBuildArtifact;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.teamz.buildmap.common.IBuildMap;
import com.ibm.teamz.buildmap.common.IBuildMapService;
import com.ibm.teamz.buildmap.common.impl.BuildFile;
import com.ibm.teamz.buildmap.common.impl.BuildMap;
import com.ibm.teamz.buildmap.common.impl.Input;
import com.ibm.teamz.buildmap.common.impl.Output;
import com.ibm.teamz.buildmap.service.IBuildMapRestService;

import java.util.HashSet;
import java.util.Set;

/**
 * This class contains methods for managing and converting buildmaps for multiple versions of the API
 */
public class BuildMapConversion {

	/**
	 * Returns null for a null map; otherwise fills a new teamz BuildMap from the source, mapping
	 * the resource prefix to the dataset prefix. Parser outputs are set only when the source set
	 * is non-null, so a null set leaves the new map's own default. Inputs and outputs are added to
	 * the sets returned by the new map's getInputs and getOutputs, so those getters must return a
	 * non-null set that accepts add.
	 */
	public static IBuildMap adapt(com.ibm.team.enterprise.buildmap.common.IBuildMap enterpriseBuildMap) {
		
		if (enterpriseBuildMap == null) {
			return null;
		}
		
		IBuildMap teamzBuildMap = (IBuildMap) new BuildMap();
		
		teamzBuildMap.setBuildableFile(enterpriseBuildMap.getBuildableFile());
		teamzBuildMap.setBuildDefinitionUUID(enterpriseBuildMap.getBuildDefinitionUUID());
		teamzBuildMap.setBuildLabel(enterpriseBuildMap.getBuildLabel());
		teamzBuildMap.setBuildResultUUID(enterpriseBuildMap.getBuildResultUUID());
		teamzBuildMap.setDatasetPrefix(enterpriseBuildMap.getResourcePrefix());
		teamzBuildMap.setLoadDirectory(enterpriseBuildMap.getLoadDirectory());
		
		// The raw Set cast lets the parser outputs be iterated as enterprise IBuildFile; an
		// element of another type would throw ClassCastException inside the loop below.
		Set<IBuildFile> enterpriseBuildFiles = (Set) enterpriseBuildMap.getParserOutputs();
		if (enterpriseBuildFiles != null) {
			// A HashSet keeps only one of any adapted files that are equal to each other, so the
			// result can be smaller than the source set.
			Set<com.ibm.teamz.buildmap.common.IBuildFile> teamzBuildFiles = new HashSet<com.ibm.teamz.buildmap.common.IBuildFile>(enterpriseBuildFiles.size());
			for (IBuildFile enterpriseBuildFile : enterpriseBuildFiles) {
				teamzBuildFiles.add(adapt(enterpriseBuildFile));
			}
			teamzBuildMap.setParserOutputs(teamzBuildFiles);
		}
	    
	    Set<IInput> enterpriseInputs = enterpriseBuildMap.getInputs();
	    if (enterpriseInputs != null) {
	    	for (IInput enterpriseInput : enterpriseInputs) {
	    		// Each input gets a new teamz wrapper; an input whose artifact is not a build file
	    		// ends up wrapping null.
	    		teamzBuildMap.getInputs().add(adapt(enterpriseInput));
	    	}
	    }
	    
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
	    teamzBuildMap.setWorkItems(enterpriseBuildMap.getWorkItems());
	    teamzBuildMap.setWorkspaceUUID(enterpriseBuildMap.getWorkspaceUUID());

		
		return teamzBuildMap;
	}
	
	/**
	 * Mirror of adapt: returns null for null, otherwise builds a new enterprise BuildMap and sets
	 * the migrated flag on every map it produces. The dataset prefix goes back into the resource
	 * prefix, and inputs and outputs are added to the new map's own sets, which must be non-null.
	 */
	public static com.ibm.team.enterprise.buildmap.common.IBuildMap migrate(IBuildMap teamzBuildMap) {
		
		if (teamzBuildMap == null) {
			return null;
		}
		
		com.ibm.team.enterprise.buildmap.common.IBuildMap enterpriseBuildMap = (com.ibm.team.enterprise.buildmap.common.IBuildMap) new com.ibm.team.enterprise.buildmap.common.impl.BuildMap();
		
		enterpriseBuildMap.setMigrated(true);
		
		enterpriseBuildMap.setBuildableFile(teamzBuildMap.getBuildableFile());
		enterpriseBuildMap.setBuildDefinitionUUID(teamzBuildMap.getBuildDefinitionUUID());
		enterpriseBuildMap.setBuildLabel(teamzBuildMap.getBuildLabel());
		enterpriseBuildMap.setBuildResultUUID(teamzBuildMap.getBuildResultUUID());
		enterpriseBuildMap.setResourcePrefix(teamzBuildMap.getDatasetPrefix());
		enterpriseBuildMap.setLoadDirectory(teamzBuildMap.getLoadDirectory());
		
		// The same raw cast as in adapt: the elements must be teamz IBuildFile, or the loop throws
		// ClassCastException.
		Set<com.ibm.teamz.buildmap.common.IBuildFile> teamzBuildFiles = (Set) teamzBuildMap.getParserOutputs();
		if (teamzBuildFiles != null) {
			Set<IBuildFile> enterpriseBuildFiles = new HashSet<IBuildFile>(teamzBuildFiles.size());
			for (com.ibm.teamz.buildmap.common.IBuildFile teamzBuildFile : teamzBuildFiles) {
				enterpriseBuildFiles.add(migrate(teamzBuildFile));
			}
			enterpriseBuildMap.setParserOutputs(enterpriseBuildFiles);
		}
		
	    Set<com.ibm.teamz.buildmap.common.IInput> teamzInputs = teamzBuildMap.getInputs();
	    if (teamzInputs != null) {
	    	for (com.ibm.teamz.buildmap.common.IInput teamzInput : teamzInputs) {
	    		enterpriseBuildMap.getInputs().add(migrate(teamzInput));
	    	}
	    }
		
	    Set<com.ibm.teamz.buildmap.common.IOutput> teamzOutputs = teamzBuildMap.getOutputs();
	    if (teamzOutputs != null) {
	    	for (com.ibm.teamz.buildmap.common.IOutput teamzOutput : teamzOutputs) {
	    		enterpriseBuildMap.getOutputs().add(migrate(teamzOutput));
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

	// convenience method to retrieve maps from enterprise, falling back to teamz
	public static com.ibm.team.enterprise.buildmap.common.IBuildMap getBuildMap(
			String buildableFileUUID,
			String buildDefinitionUUID,
			com.ibm.teamz.buildmap.service.IBuildMapRestService teamzBuildMapRestService,
			com.ibm.team.enterprise.buildmap.service.IBuildMapRestService enterpriseBuildMapRestService) {
	
		com.ibm.team.enterprise.buildmap.common.IBuildMap enterpriseBuildMap = enterpriseBuildMapRestService.getBuildMap(buildableFileUUID, buildDefinitionUUID);
		if (enterpriseBuildMap != null) {
			return enterpriseBuildMap;
		}
		
		// When the teamz service also returns null, migrate returns null as well, so the caller
		// gets null when neither service holds the map.
		return migrate(teamzBuildMapRestService.getBuildMap(buildableFileUUID, buildDefinitionUUID));
	}
	
	// convenience method to retrieve maps from enterprise, falling back to teamz
	public static com.ibm.team.enterprise.buildmap.common.IBuildMap getBuildMapForSlug(String slug,
			com.ibm.teamz.buildmap.service.IBuildMapRestService teamzBuildMapRestService,
			com.ibm.team.enterprise.buildmap.service.IBuildMapRestService enterpriseBuildMapRestService) {
	
		com.ibm.team.enterprise.buildmap.common.IBuildMap enterpriseBuildMap = enterpriseBuildMapRestService.getBuildMapForSlug(slug);
		if (enterpriseBuildMap != null) {
			return enterpriseBuildMap;
		}
		
		// Same fallback keyed by slug: an enterprise hit is returned as is, and a teamz hit is
		// migrated first.
		return migrate(teamzBuildMapRestService.getBuildMapForSlug(slug));
	}
	
	// convenience method to retrieve maps from enterprise, falling back to teamz
	public static String getBuildMapXmlForSlug(String slug,
			IBuildMapService teamzBuildMapService, 
			com.ibm.team.enterprise.buildmap.common.IBuildMapService enterpriseBuildMapService) {
		
		String xml = enterpriseBuildMapService.getBuildMapForSlug(slug);
		
		// An empty string counts as not found, so "" from the enterprise service falls through to
		// teamz. The teamz answer is returned unchanged, even if it is null or empty.
		if (xml != null && !xml.equals("")) {
			return xml;
		}
		
		return teamzBuildMapService.getBuildMapForSlug(slug);
	}
	
	// convenience method to retrieve map revisions from enterprise, falling back to teamz
	public static String getBuildMapRevision(String slug,
			IBuildMapService teamzBuildMapService, 
			com.ibm.team.enterprise.buildmap.common.IBuildMapService enterpriseBuildMapService) {
		
		String revision = enterpriseBuildMapService.getBuildMapRevision(slug);
		
		// Same rule as for the XML: a null or empty enterprise revision defers to teamz, whose
		// value is returned as is.
		if (revision != null && !revision.equals("")) {
			return revision;
		}
		
		return teamzBuildMapService.getBuildMapRevision(slug);
	}
	
	
	// helper methods
	
	private static com.ibm.teamz.buildmap.common.IBuildFile adapt(IBuildFile enterpriseBuildFile) {
		
		// No null check on the argument, so a null build file in the source set throws
		// NullPointerException. The promotion build path becomes the dataset name, the build file
		// becomes the member name, and the enterprise build path is not read.
		com.ibm.teamz.buildmap.common.IBuildFile teamzBuildFile = (com.ibm.teamz.buildmap.common.IBuildFile) new BuildFile();

		teamzBuildFile.setComponentName(enterpriseBuildFile.getComponentName());
		teamzBuildFile.setDataSetDefinitionStateUUID(enterpriseBuildFile.getDataSetDefinitionStateUUID());
		teamzBuildFile.setDataSetDefinitionUUID(enterpriseBuildFile.getDataSetDefinitionUUID());
		teamzBuildFile.setDataSetName(enterpriseBuildFile.getPromotionBuildPath());
		teamzBuildFile.setFileStateUUID(enterpriseBuildFile.getFileStateUUID());
		teamzBuildFile.setFileUUID(enterpriseBuildFile.getFileUUID());
		teamzBuildFile.setMemberName(enterpriseBuildFile.getBuildFile());
		teamzBuildFile.setPathName(enterpriseBuildFile.getPathName());
		teamzBuildFile.setProjectName(enterpriseBuildFile.getProjectName());
		teamzBuildFile.setTimestamp(enterpriseBuildFile.getTimestamp());
		teamzBuildFile.setType(enterpriseBuildFile.getType());
		
		return teamzBuildFile;
	}
	
	private static IBuildFile migrate(
			com.ibm.teamz.buildmap.common.IBuildFile teamzBuildFile) {
		
		IBuildFile enterpriseBuildFile = new  com.ibm.team.enterprise.buildmap.common.impl.BuildFile();

		enterpriseBuildFile.setComponentName(teamzBuildFile.getComponentName());
		enterpriseBuildFile.setComponentName(teamzBuildFile.getComponentName());
		enterpriseBuildFile.setDataSetDefinitionStateUUID(teamzBuildFile.getDataSetDefinitionStateUUID());
		enterpriseBuildFile.setDataSetDefinitionUUID(teamzBuildFile.getDataSetDefinitionUUID());
		// The teamz dataset name feeds both the promotion build path here and the build path
		// below. A file adapted and then migrated therefore comes back with both paths equal to
		// its original promotion build path.
		enterpriseBuildFile.setPromotionBuildPath(teamzBuildFile.getDataSetName());
		enterpriseBuildFile.setFileStateUUID(teamzBuildFile.getFileStateUUID());
		enterpriseBuildFile.setFileUUID(teamzBuildFile.getFileUUID());
		// The member name goes back into the build file field, reversing the mapping in adapt.
		enterpriseBuildFile.setBuildFile(teamzBuildFile.getMemberName());
		enterpriseBuildFile.setBuildPath(teamzBuildFile.getDataSetName());
		enterpriseBuildFile.setPathName(teamzBuildFile.getPathName());
		enterpriseBuildFile.setProjectName(teamzBuildFile.getProjectName());
		enterpriseBuildFile.setTimestamp(teamzBuildFile.getTimestamp());
		enterpriseBuildFile.setType(teamzBuildFile.getType());
		
		return enterpriseBuildFile;

	}

	private static com.ibm.teamz.buildmap.common.IInput adapt(IInput enterpriseInput) {
		
		// getArtifact is cast to IBuildArtifact so the artifact overload of adapt is chosen; that
		// overload returns null for anything that is not a build file.
		com.ibm.teamz.buildmap.common.IInput teamzInput = new Input(
				adapt((IBuildArtifact)enterpriseInput.getArtifact()));
		
		return teamzInput;
	}
	
	private static IInput migrate(com.ibm.teamz.buildmap.common.IInput teamzInput) {
		
		// The cast selects the artifact overload of migrate, which returns null for a
		// non-build-file artifact, so the enterprise Input may wrap null.
		IInput enterpriseInput = (IInput) new com.ibm.team.enterprise.buildmap.common.impl.Input(
				migrate((com.ibm.teamz.buildmap.common.IBuildArtifact)teamzInput.getArtifact()));
		
		return enterpriseInput;
	}

	private static com.ibm.teamz.buildmap.common.IOutput adapt(IOutput enterpriseOutput) {
		
		// Outputs follow the same rule as inputs: only a build-file artifact survives, and any
		// other artifact becomes null.
		com.ibm.teamz.buildmap.common.IOutput teamzOutput = new Output(
				adapt((IBuildArtifact)enterpriseOutput.getArtifact()));
		
		return teamzOutput;
	}
	
	private static IOutput migrate(com.ibm.teamz.buildmap.common.IOutput teamzOutput) {
		
		// Reverse of the output adapt: the artifact is migrated only when it is a teamz build
		// file.
		IOutput enterpiseOutput = (IOutput) new com.ibm.team.enterprise.buildmap.common.impl.Output(
				migrate((com.ibm.teamz.buildmap.common.IBuildArtifact)teamzOutput.getArtifact()));
		
		return enterpiseOutput;
	}

	private static com.ibm.teamz.buildmap.common.IBuildArtifact adapt(IBuildArtifact enterpriseBuildArtifact) {
		
		// instanceof is also false for null, so a null artifact returns null without throwing.
		if (enterpriseBuildArtifact instanceof IBuildFile) {
			return adapt((IBuildFile)enterpriseBuildArtifact);
		}
		
		// only build files are converted
		return null;
		
	}
	
	private static IBuildArtifact migrate(com.ibm.teamz.buildmap.common.IBuildArtifact teamzBuildArtifact) {
		
		// As in adapt, a null or non-build-file artifact falls through to the null return.
		if (teamzBuildArtifact instanceof com.ibm.teamz.buildmap.common.IBuildFile ) {
			return migrate((com.ibm.teamz.buildmap.common.IBuildFile)teamzBuildArtifact);
		}
		
		// only build files are converted
		return null;
		
	}
}
