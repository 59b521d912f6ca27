package com.ibm.team.workitem.web.client.internal.feed;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;

/**
 * Orders activities newest first by their published time, as the feed engine keeps them (index 0
 * is the newest entry). Activities published at the same time compare equal.
 */
public class ActivityComparator extends DojoObject implements JSArrays.IComparator<Activity> {

	public int compare(Activity a, Activity b) {
		if (b.isBefore(a)) {
			return -1;
		}
		if (a.isBefore(b)) {
			return 1;
		}
		return 0;
	}
}
