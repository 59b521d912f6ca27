package com.ibm.team.repository.service.internal.userregistry.jetty;

import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * A helper class for changes to the Jetty users config file.
 * These changes are typically done using {@link JettyUserRegistry.modifyConfig(JettyConfigHelper.ConfigModifier)}
 */
public class JettyConfigHelper {
	Properties parsedConfig;
	File configFile;

	/**
	 * Allows for arbitrary changes to the config object
	 */
	public interface ConfigModifier {

		public void modify(JettyConfigHelper config);
	}

	/**
	 * Performs a modification on the original config and returns the
	 * absolute path to the modified file.
	 */
	public static String modifyConfig(String oldConfig, ConfigModifier modifier)
			throws IOException {
		JettyConfigHelper helper = new JettyConfigHelper(oldConfig);
		modifier.modify(helper);
		return helper.getNewConfig();
	}

	/**
	 * Initializes the helper with a config file.  If config is
	 * null, then an empty file is created instead.
	 * 
	 * @param config the config file path, or <code>null</code>
	 */
	JettyConfigHelper(String config) throws IOException {
		if (config == null) {
			configFile = File.createTempFile("jetty", "users.properties");
			configFile.deleteOnExit();
		} else {
			configFile = new File(config);
		}
		parsedConfig = new Properties();
		FileInputStream input = new FileInputStream(configFile);
		try {
			parsedConfig.load(input);
		} finally {
			input.close();
		}
	}

	/**
	 * Initializes the helper with the config from the <code>teamRealmProxy</code>
	 * 
	 * @param teamRealmProxy
	 *            The user realm containing the config
	 */
	JettyConfigHelper(TeamRealmProxy teamRealmProxy) throws IOException {
		this(teamRealmProxy.getConfig());
	}

	/**
	 * Regenerates the config file and returns the file location.
	 * 
	 * @return the config file location.
	 */
	public String getNewConfig() throws IOException {
		FileOutputStream output = new FileOutputStream(configFile);
		try {
			parsedConfig.store(output, null);
		} finally {
			output.close();
		}
		return configFile.getAbsolutePath();
	}

	/*
	 * Adds the user with the specified name, password and groups.  
	 */
	public void addUser(String userId, String password, Set<String> groups) {
		StringBuffer value = new StringBuffer(password);
		for (String group : groups) {
			value.append(',').append(group);
		}
		parsedConfig.put(userId, value.toString());
	}

	/**
	 * Adds a user with the specified name, password and groups.
	 */
	public void addUser(String userId, String password, String... groups) {
		StringBuffer value = new StringBuffer(password);

		for (String group : groups) {
			value.append(',').append(group);
		}
		parsedConfig.put(userId, value.toString());
	}

	/**
	 * Obtains a set of all users (String) defined in the config
	 */
	public Set<String> getAllUsers() {
		Set<Object> keys = parsedConfig.keySet();
		Set<String> users = new HashSet<String>(keys.size());
		for (Object key : keys) {
			users.add((String) key);
		}
		return users;
	}

	/**
	 * Obtain the password for the specified user
	 */
	public String getPassword(String userId) {
		String oldValue = (String) parsedConfig.getProperty(userId);
		if (oldValue == null)
			throw new IllegalArgumentException(NLS.bind(
					"The user \"{0}\" does not exist", userId));
		String[] parts = oldValue.split(",");
		return parts[0];
	}

	/**
	 * Get the groups for the specified user.
	 * @return a set of group names (String).
	 */
	private Set<String> getGroups(String userId) {
		String oldValue = (String) parsedConfig.getProperty(userId);
		if (oldValue == null)
			return Collections.emptySet();
		Set<String> groups = new HashSet<String>();
		String[] parts = oldValue.split(",");
		// ignore part[0], the password
		for (int i = 1; i < parts.length; i++) {
			groups.add(parts[i]);
		}
		return groups;
	}

	/**
	 * Change the password for an existing user
	 * @param userId
	 * @param newPassword
	 */
	public void changePassword(String userId, String newPassword) {
		Set<String> groups = getGroups(userId);
		addUser(userId, newPassword, groups);
	}

	/**
	 * Add the specified user to the specified group
	 * @param userId
	 * @param role group name
	 */
	public void addUserToRole(String userId, String role) {
		String password = getPassword(userId);
		Set<String> groups = getGroups(userId);
		groups.add(role);
		addUser(userId, password, groups);
	}

	/**
	 * Remove the user from the specified group
	 * @param userId
	 * @param role group name
	 */
	public void removeUserFromRole(String userId, String role) {
		String password = getPassword(userId);
		Set<String> groups = getGroups(userId);
		groups.remove(role);
		addUser(userId, password, groups);
	}

	/**
	 * Remove the user from the config.
	 * 
	 * @param userId
	 */
	public void removeUser(String userId) {
		parsedConfig.remove(userId);
	}

	/**
	 * Determines whether a user exists.
	 * @param userId the name of the user
	 * @return <code>true</code> if a user with <code>userId</code> exists
	 */
	public boolean userExists(String userId) {
		Set<Object> keys = parsedConfig.keySet();
		for (Object key : keys) {
			if (key.equals(userId)) {
				return true;
			}
		}
		return false;
	}
}
