/*
 * Describes a component and configuration URI pair with an optional overridden configuration and a
 * list of child pairs.
 */
package com.ibm.team.repository.service.globalconfiguration.model;

import java.util.List;

public interface IContributionUriPair extends IContributionUriPairHandle {

    String getComponentURI();

    String getConfigurationURI();

    String getOverriddenConfigurationURI();

    List<IContributionUriPair> getChildren();
}
