package com.ibm.team.enterprise.smpe.ui.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.smpe.ui.elements.BuildDefinitionLabelProvider;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * Dialog for choosing the prerequisite builds of an orchestrated build: the candidate build
 * definitions are listed with check boxes, the current prerequisites checked.
 */
public class EditPrerequisiteBuildsDialog extends ListSelectionDialog {

	/**
	 * @param parentShell the parent shell
	 * @param definitions the build definitions that may be chosen
	 * @param dependsOn the build definitions chosen now
	 */
	public EditPrerequisiteBuildsDialog(Shell parentShell, List<IBuildDefinition> definitions, List<IBuildDefinition> dependsOn) {
		super(parentShell, definitions, new ListContentProvider(), new BuildDefinitionLabelProvider(),
				Messages.EditPrerequisiteBuildsDialog_Message);
		setTitle(Messages.EditPrerequisiteBuildsDialog_Title);
		setInitialElementSelections(dependsOn);
	}

	/**
	 * @return the build definitions checked when the dialog closed with OK, else none.
	 */
	public List<IBuildDefinition> getChosenDefinitions() {
		List<IBuildDefinition> chosen = new ArrayList<IBuildDefinition>();
		Object[] result = getResult();
		if (result != null) {
			for (Object definition : result) {
				chosen.add((IBuildDefinition) definition);
			}
		}
		return chosen;
	}
}
