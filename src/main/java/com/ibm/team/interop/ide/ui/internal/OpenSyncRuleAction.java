/*
 * An action delegate that opens the first selected element in the sync rule editor, taking the
 * repository from the rule's origin.
 */
package com.ibm.team.interop.ide.ui.internal;

import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.ide.ui.internal.editors.SyncRuleEditor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenSyncRuleAction extends AbstractActionDelegate {

	
	public OpenSyncRuleAction() {
		super();
	}

	public void run(Shell shell, IWorkbenchPage page,
			IStructuredSelection selection) {
		// Only the first element is used; it must be a sync rule, or the cast throws.
		ISyncRule syncRule = (ISyncRule) selection.getFirstElement();
		// No process area is passed for an existing rule.
		SyncRuleEditor.openEditor(page, syncRule, (ITeamRepository) syncRule
				.getOrigin(), null);
	}
}
