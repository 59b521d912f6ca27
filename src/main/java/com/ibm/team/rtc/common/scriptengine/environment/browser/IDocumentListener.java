/*
 * Callback that receives one event each time a non-empty outermost compound change ends.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

public interface IDocumentListener {
	void documentChanged(DocumentChangeEvent event);
}
