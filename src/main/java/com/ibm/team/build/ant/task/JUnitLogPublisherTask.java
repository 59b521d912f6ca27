/*
 * Ant task that publishes the results in a JUnit log file to the current build result. Results are
 * grouped using either a component name from the base class or a componentMap file, and
 * validateAttribute rejects setting both. An optional mayFailPattern regular expression is passed
 * straight through. updateBuildResult configures a JUnitLogPublisher and publishes against the
 * build result fetched with complete properties, reporting the publisher's errors as warnings
 * instead of failing.
 */
package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.publishing.JUnitLogPublisher;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * Publishes JUnit test log results
 *
 */
public final class JUnitLogPublisherTask extends AbstractFilePublisherTask {

    /**
     * File that maps source locations to component name.
     * @category Ant Parameter
     */
    public static final String COMPONENT_MAP = "componentMap"; //$NON-NLS-1$
    /**
     * Regular expression to match tests that may fail.
     * @category Ant Parameter
     */
    public static final String MAY_FAIL_PATTERN = "mayFailPattern"; //$NON-NLS-1$

    private File fComponentMap = null;
    private String fMayFailPattern = null;

    protected File getComponentMap() {
        return fComponentMap;
    }

    protected String getMayFailPattern() {
        return fMayFailPattern;
    }

    /**
     * File that maps source locations to component name.
     * @category Ant Parameter
     */
    public void setComponentMap(File componentMap) {
        fComponentMap = componentMap;
    }

    /**
     * Regular expression to match tests that may fail.
     * @category Ant Parameter
     */
    public void setMayFailPattern(String mayFailPattern) {
        fMayFailPattern = mayFailPattern;
    }

    protected void collectAntAttributes(List antAttributes) {
        super.collectAntAttributes(antAttributes);
        antAttributes.add(new FileAntAttribute(COMPONENT_MAP, fComponentMap, false, true));
        antAttributes.add(new AntAttribute(MAY_FAIL_PATTERN, getMayFailPattern(), false));
    }

    protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException {
        // The componentMap attribute is checked here instead of in the superclass and fails only
        // when a component name is also set; every other attribute goes to the base class.
        if (isAttribute(theAttribute, COMPONENT_MAP)) {
            if (getComponentMap() != null && getComponentName() != null) {
                throw new IllegalAntAttributeException(NLS
                        .bind(AntMessages._COMPONENT_NAME_AND_MAP_SET, new String[] {
                                "junitLogPublisher", "componentName", COMPONENT_MAP })); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            /* validate all other attributes through superclass */
            super.validateAttribute(theAttribute);
        }
    }

    protected void updateBuildResult() throws Exception {

        JUnitLogPublisher publisher = new JUnitLogPublisher();
        // Component name takes precedence: the map is handed over only when no name is set, and
        // with neither, no component setting is made.
        if (getComponentName() != null) {
            publisher.setComponentName(getComponentName());
        } else if (getComponentMap() != null) {
            publisher.setComponentMap(getComponentMap());
        }

        IBuildResult buildResult = getBuildResult(IBuildResult.PROPERTIES_COMPLETE);
        String path = getFile().getAbsolutePath();

        if (isVerbose()) {
            log(NLS.bind(AntMessages.JUnitLogPublisherTask_PUBLISHING_JUNIT_LOG, path));
        }

        // Returns an array of error messages; the count of published contributions is read from
        // the publisher afterwards for the verbose log.
        String[] publishErrors = publisher.publish(buildResult, path, getMayFailPattern(), getTeamRepository(),
                getProgressMonitor());

        if (isVerbose()) {
            log(NLS.bind(
                    AntMessages.JUnitLogPublisherTask_JUNIT_CONTRIBUTIONS_PUBLISHED,
                    new Object[] { Integer.valueOf(publisher.getPublishedContributions().length),
                            getBuildIdentifier() }));
        }

        // Publisher errors do not fail the task: a warning naming the log file is logged, then
        // each message on its own tab-indented warning line.
        if (publishErrors.length > 0) {
            log(NLS.bind(AntMessages.JUnitLogPublisherTask_NON_FATAL_PUBLISHER_ERRORS, getFile()
                    .getAbsolutePath()), Project.MSG_WARN);
            for (String publishError : publishErrors) {
                log("\t" + publishError, Project.MSG_WARN); //$NON-NLS-1$
            }
        }

    }

}
