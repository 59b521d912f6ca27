/*
 * Declares the client operations for per-file source metadata and for stream metadata collection.
 * These cover reading and writing one file's metadata keyed by stream, component and file UUIDs,
 * starting resets or updates of streams and polling their status, and reading or changing which
 * streams are scanned.
 */
package com.ibm.team.enterprise.metadata.client.collection;

import com.ibm.team.enterprise.metadata.collection.common.helper.StreamScanningStatusInfo;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMetadataCollectionClient {
    /**
     * MetadataCollectionUtils parses the returned string as transport XML and treats null as no
     * metadata.
     */
    public String getSourceFileMetadata(String streamUUID, String componentUUID, String fileUUID,
            IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * MetadataCollectionUtils passes here the XML it builds from a one-element TransportFile list.
     */
    public void setSourceFileMetadata(String streamUUID, String componentUUID, String fileUUID,
            String transportFileArray, IProgressMonitor monitor) throws TeamRepositoryException;

	public String reset2(String[] arrStreamPropertiesJSON, int howOld, IProgressMonitor monitor) throws TeamRepositoryException;
	public String update(String[] arrStreamUUID, IProgressMonitor monitor) throws TeamRepositoryException;
	public String[] getResetOrUpdateStatus(String statusUUID, IProgressMonitor monitor) throws TeamRepositoryException;
	public void updateAllMetadata(IProgressMonitor progress);
	public void updateMetadata(IWorkspaceHandle[] wsHandles, boolean force) throws Exception;

	/**
	 * Scanning status is offered in two forms: a JSON string per project area, and a typed list of
	 * StreamScanningStatusInfo.
	 */
	public String getScanningStatusForStreams(IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException;
	public void updateScanningStatusForStreams(final String json, IProgressMonitor monitor) throws TeamRepositoryException;

	public boolean isScanningSet(IWorkspace workspace);
	public void    setScanningStatus(IWorkspace workspace, boolean status, IProgressMonitor monitor) throws TeamRepositoryException;

	public List<StreamScanningStatusInfo> getStreamScanningStatusInfos(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;
	public void updateStreamScanningStatusInfos(List<StreamScanningStatusInfo> infos, IProgressMonitor monitor) throws TeamRepositoryException;
}
