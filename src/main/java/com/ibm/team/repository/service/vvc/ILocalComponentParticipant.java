package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.util.Map;

/**
 * Use this local service to hook into component operations like create,
 * update, archive and unarchive. Note that this service has nothing to do
 * with change sets.
 * 
 * @clientUse This interface must be implemented by the service implementation
 *            which is to participate.
 */
public interface ILocalComponentParticipant extends IService {
	/**
	 * This will be invoked before a new component is created. Every registered
	 * component participant will be asked whether the create operation is
	 * allowed.
	 * 
	 * @repositoryUse Implement this method to determine whether this service
	 *                supports a component being created.
	 * 
	 * @param component
	 *            the descriptor for the yet to be created component.
	 * @param customAppProperties
	 *            other repository registered custom services wishing to
	 *            associate custom elements are invited to do this here.
	 * @param force
	 *            <code>true</code> to force the operation.
	 * @return
	 * 		<code>true</code> indicates that the request should go-ahead.
	 * @throws TeamRepositoryException
	 *             if the operation fails.
	 */
	public boolean isComponentCreateAllowed(IComponent component, Map<String, Object> customAppProperties, boolean force) throws TeamRepositoryException;

	/**
	 * This will be invoked after a new component is created.
	 * 
	 * @repositoryUse Implement this method to finalize set-up for a new
	 *                component.
	 * 
	 * @param newComponent
	 *            the component that was created.
	 * @param customAppProperties
	 *            other repository registered custom services wishing to
	 *            associate custom elements are invited to do this here.
	 * @throws TeamRepositoryException
	 *             if the operation fails.
	 */
	public void componentWasCreated(IComponent newComponent, Map<String, Object> customAppProperties) throws TeamRepositoryException;

	/**
	 * This will be invoked after a new component is created, once the
	 * outermost transaction has finished.
	 * 
	 * @repositoryUse Implement this method to finalize set-up for a new
	 *                component.
	 * 
	 * @param newComponent
	 *            the component that was created.
	 * @param rootStream
	 *            the root stream that was created.
	 * @param customAppProperties
	 *            other repository registered custom services wishing to
	 *            associate custom elements are invited to do this here.
	 * @throws TeamRepositoryException
	 *             if the operation fails.
	 */
	public void componentWasCreatedPostOutermostTransaction(IComponent newComponent, IConfiguration rootStream, Map<String, Object> customAppProperties) throws TeamRepositoryException;

	/**
	 * This will be invoked before a component is updated. Every registered
	 * component participant will be asked whether the update operation is
	 * allowed.
	 * 
	 * @repositoryUse Implement this method to determine whether this service
	 *                supports a component being updated.
	 * 
	 * @param component
	 *            the descriptor for the yet to be updated component.
	 * @param force
	 *            <code>true</code> to force the operation.
	 * @return <code>true</code> indicates that the request should go-ahead.
	 * @throws TeamRepositoryException
	 *             if the operation fails.
	 */
	public boolean isComponentUpdateAllowed(IComponent component, boolean force) throws TeamRepositoryException;

	/**
	 * This will be invoked after a component is updated.
	 * 
	 * @repositoryUse Implement this method to finalize set-up for an updated
	 *                component.
	 * 
	 * @param component
	 *            the component that was updated.
	 * @throws TeamRepositoryException
	 *             if the operation fails.
	 */
	public void componentWasUpdated(IComponent component) throws TeamRepositoryException;

	/**
	 * This will be invoked before a component is archived. Every registered
	 * component participant will be asked whether the archive operation is
	 * allowed.
	 * 
	 * @repositoryUse Implement this method to determine whether this service
	 *                supports a component being archived.
	 * 
	 * @param component
	 *            the descriptor for the yet to be archived component.
	 * @param force
	 *            <code>true</code> to force the operation.
	 * @return <code>true</code> indicates that the request should go-ahead.
	 * @throws TeamRepositoryException
	 *             if the operation fails.
	 */
	public boolean isComponentArchiveAllowed(IComponent component, boolean force) throws TeamRepositoryException;

	/**
	 * This will be invoked after a component is archived.
	 * 
	 * @repositoryUse Implement this method to finalize set-up for an archived
	 *                component.
	 * 
	 * @param archivedComponent
	 *            the component that was archived.
	 * @throws TeamRepositoryException
	 *             if the operation fails.
	 */
	public void componentWasArchived(IComponent archivedComponent) throws TeamRepositoryException;

	/**
	 * This will be invoked before a component is unarchived. Every registered
	 * component participant will be asked whether the unarchive operation is
	 * allowed.
	 * 
	 * @repositoryUse Implement this method to determine whether this service
	 *                supports a component being unarchived.
	 * 
	 * @param component
	 *            the descriptor for the yet to be unarchived component.
	 * @param force
	 *            <code>true</code> to force the operation.
	 * @return <code>true</code> indicates that the request should go-ahead.
	 * @throws TeamRepositoryException
	 *             if the operation fails.
	 */
	public boolean isComponentUnarchiveAllowed(IComponent component, boolean force) throws TeamRepositoryException;

	/**
	 * This will be invoked after a component is unarchived.
	 * 
	 * @repositoryUse Implement this method to finalize set-up for an unarchived
	 *                component.
	 * 
	 * @param unarchivedComponent
	 *            the component that was unarchived.
	 * @throws TeamRepositoryException
	 *             if the operation fails.
	 */
	public void componentWasUnarchived(IComponent unarchivedComponent) throws TeamRepositoryException;
}
