/*
 * Publishes, as numbered Ant project properties, every enabled housekeeping build configured in a
 * build definition's orchestrator element, together with the definitions it depends on.
 * getBuildItems parses the orchestrator builds JSON property into IOrchestratorBuild objects.
 * process walks them in configuration order and gives each qualifying build a 1-based index. The
 * caller-named property receives the comma-separated list of those indexes, so an Ant script can
 * iterate it and look up each numbered group. setDebugger must be called before the setters,
 * validate and process, which all trace through it.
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
 * Build Orchestrator Housekeeping Type.
 */
public class BuildOrchestratorHousekeepingType extends DataType implements IBuildOrchestratorType {

    /**
     * Suffixes of the per-build property names, appended after prefix and the build's index, e.g.
     * "hk.2.buildId".
     */
    private static final String Property_buildId      = "buildId"; //$NON-NLS-1$
    private static final String Property_dependsOn    = "dependsOn"; //$NON-NLS-1$
    private static final String Property_dependsOnDone = "dependsOn.done"; //$NON-NLS-1$
    /**
     * Put before each depends-on ID in the dependsOn.done list, so ID A becomes "done.A".
     */
    private static final String Property_donePrefix   = "done."; //$NON-NLS-1$
    
    private IDebugger           dbg;
    private final String        simpleName            = this.getClass().getSimpleName();
    /**
     * Ant project that receives every property set by process.
     */
    private final Project       project;
    private String              prefix;
    private String              property;

    /**
     * Constructor.
     * 
     * @param project
     */
    public BuildOrchestratorHousekeepingType(Project project) {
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
        final String method = new MethodName() {}.getName();
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, method);
        }

        // Returned empty when the orchestrator element or its builds property is absent.
        List<IOrchestratorBuild> result = new ArrayList<>();

        IBuildConfigurationElement element = buildDefinition.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement"); //$NON-NLS-1$
        if (element != null) {
            IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.builds"); //$NON-NLS-1$
            if (property != null) {
                JSONArray jsonArray = null;
                BuildItemFetch fetch = new BuildItemFetch(repository, processAreaHandle, null, true);
                try {
                    // A JSON array that cannot be parsed becomes a TeamRepositoryException naming
                    // the property.
                    jsonArray = JSONArray.parse(new StringReader(property.getValue()));
                } catch (IOException e) {
                    throw new TeamRepositoryException(
                            NLS.bind(Messages.BOR_INVALID_PROPERTY, "team.enterprise.smpe.build.orchestrator.builds", new Object[] {})); //$NON-NLS-1$
                }
                for (Object jsonObject : jsonArray) {
                    if (dbg.isDebug()) {
                        Debug.debug(dbg, simpleName, method, "item", jsonObject.toString()); //$NON-NLS-1$
                    }
                    // Items keep the array order, which fixes the index each housekeeping build
                    // receives in process.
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
     * Set the IDebugger.
     * 
     * @param dbg
     */
    public final void setDebugger(final IDebugger dbg) {
        this.dbg = dbg;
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
        // Counts qualifying builds only, so the indexes run 1, 2, 3 without gaps even when
        // disabled or non-housekeeping entries sit between them.
        int count = 0;
        int pfxLength = 0;
        StringBuilder pv = new StringBuilder();
        String separator = ""; //$NON-NLS-1$

        // Example with prefix "hk." and housekeeping builds H1 on [A, B] and H2 on []:
        // hk.1.buildId=H1, hk.1.dependsOn=A,B, hk.2.buildId=H2, hk.2.dependsOn is empty, and
        // property gets 1,2.
        for (final IOrchestratorBuild build : getBuildItems(repository, processAreaHandle, buildDefinition, monitor)) {
            if (dbg.isDebug()) {
                Debug.debug(dbg, simpleName, method, "item", LogString.valueOf(build.getBuildDefinition()), "active", LogString.valueOf(build.isHousekeeping() && build.isEnabled())); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Qualifying builds are enabled housekeeping builds that have a build definition.
            if (build.isHousekeeping() && build.isEnabled() && build.hasBuildDefinition()) {

                sb.setLength(0);
                sb.append(prefix);
                // Pre-increment numbers the first qualifying build 1. sb then holds e.g. "hk.1.",
                // and pfxLength marks its end so each suffix replaces the previous one.
                sb.append(Integer.toString(++count));
                sb.append("."); //$NON-NLS-1$
                pfxLength = sb.length();

                // pv collects the indexes as 1,2,... with commas only between entries; it becomes
                // the value of property.
                pv.append(separator);
                pv.append(Integer.toString(count));
                separator = ","; //$NON-NLS-1$

                sb.setLength(pfxLength);
                sb.append(Property_buildId);
                project.setProperty(sb.toString(), build.getBuildDefinitionId());

                StringBuilder dependsOnList = new StringBuilder();
                String dependsOnSeparator = ""; //$NON-NLS-1$
                // Depends On IDs are joined in list order; a build with no Depends On entries gets
                // an empty string.
                for (IBuildDefinition dependsOn : build.getDependsOn()) {
                    dependsOnList.append(dependsOnSeparator);
                    dependsOnList.append(dependsOn.getId());
                    dependsOnSeparator = ","; //$NON-NLS-1$
                }

                sb.setLength(pfxLength);
                sb.append(Property_dependsOn);
                project.setProperty(sb.toString(), dependsOnList.toString());
                
                StringBuilder dependsOnDoneList = new StringBuilder();
                String dependsOnDoneSeparator = ""; //$NON-NLS-1$
                // A second walk of the same Depends On list yields the matching done names, e.g.
                // Depends On [A, B] gives "done.A,done.B" beside dependsOn "A,B".
                for (IBuildDefinition dependsOn : build.getDependsOn()) {
                    dependsOnDoneList.append(dependsOnDoneSeparator);
                    dependsOnDoneList.append(Property_donePrefix);
                    dependsOnDoneList.append(dependsOn.getId());
                    dependsOnDoneSeparator = ","; //$NON-NLS-1$
                }

                sb.setLength(pfxLength);
                sb.append(Property_dependsOnDone);
                project.setProperty(sb.toString(), dependsOnDoneList.toString());
            }
        }

        // Written even when no build qualifies, in which case the value is an empty string.
        project.setProperty(property, pv.toString());

        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, method, LogString.valueOf(count));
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

        // A blank prefix or property stops validation with the matching required-attribute
        // message.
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
