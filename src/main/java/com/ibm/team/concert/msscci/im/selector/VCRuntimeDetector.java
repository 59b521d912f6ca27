/*
 * Detects Visual C++ runtimes for the install check by reading a redistributable's Installed value
 * from the 32-bit registry view. Only the 2010 x86 package is required and reported: the
 * requirements text names it, completeness equals its detection, and the available list contains
 * it or is null.
 */
package com.ibm.team.concert.msscci.im.selector;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.PlatformOperationsProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class VCRuntimeDetector implements IVCRuntimeDetector {

	public static String VCRuntime2008 = "Visual C++ 2008 Redistributable package";
	public static String VCRuntime2008SP1 = "Visual C++ 2008 SP1 Redistributable package";
	public static String VCRuntime2010 = "Visual C++ 2010 x86 Redistributable package";
	private String ARCH_X86 = "x86";

	/**
	 * Each required runtime is one line ending in a newline, so callers can append the text
	 * directly.
	 */
	public String GetVCRuntimeRequirements() {
		String Message = "";

		Message += VCRuntime2010 + "\n";
		return Message;
	}

	/**
	 * Any detection failure, such as a non-numeric registry value, is printed and treated as not
	 * installed.
	 */
	public boolean AreAllRuntimesInstalled() {
		try {
			boolean isVC2010 = isVC2010Installed();
			return isVC2010;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null both when nothing is detected and when detection throws, never an empty string.
	 */
	public String GetAvailableVCRuntimes() {
		String AvailableRuntimes = "";
		try {
			if (isVC2010Installed())
				AvailableRuntimes += VCRuntime2010 + "\n";
		} catch (Exception e) {
			return null;
		}
		if (AvailableRuntimes.equals(""))
			return null;
		return AvailableRuntimes;
	}

	/**
	 * Value "1" means installed; a missing value or any other integer such as 0 gives false, while
	 * non-numeric text becomes a CoreException carrying the parse message.
	 */
	public boolean isVC2010Installed() throws CoreException {
		String vcInstallRegKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\VisualStudio\\10.0\\VC\\VCRedist\\"
				+ ARCH_X86 + "\\Installed";
		String value = ReadRegKey32(vcInstallRegKey);
		if (value == null)
			return false;
		try {
			int installed = Integer.parseInt(value);
			if (installed != 1)
				return false;
			else
				return true;
		} catch (NumberFormatException e) {
			IStatus status = new Status(IStatus.ERROR, Util.PLUGIN_ID, e
					.getMessage());
			throw new CoreException(status);
		}
	}

	// Reads the key from the 32-bit registry view
	private static String ReadRegKey32(String regkey) throws CoreException {

		IPlatformOperationsProvider provider = PlatformOperationsProvider
				.getProvider();
		return provider.regRead(regkey, 512);
	}
}
