package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.build.common.dependencyset.IDependencySet;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;

/**
 * A BuildableFile instance represents an input element that is considered for inclusion in a build. The element was
 * matched by the input filter(s) from one of the software components or folders within a project or stream loaded into
 * the build workspace.
 * 
 */
public class BuildableFile {

    /**
     * Equality is by buildable file UUID only; no other field takes part in equals.
     */
    private String fName;
    private String fSourceLib;
    private String fObjectLib;
    private String fDataSet;
    private String fBuildableFileUUID;
    private String fParentName;
    private boolean fRebuild;
    private int fReason;
    private String fPrefix;
    private String fComponentName;
    private String fProjectName;
    private String sequential;
    private IDependencySet fDependencySet;
    private ILanguageDefinition fLanguageDefinition;
    private IBuildMap fPreviousBuildMap;
    private IVersionable fVersionable;
    private IComponentHandle fComponentHandle;

    /**
     * Create a buildable file.
     * 
     * @param name - Buildable File Name (with extension)
     * @param uuid - Buildable File's UUID
     * @param sourceLib - Source Library (z/OS)
     * @param objectLib - Object Library (z/OS)
     * @param parentName - The Buildable File's containing folder name
     */
    public BuildableFile(String name, String uuid, String sourceLib, String objectLib, String parentName) {
        // The data set stays null here, so getBuildPath uses the source library while it is
        // non-null.
        this.fName = name;
        this.fSourceLib = sourceLib;
        this.fObjectLib = objectLib;
        this.fBuildableFileUUID = uuid;
        this.fParentName = parentName;

    }

    /**
     * Create a buildable file.
     * 
     * @param name - Buildable File Name
     * @param uuid - Buildable File's UUID
     * @param dataSet - Dataset (z/OS)
     * @param parentName - The Buildable File's containing folder name
     */
    public BuildableFile(String name, String uuid, String dataSet, String parentName) {
        // The source library stays null here, so getBuildPath returns this data set.
        this.fName = name;
        this.fDataSet = dataSet;
        this.fBuildableFileUUID = uuid;
        this.fParentName = parentName;
    }

    public String getName() {
        return fName;
    }

    public void setName(String fName) {
        this.fName = fName;
    }

    public String getBuildableFileUUID() {
        return fBuildableFileUUID;
    }

    public void setBuildableFileUUID(String fBuildableFileUUID) {
        this.fBuildableFileUUID = fBuildableFileUUID;
    }

    /**
     * Returns the Buildable File Name without the InputType
     * 
     * @return the Buildable File Name without the InputType
     */
    public String getBuildFileName() {
        // The name is cut at the first dot, so "PROG.COPY.cbl" gives "PROG" and "PROG" stays
        // "PROG". A null name throws NullPointerException.
        String member = fName;
        int idx = member.indexOf('.');
        if (idx != -1)
            member = member.substring(0, idx);
        return member;
    }

    /**
     * Returns the Build Path
     * 
     * @return the Build Path, which is either the Source Lib + parent name or the dataset
     */
    public String getBuildPath() {
        // A non-null source library takes precedence over any data set set through the setter.
        // Source library "SRC" with parent "cobol" gives "SRC/cobol". A null parent name is
        // appended as the text "null".
        if (this.fSourceLib != null) {
            return new StringBuilder(fSourceLib).append("/").append(fParentName).toString(); //$NON-NLS-1$
        } else {
            return this.fDataSet;
        }
    }

    /**
     * Return the Input Type
     * 
     * @return the InputType for the Buildable File
     */
    public String getInputType() {
        String member = this.fName;
        // Everything after the first dot is kept: "PROG.COPY.cbl" gives "COPY.cbl" and "PROG."
        // gives "". A name with no dot gives "*".
        int idx = member.indexOf('.');
        if (idx != -1)
            member = member.substring(idx + 1);
        else
            member = "*"; //$NON-NLS-1$
        return member;
    }

    /**
     * Return the language UUID
     * 
     * @return the language UUID for the buildableFile
     */
    public String getLanguageDefUUID() {
        // Requires setLanguageDefinition to have been called; otherwise this throws
        // NullPointerException. The same holds for getLanguageCode and getLanguageDefName.
        return fLanguageDefinition.getUuid();
    }

    /**
     * Return the Language Code
     * 
     * @return the Language Code for the buildableFile
     */
    public String getLanguageCode() {
        return fLanguageDefinition.getLanguageCode();
    }

    /**
     * Return the Language Definition Name
     * 
     * @return the Language Definition Name for the buildable File
     */
    public String getLanguageDefName() {
        return fLanguageDefinition.getName();
    }

    public IDependencySet getDependencySet() {
        return fDependencySet;
    }

    public void setDependencySet(IDependencySet fDependencySet) {
        this.fDependencySet = fDependencySet;
    }

    public IBuildMap getPreviousBuildMap() {
        return fPreviousBuildMap;
    }

    public void setPreviousBuildMap(IBuildMap fPreviousBuildMap) {
        this.fPreviousBuildMap = fPreviousBuildMap;
    }

    public IVersionable getVersionable() {
        return fVersionable;
    }

    public void setVersionable(IVersionable fVersionable) {
        this.fVersionable = fVersionable;
    }

    public ILanguageDefinition getLanguageDefinition() {
        return fLanguageDefinition;
    }

    public void setLanguageDefinition(ILanguageDefinition fLanguageDefinition) {
        this.fLanguageDefinition = fLanguageDefinition;
    }

    public IComponentHandle getComponentHandle() {
        return fComponentHandle;
    }

    public void setComponentHandle(IComponentHandle fComponentHandle) {
        this.fComponentHandle = fComponentHandle;
    }

    public String getSourceLib() {
        return fSourceLib;
    }

    public void setSourceLib(String fSourceLib) {
        this.fSourceLib = fSourceLib;
    }

    public String getObjectLib() {
        return fObjectLib;
    }

    public void setObjectLib(String fObjectLib) {
        this.fObjectLib = fObjectLib;
    }

    public String getParentName() {
        return fParentName;
    }

    public void setParentName(String fParentName) {
        this.fParentName = fParentName;
    }

    public boolean isRebuild() {
        return fRebuild;
    }

    public void setRebuild(boolean fRebuild) {
        this.fRebuild = fRebuild;
    }

    public int getReason() {
        return fReason;
    }

    public void setReason(int fReason) {
        this.fReason = fReason;
    }

    public String getfDataSet() {
        return fDataSet;
    }

    public void setfDataSet(String fDataSet) {
        this.fDataSet = fDataSet;
    }

    public String getPrefix() {
        return fPrefix;
    }

    public void setPrefix(String fPrefix) {
        this.fPrefix = fPrefix;
    }

    public String getComponentName() {
        return fComponentName;
    }

    public void setComponentName(String foldername) {
        this.fComponentName = foldername;
    }

    /**
     * Return the Project Name associated with this Buildable File
     * @return the project Name for this buildable file
     */
    public String getProjectName() {
        return fProjectName;
    }

    public void setProjectName(String fProjectName) {
        this.fProjectName = fProjectName;
    }

    @Override
    public boolean equals(Object other) {
        // The other file's UUID is dereferenced, so a BuildableFile with a null UUID passed as the
        // argument throws NullPointerException.
        if (other instanceof BuildableFile && ((BuildableFile) other).getBuildableFileUUID().equals(this.fBuildableFileUUID)) {
            return true;
        }
        return false;
    }

    public String getSequential() {
        return sequential;
    }

    public void setSequential(String sequential) {
        this.sequential = sequential;
    }
}
