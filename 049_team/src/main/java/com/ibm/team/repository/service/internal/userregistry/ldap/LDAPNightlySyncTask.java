/*
 * Keeps repository contributors in step with an LDAP directory on a schedule. The scheduler calls
 * getFixedDelay to time each run and runTask to start it. A run checks that the registry is LDAP,
 * that the sync property is on and that a license is granted. It then opens a private copy of the
 * directory context and searches the configured groups. Each member DN is fetched as an external
 * user and passed to syncUser, which creates, updates or skips the matching contributor. Every
 * notable outcome is saved as a change event in one category, tagged with an Action string.
 */
package com.ibm.team.repository.service.internal.userregistry.ldap;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IScheduledTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.userregistry.IInternalUserRegistryService;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

public class LDAPNightlySyncTask extends AbstractAutoScheduledTask implements IScheduledTask
{

    //--------------------------------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------------------------------
    private static final int     EQUAL                              = 0;
    /**
     * Outcome codes shared by isNameChanged and isEmailAddressChanged. syncUser saves only when
     * one of them returns UPDATED, and stops with no save when either returns AMBIGUOUS.
     */
    private static final int     UPDATED                            = 1;
    private static final int     AMBIGUOUS                          = 2;
    private static final String  TASK_ID                            = "LDAPNightlySyncTask";    //$NON-NLS-1$
    private static final String  LDAP_PROVIDER                      = "ldap";                   //$NON-NLS-1$
    private static final String  ENABLED_PROPERTY                   = "ldap.enablenightlysync"; //$NON-NLS-1$
    static final String          LDAP_NIGHTLY_SYNC_CATEGORY         = "LDAPNightlySync";        //$NON-NLS-1$
    /**
     * Key of the string extension on each change event; its value is one of the outcome strings
     * below, so events in the sync category can be told apart by what happened.
     */
    static final String          ACTION                             = "Action";                 //$NON-NLS-1$
    static final String          USER_IMPORTED                      = "Imported";               //$NON-NLS-1$
    static final String          USER_UDPATED                       = "Updated";                //$NON-NLS-1$
    static final String          USER_AMBIGUOUS                     = "Ambiguous";              //$NON-NLS-1$
    static final String          ERROR                              = "Error";                  //$NON-NLS-1$
    static final String          INVALID_USER                       = "Invalid";               //$NON-NLS-1$
    static final String          DANGLING_USER                      = "Dangling";              //$NON-NLS-1$
    //--------------------------------------------------------------------------
    // MEMBER VARIABLES
    //--------------------------------------------------------------------------
    private static final String  SUPPORTS_LDAP                      = "com.ibm.team.repository.support.ldap";  //$NON-NLS-1$
    /**
     * The service references are set by activate and stay null until then, so no sync path may run
     * before activation.
     */
    private IRepositoryItemService    repositoryItemService;
    private IContributorService       contributorService;
    private IExternalUserRegistryService    userRegistryService;
    private IInternalUserRegistryService    internalUserRegistryService;
    /**
     * Cached delay in seconds, where -1 means "not computed". It is set only when the default
     * delay is one day, and doRunTask clears it so each run gets a fresh value.
     */
    private long fixedDelay = -1L;
    /**
     * The lock is static and so is shared by every instance, but the fixedDelay it guards is per
     * instance.
     */
    private static Object FIXED_DELAY_LOCK = new Object();

    private static final Log              LOGGER                       = LogFactory.getLog(LDAPNightlySyncTask.class);


    /**
     * Calls super.getFixedDelay directly, because getFixedDelay below is overridden and calling it
     * here would recurse. Subclasses can override this to supply a different base delay.
     */
    protected long getDefaultFixedDelay()
    {
        return super.getFixedDelay();
    }

    /**
     * @see com.ibm.team.repository.service.async.AbstractAutoScheduledTask#activate
     */
    protected void activate()
    {
        // The superclass must activate first so that getService can resolve the services fetched
        // below.
        super.activate();
        repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        contributorService = (IContributorService)getService(IContributorService.class);
        userRegistryService = (IExternalUserRegistryService)getService(IExternalUserRegistryService.class);
        internalUserRegistryService = (IInternalUserRegistryService) getService(IInternalUserRegistryService.class);        
    }

    @Override
    public String getTaskId()
    {
        return TASK_ID;
    }

    /**
     * Returns the delay in seconds before the next run.
     */
    @Override
    public long getFixedDelay()
    {
        synchronized(FIXED_DELAY_LOCK) {
            // A cached value wins until doRunTask resets it to -1.
            if (fixedDelay != -1L) {
                return fixedDelay;
            }
            long delay = getDefaultFixedDelay();
            // Only a default of exactly 86400 (one day in seconds) is rescheduled for the night.
            // Any other default is returned as is and is never cached.
            if (delay == 86400) {
                //
                // Schedule the task for the middle of the night (just before 1am of the next day)
                //
                long now = System.currentTimeMillis();
                Calendar OneAM = Calendar.getInstance();
                OneAM.setTimeInMillis(now);
                // Calendar is lenient by default, so hour 24 moves to 00:00 of the next day. The
                // next three setters then make the target 00:59:59.999 of that day. Example: at
                // 22:00:00.000 the difference is 10,799,999 ms, which becomes 10799 seconds after
                // the integer division.
                OneAM.set(Calendar.HOUR_OF_DAY, 24);         // rolls over to midnight of the next day
                OneAM.set(Calendar.MINUTE, 59);
                OneAM.set(Calendar.SECOND, 59);
                OneAM.set(Calendar.MILLISECOND, 999);     
                delay = (OneAM.getTimeInMillis() - now) / 1000;
                // The delay is floored at 300 seconds, so a run is never scheduled less than five
                // minutes away.
                if (delay < 300) {
                   delay = 300; // wait at least 5 minutes
                }
                fixedDelay = delay;
            }
            return delay;
            
        }
    }

    /**
     * Marked final so that subclasses extend doRunTask instead. It catches every Exception, so no
     * failure reaches the scheduler. That includes a TeamRepositoryException from a single user
     * fetch, which ends the whole run and is only logged here.
     */
    @Override
    protected final void runTask() throws TeamRepositoryException {
        try {
            LOGGER.info("Fix for connection closed issue");
            doRunTask();

        } catch (Exception e) {
            LOGGER.error(Messages.getServerString("_NoId.LDAPNightlySyncTask.ErrorRunningLDAPNightlySyncTask"),e);  //$NON-NLS-1$
            
        }
    }
    
    /**
     * Performs one full sync pass. Any TeamRepositoryException it throws is caught and logged by
     * runTask.
     */
    protected void doRunTask() throws TeamRepositoryException
    {
        // The reset happens before the early returns below, so the next run is rescheduled even
        // when this run does nothing.
        synchronized(FIXED_DELAY_LOCK) {
            // Recompute the delay on the next call to getFixedDelay
            fixedDelay = -1L;
        }
        //
        // Exit if an LDAP registry is not being used.
        //
        if (!isUsingLDAPUserRegistry())
        {
            return;
        }
        //
        // Exit if LDAP Nightly Sync is disabled.
        //
        if (!isEnabled())
        {
            return;
        }
        //
        // Exit if does not have LDAP Nightly Sync license.
        //
        if (!hasLicenseToRunLDAPSyncTask())
        {        	
            return;
        }
        // The start time is taken only after the three guards pass, so the duration log in the
        // finally block appears only for runs that reach the directory.
        long start = now();
        LdapContext ldapContext = null;
        try
        {
            IUserRegistry userRegistry = getUserRegistry();
            // A registry type of "ldap" does not by itself guarantee an LDAPUserRegistry instance.
            // Any other implementation ends the run quietly, and the finally block still logs a
            // duration.
            if (! (userRegistry instanceof LDAPUserRegistry))
            {
                return;
            }

            LDAPUserRegistry ldapUserRegistry = (LDAPUserRegistry) userRegistry;

            // This is a separate context instance owned by this run. The finally block closes it,
            // leaving the registry's own context open.
            ldapContext = getDirContext(ldapUserRegistry);

            //
            // Query all users belonging to all configured LDAP groups
            //
            String groupBaseDN = ldapUserRegistry.getBaseGroupDN();
            // The search covers the whole subtree under the group base DN and returns only the
            // member attribute, because processGroup reads nothing else from each group entry.
            SearchControls searchControls = new SearchControls();
            int searchScope = SearchControls.SUBTREE_SCOPE;
            //
            // Provide a value to the search scope.
            //
            searchControls.setSearchScope(searchScope);
            String groupMemberAttribute = ldapUserRegistry.getGroupMemberAttribute();
            // Provide values to the returning attributes.
            String[] returningAttr = new String[] { groupMemberAttribute };
            searchControls.setReturningAttributes(returningAttr);

            Set<String> ldapGroupNames = ldapUserRegistry.getLDAPGroupNames();                         
            // The registry builds one filter that matches every configured group name, so all
            // groups come back from a single search.
            String membersOfGroupQueryFilter = ldapUserRegistry.constructLDAPGroupSearch(ldapGroupNames);

            // The retry counter starts at 0, and executeQuery raises it to 1 before its first
            // attempt.
            executeQuery(ldapUserRegistry, ldapContext, groupBaseDN, membersOfGroupQueryFilter, groupMemberAttribute, searchControls, 0);
        }
        finally
        {
            // closeContext tolerates a null context, which is what it receives when getDirContext
            // threw before assigning one. The duration is logged in milliseconds.
            closeContext(ldapContext);
            long duration = now() - start;
            String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.Duration"); //$NON-NLS-1$
            String message = NLS.bind(pattern, new Object[] { duration });
            LOGGER.info(message);
        }
    }

    //--------------------------------------------------------------------------
    // BEGIN finds all externalUsers of all groups and calls syncUser on each.
    //--------------------------------------------------------------------------

    private boolean isUsingLDAPUserRegistry()
    {
        // A null registry service is treated the same as a registry that is not LDAP.
        if (userRegistryService == null)
        {
            return false;
        }

        String userRegistryType = userRegistryService.getExternalRegistryType();

        // The comparison ignores case, so a type of "LDAP" also counts as LDAP.
        return userRegistryType.equalsIgnoreCase(LDAP_PROVIDER);
    }

    private boolean isEnabled()
    {
        // A missing property yields null, so nightly sync stays off unless the property is
        // explicitly true.
        Boolean value = (Boolean)getBooleanConfigProperty(ENABLED_PROPERTY);
        return value != null ? value.booleanValue() : false;
    }

    private boolean hasLicenseToRunLDAPSyncTask()
    {
        ILicenseService licenseService = (ILicenseService) getService(ILicenseService.class);
        try
        {
            // assertLicense signals refusal by throwing LicenseNotGrantedException, which is
            // turned into false so the run exits without error.
            licenseService.assertLicense(SUPPORTS_LDAP);
            return true;
        }
        catch (LicenseNotGrantedException e)
        {
            return false;
        }
    }

    private LdapContext getDirContext(LDAPUserRegistry userRegistry) throws TeamRepositoryException
    {
        // The registry's existing context is reused as a template when it has one. Otherwise one
        // is built from the registry's connection settings.
        LdapContext dirContext = (LdapContext) userRegistry.getDirContext();

        if (dirContext == null)
        {
            dirContext = (LdapContext) createDirContext(userRegistry);
        }

        //
        // Use a separate context instance for this task.
        //
        try
        {
            // LdapContext.newInstance returns a new context with the same environment, and null
            // means no request controls. Closing it does not close the template context.
            return dirContext.newInstance(null);
        }
        catch (NamingException e)
        {
            throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext"), e); //$NON-NLS-1$
        }
    }

    /**
     * Opens a fresh connection with the registry's location, bind user and password. Both
     * getDirContext and the connection-loss retries call it.
     */
    private DirContext createDirContext(LDAPUserRegistry ldapUserRegistry) throws TeamRepositoryException
    {
        try
        {
            //
            // Setup the initial context.
            //
            String ldapRegistryLocation = ldapUserRegistry.getLDAPRegistryLocation();

            // Retrieve the registry user.
            String userName = ldapUserRegistry.getLDAPRegistryUserName();

            // Retrieve the registry user's password.
            String password = ldapUserRegistry.getLDAPRegistryPassword();

            DirContext dirContext = ldapUserRegistry.getLDAPDirContext(ldapRegistryLocation, userName, password);

            return dirContext;
        }
        catch (CommunicationException e)
        {
            throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext")); //$NON-NLS-1$
        }
        catch (ServiceUnavailableException e)
        {
            throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext")); //$NON-NLS-1$
        }
        catch (NamingException e)
        {
            throw new TeamRepositoryException(Messages.getServerString("LDAPUserRegistry.ErrorInitializingDirectoryContext"), e); //$NON-NLS-1$
        }
    }


    /**
     * Accepts null. Failures on close are ignored, so cleanup in a finally block cannot hide the
     * run's real outcome.
     */
    private void closeContext(LdapContext ldapContext)
    {
        try
        {
            if (ldapContext != null)
            {
                ldapContext.close();
            }
        }
        catch (NamingException e)
        {
        }
    }

    /**
     * Runs the group search and syncs each group in the order it comes back. retryCount counts
     * attempts: the first call raises it to 1, and a connection loss then triggers one retry on a
     * new context, raised to 2. A second loss is logged and not retried. TeamRepositoryException
     * from processGroup is not caught here and so ends the run.
     */
    private void executeQuery(LDAPUserRegistry ldapUserRegistry, LdapContext ldapContext, String groupBaseDN, String membersOfGroupQueryFilter, String groupMemberAttribute, SearchControls searchControls, int retryCount) throws TeamRepositoryException
    {
        retryCount++;
        NamingEnumeration<SearchResult> groups = null;
        SearchResult ldapGroup = null;
        try
        {
            // The search is lazy, so a CommunicationException can arise in hasMore or next partway
            // through the groups, not only here.
            groups = ldapContext.search(groupBaseDN, membersOfGroupQueryFilter, searchControls);

            while ( (groups != null) && (groups.hasMore()) )
            {
                ldapGroup = groups.next();
                processGroup(ldapUserRegistry, ldapContext, groupMemberAttribute, ldapGroup);
            }
        }
        catch (CommunicationException e)
        {
            if (retryCount == 1)
            {
                try
                {
                    //
                    // The connection to the LDAP server was lost.
                    // Re-create the DirContext and retry once.
                    //
                    ldapContext = null;
                    // The retry restarts the search from the first group, so members already
                    // synced in this pass are processed again. For unchanged users syncUser
                    // returns at its EQUAL check.
                    LdapContext newLDAPContext = (LdapContext) createDirContext(ldapUserRegistry);
                    if ( newLDAPContext != null )
                    {
                        // The new context is used for every remaining group and user in this pass.
                        executeQuery(ldapUserRegistry, newLDAPContext, groupBaseDN, membersOfGroupQueryFilter, groupMemberAttribute, searchControls, retryCount);
                        return;
                    }
                }
                catch (TeamRepositoryException e1)
                {
                    // If reconnecting fails, the reconnect error is recorded and the original
                    // communication error is not.
                    logErrorRetrievingMembersOfGroup(e1);
                    return;
                }
            }
            // This is reached on a second connection loss, or when the new context is null.
            logErrorRetrievingMembersOfGroup(e);
            return;
        }
        catch (NamingException e)
        {
            // Any other directory error stops the group loop. It is recorded as a change event,
            // and the run continues to its finally block.
            logErrorRetrievingMembersOfGroup(e);
            return;
        }
    }

    /**
     * Reads the member DNs of one group and syncs them one at a time. A missing or empty member
     * list means there is nothing to do.
     */
    private void processGroup(LDAPUserRegistry ldapUserRegistry, LdapContext ldapContext,
                              String groupMemberAttribute, SearchResult result)
                                                    throws TeamRepositoryException
    {
        List<String> userDNs = null;
        try
        {
            // If reading the attribute fails, only this group is skipped: the error is recorded
            // and the caller moves on to the next group.
            userDNs = LDAPUserRegistry.getStringAttributeValues(result, groupMemberAttribute);
        }
        catch (NamingException e)
        {
            logErrorRetrievingMembersOfGroup(e);
            return;
        }

        if ( (userDNs == null) || (userDNs.size() == 0) )
        {
            return;
        }

        IExternalUser externalUser = null;

        for (String userDN : userDNs)
        {
            // A null result is passed on, and syncUser records it as a dangling DN. A
            // TeamRepositoryException here ends the whole run.
            externalUser = fetchUser(ldapUserRegistry, ldapContext, userDN);

            syncUser(externalUser, userDN );
        }
    }

    private IExternalUser fetchUser(LDAPUserRegistry ldapUserRegistry, LdapContext ldapContext, String userDN) throws TeamRepositoryException
    {
        return  doFetchUserUsingUserDN(ldapUserRegistry, ldapContext, userDN, 0);
    }

    /**
     * Fetches the entry whose DN is userDN and turns it into an external user, requesting exactly
     * the attribute names the registry maps. Returns null when the DN has no entry. retryCount
     * follows the same one-retry scheme as executeQuery.
     */
    private IExternalUser doFetchUserUsingUserDN(LDAPUserRegistry ldapUserRegistry, LdapContext ldapContext, String userDN, int retryCount) throws TeamRepositoryException
    {
        retryCount++;
        //
        // Query the user information using the userDN as the base.
        //
        SearchControls searchControl = new SearchControls();
        int searchScope = SearchControls.SUBTREE_SCOPE;
        searchControl.setSearchScope(searchScope);

        //
        // Provide a value to the returning attributes.
        //
        Collection<String> externalUserAttributes = ldapUserRegistry.getUserAttributes();
        String[] returnAttributesValue = externalUserAttributes.toArray(new String[externalUserAttributes.size()]);
        searchControl.setReturningAttributes(returnAttributesValue);

        try
        {
            // The DN is the search base, and the filter "(objectclass=*)" matches any entry.
            // Because the scope is subtree, child entries under the DN are returned too.
            NamingEnumeration<SearchResult> results = ldapContext.search(userDN, "(objectclass=*)", searchControl); //$NON-NLS-1$

            // An empty result is treated like a missing DN: null is returned.
            if (!results.hasMoreElements())
            {
                return null;
            }

            SearchResult result = (SearchResult) results.next();

            // More than one entry under the DN is an error rather than a choice. Example: a DN
            // that has one child entry yields two results and throws here.
            if (results.hasMoreElements())
            {
                String pattern = Messages.getClientString("LDAPUserRegistry.DupicateUsersExist"); //$NON-NLS-1$
                String message = NLS.bind(pattern, new Object[] { userDN });
                throw new TeamRepositoryException(message);
            }

            return ldapUserRegistry.constructExternalUserFromSearchResult(result, externalUserAttributes);
        }
        catch (CommunicationException e)
        {
            // The message is built first so the error event and the thrown exception carry the
            // same text.
            String serverErrorMessage = constructErrorFetchingUserInformationServerMessage(userDN);
            Exception exception =  e;
            if (retryCount == 1)
            {
                try
                {
                    //
                    // The connection to the LDAP server was lost.
                    // Re-create the DirContext and retry once.
                    //
                    ldapContext = (LdapContext) createDirContext(ldapUserRegistry);
                    // On success the retry's result is returned directly, so the error handling
                    // below runs only when the retry cannot start.
                    if (ldapContext != null)
                    {
                        return doFetchUserUsingUserDN(ldapUserRegistry, ldapContext, userDN, retryCount);
                    }
                }
                catch (TeamRepositoryException e1)
                {
                    // When reconnecting fails, the second message variant is used and the
                    // reconnect failure becomes the cause of the thrown exception.
                    serverErrorMessage = constructErrorFetchingUserInformationServerMessage2(userDN);
                    exception = e1;
                }
            }
            logErrorRetrievingUser(serverErrorMessage, e);
            throw new TeamRepositoryException(serverErrorMessage, exception);
        }
        catch (NameNotFoundException e)
        {
            // The DN does not correspond to an LDAP user.
            return null;
        }
        catch (NamingException e)
        {
            String serverErrorMessage = constructErrorFetchingUserInformationServerMessage(userDN);
            logErrorRetrievingUser(serverErrorMessage, e);
            throw new TeamRepositoryException(serverErrorMessage, e);
        }
    }

    private String constructErrorFetchingUserInformationServerMessage(String userId)
    {
        String serverPattern = Messages.getServerString("LDAPUserRegistry.ErrorFetchingUserInformation"); //$NON-NLS-1$
        String serverMessage = NLS.bind(serverPattern, new Object[] {userId});
        return serverMessage;
    }

    private String constructErrorFetchingUserInformationServerMessage2(String userId)
    {
        String serverPattern = Messages.getServerString("LDAPUserRegistry.ErrorFetchingUserInformation2"); //$NON-NLS-1$
        String serverMessage = NLS.bind(serverPattern, new Object[] {userId});
        return serverMessage;
    }

    //--------------------------------------------------------------------------
    // END finds all externalUsers of all groups and calls syncUser on each.
    //--------------------------------------------------------------------------
    public void syncUser( IExternalUser user, String userDN )
    {
        if (user == null)
        {
            logDanglingExternalUser(userDN);
            return;
        }
        IStatus status = user.isValidUser();
        // Only ERROR severity rejects a user. Warnings and lower still sync.
        if (status.getSeverity() == IStatus.ERROR)
        {
            logInvalidExternalUser(userDN, user);
            return;
        }
        String userId = user.getUserId();
        //
        // Fetch the contributor which corresponds to this user.
        //
        IContributorHandle handle = null;

        try
        {
            // Contributors are matched on user id alone. Any exception from the lookup is recorded
            // and skips this user.
            handle = this.contributorService.fetchContributorByUserId(userId);
        }
        catch (Exception e)
        {
            logErrorRetrievingContributor(userId, e);
            return;
        }

        //
        // If a contributor is not found, create a new contributor for this
        // user.
        //
        if (handle == null)
        {
            // A null handle means the id is unknown, so a contributor is created from the LDAP
            // values.
            createNewContributor(user);
            return;
        }

        //
        // A contributor was found for this user.
        //
        IContributor contributor = null;
        try
        {
            contributor = (IContributor) this.repositoryItemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
        }
        catch (Exception e)
        {
            logErrorRetrievingContributor(userId, e);
            return;
        }
        // Changes go into the working copy. The fetched contributor keeps the old name and email,
        // which the ambiguity events and the saved old values rely on.
        IContributor workingCopy = (IContributor) contributor.getWorkingCopy();
        //
        // Determine if the user's full name was changed in the LDAP registry.
        //
        Map<String, String> oldUserValues = new HashMap<String, String>(5);
        String name = contributor.getName();
        int nameChangeStatus = isNameChanged(workingCopy, user, name, oldUserValues);

        //
        // Determine if the the multi-valued user full name is changing.
        //
        if (nameChangeStatus == AMBIGUOUS)
        {
            logAmbiguousName(contributor);
            return;
        }

        //
        // Determine if the user's email address was changed in the LDAP registry.
        //
        String emailAddress = contributor.getEmailAddress();
        int emailAddressStatus = isEmailAddressChanged(workingCopy, user, emailAddress, oldUserValues);
        if (emailAddressStatus == AMBIGUOUS)
        {
            logAmbiguousEmail(contributor);
            return;
        }
        // When neither value changed, nothing is saved and no event is written.
        if ( (nameChangeStatus == EQUAL) && (emailAddressStatus == EQUAL) )
        {
            return;
        }
        //
        // Save the new contributor.
        //
        IContributor newContributor = null;
        try
        {
            // The saved copy returned here is what gets logged, so the event shows the new values.
            newContributor = contributorService.saveContributor(workingCopy);
        }
        catch (TeamRepositoryException e)
        {
            logErrorSavingContributor(contributor, e);
            return;
        }
        //
        // Record that the user information has been modified.
        //
        logContributorModified(newContributor, oldUserValues);
    }

    /**
     * Creates and saves a contributor from the first usable full name and email address. When
     * either one is missing, it returns without saving and without writing an event.
     */
    private void createNewContributor(IExternalUser user)
    {
        String userId = user.getUserId();
        List<String> fullNames = user.getFullNames();
        String fullName = getValue(fullNames);
        List<String> emailAddresses = user.getEmailAddresses();
        String emailAddress = getValue(emailAddresses);

        // Example: full names ["", " Ann "] give "Ann", but an email list of only blanks gives
        // null, so no contributor is created.
        if ( (fullName == null) || (emailAddress == null) )
        {
            return;
        }

        IContributor contributor = null;
        try
        {
            //
            // Instantiate a new contributor.
            //
            contributor = (IContributor) IContributor.ITEM_TYPE.createItem();

            //
            // Populate the values for the new contributor.
            //
            contributor.setUserId(userId);
            contributor.setName(fullName);
            contributor.setEmailAddress(emailAddress);

            //
            // Save the new contributor.
            //
            IContributor newContributor = contributorService.saveContributor(contributor);

            //
            // Log that a new contributor was created.
            //
            logNewContributorCreated(newContributor);
        }
        catch (TeamRepositoryException e)
        {
            // Failures from the save and from logNewContributorCreated both end up here.
            logErrorSavingContributor(contributor, e);
        }
    }

    /**
     * Compares the contributor's name with the LDAP full names. If the name is among them, the
     * result is EQUAL. If not, it is UPDATED when LDAP has exactly one value, which is written
     * trimmed to the working copy, and AMBIGUOUS otherwise. Example: LDAP ["A", "B"] gives EQUAL
     * for a contributor named "A" and AMBIGUOUS for one named "C".
     */
    private int isNameChanged(IContributor workingCopy, IExternalUser user, String name,
            Map<String, String> oldUserValues )
    {
        List<String> fullNames = user.getFullNames();
        if (!isPresent(fullNames, name))
        {
            //
            // Name has been changed.
            //
            if (fullNames.size() == 1)
            {
                workingCopy.setName(fullNames.get(0).trim());
                oldUserValues.put(IContributor.NAME_PROPERTY, name);
                return UPDATED;
            }
            else
            {
                //
                // Ambiguous state. Should not allow multiple values for full name.
                //
                return AMBIGUOUS;
            }
        }
        return EQUAL;
    }

    /**
     * Follows the same rules as isNameChanged, applied to the email address list.
     */
    private int isEmailAddressChanged(IContributor workingCopy, IExternalUser user, String emailAddress,
            Map<String, String> oldUserValues )
    {
        List<String> emailAddresses = user.getEmailAddresses();
        if (!isPresent(emailAddresses, emailAddress))
        {
            //
            // Email address has been changed.
            //
            if (emailAddresses.size() == 1)
            {
                workingCopy.setEmailAddress(emailAddresses.get(0).trim());
                oldUserValues.put(IContributor.EMAIL_ADDRESS_PROPERTY, emailAddress);
                return UPDATED;
            }
            else
            {
                //
                // Ambiguous state.
                //
                return AMBIGUOUS;
            }
        }
        return EQUAL;
    }

    /**
     * Returns the first value that is not null or blank, trimmed. Returns null for an empty list
     * or a list of blanks.
     */
    private String getValue(List<String> values)
    {
        for (String value : values)
        {
            if ( (value != null) && (value.trim().length() > 0) )
            {
                return value.trim();
            }
        }
        return null;
    }

    //--------------------------- LOGGING METHODS ---------------------------
    private void logNewContributorCreated( IContributor contributor )
            throws TeamRepositoryException
    {
        String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.NewUserCreatedDescription"); //$NON-NLS-1$
        String description = NLS.bind(pattern, new Object[] {contributor.getUserId(), contributor.getName()});

        String titlePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.NewUserCreatedTitle"); //$NON-NLS-1$
        String title = NLS.bind(titlePattern, new Object[] {contributor.getUserId()});

        createChangeEvent(title, description, contributor, USER_IMPORTED);
    }

    /**
     * Builds the description from the saved contributor plus the old values map. Each of the name
     * and email change texts is added only when its key is present, and a combined pattern is used
     * when both are.
     */
    private void logContributorModified(IContributor contributor, Map<String, String> oldValues)
    {
        String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.ContributorUpdatedDesc"); //$NON-NLS-1$
        StringBuffer description = new StringBuffer(100);
        description.append(NLS.bind(pattern, new Object[] {contributor.getUserId()}));

        String nameChanges = null;
        if (oldValues.containsKey(IContributor.NAME_PROPERTY))
        {
            String nameChangePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.NameChangeDescription"); //$NON-NLS-1$
            String oldName = (String) oldValues.get(IContributor.NAME_PROPERTY);
            String newName = contributor.getName();
            nameChanges = NLS.bind(nameChangePattern, new Object[] {oldName, newName});
        }

        String emailAddressChanges = null;
        if (oldValues.containsKey(IContributor.EMAIL_ADDRESS_PROPERTY))
        {
            String emailAddressChangePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.EmailChangeDescription"); //$NON-NLS-1$
            String oldEmail = (String) oldValues.get(IContributor.EMAIL_ADDRESS_PROPERTY);
            String newEmail = contributor.getEmailAddress();
            emailAddressChanges = NLS.bind(emailAddressChangePattern, new Object[] {oldEmail, newEmail});
        }

        // syncUser calls this only when at least one field was UPDATED, so one of these branches
        // always adds a change text.
        if ( (nameChanges != null) && (emailAddressChanges != null) )
        {
            pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.NameAndEmailChangeDescription"); //$NON-NLS-1$
            String message = NLS.bind(pattern, new Object[] {nameChanges, emailAddressChanges});
            description.append(message);
        }
        else if (nameChanges != null)
        {
            description.append(nameChanges);
        }
        else if (emailAddressChanges != null)
        {
            description.append(emailAddressChanges);
        }

        String titlePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.ContributorUpdatedTitle"); //$NON-NLS-1$
        String title = NLS.bind(titlePattern, new Object[] {contributor.getUserId()});

        createChangeEvent( title, description.toString(), contributor, USER_UDPATED);
    }

    /**
     * The description is the plain message text, with no arguments bound. The event is attached to
     * the unchanged contributor.
     */
    private void logAmbiguousName(IContributor contributor)
    {
        String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.AmbiguousNameDesc"); //$NON-NLS-1$
        String title = Messages.getServerString("_NoId.LDAPNightlySyncTask.AmbiguousNameTitle"); //$NON-NLS-1$
        createChangeEvent(title, pattern, contributor, USER_AMBIGUOUS);
    }

    private void logAmbiguousEmail(IContributor contributor)
    {
        String pattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.AmbiguousEmailDesc"); //$NON-NLS-1$
        String title = Messages.getServerString("_NoId.LDAPNightlySyncTask.AmbiguousEmailAddressTitle"); //$NON-NLS-1$
        createChangeEvent(title, pattern, contributor, USER_AMBIGUOUS);
    }

    /**
     * Group-level errors have no contributor, so the event item is null and the exception message
     * becomes the description.
     */
    private void logErrorRetrievingMembersOfGroup(Exception e)
    {
        String title = Messages.getServerString("_NoId.LDAPNightlySyncTask.ErrorRetrievingMembers"); //$NON-NLS-1$
        String description = e.getMessage();
        createChangeEvent(title, description, null, ERROR);
    }

    /**
     * The prepared message is the title, and the exception's message is the description.
     */
    private void logErrorRetrievingUser( String message, Exception e)
    {
        String description = e.getMessage();
        createChangeEvent(message, description, null, ERROR );
    }

    private void logInvalidExternalUser(String userDN, IExternalUser user)
    {
        String titlePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.InvalidUser"); //$NON-NLS-1$
        String title = NLS.bind(titlePattern, new Object[] {userDN});
        // isValidUser is called again to get the status message that syncUser checked.
        IStatus status = user.isValidUser();
        String description = status.getMessage();
        createChangeEvent(title, description, null, INVALID_USER);
    }

    private void logDanglingExternalUser( String userDN)
    {
        String titlePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.UserDoesNotExist"); //$NON-NLS-1$
        String title = NLS.bind(titlePattern, new Object[] {userDN});
        String descriptionPattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.UserRecordDoesNotExist");
        String description = NLS.bind(descriptionPattern, new Object[] {userDN});
        createChangeEvent(title, description, null, DANGLING_USER);
    }

    private void logErrorRetrievingContributor(String userId, Exception e)
    {
        String titlePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.ErrorFetchingContributor"); //$NON-NLS-1$
        String title = NLS.bind(titlePattern, new Object[] {userId});
        String description = e.getMessage();
        createChangeEvent(title, description, null, ERROR);
    }

    private void logErrorSavingContributor(IContributor contributor, Exception e)
    {
        String titlePattern = Messages.getServerString("_NoId.LDAPNightlySyncTask.ErrorSavingContributor"); //$NON-NLS-1$
        String title = NLS.bind(titlePattern, new Object[] {contributor.getUserId()});
        String description = e.getMessage();
        createChangeEvent(title, description, contributor, ERROR);
    }

    /**
     * Saves one change event in the nightly sync category with the given Action tag and the
     * current time. contributor may be null for errors that concern no item. A failed save is only
     * logged, so event problems never stop a sync.
     */
    private void createChangeEvent(String title, String description,
            IContributor contributor, String userChanges )
    {
        IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
        changeEvent.setCategory(LDAP_NIGHTLY_SYNC_CATEGORY);
        changeEvent.setDescription(description);
        changeEvent.setTitle(title);
        changeEvent.setItem(contributor);
        changeEvent.setTime(new Timestamp(now()));
        changeEvent.setStringExtension(ACTION, userChanges);
        try
        {
            getChangeEventService().save(changeEvent);
        }
        catch (TeamRepositoryException e)
        {
            String message = Messages.getServerString("LDAPNightlySyncTask.ErrorCreatingChangeEvents"); //$NON-NLS-1$
            LOGGER.error(message, e);
        }
    }

    //--------------------------- UTILITY METHODS ---------------------------
    private boolean isPresent( List<String> fullNames, String name)
    {
        // List.contains uses equals, so the match is exact and case-sensitive: "ann lee" does not
        // match "Ann Lee". Surrounding spaces also count.
        return fullNames.contains(name);
    }

    private IUserRegistry getUserRegistry() throws TeamRepositoryException
    {
        // Called on each run, so the current registry is always the one in use.
        return internalUserRegistryService.getUserRegistry();
    }

    private IChangeEventService getChangeEventService() throws TeamRepositoryException
    {
        // Looked up on each event instead of in activate.
        return (IChangeEventService)this.getService(IChangeEventService.class);
    }

    private long now()
    {
        // Wall-clock time in milliseconds, used both for the run duration and for event
        // timestamps.
        return System.currentTimeMillis();
    }

}
