/*
 * Decides, for the build definition named by buildId, which orchestrated builds follow it, and
 * publishes the answer as Ant project properties. getBuildItems turns the orchestrator
 * configuration element of a build definition into IOrchestratorBuild objects. process scans that
 * list twice: first for enabled dependent builds that list buildId among their Depends On
 * definitions, then for housekeeping builds. It then writes two comma-separated ID lists and a
 * true/false flag. The setters, validate and process all trace through the debugger, so
 * setDebugger must be called first; validate rejects a blank buildId, prefix or property.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.build.type;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.extensions.common.IFetchItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.extensions.client.BuildItemFetch;
import com.ibm.team.enterprise.smpe.common.IOrchestratorBuild;
import com.ibm.team.enterprise.smpe.internal.common.OrchestratorBuild;
import com.ibm.team.enterprise.smpe.toolkit.internal.build.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.build.util.IBuildOrchestratorType;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build Orchestrator Depends On Type.
 */
public class BuildOrchestratorDependsOnType extends DataType implements IBuildOrchestratorType {

    /**
     * Suffixes appended to prefix to name the two list properties written by process, e.g. prefix
     * "orch." gives "orch.dependent" and "orch.housekeeping".
     */
    private static final String Property_dependent    = "dependent"; //$NON-NLS-1$
    private static final String Property_housekeeping = "housekeeping"; //$NON-NLS-1$

    /**
     * Read through isFlow or isDebug by every method here, including the setters.
     */
    private IDebugger           dbg;
    private final String        simpleName            = this.getClass().getSimpleName();
    /**
     * Ant project that receives the output properties from process.
     */
    private final Project       project;
    /**
     * Identifier of the build definition whose followers are sought; compared with the getId() of
     * each Depends On definition.
     */
    private String              buildId;
    private String              prefix;
    private String              property;

    /**
     * Constructor.
     * 
     * @param project
     */
    public BuildOrchestratorDependsOnType(Project project) {
        this.project = project;
    }

    /**
     * Get Build Items from the IBuildDefinition Configuration Element.
     * 
     * @param repository
     * @param processAreaHandle
     * @param buildDefinition
     * @param monitor
     * @return List<IOrchestratorBuild>
     * @throws TeamRepositoryException
     */
    private final List<IOrchestratorBuild> getBuildItems(final ITeamRepository repository, final IProcessAreaHandle processAreaHandle,
            final IBuildDefinition buildDefinition, final IProgressMonitor monitor) throws TeamRepositoryException {
        // Captures a method name that is used in the trace entries below.
        final String method = new MethodName() {}.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, method);
        }

        // Stays empty when the definition has no orchestrator element or no builds property, so
        // callers get an empty list rather than null.
        List<IOrchestratorBuild> result = new ArrayList<>();

        IBuildConfigurationElement element = buildDefinition.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement"); //$NON-NLS-1$
        if (element != null) {
            IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.builds"); //$NON-NLS-1$
            if (property != null) {
                JSONArray jsonArray = null;
                // One fetch helper is shared by all items built from this property.
                BuildItemFetch fetch = new BuildItemFetch(repository, processAreaHandle, null, true);
                try {
                    // The property value holds a JSON array of build entries; unreadable JSON is
                    // reported as a TeamRepositoryException naming the property.
                    jsonArray = JSONArray.parse(new StringReader(property.getValue()));
                } catch (IOException e) {
                    throw new TeamRepositoryException(
                            NLS.bind(Messages.BOR_INVALID_PROPERTY, "team.enterprise.smpe.build.orchestrator.builds", new Object[] {})); //$NON-NLS-1$
                }
                // Each array element is cast to JSONObject, so a non-object element fails with
                // ClassCastException.
                for (Object jsonObject : jsonArray) {
                    if (dbg.isDebug()) {
                        Debug.debug(dbg, simpleName, method, "item", jsonObject.toString()); //$NON-NLS-1$
                    }
                    result.add(new OrchestratorBuild((JSONObject) jsonObject, (IFetchItem) fetch));
                }
            }
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, method, LogString.valueOf(result));
        }

        return result;
    }

    /**
     * Check whether the build is an enabled dependent build whose Depends On build definitions contain the
     * build definition identified by buildId.
     * 
     * @param build
     * @return boolean
     */
    private final boolean isDependentDependsOn(final IOrchestratorBuild build) {
        boolean result = false;

        // Only builds that are dependent, enabled and have a build definition qualify; the loop
        // skips null Depends On entries and stops at the first one whose ID equals buildId.
        if (build.isDependent() && build.isEnabled() && build.hasBuildDefinition()) {
            for (IBuildDefinition dependsOn : build.getDependsOn()) {
                if (dependsOn != null && buildId.equals(dependsOn.getId())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Check whether the build is an enabled housekeeping build whose Depends On build definitions contain the
     * build definition identified by buildId.
     * 
     * @param build
     * @return boolean
     */
    private final boolean isHousekeepingDependsOn(final IOrchestratorBuild build) {
        boolean result = false;

        // Same test as isDependentDependsOn, applied to housekeeping builds: e.g. a housekeeping
        // build with Depends On [X, A] matches when buildId is A.
        if (build.isHousekeeping() && build.isEnabled() && build.hasBuildDefinition()) {
            for (IBuildDefinition dependsOn : build.getDependsOn()) {
                if (dependsOn != null && buildId.equals(dependsOn.getId())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Check if a build definition is a housekeeping build definition and will be run in this build.
     * 
     * @param build
     * @return boolean
     */
    private final boolean isHousekeepingDependsOnAll(final IOrchestratorBuild build) {
        boolean result = false;

        // The Depends On list is not consulted here; any enabled housekeeping build with a
        // definition qualifies.
        if (build.isHousekeeping() && build.isEnabled() && build.hasBuildDefinition()) {
            result = true;
        }

        return result;
    }

    /**
     * Set the IDebugger.
     * 
     * @param dbg
     */
    public final void setDebugger(final IDebugger dbg) {
        this.dbg = dbg;
    }

    /**
     * Get the buildId.
     * 
     * @return String
     */
    public final String getBuildId() {
        return buildId;
    }

    /**
     * Set the buildId.
     * 
     * @param buildId
     */
    public final void setBuildId(final String buildId) {
        // buildId must be non-null before process runs, since the depends-on checks call
        // buildId.equals on it.
        this.buildId = buildId;
        if (dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(buildId));
        }
    }

    /**
     * Get the prefix.
     * 
     * @return String
     */
    @Override
    public final String getPrefix() {
        return prefix;
    }

    /**
     * Set the prefix.
     * 
     * @param prefix
     */
    @Override
    public final void setPrefix(final String prefix) {
        this.prefix = prefix;
        if (dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(prefix));
        }
    }

    /**
     * Get the property.
     * 
     * @return String
     */
    @Override
    public final String getProperty() {
        return property;
    }

    /**
     * Set the property.
     * 
     * @param property
     */
    @Override
    public final void setProperty(final String property) {
        this.property = property;
        if (dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(property));
        }
    }

    /**
     * Process specified type.
     * 
     * @param repository
     * @param processAreaHandle
     * @param buildDefinition
     * @param monitor
     */
    @Override
    public final void process(final ITeamRepository repository, final IProcessAreaHandle processAreaHandle,
            final IBuildDefinition buildDefinition, final IProgressMonitor monitor) throws TeamRepositoryException {
        final String method = new MethodName() {}.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, method);
        }

        StringBuilder sb = new StringBuilder();
        int pfxLength = 0;
        StringBuilder dependentList = new StringBuilder();
        String dependentSeparator = ""; //$NON-NLS-1$
        boolean dependentFound = false;
        StringBuilder housekeepingList = new StringBuilder();
        String housekeepingSeparator = ""; //$NON-NLS-1$
        boolean housekeepingFound = false;
        String pv;

        // First pass collects the IDs of dependent builds that depend on buildId. The separator
        // only becomes a comma after the first append, so the IDs come out as D1,D2 with no
        // leading comma.
        for (final IOrchestratorBuild build : getBuildItems(repository, processAreaHandle, buildDefinition, monitor)) {
            if (dbg.isDebug()) {
                Debug.debug(dbg, simpleName, method, "item", LogString.valueOf(build.getBuildDefinition()), "active", LogString.valueOf(build.isDependent() && build.isEnabled())); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (isDependentDependsOn(build)) {
                dependentFound = true;
                dependentList.append(dependentSeparator);
                dependentList.append(build.getBuildDefinitionId());
                dependentSeparator = ","; //$NON-NLS-1$
            }
        }
        // Second pass re-reads the build items. Its rule depends on the result of the first pass,
        // so the two loops must run in this order.
        for (final IOrchestratorBuild build : getBuildItems(repository, processAreaHandle, buildDefinition, monitor)) {
            if (dbg.isDebug()) {
                Debug.debug(dbg, simpleName, method, "item", LogString.valueOf(build.getBuildDefinition()), "active", LogString.valueOf(build.isHousekeeping() && build.isEnabled())); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // When at least one dependent build follows buildId, every enabled housekeeping build
            // is listed; otherwise only housekeeping builds that themselves depend on buildId are
            // listed. Example with buildId A, dependent D1 on [A], housekeeping H1 on [B] and H2
            // on [A]: the list is H1,H2. Without D1 it is just H2.
            if (dependentFound) {
                if (isHousekeepingDependsOnAll(build)) {
                    housekeepingFound = true;
                    housekeepingList.append(housekeepingSeparator);
                    housekeepingList.append(build.getBuildDefinitionId());
                    housekeepingSeparator = ","; //$NON-NLS-1$
                }
            } else if (isHousekeepingDependsOn(build)) {
                housekeepingFound = true;
                housekeepingList.append(housekeepingSeparator);
                housekeepingList.append(build.getBuildDefinitionId());
                housekeepingSeparator = ","; //$NON-NLS-1$
            }
        }

        // sb holds the prefix and is cut back to pfxLength before each suffix, so each property
        // name is the prefix plus exactly one suffix.
        sb.setLength(0);
        sb.append(prefix);
        pfxLength = sb.length();

        // The flag is "true" when either list has an entry and "false" when nothing matched,
        // including when the definition has no orchestrator builds.
        pv = Boolean.toString(dependentFound || housekeepingFound);

        sb.setLength(pfxLength);
        sb.append(Property_dependent);
        // Both list properties are written every time, as empty strings when nothing matched.
        project.setProperty(sb.toString(), dependentList.toString());

        sb.setLength(pfxLength);
        sb.append(Property_housekeeping);
        project.setProperty(sb.toString(), housekeepingList.toString());

        // The flag goes to the caller-chosen property name as given, not under prefix.
        project.setProperty(property, pv);

        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, method, LogString.valueOf(pv));
        }
    }

    /**
     * Validate the specified attributes.
     */
    @Override
    public final void validate() throws TeamRepositoryException {
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
        }

        // All three attributes are required; the first blank one stops validation with its own
        // message.
        if (!Verification.isNonBlank(buildId)) {
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_BUILDID);
        }

        if (!Verification.isNonBlank(prefix)) {
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_PREFIX);
        }

        if (!Verification.isNonBlank(property)) {
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROPERTY);
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
        }
    }
}
