/*
 * Decides whether a presentation widget is offered. Widgets of the votes kind depend on the
 * enableVoting value in the work item component configuration, and every other kind is always
 * available.
 */
package com.ibm.team.workitem.service.process.internal.rest.impl;

import com.ibm.team.rtc.common.configuration.IComponentConfiguration;
import com.ibm.team.rtc.common.configuration.IComponentConfigurationService;
import com.ibm.team.workitem.service.internal.rest.PresentationsManager;

public class ConditionalPresentationExtension {

	private IComponentConfigurationService fConfigurationService;

	public ConditionalPresentationExtension(
			IComponentConfigurationService configurationService) {
		super();
		this.fConfigurationService = configurationService;
	}

	public boolean isAvailable(PresentationsManager.WidgetBinding widget) {
		// Boolean.parseBoolean yields true only for "true", in any case, so a null value or text
		// such as "yes" hides the votes widget.
		if (widget.getKind().equals("com.ibm.team.workitem.kind.internal.votes")) {
			IComponentConfiguration config = fConfigurationService.getConfiguration("com.ibm.team.workitem");
			return Boolean.parseBoolean(config.getConfiguration("enableVoting").getValue());
		} else {
			return true;
		}
	}
}
