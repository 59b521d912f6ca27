// Stand-in for the z/OS system behind the z/OS Java toolkit (JZOS), which no registry serves: the
// catalog of data sets and the DD allocations of this process, kept in a local folder.
package com.ibm.jzos;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The z/OS system as a plain stand-in. Its data sets are kept under a root folder of this machine
 * (system property {@code com.ibm.jzos.root}, else {@code jzos} in the temporary folder): the
 * sequential data set {@code USER.DATA} is the file {@code root/USER.DATA}, the partitioned data
 * set {@code USER.SRC} the folder {@code root/USER.SRC} and its member {@code MBR} the file
 * {@code root/USER.SRC/MBR}. A record is one line of its file. DD allocations are kept for this
 * process, as in an address space.
 */
final class ZosSystem {

	static final String ROOT_PROPERTY = "com.ibm.jzos.root"; //$NON-NLS-1$

	/** Return code of an allocation whose data set does not exist, or of a free of a DD not allocated. */
	static final int RC_NOT_FOUND = 0x04380000;
	/** Return code of a new allocation whose data set is already cataloged. */
	static final int RC_ALREADY_CATALOGED = 0x04100000;
	/** Return code of a command this stand-in does not take (unknown verb or keyword, no DD name). */
	static final int RC_BAD_COMMAND = -1;

	/** One target of a DD: a data set, a member of one, a file of the file system, or nothing (dummy). */
	static final class Target {
		final File file;
		final boolean temporary;

		Target(File file, boolean temporary) {
			this.file = file;
			this.temporary = temporary;
		}
	}

	/** A DD allocation: its targets in concatenation order and the record attributes it was given. */
	static final class Dd {
		final List<Target> targets = new ArrayList<Target>();
		int lrecl;
		String recfm;
	}

	private static final Map<String, Dd> DDS = new LinkedHashMap<String, Dd>();
	private static int nextDdNumber = 1;
	private static int nextTemporary = 1;

	private ZosSystem() {
	}

	static File root() {
		String root = System.getProperty(ROOT_PROPERTY);
		return root != null ? new File(root) : new File(System.getProperty("java.io.tmpdir"), "jzos"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The file that holds a data set name such as USER.SRC or USER.SRC(MBR), quotes already removed. */
	static File dataSetFile(String dsn) {
		String name = dsn.trim().toUpperCase(Locale.US);
		int open = name.indexOf('(');
		if (open > 0 && name.endsWith(")")) { //$NON-NLS-1$
			return new File(new File(root(), name.substring(0, open)), name.substring(open + 1, name.length() - 1));
		}
		return new File(root(), name);
	}

	/** The data set name in a ZFile name: //'USER.DATA' as it is, //DATA with the user's prefix. */
	static String dataSetName(String name) {
		String dsn = name.substring(2);
		if (dsn.startsWith("'")) { //$NON-NLS-1$
			return unquote(dsn);
		}
		if (dsn.startsWith("&&")) { //$NON-NLS-1$
			return dsn;
		}
		return ZUtil.getCurrentUser() + "." + dsn; //$NON-NLS-1$
	}

	static String unquote(String value) {
		String v = value.trim();
		if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) { //$NON-NLS-1$ //$NON-NLS-2$
			v = v.substring(1, v.length() - 1);
		}
		return v;
	}

	/**
	 * The targets a ZFile name stands for: //DD:NAME (or //DD:NAME(MBR)) the DD's, //... a data set,
	 * any other name a file of the file system.
	 */
	static synchronized List<Target> resolve(String name) throws ZFileException {
		if (name.regionMatches(true, 0, "//DD:", 0, 5)) { //$NON-NLS-1$
			String dd = name.substring(5).toUpperCase(Locale.US);
			String member = null;
			int open = dd.indexOf('(');
			if (open > 0 && dd.endsWith(")")) { //$NON-NLS-1$
				member = dd.substring(open + 1, dd.length() - 1);
				dd = dd.substring(0, open);
			}
			Dd allocation = DDS.get(dd);
			if (allocation == null) {
				throw new ZFileException("DD not allocated", name); //$NON-NLS-1$
			}
			if (member == null) {
				return new ArrayList<Target>(allocation.targets);
			}
			List<Target> members = new ArrayList<Target>();
			for (Target t : allocation.targets) {
				members.add(new Target(t.file == null ? null : new File(t.file, member), false));
			}
			return members;
		}
		if (name.startsWith("//")) { //$NON-NLS-1$
			return Collections.singletonList(new Target(dataSetFile(dataSetName(name)), false));
		}
		return Collections.singletonList(new Target(new File(name), false));
	}

	/** The DD allocation a //DD: name stands for, or null. */
	static synchronized Dd ddOf(String name) {
		if (!name.regionMatches(true, 0, "//DD:", 0, 5)) { //$NON-NLS-1$
			return null;
		}
		String dd = name.substring(5).toUpperCase(Locale.US);
		int open = dd.indexOf('(');
		return DDS.get(open > 0 ? dd.substring(0, open) : dd);
	}

	static synchronized boolean ddExists(String dd) {
		return DDS.containsKey(dd.toUpperCase(Locale.US));
	}

	/** A DD name of the system's form SYSnnnnn that is not allocated now. */
	static synchronized String newDdName() {
		String name;
		do {
			name = String.format("SYS%05d", Integer.valueOf(nextDdNumber++)); //$NON-NLS-1$
		} while (DDS.containsKey(name));
		return name;
	}

	/**
	 * Runs a dynamic allocation command: alloc (dd/fi, dsn/da, path, dummy, new/old/shr/mod, dsorg,
	 * dir, dsntype, lrecl, recfm), free (dd/fi) or concat (ddlist). Keywords that only tell the real
	 * system about space, units and messages are taken and have no effect here.
	 */
	static synchronized void bpxwdyn(String command) throws RcException {
		Map<String, String> keys = parse(command);
		String verb = keys.remove(""); //$NON-NLS-1$
		if ("alloc".equals(verb) || "allocate".equals(verb)) { //$NON-NLS-1$ //$NON-NLS-2$
			alloc(command, keys);
		} else if ("free".equals(verb)) { //$NON-NLS-1$
			free(command, keys);
		} else if ("concat".equals(verb)) { //$NON-NLS-1$
			concat(command, keys);
		} else {
			throw new RcException("Unknown command: " + command, RC_BAD_COMMAND); //$NON-NLS-1$
		}
	}

	private static void alloc(String command, Map<String, String> keys) throws RcException {
		String dd = first(keys, "dd", "fi", "ddname"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (dd == null) {
			throw new RcException("No DD name: " + command, RC_BAD_COMMAND); //$NON-NLS-1$
		}
		String dsn = first(keys, "dsn", "da", "dsname"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String path = keys.get("path"); //$NON-NLS-1$
		boolean isNew = keys.containsKey("new"); //$NON-NLS-1$
		Dd allocation = new Dd();
		String lrecl = keys.get("lrecl"); //$NON-NLS-1$
		if (lrecl != null) {
			try {
				allocation.lrecl = Integer.parseInt(lrecl.trim());
			} catch (NumberFormatException e) {
				throw new RcException("Bad lrecl: " + command, RC_BAD_COMMAND); //$NON-NLS-1$
			}
		}
		allocation.recfm = keys.get("recfm"); //$NON-NLS-1$
		if (keys.containsKey("dummy")) { //$NON-NLS-1$
			allocation.targets.add(new Target(null, false));
		} else if (path != null) {
			allocation.targets.add(new Target(new File(unquote(path)), false));
		} else if (dsn == null || unquote(dsn).startsWith("&&")) { //$NON-NLS-1$
			if (!isNew) {
				throw new RcException("No data set: " + command, RC_NOT_FOUND); //$NON-NLS-1$
			}
			File temporary = new File(new File(root(), "&&TEMP"), "SYS" + (nextTemporary++) + "." + dd.toUpperCase(Locale.US)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			create(temporary, isLibrary(keys), command);
			allocation.targets.add(new Target(temporary, true));
		} else {
			File file = dataSetFile(unquote(dsn));
			if (isNew) {
				if (file.exists()) {
					throw new RcException("Data set already cataloged: " + command, RC_ALREADY_CATALOGED); //$NON-NLS-1$
				}
				create(file, isLibrary(keys), command);
			} else {
				boolean member = unquote(dsn).endsWith(")"); //$NON-NLS-1$
				File dataSet = member ? file.getParentFile() : file;
				if (!dataSet.exists()) {
					throw new RcException("Data set not found: " + command, RC_NOT_FOUND); //$NON-NLS-1$
				}
			}
			allocation.targets.add(new Target(file, false));
		}
		DDS.put(dd.toUpperCase(Locale.US), allocation);
	}

	private static boolean isLibrary(Map<String, String> keys) {
		String dsorg = keys.get("dsorg"); //$NON-NLS-1$
		String dsntype = keys.get("dsntype"); //$NON-NLS-1$
		return (dsorg != null && dsorg.trim().equalsIgnoreCase("po")) || keys.containsKey("dir") //$NON-NLS-1$ //$NON-NLS-2$
				|| (dsntype != null && (dsntype.trim().equalsIgnoreCase("library") || dsntype.trim().equalsIgnoreCase("pds"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void create(File file, boolean library, String command) throws RcException {
		File parent = file.getParentFile();
		try {
			if (parent != null) {
				parent.mkdirs();
			}
			if (library ? !file.mkdir() : !file.createNewFile()) {
				throw new RcException("Data set not created: " + command, RC_ALREADY_CATALOGED); //$NON-NLS-1$
			}
		} catch (IOException e) {
			RcException rce = new RcException("Data set not created: " + command, RC_NOT_FOUND); //$NON-NLS-1$
			rce.initCause(e);
			throw rce;
		}
	}

	private static void free(String command, Map<String, String> keys) throws RcException {
		String dd = first(keys, "dd", "fi", "ddname"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (dd == null) {
			throw new RcException("No DD name: " + command, RC_BAD_COMMAND); //$NON-NLS-1$
		}
		Dd allocation = DDS.remove(dd.toUpperCase(Locale.US));
		if (allocation == null) {
			throw new RcException("DD not allocated: " + command, RC_NOT_FOUND); //$NON-NLS-1$
		}
		for (Target t : allocation.targets) {
			if (t.temporary) {
				delete(t.file);
			}
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static void concat(String command, Map<String, String> keys) throws RcException {
		String list = keys.get("ddlist"); //$NON-NLS-1$
		if (list == null) {
			throw new RcException("No DD list: " + command, RC_BAD_COMMAND); //$NON-NLS-1$
		}
		List<String> names = new ArrayList<String>();
		for (String dd : list.split(",")) { //$NON-NLS-1$
			String name = dd.trim().toUpperCase(Locale.US);
			if (!DDS.containsKey(name)) {
				throw new RcException("DD not allocated: " + command, RC_NOT_FOUND); //$NON-NLS-1$
			}
			names.add(name);
		}
		Dd first = DDS.get(names.get(0));
		for (String name : names.subList(1, names.size())) {
			first.targets.addAll(DDS.remove(name).targets);
		}
	}

	private static String first(Map<String, String> keys, String... names) {
		for (String name : names) {
			String value = keys.get(name);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * The verb (under the key "") and keywords of a command: key(value) gives the value, a bare
	 * keyword an empty value. Keys are lower-cased; values keep their case and quotes.
	 */
	static Map<String, String> parse(String command) throws RcException {
		Map<String, String> keys = new LinkedHashMap<String, String>();
		int i = 0;
		int n = command.length();
		while (i < n) {
			while (i < n && Character.isWhitespace(command.charAt(i))) {
				i++;
			}
			int start = i;
			while (i < n && !Character.isWhitespace(command.charAt(i)) && command.charAt(i) != '(') {
				i++;
			}
			if (start == i) {
				if (i < n) {
					throw new RcException("Bad command: " + command, RC_BAD_COMMAND); //$NON-NLS-1$
				}
				break;
			}
			String key = command.substring(start, i).toLowerCase(Locale.US);
			String value = ""; //$NON-NLS-1$
			if (i < n && command.charAt(i) == '(') {
				int depth = 0;
				boolean quoted = false;
				int valueStart = i + 1;
				for (; i < n; i++) {
					char c = command.charAt(i);
					if (c == '\'') {
						quoted = !quoted;
					} else if (!quoted && c == '(') {
						depth++;
					} else if (!quoted && c == ')' && --depth == 0) {
						break;
					}
				}
				if (i >= n) {
					throw new RcException("Unbalanced parentheses: " + command, RC_BAD_COMMAND); //$NON-NLS-1$
				}
				value = command.substring(valueStart, i);
				i++;
			}
			if (keys.isEmpty()) {
				keys.put("", key); //$NON-NLS-1$
			} else {
				keys.put(key, value);
			}
		}
		if (keys.isEmpty()) {
			throw new RcException("Empty command", RC_BAD_COMMAND); //$NON-NLS-1$
		}
		return keys;
	}
}
