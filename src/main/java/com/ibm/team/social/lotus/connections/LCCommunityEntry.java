/*
 * Wraps a community entry read from an Atom feed and adds member count, community type and two
 * link targets as properties on top of the base list entry. It also posts new members to the
 * recorded member-list link. setLink routes two link relations into properties and leaves all
 * others to the base class. addMember depends on a member-list link having been recorded that way.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.social.ICommunity;
import com.ibm.team.social.lotus.connections.web.WebHttpException;
import com.ibm.team.social.lotus.connections.xml.CommunityAtomEntry;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

import org.apache.commons.httpclient.HttpMethod;

public class LCCommunityEntry extends LCListEntry implements ICommunity {

	public LCCommunityEntry(XmlNode entry, XmlNamespaceManager nsmng) throws Exception {
		super(entry, nsmng, "community");
		
		XmlNode node = entry.selectSingleNode("./snx:membercount", nsmng);
		if (node != null) {
			// One-element array used as the out parameter for TryParse; the count is stored only
			// when the text parses as a number.
			int[] memberCount = new int[1];
			if (LCUtil.TryParse(node.getInnerText(), memberCount)) {
				this.addProperty("memberCount", memberCount[0]);
			}
		}
		
		node = entry.selectSingleNode("./snx:communityType", nsmng);
		if (node != null) {
			String communityType = node.getInnerText();
			if (!JTextUtil.IsNullOrEmpty(communityType)) {
				this.addProperty("communityType", communityType);
			}
		}
	}

	protected void setLink(EntryLink link) {
		if ("http://www.ibm.com/xmlns/prod/sn/member-list".equals(link.getRel())) {
			this.addProperty("membersUri", link.getHref());
		}
		else if ("http://www.ibm.com/xmlns/prod/sn/forum-topics".equals(link.getRel())) {
			this.addProperty("discussionForumUri", link.getHref());
		}
		else {
			super.setLink(link);
		}
	}

	private String getMembersUri() {
		return this.getStringProperty("membersUri");
	}

	public final void addMemberByEmail(String email) throws Exception {
		this.addMember(null, email);
	}
	
	public final void addMemberById(String userId) throws Exception {
		this.addMember(userId, null);
	}
	
	/**
	 * The two public wrappers pass either the user id or the email, with the other set to null.
	 * The response body is not read. The connection is released on every path, and on
	 * WebHttpException the failed response is kept so it is released too before rethrowing.
	 */
	private void addMember(String userId, String email) throws Exception {
		CommunityAtomEntry member = new CommunityAtomEntry();
		member.addContributor(userId, email, null);
		member.addRole("member", "http://www.ibm.com/xmlns/prod/sn/communities");

		HttpMethod response = null;

		try {
			response = this.connector.PostFeedXml(this.getMembersUri(), member.toString(), "POST");
		}
		catch (WebHttpException whe) {
			response = whe.getResponse();
			throw whe; // re-throw exception
		}
		finally {
			if (response != null) {
				response.releaseConnection();
			}
		}
	}
	

}
