package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.tests.common.IParty;

/**
 * Represents a party that can be added to interested parties for logproblem or can be owner of a comment in log.
 */
public interface Party extends Auditable, PartyHandle, IParty {
	/**
	 * Name overrides the IParty accessor; unset and isSet are declared only here.
	 */
	@Override
	String getName();
	@Override
	void setName(String value);
	void unsetName();
	boolean isSetName();
	/**
	 * Details are held as a PartyDetailsHandle, while the photo lives on the full PartyDetails
	 * item.
	 */
	PartyDetailsHandle getDetails();
	void setDetails(PartyDetailsHandle value);
	void unsetDetails();
	boolean isSetDetails();
}
