/*
 * Wraps a profile status-update Atom entry as a list entry. It adds a profile photo URL for the
 * author, then parses any nested snx:comments atom entries into plain LCListEntry objects. Each
 * comment also gets a photo URL and an author profile view URL, and the comments are stored as the
 * "commentEntries" property array.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.UserProfileManager;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;
import com.ibm.team.social.lotus.connections.xml.XmlNodeList;

import java.util.ArrayList;

public class LCStatusUpdateEntry extends LCListEntry
{

	public LCStatusUpdateEntry(ISocialSite site, XmlNode entry, XmlNamespaceManager nsmng, String type, String listEntryType) throws Exception
	{
		super(entry, nsmng, type, listEntryType);
		// Runs after super(...) has parsed the entry, so it can read the author id and email
		// properties.
		LCStatusUpdateEntry.addProfilePhotoUrlProperty(site, this);

		XmlNode commentsNode = entry.selectSingleNode("./snx:comments", nsmng);
		if(commentsNode != null)
		{
			XmlNodeList comments = commentsNode.selectNodes("./atom:entry", nsmng);
			// If the comments element is missing or has no atom:entry children, no
			// "commentEntries" property is added.
			if(comments != null && comments.getCount() > 0)
			{
				ArrayList<LCListEntry> listEntries = new ArrayList<LCListEntry>(comments.getCount());
				for(int i = 0; i < comments.getCount(); i++)
				{
					LCListEntry comment = new LCListEntry(comments.getItem(i), nsmng, "entry");
					LCStatusUpdateEntry.addProfilePhotoUrlProperty(site, comment);
					LCUtil.AddViewProfileUrlProperty("author", comment, site);
					listEntries.add(comment);
				}
				// Stored as an LCListEntry[] in document order.
				addProperty("commentEntries", listEntries.toArray(new LCListEntry[0]));
			}
		}		
	}
	
    private static void addProfilePhotoUrlProperty(ISocialSite site, LCListEntry le) throws Exception
    {
    	// The profile manager is fetched before the check, so the site must provide
    	// UserProfileManager even for entries without an author. Nothing is added when both
    	// authorId and authorEmail are empty.
    	UserProfileManager upm = (UserProfileManager)site.getInterface(UserProfileManager.class);
        String userId = le.getStringProperty("authorId");
        String userEmail = le.getStringProperty("authorEmail");
        if (!JTextUtil.IsNullOrEmpty(userId) || !JTextUtil.IsNullOrEmpty(userEmail))
		{
			le.addProperty("profilePhotoUrl", upm.getProfilePhotoUrl(userId, userEmail));
		}
    }

}
