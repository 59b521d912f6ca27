/*
 * Holds the NamespaceContext that XmlNode XPath queries use to resolve prefixes; Instance wraps
 * LCNamespaceContext.Instance for shared use.
 */
package com.ibm.team.social.lotus.connections.xml;

import javax.xml.namespace.NamespaceContext;

public class XmlNamespaceManager
{

	public static final XmlNamespaceManager Instance = new XmlNamespaceManager(LCNamespaceContext.Instance);
	private NamespaceContext _nsCtx;

	public XmlNamespaceManager(NamespaceContext nsctx)
	{
		_nsCtx = nsctx;
	}
	public NamespaceContext getNSCtx()
	{
		return _nsCtx;
	}
}
