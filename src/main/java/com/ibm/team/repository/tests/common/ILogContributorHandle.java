package com.ibm.team.repository.tests.common;

/**
 * A handle referencing a <code>ILogContributor</code>.
 * 
 */
public interface ILogContributorHandle extends IPartyHandle {

}
