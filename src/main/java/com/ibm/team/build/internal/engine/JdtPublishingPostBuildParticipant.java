/*
 * When the build definition names a JDT compile log location, publishes the compile results from
 * that file or directory into the current build result. postBuild fetches the complete build
 * result, then reads the JDT publishing configuration element and its log property. If either is
 * missing, or the value is null or empty, it returns OK without publishing. A configured location
 * that does not exist throws an IOException. After publishing, one line is written to the build
 * log with the number of contributions the publisher returned, worded for either a directory or a
 * single file.
 */
package com.ibm.team.build.internal.engine;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.engine.AbstractPostBuildParticipant;
import com.ibm.team.build.internal.publishing.JdtCompileLogPublisher;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Publishing build participant that reads the JDT compilation log file specified in the
 * build definition and publishes results.
 * 
 */
public class JdtPublishingPostBuildParticipant extends AbstractPostBuildParticipant {
    
    public JdtPublishingPostBuildParticipant() {
        super();
    }
    
    public BuildStatus postBuild(IProgressMonitor monitor) throws Exception {
        // Fetch the complete, current build result
        IBuildResult buildResult = (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(getBuildRequest().getBuildResult(), 1, monitor);
        IBuildDefinitionInstance buildDefinitionInstance = getBuildRequest().getBuildDefinitionInstance();
        IBuildConfigurationElement jdtConfigElement = buildDefinitionInstance.getConfigurationElement("com.ibm.team.build.jdt.publishing");
        if (jdtConfigElement != null) {
            IConfigurationProperty jdtLogProperty = jdtConfigElement.getConfigurationProperty("com.ibm.team.build.jdt.publishing.log");
            if (jdtLogProperty != null) {
                String jdtLogLocation = jdtLogProperty.getValue();
                if (jdtLogLocation != null && jdtLogLocation.length() > 0) {
                    File jdtLog = new File(jdtLogLocation);
                    if (!jdtLog.exists()) {
                        throw new IOException(NLS.bind(Messages.JdtPublishingPostBuildParticipant_NOT_FOUND, jdtLog.getAbsolutePath()));
                    }

                    JdtCompileLogPublisher publisher = new JdtCompileLogPublisher();
                    // Unlike the location string, the absolute path is handed to the publisher, so
                    // a relative setting is resolved against the process's current directory here.
                    Collection jdtCompileContribs = publisher.publish(buildResult, jdtLog.getAbsolutePath(), getTeamRepository(), monitor);
                    if (jdtLog.isDirectory()) {
                        // The size of the returned collection is the count shown in the message,
                        // for example 3 contributions from a directory of logs.
                        getBuildLog().println(NLS.bind(Messages.JdtPublishingPostBuildParticipant_PUBLISHED_DIRECTORY, Integer.valueOf(jdtCompileContribs.size()), jdtLog.getAbsolutePath()));
                    } else {
                        getBuildLog().println(NLS.bind(Messages.JdtPublishingPostBuildParticipant_PUBLISHED_FILE, Integer.valueOf(jdtCompileContribs.size()), jdtLog.getAbsolutePath()));
                    }
                }
            }
        }
        
        return BuildStatus.OK;
    }

}
