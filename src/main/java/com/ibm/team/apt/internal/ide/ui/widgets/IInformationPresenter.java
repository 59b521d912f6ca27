package com.ibm.team.apt.internal.ide.ui.widgets;

/**
 * Simple presenter for messages. 
 */
public interface IInformationPresenter {

	/**
	 * @param message
	 * 			  the message to show
	 * @param type
	 * 			  the type of this message
	 */
	void setMessage(String message, int type);
}
