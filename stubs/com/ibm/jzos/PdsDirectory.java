// Stand-in for com.ibm.jzos.PdsDirectory of the z/OS Java toolkit (JZOS), which no registry serves.
package com.ibm.jzos;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The directory of a partitioned data set (see {@link ZosSystem}): its members in name order.
 */
public class PdsDirectory {

	/** One member of the directory. */
	public static class MemberInfo {
		private final String name;

		MemberInfo(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private final List<MemberInfo> members = new ArrayList<MemberInfo>();

	/** Reads the directory of a partitioned data set, named as for {@link ZFile}, e.g. //'USER.SRC'. */
	public PdsDirectory(String name) throws IOException {
		File dir = ZosSystem.resolve(name).get(0).file;
		String[] names = dir == null ? null : dir.list();
		if (names == null) {
			throw new ZFileException("Not a partitioned data set", name); //$NON-NLS-1$
		}
		Arrays.sort(names);
		for (String member : names) {
			members.add(new MemberInfo(member));
		}
	}

	public Iterator<MemberInfo> iterator() {
		return members.iterator();
	}
}
