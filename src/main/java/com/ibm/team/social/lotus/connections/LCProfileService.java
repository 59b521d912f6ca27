/*
 * Builds a profile service entry from an app:collection and keeps its user id. It captures status
 * and colleague Atom link URIs alongside the profile links handled by LCProfileBase. It also
 * builds Atom entry strings for a status message and a colleague invitation.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.lotus.connections.nls.Messages;
import com.ibm.team.social.lotus.connections.xml.AtomEntry;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

public class LCProfileService extends LCProfileBase {

	private String					_userId;
	
	public LCProfileService(XmlNode entry, XmlNamespaceManager nsmng)
			throws Exception {
		super(entry, nsmng, "profileService"); //$NON-NLS-1$
		
		XmlNode node = entry.selectSingleNode("app:collection/snx:userid", nsmng); //$NON-NLS-1$
		if (node != null)
			_userId = node.getInnerText();
	}
	
	public final String getUserId()
	{
		return _userId;
	}

	@Override
	protected void setLink(EntryLink link) {
		if("http://www.ibm.com/xmlns/prod/sn/status".equals(link.getRel()) && //$NON-NLS-1$
				"application/atom+xml".equals(link.getType()) && //$NON-NLS-1$
				!JTextUtil.IsNullOrEmpty(link.getHref())) { //$NON-NLS-1$
			addProperty("statusUri", link.getHref()); //$NON-NLS-1$
		} else if("http://www.ibm.com/xmlns/prod/sn/connections/colleague".equals(link.getRel()) && //$NON-NLS-1$
				"application/atom+xml".equals(link.getType()) && //$NON-NLS-1$
				!JTextUtil.IsNullOrEmpty(link.getHref())) { //$NON-NLS-1$
			addProperty("colleagueUri", link.getHref()); //$NON-NLS-1$
		} else {
			super.setLink(link);
		}
	}

	/**
	 * Tags the entry with type entry and message-type status, stores content as text, then returns
	 * the serialized XML.
	 */
	public final String createProfileStatus(String content)
	{
		AtomEntry at = new AtomEntry();
		at.addCategory("http://www.ibm.com/xmlns/prod/sn/type", "entry", null); //$NON-NLS-1$ //$NON-NLS-2$
		at.addCategory("http://www.ibm.com/xmlns/prod/sn/message-type", "status", null); //$NON-NLS-1$ //$NON-NLS-2$
		at.addContent(content, "text"); //$NON-NLS-1$
		return at.toString();
	}
	
	public final String getStatusUri()
	{
		return getStringProperty("statusUri"); //$NON-NLS-1$
	}

	/**
	 * Same pattern with type connection, connection type colleague and status pending. The content
	 * is the localized invitation message, with no content type passed.
	 */
	public final String createProfileColleague()
	{
		AtomEntry at = new AtomEntry();
		at.addCategory("http://www.ibm.com/xmlns/prod/sn/type", "connection", null); //$NON-NLS-1$ //$NON-NLS-2$
		at.addCategory("http://www.ibm.com/xmlns/prod/sn/connection/type", "colleague", null); //$NON-NLS-1$ //$NON-NLS-2$
		at.addCategory("http://www.ibm.com/xmlns/prod/sn/status", "pending", null); //$NON-NLS-1$ //$NON-NLS-2$
		at.addContent(Messages.LCProfileService_PleaseAcceptInvitation, null);
		return at.toString();
	}
	public final String getColleagueUri()
	{
		return getStringProperty("colleagueUri"); //$NON-NLS-1$
	}

}
