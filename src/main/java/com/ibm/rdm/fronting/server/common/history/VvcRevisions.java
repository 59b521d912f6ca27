package com.ibm.rdm.fronting.server.common.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;

/**
 * The revisions of a set of versioned resources (concepts).
 */
public class VvcRevisions {

	private List<VvcRevision> revisions = new ArrayList<VvcRevision>();
	private Set<String> conceptUrls = new LinkedHashSet<String>();

	/**
	 * @return the revisions
	 */
	public List<VvcRevision> getRevisions() {
		return revisions;
	}

	/**
	 * Sets the revisions.
	 * 
	 * @param sortByCreationTime
	 *            whether to put them in the order they were made (a stable sort, so revisions
	 *            made at the same time keep their order); otherwise their order is kept
	 */
	public void setRevisions(List<VvcRevision> revisions, boolean sortByCreationTime) {
		this.revisions = new ArrayList<VvcRevision>(revisions);
		if (sortByCreationTime) {
			Collections.sort(this.revisions, new Comparator<VvcRevision>() {
				public int compare(VvcRevision first, VvcRevision second) {
					return time(first).compareTo(time(second));
				}
			});
		}
	}

	private static Date time(VvcRevision revision) {
		return revision.getCreationTime() == null ? new Date(0) : DateFormatUtil.dateTimeFromXsdString(revision.getCreationTime());
	}

	/**
	 * Sets the versioned resources whose revisions these are.
	 */
	public void setConceptUrls(Set<String> conceptUrls) {
		this.conceptUrls = new LinkedHashSet<String>(conceptUrls);
	}

	/**
	 * @return the URLs of all the revisions, in a new set that the caller may change
	 */
	public Set<String> getAllRevisionUrls() {
		Set<String> urls = new LinkedHashSet<String>();
		for (VvcRevision revision : revisions) {
			urls.add(revision.getRevisionUrl());
		}
		return urls;
	}
}
