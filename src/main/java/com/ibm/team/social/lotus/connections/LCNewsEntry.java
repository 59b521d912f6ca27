package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

public class LCNewsEntry extends LCListEntry
{

	public LCNewsEntry(XmlNode entry, XmlNamespaceManager nsmng,
			String entryType, String listEntryType) throws Exception
	{
		super(entry, nsmng, entryType, listEntryType);

		String content = getStringProperty("content"); //$NON-NLS-1$
		
		if(content != null)
		{
			int hrefIndex = content.indexOf("href"); //$NON-NLS-1$
			// The first href in the content overrides any link-derived "url". The offset of 6
			// skips the text href=" before the quoted value.
			if(hrefIndex > 0)
			{
				// Skip past 'href="' and keep the text up to the closing quote
				content = content.substring(hrefIndex + 6);
				content = content.substring(0, content.indexOf("\"")); //$NON-NLS-1$
				addProperty("url",content); //$NON-NLS-1$
			}
		}
	}
}
