/*
 * Holds the choices gathered while creating an iteration plan: the candidate project areas, name,
 * plan type, iteration, team area, development line and an auxiliary data store wrapped by a plan
 * configuration store. Each setter that takes an item handle also points the team repository at
 * that handle's origin when the handle is non-null, so the repository follows the handle set most
 * recently. Validity depends on the team area alone.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.IStore;
import com.ibm.team.apt.internal.common.PlanConfigurationStore;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;

import java.util.LinkedList;
import java.util.List;

public class IterationPlanWizardContext {

	private ITeamRepository fTeamRepository;
	private String fName;
	private String fSelectedPlanType;
	private List<IProjectAreaHandle> fProjectAreas = new LinkedList<IProjectAreaHandle>();
	private IIterationHandle fIteration;
	private IProcessAreaHandle fTeamMemberArea;
	private IIterationPlanRecordHandle fIterationPlanHandle;
	private List<IPlanType> fPlanTypes;
	private IProjectAreaHandle fProjectArea;
	private IDevelopmentLineHandle fDevelopmentLineHandle;
	private IStore fAuxiliaryData;
	private PlanConfigurationStore fPlanConfigurationStore;
	
	/**
	 * Defaults the selected project area to the first list entry, which also sets the repository
	 * from its origin; an empty list leaves it null, and a null list fails on size().
	 */
	public IterationPlanWizardContext(List<IProjectAreaHandle> projectAreas){
		setProjectAreas(projectAreas);
		if(projectAreas.size() > 0){
			setProjectArea(projectAreas.get(0));
		}
	}
	
	/**
	 * Name, iteration and plan type may still be null here; only a chosen team area makes the
	 * context valid.
	 */
	public boolean isValid() {
		if(fTeamMemberArea != null)
			return true;
		else
			return false;
	}

	/**
	 * Leaves the project area list, plan types, development line handle and both stores untouched,
	 * so a cleared context still reports the earlier always-load setting.
	 */
	public void clear() {
		fProjectArea = null;
		fName = null;
		fSelectedPlanType = null;
		fIteration = null;
		fTeamMemberArea = null;
		fTeamRepository = null;
		fIterationPlanHandle = null;
	}
	
	public void setPlanTypes(List<IPlanType> planTypes) {
		fPlanTypes = planTypes;
	}
	
	public void setProjectAreas(List<IProjectAreaHandle> projectAreas){
		fProjectAreas = projectAreas;
	}
	
	public void setName(String name){
		fName = name;
	}
	
	public void setSelectedPlanType(String identifier) {
		fSelectedPlanType = identifier;
	}
	
	public void setIteration(IIterationHandle iteration){
		fIteration = iteration;
		updateTeamRepository(iteration);
	}
	
	public void setProjectArea(IProjectAreaHandle projectArea){
		fProjectArea = projectArea;
		updateTeamRepository(projectArea);
	}
	
	public void setTeamMemberArea(IProcessAreaHandle teamMemberArea){
		fTeamMemberArea = teamMemberArea;
		updateTeamRepository(teamMemberArea);
	}
	
	public void setIterationPlanHandle(IIterationPlanRecordHandle iterationPlanHandle) {
		fIterationPlanHandle = iterationPlanHandle;
		updateTeamRepository(iterationPlanHandle);
	}
	
	public void setDevelopmentLineHandle(IDevelopmentLineHandle developmentLineHandle) {
	    fDevelopmentLineHandle = developmentLineHandle;
	    updateTeamRepository(developmentLineHandle);
	}
	
	/**
	 * Later handle setters overwrite a repository set here whenever their handle is non-null.
	 */
	public void setTeamRepository(ITeamRepository teamRepository) {
		fTeamRepository = teamRepository;
	}
	
	/**
	 * A new configuration store wraps the given store, so reads and writes of the always-load flag
	 * go through it from now on, not through any store created earlier.
	 */
	public void setAuxiliaryDataStore(IStore auxiliaryData) {
	    fAuxiliaryData = auxiliaryData;
	    fPlanConfigurationStore = new PlanConfigurationStore(fAuxiliaryData);
	}
	
	/**
	 * Creates an empty backing store on first use so the flag can be recorded without a supplied
	 * store; getAuxiliaryDataStore then returns that created store.
	 */
	public void setAlwaysLoadAllExecutionItems(boolean value) {
		if(fPlanConfigurationStore == null) {
			fAuxiliaryData = IStore.FACTORY.createEmptyStore();
			fPlanConfigurationStore = new PlanConfigurationStore(fAuxiliaryData);
		}
		fPlanConfigurationStore.setAlwaysLoadExecutionItems(value);
	}

	/**
	 * A null handle leaves the current repository in place rather than clearing it, and an origin
	 * that is not a client team repository fails the cast.
	 */
	private void updateTeamRepository(IItemHandle handle) {
		if (handle != null)
			setTeamRepository( (com.ibm.team.repository.client.ITeamRepository) handle.getOrigin());
	}

	public String getName(){
		return fName;
	}
	
	public List<IPlanType> getPlanTypes() {
		return fPlanTypes;
	}
	
	public String getSelectedPlanType() {
		return fSelectedPlanType;
	}
	
	public List<IProjectAreaHandle> getProjectAreas(){
		return fProjectAreas;
	}
	
	public IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}
	
	public IIterationHandle getIteration(){
		return fIteration;
	}
	
	public IProcessAreaHandle getTeamMemberArea(){
		return fTeamMemberArea;
	}
	
	public IIterationPlanRecordHandle getIterationPlanHandle() {
		return fIterationPlanHandle;
	}
	
	public IDevelopmentLineHandle getDevelopmentLineHandle() {
	    return fDevelopmentLineHandle;
	}

	public IStore getAuxiliaryDataStore() {
	    return fAuxiliaryData;
	}
	
	/**
	 * Returns false while no store exists, without creating one.
	 */
	public boolean getAlwaysLoadAllExecutionItems() {
		if(fPlanConfigurationStore == null)
			return false;
		return fPlanConfigurationStore.getAlwaysLoadExecutionItems();
	}
	
	public ITeamRepository getTeamRepository(){
		return fTeamRepository;		
	}
}
