package com.ibm.team.build.internal.common;

/**
 * One solution or project file that a Microsoft build configuration builds, with the configuration,
 * build type, arguments, log file and working directory to build it with.
 */
public class MicrosoftBuildItem {

    private String fBuildFileName;

    private String fBuildConfig;

    private String fBuildType;

    private String fAdditionalArguments;

    private String fBuildLogFile;

    private String fWorkingDir;

    public MicrosoftBuildItem(String buildFileName, String buildConfig, String buildType, String additionalArguments,
            String buildLogFile, String workingDir) {
        fBuildFileName = buildFileName;
        fBuildConfig = buildConfig;
        fBuildType = buildType;
        fAdditionalArguments = additionalArguments;
        fBuildLogFile = buildLogFile;
        fWorkingDir = workingDir;
    }

    public String getBuildFileName() {
        return fBuildFileName;
    }

    public void setBuildFileName(String buildFileName) {
        fBuildFileName = buildFileName;
    }

    public String getBuildConfig() {
        return fBuildConfig;
    }

    public void setBuildConfig(String buildConfig) {
        fBuildConfig = buildConfig;
    }

    public String getBuildType() {
        return fBuildType;
    }

    public void setBuildType(String buildType) {
        fBuildType = buildType;
    }

    public String getAdditionalArguments() {
        return fAdditionalArguments;
    }

    public void setAdditionalArguments(String additionalArguments) {
        fAdditionalArguments = additionalArguments;
    }

    public String getBuildLogFile() {
        return fBuildLogFile;
    }

    public void setBuildLogFile(String buildLogFile) {
        fBuildLogFile = buildLogFile;
    }

    public String getWorkingDir() {
        return fWorkingDir;
    }

    public void setWorkingDir(String workingDir) {
        fWorkingDir = workingDir;
    }
}
