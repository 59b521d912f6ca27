/*
 * Holds what a new iteration plan dialog needs: plan types, project area, primary team area path,
 * development line, current iteration and a permission flag. Only the development line and the
 * iteration can be replaced after construction.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;

import java.util.Collections;
import java.util.List;

public class NewIterationPlanData {
	private boolean fHasPermission;
	private List<IPlanType> fPlanTypes;
	private IProjectArea fProjectArea;
	private IDevelopmentLine fDevelopmentLine;
	private List<ITeamArea> fPrimaryAreaPath;
	private IIteration fIteration;

	public NewIterationPlanData(List<IPlanType> planTypes, IProjectArea area, List<? extends ITeamArea> primaryAreaPath, IDevelopmentLine developmentLine, IIteration currentLeaveIteration, boolean hasPermission) {
		fPlanTypes = planTypes;
		fProjectArea = area;
		fDevelopmentLine = developmentLine;
		// The path is wrapped in an unmodifiable view, which also lets the wildcard list be
		// returned as List<ITeamArea>; callers cannot change it through the getter, and a null
		// path throws NullPointerException here.
		fPrimaryAreaPath = Collections.unmodifiableList(primaryAreaPath);
		fIteration = currentLeaveIteration;
		fHasPermission = hasPermission;
	}
	
	public List<IPlanType> getPlanTypes() {
		return fPlanTypes;
	} 
	
	public IProjectArea getProjectArea() {
		return fProjectArea;
	}
	
	public IDevelopmentLine getDevelopmentLine() {
		return fDevelopmentLine;
	}
	
	public void setDevelopmentLine(IDevelopmentLine developmentLine) {
		fDevelopmentLine = developmentLine;
	}
	
	public List<ITeamArea> getPrimaryTeamAreaPath() {
		return fPrimaryAreaPath;
	}
	
	public IIteration getCurrentIteration() {
		return fIteration;
	}
	
	public void setIteration(IIteration iteration) {
		fIteration = iteration;
	}

	/**
	 * Fixed at construction; there is no setter for it.
	 */
	public boolean hasPermission() {
		return fHasPermission;
	}
}
