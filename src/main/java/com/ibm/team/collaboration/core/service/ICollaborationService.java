package com.ibm.team.collaboration.core.service;

import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.account.ICollaborationAccountManager;
import com.ibm.team.collaboration.core.meeting.MeetingCreationRequest;
import com.ibm.team.collaboration.core.meeting.MeetingCreationResult;
import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.core.session.CollaborationPresence;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.core.session.ICollaborationPresenceListener;
import com.ibm.team.collaboration.core.session.ICollaborationSessionListener;
import com.ibm.team.collaboration.core.session.ICollaborationUserListener;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Provides access to the team communication service and its functionality.
 * <p>
 * Clients wishing to access the functionality provided by this interface can
 * obtain it through the <code>getService</code> method of the
 * <code>BundleContext</code> class. In order to use this approach a client
 * needs to provide the Eclipse plug-in context APIs and declare a dependency on
 * the appropriate plug-in libraries.
 * </p>
 * <pre>
 * ICollaborationService service= (ICollaborationService) context.getService(context.getServiceReference(ICollaborationService.class.getName()));
 * </pre>
 */
public interface ICollaborationService {

    /**
     * Adds a presence listener that is to receive events about presence
     * changes.
     * 
     * @param presenceListener
     *            the presence listener that is to receive presence events.
     * @throws IllegalArgumentException
     *             in case the presence listener is <code>null</code>.
     */
    void addPresenceListener(ICollaborationPresenceListener presenceListener);

    /**
     * Adds a service listener that is to receive events about the state of the
     * session and its account.
     * 
     * @param serviceListener
     *            the service listener that is to receive events about the
     *            session state.
     * @throws IllegalArgumentException
     *             in case the service listener is <code>null</code>.
     */
    void addServiceListener(ICollaborationServiceListener serviceListener);

    /**
     * Adds the provided session listener.
     * 
     * @param sessionListener
     *            - an <code>ICollaborationSessionListener</code>.
     * 
     * @throws IllegalArgumentException
     *             in case the listener is <code>null</code>.
     */
    void addSessionListener(ICollaborationSessionListener sessionListener);

    /**
     * Adds the provided user listener.
     * 
     * @param userListener
     *            - an <code>ICollaborationUserListener</code>.
     * 
     * @throws IllegalArgumentException
     *             in case the listener is <code>null</code>.
     */
    void addUserListener(ICollaborationUserListener userListener);

    /**
     * Creates a meeting as described by the provided request. If required, user
     * interactions can be canceled by setting the cancel flag of the provided
     * monitor.
     * 
     * @param request
     *            the meeting request.
     * @param monitor
     *            the progress monitor for this operation.
     * @return the result of the meeting creation.
     * @throws IllegalArgumentException
     *             in case the arguments are <code>null</code>.
     */
    MeetingCreationResult createMeeting(MeetingCreationRequest request, IProgressMonitor monitor);

    /**
     * Returns the manager for collaboration accounts.
     * 
     * @return the manager for collaboration accounts.
     */
    ICollaborationAccountManager getAccountManager();

    /**
     * Returns the presence associated with the specified repository contributor.
     * 
     * @param contributor the contributor, which is to be mapped to a user participating in the collaboration session.
     * @param monitor the progress monitor for this operation.
     * @return the collaboration presence associated with the specified repository contributor.
     */
    CollaborationPresence getPresence(IContributorHandle contributor, IProgressMonitor monitor);

    /**
     * Returns the presence status associated with the specified repository contributor.
     * 
     * @param contributor the contributor, which is to be mapped to a user participating in the collaboration session.
     * @param monitor the progress monitor for this operation.
     * @return the presence status associated with the specified repository contributor.
     */
    CollaborationPresenceStatus getPresenceStatus(IContributorHandle contributor, IProgressMonitor monitor);

    /**
     * Returns the status of the presence associated with the specified repository contributor.
     * 
     * @param contributor the contributor, which is to be mapped to a user participating in the collaboration session.
     * @return the status of the presence associated with the specified repository contributor.
     */
    CollaborationPresenceStatus getPresenceStatus(IContributorHandle contributor);

    /**
     * Returns an object providing access to operations for a specific provider
     * of a service implementation.
     * 
     * @param providerId the identifier of the provider.
     * @return an object providing access to operations for the specified
     *         provider of a service implementation.
     */
    ICollaborationProvider getProvider(String providerId);

    /**
     * Returns the collaboration providers of the specified type.
     * 
     * @param providerType the type of the providers.
     * @return the collaboration providers of the specified type.
     */
    Collection<ICollaborationProvider> getProviders(int providerType);

    /**
     * Returns the context of this collaboration service. 
     * 
     * @return the context associated with this collaboration service.
     */
    ICollaborationServiceContext getServiceContext();

    /**
     * Returns the user associated with the specified repository contributor.
     * 
     * @param contributor the contributor, which is to be mapped to a user participating in the collaboration session.
     * @return the user associated with the specified repository contributor.
     */
    CollaborationUser getUser(IContributorHandle contributor);

    /**
     * Returns whether this service is logged in on any user accounts associated with a particular provider type.
     *  
     * @param providerType the type of the provider category, for which the log in status is to be determined.
     * @return <code>true</code> in case this service is logged in on any user accounts associated with the provider,
     *         <code>false</code> otherwise.
     */
    boolean isLoggedIn(int providerType);
    
    /**
     * Returns whether this service is logged out in all user accounts associated with a particular provider type.
     *  
     * @param providerType the type of the provider category, for which the log in status is to be determined.
     * @return <code>true</code> in case this service is logged out in all user accounts associated with the provider,
     *         <code>false</code> otherwise.
     */
    boolean isLoggedOut(int providerType);
    
    /**
     * Performs a login and returns the resulting status. If required, user
     * interactions can be canceled by setting the cancel flag of the provided
     * monitor.
     * 
     * @param accountInfo the account information of the account on which this service is to log.
     * @param monitor the progress monitor for this operation.
     * 
     * @return the account status resulting from the login.
     */
    IStatus login(CollaborationAccountInfo accountInfo, IProgressMonitor monitor);

    /**
     * Performs a login and returns the resulting status across all accounts of a particular type. If required, user
     * interactions can be canceled by setting the cancel flag of the provided
     * monitor.
     * 
     * @param providerType the type of provider for which this service is to perform a login.
     * @param monitor the progress monitor for this operation.
     * @return the account status resulting from the login.
     */
    IStatus login(int providerType, IProgressMonitor monitor);

    /**
     * Performs a logout and returns the resulting status. If required, user
     * interactions can be canceled by setting the cancel flag of the provided
     * monitor.
     * 
     * @param accountInfo the account information of the account from which this service is to log out.
     * @param monitor the progress monitor for this operation.
     * @return the account status resulting from the logout.
     */
    IStatus logout(CollaborationAccountInfo accountInfo, IProgressMonitor monitor);

    /**
     * Performs a logout and returns the resulting status across all accounts associated with the provided type. If required, user
     * interactions can be canceled by setting the cancel flag of the provided
     * monitor.
     * 
     * @param providerType the type of provider for which this service is to perform a logout.
     * @param monitor the progress monitor for this operation.
     * @return the account status resulting from the logout.
     */
    IStatus logout(int providerType, IProgressMonitor monitor);

    /**
     * Removes the presence listener.
     * 
     * @param presenceListener
     *            the presence listener that is to be removed.
     */
    void removePresenceListener(ICollaborationPresenceListener presenceListener);

    /**
     * Removes the service listener.
     * 
     * @param serviceListener
     *            the service listener that is to be removed.
     */
    void removeServiceListener(ICollaborationServiceListener serviceListener);

    /**
     * Removes the session listener.
     * 
     * @param sessionListener
     *            the session listener that is to be removed.
     */
    void removeSessionListener(ICollaborationSessionListener sessionListener);

    /**
     * Removes the user listener.
     * 
     * @param userListener
     *            the user listener that is to be removed.
     */
    void removeUserListener(ICollaborationUserListener userListener);

    /**
     * Schedules the auto login for the account with the provided identifier.
     * 
     * @param accountId the identifier of the account, for which auto login is to be scheduled.
     */
    void scheduleAutoLogin(String accountId);

    /**
     * Schedules the provided job for execution.
     * 
     * @param job the job that serves as specification of the operation that is to be scheduled.
     */
    void scheduleJob(CollaborationServiceJob job);
    
    /**
     * Sets the presence status associated with this collaboration service.
     * 
     * @param status the status to be associated with this collaboration service.
     * @param monitor the progress monitor for this operation.
     * 
     * @return the result of setting the status.
     */
    IStatus setPresenceStatus(CollaborationPresenceStatus status, IProgressMonitor monitor);

    /**
     * Sets the context of this collaboration service.
     *
     * @param serviceContext the context for this collaboration service or <code>null</code> to reset the existing value.
     * @return the previous service context set.
     * 
     * @see ICollaborationServiceContext
     */
    ICollaborationServiceContext setServiceContext(ICollaborationServiceContext serviceContext);
}
