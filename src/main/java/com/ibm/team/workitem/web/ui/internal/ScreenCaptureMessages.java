/*
 * Holds the English strings of a dialog shown before the screen capture tool starts, as constants
 * of a localization bundle.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class ScreenCaptureMessages extends DojoObject{
	
	/**
	 * Rendered as HTML; the ${0} placeholder receives the article's link target, so keep both the
	 * placeholder and the anchor markup intact when editing.
	 */
	public static final String captureInfo = "The screen capture tool is a separate Java(TM) application that requires Java Web Start to run.  " +
			"After closing this dialog your browser will download a file named \"rtc_screencapture.jnlp\". " +
			"Please ensure your browser is configured to open \".jnlp\" files with Java Web Start. " +
			"If you have a download manager installed you may need to turn it off. " +
			"If Java Web Start is not installed or the screen capture tool does not start, please refer to this <a href='${0}' target='_blank'>online article</a>.";
	
	public static final String neverShowAgain = "Never show again";
	public static final String infoDialogTitle = "Screen Capture Tool";
	public static final String okLabel = "OK";

}
