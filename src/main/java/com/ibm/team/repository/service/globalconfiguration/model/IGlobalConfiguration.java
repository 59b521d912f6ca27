/*
 * Combines ISimpleItem with IContributionTree and adds no members of its own.
 */
package com.ibm.team.repository.service.globalconfiguration.model;

import com.ibm.team.repository.common.ISimpleItem;

public interface IGlobalConfiguration extends ISimpleItem, IContributionTree {

}
