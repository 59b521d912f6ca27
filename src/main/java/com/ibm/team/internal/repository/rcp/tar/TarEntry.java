package com.ibm.team.internal.repository.rcp.tar;

/**
 * An entry (header) of a tar archive, as the client writes them; the work is done by
 * {@link com.ibm.team.repository.common.internal.content.util.tar.TarEntry}, which this
 * type joins, taking the mode as a long like the other numeric fields.
 */
public class TarEntry extends com.ibm.team.repository.common.internal.content.util.tar.TarEntry {

	private static final long serialVersionUID = 1L;

	public TarEntry(String name, long mode, long userId, long groupId, long size, long lastModTimeInSeconds,
			byte linkFlag, String linkName, String magic, String userName, long devMajor, long devMinor,
			long realSize, long headerOffset) {
		super(name, (int) mode, userId, groupId, size, lastModTimeInSeconds, linkFlag, linkName, magic, userName,
				devMajor, devMinor, realSize, headerOffset);
	}

	/**
	 * Creates an entry with the values of one read by the common tar reader.
	 */
	TarEntry(com.ibm.team.repository.common.internal.content.util.tar.TarEntry entry) {
		super(entry);
	}
}
