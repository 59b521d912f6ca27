/*
 * Reads the loginInfoUIProvider extension point into descriptors and keeps them in a map keyed by
 * provider class name as extensions are added or removed. Lookup by provider class name goes
 * through the map. Lookup by login-info class name scans the list from getDescriptors(). The
 * default is the descriptor whose provider is the user-and-password part, cached after it is first
 * found.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class LoginInfoUIProviderExtensionReader extends
		ExtensionRegistryReader<LoginInfoUIProviderElementDescriptor> {

	private static final String EXTENSION_POINT_ID = "loginInfoUIProvider";

	private LoginInfoUIProviderElementDescriptor defaultDescriptor = null;

	/**
	 * Keyed by provider class name, so a later extension with the same provider class replaces the
	 * earlier entry.
	 */
	private Map<String, LoginInfoUIProviderElementDescriptor> descriptors = new HashMap<String, LoginInfoUIProviderElementDescriptor>();

	public static final LoginInfoUIProviderExtensionReader INSTANCE = new LoginInfoUIProviderExtensionReader();

	protected LoginInfoUIProviderExtensionReader() {
		super("com.ibm.team.process.rcp.ui", EXTENSION_POINT_ID); //$NON-NLS-1$
	}

	/**
	 * Returns a new list, so changing it leaves the map untouched.
	 */
	public List<String> getIDs() {
		return new ArrayList<>(descriptors.keySet());
	}

	public LoginInfoUIProviderElementDescriptor getDescriptor(String id) {
		return descriptors.get(id);
	}

	public LoginInfoUIProviderElementDescriptor getDescriptorForLoginID(
			String id) {
		List<LoginInfoUIProviderElementDescriptor> descriptors = getDescriptors();
		for (LoginInfoUIProviderElementDescriptor descriptor : descriptors) {
			// Calls equals on id, so a null id throws NullPointerException; the first matching
			// descriptor is returned.
			if (id.equals(descriptor.getLoginInfoClassName())) {
				return descriptor;
			}
		}
		return null;
	}

	public LoginInfoUIProviderElementDescriptor getDefaultDescriptor() {
		// The loop has no break, so the last match wins; when nothing matches, the field stays
		// null and the scan repeats on every call.
		if (defaultDescriptor == null) {
			List<LoginInfoUIProviderElementDescriptor> descriptors = getDescriptors();
			String defaultClassName = UserAndPassLoginInfoUIPart.class
					.getName();
			for (LoginInfoUIProviderElementDescriptor descriptor : descriptors) {
				if (defaultClassName.equals(descriptor
						.getProviderClassName())) {
					this.defaultDescriptor = descriptor;
				}
			}
		}
		return defaultDescriptor;
	}

	protected LoginInfoUIProviderElementDescriptor handleExtensionAdded(
			IConfigurationElement element) throws Exception {
		LoginInfoUIProviderElementDescriptor d = new LoginInfoUIProviderElementDescriptor(
				element);
		descriptors.put(d.getProviderClassName(), d);
		return d;
	}

	protected void handleExtensionRemoved(IConfigurationElement element,
			LoginInfoUIProviderElementDescriptor descriptor) throws Exception {
		// Uses the same key as handleExtensionAdded.
		descriptors.remove(descriptor.getProviderClassName());
	}
}
