/*
 * Keeps repository login secrets in Equinox secure preferences, under one node shared by all
 * repositories, each value stored under a key built from the property name and the repository URI.
 * The save path first copies a user id and password into the repository's login info. It then asks
 * that login info for its secured properties and writes each one, encrypted when possible. The
 * load path scans the node for keys ending in the repository URI and hands the recovered
 * properties to a login info. Reads and writes of the node go through one lock object, and saving
 * and loading only happen when the repository has password saving turned on.
 */
package com.ibm.team.foundation.rcp.core;

import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;
import com.ibm.team.repository.client.login.KeyStoreLoginInfo;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * Utility class to handle with repository specific passwords and credentials
 * stored in secured persistent storage.
 * 
 */
public class PasswordUtil {
    private static final String AUTH_INFO_URL = "com.ibm.team.auth.info";
    private static ISecurePreferences rootPreferences = SecurePreferencesFactory.getDefault();
    /**
     * Child node holding every saved entry; it stays null when no default secure storage exists, a
     * state that clearAllSavedPasswords checks for.
     */
    private static ISecurePreferences passwordNode = null;
    /**
     * Serializes access to passwordNode across threads, including the keys() snapshot taken while
     * loading.
     */
    private final static Object passwordNodeLock = new Object();
    private final static String KEY_FORMAT = "{0}@{1}";
    private static Log LOGGER = LogFactory.getLog("com.ibm.team.foundation.rcp.core.PasswordUtil");

    static {
        if (rootPreferences != null) {
            passwordNode = rootPreferences.node(AUTH_INFO_URL);
        } else {
            LOGGER.warn("The Password Preference Node could not be created. Password cannot be persisted/");
        }
    }

    /**
     * Fills the repository's own login info in place, then persists it. A username/password login
     * takes both values and a keystore login only the password. Any other subtype, or a null login
     * info, raises IllegalStateException before anything is stored.
     */
    public static void savePassword(ITeamRepository repository, String userId, String password) {
        ILoginInfo2 loginInfo = repository.getLoginInfo();

        if (loginInfo instanceof UsernameAndPasswordLoginInfo) {
            UsernameAndPasswordLoginInfo usernameAndPassword = (UsernameAndPasswordLoginInfo) loginInfo;
            usernameAndPassword.setUsername(userId);
            usernameAndPassword.setPassword(password);
        } else if (loginInfo instanceof KeyStoreLoginInfo) {
            // The password is used against the configured keystore
            KeyStoreLoginInfo keyStoreLoginInfo = (KeyStoreLoginInfo) loginInfo;
            keyStoreLoginInfo.setPassword(password);
        } else {
            String message = String.format(
                    "The \"%s\" subtype, \"%s\" is unknown.",
                    ILoginInfo2.class.getName(), loginInfo);
            throw new IllegalStateException(message);
        }

        // Persisting runs after the login info was updated, so the secured properties it reports
        // carry the new values.
        savePassword(repository, loginInfo);
    }

    /**
     * Reads one entry under the shared lock, returning defaultValue when the key is absent.
     */
    private static String getSecureProperty(String keyValue, String defaultValue) throws StorageException {
        synchronized (passwordNodeLock) {
            return passwordNode.get(keyValue, defaultValue);
        }
    }

    /**
     * Writes one entry under the shared lock; encrypt selects whether secure storage encrypts the
     * value.
     */
    private static void putSecureProperty(String key, String password, boolean encrypt) throws StorageException {
        synchronized (passwordNodeLock) {
            passwordNode.put(key, password, encrypt);
        }
    }

    /**
     * When password saving is on, writes every secured login property of loginInfo as its own
     * entry. A null loginInfo, or a failure to read the properties, stores nothing. A failing
     * write is logged, not thrown, so callers get no signal that saving failed.
     */
    public static void savePassword(ITeamRepository repository, ILoginInfo2 loginInfo) {
        if (null != loginInfo) {
            if (repository.getSavePassword()) {
                Properties securedProperties = null;
                try {
                    securedProperties = loginInfo.getSecuredLoginProperties();
                } catch (TeamRepositoryException e) {
                }
                if (securedProperties != null) {
                    String name = repository.getRepositoryURI();
                    for (Object key : securedProperties.keySet()) {
                        // Each property gets its own key, so a login info with two secured
                        // properties produces two entries for the same URI.
                        String keyValue = NLS.bind(KEY_FORMAT, (String) key, name);
                        String password = securedProperties.getProperty((String) key);
                        try {
                            putSecureProperty(keyValue, password, true);
                        } catch (StorageException e) {
                            LOGGER.warn(NLS.bind("The secured property couldn't be stored for '{0}' key",
                                    keyValue), e);
                            // error code 4: encryption could not be performed, fall back to plain storage
                            if (e.getErrorCode() == 4) {
                                LOGGER.warn("The password was not provided for secure storage.  Storing decrypted password");
                                try {
                                    // Same key and value, this time unencrypted; for any other
                                    // error code the property is left unsaved.
                                    putSecureProperty(keyValue, password, false);
                                } catch (StorageException e1) {
                                    LOGGER.warn(NLS.bind(
                                            "The secured property couldn't be stored decrypted for '{0}' key",
                                            keyValue), e);
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Try to get the persisted password for the given repository.
     * 
     * @param repository
     *            Repository for which password should be provided
     * @param loginInfo
     *            Login info that receives the saved secured properties
     * @throws SavedPasswordNotObtainedException
     *             In case no password could be obtained from the underlying
     *             secured storage.
     */
    public static void populateSavedPassword(ITeamRepository repository, ILoginInfo2 loginInfo) throws SavedPasswordNotObtainedException {
        // With password saving off, loginInfo is left untouched.
        if (repository.getSavePassword()) {
            String name = repository.getRepositoryURI();

            // Binding an empty property name yields "@" followed by the URI, the suffix shared by
            // every key saved for this repository.
            String keyFilter = NLS.bind(KEY_FORMAT, "", name);
            String[] keys;
            synchronized (passwordNodeLock) {
                // Snapshot of all keys taken under the lock; each matching value is then read with
                // its own locked call.
                keys = passwordNode.keys();
            }
            Properties props = new Properties();
            for (String key : keys) {
                if (key.endsWith(keyFilter)) {
                    String propName = key.substring(0, key.lastIndexOf("@"));
                    String propValue;
                    try {
                        propValue = getSecureProperty(key, null);
                        props.setProperty(propName, propValue);
                    } catch (StorageException e) {
                        // One unreadable entry aborts the whole load before loginInfo receives
                        // anything.
                        throw new SavedPasswordNotObtainedException(Messages.SescureStorage_NoPassword, e);
                    }
                }
            }
            // Hands over the collected set, which is empty when no key matched the URI.
            loginInfo.setSecuredLoginProperties(props);
        }
    }

    /**
     * Clears all the remembered passwords for all repositories.
     */
    public static void clearAllSavedPasswords() {
        if (null != passwordNode) {
            synchronized (passwordNodeLock) {
                passwordNode.clear();
            }
        }
    }

    /**
     * Removes only entries whose property names appear in loginInfo's current secured properties,
     * whatever the save-password setting. Entries for other names under the same URI stay.
     */
    public static void clearSavedPassword(ITeamRepository repository, ILoginInfo2 loginInfo) {
        if (null != loginInfo) {
            Properties props = null;
            try {
                props = loginInfo.getSecuredLoginProperties();
            } catch (TeamRepositoryException e) {
            }
            if (props != null) {
                String name = repository.getRepositoryURI();
                for (Object key : props.keySet()) {
                    String keyVal = NLS.bind(KEY_FORMAT, (String) key, name);
                    synchronized (passwordNodeLock) {
                        passwordNode.remove(keyVal);
                    }
                }
            }
        }
    }

    /**
     * Uses the repository's own login info, so what is cleared depends on the property names it
     * currently reports.
     */
    public static void clearSavedPassword(ITeamRepository repository) {
        clearSavedPassword(repository, repository.getLoginInfo());
    }

    /**
     * Reuses the repository's current user id with a new password.
     */
    public static void savePassword(ITeamRepository repository, String password) {
        savePassword(repository, repository.getUserId(), password);
    }
}
