package com.ibm.team.build.ant.task;

import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.toolkit.utils.VersionFileUtils;

import java.net.URL;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * 
 * Task to find and load the version of the build toolkit.
 * This version is loaded from a resource file called {@code VERSION}
 *
 */
public class BuildToolkitVersionTask extends Task {
    public static final String VERSION_FILE_NAME = "VERSION"; //$NON-NLS-1$
    
    /**
     * Name of the task attribute naming the property to set to the version of the build toolkit.
     */
    public static final String BUILD_TOOLKIT_VERSION_PROPERTY = "versionProperty"; //$NON-NLS-1$
   

    /**
     * Name of the Ant property to set to the version of the build toolkit
     */
    private String fVersionProperty = null;

    public void setVersionProperty(String versionProperty) {
        this.fVersionProperty = versionProperty;
    }

    public String getVersionProperty() {
        return this.fVersionProperty;
    }
    public void execute() {
        // A missing or empty property name fails before the version file is looked up.
        if (fVersionProperty == null || (fVersionProperty != null && fVersionProperty.isEmpty())) {
            throw new AbstractTeamBuildTask.IllegalAntAttributeException(AntMessages.BuildToolkitVersionTask_VERSION_PROPERTY_MUST_BE_SPECIFIED);
        }
        // The path is used only to make the error message more specific.
        String versionPath = getVersionFilePath();
        // A relative resource name resolves against the runtime class's package, so VERSION must
        // sit beside the class file on the classpath.
        URL url = getClass().getResource(VERSION_FILE_NAME);
        if (url == null) {
            throw new BuildException(NLS.bind(AntMessages.BUILDTOOLKITVERSIONTASK_UNABLE_TO_FIND_VERSION_FILE_AT_PATH, versionPath==null?VERSION_FILE_NAME:versionPath));
        }
        
        String release = VersionFileUtils.getBuildToolkitReleaseFromVersionFile(url);
        getProject().setProperty(fVersionProperty, release);
    }
    
    /**
     * This turns the class file URL into the VERSION URL. For example,
     * ".../task/BuildToolkitVersionTask.class" becomes ".../task/VERSION". It returns null when
     * the class file cannot be found as a resource.
     */
    private String getVersionFilePath() {
        String className = this.getClass().getName();
        int indexOfDot = className.lastIndexOf("."); //$NON-NLS-1$
        if (indexOfDot > -1) {
            className = className.substring(indexOfDot+1);
        }
        className+=".class"; //$NON-NLS-1$
        URL classResource =  this.getClass().getResource(className);
        if (classResource ==null) {
            return null;
        }
        String classAbsolutePath = classResource.toString();
        return classAbsolutePath.substring(0,classAbsolutePath.indexOf(className))+VERSION_FILE_NAME;
    }
}
