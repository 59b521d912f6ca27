/*
 * Holds English labels for four bar display choices as string constants on a DojoObject subclass
 * that carries the LocalizationBundle annotation.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public static final String Bars_NONE = "None"; //$NON-NLS-1$
	public static final String Bars_LOAD = "Load"; //$NON-NLS-1$
	public static final String Bars_PROGRESS_HOURS = "Progress (Hours)"; //$NON-NLS-1$
	public static final String Bars_PROGRESS_SIZE = "Progress (Size)"; //$NON-NLS-1$

}
