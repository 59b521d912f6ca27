/*
 * Builds a new NotificationProcessAspectEditor for each requested aspect id; the editor's
 * constructor throws on any id but the notification id.
 */
package com.ibm.team.build.internal.ui.notification;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class NotificationProcessAspectEditorFactory implements IProcessAspectEditorFactory {

	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		return new NotificationProcessAspectEditor(processAspectId);
	}

}
