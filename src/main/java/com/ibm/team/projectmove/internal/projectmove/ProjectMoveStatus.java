/*
 * The persisted status record of a project move. It holds source and target repository URLs, an
 * end point, a type, a phase and a state, and lists of moved projects and stack traces. Each
 * single-valued attribute has get, set, unset and isSet methods. The isSet methods let a caller
 * tell a never-set attribute from one set to a value. The @Override getters come from the public
 * IProjectMoveStatus view, while the setters and unset methods are declared only on this internal
 * interface.
 */
package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.projectmove.common.IProjectMoveStatus;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

public interface ProjectMoveStatus extends SimpleItem, ProjectMoveStatusHandle, IProjectMoveStatus {
	/**
	 * The item type is looked up by this model class's name in the "com.ibm.team.projectmove"
	 * namespace, so ProjectmovePackage.eINSTANCE must be usable when this interface is first
	 * initialized.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ProjectmovePackage.eINSTANCE.getProjectMoveStatus().getName(), "com.ibm.team.projectmove");
	
	@Override
	public String getSourceRepositoryURL();

	public void setSourceRepositoryURL(String newSourceRepositoryURL);

	public void unsetSourceRepositoryURL();

	public boolean isSetSourceRepositoryURL();

	@Override
	public String getTargetRepositoryURL();

	public void setTargetRepositoryURL(String newTargetRepositoryURL);

	public void unsetTargetRepositoryURL();

	public boolean isSetTargetRepositoryURL();

	public ProjectMoveEndPoint getEndPoint();

	public void setEndPoint(ProjectMoveEndPoint newEndPoint);

	public void unsetEndPoint();

	public boolean isSetEndPoint();

	@Override
	public List getProjectsMoved();

	public void unsetProjectsMoved();

	public boolean isSetProjectsMoved();

	public ProjectMoveType getType();

	public void setType(ProjectMoveType newType);

	public void unsetType();

	public boolean isSetType();

	public ProjectMovePhase getPhase();

	public void setPhase(ProjectMovePhase newPhase);

	public void unsetPhase();

	public boolean isSetPhase();

	public ProjectMoveState getState();

	public void setState(ProjectMoveState newState);

	public void unsetState();

	public boolean isSetState();

	public List getStackTraces();

	public void unsetStackTraces();

	public boolean isSetStackTraces();
}
