package com.ibm.team.enterprise.buildmap.service.internal;

import com.ibm.team.enterprise.buildmap.common.IBuildArtifact;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.IInternalBuildMapService;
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
 * Utility that knows how to convert back and forth between IBuildMap objects.
 *
 */
public class BuildMapConversion {
    
    /**
     * Converts an enterprise IBuildMap to a teamz IBuildMap.
     * 
     * @param enterpriseBuildMap -
     *            Enterprise IBuildMap.
     * @return IBuildMap - TeamZ IBuildMap.
     */
    public static com.ibm.teamz.buildmap.common.IBuildMap adapt (com.ibm.team.enterprise.buildmap.common.IBuildMap enterpriseBuildMap) {
        // Null in, null out, so callers can pass a lookup result directly.
        if (enterpriseBuildMap == null) return null;
        
        // create a new IBuildMap object
        com.ibm.teamz.buildmap.common.IBuildMap teamzBuildMap = new BuildMap();
        
        // set the fields
        teamzBuildMap.setBuildableFile(enterpriseBuildMap.getBuildableFile());
        teamzBuildMap.setBuildDefinitionUUID(enterpriseBuildMap.getBuildDefinitionUUID());
        teamzBuildMap.setBuildLabel(enterpriseBuildMap.getBuildLabel());
        teamzBuildMap.setBuildResultUUID(enterpriseBuildMap.getBuildResultUUID());
        // The enterprise resource prefix maps onto the teamz dataset prefix. This is the reverse
        // of what migrate does.
        teamzBuildMap.setDatasetPrefix(enterpriseBuildMap.getResourcePrefix());
        teamzBuildMap.setLoadDirectory(enterpriseBuildMap.getLoadDirectory());
        Object parserOutputs = enterpriseBuildMap.getParserOutputs();
        // Parser outputs are typed as Object. They are copied only when they are a Set, and each
        // element is assumed to be an enterprise IBuildFile. A null or non-Set value leaves the
        // new map's default untouched.
        if (parserOutputs instanceof Set) {
            Set<IBuildFile> enterpriseBuildFiles = (Set<IBuildFile>) parserOutputs;
            // Converted files that are equal to each other collapse into a single HashSet entry.
            Set<com.ibm.teamz.buildmap.common.IBuildFile> teamzBuildFiles = new HashSet<com.ibm.teamz.buildmap.common.IBuildFile>(enterpriseBuildFiles.size());
            for (IBuildFile enterpriseBuildFile : enterpriseBuildFiles) {
                // The element type is IBuildFile, so this calls the build file overload, not the
                // artifact one.
                teamzBuildFiles.add(adapt(enterpriseBuildFile));
            }
            teamzBuildMap.setParserOutputs(teamzBuildFiles);
        }
        Set<IInput> enterpriseInputs = enterpriseBuildMap.getInputs();
        if (enterpriseInputs != null) {
            for (IInput enterpriseInput : enterpriseInputs) {
                // Converted inputs are added to the set returned by the new map's getInputs, not
                // set as a new collection. A null source set adds nothing.
                teamzBuildMap.getInputs().add(adapt(enterpriseInput));
            }
        }
        Set<IOutput> enterpriseOutputs = enterpriseBuildMap.getOutputs();
        if (enterpriseOutputs != null) {
            for (IOutput enterpriseOutput : enterpriseOutputs) {
                // Same as inputs. A null source set adds nothing.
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
     * Migrates a teamz IBuildMap to an enterprise IBuildMap.
     * 
     * @param teamzBuildMap -
     *            teamz IBuildMap.
     * @return IBuildMap - enterprise IBuildMap.
     */
    public static com.ibm.team.enterprise.buildmap.common.IBuildMap migrate(com.ibm.teamz.buildmap.common.IBuildMap teamzBuildMap) {
        // Null in, null out. This lets the getBuildMap fallbacks return null when neither
        // repository has the map.
        if (teamzBuildMap == null) return null;
        
        // create a new IBuildMap object
        com.ibm.team.enterprise.buildmap.common.IBuildMap enterpriseBuildMap = new com.ibm.team.enterprise.buildmap.common.impl.BuildMap();
        
        // set the migrated field to "true"
        enterpriseBuildMap.setMigrated(true);
        
        // set other fields
        enterpriseBuildMap.setBuildableFile(teamzBuildMap.getBuildableFile());
        enterpriseBuildMap.setBuildDefinitionUUID(teamzBuildMap.getBuildDefinitionUUID());
        enterpriseBuildMap.setBuildLabel(teamzBuildMap.getBuildLabel());
        enterpriseBuildMap.setBuildResultUUID(teamzBuildMap.getBuildResultUUID());
        enterpriseBuildMap.setDatasetPrefix(teamzBuildMap.getDatasetPrefix());
        // When the teamz map has no build, the repository address stays unset.
        if (teamzBuildMap.getBuild() != null) {
            enterpriseBuildMap.setRepositoryAddress(teamzBuildMap.getBuild().getRepositoryAddress());
        }
        // The teamz dataset prefix fills both the dataset prefix and the resource prefix. adapt
        // reads the resource prefix back, so a round trip keeps the value.
        enterpriseBuildMap.setResourcePrefix(teamzBuildMap.getDatasetPrefix());
        enterpriseBuildMap.setLoadDirectory(teamzBuildMap.getLoadDirectory());
        Object parserOutputs = teamzBuildMap.getParserOutputs();
        // Same rule as in adapt. Only a Set is copied, and its elements are assumed to be teamz
        // build files.
        if (parserOutputs instanceof Set) {
            Set<com.ibm.teamz.buildmap.common.IBuildFile> teamzBuildFiles = (Set<com.ibm.teamz.buildmap.common.IBuildFile>) parserOutputs;
            Set<IBuildFile> enterpriseBuildFiles = new HashSet<IBuildFile>(teamzBuildFiles.size());
            for (com.ibm.teamz.buildmap.common.IBuildFile teamzBuildFile : teamzBuildFiles) {
                // Every file is resolved with the owning map's dataset prefix.
                enterpriseBuildFiles.add(migrate(teamzBuildFile, teamzBuildMap.getDatasetPrefix()));
            }
            enterpriseBuildMap.setParserOutputs(enterpriseBuildFiles);
        }
        Set<com.ibm.teamz.buildmap.common.IInput> teamzInputs = teamzBuildMap.getInputs();
        if (teamzInputs != null) {
            for (com.ibm.teamz.buildmap.common.IInput teamzInput : teamzInputs) {
                enterpriseBuildMap.getInputs().add(migrate(teamzInput, teamzBuildMap.getDatasetPrefix()));
            }
        }
        Set<com.ibm.teamz.buildmap.common.IOutput> teamzOutputs = teamzBuildMap.getOutputs();
        if (teamzOutputs != null) {
            for (com.ibm.teamz.buildmap.common.IOutput teamzOutput : teamzOutputs) {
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
     * Gets a build map from the enterprise repository or migrates one from the teamz repository.
     * 
     * @param buildableFileUUID
     *            - Buildable file UUID.
     * @param buildDefinitionUUID
     *            - Build definition UUID.
     * @param teamzBuildMapRestService -
     *            teamz buildMap REST service.
     * @param enterpriseBuildMapRestService -
     *            enterprise buildMap REST service.
     * @return IBuildMap - enterprise build map.
     */
    public static com.ibm.team.enterprise.buildmap.common.IBuildMap getBuildMap(String buildableFileUUID,
            String buildDefinitionUUID, IBuildMapRestService teamzBuildMapRestService,
            com.ibm.team.enterprise.buildmap.service.IBuildMapRestService enterpriseBuildMapRestService) {
        // first try to get the build map from the enterprise repository
        com.ibm.team.enterprise.buildmap.common.IBuildMap enterpriseBuildMap = enterpriseBuildMapRestService.getBuildMap(buildableFileUUID, buildDefinitionUUID);
        // The enterprise map wins. The teamz service is asked only when this returns null, and its
        // result is migrated on each call, with nothing stored here.
        if (enterpriseBuildMap != null) {
            return enterpriseBuildMap;
        }
        
        // if not found, then try to get it from the teamz repository
        return migrate(teamzBuildMapRestService.getBuildMap(buildableFileUUID, buildDefinitionUUID));
    }

    /**
     * Gets a build map from the enterprise repository or migrates one from the teamz repository.
     * 
     * @param slug                   - Build map slug.
     * @param teamzBuildMapRestService -
     *            teamz buildMap REST service.
     * @param enterpriseBuildMapRestService -
     *            enterprise buildMap REST service.
     * @return IBuildMap - enterprise build map.
     */
    public static com.ibm.team.enterprise.buildmap.common.IBuildMap getBuildMapForSlug(String slug,
            IBuildMapRestService teamzBuildMapRestService,
            com.ibm.team.enterprise.buildmap.service.IBuildMapRestService enterpriseBuildMapRestService) {
        // first try to get the build map from the enterprise repository
        com.ibm.team.enterprise.buildmap.common.IBuildMap enterpriseBuildMap = enterpriseBuildMapRestService.getBuildMapForSlug(slug);
        // Same fallback order as getBuildMap. A null from both services yields null.
        if (enterpriseBuildMap != null) {
            return enterpriseBuildMap;
        }
        
        // if not found, then try to get it from the teamz repository
        return migrate(teamzBuildMapRestService.getBuildMapForSlug(slug));
    }

    /**
     * Attempts to get build map content from the enterprise build map service.
     * If the string is null or empty, then try the teamz service.
     * 
     * @param slug - Build map slug.
     * @param teamzBuildMapService - teamz build map service to call into.
     * @param enterpriseBuildMapService - enterprise build map service to call into.
     * @return String representation of build map XML.
     */
    public static String getBuildMapXmlForSlug(String slug, IBuildMapService teamzBuildMapService,
            com.ibm.team.enterprise.buildmap.common.IBuildMapService enterpriseBuildMapService) {
        // first try to get the content from the enterprise repository
        String xml = enterpriseBuildMapService.getBuildMapForSlug(slug);
        // An empty string counts as not found. The teamz result is returned as is, even when it is
        // null or empty.
        if (xml != null && !xml.equals("")) {
            return xml;
        }
        
        // if not found, then try to get it from the teamz repository
        return teamzBuildMapService.getBuildMapForSlug(slug);
    }

    /**
     * Attempts to get a build map revision from the enterprise build map service.
     * If the string is null or empty, then try the teamz service.
     * 
     * @param slug - Build map slug.
     * @param teamzBuildMapService - teamz build map service to call into.
     * @param enterpriseBuildMapService - enterprise internal build map service to call into.
     * @return the build map revision.
     */
    public static String getBuildMapRevision(String slug, IBuildMapService teamzBuildMapService,
            IInternalBuildMapService enterpriseBuildMapService) {
        // first try to get the content from the enterprise repository
        String revision = enterpriseBuildMapService.getBuildMapRevision(slug);
        // Same fallback rule as the XML lookup. The teamz revision is returned unchecked.
        if (revision != null && !revision.equals("")) {
            return revision;
        }
        
        // if not found, then try to get it from the teamz repository
        return teamzBuildMapService.getBuildMapRevision(slug);
    }

    /**
     * Converts an enterprise build file to a teamz build file.
     * 
     * @param enterpriseBuildFile - enterprise build file
     * @return build file
     */
    private static com.ibm.teamz.buildmap.common.IBuildFile adapt (IBuildFile enterpriseBuildFile) {
        com.ibm.teamz.buildmap.common.IBuildFile teamzBuildFile = new BuildFile();
        teamzBuildFile.setComponentName(enterpriseBuildFile.getComponentName());
        teamzBuildFile.setDataSetDefinitionStateUUID(enterpriseBuildFile.getDataSetDefinitionStateUUID());
        teamzBuildFile.setDataSetDefinitionUUID(enterpriseBuildFile.getDataSetDefinitionUUID());
        // The enterprise build path becomes the teamz dataset name, and the build file becomes the
        // member name (see below). migrate reverses both.
        teamzBuildFile.setDataSetName(enterpriseBuildFile.getBuildPath());
        teamzBuildFile.setFileStateUUID(enterpriseBuildFile.getFileStateUUID());
        teamzBuildFile.setFileUUID(enterpriseBuildFile.getFileUUID());
        teamzBuildFile.setMemberName(enterpriseBuildFile.getBuildFile());
        if (enterpriseBuildFile.getPathName() != null && !"".equals(enterpriseBuildFile.getPathName())) {
            teamzBuildFile.setPathName(enterpriseBuildFile.getPathName());
        } else if (enterpriseBuildFile.getSCMLocation() != null && (enterpriseBuildFile.getSCMLocation().indexOf('/') != -1)) {
            teamzBuildFile.setPathName(enterpriseBuildFile.getSCMLocation().substring(enterpriseBuildFile.getSCMLocation().indexOf('/')+1));
        }
        teamzBuildFile.setProjectName(enterpriseBuildFile.getProjectName());
        teamzBuildFile.setTimestamp(enterpriseBuildFile.getTimestamp());
        teamzBuildFile.setType(enterpriseBuildFile.getType());
        return teamzBuildFile;
    }

    /**
     * Migrates a teamz build file to an enterprise build file.
     * 
     * @param teamzBuildFile - teamz build file
     * @param datasetPrefix is the dataset.prefix to replace in the datasets uri strings
     * 
     * @return build file
     */
    public static IBuildFile migrate (com.ibm.teamz.buildmap.common.IBuildFile teamzBuildFile, String datasetPrefix) {
        IBuildFile enterpriseBuildFile = new com.ibm.team.enterprise.buildmap.common.impl.BuildFile();
        enterpriseBuildFile.setBuildFile(teamzBuildFile.getMemberName());
        // The dataset name must not be null. The placeholder is swapped for this map's dataset
        // prefix, so "${teamz.scm.dataset.prefix}.COBOL" with prefix "USER.BLD" becomes
        // "USER.BLD.COBOL".
        enterpriseBuildFile.setBuildPath(teamzBuildFile.getDataSetName().replace("${teamz.scm.dataset.prefix}", datasetPrefix));
        enterpriseBuildFile.setComponentName(teamzBuildFile.getComponentName());
        enterpriseBuildFile.setFileStateUUID(teamzBuildFile.getFileStateUUID());
        enterpriseBuildFile.setFileUUID(teamzBuildFile.getFileUUID());
        enterpriseBuildFile.setProjectName(teamzBuildFile.getProjectName());
        // The dataset definition IDs map onto the resource definition IDs.
        enterpriseBuildFile.setResourceDefinitionID(teamzBuildFile.getDataSetDefinitionUUID());
        // A null definition state UUID becomes "", so the enterprise file never holds null here.
        enterpriseBuildFile.setResourceDefinitionStateID(teamzBuildFile.getDataSetDefinitionStateUUID() == null? "" : teamzBuildFile.getDataSetDefinitionStateUUID());
        enterpriseBuildFile.setTimestamp(teamzBuildFile.getTimestamp());
        enterpriseBuildFile.setType(teamzBuildFile.getType());
        String locationPrefix = "";
        String locationPostfix = "";
        if (teamzBuildFile.getProjectName() != null && teamzBuildFile.getProjectName().length() > 0) {
            locationPrefix = teamzBuildFile.getProjectName();
        }
        if (teamzBuildFile.getPathName() != null && teamzBuildFile.getPathName().length() > 0) {
            locationPostfix = teamzBuildFile.getPathName();
        }
        // The SCM location is "project/path", with a blank side left empty. Project "P" and path
        // "src/a.cbl" give "P/src/a.cbl", project alone gives "P/", and path alone gives
        // "/src/a.cbl". If both are blank, no location is set.
        if (locationPrefix.length() > 0 || locationPostfix.length() > 0) {
            enterpriseBuildFile.setSCMLocation(locationPrefix + "/" + locationPostfix);
        }
        // Set even when blank, so a null or empty teamz path name always becomes "".
        enterpriseBuildFile.setPathName(locationPostfix);
        // The promotion path keeps a placeholder rather than a real prefix, so it can be resolved
        // against another resource prefix later. "${teamz.scm.dataset.prefix}.COBOL" becomes
        // "${team.enterprise.scm.resourcePrefix}.COBOL".
        enterpriseBuildFile.setPromotionBuildPath(teamzBuildFile.getDataSetName().replace("${teamz.scm.dataset.prefix}", "${team.enterprise.scm.resourcePrefix}"));
        return enterpriseBuildFile;
    }
    
    /**
     * Converts an enterprise input to a teamz input.
     * 
     * @param enterpriseInput - enterprise input
     * @return teamz input
     */
    private static com.ibm.teamz.buildmap.common.IInput adapt (IInput enterpriseInput) {
        // Artifacts that are not build files convert to null, so the resulting Input wraps a null
        // artifact.
        com.ibm.teamz.buildmap.common.IInput teamzInput = new Input(adapt((IBuildArtifact)enterpriseInput.getArtifact()));
        return teamzInput;
    }
    
    /**
     * Migrates a teamz input to an enterprise input.
     * 
     * @param teamzInput - teamz input
     * @param datasetPrefix is the dataset.prefix to replace in the datasets uri strings
     * @return enterprise input
     */
    public static IInput migrate (com.ibm.teamz.buildmap.common.IInput teamzInput, String datasetPrefix) {
        // A non-build-file artifact migrates to null, and that null is passed into the enterprise
        // Input.
        IInput enterpriseInput = new com.ibm.team.enterprise.buildmap.common.impl.Input(migrate((com.ibm.teamz.buildmap.common.IBuildArtifact)teamzInput.getArtifact(), datasetPrefix));
        return enterpriseInput;
    }
    
    /**
     * Converts an enterprise output to a teamz output.
     * 
     * @param enterpriseOutput - enterprise output
     * @return teamz output
     */
    private static com.ibm.teamz.buildmap.common.IOutput adapt (IOutput enterpriseOutput) {
        com.ibm.teamz.buildmap.common.IOutput teamzOutput = new Output(adapt((IBuildArtifact)enterpriseOutput.getArtifact()));
        return teamzOutput;
    }

    /**
     * Migrates a teamz output to an enterprise output.
     * 
     * @param teamzOutput - teamz output
     * @param datasetPrefix is the dataset.prefix to replace in the datasets uri strings
     * @return enterprise output
     */
    public static IOutput migrate (com.ibm.teamz.buildmap.common.IOutput teamzOutput, String datasetPrefix) {
        IOutput enterpriseOutput = new com.ibm.team.enterprise.buildmap.common.impl.Output(migrate((com.ibm.teamz.buildmap.common.IBuildArtifact)teamzOutput.getArtifact(), datasetPrefix));
        return enterpriseOutput;
    }
    
    /**
     * Converts an enterprise build artifact to a teamz build artifact.
     * 
     * @param enterpriseBuildArtifact - enterprise build artifact
     * @return teamz build artifact, or null if it is not a build file
     */
    private static com.ibm.teamz.buildmap.common.IBuildArtifact adapt (IBuildArtifact enterpriseBuildArtifact) {
        // Also returns null for a null artifact, because instanceof is false for null.
        if (enterpriseBuildArtifact instanceof IBuildFile) {
            return adapt ((IBuildFile)enterpriseBuildArtifact);
        }
        
        return null;
    }
    
    /**
     * Migrates a teamz build artifact to an enterprise build artifact.
     * 
     * @param buildArtifact - teamz build artifact
     * @param datasetPrefix is the dataset.prefix to replace in the datasets uri strings
     * @return enterprise build artifact, or null if it is not a build file
     */
    private static IBuildArtifact migrate (com.ibm.teamz.buildmap.common.IBuildArtifact buildArtifact, String datasetPrefix) {
        
        // Null and non-build-file artifacts both fall through to null.
        if (buildArtifact instanceof com.ibm.teamz.buildmap.common.IBuildFile) {
            return migrate((com.ibm.teamz.buildmap.common.IBuildFile)buildArtifact, datasetPrefix);
        }
        
        return null;
    }
}
