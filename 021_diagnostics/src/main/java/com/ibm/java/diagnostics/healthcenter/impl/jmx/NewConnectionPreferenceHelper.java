package com.ibm.java.diagnostics.healthcenter.impl.jmx;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallingPreferenceInitalizer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Stack;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Stores the host, port and scan flag as preferences. Recent hosts are kept under keys
 * classHostname0..9, with index 0 the oldest and the highest index the most recent.
 */
public class NewConnectionPreferenceHelper extends PreferencesHelper {
	private static final String[] STRING_TEMPLATE_ARRAY = new String[0];
	private static final String LOCALHOST = "localhost";

	/*
	 * Pre-defined preference names 
	 */
	private static final String DO_SCAN_PREFERENCE_NAME = "NewConnectionPreferenceHelper.classScan"; //$NON-NLS-1$
	private static final String HOSTNAME_PREFERENCE_NAME = "NewConnectionPreferenceHelper.classHostname"; //$NON-NLS-1$
	
	// Name for the zeroth element of the host stack 
	private static final String FIRST_HOSTNAME_PREFERENCE_NAME = 
		HOSTNAME_PREFERENCE_NAME + "0"; //$NON-NLS-1$
		
	private static final String PORT_PREFERENCE_NAME = "NewConnectionPreferenceHelper.classPort"; //$NON-NLS-1$

	// Simple trace method
	private static final Logger TRACE = LogFactory
			.getTrace(NewConnectionPreferenceHelper.class);

	private static final String PORT_SYSTEM_PROPERTY = "com.ibm.java.diagnostics.healthcenter.port"; //$NON-NLS-1$
	private static final String HOSTNAME_SYSTEM_PROPERTY = "com.ibm.java.diagnostics.healthcenter.hostname"; //$NON-NLS-1$
	private static final int MAXIMUM_HOST_LIST_SIZE = 10;

	{
		// Runs on every construction, before the constructor body. Defaults are written only when
		// no port preference is stored yet.
		instantiatePreferences();
		initializeDefaultPreferences();
	}
	
	public NewConnectionPreferenceHelper(){
		
	}
	
	public int getPort() {
		int port = 0;

		// A system property overrides the stored port. An unparsable property falls back to the
		// stored value, and the result is 0 if nothing is stored.
		String portProperty = System.getProperty(PORT_SYSTEM_PROPERTY);
		if (portProperty != null) {
			try {
				port = Integer.parseInt(portProperty);
			} catch (NumberFormatException e) {
				TRACE.warning(e.toString());
				port = preferences.getInt(PORT_PREFERENCE_NAME, 0);
			}
		} else {
			port = preferences.getInt(PORT_PREFERENCE_NAME, 0);
		}

		return port;
	}

	public String getHostName() {
		// A system property overrides the stored host. Otherwise the most recent host is used, and
		// peek cannot fail because getHostStack never returns an empty stack.
		String hostname = System.getProperty(HOSTNAME_SYSTEM_PROPERTY);

		if (hostname == null) {
			Stack<String> hostStack = getHostStack();
			// The top of the stack is the most recently used
			hostname = hostStack.peek();
		}

		return hostname;
	}

	protected Preferences instantiatePreferences(){
		MarshallingPreferenceInitalizer preferenceInit = MarshallingPreferenceInitalizer.getInstance();
		return preferenceInit.getPreferences();
	}
	
	public void setHostName(String hostname) {
		/*
		 * A stack containing a list of recently used hosts
		 *  - most recently used at the top
		 */
		Stack<String> hostStack = getHostStack();

		// A host used again is moved to the top instead of being listed twice.
		if (hostStack.contains(hostname)) {
			// Last time this host was used is now
			hostStack.remove(hostname);
		}

		// Now, push this host to the top of the stack
		hostStack.push(hostname);

		// Is this stack too big?
		if (hostStack.size() > MAXIMUM_HOST_LIST_SIZE) {
			// Yes, so remove the oldest
			hostStack.remove(0);
		}

		// Now, write out the list of most recently used hosts
		for (int i = 0; i < hostStack.size(); i++) {
			// Key 0 gets the oldest host. With 10 hosts stored, a new host pushes out the one at
			// key 0 and the rest shift down by one.
			String preferenceName = HOSTNAME_PREFERENCE_NAME + i;
			preferences.put(preferenceName, hostStack.get(i));
		}

	}

	public void setPort(int port) {
		preferences.putInt(PORT_PREFERENCE_NAME, port);
	}

	public boolean getDoAutoScan() {
		return preferences.getBoolean(DO_SCAN_PREFERENCE_NAME, true);
	}

	public String[] getRecentHosts() {
		Stack<String> hostStack = getHostStack();
		// The stack is a fresh copy, so reversing it leaves the stored order alone. The result
		// lists the most recent host first.
		Collections.reverse(hostStack);
		// Most recently asked first
		return hostStack.toArray(STRING_TEMPLATE_ARRAY);
	}

	public void setDoAutoScan(boolean doAutoScan) {
		preferences.putBoolean(DO_SCAN_PREFERENCE_NAME, doAutoScan);
	}

	private Stack<String> getHostStack() {

		Stack<String> hostStack = new Stack<String>();
		// Reads at most 10 keys and skips missing ones. If a host appears twice, only its first
		// (older) position is kept.
		for (int i = 0; i < MAXIMUM_HOST_LIST_SIZE; i++) {
			String preferenceName = HOSTNAME_PREFERENCE_NAME + i;
			Object hostnameObject = preferences.get(preferenceName, null);

			// Preferences.get returns a String or the null default, so this acts as a null check.
			final boolean isHostnameNotNull = hostnameObject instanceof String;
			if (isHostnameNotNull) {
				String hostname = (String) hostnameObject;
				if (!hostStack.contains(hostname)) {
					hostStack.push(hostname);
				}

			} else {
				if (hostnameObject != null) {
					// Corruption!?
					String warningMessage = MessageFormat.format(Messages
							.getString("NewConnectionPreferenceHelper.corrupted.preferences"), hostnameObject); //$NON-NLS-1$
					TRACE.warning(warningMessage);
				}
			}
		}

		// Do we have anything?
		if (hostStack.isEmpty()) {
			// No! So push some default values for good measure
			hostStack = initialiseDefaultHostList();
		}

		return hostStack;
	}

	/**
	 * Used only when nothing is stored. The default is not written back until setHostName is
	 * called.
	 */
	private static Stack<String> initialiseDefaultHostList() {
		Stack<String> hostStack = new Stack<String>();
		/*
		 * Preference doesn't exist so use the local host name
		 */
		try {
			hostStack.push(InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException exception) {
			hostStack.push(LOCALHOST);
		}
		return hostStack;
	}

	/**
	 * Applies the defaults to a given node: port 1972, the local host name at key 0, and scan on.
	 * A stored port of -1 is treated as never initialised.
	 */
	public static void initializeDefaults(Preferences preferences) {
		/*
		 * We'll use setting the port property as the indication that the
		 * default values have never been set
		 */
		if (preferences.getInt(PORT_PREFERENCE_NAME, -1) == -1) {
			preferences
					.putInt(PORT_PREFERENCE_NAME, 1972);

			// Guess the local host name, falling back to localhost
			try {
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME,
						InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException exception) {
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME, LOCALHOST);
			}

			preferences.putBoolean(DO_SCAN_PREFERENCE_NAME, true);
		}
	}
	
	/**
	 * Same defaults and the same -1 test as initializeDefaults, applied to this helper's own node.
	 */
	@Override
	public void initializeDefaultPreferences() {
		/*
		 * We'll use setting the port property as the indication that the
		 * default values have never been set
		 */
		if (preferences.getInt(PORT_PREFERENCE_NAME, -1) == -1) {
			preferences
					.putInt(PORT_PREFERENCE_NAME, 1972);

			// Guess the local host name, falling back to localhost
			try {
				String hostName = InetAddress.getLocalHost().getHostName();
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME, hostName);
			} catch (UnknownHostException exception) {
				preferences.put(FIRST_HOSTNAME_PREFERENCE_NAME, LOCALHOST);
			}

			preferences.putBoolean(DO_SCAN_PREFERENCE_NAME, true);
		}
	}

	/**
	 * This method clears the preferences
	 * The change to the preferences is immediate.
	 */
	public void clear() {
		// Removes every key in this node, recent hosts included. Afterwards getHostStack falls
		// back to the local host name until a host is saved again.
		try {
			preferences.clear();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
}
