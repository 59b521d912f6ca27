/*
 * Edits a users properties file in which each key is a user id and each value is the password
 * followed by comma-separated group names, for example bob=secret,admin,dev. A helper loads the
 * file into parsedConfig when it is constructed. Callers change that Properties through the add,
 * change and remove methods, and getNewConfig writes it back over the same file and returns its
 * absolute path. modifyConfig wraps those steps around a ConfigModifier, and waitForConfigUpdate
 * then polls the modifier's verify method until the running realm shows the edit.
 */
package com.ibm.team.repository.service.internal.userregistry.jetty;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class JettyConfigHelper
{

    /**
     * Matches the 4000 ms total that waitForConfigUpdate allows: 20 checks 200 ms apart.
     */
    public static final int MAX_CONFIG_WAIT_TIME = 4000;

    public static interface ConfigModifier
    {
        /**
         * Applies the edits to the loaded helper; it is called once, before the file is written.
         */
        public void modify(JettyConfigHelper config);

        /**
         * Checks whether the modification has taken effect.
         * 
         * @return true if the modification is in effect, otherwise false.
         */
        public boolean verify();
    }

    public static String modifyConfig(String oldConfig, ConfigModifier modifier) throws IOException
    {
        // The file is read here, so a null oldConfig yields a new empty temporary file that then
        // receives the edits.
        JettyConfigHelper helper = new JettyConfigHelper(oldConfig);
        modifier.modify(helper);
        return helper.getNewConfig();
    }

    public static void waitForConfigUpdate(final ConfigModifier modifier) throws TeamRepositoryException
    {
        boolean configUpdated = false;
        // Gives 20 checks with 200 ms sleeps between them, roughly 4 seconds in all.
        final int attempts = 4000 / 200;
        int count = 0;
        InterruptedException interrupted = null;
        while (count < attempts) {
            // verify is tried first on every pass, so an immediate success returns without
            // sleeping.
            if (modifier.verify()) {
                configUpdated = true;
                break;
            }
            // An interrupt during the sleep is remembered, verify gets one more check, and only
            // then does the wait end with an exception.
            if (interrupted != null) {
                // restore the interrupt status before giving up
                Thread.currentThread().interrupt();
                throw new TeamRepositoryException(
                        "interrupted while waiting for Jetty configuration update", interrupted);
            }
            if (count++ < attempts) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupt) {
                    interrupted = interrupt;
                }
            }
        }
        if (!configUpdated) {
            throw new TeamRepositoryException("timed out waiting for Jetty configuration update");
        }
    }

    JettyConfigHelper(String config) throws IOException
    {
        if (config == null) {
            // With no path a temporary file is used and deleted when the JVM exits; it starts
            // empty, so nothing is loaded from it.
            this.configFile = File.createTempFile("jetty","users.properties");
            configFile.deleteOnExit();
        } else {
            configFile = new File(config);
        }
        parsedConfig = new Properties();
        // The file must exist and be readable; otherwise the IOException reaches the caller.
        FileInputStream input = new FileInputStream(configFile);
        try {
            parsedConfig.load(input);
        } finally {
            input.close();
        }
    }

    JettyConfigHelper(TeamRealmProxy teamRealmProxy) throws IOException
    {
        this(teamRealmProxy.getConfig());
    }

    public String getNewConfig() throws IOException
    {
        // Overwrites the file that was loaded rather than creating a new one; Properties.store
        // rewrites every entry in its own format, so comments and ordering in the original file
        // are not kept.
        FileOutputStream output = new FileOutputStream(configFile);
        try {
            parsedConfig.store(output, null);
        } finally {
            output.close();
        }
        return configFile.getAbsolutePath();
    }

    public void addUser(String userId, String password, Set<String> groups)
    {
        // The password must not be null, because StringBuffer rejects a null string. Each group is
        // appended after a comma, and put replaces any existing entry for the user.
        checkEntryPart(password, "password");
        StringBuffer value = new StringBuffer(password);
        // The groups come from a set, so their order in the stored value is not fixed.
        for (String group : groups) {
            checkEntryPart(group, "group");
            value.append(',').append(group);
        }
        parsedConfig.put(userId, value.toString());
    }
    
    /**
     * Uses the same encoding as the set overload, but keeps the given group order and any
     * duplicates.
     */
    public void addUser(String userId, String password, String... groups) {
        checkEntryPart(password, "password");
        StringBuffer value = new StringBuffer(password);
        for (String group : groups) {
            checkEntryPart(group, "group");
            value.append(',').append(group);
        }
        parsedConfig.put(userId, value.toString());
    }

    /**
     * The password and the groups of a user are stored as one comma separated value,
     * so none of them may contain a comma.
     */
    private static void checkEntryPart(String part, String kind)
    {
        if (part != null && part.indexOf(',') >= 0) {
            throw new IllegalArgumentException(NLS.bind("The {0} must not contain a comma", kind));
        }
    }

    public Set<String> getAllUsers() {
        Set<Object> keys = parsedConfig.keySet();
        Set<String> users = new HashSet<String>(keys.size());
        for (Object key : keys) {
            // Every key in a users file is a string, so the cast holds for files loaded by the
            // constructor.
            users.add((String) key);
        }
        return users;
    }

    public String getPassword(String userId)
    {
        String oldValue = (String) parsedConfig.getProperty(userId);
        if (oldValue == null) {
            throw new IllegalArgumentException(NLS.bind("The user \"{0}\" does not exist", userId));
        }
        // The password is the part before the first comma; for bob=secret,admin this returns
        // secret.
        String[] parts = oldValue.split(",");
        return parts[0];
    }

    private Set<String> getGroups(String userId)
    {
        String oldValue = (String) parsedConfig.getProperty(userId);
        if (oldValue == null) {
            // Unknown users get an immutable empty set. addUserToRole and removeUserFromRole call
            // getPassword first, which throws for such users, so this set is never modified.
            return Collections.emptySet();
        }

        Set<String> groups = new HashSet<String>();

        String[] parts = oldValue.split(",");
        // Index 0 holds the password, so the groups start at index 1.
        for (int i = 1; i < parts.length; i++) {
            groups.add(parts[i]);
        }
        return groups;
    }

    public void changePassword(String userId, String newPassword)
    {
        // For an unknown user the groups are empty, so this creates the user with only the new
        // password.
        Set<String> groups = getGroups(userId);
        addUser(userId, newPassword, groups);
    }

    public void addUserToRole(String userId, String role)
    {
        String password = getPassword(userId);
        Set<String> groups = getGroups(userId);
        groups.add(role);
        addUser(userId, password, groups);
    }

    public void removeUserFromRole(String userId, String role)
    {
        String password = getPassword(userId);
        Set<String> groups = getGroups(userId);
        groups.remove(role);
        addUser(userId, password, groups);
    }
    
    public void removeUser(String userId)
    {
        parsedConfig.remove(userId);
    }

    public boolean userExists(String userId)
    {
        Set<Object> keys = parsedConfig.keySet();
        for (Object key : keys) {
            if (key.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    Properties parsedConfig;
    File configFile;
}
