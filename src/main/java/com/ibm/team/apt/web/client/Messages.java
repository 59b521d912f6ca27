/*
 * Holds user-facing message texts as constants for a localization bundle; the ${0} in the
 * save-failure message is a slot for an argument filled in when the message is used.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public static final String PlanningClient2_PROBLEM_ACCESSING_ITEM = "Problem accessing item store";

	public static final String PlanningItemStore_CANT_SAVE_ITEM = "Can not save item - ${0}";

	public static final String PlanModelManager_MSG_LOAD_PLAN = "Loading plan";

	public static final String PlanModelDataWorker_LOADING_PLAN_DATA = "Loading plan data";

}
