/*
 * Derives a link's back-link type and turns such a type URI into a namespace and local name, or
 * into a prefixed name, using the default namespace context.
 */
package com.ibm.team.vvc.server.core.internal.clm;

import javax.xml.namespace.QName;

/**
 * Helps create the reverse link predicate
 */
public class BackLinkHelper
{
	/**
	 * An explicit back-link predicate wins; otherwise only the one known predicate maps to a fixed
	 * type, and any other throws IllegalArgumentException with no message.
	 */
	public static String getBackLinkType(ILink link)
	{
		if(link.getBacklinkPredicate() != null)
		{
			return link.getBacklinkPredicate();
		}
		else if("http://galbenia.net/ns/vvc/link/tracksChanges/rtc".equals(link.getPredicate())) //$NON-NLS-1$
		{
			return "http://open-services.net/ns/cm#tracksChangeSet"; //$NON-NLS-1$

		}else{
			throw new IllegalArgumentException();
		}
	}

	public static String getReverseLinkKind(String backLinkKind){
		QName qn = convert2QName(backLinkKind);
		CustomNamespaceContext context = Namespaces.createDefaultContext();
		String prefix = context.getPrefix(qn.getNamespaceURI());
		String propertyName = prefix + ':' + qn.getLocalPart();
		return propertyName;
	}

	public static String getReverseLinkKindNamespacePrefix(String backLinkKind) {
		QName qn = convert2QName(backLinkKind);
		CustomNamespaceContext context = Namespaces.createDefaultContext();
		String prefix = context.getPrefix(qn.getNamespaceURI());
		return prefix;
	}

	/**
	 * Splits at whichever of the last '/' or '#' comes later. For "p/q#r", slash is 1 and hash is
	 * 3, giving namespace "p/q#" and local "r". With neither character, mid is -1, so the
	 * namespace is "" and the whole string is the local name.
	 */
	public static QName convert2QName(String linkKind){
		int slash = linkKind.lastIndexOf('/');
		int hash = linkKind.lastIndexOf('#');
		int mid = hash > slash ? hash : slash;
		return new QName(linkKind.substring(0, mid+1), linkKind.substring(mid+1));
	}

}
