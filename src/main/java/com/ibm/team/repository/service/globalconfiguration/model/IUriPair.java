/*
 * Joins its handle type, ISimpleItem and IContributionUriPair, with no members of its own.
 */
package com.ibm.team.repository.service.globalconfiguration.model;

import com.ibm.team.repository.common.ISimpleItem;

public interface IUriPair extends IUriPairHandle, ISimpleItem, IContributionUriPair {
}
