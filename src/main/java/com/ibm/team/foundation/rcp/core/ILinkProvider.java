package com.ibm.team.foundation.rcp.core;

/**
 * Implemented by (or adapted from) elements that can give a link (a URI in text form)
 * to what they show.
 */
public interface ILinkProvider {

	public String getLink();
}
