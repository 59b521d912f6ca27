/*
 * Describes one file used in a build: dataset and member names, path, project, component, type
 * tag, timestamp, repository file and dataset-definition identifiers, and their state identifiers.
 * The constructor sets every string field except the dataset-definition state UUID to the empty
 * string, so equals can call String.equals on them unless a setter later stores null. Both equals
 * overloads compare the name and identifier fields, and the file state only on request. Neither
 * compares the timestamp or the dataset-definition fields. clone copies every field into a new
 * instance.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common.impl;

import com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile;

public class BuildFile implements IBuildFile {

    /**
     * Default value for string fields, so a new instance can be compared before its setters are
     * called.
     */
    private static final String ZERO_LENGTH_STRING = "";

    private String fDataSetName;

    private String fMemberName;

    private String fPathName;

    private String fProjectName;

    private String fComponentName;

    /**
     * Starts at 0 and is ignored by both equals overloads, so files that differ only in time still
     * match.
     */
    private long fTimestamp;

    private String fType;

    private String fFileUUID;

    private String fFileStateUUID;

    private String fDataSetDefinitionUUID;

    /**
     * This is the one string field the constructor leaves unset, so getDataSetDefinitionStateUUID
     * returns null on a new instance until its setter is called.
     */
    private String fDataSetDefinitionStateUUID;

    public BuildFile() {
        super();

        fDataSetName = ZERO_LENGTH_STRING;
        fMemberName = ZERO_LENGTH_STRING;
        fPathName = ZERO_LENGTH_STRING;
        fProjectName = ZERO_LENGTH_STRING;
        fComponentName = ZERO_LENGTH_STRING;
        fTimestamp = 0L;
        fType = ZERO_LENGTH_STRING;
        fFileUUID = ZERO_LENGTH_STRING;
        fFileStateUUID = ZERO_LENGTH_STRING;
        fDataSetDefinitionUUID = ZERO_LENGTH_STRING;
    }

    public String getDataSetName() {
        return fDataSetName;
    }

    public String getMemberName() {
        return fMemberName;
    }

    public String getPathName() {
        return fPathName;
    }

    public String getProjectName() {
        return fProjectName;
    }

    public String getComponentName() {
        return fComponentName;
    }

    public long getTimestamp() {
        return fTimestamp;
    }

    public String getType() {
        return fType;
    }

    public void setDataSetName(String name) {
        this.fDataSetName = name;
    }

    public void setMemberName(String name) {
        this.fMemberName = name;
    }

    public void setPathName(String name) {
        this.fPathName = name;
    }

    public void setProjectName(String name) {
        this.fProjectName = name;
    }

    public void setComponentName(String name) {
        this.fComponentName = name;
    }

    public void setTimestamp(long timestamp) {
        this.fTimestamp = timestamp;
    }

    /**
     * Accepts any string; nothing limits it to the TYPE_ constants declared in IBuildArtifact.
     */
    public void setType(String type) {
        this.fType = type;
    }

    public String getFileUUID() {
        return fFileUUID;
    }

    public void setFileUUID(String fuuid) {
        this.fFileUUID = fuuid;
    }

    public String getFileStateUUID() {
        return this.fFileStateUUID;
    }

    public void setFileStateUUID(String fuuid) {
        this.fFileStateUUID = fuuid;
    }

    public String getDataSetDefinitionUUID() {
        return fDataSetDefinitionUUID;
    }

    public void setDataSetDefinitionUUID(String uuid) {
        this.fDataSetDefinitionUUID = uuid;
    }

    public String getDataSetDefinitionStateUUID() {
        return fDataSetDefinitionStateUUID;
    }

    public void setDataSetDefinitionStateUUID(String uuid) {
        this.fDataSetDefinitionStateUUID = uuid;
    }

    /*
     * Returns true if the IBuildFile object has all the same values, not including the timestamp.
     * 
     * (non-Javadoc)
     * 
     * @see com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile#equals(com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile)
     */
    public boolean equals(IBuildFile file) {
        // Passes compareState as false, so two files that differ only in file state UUID count as
        // equal.
        return equals(file, false);
    }

    @Override
    public boolean equals(IBuildFile file, boolean compareState) {
        // Fields are checked in a fixed order, and the first mismatch returns false. A null
        // argument throws NullPointerException here, as does a null field on this object. A null
        // field on the other file only makes the result false.
        if (!fMemberName.equals(file.getMemberName())) {
            return false;
        }
        if (!fDataSetName.equals(file.getDataSetName())) {
            return false;
        }
        if (!fPathName.equals(file.getPathName())) {
            return false;
        }

        if (!fProjectName.equals(file.getProjectName())) {
            return false;
        }
        if (!fComponentName.equals(file.getComponentName())) {
            return false;
        }
        if (!fType.equals(file.getType())) {
            return false;
        }
        if (!fFileUUID.equals(file.getFileUUID())) {
            return false;
        }
        // State is compared only when asked for. With the same names and UUIDs but state UUIDs s1
        // and s2, equals(file, false) is true and equals(file, true) is false.
        if (compareState) {
            if (!fFileStateUUID.equals(file.getFileStateUUID())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Creates a copy of this object.
     * 
     * @return The cloned object.
     */
    public IBuildFile clone() {
        // Builds a new object through the setters instead of Object.clone, so the timestamp and
        // both dataset-definition UUIDs are carried over too. Strings are immutable, so sharing
        // their references still leaves the copy independent.
        BuildFile copy = new BuildFile();
        copy.setDataSetName(getDataSetName());
        copy.setMemberName(getMemberName());
        copy.setPathName(getPathName());
        copy.setProjectName(getProjectName());
        copy.setComponentName(getComponentName());
        copy.setTimestamp(getTimestamp());
        copy.setType(getType());
        copy.setFileUUID(getFileUUID());
        copy.setFileStateUUID(getFileStateUUID());
        copy.setDataSetDefinitionUUID(getDataSetDefinitionUUID());
        copy.setDataSetDefinitionStateUUID(getDataSetDefinitionStateUUID());
        return copy;
    }

}
