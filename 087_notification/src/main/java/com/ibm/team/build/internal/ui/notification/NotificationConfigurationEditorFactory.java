/*
 * Factory that hands the build definition editor a new NotificationConfigurationEditor for the
 * given element id and title each time it is asked.
 */
package com.ibm.team.build.internal.ui.notification;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory;

public class NotificationConfigurationEditorFactory implements IConfigurationElementEditorFactory {

	public AbstractConfigurationElementEditor createElementEditor(String elementId, String editorTitle) {
		return new NotificationConfigurationEditor(elementId, editorTitle);
	}

}
