/*
 * Reads a build definition's orchestrator configuration and publishes, as Ant properties, the ids
 * of the builds in it that are marked primary, enabled and tied to a build definition. process
 * drives the work: getBuildItems parses the JSON array stored in the orchestrator builds property
 * into OrchestratorBuild items, and process keeps the qualifying ones, numbering them from 1. Each
 * kept item n yields the property <prefix>n.buildId, and the property named by property receives
 * the comma-separated list of indices. setDebugger must be called first, since every other method
 * that logs dereferences dbg; validate checks that prefix and property are set.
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
 * Implements an Ant Datatype used to determine which builds in the orchestrator
 * function are primary builds.
 */
public class BuildOrchestratorPrimaryType extends DataType implements IBuildOrchestratorType {

	/**
	 * Ant project into which process writes every result property.
	 */
	private final Project project;

    /**
     * Null until setDebugger runs; getBuildItems, setPrefix, setProperty, process and validate all
     * call dbg.isFlow() and would throw a NullPointerException before then.
     */
    private IDebugger dbg;

    /**
     * Class name passed as the first field of each debug trace record.
     */
    private final String simpleName = getClass().getSimpleName();

    private String prefix;
    private String property;

    /**
     * Suffix appended to the "<prefix><n>." stem to form each build-id property name.
     */
    private static final String Property_buildId = "buildId"; //$NON-NLS-1$

    /**
     * @param project  the ant Project in which this type is specified.
     */
    public BuildOrchestratorPrimaryType(Project project) {
        this.project = project;
    }

    /**
     * Returns one OrchestratorBuild per element of the orchestrator builds JSON array, in array
     * order, including items that are not primary or enabled; filtering is left to process. It
     * returns an empty list when the definition has no orchestrator configuration element or that
     * element has no builds property.
     */
    private final List<IOrchestratorBuild> getBuildItems(ITeamRepository repository,
            IProcessAreaHandle processArea, IBuildDefinition buildDefinition, final IProgressMonitor monitor)
            throws TeamRepositoryException {
        String methodName = new MethodName() {}.getName();

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, methodName });
        }

        List<IOrchestratorBuild> result = new ArrayList<IOrchestratorBuild>();

        // Get a reference to the orchestrator build attribute configuration element
        IBuildConfigurationElement bce = buildDefinition
                .getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement"); //$NON-NLS-1$

        // See if attribute exists
        if (bce != null) {
            IConfigurationProperty cp = bce
                    .getConfigurationProperty("team.enterprise.smpe.build.orchestrator.builds"); //$NON-NLS-1$
            if (cp != null) {
            	JSONArray jary = null;
            	OrchestratorBuild item = null;
                // Build up the list by parsing all included builds.
            	// The single BuildItemFetch object is shared among all returned items.
            	// It can be shared because all of its fetch methods refer to the same
            	// ProcessArea, Team Repository, etc.
            	BuildItemFetch fetch = new BuildItemFetch(repository, processArea, null, true);
                try {
                	// A value that cannot be read as JSON is reported as a TeamRepositoryException
                	// naming the property, which fits the exception this method declares.
                	jary = JSONArray.parse(new StringReader(cp.getValue()));
        		} catch (IOException e) {
        			throw new TeamRepositoryException(NLS.bind(Messages.BOR_INVALID_PROPERTY, 
        					"team.enterprise.smpe.build.orchestrator.builds", new Object[0])); //$NON-NLS-1$
        		}
                // Each array element must be a JSON object; the cast below throws a
                // ClassCastException for any other element.
                for (Object jobj : jary) {
                    if (dbg.isDebug()) {
                        Debug.debug(dbg, new String[] { simpleName, methodName, "item", jobj.toString() }); //$NON-NLS-1$
                    }
                    // The cast through Object lets the compiler accept the conversion to
                    // IFetchItem; whether it holds is only checked at runtime.
                    item = new OrchestratorBuild((JSONObject) jobj, (IFetchItem) (Object) fetch);
                    result.add(item);
                }
            }
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, methodName, LogString.valueOf(result) });
        }

        return result;
    }

    /**
     * Lets the Debugging code get access to the dbg customizer
     * 
     * @param d
     *            an <code>IDebugger</code>.
     */
    public final void setDebugger(IDebugger d) {
        dbg = d;
    }

    @Override
    public final String getPrefix() {
        return prefix;
    }

    @Override
    public final void setPrefix(String p) {
        this.prefix = p;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), LogString.valueOf(p) });
        }
    }

    @Override
    public final String getProperty() {
        return property;
    }

    @Override
    public final void setProperty(String property) {
        this.property = property;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), LogString.valueOf(property) });
        }
    }

    @Override
    public final void process(ITeamRepository teamRepository, IProcessAreaHandle processArea, IBuildDefinition buildDefinition,
            final IProgressMonitor monitor) throws TeamRepositoryException {
        String methodName = new MethodName() {}.getName();

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, methodName });
        }

        // Create a StringBuilder instance to handle concatenation of property
        // names.
        StringBuilder sb = new StringBuilder();
        // i counts the kept builds and l holds the stem length; pv collects the index list, which
        // stays empty when no item qualifies, so the list property is then set to an empty string.
        int i = 0;
        int l = 0;

        StringBuilder pv = new StringBuilder();
        String sep = ""; //$NON-NLS-1$

        // Example with prefix "p.": items A (primary, enabled), B (secondary), C (primary,
        // disabled), D (primary, enabled) give p.1.buildId set to A's id, p.2.buildId set to D's
        // id, and the list "1,2".
        for (IOrchestratorBuild buildItem : getBuildItems(teamRepository, processArea, buildDefinition, monitor)) {
            // The logged active flag leaves out the hasBuildDefinition test, so an item logged as
            // active can still be skipped below.
            if (dbg.isDebug()) {
                Debug.debug(dbg, new String[] { simpleName, methodName, "item", LogString.valueOf(buildItem.getBuildDefinition()), //$NON-NLS-1$
                        "active", LogString.valueOf(buildItem.isPrimary() && buildItem.isEnabled()) }); //$NON-NLS-1$
            }
            if (buildItem.isPrimary() && buildItem.isEnabled() && buildItem.hasBuildDefinition()) {
                // Create ant properties for each nested build item.
                sb.setLength(0);
                sb.append(prefix);
                // i is pre-incremented only for kept items, so skipped items leave no gap in the
                // numbering and the final i equals the number of builds published.
                sb.append(Integer.toString(++i));
                sb.append("."); //$NON-NLS-1$
                l = sb.length();

                // sep is empty for the first kept item and a comma afterwards, so the list never
                // starts with a comma.
                pv.append(sep);
                pv.append(Integer.toString(i));
                sep = ","; //$NON-NLS-1$

                // <prefix>#.buildId
                sb.setLength(l);
                // Cutting back to the stem changes nothing with the single buildId suffix, but it
                // keeps each suffix independent of the one written before it.
                sb.append(Property_buildId);
                project.setProperty(sb.toString(), buildItem.getBuildDefinitionId());
            }
        }

        // Create an ant property holding the comma-separated list of the
        // indices of the builds processed.
        project.setProperty(property, pv.toString());

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, methodName, LogString.valueOf(i) });
        }
    }

    /**
     * Checks prefix before property, so a missing prefix is the error reported when both are
     * missing. process does not call this itself, and with a null prefix StringBuilder would write
     * the text null into each property name.
     */
    @Override
    public final void validate() throws TeamRepositoryException {
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }

        // Validate prefix is present
        if (!Verification.isNonBlank(prefix)) {
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_PREFIX);
        }

        // Validate property is present
        if (!Verification.isNonBlank(property)) {
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROPERTY);
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }
    }
}
