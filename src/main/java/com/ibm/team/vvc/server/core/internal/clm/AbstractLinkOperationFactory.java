/*
 * Picks a back-link operation class from the namespace prefix of the link's reverse kind and
 * initializes it with the caller's context, link and client. getNextChoice returns the other
 * class, so a caller can retry with the alternative.
 */
package com.ibm.team.vvc.server.core.internal.clm;

import com.ibm.team.vvc.server.common.services.RequestContext;

public class AbstractLinkOperationFactory {

	public static IAbstractBackLinkOperation createLinkOperation( RequestContext jfsClient, ILink link, ICALMHttpClientWrapperService clmHttpClient) {
		IAbstractBackLinkOperation opr = null;
		String backLinkType = BackLinkHelper.getBackLinkType(link);
		if(backLinkType != null)
		{
			String prefix = BackLinkHelper.getReverseLinkKindNamespacePrefix(backLinkType);
			// The prefixes oslc_cm, rtc_cm and calm select V1; any other prefix selects V2.
			if(prefix.equals("oslc_cm") || prefix.equals("rtc_cm") ||prefix.equals("calm")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				opr = new SimpleCMBackLinkOperationV1();
				opr.Initialize(jfsClient, link, clmHttpClient);
				return opr;
			}else{
				opr = new CMBackLinkOperationV2();
				opr.Initialize(jfsClient, link, clmHttpClient);
				return opr;
			}
		}
		else{
			// Null when the link has no back-link type.
			return opr;
		}

	}


	/**
	 * Returns the alternative operation to the one chosen by {@link #createLinkOperation}.
	 */
	public static IAbstractBackLinkOperation getNextChoice( RequestContext jfsClient, ILink link, ICALMHttpClientWrapperService clmHttpClient) {
		IAbstractBackLinkOperation opr = createLinkOperation(jfsClient, link, clmHttpClient);
		IAbstractBackLinkOperation secondOpr = null;
		// When createLinkOperation returns null, opr is not V1, so the alternative returned is V1.
		if(opr instanceof SimpleCMBackLinkOperationV1)
		{
			secondOpr = new CMBackLinkOperationV2();
		}else
		{
			secondOpr = new SimpleCMBackLinkOperationV1();
		}
		secondOpr.Initialize(jfsClient, link, clmHttpClient);
		return secondOpr;
	}
}
