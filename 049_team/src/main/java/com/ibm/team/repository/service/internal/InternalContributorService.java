/*
 * Joins the ContributorService implementation to the IInternalContributorService type, adding no
 * members.
 */
package com.ibm.team.repository.service.internal;

public class InternalContributorService extends ContributorService implements
		IInternalContributorService {
}
