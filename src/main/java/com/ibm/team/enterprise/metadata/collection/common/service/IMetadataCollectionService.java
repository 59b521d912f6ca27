/*
 * Declares the operations of a metadata collection service: updating and deleting metadata for
 * arrays of workspace handles, reading and writing per-item and per-component metadata as strings,
 * reset and update requests over arrays of item ids with a status lookup by request id, per-stream
 * scanning status, and creating, deleting and updating metadata workspaces and baselines.
 */
package com.ibm.team.enterprise.metadata.collection.common.service;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Map;

public interface IMetadataCollectionService {

    void updateAllMetadata();

    void updateMetadata(IWorkspaceHandle[] workspaceHandles, boolean metadataOnly) throws Exception;

    void deleteMetadata(IWorkspaceHandle[] workspaceHandles) throws Exception;
    
    String getSourceFileMetadata(String projectAreaId, String componentId, String itemId) throws TeamRepositoryException;

    void setSourceFileMetadata(String projectAreaId, String componentId, String itemId, String properties) throws TeamRepositoryException;
    
    /**
     * reset returns a String array, while reset2 takes the same arguments and returns a single
     * String, so callers pick the one whose result shape they need.
     */
    String[] reset(String[] itemIds, int type) throws TeamRepositoryException;
    
    String reset2(String[] itemIds, int type) throws TeamRepositoryException;
    
    String update(String[] itemIds) throws TeamRepositoryException;
    
    String[] getResetOrUpdateStatus(String requestId) throws TeamRepositoryException;
    
    /**
     * Scanning status is read per project area and written back from a single String naming the
     * selected streams, in keeping with the string-based exchange the other methods use.
     */
    public String getScanningStatusForStreams(IProjectAreaHandle projectArea) throws TeamRepositoryException;
    
    public void updateScanningStatusForStreams(String SelectedStreams) throws TeamRepositoryException;
        
    /**
     * The result is a map keyed by String whose values map Integer keys to String values.
     */
    Map<String, Map<Integer, String>> getMetadataComponentVersionsForStreams(IWorkspaceHandle workspaceHandle) throws TeamRepositoryException;

    @Deprecated
    String getComponentMetadata(String workspaceId, String componentId, Integer version, String metadataId) throws TeamRepositoryException;

    @Deprecated
    void setComponentMetadata(String workspaceId, String componentId, Integer version, String properties) throws TeamRepositoryException;

    IWorkspace getMetadataWorkspace(IWorkspaceHandle workspaceHandle) throws TeamRepositoryException;

    IWorkspace createMetadataWorkspace(IWorkspaceHandle workspaceHandle) throws TeamRepositoryException;

    void updateMetadataForStream(IWorkspace metadataStream, boolean metadataOnly, String streamId) throws Exception;

    String[] createBuildBaseline(IWorkspaceHandle metadataStream, String componentList, String buildUUID) throws Exception;

    void deleteMetadataBaseline(String baseLineId) throws Exception;

    void deleteResourcesBySlug(String[] slugList) throws Exception;

    void deleteMetadataWorkspace(String metadataStreamId) throws TeamRepositoryException;

    String[] updateStreamComponentsFromBaseline(String streamId, String baseLineId, String[] componentList) throws TeamRepositoryException;

}
