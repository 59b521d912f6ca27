/*
 * Groups the whole feed into a single unnamed section with no destroyable, since it creates no
 * derived stream.
 */
package com.ibm.team.workitem.viewlets.web.ui.internal.activities;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;

public class FeedByNone extends DojoObject implements IFeedGrouping {

	public IList<SectionDescriptor> create(GroupingContext context) {
		return new ArrayList<SectionDescriptor>()
		.add(new SectionDescriptor()
					.feed(context.feed)
					.name(""));
	}
}
