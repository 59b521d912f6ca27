/*
 * Getter-only view of one contribution node: component, configuration and overridden URIs, child
 * pairs, project area and service provider URIs.
 */
package com.ibm.team.repository.service.globalconfiguration.model;

import java.util.List;

public interface IContributionUriPair extends IContributionUriPairHandle {
	String getComponentURI();

	String getConfigurationURI();

	String getOverriddenConfigurationURI();

	List<IContributionUriPair> getChildren();

	String getProjectAreaURI();

	String getOslcServiceProviderURI();
}
