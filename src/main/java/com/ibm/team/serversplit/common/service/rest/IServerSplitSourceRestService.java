package com.ibm.team.serversplit.common.service.rest;

import com.ibm.juno.server.annotation.Content;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IJazzRestResource;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans;

/**
 * These are the REST entry points behind the UI for the source-side operations. Start takes
 * ServerSplitParams, and cancel, suspend, resume and purge each take ServerSplitTaskParams naming
 * a single task. Failures may come back as a Status carrying a message or as a
 * TeamRepositoryException, so callers must handle both. Purge is meant for a project whose copy
 * has completed.
 */
public interface IServerSplitSourceRestService extends IJazzRestResource {

    /**
     * The UI will call this POST to copy a given project area name (or cube of project areas)
     * 
     * @param serverSplitParams
     * @return A ServerSplitRestResourceBean Status indicating success or failure with detailed message
     * @throws TeamRepositoryException
     */
	public
	ServerSplitRestResourceBeans.Status postStartServerSplit(@Content ServerSplitRestResourceBeans.ServerSplitParams serverSplitParams) throws TeamRepositoryException;

    /**
     * Send a cancel request for a given server split task
     * 
     * @param serverSplitTaskParams
     * @return A ServerSplitRestResourceBean Status indicating success or failure with detailed message
     * @throws TeamRepositoryException
     */
    public
    ServerSplitRestResourceBeans.Status postCancelServerSplit(@Content ServerSplitRestResourceBeans.ServerSplitTaskParams serverSplitTaskParams) throws TeamRepositoryException;

    /**
     * Send a suspend request for a given server split task
     * 
     * @param serverSplitTaskParams
     * @return A ServerSplitRestResourceBean Status indicating success or failure with detailed message
     * @throws TeamRepositoryException
     */
    public
    ServerSplitRestResourceBeans.Status postSuspendServerSplit(@Content ServerSplitRestResourceBeans.ServerSplitTaskParams serverSplitTaskParams) throws TeamRepositoryException;

    /**
     * Send a resume request for a given server split task
     * 
     * @param serverSplitTaskParams
     * @return A ServerSplitRestResourceBean Status indicating success or failure with detailed message
     * @throws TeamRepositoryException
     */
    public
    ServerSplitRestResourceBeans.Status postResumeServerSplit(@Content ServerSplitRestResourceBeans.ServerSplitTaskParams serverSplitTaskParams) throws TeamRepositoryException;

    /**
     * Send a purge from the source server request for a given server split task
     * 
     * @param serverSplitTaskParams
     * @return A ServerSplitRestResourceBean Status indicating success or failure with detailed message
     * @throws TeamRepositoryException
     */
    public
    ServerSplitRestResourceBeans.Status postPurge(@Content ServerSplitRestResourceBeans.ServerSplitTaskParams serverSplitTaskParams) throws TeamRepositoryException;

}
