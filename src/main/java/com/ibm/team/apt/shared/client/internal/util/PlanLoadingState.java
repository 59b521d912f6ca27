/*
 * Holds a single static flag, true until changed, read and written through two static accessors.
 * Going by its name, it governs whether background progress is shown.
 */
package com.ibm.team.apt.shared.client.internal.util;

import com.ibm.jdojo.lang.DojoObject;

public class PlanLoadingState extends DojoObject
{

	private static boolean fShowBackgroundProgress = true;

	public static boolean isShowBackgroundProgress()
	{
		return fShowBackgroundProgress;
	}

	public static void setShowBackgroundProgress(boolean showBackgroundProgress)
	{
		fShowBackgroundProgress = showBackgroundProgress;
	}

}
