/*
 * When the build definition names a JUnit log location, publishes that log's results into the
 * current build result and reports to the build log. postBuild first fetches the complete build
 * result, then looks up the JUnit publishing configuration element and its log property. If either
 * is absent, or the value is null or empty, it does nothing. A location that does not exist throws
 * an IOException. The location may be a file or a directory, and only the logged message differs
 * between the two. Any warnings the publisher returns are counted and then listed one per line.
 * Every path that does not throw returns OK.
 */
package com.ibm.team.build.internal.engine;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.engine.AbstractPostBuildParticipant;
import com.ibm.team.build.internal.publishing.JUnitLogPublisher;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Publishing build participant that reads a JUnit log file specified in the build definition
 * and publishes results.
 */
public class JUnitPublishingPostBuildParticipant extends AbstractPostBuildParticipant {

    public JUnitPublishingPostBuildParticipant() {
        super();
    }

    @Override
    public BuildStatus postBuild(IProgressMonitor monitor) throws Exception {
        // Fetch the complete, current build result
        IBuildResult buildResult = (IBuildResult) getTeamRepository().itemManager()
                .fetchCompleteItem(getBuildRequest().getBuildResult(), 1, monitor);
        IBuildDefinitionInstance buildDefinitionInstance = getBuildRequest().getBuildDefinitionInstance();
        IBuildConfigurationElement junitConfigElement = buildDefinitionInstance.getConfigurationElement("com.ibm.team.build.junit.publishing");
        if (junitConfigElement != null) {
            IConfigurationProperty junitLogProperty = junitConfigElement.getConfigurationProperty("com.ibm.team.build.junit.publishing.log");
            if (junitLogProperty != null) {
                String junitLogLocation = junitLogProperty.getValue();
                if (junitLogLocation != null && junitLogLocation.length() > 0) {
                    File junitLog = new File(junitLogLocation);
                    if (!junitLog.exists()) {
                        // Throwing here, rather than returning a status, makes a configured but
                        // missing log fail the participant instead of being skipped.
                        throw new IOException(NLS.bind(Messages.JUnitPostBuildParticipant_NOT_FOUND, junitLog.getAbsolutePath()));
                    }

                    JUnitLogPublisher publisher = new JUnitLogPublisher();
                    // The location string goes to the publisher as configured; only the logged
                    // messages use the absolute path.
                    String[] warnings = publisher.publish(buildResult, junitLogLocation, null, getTeamRepository(), monitor);
                    if (junitLog.isDirectory()) {
                        getBuildLog().println(
                                NLS.bind(Messages.JUnitPostBuildParticipant_PUBLISHED_DIRECTORY, junitLog.getAbsolutePath()));
                    } else {
                        getBuildLog().println(NLS.bind(Messages.JUnitPostBuildParticipant_PUBLISHED_LOG, junitLog.getAbsolutePath()));
                    }
                    if (warnings.length > 0) {
                        getBuildLog().println(NLS.bind(Messages.JUnitPostBuildParticipant_WARNINGS, Integer.valueOf(warnings.length)));
                        // Each warning is indented with a tab so it reads as part of the count
                        // line printed above it.
                        for (String warning : warnings) {
                            getBuildLog().println("\t" + warning);
                        }
                    }
                }
            }
        }
        return BuildStatus.OK;
    }

}
