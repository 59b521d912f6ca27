/*
 * Declares a Java stub for a script module named in the @Stub annotation. Every method is native,
 * so building URIs, formatting dates and checking debug, trace and numeric flags all happen in
 * script.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.web.client.internal.query.QueryDescriptor;

@Stub("com.ibm.team.apt.web.client.util")
public class PlanningUtil {
	public static native String getPlanWelcomeURI();

	public static native String getPlanViewURI(String planId, Object opt_extension);

	public static native String getQuickPlanURI();

	public static native String getSearchURI(QueryDescriptor query, boolean browser);

	public static native String getPaginatedSearchURI(QueryDescriptor query, int page);

	public static native String getPlanCreateURI(Object opt_viewOptions);

	public static native boolean isDebugMode();

	public static native boolean isTraceMode();

	/**
	 * Takes an integer flag; PlanningItemStore calls it with 32 to choose between fetching items
	 * at once and batching them.
	 */
	public static native boolean hasFlag(int flag);

	/**
	 * A no-argument callback that can be passed where a script function is expected.
	 */
	public interface IRunnable extends IJSFunction {
		void run();
	}

	public static native String formatDate(IInstant instant);

	public static native String formatDate(IInstant instant, String format);

	public static native String formatDate(IInstant instant, String format, String timezone);
}
