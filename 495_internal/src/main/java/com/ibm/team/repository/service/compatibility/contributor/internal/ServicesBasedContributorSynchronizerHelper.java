/*
 * Implements the contributor synchronizer's helper interface by forwarding requests to the eleven
 * services passed to the constructor. These cover change events, item fetches, HTTP queries and
 * photos, contributor records and details, content storage, URI-to-item mappings with ETags,
 * external-user registry writes, and transactions. Nearly every method is a single delegating
 * call, so the synchronizer reaches these services only through this interface. saveExternalUser
 * holds the only branching logic, choosing between a password change, a details update and adding
 * a new user. The fields are set once in the constructor, and the class holds no other state.
 */
package com.ibm.team.repository.service.compatibility.contributor.internal;

import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IPrimitiveTransactionService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.compatibility.contributor.IContributorSynchronizationService;
import com.ibm.team.repository.service.compatibility.resolution.IURIMappingService;
import com.ibm.team.repository.service.internal.IExternalUserRegistryInternalService;
import com.ibm.team.repository.service.internal.IInternalDbContributorService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public class ServicesBasedContributorSynchronizerHelper implements ContributorSynchronizer.IContributorSynchronizerHelper {

    private IDistributedOperationService distributedOperationSvc;
    private IChangeEventService eventSvc;
    private IContributorSyncHttpClientService httpClient;
    private IInternalDbContributorService internalDbContribSvc;
    private IContributorSynchronizationService contribSyncSvc;
    private IRepositoryItemService itemSvc;
    private IContentService contentSvc;
    private IURIMappingService uriMappingSvc;
    private IExternalUserRegistryInternalService extUserRegSvc;
    private IPrimitiveTransactionService transactionSvc;
    private IInternalPrimitiveTransactionService internalTransactionSvc;

    /**
     * No argument is checked for null; a null service fails only when a method that uses it is
     * called.
     */
    public ServicesBasedContributorSynchronizerHelper(
            IDistributedOperationService distributedOperationSvc,
            IChangeEventService eventSvc,
            IContributorSyncHttpClientService httpClient,
            IInternalDbContributorService internalContribSvc,
            IContributorSynchronizationService contribSyncSvc,
            IRepositoryItemService itemSvc,
            IContentService contentSvc,
            IURIMappingService uriMappingSvc,
            IExternalUserRegistryInternalService extUserRegSvc,
            IPrimitiveTransactionService transactionSvc,
            IInternalPrimitiveTransactionService internalTransactionSvc) {
        this.distributedOperationSvc = distributedOperationSvc;
        this.eventSvc = eventSvc;
        this.httpClient = httpClient;
        this.internalDbContribSvc = internalContribSvc;
        this.contribSyncSvc = contribSyncSvc;
        this.itemSvc = itemSvc;
        this.contentSvc = contentSvc;
        this.uriMappingSvc = uriMappingSvc;
        this.extUserRegSvc = extUserRegSvc;
        this.transactionSvc = transactionSvc;
        this.internalTransactionSvc = internalTransactionSvc;
    }

    @Override
    public IDistributedOperationService.IDistributedValue<Boolean> getBooleanValueHolder(String name)
            throws TeamRepositoryException {
        // The serializer is given this class's class loader, and the name selects which shared
        // value holder is returned.
        ClassLoader classloader = this.getClass().getClassLoader();
        return distributedOperationSvc.getValueHolder(name, new SerializeableSerializer(classloader));
    }

    @Override
    public void deleteChangeEvent(IChangeEvent event) throws TeamRepositoryException {
        eventSvc.delete(event);
    }

    @Override
    public IItem fetchItem(IItemHandle itemHandle, String[] properties)
            throws TeamRepositoryException {
        return itemSvc.fetchItem(itemHandle, properties);
    }

    @Override
    public List<IChangeEvent> findChangeEventsByQuery(List<String> categories, int maxResults) throws TeamRepositoryException {
        // Uses the same query shape as the reset service's helper: only the categories and the
        // result limit vary.
        return eventSvc.findByQuery(categories, null, null, null, true, null, null, maxResults);
    }

    @Override
    public InputStream queryUrl(String url, boolean initialSync) throws TeamRepositoryException {
        return httpClient.query(url, initialSync);
    }

    /**
     * Unlike queryUrl, this passes a request built by the caller on to the HTTP client.
     */
    @Override
    public InputStream get(String url, HttpRequest httpRequest) throws TeamRepositoryException {
        return httpClient.get(url, httpRequest);
    }

    @Override
    public void saveChangeEvent(IChangeEvent event) throws TeamRepositoryException {
        eventSvc.save(event);
    }

    @Override
    public IContributorRecord[] saveContributorRecordsLocally(IContributorRecord[] contribs)
            throws TeamRepositoryException {
        // The second array is null here; deleteContributor calls the same method with a null first
        // array and the handle to delete in the second.
        return internalDbContribSvc.updateContributorRecords(contribs, null);
    }

    @Override
    public HttpResponse fetchContributorPhoto(String userId) throws TeamRepositoryException {
        return httpClient.fetchPhoto(userId);
    }

    @Override
    public IContent saveContent(InputStream contentStream, String contentType, long length,
            HashCode hash) throws TeamRepositoryException {
        // The content is stored with its encoding fixed to UTF-8, and the given content type and
        // length are passed on.
        return contentSvc.storeContent2(contentType, "UTF-8", contentStream, length, null); //$NON-NLS-1$
    }

    @Override
    public String getTemporaryDirectoryPath() {
        return contentSvc.getTemporaryDirectoryPath();
    }

    @Override
    public IContributorDetails saveContributorDetails(
            IContributorRecordHandle handle, IContributorDetails details) throws TeamRepositoryException {
        return internalDbContribSvc.setContributorRecordDetails(handle, details);
    }

    @Override
    public String getETagForURI(String uri) throws TeamRepositoryException {
        return uriMappingSvc.getETagForURI(uri);
    }

    @Override
    public IItemHandle getItemHandleForURI(String uri)
            throws TeamRepositoryException {
        return uriMappingSvc.getItemHandleForURI(uri);
    }

    @Override
    public IContributorRecordHandle fetchContributorRecordByUserId(
            IContributorUserId contribUserId) throws TeamRepositoryException {
        return internalDbContribSvc.fetchContributorRecordByUserId(contribUserId);
    }

    @Override
    public IContributorRecordHandle fetchContributorRecordByIdentity(
            IContributorIdentity contribIdentity) throws TeamRepositoryException {
        return internalDbContribSvc.fetchContributorRecordByIdentity(contribIdentity);
    }

    @Override
    public void registerOrUpdateMapping(String uri, IItemHandle itemHandle, String eTag)
            throws TeamRepositoryException {
        uriMappingSvc.registerOrUpdateMapping(uri, itemHandle, eTag);
    }

    /**
     * Shutdown does nothing here; the injected services are neither closed nor cleared.
     */
    @Override
    public void shutdown() {}

    @Override
    public void saveExternalUser(final IExternalUser user, final String password, final String[] groups) throws TeamRepositoryException {

        // Returns without error when the external registry is not writeable, so the user is not
        // written and the caller is not told.
        if(!extUserRegSvc.isExternalRegistryWriteable()) {
            return;
        }

        // The work runs through runAsAdmin with a runnable that returns an exception instead of
        // throwing it; a non-null result is rethrown once runAsAdmin returns.
        TeamRepositoryException ex = TeamServiceContext.runAsAdmin(new ITransactionRunnable<TeamRepositoryException>() {
            public TeamRepositoryException run() throws TeamRepositoryException {
                String userId = user.getUserId();
                String allNames = combineStrings(user.getFullNames());
                String allEmails = combineStrings(user.getEmailAddresses());

                try {
                    // Fetching the stored password also tests whether the user exists: for an
                    // unknown user it throws UnknownUserException, and the catch block adds the
                    // user.
                    String oldPassword = extUserRegSvc.getUserPassword(userId);
                    // Example: stored password "x" and new password "y" changes only the password,
                    // so names, emails and groups are not updated in this call. If the passwords
                    // match or none is stored, the details are updated, except for ADMIN and
                    // GUEST, which are left untouched.
                    if(oldPassword != null && !oldPassword.equals(password)) {
                        extUserRegSvc.changePasswordAsAdminOrUser(userId, oldPassword, password);
                    } else if (!("ADMIN".equals(userId) || "GUEST".equals(userId))) { //$NON-NLS-1$ //$NON-NLS-2$
                        extUserRegSvc.updateExternalUser(userId, allNames, allEmails, groups);
                    }
                } catch (UnknownUserException e) {
                    // A new user gets names and emails joined into comma-separated strings, along
                    // with the groups; the password is passed as given to the digested-password
                    // variant.
                    extUserRegSvc.addExternalUserWithDigestedPassword(user.getUserId(), password, allNames, allEmails, groups);
                }

                return null;
            }

            // Joins any list with commas and no trailing separator, and is used for both names and
            // email addresses. For example, ["a","b"] gives "a,b", one item gives itself, an empty
            // list gives an empty string, and a null list throws.
            private String combineStrings(List<String> emailAddresses) {
                StringBuilder sb = new StringBuilder();
                Iterator<String> iter = emailAddresses.iterator();
                while (iter.hasNext()) {
                    sb.append(iter.next());
                    if (iter.hasNext()) {
                        sb.append(","); //$NON-NLS-1$
                    }
                }
                return sb.toString();
            }
        });

        if(ex != null) {
            throw ex;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> block)
            throws TeamRepositoryException {
        // Uses the public transaction service; runInNewTransaction and currentTransactionType go
        // through the internal one instead.
        return (T) transactionSvc.runInTransaction(readOnly, block);
    }

    @Override
    public int currentTransactionType() {
        return internalTransactionSvc.currentTransactionType();
    }

    @Override
    public <T> T runInNewTransaction(boolean readOnly, ITransactionRunnable<T> block)
            throws TeamRepositoryException {
        return (T) internalTransactionSvc.runInNewTransaction(readOnly, block);
    }

    @Override
    public void deleteContributor(IContributorRecordHandle deleteHandle)
            throws TeamRepositoryException {
        // Deletion reuses updateContributorRecords, passing no records to save and a one-element
        // array holding the handle to delete.
        internalDbContribSvc.updateContributorRecords(null, new IContributorRecordHandle[]{deleteHandle});
    }

    @Override
    public void refreshContribRecordToJts(IContributorRecord contribRecord)
            throws TeamRepositoryException {
        // Pushing a record to the JTS is left entirely to the synchronization service.
        contribSyncSvc.refreshContribRecordToJts(contribRecord);
    }

}
