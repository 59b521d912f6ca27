/*
 * A callback for each change-event feed entry, passed together with its JazzSyndData.
 */
package com.ibm.team.lpa.common.http.client.cache;

import com.sun.syndication.feed.synd.SyndEntry;

public interface ChangeEventListener {
	public void onChangeEvent(SyndEntry entry, JazzSyndData syndData);
}
