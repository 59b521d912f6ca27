/*
 * Declares the stored build result contribution, adding an unset and isSet pair for each of its
 * nine features to the handle and public contribution types it extends. The extended contribution
 * properties are a list of build properties.
 */
package com.ibm.team.build.internal.common.model;

import java.util.List;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.repository.common.model.Auditable;

/**
 * A contribution to a build result as stored.
 */
public interface BuildResultContribution extends Auditable, BuildResultContributionHandle, IBuildResultContribution {
	void unsetLabel();

	boolean isSetLabel();

	void unsetComponentName();

	boolean isSetComponentName();

	void unsetStatus();

	boolean isSetStatus();

	void unsetImpactsPrimaryResult();

	boolean isSetImpactsPrimaryResult();

	void unsetTimeTaken();

	boolean isSetTimeTaken();

	void unsetExtendedContributionTypeId();

	boolean isSetExtendedContributionTypeId();

	void unsetExtendedContribution();

	boolean isSetExtendedContribution();

	void unsetExtendedContributionData();

	boolean isSetExtendedContributionData();

	List<IBuildProperty> getExtendedContributionProperties();

	void unsetExtendedContributionProperties();

	boolean isSetExtendedContributionProperties();
}
