/*
 * Wraps an activity to-do, section, reply or email entry; all parsing is inherited from
 * LCActivityEntryBase, and the three-argument constructor passes a null list entry type.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

public class LCTodoEntry extends LCActivityEntryBase
{
	public LCTodoEntry(XmlNode entry, XmlNamespaceManager nsmng, String type) throws Exception
	{
		this(entry, nsmng, type, null);
	}
	
	public LCTodoEntry(XmlNode entry, XmlNamespaceManager nsmng, String type, String listEntryType) throws Exception
	{
		super(entry, nsmng, type, listEntryType);
	}
}
