/*
 * Exposes a ConfigurationDTO as a sort mode description. All the behaviour comes from the generic
 * ConfigurationElement wrapper.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.team.apt.api.common.planning.ISortModeDescription;
import com.ibm.team.apt.web.client.internal.dto.ConfigurationDTO;

public class SortModeDescription extends ConfigurationElement<ConfigurationDTO> implements ISortModeDescription {

	public SortModeDescription(ConfigurationDTO source) {
		super(source);
	}
}
