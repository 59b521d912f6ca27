/*
 * Adds profile-specific link handling to LCListEntry. Links carrying an image relation or one of
 * the per-service relations become named properties such as image, vCardUrl or activitiesUrl. Any
 * link that matches none of them falls back to the base handling of alternate and edit links.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

public abstract class LCProfileBase extends LCListEntry {

	public LCProfileBase(XmlNode entry, XmlNamespaceManager nsmng, String entryType) throws Exception {
		super(entry, nsmng, entryType);
	}

	@Override
	protected void setLink(EntryLink link) {
		if("http://www.ibm.com/xmlns/prod/sn/image".equals(link.getRel()) && //$NON-NLS-1$
				"image".equals(link.getType())) { //$NON-NLS-1$
			addProperty("image", link.getHref()); //$NON-NLS-1$
		} else if("alternate".equals(link.getRel()) && "text/directory".equals(link.getType()) &&
				!JTextUtil.IsNullOrEmpty(link.getHref())) { //$NON-NLS-1$
			addProperty("vCardUrl", link.getHref()); //$NON-NLS-1$
		} else if("related".equals(link.getRel()) && "text/html".equals(link.getType()) &&
				!JTextUtil.IsNullOrEmpty(link.getHref())) { //$NON-NLS-1$
			addProperty("url", link.getHref()); //$NON-NLS-1$
		} else if("http://www.ibm.com/xmlns/prod/sn/service/activities".equals(link.getRel()) && //$NON-NLS-1$
				"text/html".equals(link.getType()) && //$NON-NLS-1$
				!JTextUtil.IsNullOrEmpty(link.getHref())) { //$NON-NLS-1$
			addProperty("activitiesUrl", link.getHref()); //$NON-NLS-1$
		} else if("http://www.ibm.com/xmlns/prod/sn/service/profiles".equals(link.getRel()) && //$NON-NLS-1$
				"text/html".equals(link.getType()) && //$NON-NLS-1$
				!JTextUtil.IsNullOrEmpty(link.getHref())) { //$NON-NLS-1$
			String profileUrl = link.getHref(); //$NON-NLS-1$
			addProperty("profileUrl", profileUrl); //$NON-NLS-1$
		} else if("http://www.ibm.com/xmlns/prod/sn/service/dogear".equals(link.getRel()) && //$NON-NLS-1$
				"text/html".equals(link.getType()) && //$NON-NLS-1$
				!JTextUtil.IsNullOrEmpty(link.getHref())) { //$NON-NLS-1$
			addProperty("bookmarksUrl", link.getHref()); //$NON-NLS-1$
		} else if("http://www.ibm.com/xmlns/prod/sn/service/communities".equals(link.getRel()) && //$NON-NLS-1$
				"text/html".equals(link.getType()) && //$NON-NLS-1$
				!JTextUtil.IsNullOrEmpty(link.getHref())) { //$NON-NLS-1$
			addProperty("communitiesUrl", link.getHref()); //$NON-NLS-1$
		} else if("http://www.ibm.com/xmlns/prod/sn/service/files".equals(link.getRel()) && //$NON-NLS-1$
				"text/html".equals(link.getType()) && //$NON-NLS-1$
				!JTextUtil.IsNullOrEmpty(link.getHref())) { //$NON-NLS-1$
			addProperty("filesUrl", link.getHref()); //$NON-NLS-1$
		} else if("http://www.ibm.com/xmlns/prod/sn/service/wikis".equals(link.getRel()) && //$NON-NLS-1$
				"text/html".equals(link.getType()) && //$NON-NLS-1$
				!JTextUtil.IsNullOrEmpty(link.getHref())) { //$NON-NLS-1$
			addProperty("wikisUrl", link.getHref()); //$NON-NLS-1$
		} else if("http://www.ibm.com/xmlns/prod/sn/service/blogs".equals(link.getRel()) && //$NON-NLS-1$
				"text/html".equals(link.getType()) && //$NON-NLS-1$
				!JTextUtil.IsNullOrEmpty(link.getHref())) { //$NON-NLS-1$
			addProperty("blogsUrl", link.getHref()); //$NON-NLS-1$
		} else {
			// Unmatched links, including alternate links of other types and edit links, get the
			// base url and entryUri handling.
			super.setLink(link);
		}
	}

}
