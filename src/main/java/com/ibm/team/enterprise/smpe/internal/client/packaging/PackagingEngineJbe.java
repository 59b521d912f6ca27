/*
 * Holds an engine id, description and project name, and turns them into replacement tokens for the
 * @ENGINE_ID@, @ENGINE_DESC@ and @PROJECT@ placeholders.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.enterprise.smpe.common.IPackagingEngineJbe;
import com.ibm.team.enterprise.smpe.common.IPackagingToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of @link IPackagingEngineJbe interface
 *
 */
public class PackagingEngineJbe implements IPackagingEngineJbe {

    private String engineId;
    private String engineDesc;
    private String projectName;

    /**
     * Builds a new list on each call, in the fixed order engine id, description, project, from the
     * current field values; a field never set yields a token with a null value, so set fields
     * before calling.
     */
    public final List<IPackagingToken> createTokenList() {
        List<IPackagingToken> tokens = new ArrayList<IPackagingToken>();
        PackagingToken engindIdToken = new PackagingToken("@ENGINE_ID@", getEngineId());
        PackagingToken engineDescToken = new PackagingToken("@ENGINE_DESC@", getEngineDesc());
        PackagingToken projectNameToken = new PackagingToken("@PROJECT@", getProjectName());
        tokens.add(engindIdToken);
        tokens.add(engineDescToken);
        tokens.add(projectNameToken);
        return tokens;
    }
    
    public String getEngineId() {
        return engineId;
    }

    public void setEngineId(String engineId) {
        this.engineId = engineId;
    }

    public String getEngineDesc() {
        return engineDesc;
    }

    public void setEngineDesc(String engineDesc) {
        this.engineDesc = engineDesc;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

}
