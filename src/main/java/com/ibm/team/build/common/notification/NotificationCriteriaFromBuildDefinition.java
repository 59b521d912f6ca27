package com.ibm.team.build.common.notification;

/**
 * A notification rule that a build definition keeps in the properties of its email configuration
 * element; see {@link NotificationCriteriaFromBuildDefinitionHelper}.
 */
public class NotificationCriteriaFromBuildDefinition extends NotificationCriteria {
}
