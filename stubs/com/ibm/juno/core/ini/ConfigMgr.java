// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.ini;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one {@link ConfigFile} for each file.
 */
public class ConfigMgr {

	public static final ConfigMgr DEFAULT = new ConfigMgr();

	private final Map<String,ConfigFile> files = new ConcurrentHashMap<String,ConfigFile>();

	/** The configuration of the file, the file being created (empty) if it does not exist. */
	public synchronized ConfigFile create(File f) throws IOException {
		String key = f.getCanonicalPath();
		ConfigFile c = files.get(key);
		if (c == null) {
			File dir = f.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists() && !dir.mkdirs())
				throw new IOException("Cannot create directory " + dir);
			if (!f.exists() && !f.createNewFile() && !f.exists())
				throw new IOException("Cannot create file " + f);
			c = new ConfigFile(f);
			files.put(key, c);
		}
		return c;
	}
}
