/*
 * Holds the report record for one buildable file as a mutable bean. The constructor fixes the
 * identity fields, derives the full source path through CommonBuildReportUtil and parses a
 * comma-separated list of changed dependency UUIDs. Setters fill in output, result and input data
 * later. equals, hashCode and toString each list the fields by hand, and each covers a different
 * subset of them. clone yields a copy that keeps the source-side identity but clears the output
 * path, type and timestamp, while still sharing the inputs list with this object.
 */
package com.ibm.team.enterprise.build.common.buildreport;

import com.ibm.team.enterprise.build.common.BuildableFileBuildResult;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("restriction")
public class ReportBuildFile implements IReportBuildFile, Cloneable {

	/**
	 * -1 marks "not set": toString prints the max return code only when it is above -1. The
	 * constructor always overwrites it with the caller's value.
	 */
	private int fMaxRC = -1;
    /**
     * -1 marks that no output timestamp has been recorded; toString skips it at -1, and clone
     * resets the copy to -1.
     */
    private long fOutputTimestamp = -1;
    /**
     * Starts at -2 and changes only through setReasonCode; neither equals nor hashCode reads it,
     * so two files that differ only here compare equal.
     */
    private int fReasonCode = -2;
    private String fComponent = null;
    /**
     * Set by the constructor or setComponentUUID; like the reason code, it takes no part in
     * equals, hashCode or toString.
     */
    private String fComponentUUID;
    private String fProject = null;
	private String fUuid = null;
    private String fStateID = null;
    private String fBuildFileFullPath = null;
    private String fVersionID = null;
    private String fLangDefName = null;
    private String fLangDefUUID = null;
    private String fLangDefStateID = null;
    private URI fBuildMapURL = null;
    private String fOutputType = null;
    private String fOutputFullPath = null;
	private BuildableFileBuildResult fBuildResult = null;
    
    /**
     * Null when the constructor received no usable UUID list. Otherwise it is a fixed-size list
     * backed by the split array, so add or remove on it throws UnsupportedOperationException.
     */
    private List<String> fChangedDependencyUUIDs = null;
    
    /**
     * Null until setInputs or getInputs is called; getInputs replaces null with a stored empty
     * ArrayList, so a caller that adds to that list changes this object.
     */
    private List<IBuildFile> fInputs = null;

    /**
     * Defaults to false; passed to the path builders in the constructor and used in equals,
     * hashCode and the always-printed HFS part of toString.
     */
    private boolean fHFS;
    
    /**
     * buildFile, buildPath, sequential and fResourcePrefix are not kept; they only go into
     * fBuildFileFullPath. fOutputTimestamp, fReasonCode, fStateID, fVersionID, fOutputFullPath and
     * fBuildResult keep their defaults until their setters run.
     */
    public ReportBuildFile (String component, String componentUUID, String project,
        int maxRC, String buildFile, String buildPath, String uuid,
        String langDefName, String langDefUUID, String langDefStateID, URI buildMapURL,
        String outputType, String sequential, String changedDependencyUUIDs, String fResourcePrefix, boolean isOmitPrefix, boolean isHFS) {
        super();
        this.fComponent = component;
        this.fComponentUUID = componentUUID;
        this.fProject = project;
        this.fMaxRC = maxRC;
        this.fLangDefName = langDefName;
        this.fLangDefUUID = langDefUUID;
        this.fLangDefStateID = langDefStateID;
        this.fBuildMapURL = buildMapURL;
        this.fOutputType = outputType;
        this.fUuid = uuid;
        this.fHFS = isHFS;
        // With isOmitPrefix the prefix-aware helper also receives fResourcePrefix; otherwise the
        // plain helper runs without it. Either way the path depends on outputType, sequential and
        // isHFS, and later setter calls do not recompute it.
        if (isOmitPrefix) {
            this.fBuildFileFullPath = CommonBuildReportUtil.generateFullPathWithoutPrefix(buildPath, buildFile, outputType, sequential, fResourcePrefix, isHFS);
        } else {
            this.fBuildFileFullPath = CommonBuildReportUtil.generateBuildFileFullPath(buildPath, buildFile, outputType, sequential, isHFS);
        }
        // comma-separated list of changed dependency UUIDs
        if (changedDependencyUUIDs != null && !"".equals(changedDependencyUUIDs)) {
            // The split is on bare commas with no trimming, and trailing empty strings are
            // dropped: "a,b" gives two UUIDs, "a,,b" keeps an empty middle entry, and "a, b"
            // stores " b" with its space.
            String[] changedDependenciesRaw = changedDependencyUUIDs.split(",");
            // Input made only of commas, such as ",,", splits to a zero-length array, which leaves
            // the list null rather than empty.
            if (changedDependenciesRaw.length != 0) {
                this.fChangedDependencyUUIDs = Arrays.asList(changedDependenciesRaw);
            }
        }
    }
    
    /**
     * @param dependencyUUID
     * @return true if dependencyUUID is one of the changed dependency UUIDs of this build file.
     */
    public boolean isChangedDependency(String dependencyUUID) {
        // if fChangedDependencies is not present, then no changed dependencies are possible.
        if (fChangedDependencyUUIDs == null) {
            return false;
        }
        // Exact, case-sensitive match against the split entries, so a space kept from the input
        // makes an otherwise equal UUID miss.
        return fChangedDependencyUUIDs.contains(dependencyUUID);
    }
    
    /**
     * @return the maxRC
     */
    public int getMaxRC() {
        return fMaxRC;
    }

    /**
     * @param maxRC the maxRC to set
     */
    public void setMaxRC(int maxRC) {
        this.fMaxRC = maxRC;
    }

    /**
     * @return the outputTimestamp
     */
    public long getOutputTimestamp() {
        return fOutputTimestamp;
    }

    public int getReasonCode() {
        return fReasonCode;
    }
    
    public void setReasonCode(int fReturnCode) { 
        this.fReasonCode = fReturnCode;
    }
    
    /**
     * @param outputTimestamp the outputTimestamp to set
     */
    public void setOutputTimestamp(long outputTimestamp) {
        this.fOutputTimestamp = outputTimestamp;
    }

    /**
     * @return the component
     */
    public String getComponent() {
        return fComponent;
    }

    /**
     * @param component the component to set
     */
    public void setComponent(String component) {
        this.fComponent = component;
    }

    public String getComponentUUID() {
        return fComponentUUID;
    }

    public void setComponentUUID(String uuid) {
        this.fComponentUUID = uuid;
    }
    
    /**
     * The project is really the output type.
     * 
     * @return the fProject
     */
    public String getProject() {
        return fProject;
    }

    /**
     * @param project the fProject to set
     */
    public void setProject(String project) {
        this.fProject = project;
    }

	/**
	 * @return the uuid
	 */
	public String getUUID() {
		return fUuid;
	}

    /**
     * @param stateID
     *             the stateID to set
     */
    public void setStateID(String stateID) {
        this.fStateID = stateID;
    }

    /**
     * @return the fStateID
     */
    public String getStateID() {
        return fStateID;
    }
    
    /**
     * @return the fBuildFileFullPath
     */
    public String getBuildFileFullPath() {
        return fBuildFileFullPath;
    }

    /**
     * @param buildFileFullPath the fBuildFileFullPath to set
     */
    public void setBuildFileFullPath(String buildFileFullPath) {
        this.fBuildFileFullPath = buildFileFullPath;
    }
    
    /**
     * @return the fVersionID
     */
    public String getVersionID() {
        return fVersionID;
    }

    /**
     * @param versionID the fVersionID to set
     */
    public void setVersionID(String versionID) {
        this.fVersionID = versionID;
    }

    /**
     * @return the fLangDefName
     */
    public String getLangDefName() {
        return fLangDefName;
    }

    /**
     * @param langDefName the fLangDefName to set
     */
    public void setLangDefName(String langDefName) {
        this.fLangDefName = langDefName;
    }

    public String getLangDefUUID() {
        return fLangDefUUID;
    }
    
    public void setLangDefUUID(String fLangDefUUID) {
        this.fLangDefUUID = fLangDefUUID;
    }
    
    /**
     * @return the langDefStateID
     */
    public String getLangDefStateID() {
        return fLangDefStateID;
    }

    /**
     * @param langDefStateID the langDefStateID to set
     */
    public void setLangDefStateID(String langDefStateID) {
        this.fLangDefStateID = langDefStateID;
    }

    /**
     * @return the fBuildMapURL
     */
    public URI getBuildMapURL() {
        return fBuildMapURL;
    }
    
    /**
     * @param buildMapURL the fBuildMapURL to set
     */
    public void setBuildMapURL(URI buildMapURL) {
        this.fBuildMapURL = buildMapURL;
    }
    
    /**
     * @return the fOutputType
     */
    public String getOutputType() {
        return fOutputType;
    }
    
    /**
     * @param outputType the fOutputType to set
     */
    public void setOutputType(String outputType) {
        this.fOutputType = outputType;
    }

    /**
     * @return the fOutputFullPath
     */
    public String getOutputFullPath() {
        return fOutputFullPath;
    }

    /**
     * @param outputFullPath the fOutputFullPath to set
     */
    public void setOutputFullPath(String outputFullPath) {
        this.fOutputFullPath = outputFullPath;
    }

    /**
     * @return the fBuildResult
     */
    public BuildableFileBuildResult getBuildResult() {
        return fBuildResult;
    }

    /**
     * @param fBuildResult the fBuildResult to set
     */
    public void setBuildResult(BuildableFileBuildResult fBuildResult) {
        this.fBuildResult = fBuildResult;
    }

    /**
     * @param inputs the fInputs to set
     */
    public void setInputs(List<IBuildFile> inputs) {
        this.fInputs = inputs;
    }

    /**
     * @return the fInputs, created empty if not set
     */
    public List<IBuildFile> getInputs() {
        // Creates and stores the list on first call, so callers never see null, and later calls
        // return and mutate that same instance.
        if (fInputs == null) {
            fInputs = new ArrayList<IBuildFile>();
        }
        return fInputs;
    }

    public boolean isHFS() {
    	return fHFS;
    }
    
    /**
     * @param isHFS whether this build file is HFS.
     */
    public void setHFS(boolean isHFS) {
    	this.fHFS = isHFS;
    }
    
	@Override
    public ReportBuildFile clone() throws CloneNotSupportedException {
	    // Object.clone copies every field shallowly, so the copy shares fChangedDependencyUUIDs,
	    // fBuildResult and fBuildMapURL with this object.
	    ReportBuildFile tempBF = (ReportBuildFile) super.clone();
	    // Clearing the output path, type and timestamp leaves a copy with the source identity and
	    // no output yet; fBuildFileFullPath, though built from the output type, is kept unchanged.
	    tempBF.setOutputFullPath(null);
	    tempBF.setOutputTimestamp(-1);
	    tempBF.setOutputType(null);
	    // Reassigns the same list reference, not a copy, so inputs added through either object
	    // show up in both. If fInputs is still null, each object's getInputs later creates its own
	    // list.
	    tempBF.setInputs(fInputs);
	    tempBF.setHFS(fHFS);
	    return tempBF;
    }

    @Override
	public int hashCode() {
        // Folds the fields in one at a time from a fixed seed. Every hashed field is also compared
        // in equals, fProject is compared but not hashed, and fReasonCode, fComponentUUID, inputs
        // and changed dependencies are in neither.
        int result = BuildReportConstants.HASHCODE_INITIAL;
        result = CommonBuildReportUtil.hashCode(result, fMaxRC);
        result = CommonBuildReportUtil.hashCode(result, fUuid);
        result = CommonBuildReportUtil.hashCode(result, fStateID);
        result = CommonBuildReportUtil.hashCode(result, fComponent);
        result = CommonBuildReportUtil.hashCode(result, fBuildFileFullPath);
        result = CommonBuildReportUtil.hashCode(result, fVersionID);
        result = CommonBuildReportUtil.hashCode(result, fLangDefName);
        result = CommonBuildReportUtil.hashCode(result, fLangDefUUID);
        result = CommonBuildReportUtil.hashCode(result, fLangDefStateID);
        result = CommonBuildReportUtil.hashCode(result, fBuildMapURL);
        result = CommonBuildReportUtil.hashCode(result, fOutputType);
        result = CommonBuildReportUtil.hashCode(result, fOutputFullPath);
        result = CommonBuildReportUtil.hashCode(result, fOutputTimestamp);
        result = CommonBuildReportUtil.hashCode(result, fBuildResult);
        result = CommonBuildReportUtil.hashCode(result, fHFS);
        return result;

    }
	
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        boolean result = false;
        // Accepts any IReportBuildFile, not only this class, and reads the other side through its
        // getters; null fails the instanceof test and gives false.
        if (obj instanceof IReportBuildFile) {
            IReportBuildFile tempObj = (IReportBuildFile) obj;
            // Primitives are compared directly and references through
            // CommonBuildReportUtil.compareObject; the chain stops at the first mismatch.
            result = fMaxRC == tempObj.getMaxRC()
                     && fHFS == tempObj.isHFS()
                  && CommonBuildReportUtil.compareObject(fUuid, tempObj.getUUID())
                  && CommonBuildReportUtil.compareObject(fStateID, tempObj.getStateID())
                  && CommonBuildReportUtil.compareObject(fComponent, tempObj.getComponent())
                  && CommonBuildReportUtil.compareObject(fProject, tempObj.getProject())
                  && CommonBuildReportUtil.compareObject(fBuildFileFullPath, tempObj.getBuildFileFullPath())
                  && CommonBuildReportUtil.compareObject(fVersionID, tempObj.getVersionID())
                  && CommonBuildReportUtil.compareObject(fLangDefName, tempObj.getLangDefName())
                  && CommonBuildReportUtil.compareObject(fLangDefUUID, tempObj.getLangDefUUID())
                  && CommonBuildReportUtil.compareObject(fLangDefStateID, tempObj.getLangDefStateID())
                  && CommonBuildReportUtil.compareObject(fBuildMapURL, tempObj.getBuildMapURL())
                  && CommonBuildReportUtil.compareObject(fOutputType, tempObj.getOutputType())
                  && CommonBuildReportUtil.compareObject(fOutputFullPath, tempObj.getOutputFullPath())
                  && CommonBuildReportUtil.compareObject(fOutputTimestamp, tempObj.getOutputTimestamp())
                     && CommonBuildReportUtil.compareObject(fBuildResult, tempObj.getBuildResult());
                     // inputs and changed dependency uuids are not compared
        }
        
        return result;
    }

    @Override
	public String toString() {
        // A field is appended only when set: strings must be non-null and non-empty, numbers above
        // -1, objects non-null, and the build map needs a non-empty URI path.
        StringBuilder builder = new StringBuilder();


        // The first three labels carry no " | " separator, so UUID, state ID and component run
        // together, as in "UUID: aState ID: b".
        if (fUuid != null && fUuid.length() > 0) {
            builder.append("UUID: ").append(fUuid);
        }
        if (fStateID != null && fStateID.length() > 0) {
            builder.append("State ID: ").append(fStateID);
        }
        if (fComponent != null && fComponent.length() > 0) {
            builder.append("Component: ").append(fComponent);
        }
        if (fProject != null && fProject.length() > 0) {
            builder.append(" | Output Type: ").append(fProject);
        }
        if (fBuildFileFullPath != null && fBuildFileFullPath.length() > 0) {
            builder.append(" | Source: ").append(fBuildFileFullPath);
        }
        if (fVersionID != null && fVersionID.length() > 0) {
            builder.append(" | Version ID: ").append(fVersionID);
        }
        if (fLangDefName != null && fLangDefName.length() > 0) {
            builder.append(" | Language Definition: ").append(fLangDefName);
        }
        if (fLangDefUUID != null && fLangDefUUID.length() > 0) {
            builder.append(" | Language Definition UUID : ").append(fLangDefUUID);
        }
        if (fLangDefStateID != null && fLangDefStateID.length() > 0) {
            builder.append(" | Language Definition State ID: ").append(fLangDefStateID);
        }
        // Only the path part of the URI is printed, so scheme, host and query are left out.
        if (fBuildMapURL != null && fBuildMapURL.getPath() != null && fBuildMapURL.getPath().length() > 0) {
            builder.append(" | Build Map URL: ").append(fBuildMapURL.getPath());
        }
        if (fOutputFullPath != null && fOutputFullPath.length() > 0) {
            builder.append(" |  Output Full Path: ").append(fOutputFullPath);
        }
        if (fOutputType != null && fOutputType.length() > 0) {
            builder.append(" | Output type: ").append(fOutputType);
        }
        if (fOutputTimestamp > -1) {
            builder.append(" | Output Timestamp: ").append(fOutputTimestamp);
        }
        if (fMaxRC > -1) {
            builder.append(" | Max Return Code: ").append(fMaxRC);
        }
        // Appended unconditionally, so the result is never empty even when no other field is set.
        builder.append(" | HFS: ").append(fHFS);
        if (fBuildResult !=null) {
            builder.append(" | Build Result: ").append(fBuildResult);
        }
        if (fChangedDependencyUUIDs != null && fChangedDependencyUUIDs.size() > 0) {
            builder.append(" | Changed Dependency Set UUIDs: [");
            for (String uuid : fChangedDependencyUUIDs) {
                builder.append(uuid).append(";");
            }
            // Removes the trailing ";" left by the loop: entries a and b give "a;b;", which
            // becomes "[a;b]".
            builder.deleteCharAt(builder.length() - 1);
            builder.append("]");
        }
        
        if (fInputs != null && fInputs.size() > 0) {
            builder.append(" | Inputs: [\n");
            for (IBuildFile input : fInputs) {
                builder.append(input).append("\n");
            }
            // Removes the final newline, so two inputs X and Y print as "[\nX\nY]", each through
            // its own toString.
            builder.deleteCharAt(builder.length() - 1);
            builder.append("]");
        }

                
        return builder.toString();
    }
}
