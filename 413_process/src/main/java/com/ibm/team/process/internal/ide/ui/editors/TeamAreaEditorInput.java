/*
 * Editor input for a loaded team area that also carries the process customization editor input. It
 * hands that input out through getAdapter and releases it when cleared. createFuture rebuilds a
 * loading future from the item handle and active page id.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationEditorInput;

public class TeamAreaEditorInput extends ProcessAreaEditorInput {
	private ProcessCustomizationEditorInput fProcessSettingsEditorInput;

	public TeamAreaEditorInput(ITeamArea teamArea, String activePageId, ProcessCustomizationEditorInput input) {
		super(teamArea, activePageId);
		fProcessSettingsEditorInput = input;
	}
	
	public AbstractItemEditorInputFuture createFuture() {
		return new TeamAreaEditorInputFuture((ITeamAreaHandle) getItemHandle(), getActivePageId());
	}
	
	public Object getAdapter(Class adapter) {
		// A null adapter class yields null instead of reaching equals.
		if (adapter == null) return null;
		if (adapter.equals(ProcessCustomizationEditorInput.class))
			return fProcessSettingsEditorInput;
		return super.getAdapter(adapter);
	}
	
	/*
	 * @see ProcessAreaEditorInput#clear()
	 */
	protected void clear() {
		// Release runs before the reference is dropped, and nulling it keeps a repeated clear from
		// releasing twice.
		if (fProcessSettingsEditorInput != null) {
			fProcessSettingsEditorInput.release();
			fProcessSettingsEditorInput = null;
		}
		super.clear();
	}
	
	/*
	 * @see AbstractOperatableEditorInputFuture#isEquivalentInputClass(Class)
	 */
	protected boolean isEquivalentInputClass(Class theClass) {
		return getClass().equals(theClass)
			|| TeamAreaEditorInputFuture.class.equals(theClass)
			|| TeamAreaEditorErrorInput.class.equals(theClass);
	}
}
