package com.ibm.team.enterprise.smpe.toolkit.ant.build.task;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.extensions.client.util.BuildDefinition;
import com.ibm.team.build.extensions.client.util.BuildResult;
import com.ibm.team.build.extensions.client.util.SCMProperties;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogField;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.type.BuildOrchestratorActionsType;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.type.BuildOrchestratorDependentType;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.type.BuildOrchestratorDependsOnType;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.type.BuildOrchestratorHousekeepingType;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.type.BuildOrchestratorPrimaryType;
import com.ibm.team.enterprise.smpe.toolkit.ant.build.type.BuildOrchestratorSecondaryType;
import com.ibm.team.enterprise.smpe.toolkit.internal.build.util.IBuildOrchestratorType;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

/**
 * Ant task that validates and processes the nested build orchestrator elements
 * against the orchestrator build definition.
 * 
 */
public class BuildOrchestratorTask extends AbstractExtensionsTeamTask {

    /**
     * Fields holding the repository objects are filled in by doProcess and are not set from the
     * build file.
     */
    private IBuildDefinition buildDefinition;
    private IBuildDefinitionHandle buildDefinitionHandle;
    private IBuildResult buildResult;
    private String buildResultUUID;
    private IProcessAreaHandle processAreaHandle;
    private ITeamRepository repository;
    private String orchestratorBuildId;

    /**
     * One list per nested element kind. Ant fills them through the add methods in the order the
     * elements appear in the build file.
     */
    private final List<IBuildOrchestratorType> actions = new ArrayList<IBuildOrchestratorType>();
    private final List<IBuildOrchestratorType> primary = new ArrayList<IBuildOrchestratorType>();
    private final List<IBuildOrchestratorType> secondary = new ArrayList<IBuildOrchestratorType>();
    private final List<IBuildOrchestratorType> dependent = new ArrayList<IBuildOrchestratorType>();
    private final List<IBuildOrchestratorType> housekeeping = new ArrayList<IBuildOrchestratorType>();
    private final List<IBuildOrchestratorType> dependsOn = new ArrayList<IBuildOrchestratorType>();

    /**
     * @throws TeamRepositoryException
     * 
     */
    @Override
    protected void doProcess() throws TeamRepositoryException {

        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName);
        }

        // An explicit buildResultUUID attribute wins. The SCM build result property is read only
        // when the attribute was never set.
        if (buildResultUUID == null) {
            buildResultUUID = getProject().getProperty(SCMProperties.SCM_BUILDRESULT_UUID);
        }

        // At least one of orchestratorBuildId or buildResultUUID must be non-blank, after the
        // property fallback has been applied.
        if (!Verification.isNonBlank(buildResultUUID) && !Verification.isNonBlank(orchestratorBuildId)) {
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDRESULTUUID);
        }

        Statistics.logTiming(Common.COMMON_TIMING_SIMPLE_INIT, dbg);
        // timingEnter is reset after the init timing is logged, so later timings exclude setup
        // time.
        timingEnter = System.nanoTime();
        repository = getTeamRepository();

        // When both values are given, orchestratorBuildId decides which definition is used and
        // buildResultUUID is ignored. buildResult then stays null.
        if (Verification.isNonBlank(orchestratorBuildId)) {
            buildDefinition = BuildDefinition.getBuildDefinition(repository, orchestratorBuildId, monitor, dbg);
            
            if (!Verification.isNonNull(buildDefinition)) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDID, orchestratorBuildId));
            }
            
            buildDefinitionHandle = (IBuildDefinitionHandle)buildDefinition.getItemHandle();
            
        } else {

            buildResult = BuildResult.getBuildResult(repository, buildResultUUID, monitor, dbg);
            
            if (!Verification.isNonNull(buildResult)) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDRESULTUUID, buildResultUUID));
            }
            // The definition is reached from the build result through its handle, so a missing
            // definition is reported separately after this branch.
            buildDefinitionHandle = buildResult.getBuildDefinition();
            buildDefinition = BuildDefinition.getBuildDefinition(repository, buildDefinitionHandle, monitor, dbg);
            
        }
        // This check covers a definition lookup by handle that returns nothing. In the id branch
        // it is already guaranteed non-null.
        if (!Verification.isNonNull(buildDefinition)) {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_BUILDDEFINITION, LogField.valueOf(buildDefinitionHandle)));
        }
        
        // Every nested element is processed against the same definition and its process area.
        processAreaHandle = buildDefinition.getProcessArea();

        // Groups always run in this fixed order, whatever their order in the build file: actions,
        // primary, secondary, dependent, housekeeping, dependsOn. Within a group, elements run in
        // document order. Each element is validated just before it is processed, so a failing
        // element stops the task after earlier elements have already been processed.
        if (Verification.isNonEmpty(actions)) {
            for (IBuildOrchestratorType action : actions) {
                action.validate();
                action.process(repository, processAreaHandle, buildDefinition, monitor);
            }
        }

        if (Verification.isNonEmpty(primary)) {
            for (IBuildOrchestratorType build : primary) {
                build.validate();
                build.process(repository, processAreaHandle, buildDefinition, monitor);
            }
        }

        if (Verification.isNonEmpty(secondary)) {
            for (IBuildOrchestratorType build : secondary) {
                build.validate();
                build.process(repository, processAreaHandle, buildDefinition, monitor);
            }
        }

        if (Verification.isNonEmpty(dependent)) {
            for (IBuildOrchestratorType build : dependent) {
                build.validate();
                build.process(repository, processAreaHandle, buildDefinition, monitor);
            }
        }

        if (Verification.isNonEmpty(housekeeping)) {
            for (IBuildOrchestratorType build : housekeeping) {
                build.validate();
                build.process(repository, processAreaHandle, buildDefinition, monitor);
            }
        }

        if (Verification.isNonEmpty(dependsOn)) {
            for (IBuildOrchestratorType build : dependsOn) {
                build.validate();
                build.process(repository, processAreaHandle, buildDefinition, monitor);
            }
        }

        // The leave trace is only reached when every element succeeds. Any exception skips it.
        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName);
        }

    }

    /**
     * Get the UUID of the IBuildResult that contains the source files.
     * 
     * @return The UUID of the IBuildResult
     */
    public final String getBuildResultUUID() {
        return buildResultUUID;
    }

    /**
     * Set the UUID of the IBuildResult that contains the source files.
     * 
     * @param buildResultUUID
     *            the UUID of the IBuildResult that contains the source files
     */
    public final void setBuildResultUUID(final String buildResultUUID) {
        this.buildResultUUID = buildResultUUID;
        if (dbg.isFlow())
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(buildResultUUID));
    }

    /**
     * Get the id of the orchestrator build definition.
     * 
     * @return The id of the orchestrator build definition
     */
    public final String getOrchestratorBuildId() {
        return orchestratorBuildId;
    }

    /**
     * Set the id of the orchestrator build definition.
     * 
     * @param orchestratorBuildId
     *            the id of the orchestrator build definition
     */
    public final void setOrchestratorBuildId(final String orchestratorBuildId) {
        this.orchestratorBuildId = orchestratorBuildId;
        if (dbg.isFlow())
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(orchestratorBuildId));
    }

    /**
     * <p>
     * Handle the nested actions element.
     * </p>
     * 
     * @param action
     *            the BuildOrchestratorActionsType instance
     */
    public final void add(BuildOrchestratorActionsType action) {
        // Get debug handle into member fields
        action.setDebugger(dbg);
        // The debugger is set before the element is stored, so it is available when validate and
        // process run later.
        actions.add(action);
    }
    
    /**
     * <p>
     * Handle the nested primary element.
     * </p>
     * 
     * @param primary
     *            the BuildOrchestratorPrimaryType instance
     */
    public final void add(BuildOrchestratorPrimaryType primary) {
        // Get debug handle into member fields
        primary.setDebugger(dbg);
        this.primary.add(primary);
    }

    /**
     * <p>
     * Handle the nested secondary element.
     * </p>
     * 
     * @param secondary
     *            the BuildOrchestratorSecondaryType instance
     */
    public final void add(BuildOrchestratorSecondaryType secondary) {
        // Get debug handle into member fields
        secondary.setDebugger(dbg);
        this.secondary.add(secondary);
    }

    /**
     * <p>
     * Handle the nested dependent element.
     * </p>
     * 
     * @param dependent
     *            the BuildOrchestratorDependentType instance
     */
    public final void add(BuildOrchestratorDependentType dependent) {
        // Get debug handle into member fields
        dependent.setDebugger(dbg);
        this.dependent.add(dependent);
    }

    /**
     * <p>
     * Handle the nested housekeeping element.
     * </p>
     * 
     * @param housekeeping
     *            the BuildOrchestratorHousekeepingType instance
     */
    public final void add(BuildOrchestratorHousekeepingType housekeeping) {
        // Get debug handle into member fields
        housekeeping.setDebugger(dbg);
        this.housekeeping.add(housekeeping);
    }

    /**
     * <p>
     * Handle the nested dependsOn element.
     * </p>
     * 
     * @param dependsOn
     *            the BuildOrchestratorDependsOnType instance
     */
    public final void add(BuildOrchestratorDependsOnType dependsOn) {
        // Get debug handle into member fields
        dependsOn.setDebugger(dbg);
        this.dependsOn.add(dependsOn);
    }

}
