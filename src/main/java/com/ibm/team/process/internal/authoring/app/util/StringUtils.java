package com.ibm.team.process.internal.authoring.app.util;

/**
 * String helpers of the process authoring application: those of the authoring common code.
 */
public class StringUtils extends com.ibm.team.process.internal.authoring.common.utils.StringUtils {

	private StringUtils() {
		// static methods only
	}
}
