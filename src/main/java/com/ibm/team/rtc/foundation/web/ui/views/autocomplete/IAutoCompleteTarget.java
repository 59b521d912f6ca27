/*
 * Receives proposal text to insert, flagged as HTML or plain text.
 */
package com.ibm.team.rtc.foundation.web.ui.views.autocomplete;

public interface IAutoCompleteTarget<T> {

	public void complete(T text, boolean isHtml);

}
