/*
 * Declares the operations a plan editor page offers: activation and deactivation, dirty and
 * on-demand state, view options, services, the save and refresh managers, the plan record, model
 * and modes, reload listeners, tab management and saving. Callers use these methods to reach the
 * loaded plan and to react when it is reloaded.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.jazz.ajax.ui.IWorkspaceAction;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanMode;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.web.ui.editor.PlanViewOptions;
import com.ibm.team.apt.web.ui.internal.IPage;
import com.ibm.team.apt.web.ui.internal.editor.actions.SavePlanAction;

/**
 * @see PlanEditor
 */
public interface IPlanEditor {
	
	void onActivatePage();
	void onDeactivatePage();
	
	boolean isDirty();	
	boolean isOnDemand();
	
	/**
	 * Declares IPage.InvalidOptionsException for view options it rejects.
	 */
	void setViewOptions(IWorkspaceAction.ActionParams viewOptions) throws IPage.InvalidOptionsException;
	IWorkspaceAction.ActionParams getViewOptions();
	String getPageLabel();
	void updateViewOptions(PlanViewOptions viewOptions);
	
	<T> T getService(Class<T> serviceType);

	SavePlanAction getSaveAction();
	SaveManager getSaveManager();
	RefreshManager getRefreshManager();
	IUIItemHandle<IPlanMode>[] getPlanModes();
	IPlanRecord getPlanRecord();
	IPlanModel getPlanModel();
	IUIItemHandle<IPlanRecord> getPlanHandle();
	void addReloadListener(PlanEditor.IPlanLoadListener planLoadListener);
	void removeReloadListener(PlanEditor.IPlanLoadListener planLoadListener);
	void withPlanModel(PlanEditor.IPlanLoadListener planLoadListener);

	void handleError(Object err);

	void reloadPlanModel(IPlanRecord planRecord);

	public void addTab(PlanEditorTab tab);
	public  void removeAllTabs();
	void removeTab(PlanEditorTab tab);
	PlanEditorTab getCurrentTab();
	/**
	 * Reports the outcome through the given callback rather than a return value.
	 */
	void savePlan(ISaveResult finishCallback);

	IPlanningAttributeIdentifier[] getDependentAttributes();
	void updatePlanModel(IPlanRecord plan);
	void reloadTabs();

}
