/*
 * Client contract for metadata collection: reading and writing a source file's metadata string by
 * stream, component and file item UUID; starting resets or updates of streams and getting status
 * messages by id; triggering metadata updates; and reading or replacing per-stream scanning flags,
 * either as raw JSON or as StreamScanningStatusInfo lists. Most methods take a progress monitor
 * and throw TeamRepositoryException.
 */
package com.ibm.team.enterprise.metadata.collection.client;

import com.ibm.team.enterprise.metadata.collection.common.helper.StreamScanningStatusInfo;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This interface adds additional metadata support to the client.
 *
 */
public interface IMetadataCollectionClient {

	public String getSourceFileMetadata(String streamUUID, String componentUUID, String fileItemUUID, IProgressMonitor progressMonitor) throws TeamRepositoryException;
	public void setSourceFileMetadata(String streamUUID, String componentUUID, String fileItemUUID, String metadataString, IProgressMonitor progressMonitor) throws TeamRepositoryException;
     public String reset2(final String[] streamUUIDs, int resetType, IProgressMonitor progressMonitor) throws TeamRepositoryException;
     public String update(final String[] streamUUIDs, IProgressMonitor progressMonitor) throws TeamRepositoryException;
     public String[] getResetOrUpdateStatus(final String resetId, IProgressMonitor progressMonitor) throws TeamRepositoryException;
 	public void updateAllMetadata(IProgressMonitor progressMonitor);
    /**
     * Unlike most calls here, it takes no progress monitor and declares plain Exception.
     */
    public void updateMetadata(IWorkspaceHandle streams[], boolean force) throws Exception;
 	public String getScanningStatusForStreams(IProjectAreaHandle projectHandle, IProgressMonitor progressMonitor) throws TeamRepositoryException;
 	public void updateScanningStatusForStreams(String jsonString, IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * In MetadataCollectionClient this reads a stream property and makes no server call.
	 */
	public boolean isScanningSet(IWorkspace stream);
 	public void setScanningStatus(IWorkspace stream, boolean status,IProgressMonitor monitor) throws TeamRepositoryException;

 	/**
 	 * In MetadataCollectionClient these two methods are typed views over the same JSON that the
 	 * two raw-string methods above exchange.
 	 */
 	public List<StreamScanningStatusInfo> getStreamScanningStatusInfos(IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException;
 	public void updateStreamScanningStatusInfos(List<StreamScanningStatusInfo> scanningStatusInfos, IProgressMonitor monitor) throws TeamRepositoryException;

}
