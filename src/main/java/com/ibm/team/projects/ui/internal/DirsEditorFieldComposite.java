/*
 * Preference composite with one PathEditor, stored under ExternalProjectsPlugin.DIR_LIST, where
 * the user lists the root folders that are searched for projects to index.
 */
package com.ibm.team.projects.ui.internal;

import com.ibm.team.projects.ui.EditorFieldComposite;
import com.ibm.xtools.projects.ExternalProjectsPlugin;

import org.eclipse.jface.preference.PathEditor;

public class DirsEditorFieldComposite extends EditorFieldComposite {

	@Override
	public void createFieldEditors() {
		PathEditor externalProjects = new PathEditor(
				ExternalProjectsPlugin.DIR_LIST,
				"Locations where to find projects to index",
				"Projects Root Folder", getFieldEditorParent());
		addField(externalProjects);
	}
}
