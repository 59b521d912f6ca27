/*
 * Project area category: its name is always one fixed localized message, and getProjectArea
 * returns the inherited fProcessArea cast to IProjectArea.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.rcp.ui.teamnavigator.IProjectAreaEditorCategory;

public class ProjectAreaEditorCategory extends ProcessAreaEditorCategory implements IProjectAreaEditorCategory {

	public ProjectAreaEditorCategory(IProjectArea projectArea) {
		super(projectArea);
	}

	public String getName() {
		return Messages.ProjectAreaEditorCategory_0;
	}

	public IProjectArea getProjectArea() {
		return (IProjectArea) fProcessArea;
	}

}
