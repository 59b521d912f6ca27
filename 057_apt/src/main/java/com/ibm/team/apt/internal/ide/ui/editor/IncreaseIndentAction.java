/*
 * Plan editor action that moves one selected plan entry one indentation level deeper. Whether the
 * action applies to an entry, and the move itself, are both delegated to the move policy.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.actions.MovePlanItemAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class IncreaseIndentAction extends MovePlanItemAction<Object> {

	public IncreaseIndentAction(IWorkbenchSite site, PlanViewModel planViewModel) {
		super(site, planViewModel, Object.class, MovePlanItemAction.ONE);
		setImageDescriptor(ImagePool.ITEM_INDENT_INC_ENABLED);
		setDisabledImageDescriptor(ImagePool.ITEM_INDENT_INC_DISABLED);
		setText(Messages.IncreaseIndentAction_LABEL);
	}

	@Override
	protected boolean checkElement(IViewEntry<Object> selectedEntry) {
		return getMovePolicy().canIncreaseIndent(selectedEntry);
	}

	@Override
	public void run(Collection<IViewEntry<Object>> selectedEntries) {
		// Only the first entry of the selection is indented, even when several entries are
		// selected.
		getMovePolicy().increaseIndent(EntryUtils.<Object>firstEntry(selectedEntries));
	}

}
