/*
 * Contract for a named metadata query tied to a repository URL and a project area. It holds a
 * Statement and registers listeners for changes to the query.
 */
package com.ibm.team.enterprise.metadata.query.common;

public interface IMetadataQuery extends IJFSObject {

    public String getName();
    public void setName(String name);
    public String getId();	
    public Statement getStatement();
    public void setStatement(Statement statement);
    public String getRepositoryUrl();
    public void setRepositoryUrl(String repositoryUrl);
    public void addListener(IMetadataQueryChangeListener listener);
    public void removeListener(IMetadataQueryChangeListener listener);
    
    public IMetadataQuery newMetadataQuery();
    public String getProjectAreaUUID();
    public void setProjectArea(String projectArea);
    
}
