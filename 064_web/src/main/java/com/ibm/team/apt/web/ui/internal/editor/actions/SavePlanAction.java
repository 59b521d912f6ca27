/*
 * Saves the open plan on request. When the toolbar's auto-save toggle is checked, it also saves
 * automatically whenever the save manager reports unsaved changes. Two flags keep saves from
 * overlapping: fIsSaving marks a save in flight, and fShouldSaveAgain records that changes arrived
 * meanwhile, so saveCompleted starts one more save. The same state drives whether this action and
 * the auto-save toggle are enabled.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.web.ui.internal.editor.ISaveResult;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.SaveManager;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener;
import com.ibm.team.rtc.foundation.api.ui.actions.Property;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;

public class SavePlanAction extends AbstractAction implements IPropertyListener<AbstractAction,Property> {

	public static final String ID = "com.ibm.team.apt.web.ui.internal.actions.SavePlanAction2"; //$NON-NLS-1$

	private PlanEditor fPlanEditor;
	private AbstractAction fAutoSaveAction;
	private boolean fIsSaving;
	private boolean fShouldSaveAgain;

	/**
	 * Changes reported during a running save are folded into one follow-up, so three notifications
	 * while saving leave a single pending save. Auto-save is skipped while the save manager holds
	 * a canceled save runnable.
	 */
	private final SaveManager.IUnsavedChangesListener fUnsavedChangesListener = new SaveManager.IUnsavedChangesListener() {
		public void saveStateChanged(boolean hasUnsavedChanges) {
			updateEnableState();
			if (hasUnsavedChanges && usesAutoSave() && !fPlanEditor.getSaveManager().hasCanceledSaveRunnable()) {
				if (!fIsSaving) {
					fShouldSaveAgain = false;
					handle();
				} else {
					fShouldSaveAgain = true;
				}
			}
		}
	};

	public SavePlanAction(PlanEditor planEditor, SimpleToolbarManager toolbarMgr) {
		fPlanEditor = planEditor;
		fName = "Save";
		// The auto-save toggle may be absent from the toolbar. Every use of it checks for null,
		// and without it usesAutoSave is false.
		fAutoSaveAction = (AbstractAction) toolbarMgr.getAction("com.ibm.team.apt.web.ui.internal.actions.AutoSavePlanAction"); //$NON-NLS-1$
		if (fAutoSaveAction != null) {
			fAutoSaveAction.addPropertyListener(this);
		}
		fIsSaving = false;
		updateEnableState();
		fShouldSaveAgain = false;
		
	}

	public String getId() {
		return ID;
	}

	public SaveManager.IUnsavedChangesListener getUnsavedChangesStateListener() {
		return fUnsavedChangesListener;
	}

	public int getStyle() {
		return 2;
	}

	public void handle() {
		fIsSaving = true;
		updateEnableState();
		// The completion callback is looked up by the method name "saveCompleted", so renaming
		// that method breaks the callback.
		fPlanEditor.savePlan((ISaveResult) Functions.getFunction(this, "saveCompleted")); //$NON-NLS-1$
	}

	protected void saveCompleted(Status status) {
		fIsSaving = false;
		updateEnableState();
		// The saved topic is published after every completed save, whatever status is returned.
		dojo.publish("rtc/plans/page/plan/menu/saved", new Object[] {"rtc/plans/page/plan/menu/saved"}); //$NON-NLS-1$ //$NON-NLS-2$
		if (fShouldSaveAgain) {
			fShouldSaveAgain = false;
			handle();
		}
	}

	public void onPropertyChange(AbstractAction source, Property property, Object newValue) {
		assert source.getId() == "com.ibm.team.apt.web.ui.internal.actions.AutoSavePlanAction"; //$NON-NLS-1$
		if (property == Property.Checked) {
			// Replays the current unsaved state through the listener whenever the toggle is
			// checked or unchecked, so switching auto-save on saves pending changes at once.
			fUnsavedChangesListener.saveStateChanged(fPlanEditor.getSaveManager().hasUnsavedChanges());
		}
	}
	
	private void updateEnableState() {
		// Manual save is enabled only when no save is running and unsaved changes exist. With
		// auto-save on, it is enabled only when a save runnable was canceled.
		setCanHandle(!fIsSaving && fPlanEditor.getSaveManager().hasUnsavedChanges() && (
				!usesAutoSave() || fPlanEditor.getSaveManager().hasCanceledSaveRunnable()));
		updateAutoSave();
	}
	
	private void updateAutoSave() {
		if (fAutoSaveAction != null) {
			// The auto-save toggle is disabled while a canceled save runnable exists.
			fAutoSaveAction.setCanHandle(!fPlanEditor.getSaveManager().hasCanceledSaveRunnable());
		}
	}

	public boolean usesAutoSave() {
		return fAutoSaveAction != null && fAutoSaveAction.isChecked();
	}
	

}
