package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.enterprise.build.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildChangesReport;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.service.DependencySetUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.enterprise.internal.dependencyset.common.helper.Messages;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Decides whether a buildable file's current dependency set still agrees with the inputs recorded
 * in its last build map. A non-OK status means the file must be rebuilt, and in most cases the
 * reason code is stored on the BuildableFile first.
 */
public class GeneratorUtil {
    public static Log logger = LogFactory.getLog(GeneratorUtil.class);
    /**
     * Input type of the buildable file itself. A file-state mismatch on this input always sets
     * reason 1 and is never ignored.
     */
    public static final String TYPE_SELF = "SELF";

    /**
     * Compare properties from an IDependency to properties from a BuildMap input
     *
     * @param pApp
     * @param dependSet
     * @param buildMapHandle
     * @param buildMapService
     * @param analysisReport
     * @return
     * @throws TeamRepositoryException
     */
    public static IStatus compareDependencies(BuildableFile pApp, IDependencySet dependSet, IBuildMapHandle buildMapHandle, IBuildMapService buildMapService, IEnterpriseBuildAnalysisReport analysisReport, VersionableCacheUtility versionableCacheUtility, IScmService scmService, IServerSideVersionedContentService serverSideVersionedContentService, IRepositoryItemService repositoryItemService, IServerSideSystemDefinitionService systemDefService) throws TeamRepositoryException {

        if (buildMapHandle == null) {
            // Without a build map there is nothing to compare against, so this returns not-equal
            // without setting a reason on pApp.
            return DependencySetUtil.generateNotEqualStatus(NLS.bind(Messages.getCommonString("COMPARE_DEPENDENCY_BUILDMAP_NOT_FOUND"), pApp.getName()));
        }

        // The loops below cast each input handle to IInputBuildFile, so the inputs of the fetched
        // map must be full items, not bare handles.
        IBuildMap buildMap = buildMapService.fetchComplete(buildMapHandle);

        List<IInputBuildFileHandle> buildmapInputs = buildMap.getInputs();
        List<IInputBuildFile> physicalDependencies = dependSet.getPhysicalDependencies();

        logger.debug("Comparing physical dependencies to inputs for buildableFile: " + pApp.getName() + " buildmap: " + Location.itemLocation(buildMap, null).toRelativeUri() + ".....");

        // Check sizes
        if (physicalDependencies.size() != buildmapInputs.size()) {
            // A size difference alone forces reason 5. Both directions are listed, so the message
            // names files found only among the dependencies and files found only among the build
            // map inputs.
            String status = NLS.bind(Messages.getCommonString("COMPARE_DEPENDENCY_SIZE_NOT_MATCH"), physicalDependencies.size(), buildmapInputs.size());

            List<IInputBuildFile> diffInPhysicals = findDifferences(physicalDependencies, buildmapInputs);
            if (diffInPhysicals.size() != 0) {
                String unMatchedFileList = getBuildFileNames(diffInPhysicals);
                status = status + NLS.bind(Messages.getCommonString("COMPARE_DEPENDENCY_DEPENDENCY_UNMATCHED_FILES"),
                        unMatchedFileList);
            }

            // Same search with the lists swapped, so it finds inputs that match no dependency.
            List<IInputBuildFile> diffInInputs = findDifferences(buildmapInputs,physicalDependencies);
            if (diffInInputs.size() != 0) {
                String unMatchedFileList = getBuildFileNames(diffInInputs);
                status = status + NLS.bind(Messages.getCommonString("COMPARE_DEPENDENCY_INPUT_UNMATCHED_FILES"),
                        unMatchedFileList);
            }

            logger.debug(status);
            logger.debug("=== Rebuild needed for resson code 5.");
            pApp.setReason(5);
            return DependencySetUtil.generateNotEqualStatus(status);
        }

        //If the request flag is set only the SELF input has its file state compared; other inputs count as unmatched
        boolean skipInput = analysisReport.isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.SKIP_IMPACTS_INPUT);

        // Compare each set of inputs
        for (IInputBuildFile iDependency : physicalDependencies) {
            logger.debug("=== Comparing File state UUID\n");
            boolean matchedFileStateUUID = false;
            // With skipInput set, a non-SELF dependency skips this search, so matchedFileStateUUID
            // stays false and it goes straight to the ignore check below.
            if(!skipInput || TYPE_SELF.equals(iDependency.getType())) {
                // Check FileStateUUID
                for (IInputBuildFileHandle buildmapInputHandle : buildmapInputs) {
                    IInputBuildFile buildmapInput = (IInputBuildFile)buildmapInputHandle;
                    logger.debug("--- to input:\n" + buildmapInput);
                    // Any input with the same file state counts as a match. Inputs are not paired
                    // by name here; that is left to isDependencyMatch below.
                    if (!isFileStateChanged(iDependency, buildmapInput)) {
                        logger.debug("=== File state UUID matched");
                        matchedFileStateUUID = true;
                        break;
                    }
                }
            }

            // An unmatched file state may still be ignored, in which case the comparison goes on
            boolean ignoreBadMatch = false;
            // The first dependency that fails returns at once. The rest are not examined, so the
            // reason on pApp reflects only that first mismatch.
            if (!matchedFileStateUUID) {
                logger.debug("=== File state UUID unmatched.");
                String physicalDependencyName = iDependency == null ? "" : iDependency.getBuildFile();
                if (TYPE_SELF.equals(iDependency.getType())) {
                    // if fileStateUUID does not match or it is a new file added to component without buildfile in previous build,
                    // file will be recompiled
                    pApp.setReason(1);
                    logger.debug("=== Rebuild needed for resson code 1.");
                } else if (ignoreUnmatchedDependency(iDependency, analysisReport, versionableCacheUtility, scmService,
                        serverSideVersionedContentService, repositoryItemService, systemDefService)) {
                    ignoreBadMatch = true;
                    logger.debug("=== Skipping unmatched input due to impact calculations being disabled for the file");
                } else {
                    // There is no match between this input and any of the input from the BuildFile
                    // It must have been a source artifact file change
                    // Rebuild the file
                    pApp.setReason(2);
                    logger.debug("=== Rebuild needed for resson code 2.");
                }

                // An ignored mismatch still goes through the property comparison below, so a
                // file-state difference can be ignored while a property difference still forces
                // reason 5.
                if (!ignoreBadMatch) {
                    return DependencySetUtil.generateNotEqualStatus(NLS.bind(Messages.getCommonString("COMPARE_DEPENDENCY_FILE_STATE_NOT_MATCH"), physicalDependencyName, pApp.getName()));
                }
            }

            boolean matchedOtherProperties = false;
            logger.debug("=== Comparing other properties of the file\n");
            for (IInputBuildFileHandle buildmapInputHandle : buildmapInputs) {
                IInputBuildFile buildmapInput = (IInputBuildFile)buildmapInputHandle;
                logger.debug("--- to input:\n" + buildmapInput);
                if (DependencySetUtil.isDependencyMatch(iDependency, buildmapInput)) {
                    logger.debug("=== Input matches physical dependency.");
                    matchedOtherProperties = true;
                    break;
                }
            }

            if (!matchedOtherProperties) {
                logger.debug("=== None of the inputs match physical dependency.");
                String physicalDependencyName = iDependency == null ? "" : iDependency.getBuildFile();
                // File attributes are different, we need to rebuild the map file
                logger.debug("=== Rebuild needed for resson code 5.");
                pApp.setReason(5);
                return DependencySetUtil.generateNotEqualStatus(NLS.bind(Messages.getCommonString("COMPARE_DEPENDENCY_NOT_MATCH"), physicalDependencyName, pApp.getName()));
            }
        }
        // Reached only when the sizes agree and every dependency passed both the file-state and
        // the property checks.
        return Status.OK_STATUS;
    }

    /**
     * Compare the fileStateUUID of the two passed input build files
     *
     * @param buildMapInput
     * @param datasetIBF
     *
     * @return true if either is null or the fileStateUUIDs differ
     */
    public static boolean isFileStateChanged(IInputBuildFile buildMapInput, IInputBuildFile datasetIBF) {

        // A null on either side counts as changed, so a missing entry never matches.
        if (buildMapInput == null || datasetIBF == null) {
            logger.debug("=== File state UUID changed.");
            return true;
        }

        boolean changed;
        if (DependencySetUtil.compareObjects(buildMapInput.getFileStateUUID(), datasetIBF.getFileStateUUID())) {
            // objects are the same
            logger.debug("=== File state UUID not changed.");
            changed = false;
        } else {
            logger.debug("=== File state UUID changed.");
            changed = true;
        }
        return changed;
    }

    /**
     * Find differences between listA and listB based on a match (see isDependencyMatch)
     * @param listA: List of inputBuildFiles to match to listB
     * @param listB: List of inputBuildFiles to be matched by listA
     * @Return: List of unMatchedFileList
     */
    private static List<IInputBuildFile> findDifferences(List<? extends IInputBuildFileHandle> listA, List<? extends IInputBuildFileHandle> listB) {
        // Returns the items of listA, in listA order, that match no item of listB under
        // isDependencyMatch. Each item of listA is checked on its own. An empty listA gives an
        // empty result.
        List<IInputBuildFile> unMatchedFileList = new ArrayList<IInputBuildFile>();
        boolean findItem = false;
        for (IInputBuildFileHandle itemA : listA) {
            findItem = false;
            for (IInputBuildFileHandle itemBh : listB) {
                IInputBuildFile itemB = (IInputBuildFile) itemBh;
                logger.debug("--- to input:\n" + itemB);
                if (DependencySetUtil.isDependencyMatch((IInputBuildFile) itemA, itemB)) {
                    findItem = true;
                    break;
                }
            }
            if (!findItem) {
                logger.debug("=== Find " + ((IInputBuildFile) itemA).getBuildFile() + " in listA is not existed in listB");
                unMatchedFileList.add((IInputBuildFile) itemA);
            }
        }

        return unMatchedFileList;
    }

    /**
     * Parse build files to compile a string with build file path/name and it's type
     * @param listOfBuildFiles
     * @return String of "buildfilePathA(inputtype A)\nbuildfilePathB(inputtype B)\n"
     */
    private static String getBuildFileNames(List<IInputBuildFile> listOfBuildFiles) {
        // Example: inputs A.cbl of type SELF and B.cpy of type X give "A.cbl(SELF)\nB.cpy(X)\n".
        // An empty list gives "".
        StringBuilder sb = new StringBuilder();
        int size = listOfBuildFiles.size();

        for ( int i = 0; i < size; i++ ) {
            IInputBuildFile curInputBuildFile = listOfBuildFiles.get(i);
            sb.append(curInputBuildFile.getBuildFile()+"("+curInputBuildFile.getType()+")\n");
        }

        return sb.toString();
    }

    /**
     * This method determines if the dependency is differet and if the depedency does not need be counted as a compare mismatch
     * such as an always build file with impacts skipped or a file not marked as calculate impacts.
     *
     *
     * @param pPhysDep
     * @param pAnalysisReport
     * @return
     * @throws TeamRepositoryException
     */
    private static boolean ignoreUnmatchedDependency(IInputBuildFile pPhysDep, IEnterpriseBuildAnalysisReport pAnalysisReport,
            VersionableCacheUtility versionableCacheUtility, IScmService scmService,
            IServerSideVersionedContentService serverSideVersionedContentService,
            IRepositoryItemService repositoryItemService, IServerSideSystemDefinitionService systemDefService) throws TeamRepositoryException {

        //Always build files are ignored when impacts are skipped for them
        if (pAnalysisReport.isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.SKIP_IMPACTS_ALWAYS_BUILD)
                && pAnalysisReport.getAllFilesUUIDByChange(IEnterpriseBuildChangesReport.FileChangeReason.ALWAYS_BUILD).contains(pPhysDep.getFile().getItemId())) {
            // Tested first because it needs no SCM lookup. With SKIP_IMPACTS_ALWAYS_BUILD set, a
            // dependency whose file UUID is among the always-build changes is ignored.
            return true;
        }
        // The versionable is read from the report's workspace, in the dependency's own component.
        IConfigurationUtility configUtil = new ConfigurationUtility(pPhysDep.getComponent(), scmService, serverSideVersionedContentService, pAnalysisReport.getWorkspace(), repositoryItemService);
        IVersionable phsDepVersionable = (IVersionable)versionableCacheUtility.fetchVersionable(configUtil, pPhysDep.getFile());
        if (phsDepVersionable != null) {
            // The file's own language definition property takes precedence. Without it, the
            // default language definition for the file name is used.
            String id = (String)phsDepVersionable.getUserProperties().get("team.enterprise.language.definition");
            ILanguageDefinition depLD;
            if (id != null && !id.isEmpty()) {
                depLD = systemDefService.getLanguageDefinition(UUID.valueOf(id));
            } else {
                depLD = systemDefService.getDefaultLanguageDefinition(phsDepVersionable.getName());
            }
            // Only an explicit isCalculateImpacts of false ignores the mismatch. A missing
            // versionable or language definition counts as a real mismatch.
            if (depLD != null) {
                if (!depLD.isCalculateImpacts()) {
                    return true;
                }
            }
        }
        return false;
    }
}
