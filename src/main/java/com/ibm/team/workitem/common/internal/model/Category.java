package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;

/**
 * A work item category of a project area: its name, description as XML text, its id (the path of
 * the category in the category tree), its flags, and the team areas it is associated with.
 */
public interface Category extends Auditable, CategoryHandle, ICategory {

	String DEFAULT_TEAM_AREA_PROPERTY = ModelPackage.eINSTANCE.getCategory_DefaultTeamArea().getName();

	String TEAM_AREAS_PROPERTY = ModelPackage.eINSTANCE.getCategory_TeamAreas().getName();

	void setProjectArea(IProjectAreaHandle value);

	void unsetName();

	boolean isSetName();

	void setCategoryId(CategoryId categoryId);

	void setFiltered(boolean value);

	void unsetArchived();

	boolean isSetArchived();

	void setDefaultTeamArea(ITeamAreaHandle value);

	/**
	 * Sets the default team area and associates the category with it, so that the default team
	 * area is always one of the team areas.
	 */
	void doSetDefaultTeamArea(ITeamAreaHandle teamArea);
}
