package com.ibm.team.build.common.notification;

import com.ibm.team.process.common.ModelElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the notification rules of the process configuration data
 * <code>com.ibm.team.build.configuration.notification</code>: each child element named
 * <code>criteria</code> is one rule, and keeps its values (see {@link NotificationCriteria}) in
 * attributes of the same names, for example
 * <code>&lt;criteria notifyCompleted="ON_ERROR" roles="team-member"/&gt;</code>.
 */
public class NotificationCriteriaFromProjectConfigHelper {

	private static final String CRITERIA_ELEMENT = "criteria"; //$NON-NLS-1$

	private NotificationCriteriaFromProjectConfigHelper() {
	}

	/**
	 * @return the rules of the configuration data, in their order
	 */
	public static List<NotificationCriteria> getAllCriterias(ModelElement configurationData) {
		List<NotificationCriteria> criterias = new ArrayList<NotificationCriteria>();
		for (final ModelElement element : configurationData.getChildElements()) {
			if (!CRITERIA_ELEMENT.equals(element.getName())) {
				continue;
			}
			NotificationCriteria criteria = new NotificationCriteria();
			criteria.read(new NotificationCriteria.IValues() {
				public String get(String name) {
					return element.getAttribute(name);
				}
			});
			criterias.add(criteria);
		}
		return criterias;
	}
}
