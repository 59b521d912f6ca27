/*
 * Keeps provisional OAuth consumer registrations, keyed by consumer key, in one map stored in a
 * distributed value holder, and tells the observers from a registry about each add, update and
 * delete. activate must run before any other method: it fetches the holder, puts an empty map in
 * it if it holds none, and starts the observer registry. deactivate stops the observers and
 * destroys the holder. Writes copy the current map, change the copy and swap it in with
 * compareAndSet against the map just read. Lookups return DTOs, or an ImmutableConsumer built from
 * the stored registration's fields.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.identity.UserIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.osgi.util.NLS;

/**
 * Keeps provisional OAuth consumer registrations in a distributed value and
 * notifies the registered observers about changes.
 */
public class ProvisionalOAuthConsumerRegistrationService extends AbstractService implements IProvisionalOAuthConsumerRegistrationService {

    /**
     * Holds the whole map as one value. Writers in this class never change a map they have read;
     * they build a new map and replace it, so compareAndSet compares the exact map instance that
     * was read.
     */
    private IDistributedOperationService.IDistributedValue<HashMap<String,ProvisionalOAuthConsumerRegistration>> consumerMap;
    
    /**
     * Pattern used by notFound; NLS.bind puts the consumer key in place of {0}.
     */
    private static final String REGISTRATION_NOT_FOUND_MSG = "Provisional oauth consumer registration could not be found for key: {0}"; //$NON-NLS-1$

    /**
     * Property names that lookupConsumer sets on the ImmutableConsumer it builds.
     */
    private static final String PROPERTY_COMPONENTID = "componentId"; //$NON-NLS-1$
    private static final String PROPERTY_PRE_AUTHORIZED_USER ="preAuthorizedUser"; //$NON-NLS-1$
    private static final String PROPERTY_TRUSTED = "trusted"; //$NON-NLS-1$
    private static final String PROPERTY_NAME = "name"; //$NON-NLS-1$
    /**
     * The same list instance is returned by getReasonsToDenyDeletion on every call.
     */
    private static final List<String> EMPTY_REASON_LIST = new ArrayList<String>();
    /**
     * Null before activate and after deactivate; the notify methods read it without a null check,
     * so adds, updates and deletes need an active service.
     */
    private ProvisionalRegistrationObserverRegistry observerReg = null;
    
    @Override
    protected void activate() {
        super.activate();
        
        // get the distributed map
        IDistributedOperationService distributedService = (IDistributedOperationService) getService(IDistributedOperationService.class);
        try {
            // The holder name is this class's name plus ".consumerMap", so every instance of this
            // class asks the distributed service for the same holder. The serializer is given this
            // class's class loader.
            consumerMap = distributedService.getValueHolder(ProvisionalOAuthConsumerRegistrationService.class.getName()+".consumerMap",  //$NON-NLS-1$
                    new SerializeableSerializer(ProvisionalOAuthConsumerRegistrationService.class.getClassLoader()));
            // An expected value of null means the empty map is stored only when the holder has no
            // value yet; a map that is already there is kept.
            consumerMap.compareAndSet(null, new HashMap<String, ProvisionalOAuthConsumerRegistration>());
        } catch (TeamRepositoryException e) {
            // activate cannot throw the checked exception, so it is wrapped in an unchecked one.
            throw new RuntimeException(e);
        }
        
        // start up the observers
        observerReg = new ProvisionalRegistrationObserverRegistry();
        observerReg.start();
    }
    
    @Override
    protected void deactivate() {
        // stop the observers
        if (observerReg != null) {
            // Observers are stopped before the holder is destroyed.
            observerReg.stop();
        }
        observerReg = null;
        
        // destroy the value holder if there is one
        if (consumerMap != null) {
            try {
                // A failure here is rethrown as unchecked, so super.deactivate is not reached.
                consumerMap.destroy();
            } catch (TeamRepositoryException e) {
                throw new RuntimeException(e);
            }
        }
        
        super.deactivate();
    }
    
    private HashMap<String,ProvisionalOAuthConsumerRegistration> getRegistrationMap() throws TeamRepositoryException {
        // Returns the map currently in the holder; callers only read it or copy it before making
        // changes.
        return consumerMap.get();
    }
    
    private ProvisionalOAuthConsumerRegistration getConsumerRegistration(String consumerKey) throws TeamRepositoryException {
        return getRegistrationMap().get(consumerKey);
    }
    
    private void addRegistration(ProvisionalOAuthConsumerRegistration registration) throws TeamRepositoryException {
        // A key that is already present raises an exception, and nothing is inserted or notified.
        if (isRegisteredConsumer(registration.key)) {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("ProvisionalOAuthConsumerRegistrationService.DuplicateConsumer"), registration.key)); //$NON-NLS-1$
        }
        
        // Observers are told about the registration after the insert step.
        insertRegistration(registration);
        notifyAdded(registration);
    }

    /**
     * Does no existence check; the public setters fetch the registration with
     * getProvisionalRegistrationNotNull first, and this puts it back under the same key.
     */
    private void updateConsumerRegistration(ProvisionalOAuthConsumerRegistration registration) throws TeamRepositoryException{
        insertRegistration(registration);
        notifyUpdated(registration);
    }
    
    private void insertRegistration(ProvisionalOAuthConsumerRegistration registration) throws TeamRepositoryException {
        String key = registration.key;
        // A null key is rejected with an unchecked exception before the map is read.
        if (key == null) {
            throw new IllegalArgumentException("The consumer key for the provisional registration cannot be null"); //$NON-NLS-1$
        }
        HashMap<String, ProvisionalOAuthConsumerRegistration> oldConsumers = getRegistrationMap();
        // The change is made on a copy, so the map read above is never altered.
        HashMap<String,ProvisionalOAuthConsumerRegistration> newConsumers = new HashMap<String, ProvisionalOAuthConsumerRegistration>(oldConsumers);
        newConsumers.put(registration.key, registration);
        // Stores the copy only if the holder still contains the map read above.
        consumerMap.compareAndSet(oldConsumers, newConsumers);
    }
    
    /**
     * Copies the key, name, secret type, trust flag and pre-authorized user id; the secret and the
     * component id are not put on the DTO.
     */
    private OAuthConsumerRegistrationDTO toConsumerRegistrationDTO(ProvisionalOAuthConsumerRegistration registration) {
        OAuthConsumerRegistrationDTO dto = DtoFactory.eINSTANCE.createOAuthConsumerRegistrationDTO();
        dto.setKey(registration.key);
        dto.setName(registration.name);
        dto.setSecretType(registration.getSecretType());
        dto.setTrusted(registration.trusted);
        dto.setUserId(registration.preAuthorizedUser);
        return dto;
    }
    
    private TeamRepositoryException notFound(String consumerKey) {
        return new TeamRepositoryException(NLS.bind(REGISTRATION_NOT_FOUND_MSG, consumerKey));
    }
    
    /**
     * Shared by lookupConsumer and the setters. It turns an absent key into a
     * TeamRepositoryException whose message names the key.
     */
    private ProvisionalOAuthConsumerRegistration getProvisionalRegistrationNotNull(String consumerKey) throws TeamRepositoryException {
        ProvisionalOAuthConsumerRegistration registration = getConsumerRegistration(consumerKey);
        if (registration == null) {
            throw notFound(consumerKey);
        }
        return registration;
    }
    
    @Override
    public void deleteConsumer(String consumerKey) throws TeamRepositoryException {
        // Uses the same copy-and-swap steps as insertRegistration.
        HashMap<String, ProvisionalOAuthConsumerRegistration> oldConsumers = getRegistrationMap();
        HashMap<String,ProvisionalOAuthConsumerRegistration> newConsumers = new HashMap<String, ProvisionalOAuthConsumerRegistration>(oldConsumers);
        // remove returns null when the key is absent; the copy is swapped in either way.
        ProvisionalOAuthConsumerRegistration registration = newConsumers.remove(consumerKey);
        consumerMap.compareAndSet(oldConsumers, newConsumers);
        
        // if the deletion is successful, then notify the observers that the registration has been deleted.
        if (registration != null) {
            // Only an entry that was actually removed is reported, so deleting an unknown key
            // notifies no one.
            notifyDeleted(registration);
        }
    }

    @Override
    public OAuthConsumerRegistrationDTO getConsumer(String consumerKey)
            throws TeamRepositoryException {
        // A null or empty key raises IllegalArgumentException. An unknown non-empty key returns
        // null, whereas lookupConsumer throws for it.
        if (consumerKey != null && consumerKey.length() != 0) {
            ProvisionalOAuthConsumerRegistration registration = getConsumerRegistration(consumerKey);
            if (registration == null) { 
                return null;
            }
            return toConsumerRegistrationDTO(getProvisionalRegistrationNotNull(consumerKey));
        } else {
            throw new IllegalArgumentException("The consumer key may not be null when looking up the registration"); //$NON-NLS-1$
        }
    }

    @Override
    public OAuthConsumerRegistrationDTO[] getConsumers()
            throws TeamRepositoryException {
        List<OAuthConsumerRegistrationDTO> dtoRegs = new ArrayList<OAuthConsumerRegistrationDTO>();
        // The order follows the HashMap iteration order, which is not defined.
        for (ProvisionalOAuthConsumerRegistration reg : getProvisionalRegistrations()) {
            dtoRegs.add(toConsumerRegistrationDTO(reg));
        }
        return dtoRegs.toArray(new OAuthConsumerRegistrationDTO[dtoRegs.size()]);
    }

    @Override
    public List<String> getReasonsToDenyDeletion(String consumerKey)
            throws TeamRepositoryException {
        // Returns an empty list for any key, so nothing here ever blocks a deletion.
        return EMPTY_REASON_LIST;
    }

    @Override
    public boolean isRegisteredConsumer(String consumerKey)
            throws TeamRepositoryException {
        // True exactly when the map holds a non-null registration for the key.
        if (getConsumerRegistration(consumerKey) != null) {
            return true;
        }
        
        return false;
    }

    @Override
    public ImmutableConsumer lookupConsumer(String consumerKey)
            throws TeamRepositoryException {
        // An unknown key throws here, before any consumer is built.
        ProvisionalOAuthConsumerRegistration registration = getProvisionalRegistrationNotNull(consumerKey);
        // The first argument is null; the consumer gets the key that was passed in and the stored
        // secret.
        ImmutableConsumer consumer = new ImmutableConsumer(null, consumerKey, registration.secret);
        consumer.setProperty(PROPERTY_COMPONENTID, registration.componentId);
        consumer.setProperty(PROPERTY_NAME, registration.name);
        
        String userId = registration.preAuthorizedUser;
        if (userId != null) {
            UserIdentity identity = createUserIdentityWithJazzAdminRole(userId);
            // When a user id is stored, the property holds a UserIdentity with a single role, not
            // the bare id. With no id the property is not set at all.
            consumer = consumer.setProperty(PROPERTY_PRE_AUTHORIZED_USER, identity);
        }
        
        consumer.setProperty(PROPERTY_TRUSTED, Boolean.valueOf(registration.trusted));
        return consumer;
    }

    /**
     * Builds an identity whose role set has the one role name added below, using raw collection
     * types.
     */
    private UserIdentity createUserIdentityWithJazzAdminRole(String userId) {
        Set roles = new HashSet(1);
        roles.add("JazzAdmins"); //$NON-NLS-1$
        return new UserIdentity(userId, roles);        
    }
    
    @Override
    public void removePreAuthorizationId(String consumerKey)
            throws TeamRepositoryException {
        ProvisionalOAuthConsumerRegistration registration = getProvisionalRegistrationNotNull(consumerKey);
        // Clearing the id makes lookupConsumer leave out the pre-authorized user property. The
        // changed object is then written back and observers are told it was updated.
        registration.preAuthorizedUser = null;
        updateConsumerRegistration(registration);
    }

    @Override
    public void setComponentId(String consumerKey, String componentId)
            throws TeamRepositoryException {
        ProvisionalOAuthConsumerRegistration registration = getProvisionalRegistrationNotNull(consumerKey);
        registration.componentId = componentId;
        updateConsumerRegistration(registration);
    }

    @Override
    public void setConsumerName(String consumerKey, String consumerName)
            throws TeamRepositoryException {
        ProvisionalOAuthConsumerRegistration registration = getProvisionalRegistrationNotNull(consumerKey);
        registration.name = consumerName;
        updateConsumerRegistration(registration);
    }

    @Override
    public void setConsumerPreAuthorizationId(String consumerKey, String userId)
            throws TeamRepositoryException {
        ProvisionalOAuthConsumerRegistration registration = getProvisionalRegistrationNotNull(consumerKey);
        registration.preAuthorizedUser = userId;
        updateConsumerRegistration(registration);
    }

    @Override
    public void setConsumerSecret(String consumerKey, OAuthSecretType secretType,
            String consumerSecret) throws TeamRepositoryException {
        ProvisionalOAuthConsumerRegistration registration = getProvisionalRegistrationNotNull(consumerKey);
        // The secret type and the secret value are replaced together, then written back in one
        // update.
        registration.setOauthSecretType(secretType);
        registration.secret = consumerSecret;
        updateConsumerRegistration(registration);
    }

    @Override
    public void setConsumerTrust(String consumerKey, boolean trusted)
            throws TeamRepositoryException {
        ProvisionalOAuthConsumerRegistration registration = getProvisionalRegistrationNotNull(consumerKey);
        registration.trusted = trusted;
        updateConsumerRegistration(registration);
    }

    @Override
    public String registerConsumer(String consumerKey, OAuthSecretType type,
            String consumerSecret) throws TeamRepositoryException {
        // Registers with no name and trust set to false; a null consumerKey makes a new key.
        return registerConsumerComplete(consumerKey, type, consumerSecret, null, false);
    }
    
    private String generateNewConsumerKey() {
        String uuid = UUID.randomUUID().toString();
        // A random UUID string of 36 characters loses its four hyphens, which leaves 32 hex
        // characters.
        uuid = uuid.replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return uuid;
    }

    @Override
    public String getConsumerKeyForName(String title)
            throws TeamRepositoryException {
        // Scans all registrations and returns the key of the first one whose name equals title.
        // With duplicate names the winner depends on map order. A null title matches nothing,
        // because equals(null) is false.
        for (OAuthConsumerRegistrationDTO consumer : getConsumers()) {
            if (consumer.getName() != null && consumer.getName().equals(title)) {
                return consumer.getKey();
            }
        }
        return null;
    }
    
    private String registerConsumerComplete(String consumerKey, OAuthSecretType type, String consumerSecret, String consumerName, boolean trusted) throws TeamRepositoryException {
        ProvisionalOAuthConsumerRegistration registration = new ProvisionalOAuthConsumerRegistration();
        // Only a null key is replaced by a generated one; any other value, even an empty string,
        // is used as given.
        if (consumerKey == null) {
            consumerKey = generateNewConsumerKey();
        }
        registration.key = consumerKey;
        registration.setOauthSecretType(type);
        registration.secret = consumerSecret;
        registration.name = consumerName;
        registration.trusted = trusted;
        // A duplicate key throws here, so the key is returned only when the registration was
        // added.
        addRegistration(registration);
        return consumerKey;
    }

    @Override
    public String registerConsumerComplete(
            OAuthSecretType type, String consumerSecret,
            String consumerName, boolean trusted) throws TeamRepositoryException {
        
        // The public variant passes a null key, so a new key is always generated.
        return registerConsumerComplete(null, type, consumerSecret, consumerName, trusted);
    }

    /**
     * An observer that throws stops the loop, so later observers are not told, and the exception
     * reaches the caller after the map has already changed.
     */
    private void notifyAdded(ProvisionalOAuthConsumerRegistration registration) throws TeamRepositoryException {
        for (IProvisionalConsumerObserver observer : observerReg.getObservers()) {
            observer.notifyConsumerRegistered(registration);
        }
    }
    private void notifyUpdated(ProvisionalOAuthConsumerRegistration registration) throws TeamRepositoryException {
        for (IProvisionalConsumerObserver observer : observerReg.getObservers()) {
            observer.notifyConsumerUpdated(registration);
        }     
    }
    private void notifyDeleted(ProvisionalOAuthConsumerRegistration registration) throws TeamRepositoryException {
        for (IProvisionalConsumerObserver observer : observerReg.getObservers()) {
            observer.notifyConsumerDeleted(registration);
        }     
    }
    
    @Override
    public Collection<ProvisionalOAuthConsumerRegistration> getProvisionalRegistrations() throws TeamRepositoryException {
        // Returns the values view of the map read at this moment. Later writes replace the map
        // instead of changing this one, but the setters change registration objects in place, so
        // those changes show through.
        return getRegistrationMap().values();
    }
}
