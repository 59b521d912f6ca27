package com.ibm.rqm.common.service;

import com.ibm.rqm.common.IQualityApproval;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Service that stores, loads and repairs quality approvals. Every method can fail with
 * TeamRepositoryException. saveQualityApproval covers both creating and updating, and returns the
 * saved approval.
 */
public interface IQualityApprovalService
{
    /**
     * Saves or updates a quality approval.
     * 
     * @param qualityApproval
     * @return The QualityApproval
     */
    public IQualityApproval saveQualityApproval(IQualityApproval qualityApproval) throws TeamRepositoryException;
    /**
     * Finds the quality approval for the given item handle.
     *
     * @param approvalItemHandle
     * @return The QualityApproval
     */
    public IQualityApproval findQualityApproval(IItemHandle approvalItemHandle) throws TeamRepositoryException;
    /**
     * Repair the QCI objects.
     * 
     * @param processArea - the project area
     * @param qciStateMap - map with key = id of QCI, value = last modification date
     * @param qciCreationMin - min. creation date
     * @param qciCreationMax - max. creation date
     * @param writer - logger 
     */
    public void repairQualityApprovals(IProjectAreaHandle processArea, Map<UUID, Timestamp> qciStateMap, Timestamp qciCreationMin, Timestamp qciCreationMax, Logger writer) throws TeamRepositoryException;


}
