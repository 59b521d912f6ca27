/*
 * Supplies the messages an information viewer should currently display.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.common.Message;

import java.util.List;

public interface IInformationMessageProvider {
	List<? extends Message> getMessages();
}
