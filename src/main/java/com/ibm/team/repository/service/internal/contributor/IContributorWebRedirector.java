/*
 * Marker interface with no members, implemented by ContributorWebRedirector.
 */
package com.ibm.team.repository.service.internal.contributor;

public interface IContributorWebRedirector {

}
