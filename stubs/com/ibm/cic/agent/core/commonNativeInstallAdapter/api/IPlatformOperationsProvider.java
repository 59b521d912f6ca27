// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.commonNativeInstallAdapter.api;

import org.eclipse.core.runtime.CoreException;

/**
 * Native operations of the platform the agent runs on: reading the Windows registry.
 * A key is written in full, hive first ("HKEY_LOCAL_MACHINE\SOFTWARE\..."); in regRead its last
 * part names the value.
 */
public interface IPlatformOperationsProvider {

	/** Flag: read the 64-bit view of the registry. */
	int KEY_WOW64_64KEY = 0x100;

	/** Flag: read the 32-bit view of the registry. */
	int KEY_WOW64_32KEY = 0x200;

	/**
	 * The data of the value, or null when the key or the value does not exist.
	 * @throws CoreException when the registry cannot be read (there is none on this platform)
	 */
	String regRead(String key) throws CoreException;

	/**
	 * As {@link #regRead(String)}, in the registry view the flags name (KEY_WOW64_64KEY or
	 * KEY_WOW64_32KEY; 0 for the default view).
	 */
	String regRead(String key, int flags) throws CoreException;

	/**
	 * The names of the subkeys right under the key, or null when the key does not exist.
	 * @param kind the caller's kind of listing; every kind lists the direct subkeys here
	 * @param flags the registry view, as in {@link #regRead(String, int)}
	 */
	String[] regGetSubkeys(String key, int kind, int flags) throws CoreException;
}
