/*
 * Holds user-visible text as public string constants in a class marked as a localization bundle,
 * so code refers to labels such as "Burndown" or "Velocity" by constant name.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

  public static final String PlanType_BURNDOWN = "Burndown";

  public static final String PlanType_RELEASE_BURNDOWN = "Release Burndown";

  public static final String PlanType_EXPECTED_COMPLETE = "Expected Complete";

  public static final String PlanType_IDEAL = "Ideal";

  public static final String PlanType_PLANNED_WORK = "Planned Work";

  public static final String PlanType_REMAINING_WORK = "Remaining Work";

  public static final String PlanType_VELOCITY = "Velocity";
}
