/*
 * Contract for finding links in plain text, returned as DetectedLink ranges.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

public interface ITextLinkDetector {
	DetectedLink[] detectLinks(String text);
}
