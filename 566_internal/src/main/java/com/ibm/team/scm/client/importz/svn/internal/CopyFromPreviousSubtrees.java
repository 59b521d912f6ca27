/*
 * Tracks, per source revision, which repository paths were used as copy sources and the latest
 * revision that copied from that source revision. Copies are fed in through recordCopy, the table
 * is saved with write and restored with loadSubtreesOfInterest, and loading also merges in the
 * copies that the starting baseline does not cover. getPaths and getLastReferenceRevision then
 * answer, for a given revision, which paths were copied from it and up to which revision it was
 * still referenced.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maintains a list of the subtrees that have been copied or branched
 * from.
 */
public class CopyFromPreviousSubtrees {

	/**
	 * Groups the copy-source paths taken from one revision; revision is also the key it is stored
	 * under in subtreesOfInterest, and the path set drops duplicate paths.
	 */
	private static class SubtreeDescriptor {
		private final long revision;
		private final Set<String> paths;
		private long lastReferenceRevision;
		
		public SubtreeDescriptor(long copyFromRevision, long lastAccessRevision) {
			this.revision = copyFromRevision;
			this.lastReferenceRevision = lastAccessRevision;
			this.paths = new HashSet<String>();
		}
		public long getRevision() {
			return revision;
		}
		public Collection<String> getPaths() {
			return paths;
		}
		public void add(String copyFromPath) {
			paths.add(copyFromPath);
		}
		public long getLastReferenceRevision() {
			return lastReferenceRevision;
		}
		/**
		 * Only ever raises the value: with 50 stored, passing 40 keeps 50 and passing 60 stores
		 * 60, so the order in which references arrive does not matter.
		 */
		public void adjustLastReferenceRevision(long lastReferenceRevision) {
			if (lastReferenceRevision > this.lastReferenceRevision) {
				this.lastReferenceRevision = lastReferenceRevision;
			}
		}
		/**
		 * Writes one value per line: revision, last reference revision, path count, then each
		 * path; loadDescriptor reads them back in this order, so the two must change together.
		 */
		public void write(PrintStream stream) {
			stream.println(revision);
			stream.println(lastReferenceRevision);
			stream.println(paths.size());
			for (String path : paths) {
				stream.println(path);
			}
		}
	}
	private Map<Long, SubtreeDescriptor> subtreesOfInterest;
	
	public CopyFromPreviousSubtrees() {
		subtreesOfInterest = new HashMap<Long, SubtreeDescriptor>();
	}

	/**
	 * The archive holds a count line followed by that many descriptors; a stream with no first
	 * line loads nothing. Baseline copies are merged in even when no archive entry exists.
	 */
	public static CopyFromPreviousSubtrees loadSubtreesOfInterest(SVNDumpFileImportData importData) throws IOException {
		CopyFromPreviousSubtrees result = new CopyFromPreviousSubtrees();
		if (importData.hasArchivedContentFor("subtrees.txt.gz")) {
			InputStream in = importData.getArchiveInputStream("subtrees.txt.gz");
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				if (Activator.DEBUG_COPIES) {
					System.out.println("===Starting to read subtrees");
				}
				String line = reader.readLine();
				if (line != null) {
					int count = Integer.parseInt(line);
					for (int i=0; i<count; i++) {
						SubtreeDescriptor desc = loadDescriptor(reader);
						result.add(desc);
					}
				}
				if (Activator.DEBUG_COPIES) {
					System.out.println("===Subtrees read");
				}
			} finally {
				// Close failures are swallowed so that an exception thrown while parsing is not
				// replaced by one from close.
				try {
					in.close();
				} catch (IOException exception) {
					// ignore
				}		
			}
		}
		result.updateForBaseline(importData);
		return result;
	}
	
	/**
	 * Expects exactly the layout write produced; a missing or non-numeric line makes
	 * Long.parseLong or Integer.parseInt throw NumberFormatException rather than IOException.
	 */
	private static SubtreeDescriptor loadDescriptor(BufferedReader reader) throws IOException {
		long revision = Long.parseLong(reader.readLine());
		long lastAccessRevision = Long.parseLong(reader.readLine());
		SubtreeDescriptor desc = new SubtreeDescriptor(revision, lastAccessRevision);
		int count = Integer.parseInt(reader.readLine());
		for (int i=0; i<count; i++) {
			desc.add(reader.readLine());
		}
		return desc;
	}
	
	/**
	 * Skipped when there is no starting baseline or the base revision is not positive; otherwise
	 * the unbaselined copy paths join the descriptor for the base revision, and its last reference
	 * revision is raised to the newest last-access revision among the target tags.
	 */
	private void updateForBaseline(SVNDumpFileImportData importData) {
		long baseRevision = importData.getBaseRevision();
		if (importData.getStartingBaseline() == null || baseRevision <= 0) {
			return;
		}
		Set<String> paths = importData.getUnbaselinedCopies();
		SubtreeDescriptor desc = subtreesOfInterest.get(baseRevision);
		long lastReferenceRevision = getLastReferenceRevision(importData.getTargetTags());
		if (desc == null) {
			desc = new SubtreeDescriptor(baseRevision, lastReferenceRevision);
			add(desc);
		} else {
			desc.adjustLastReferenceRevision(lastReferenceRevision);
		}
		for (String path : paths) {
			desc.add(path);
		}
	}

	/**
	 * Returns 0 when targetTags is empty or every tag reports a revision of 0 or below.
	 */
	private long getLastReferenceRevision(Collection<SVNBranchOrTag> targetTags) {
		long lastReferenceRevision = 0;
		for (SVNBranchOrTag bot : targetTags) {
			long rev = bot.getLastAccessRevision();
			if (rev > lastReferenceRevision) {
				lastReferenceRevision = rev;
			}
		}
		return lastReferenceRevision;
	}

	private void add(SubtreeDescriptor desc) {
		subtreesOfInterest.put(desc.getRevision(), desc);
	}

	public Collection<String> getPaths(long revision) {
		SubtreeDescriptor desc = subtreesOfInterest.get(revision);
		if (desc != null) {
			return desc.getPaths();
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Descriptors are written in ascending revision order, so the output does not depend on
	 * HashMap iteration order.
	 */
	public void write(PrintStream stream) {
		Set<Long> keySet = subtreesOfInterest.keySet();
		List<Long> list = new ArrayList<Long>();
		list.addAll(keySet);
		Collections.sort(list);
		stream.println(keySet.size());
		for (Long integer : list) {
			SubtreeDescriptor subtree = subtreesOfInterest.get(integer);
			subtree.write(stream);
		}
	}

	public boolean isEmpty() {
		return subtreesOfInterest.isEmpty();
	}

	/**
	 * Keyed by the source revision, not the copying one: copying /trunk@100 at r120 and
	 * /branches/x@100 at r130 leaves one descriptor for 100 holding both paths, with last
	 * reference 130.
	 */
	public void recordCopy(long revision, String copyFromPath, long copyFromRevision) {
		SubtreeDescriptor subtreeDescriptor = subtreesOfInterest.get(copyFromRevision);
		if (subtreeDescriptor == null) {
			subtreeDescriptor = new SubtreeDescriptor(copyFromRevision, revision);
			subtreesOfInterest.put(copyFromRevision, subtreeDescriptor);
		} else {
			subtreeDescriptor.adjustLastReferenceRevision(revision);
		}
		subtreeDescriptor.add(copyFromPath);
	}

	/**
	 * Returns -1 when nothing has been recorded as copied from revision.
	 */
	public long getLastReferenceRevision(long revision) {
		SubtreeDescriptor desc = subtreesOfInterest.get(revision);
		if (desc != null) {
			return desc.getLastReferenceRevision();
		} else {
			return -1;
		}
	}
}
