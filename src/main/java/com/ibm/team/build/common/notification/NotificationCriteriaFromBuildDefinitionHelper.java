package com.ibm.team.build.common.notification;

import com.ibm.team.build.common.model.IBuildDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the notification rules that a build definition keeps in the properties of its email
 * configuration element (<code>com.ibm.team.build.email</code>). The property
 * <code>build.email.numCriteria</code> holds the number of rules; rule <i>n</i> (counted from 0)
 * keeps each of its values (see {@link NotificationCriteria}) in the property
 * <code>build.email.criteria</code><i>n</i><code>.</code><i>name</i>, for example
 * <code>build.email.criteria0.notifyCompleted</code>.
 */
public class NotificationCriteriaFromBuildDefinitionHelper {

	private static final String ELEMENT_ID = "com.ibm.team.build.email"; //$NON-NLS-1$

	private static final String NUM_CRITERIA_PROPERTY = "build.email.numCriteria"; //$NON-NLS-1$

	private static final String CRITERIA_PROPERTY_PREFIX = "build.email.criteria"; //$NON-NLS-1$

	private NotificationCriteriaFromBuildDefinitionHelper() {
	}

	/**
	 * @return the rules of the build definition, in their order; none when the definition keeps no
	 *         count of rules
	 * @throws NumberFormatException
	 *         if the count of rules is not a number
	 */
	public static List<NotificationCriteriaFromBuildDefinition> getAllCriteriasFromBuildDefinition(
			final IBuildDefinition buildDefinition) {
		int numCriteria = Integer.parseInt(
				buildDefinition.getConfigurationPropertyValue(ELEMENT_ID, NUM_CRITERIA_PROPERTY, "0").trim()); //$NON-NLS-1$
		List<NotificationCriteriaFromBuildDefinition> criterias = new ArrayList<NotificationCriteriaFromBuildDefinition>(
				Math.max(numCriteria, 0));
		for (int i = 0; i < numCriteria; i++) {
			final String prefix = CRITERIA_PROPERTY_PREFIX + i + '.';
			NotificationCriteriaFromBuildDefinition criteria = new NotificationCriteriaFromBuildDefinition();
			criteria.read(new NotificationCriteria.IValues() {
				public String get(String name) {
					return buildDefinition.getConfigurationPropertyValue(ELEMENT_ID, prefix + name, null);
				}
			});
			criterias.add(criteria);
		}
		return criterias;
	}
}
