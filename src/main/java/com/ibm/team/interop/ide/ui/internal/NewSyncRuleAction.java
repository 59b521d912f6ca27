/*
 * A menu action that creates a new sync rule and opens it in the sync rule editor for the process
 * area given at construction.
 */
package com.ibm.team.interop.ide.ui.internal;

import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.ide.ui.internal.editors.SyncRuleEditor;
import com.ibm.team.interop.rcp.ui.InteropRcpUiPlugin;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;

public class NewSyncRuleAction extends Action {
	/**
	 * Supplies both the repository, through its origin, and the area passed on to the editor.
	 */
	private final IProcessArea fProcessArea;

	public NewSyncRuleAction(IProcessArea processArea) {
		super(Messages.NewSyncRuleAction_NEW_SYNCRULE_ACTION_NAME, InteropRcpUiPlugin.SYNC_RULE_IMAGE_DESCRIPTOR);
		fProcessArea = processArea;
	}

	public void run() {
		IWorkbenchPage page = InteropIdeUIPlugin.getWorkbenchPage();

		ISyncRule syncRule = InteropFactory.INSTANCE.createSyncRule();
		// Unlike the hyperlink and open actions, which pass null, this call hands the process area
		// to the editor along with the new rule.
		SyncRuleEditor.openEditor(page, syncRule, (ITeamRepository) fProcessArea.getOrigin(), fProcessArea);
	}
}
