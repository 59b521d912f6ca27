/*
 * Exposes a ConfigurationDTO as a view mode description. All the behaviour comes from the generic
 * ConfigurationElement wrapper.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.team.apt.api.common.planning.IViewModeDescription;
import com.ibm.team.apt.web.client.internal.dto.ConfigurationDTO;

public class ViewModeDescription extends ConfigurationElement<ConfigurationDTO> implements IViewModeDescription {

	public ViewModeDescription(ConfigurationDTO source) {
		super(source);
	}
}
