/*
 * Extends a build changes report with impact-analysis state: changed files still needing impact
 * computation, impacted files grouped by impact type, files whose dependency sets must be
 * compared, and deleted outputs. The public constructor copies the changes report and creates an
 * empty set for every impact type. When given a system definition service, it then runs init,
 * which sends each changed file either to the impact-candidate set or to the DIRECT impacts, based
 * on its language definition and the request flags. Callers add impacts and build the candidate
 * query from this state, then read results through getters that return new lists.
 * canDoChangeSetAnalysis decides from the request flags whether change-set dependency analysis may
 * run.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildChangesReport;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildImpactsReport;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.EntepriseBuildQueries;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.EnterpriseBuildUtils;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.scm.common.IVersionable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * extend Changes Report to provide more API
 *
 */
@SuppressWarnings("restriction")
public class EnterpriseBuildImpactsReport extends EnterpriseBuildChangesReport implements IEnterpriseBuildImpactsReport {

    /**
     * Impacted file UUIDs keyed by impact type. The public constructor creates a set for every
     * ImpactType, so getImpactedFilesUUID and init can call get(type) without a null check.
     */
    protected Map<IEnterpriseBuildImpactsReport.ImpactType, Set<UUID>> fImpactedFiles;
    
    /**
     * Item IDs of changed files whose impacts still need computing. init fills it, and
     * getImpactCandidateFiles returns it as a new list.
     */
    protected Set<UUID>                                                fFileUUIDsToComputeImpacts;

    /**
     * Files whose dependency sets are to be compared. Being a set, adding the same UUID twice
     * keeps one entry.
     */
    protected Set<UUID>                                                fFilesToCompareDependencySets;

    /**
     * Deleted output files for this build. getDeletedOuputs hands out this set itself, not a copy.
     */
    protected Set<IDeletedOutputFile>                                  fDeletedOutputs;

    /**
     * The collections are created before init because init writes into fImpactedFiles and
     * fFileUUIDsToComputeImpacts. With a null service, init is skipped and every collection stays
     * empty.
     */
    public EnterpriseBuildImpactsReport(EnterpriseBuildChangesReport changesReport, IServerSideSystemDefinitionService systemDefinitionService) throws TeamRepositoryException,
            SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        super(changesReport);
        fImpactedFiles = new HashMap<IEnterpriseBuildImpactsReport.ImpactType, Set<UUID>>();
        for (IEnterpriseBuildImpactsReport.ImpactType type : IEnterpriseBuildImpactsReport.ImpactType.values()) {
            fImpactedFiles.put(type, new HashSet<UUID>());
        }
        fDeletedOutputs = new HashSet<IDeletedOutputFile>();
        fFilesToCompareDependencySets = new HashSet<UUID>();
        fFileUUIDsToComputeImpacts = new HashSet<UUID>();
        if (systemDefinitionService != null) {
            init(systemDefinitionService);
        }
    }

    /**
     * Copies field values from another report by reflection after the superclass copy. It walks
     * the source's runtime class and each of its superclasses. References are assigned, not
     * cloned, so both reports share the same maps and sets. Field.set rejects an object that is
     * not an instance of the field's declaring class, so the source's class hierarchy must match
     * this one's.
     */
    protected EnterpriseBuildImpactsReport(IEnterpriseBuildImpactsReport impactsReport) throws SecurityException, IllegalArgumentException,
            NoSuchFieldException, IllegalAccessException {
        super(impactsReport);
        Class<?> clazz = impactsReport.getClass();

        while (clazz != null) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                // setAccessible lets private and protected fields be read and written as well as
                // public ones.
                field.setAccessible(true);
                // Skip native and static. This is a shallow copy so there is nothing to do about
                // native fields.
                int mod = field.getModifiers();
                if (Modifier.isNative(mod) || Modifier.isStatic(mod)) {
                    continue;
                }
                Object value = field.get(impactsReport);
                field.set(this, value);
            }
            // Moving to the superclass copies inherited fields too. The loop ends after Object,
            // whose getSuperclass returns null.
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * Sorts the changed files into impact candidates and direct impacts.
     * 
     * @param systemDefinitionService
     * @throws TeamRepositoryException
     */
    private void init(IServerSideSystemDefinitionService systemDefinitionService) throws TeamRepositoryException {
        // Each changed file with a versionable change goes to exactly one place: its item ID into
        // the candidate set, or its UUID into DIRECT. Files with no versionable change are skipped
        // and land in neither.
        List<UUID> changedFilesUUID = getAllChangedFilesUUID();
        for (UUID fileUUID : changedFilesUUID) {
            IVersionable v = getVersionableChange(fileUUID);
            if (v != null) {
                try {
                    boolean computeImpacts = true;
                    // When SKIP_IMPACTS_ALWAYS_BUILD is set, files listed under the ALWAYS_BUILD
                    // reason go straight to DIRECT, and no language definition is looked up for
                    // them.
                    if (isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.SKIP_IMPACTS_ALWAYS_BUILD) && getAllFilesUUIDByChange(IEnterpriseBuildChangesReport.FileChangeReason.ALWAYS_BUILD).contains(fileUUID)) {
                        computeImpacts = false;
                    } else {
                        ILanguageDefinition ld = null;

                        // The language definition comes from this user property when it is
                        // non-null and non-empty. Otherwise the service's default lookup by file
                        // name supplies it.
                        String ldUUID = (String) v.getUserProperties().get("team.enterprise.language.definition"); //$NON-NLS-1$

                        if (ldUUID != null && !ldUUID.equals("")) { //$NON-NLS-1$
                            ld = systemDefinitionService.getLanguageDefinition(UUID.valueOf(ldUUID));
                        } else {
                            ld = systemDefinitionService.getDefaultLanguageDefinition(v.getName());
                        }

                        // skip if the system definition is not for the right platform.
                        if (ld != null && EnterpriseBuildUtils.verifySystemDefinitionPlatform(ld, getPlatform())) {
                            if (!ld.isCalculateImpacts()) {
                                computeImpacts = false;
                                logger.log(NLS.bind(Messages.BuildableFilesGenerator_SKIPPED_FILE_IMPACTS, v.getName(), ld.getName()));
                            }
                        } else {
                            // A missing language definition, or one that fails the platform check,
                            // also sends the file to DIRECT.
                            computeImpacts = false;
                        }
                    }

                    // if the language definition does not allow for impacts to be calculated or they are
                    // forced to not be calculated, we will mark the file as a direct candidate
                    // to be built.
                    if (computeImpacts) {
                        fFileUUIDsToComputeImpacts.add(v.getItemId());
                    } else {
                        fImpactedFiles.get(IEnterpriseBuildImpactsReport.ImpactType.DIRECT).add(fileUUID);
                    }
                } catch (TeamRepositoryException e) {
                    throw e;
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);
                }
            }
        }
    }
    
    /**
     * Returns the impacted files of all impact types.
     * 
     * @return
     */
    @Override
    public List<UUID> getImpactedFilesUUID() {
        // Concatenates the per-type sets in ImpactType declaration order. A UUID recorded under
        // two types therefore appears twice in the result.
        List<UUID> allImpacts = new ArrayList<UUID>();

        for (IEnterpriseBuildImpactsReport.ImpactType type : IEnterpriseBuildImpactsReport.ImpactType.values()) {
            allImpacts.addAll(fImpactedFiles.get(type));
        }
        return allImpacts;
    }

    /**
     * return a query to be used to determine the list of impacted file state UUIDs. Null will be
     * returned if there are no impact candidates
     * 
     * @param report
     * @return
     */
    public static IDataQuery getImpactedFilesQuery(IEnterpriseBuildImpactsReport report) {
        // A null or empty candidate list yields null, so callers can skip running the query.
        if (report.getImpactCandidateFiles() == null || report.getImpactCandidateFiles().isEmpty()) {
            return null;
        }
        // State IDs are gathered from every changed file, not only from candidates. Files with no
        // versionable or no state ID are left out; for example, three changed files where one has
        // no versionable give two state IDs. The size passed here is only the initial capacity.
        ArrayList<UUID> states = new ArrayList<UUID>(report.getImpactCandidateFiles().size());

        for (UUID fileUUID : report.getAllChangedFilesUUID()) {
            IVersionable versionable = report.getVersionableChange(fileUUID);
            UUID stateUUID = versionable != null ? versionable.getStateId() : null;

            if (stateUUID != null) {
                states.add(stateUUID);
            }
        }
        return EntepriseBuildQueries.getImpactedFilesQuery(report.getImpactCandidateFiles(), states);
    }

    /*
     * @param impactFileUuid
     * 
     * @param impactType
     */
    public void addImpactedFile(UUID impactFileUuid, ImpactType impactType) {
        // If the type has no set, for example after a reflective copy brought in another map, a
        // new set is created and stored before adding.
        Set<UUID> impacts = fImpactedFiles.get(impactType);
        if (impacts == null) {
            impacts = new HashSet<UUID>();
            fImpactedFiles.put(impactType, impacts);
        }
        impacts.add(impactFileUuid);
    }

    /*
     * @param impactType
     * @return
     */
    @Override
    public List<UUID> getImpactedFilesUUIDByType(ImpactType impactType) {
        // Returns a new list, or null when no set is stored for the type, which lets callers tell
        // a missing type from an empty one.
        if (fImpactedFiles.get(impactType) != null) {
            return new ArrayList<UUID>(fImpactedFiles.get(impactType));
        }
        return null;
    }

    /**
     * @param impactFileUuids
     * @param impactType
     */
    public void addImpactedFiles(List<UUID> impactFileUuids, ImpactType impactType) {
        // Adds every UUID into the type's set; UUIDs already present are kept once.
        Set<UUID> impacts = fImpactedFiles.get(impactType);
        if (impacts == null) {
            impacts = new HashSet<UUID>();
        }
        impacts.addAll(impactFileUuids);
    }

    @Override
    public Set<IDeletedOutputFile> getDeletedOuputs() {
        // Returns the live set, so changes made by callers show up in this report.
        return fDeletedOutputs;
    }

    /**
     * @param deletedOutput
     */
    public void addDeletedOutput(IDeletedOutputFile deletedOutput) {
        fDeletedOutputs.add(deletedOutput);
    }

    /**
     * @param deletedOutputs
     */
    public void addDeletedOutputs(List<IDeletedOutputFile> deletedOutputs) {
        fDeletedOutputs.addAll(deletedOutputs);
    }

    @Override
    public boolean canDoChangeSetAnalysis() throws TeamRepositoryException {
        // Forcing change-set analysis together with forced full analysis throws. Otherwise
        // canForceCSAnalysis decides.
        if (isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.FORCE_CS_ANALYSIS)) {
            if (isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.FORCE_FULL_ANALYSIS)) {
                throw new TeamRepositoryException(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_FULL_ANALYSIS);
            } else {
                return canForceCSAnalysis();
            }
        } else {
            // Without forcing, all three of these flags must be present.
            EnumSet<IEntepriseBuildPreprocessRequest.RequestFlag> csIfPresent = EnumSet.of(IEntepriseBuildPreprocessRequest.RequestFlag.TRUST_OUTPUTS, IEntepriseBuildPreprocessRequest.RequestFlag.DEPENDENCY_BUILD,
                    IEntepriseBuildPreprocessRequest.RequestFlag.BUILD_CHANGES_ONLY);

            // None of these flags may be present. retainAll narrows this set to the blocking flags
            // the request has. For example, a request with TRUST_OUTPUTS, DEPENDENCY_BUILD,
            // BUILD_CHANGES_ONLY and REBUILD leaves {REBUILD}, so the method returns false.
            EnumSet<IEntepriseBuildPreprocessRequest.RequestFlag> csIfMissing = EnumSet.of(IEntepriseBuildPreprocessRequest.RequestFlag.FORCE_FULL_ANALYSIS, IEntepriseBuildPreprocessRequest.RequestFlag.REBUILD_BINARY,
                    IEntepriseBuildPreprocessRequest.RequestFlag.REBUILD_FULL, IEntepriseBuildPreprocessRequest.RequestFlag.CREATE_ALLDEPSETS, IEntepriseBuildPreprocessRequest.RequestFlag.PROMOTION,
                    IEntepriseBuildPreprocessRequest.RequestFlag.REBUILD);

            csIfMissing.retainAll(getFlags());
            if (!csIfMissing.isEmpty()) {
                return false;
            }

            if (getFlags().containsAll(csIfPresent)) {
                // With NO_SNAPSHOT_COMPARISON, analysis is allowed only for a personal build
                // limited to outgoing changes. A subset setting or changed build components also
                // rule it out.
                if (isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.NO_SNAPSHOT_COMPARISON) && (!isPersonalBuild() || !isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.ONLY_OUTGOING_CHANGES))) {
                    return false;
                } else if (isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.SUBSET_PREVIOUS_NOT_INCURRENT)) {
                    return false;
                } else if (haveBuildComponentsChanged()) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Checks run in order, and the first failing one logs its error and returns false, so at most
     * one error is logged. Unlike the unforced path, DEPENDENCY_BUILD is not required here.
     */
    private boolean canForceCSAnalysis() {
        if (isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.REBUILD_BINARY) || isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.REBUILD_FULL) || isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.REBUILD)) {
            logger.error(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_REBUILD);
            return false;
        }
        if (!isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.TRUST_OUTPUTS)) {
            logger.error(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_NO_TRUST_OUTPUT);
            return false;
        }
        if (!isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.BUILD_CHANGES_ONLY)) {
            logger.error(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_FULL_BUILD);
            return false;
        }
        // Here NO_SNAPSHOT_COMPARISON blocks only a personal build without ONLY_OUTGOING_CHANGES.
        // A non-personal build passes this check.
        if (isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.NO_SNAPSHOT_COMPARISON) && isPersonalBuild() && !isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.ONLY_OUTGOING_CHANGES)) {
            logger.error(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_NO_SNAPSHOT);
            return false;
        }
        return true;
    }

    /**
     * @param repositoryURL
     * @param buildStartTime
     * @return
     */
    public static String getChangedUserDataQuery(String repositoryURL, long buildStartTime) {
        // Builds a SPARQL query selecting resources in the enterprise user metadata storage area
        // whose Dublin Core modified time is later than the build start. buildStartTime is
        // milliseconds since the epoch, as taken by Timestamp, and is formatted as an XSD dateTime
        // for the FILTER comparison.
        Timestamp t = new Timestamp(buildStartTime);
        String buildStartTimeString = DateFormatterUtil.formatTimeXSD(t);

        // "storage" is appended to repositoryURL with no separator, so the URL must end with a
        // slash for the path to join correctly.
        String isPartOf = repositoryURL + "storage" + "/" + "team_enterprise_user_metadata"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        StringBuffer buffer = new StringBuffer();
        buffer.append("PREFIX dc: <http://purl.org/dc/terms/> \n"); //$NON-NLS-1$
        buffer.append("PREFIX fn: <http://www.w3.org/2005/xpath-functions> \n"); //$NON-NLS-1$
        buffer.append("PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> \n"); //$NON-NLS-1$
        buffer.append("SELECT ?resource \n"); //$NON-NLS-1$
        buffer.append("WHERE { \n  "); //$NON-NLS-1$
        buffer.append("?resource dc:isPartOf <" + isPartOf + "> .\n"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("?resource dc:modified ?modified .\n"); //$NON-NLS-1$
        buffer.append("FILTER ( ?modified > \"" + buildStartTimeString + "\"^^xsd:dateTime ). \n"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("}\n"); //$NON-NLS-1$
        return buffer.toString();
    }

    @Override
    public List<UUID> getDependencySetComparisonFilesUUID() {
        // Returns a new list in the hash set's iteration order, which is not insertion order.
        return new ArrayList<UUID>(fFilesToCompareDependencySets);
    }

    /**
     * Add a file whose dependency sets need to be compared.
     * 
     * @param fileUUID
     */
    public void addFileForDependencySetComp(UUID fileUUID) {
        // Creates the set on demand in case a reflective copy left it null.
        if (fFilesToCompareDependencySets == null) {
            fFilesToCompareDependencySets = new HashSet<UUID>();
        }
        fFilesToCompareDependencySets.add(fileUUID);
    }

    @Override
    public List<UUID> getImpactCandidateFiles() {
        // Each call builds a new list, so getImpactedFilesQuery's repeated calls each copy the
        // set.
        return new ArrayList<UUID>(fFileUUIDsToComputeImpacts);
    }

}
