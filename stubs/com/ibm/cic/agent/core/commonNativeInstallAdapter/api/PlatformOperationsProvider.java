// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.commonNativeInstallAdapter.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The platform operations of the machine the agent runs on. The registry is read with the
 * Windows "reg" command; on other systems there is none, and reading it fails with a
 * CoreException. The Windows release is told by the os.name system property.
 */
public class PlatformOperationsProvider implements IPlatformOperationsProvider {

	private static final String PLUGIN_ID = "com.ibm.cic.agent.core"; //$NON-NLS-1$

	private static final PlatformOperationsProvider INSTANCE = new PlatformOperationsProvider();

	protected PlatformOperationsProvider() {
	}

	public static IPlatformOperationsProvider getProvider() {
		return INSTANCE;
	}

	private static String osName() {
		return System.getProperty("os.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static boolean isWindows() {
		return osName().toLowerCase(Locale.ENGLISH).startsWith("windows"); //$NON-NLS-1$
	}

	/**
	 * True when the operating system is 64-bit, even when this Java is a 32-bit one.
	 */
	public static boolean is64BitOs() {
		if (isWindows()) {
			String wow = System.getenv("PROCESSOR_ARCHITEW6432"); //$NON-NLS-1$
			String arch = System.getenv("PROCESSOR_ARCHITECTURE"); //$NON-NLS-1$
			return (wow != null && wow.contains("64")) || (arch != null && arch.contains("64")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return System.getProperty("os.arch", "").contains("64"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * True when this process runs with administrator rights: on Windows when "net session" (which
	 * needs them) succeeds, elsewhere when the user id is 0.
	 */
	public static boolean isAdministrator() {
		try {
			if (isWindows()) {
				return run("net", "session").exitCode == 0; //$NON-NLS-1$ //$NON-NLS-2$
			}
			Result id = run("id", "-u"); //$NON-NLS-1$ //$NON-NLS-2$
			return id.exitCode == 0 && !id.lines.isEmpty() && "0".equals(id.lines.get(0).trim()); //$NON-NLS-1$
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean isWindowsXP() {
		return osName().equals("Windows XP"); //$NON-NLS-1$
	}

	public static boolean isWindowsVista() {
		return osName().equals("Windows Vista"); //$NON-NLS-1$
	}

	public static boolean isWindows7() {
		return osName().equals("Windows 7"); //$NON-NLS-1$
	}

	public static boolean isWindows8() {
		return osName().startsWith("Windows 8"); //$NON-NLS-1$
	}

	public static boolean isWindows2003Server() {
		return osName().equals("Windows 2003") || osName().equals("Windows Server 2003"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isWindows2008Server() {
		return osName().equals("Windows Server 2008"); //$NON-NLS-1$
	}

	public static boolean isWindows2008ServerR2() {
		return osName().equals("Windows Server 2008 R2"); //$NON-NLS-1$
	}

	public static boolean isWindows2012Server() {
		return osName().startsWith("Windows Server 2012"); //$NON-NLS-1$
	}

	public String regRead(String key) throws CoreException {
		return regRead(key, 0);
	}

	public String regRead(String key, int flags) throws CoreException {
		int cut = key.lastIndexOf('\\');
		if (cut < 0) {
			throw error("Not a registry value: " + key, null); //$NON-NLS-1$
		}
		String path = key.substring(0, cut);
		String name = key.substring(cut + 1);
		Result result = reg(flags, "query", path, "/v", name); //$NON-NLS-1$ //$NON-NLS-2$
		if (result.exitCode != 0) {
			return null;
		}
		// A value line: four spaces, the name, the type (REG_SZ, REG_DWORD ...), the data.
		for (String line : result.lines) {
			String trimmed = line.trim();
			if (!trimmed.regionMatches(true, 0, name, 0, name.length())) {
				continue;
			}
			String rest = trimmed.substring(name.length()).trim();
			if (!rest.startsWith("REG_")) { //$NON-NLS-1$
				continue;
			}
			int space = indexOfWhitespace(rest);
			if (space < 0) {
				return ""; //$NON-NLS-1$
			}
			String type = rest.substring(0, space);
			String data = rest.substring(space).trim();
			if (("REG_DWORD".equals(type) || "REG_QWORD".equals(type)) && data.startsWith("0x")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return Long.toString(Long.parseLong(data.substring(2), 16));
			}
			return data;
		}
		return null;
	}

	public String[] regGetSubkeys(String key, int kind, int flags) throws CoreException {
		Result result = reg(flags, "query", key); //$NON-NLS-1$
		if (result.exitCode != 0) {
			return null;
		}
		String prefix = key.endsWith("\\") ? key : key + "\\"; //$NON-NLS-1$ //$NON-NLS-2$
		List<String> names = new ArrayList<String>();
		for (String line : result.lines) {
			String trimmed = line.trim();
			if (trimmed.length() > prefix.length() && trimmed.regionMatches(true, 0, prefix, 0, prefix.length())) {
				names.add(trimmed.substring(prefix.length()));
			}
		}
		return names.toArray(new String[names.size()]);
	}

	private static int indexOfWhitespace(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (Character.isWhitespace(s.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

	private static Result reg(int flags, String... args) throws CoreException {
		if (!isWindows()) {
			throw error("There is no Windows registry on " + osName(), null); //$NON-NLS-1$
		}
		List<String> command = new ArrayList<String>();
		command.add("reg"); //$NON-NLS-1$
		for (String arg : args) {
			command.add(arg);
		}
		if ((flags & KEY_WOW64_64KEY) != 0) {
			command.add("/reg:64"); //$NON-NLS-1$
		} else if ((flags & KEY_WOW64_32KEY) != 0) {
			command.add("/reg:32"); //$NON-NLS-1$
		}
		try {
			return run(command.toArray(new String[command.size()]));
		} catch (IOException e) {
			throw error("Cannot read the registry", e); //$NON-NLS-1$
		}
	}

	private static CoreException error(String message, Throwable cause) {
		return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, message, cause));
	}

	private static final class Result {
		int exitCode;
		final List<String> lines = new ArrayList<String>();
	}

	private static Result run(String... command) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.redirectErrorStream(true);
		Process process = builder.start();
		Result result = new Result();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				result.lines.add(line);
			}
		} finally {
			reader.close();
		}
		try {
			result.exitCode = process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			process.destroy();
			throw new IOException("Interrupted while running " + command[0], e); //$NON-NLS-1$
		}
		return result;
	}
}
