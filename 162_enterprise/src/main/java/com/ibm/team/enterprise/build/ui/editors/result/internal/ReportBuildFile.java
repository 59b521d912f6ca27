/*
 * Holds the data one build file contributes to the build report: identity, component, project,
 * language definition, build map, output details and return codes. The constructor derives the
 * full path through BuildReportUtil and splits a comma-separated list of changed dependency UUIDs,
 * which isChangedDependency later searches. The other fields are set afterwards through plain
 * setters. clone copies everything but clears the output fields and shares the inputs list with
 * the original. equals, hashCode and toString each work through a chosen set of fields.
 */
package com.ibm.team.enterprise.build.ui.editors.result.internal;

import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Object to encapsulate build file data for the build report.
 * 
 */
public class ReportBuildFile implements IReportBuildFile, Cloneable {

    /** maximum return code executed for this build file */
    private int fMaxRC = -1;
    /**
     * -1 marks a timestamp that was never set; toString prints only values above -1, and clone
     * puts the copy back to -1.
     */
    private long fOutputTimestamp = -1;
    /**
     * Stays at -2 until setReasonCode is called; equals, hashCode and toString never read it.
     */
    private int fReasonCode = -2;

    private String fComponent = null;
    /**
     * Unlike fComponent, this value takes no part in equals, hashCode or toString.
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
    private String fBuildMapURL = null;	
    private String fOutputType = null;	
    private String fOutputFullPath = null;
    /**
     * Null when the constructor got no usable list; otherwise the raw pieces of the comma split,
     * with no trimming, so "a, b" stores "a" and " b".
     */
    private List<String> fChangedDependencyUUIDs = null;
    
    /**
     * Starts null; getInputs creates it on first use, and clones share the same list object.
     */
    private List<IBuildFile> fInputs = null;    
    
    /**
     * Constructor to create the ReportBuildFile with all fields needed
     * 
     * @param isOmitPrefix
     *            Boolean switch to determine if the resource prefix is left out of the full path.
     */
    public ReportBuildFile(String component, String componentUUID, String project, int maxRC, String buildFile, String buildPath, String uuid, String langDefName, String langDefUUID, String langDefStateID, String buildMapURL, String outputType, String sequential, String changedDependencyUUIDs, String fResourcePrefix, boolean isOmitPrefix) {
        fComponent = component;
        fComponentUUID = componentUUID;
        fProject = project;
        fMaxRC = maxRC;
        fLangDefName = langDefName;
        fLangDefUUID = langDefUUID;
        fLangDefStateID = langDefStateID;
        fBuildMapURL = buildMapURL;        
        fOutputType = outputType; 
        fUuid = uuid;        
        // fResourcePrefix is used only on the isOmitPrefix branch; the other branch builds the
        // path from buildPath, buildFile, outputType and sequential alone.
        fBuildFileFullPath = isOmitPrefix ? BuildReportUtil.generateFullPathWithoutPrefix(buildPath, buildFile, outputType, sequential, fResourcePrefix) : BuildReportUtil.generateBuildFileFullPath(buildPath, buildFile, outputType, sequential);
        // Null and "" both leave fChangedDependencyUUIDs null, so isChangedDependency answers
        // false for every UUID.
        if (changedDependencyUUIDs != null && !"".equals(changedDependencyUUIDs)) {
        	String[] changedDependenciesRaw = changedDependencyUUIDs.split(",");
        	// String.split drops trailing empty strings, so an input made only of commas, such as
        	// ",,", yields a zero-length array and the list stays null.
        	if (changedDependenciesRaw.length != 0) {
        		// Arrays.asList returns a fixed-size list backed by the array, so elements cannot
        		// be added to or removed from it later.
        		fChangedDependencyUUIDs = Arrays.asList(changedDependenciesRaw);
        	}
        }
    }

    @Override
    public boolean isChangedDependency(String dependencyUUID) {
    	// Covers the case where the constructor received no changed dependencies.
    	if (fChangedDependencyUUIDs == null) {
    		return false;
    	}
    	// Matching is exact and case-sensitive, so a stored piece " b" from "a, b" does not match
    	// "b".
    	return fChangedDependencyUUIDs.contains(dependencyUUID);
    }
    
    @Override
    public int getMaxRC() {
        return fMaxRC;
    }

    @Override
    public void setMaxRC(int fMaxRC) {
        this.fMaxRC = fMaxRC;
    }

    @Override
    public long getOutputTimestamp() {
        return fOutputTimestamp;
    }

    @Override
    public int getReasonCode() {
        return fReasonCode;
    }

    @Override
    public void setReasonCode(int fReturnCode) {
        this.fReasonCode = fReturnCode;
    }

    @Override
    public void setOutputTimestamp(long fOutputTimestamp) {
        this.fOutputTimestamp = fOutputTimestamp;
    }

    @Override
    public String getComponent() {
        return fComponent;
    }

    @Override
    public void setComponent(String fComponent) {
        this.fComponent = fComponent;
    }

    @Override
    public String getComponentUUID() {
    	return fComponentUUID;
    }
    
    @Override
    public void setComponentUUID(String uuid) {
    	fComponentUUID = uuid;
    }
    
    @Override
    public String getProject() {
        return fProject;
    }

    @Override
    public void setProject(String fProject) {
        this.fProject = fProject;
    }

    @Override
    public String getUUID() {
        return fUuid;
    }
   
    @Override
    public void setStateID(String fStateID) {
        this.fStateID = fStateID;
    }

    @Override
    public String getStateID() {
        return fStateID;
    }

    @Override
    public String getBuildFileFullPath() {
        return fBuildFileFullPath;
    }

    @Override
    public void setBuildFileFullPath(String fBuildFileFullPath) {
        this.fBuildFileFullPath = fBuildFileFullPath;
    }

    @Override
    public String getVersionID() {
        return fVersionID;
    }

    @Override
    public void setVersionID(String fVersionID) {
        this.fVersionID = fVersionID;
    }
   
    @Override
    public String getLangDefName() {
        return fLangDefName;
    }

    @Override
    public void setLangDefName(String fLangDefName) {
        this.fLangDefName = fLangDefName;
    }
    
    @Override
    public String getLangDefUUID() {
        return fLangDefUUID;
    }

    @Override
    public void setLangDefUUID(String fLangDefUUID) {
        this.fLangDefUUID = fLangDefUUID;
    }
    
    @Override
    public String getLangDefStateID() {
        return fLangDefStateID;
    }

    @Override
    public void setLangDefStateID(String fLangDefStateID) {
        this.fLangDefStateID = fLangDefStateID;
    }

    @Override
    public String getBuildMapURL() {
        return fBuildMapURL;
    }

    @Override
    public void setBuildMapURL(String fBuildMapURL) {
        this.fBuildMapURL = fBuildMapURL;
    }

    @Override
    public String getOutputType() {
        return fOutputType;
    }

    @Override
    public void setOutputType(String fOutputType) {
        this.fOutputType = fOutputType;
    }	
    
    @Override
    public String getOutputFullPath() {
        return fOutputFullPath;
    }

    @Override
    public void setOutputFullPath(String fOutputFullPath) {
        this.fOutputFullPath = fOutputFullPath;
    }
    
    @Override
    public void setInputs(List<IBuildFile> fInputs) {
        this.fInputs = fInputs;
    }

    @Override
    public List<IBuildFile> getInputs() {
    	// Creating and storing the list here means getInputs never returns null, and items added
    	// to the returned list stay on this object.
    	if (fInputs == null) {
    		fInputs = new ArrayList<IBuildFile>();
    	}
        return fInputs;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public ReportBuildFile clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the copy refers to the same list and String
        // objects as the original, including fChangedDependencyUUIDs.
        ReportBuildFile tempBF = (ReportBuildFile)super.clone();
        // These three resets give the copy the same source-side identity as the original but no
        // output path, timestamp or type.
        tempBF.setOutputFullPath(null);
        tempBF.setOutputTimestamp(-1);
        tempBF.setOutputType(null);
        // Passes the original's own list rather than a copy, so adding to the inputs of either
        // object shows up in both; if fInputs is null, both stay null until getInputs is called.
        tempBF.setInputs(fInputs);
        return tempBF;
    }    
    
    /**
     * Generates the hashcode for this ReportBuildFile object.
     * 
     * @return int hash code for this object
     */
    public int hashCode() {
        // Each field is folded into the running value in a fixed order by
        // BuildReportUtil.hashCode; fProject, fInputs, fReasonCode, fComponentUUID and the changed
        // dependencies are not mixed in.
        int result = BuildReportConstants.HASHCODE_INITIAL;
        result = BuildReportUtil.hashCode(result, fMaxRC);
        result = BuildReportUtil.hashCode(result, fUuid);
        result = BuildReportUtil.hashCode(result, fStateID);
        result = BuildReportUtil.hashCode(result, fComponent);
        result = BuildReportUtil.hashCode(result, fBuildFileFullPath);
        result = BuildReportUtil.hashCode(result, fVersionID);
        result = BuildReportUtil.hashCode(result, fLangDefName);
        result = BuildReportUtil.hashCode(result, fLangDefUUID);
        result = BuildReportUtil.hashCode(result, fLangDefStateID);
        result = BuildReportUtil.hashCode(result, fBuildMapURL);      
        result = BuildReportUtil.hashCode(result, fOutputType);
        result = BuildReportUtil.hashCode(result, fOutputFullPath);
        result = BuildReportUtil.hashCode(result, fOutputTimestamp);
        return result;
    }

    /**
     * Determine if this object matches with the parameter passed in
     * 
     * @param obj
     *            Object to validate against
     * @return boolean if the objects matches
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        boolean result = false;
        // Any IReportBuildFile implementation can match, because the other side is read only
        // through its getters.
        if (obj instanceof IReportBuildFile) {
            IReportBuildFile tempObj = (IReportBuildFile)obj;
            // The comparison short-circuits at the first field that differs; fReasonCode,
            // fComponentUUID and the changed dependencies are not compared, so two objects that
            // differ only in those are equal.
            if (fMaxRC == tempObj.getMaxRC() &&
                BuildReportUtil.compareObject(fUuid, tempObj.getUUID()) &&
                BuildReportUtil.compareObject(fStateID, tempObj.getStateID()) &&
                BuildReportUtil.compareObject(fComponent, tempObj.getComponent()) &&
                BuildReportUtil.compareObject(fProject, tempObj.getProject()) &&
                BuildReportUtil.compareObject(fBuildFileFullPath, tempObj.getBuildFileFullPath()) &&
                BuildReportUtil.compareObject(fVersionID, tempObj.getVersionID()) &&
                BuildReportUtil.compareObject(fLangDefName, tempObj.getLangDefName()) &&
                BuildReportUtil.compareObject(fLangDefUUID, tempObj.getLangDefUUID()) &&		
                BuildReportUtil.compareObject(fLangDefStateID, tempObj.getLangDefStateID()) &&
                BuildReportUtil.compareObject(fBuildMapURL, tempObj.getBuildMapURL()) &&		 
                BuildReportUtil.compareObject(fOutputType, tempObj.getOutputType()) &&
                BuildReportUtil.compareObject(fOutputFullPath, tempObj.getOutputFullPath()) &&
                BuildReportUtil.compareObject(fOutputTimestamp, tempObj.getOutputTimestamp())&&
                BuildReportUtil.compareObject(fInputs, tempObj.getInputs())) {
                result = true;
            }
            
        }

       return result;
    }

    /**
     * Converts this object into a string form
     * 
     * @return String form of this object
     */
    public String toString() {
        // Each field is appended only when it is non-null and non-empty, so a file with only a
        // UUID and a version prints just those two parts.
        StringBuilder builder = new StringBuilder();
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
	 
	    if (fBuildMapURL != null && fBuildMapURL.length() > 0) {
            builder.append(" | Build Map URL: ").append(fBuildMapURL);
        }

	    if (fOutputFullPath != null && fOutputFullPath.length() > 0) {
            builder.append(" |  Output Full Path: ").append(fOutputFullPath);
        }

        if (fOutputType != null && fOutputType.length() > 0) {
            builder.append(" | Output type: ").append(fOutputType);
        }	
        
        // The -1 default is skipped, while a value such as 0 is printed.
        if (fOutputTimestamp > -1) {
            builder.append(" | Output Timestamp: ").append(fOutputTimestamp);
        }
        
        // As with the timestamp, -1 means unset, so a maximum return code of 0 is still printed.
        if (fMaxRC > -1) {
            builder.append(" | Max Return Code: ").append(fMaxRC);
        }
        if (fChangedDependencyUUIDs != null && fChangedDependencyUUIDs.size() > 0) {
        	builder.append(" | Changed Dependency Set UUIDs: [");
        	for (String uuid: fChangedDependencyUUIDs) {
        		builder.append(uuid).append(";");
        	}
        	// The size check above guarantees at least one ";" was appended, so this removes the
        	// trailing one; for [a, b] the text goes from "[a;b;" to "[a;b" before the "]" is
        	// added.
        	builder.deleteCharAt(builder.length() - 1);
        	builder.append("]");
        }
        if (fInputs != null && fInputs.size() > 0) {
        	builder.append(" | Inputs: [\n");
        	for (IBuildFile input: fInputs) {
        		// Each input is rendered through its own toString, one per line.
        		builder.append(input).append("\n");
        	}
        	// Removes the newline after the last input, so the closing bracket sits right after
        	// the last entry.
        	builder.deleteCharAt(builder.length() - 1);
        	builder.append("]");
        }
       
        return builder.toString();
    }

}
