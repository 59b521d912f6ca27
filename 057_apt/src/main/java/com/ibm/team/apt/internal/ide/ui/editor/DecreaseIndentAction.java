/*
 * Action that reduces the indent of one selected plan entry through the move policy. checkElement
 * enables it only when the policy's canDecreaseIndent allows it for the entry. run passes the
 * first selected entry to decreaseIndent.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.actions.MovePlanItemAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class DecreaseIndentAction extends MovePlanItemAction<Object> {

	public DecreaseIndentAction(IWorkbenchSite site, PlanViewModel planViewModel) {
		super(site, planViewModel, Object.class, ONE);
		setImageDescriptor(ImagePool.ITEM_INDENT_DEC_ENABLED);
		setDisabledImageDescriptor(ImagePool.ITEM_INDENT_DEC_DISABLED);
		setText(Messages.DecreaseIndentAction_LABEL);
	}

	@Override
	protected boolean checkElement(IViewEntry<Object> selectedEntry) {
		return getMovePolicy().canDecreaseIndent(selectedEntry);
	}
	
	@Override
	public void run(Collection<IViewEntry<Object>> selectedEntries) {
		// Only the first entry is moved, which fits the ONE selection constant given to the
		// superclass.
		getMovePolicy().decreaseIndent(EntryUtils.firstEntry(selectedEntries));
	}

}
