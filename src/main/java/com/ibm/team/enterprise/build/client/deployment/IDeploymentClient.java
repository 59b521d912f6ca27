package com.ibm.team.enterprise.build.client.deployment;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build System Toolkit Deployment Client
 * 
 * This client is used to perform deployment operations.
 */
public interface IDeploymentClient {

    /**
     * Operation to deploy a buildable subset
     * 
     * @param defHandle build definition handle
     * @param props build properties
     * @param monitor IProgressMonitor
     * @return work item handle
     * @throws TeamRepositoryException
     * 
     */
    public IWorkItemHandle deploy(IBuildDefinitionHandle defHandle, IBuildProperty[] props, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * This is a variant of deploy that takes a second property array, point, alongside the build
     * properties. Like deploy and deploy3, it returns a work item handle.
     */
    public IWorkItemHandle deploy2(IBuildDefinitionHandle buildDef, IBuildProperty[] properties,
        IBuildProperty[] point, IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Operation to deploy a buildable subset
     * 
     * @param parms IBuildRequestParams
     * @param monitor IProgressMonitor
     * @return work item handle
     * @throws TeamRepositoryException
     */
    IWorkItemHandle deploy3(IBuildRequestParams parms, IProgressMonitor monitor) throws TeamRepositoryException;

}
