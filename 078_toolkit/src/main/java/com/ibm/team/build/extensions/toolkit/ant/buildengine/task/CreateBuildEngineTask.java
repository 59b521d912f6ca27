package com.ibm.team.build.extensions.toolkit.ant.buildengine.task;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.extensions.common.BuildEngineDetails;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.build.extensions.toolkit.internal.buildengine.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

/**
 * The Ant Task used to create a build engine. If a build engine with the given
 * ID already exists, it is updated instead.
 *
 * As such a <code>CreateBuildEngineTask</code> combines the creation of a build
 * engine and the update of an existing build engine. In both cases the
 * resulting build engine is reported.
 *
 * <li><b>Report Mode.</b> A report mode option is provided. If the report mode
 * is specified any requested creation/updates do not occur and only an
 * existing build engine is reported.</li>
 * <li><b>Build Engine Templates.</b> The required template definition provides
 * the attributes for the new or updated build engine. Either the template ID or
 * its alias may be given.</li>
 */

public class CreateBuildEngineTask extends AbstractBuildBuildEngineTask implements IDebugAnt {

    /**
     * Optional flag to request that the state of the server not be modified as
     * a result of this task. i.e., as means to report the current state of the
     * server without modifying anything.
     */
    protected Boolean reportOnly = false;

    /**
     * Attribute checks run before the parent's doExecute, so a missing description or template
     * fails the task before any request is handled. updateOnly is inherited.
     */
    @Override
    public void doExecute() throws TeamRepositoryException {
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName });
        }

        /*
         * The description is required unless only reporting or updating.
         */
        if (!Verification.isNonBlank(engineDescription) && !reportOnly && !updateOnly) {
            // The description may be blank only when reportOnly or updateOnly is set.
            throw new TeamRepositoryException(NLS.bind(Messages.CBE_REQUIRED_ATTRIBUTE,
                        Messages.CBE_REQUIRED_ATTRIBUTE_ENGDESC));
        }

        /*
         * The template is required unless only reporting or updating.
         */
        if (!Verification.isNonBlank(templateId) && !reportOnly && !updateOnly) {
            throw new TeamRepositoryException(NLS.bind(Messages.CBE_REQUIRED_ATTRIBUTE,
                        Messages.CBE_REQUIRED_ATTRIBUTE_TEMPLATE));
        }

        // Allow to use id or alias as the attribute value.
        if (Verification.isNonBlank(templateId) && !BuildEngineDetails.isTemplateValid(templateId)
                    && BuildEngineDetails.isTemplateAlias(templateId)) {
            // An alias is swapped for its template ID only when the value is non-blank, is not
            // already a valid template ID and is a known alias. A value that is both a valid ID
            // and an alias stays as an ID. Any other value passes through unchanged. This runs
            // before super.doExecute, so doRequest sees the resolved ID.
            templateId =
                    BuildEngineDetails.getTemplateIdFromAlias(templateId);
        }

        super.doExecute();

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName });
        }
    }

    /**
     * Creates the build engine if it does not exist, otherwise updates it, and
     * reports the result. In report mode an existing build engine is only
     * reported.
     *
     * @throws TeamRepositoryException
     *             Error creating or updating the build engine.
     */
    @Override
    protected void doRequest(IBuildEngine buildEngine) throws TeamRepositoryException {

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }

        // With updateOnly, a missing engine is an error rather than a creation. This check comes
        // before the reportOnly tests, so it also applies in report mode.
        if (buildEngine == null && updateOnly) {
            throw new TeamRepositoryException(NLS.bind(Messages.CBE_NOTFOUND_BUILDENGINE, engineId));
        }

        /*
         * The parent processing is only done when not reporting.
         */
        if (!reportOnly) {
            // In report mode both the parent processing and fetchRequiredData are skipped. The
            // create and update calls below use repo and processAreaHandle, so these two steps
            // must stay ahead of them.
            super.doRequest(buildEngine);
        }

        // Fetch the data required to create or update the engine.
        if (!reportOnly) {
            this.fetchRequiredData();
        }

        Statistics.logTiming("Create/Update engine", dbg);

        /*
         * If the build engine exists, update it, otherwise create it.
         */
        if (reportOnly) {
            /*
             * This is a reporting operation.
             */
            if (buildEngine != null) {
                // In report mode a missing engine produces no report and no error, unless
                // updateOnly already threw above.
                reportBuildEngine(buildEngine);
            }
        }
        else if (buildEngine == null) {
            /*
             * This is a build engine creation.
             */
            buildEngine = createBuildEngine(repo, processAreaHandle, templateId, engineId);
            // The report shows the engine returned by createBuildEngine, not the null that was
            // passed in.
            reportBuildEngine(buildEngine);
        }
        else {
            // This is a build engine update.
            buildEngine = updateBuildEngine(repo, processAreaHandle, templateId, engineId, buildEngine);
            reportBuildEngine(buildEngine);
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, new MethodName() {}.getName() });
        }
    }

    /**
     * @return The report Boolean flag.
     */
    protected final Boolean getReportOnly() {
        return reportOnly;
    }

    /**
     * @param reportOnly
     *            Setting this to true will ensure no change are made to the
     *            server.
     */
    public final void setReportOnly(final Boolean reportOnly) {
        // reportOnly is a Boolean that doExecute and doRequest unbox with !reportOnly. A null
        // value here makes those checks throw NullPointerException.
        this.reportOnly = reportOnly;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), Boolean.toString(this.reportOnly) });
        }
    }

    /**
     * @return The template ID used to create a new build engine.
     */
    protected final String getTemplateId() {
        return templateId;
    }

    /**
     * @param templateId
     *            The template ID used to create a new build engine.
     */
    public final void setTemplateId(final String templateId) {
        this.templateId = templateId;

        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), this.templateId });
        }
    }

}
