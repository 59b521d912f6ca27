/*
 * Message-only back-link exception that performOperation and createPostData rethrow unwrapped.
 */
package com.ibm.team.vvc.server.core.internal.clm;

public class BackLinkInformationRetrievalException extends BackLinkException
{

	private static final long	serialVersionUID	= 5658544622917554676L;

	public BackLinkInformationRetrievalException(String string)
	{
		super(string);
	}
}
