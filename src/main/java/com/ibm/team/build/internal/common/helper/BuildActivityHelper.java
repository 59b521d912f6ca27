package com.ibm.team.build.internal.common.helper;

import com.ibm.team.build.common.model.IBuildActivity;

import java.util.List;

/**
 * The activities of a build as views show them.
 */
public class BuildActivityHelper {

	private static final String SEPARATOR = ", "; //$NON-NLS-1$

	private BuildActivityHelper() {
	}

	/**
	 * @param currentActivities the activities running now, in the order the build result record
	 *            lists them; may be null
	 * @return their labels in that order, apart by a comma and a blank ("Compile, Test"); empty,
	 *         never null, when none runs
	 */
	public static String getCurrentActivityText(List<IBuildActivity> currentActivities) {
		StringBuilder text = new StringBuilder();
		if (currentActivities != null) {
			for (IBuildActivity activity : currentActivities) {
				if (text.length() > 0) {
					text.append(SEPARATOR);
				}
				text.append(activity.getLabel());
			}
		}
		return text.toString();
	}
}
