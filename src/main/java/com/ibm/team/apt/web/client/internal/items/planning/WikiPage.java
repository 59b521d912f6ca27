/*
 * Wraps an AttachedPageDTO as a wiki page attached to a plan. It returns the page's wiki id and
 * source text as stored in the DTO, without changing them.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.team.apt.api.common.planning.IWikiPage;
import com.ibm.team.apt.web.client.internal.dto.AttachedPageDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class WikiPage extends UIItem<AttachedPageDTO> implements IWikiPage {

	public WikiPage(AttachedPageDTO source) {
		super(source);
	}

	public String getWikiId() {
		return fSource.wikiId;
	}

	public String getWikiSource() {
		return fSource.wikiSource;
	}
}
