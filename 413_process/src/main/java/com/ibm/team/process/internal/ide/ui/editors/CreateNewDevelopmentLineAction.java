/*
 * Creates a development line in the iteration structure working copy from a dialog prefilled with
 * an id and a name that no existing line uses. The dialog starts at today's date with no end date.
 * Its toggle makes the new line the project development line and is preselected only when the
 * working copy has none yet. After creation the tree is fully refreshed and the new line is
 * selected; the action is always enabled.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessItem;

import java.util.Date;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;

public class CreateNewDevelopmentLineAction extends ProcessIterationStructureAction {
	public CreateNewDevelopmentLineAction(TreeViewer treeViewer, IIterationStructureWorkingCopyProvider workingCopyProvider) {
		super(Messages.CreateNewDevelopmentLineAction_0, treeViewer, workingCopyProvider);
    	setToolTipText(Messages.CreateNewDevelopmentLineAction_1);
	}
	public void run() {
		String suggestedId = computeInitialId();
		String suggestedName = computeInitialName();
		NameDialog nameDialog = new NameDialog(getShell(), Messages.CreateNewDevelopmentLineAction_2, suggestedId, suggestedName,  "com.ibm.team.process.ide.ui.csh_create_dev_line"); //$NON-NLS-1$
		nameDialog.showDates(new Date(), null);
		
		nameDialog.showMessage(Messages.CreateNewDevelopmentLineAction_7);
		
		boolean noProjectDevLine = getWorkingCopy().getProjectDevelopmentLine() == null;
		nameDialog.showToggle(Messages.CreateNewDevelopmentLineAction_8, noProjectDevLine);
		
		if (nameDialog.open() != Window.OK) {
			return;
		}
		String id = nameDialog.getIdentifier();
		// Cancelling, or a null or blank id, aborts without creating anything; a blank name falls
		// back to the id.
		if (id == null || id.trim().length() == 0) {
			return;
		}
		String name = nameDialog.getName();
		if (name == null || name.trim().length() == 0) {
			name = id;
		}
		IDevelopmentLine developmentLine = getWorkingCopy().createDevelopmentLine(id, name, nameDialog.getStartDate(), nameDialog.getEndDate());
		if (nameDialog.getToggleState()) {
			// set the newly created development line as the 
			// project development line.
			getWorkingCopy().setProjectDevelopmentLine(developmentLine);
		}
		// The full refresh comes first so that the new line exists in the viewer when
		// selectAndReveal looks for it.
		fullRefresh();
		selectAndReveal(developmentLine);
		
	}

	/**
	 * Tries the base name first, then binds the base name and counter 1, 2, … into the pattern
	 * message until no line has that name; if the base name and the counter-1 variant are both
	 * taken, the counter-2 variant is returned.
	 */
	private String computeInitialName() {
		String baseName = Messages.CreateNewDevelopmentLineAction_4;
		String name = baseName;
		IDevelopmentLine[] lines = getWorkingCopy().getDevelopmentLines();
		int counter = 1;
		while (containsName(name, lines)) {
			name = NLS.bind(Messages.CreateNewDevelopmentLineAction_3, baseName, Integer.valueOf(counter++));
		}
		return name;
	}

	private boolean containsName(String name, IDevelopmentLine[] lines) {
		for (int i = 0; i < lines.length; i++) {
			IDevelopmentLine line = lines[i];
			// Exact, case-sensitive comparison; a line with a null name never matches.
			if (name.equals(line.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same search as computeInitialName, but against line ids and using the id messages.
	 */
	private String computeInitialId() {
		String baseId = Messages.CreateNewDevelopmentLineAction_6;
		String id = baseId;
		IDevelopmentLine[] lines = getWorkingCopy().getDevelopmentLines();
		int counter = 1;
		while (containsId(id, lines)) {
			id = NLS.bind(Messages.CreateNewDevelopmentLineAction_5, baseId, Integer.valueOf(counter++));
		}
		return id;
	}
	
	private boolean containsId(String id, IDevelopmentLine[] lines) {
		for (int i = 0; i < lines.length; i++) {
			IDevelopmentLine line = lines[i];
			if (id.equals(line.getId())) {
				return true;
			}
		}
		return false;
	}
	
	protected void selectedItemsChanged(IProcessItem[] items) {
		setEnabled(true);
	}

}
