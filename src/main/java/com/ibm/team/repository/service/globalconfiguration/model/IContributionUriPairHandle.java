/*
 * An empty interface that IContributionUriPair and IUriPairHandle both extend.
 */
package com.ibm.team.repository.service.globalconfiguration.model;

public interface IContributionUriPairHandle {

}
