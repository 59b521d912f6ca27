package com.ibm.team.enterprise.build.common.promotion.report.info;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.workitem.common.model.IWorkItem;

/**
 * BuildMapValidationInfo
 *
 * Records messages relating to the buildable validation
 */
public class BuildMapValidationInfo {
    /**
     * One error entry for a buildable file in a build map. The file is held by name, not as a
     * versionable.
     */
    private String buildableFileName;
    private IBuildMap buildMap;
    private IErrorInfo errorInfo;
    private IWorkItem workItem;
    
    /**
     * @param buildMap the <code>BuildMap</code> being validated
     * @param buildableFileName the buildable file name 
     * @param errorInfo error information
     * @param workItem the buildable's associated work item 
     */
    public BuildMapValidationInfo(IBuildMap buildMap, String buildableFileName, IErrorInfo errorInfo, IWorkItem workItem) {
        // Arguments are stored as given without null checks, so any of them, including the work
        // item, may be null.
        this.buildableFileName = buildableFileName;
        this.buildMap = buildMap;
        this.errorInfo = errorInfo;
        this.workItem = workItem;
    }
    
    public String getBuildableFileName() {
        return buildableFileName;
    }
    public IBuildMap getBuildMap() {
        return buildMap;
    }
    public IErrorInfo getErrorInfo() {
        return errorInfo;
    }
    public IWorkItem getWorkItem() {
        return workItem;
    }
}
