/*
 * Describes a category and its subcategories through chained calls, then finds or creates them in
 * a project area when build is called. subCategory returns a child builder that shares the context
 * and project area, and subCategoryDone returns to the parent, so a whole tree is written as one
 * chain. Each level reuses an existing category with the same name and parent unchanged. Only a
 * new category gets its settings before it is saved, and children are then built under the
 * category that level yielded.
 */
package com.ibm.team.workitem.sample.money.legacy.internal.builder;

import com.ibm.team.calm.foundation.sample.money.constants.Project;
import com.ibm.team.calm.foundation.sample.money.constants.Team;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CategoryBuilder extends AbstractItemBuilder<ICategory> {
	private IProjectAreaHandle fProjectArea;

	protected String fName = null;
	protected String fDescription = null;
	protected boolean fArchived = false;
	protected boolean fHidden = false;
	protected List<CategoryBuilder> fChildren = new ArrayList<CategoryBuilder>();
	protected ITeamAreaHandle fDefaultTeamArea = null;
	protected List<ITeamAreaHandle> fTeamAreas = new ArrayList<ITeamAreaHandle>();
	/**
	 * Null for the root builder, so calling subCategoryDone on the root returns null.
	 */
	private CategoryBuilder fParentCategoryBuilder;

	public static CategoryBuilder create(IPredefinedSampleContext context, Project projectArea) throws TeamRepositoryException {
		return create(context, context.getArtifact(projectArea));
	}

	public static CategoryBuilder create(IPredefinedSampleContext context, IProjectArea projectArea) {
		return new CategoryBuilder(context, projectArea);
	}

	public CategoryBuilder(IPredefinedSampleContext projectSetupContext, IProjectAreaHandle projectArea) {
		this(projectSetupContext, projectArea, null);
	}

	private CategoryBuilder(IPredefinedSampleContext projectSetupContext, IProjectAreaHandle projectArea, CategoryBuilder parentCategoryBuilder) {
		super(projectSetupContext);
		fProjectArea = projectArea;
		fParentCategoryBuilder = parentCategoryBuilder;
	}

	/**
	 * Takes the descriptor's name, so the lookup in doBuild matches existing categories by that
	 * name.
	 */
	public CategoryBuilder predefined(IPredefinedArtifact<ICategory> artifact) {
		setPredefined(artifact);
		name(artifact.getName());
		return this;
	}

	public CategoryBuilder name(String name) {
		fName = name;
		return this;
	}

	public CategoryBuilder description(String description) {
		fDescription = description;
		return this;
	}

	public CategoryBuilder archived() {
		fArchived = true;
		return this;
	}

	public CategoryBuilder hidden() {
		fHidden = true;
		return this;
	}

	public CategoryBuilder defaultTeamArea(ITeamAreaHandle teamArea) {
		fDefaultTeamArea = teamArea;
		return this;
	}

	public CategoryBuilder defaultTeamArea(Team teamArea) throws TeamRepositoryException {
		return defaultTeamArea(getContext().getArtifact(teamArea));
	}

	public CategoryBuilder teamArea(ITeamAreaHandle... teamAreas) {
		fTeamAreas.addAll(Arrays.asList(teamAreas));
		return this;
	}

	/**
	 * Each team is resolved through the context at this point, not at build time, so it must
	 * already be resolvable when this is called.
	 */
	public CategoryBuilder teamArea(Team... teamAreas) throws TeamRepositoryException {
		for (IArtifactIdentifier<ITeamArea> teamArea : teamAreas) {
			fTeamAreas.add(getContext().getArtifact(teamArea));
		}
		return this;
	}

	public CategoryBuilder subCategory() {
		CategoryBuilder subCategoryBuilder = new CategoryBuilder(getContext(), fProjectArea, this);
		fChildren.add(subCategoryBuilder);
		return subCategoryBuilder;
	}

	public CategoryBuilder subCategoryDone() {
		return fParentCategoryBuilder;
	}

	protected ICategory doBuild(IProgressMonitor monitor) throws TeamRepositoryException {
		// The root level starts with no parent category and uses the server service through its
		// IWorkItemCommon view; calling build on a child builder would therefore treat it as
		// top-level.
		return doBuild((IWorkItemCommon) (getContext().getService(IWorkItemServer.class)), null, monitor);
	}
	
	private ICategory doBuild(IWorkItemCommon workItemCommon, ICategory parentCategory, IProgressMonitor monitor) throws TeamRepositoryException {
		ICategory result = null;
		
		List<ICategory> findCategories = workItemCommon.findCategories(fProjectArea, ICategory.FULL_PROFILE, new SubProgressMonitor(monitor, 1));
		for (ICategory category : findCategories) {
			// Example: a child named Database under a found JKE category matches only a Database
			// whose parent id equals JKE's id. A top-level Database is not reused, and at the top
			// level only parentless categories match.
			if (category.getName().equals(fName)
					&& (category.getParentId() == null && parentCategory == null || category.getParentId() != null && parentCategory != null	&& category.getParentId().equals(parentCategory.getCategoryId()))) {
				result = category;
				break;
			}
		}
		
		// A found category skips this branch, so a reused subcategory is neither registered nor
		// reported to listeners, while the root always is, through build.
		if (result == null) {
			if (parentCategory == null) {
				result = workItemCommon.createCategory(fProjectArea, fName, new SubProgressMonitor(monitor, 1));
			} else {
				result = workItemCommon.createSubcategory(parentCategory, fName, new SubProgressMonitor(monitor, 1));
			}
			// Team areas, description, default team area, hidden and archived are applied only to
			// a newly created category, all before the single save.
			if (fTeamAreas.size() > 0)
				result.getTeamAreas().addAll(fTeamAreas);
			if (fDescription != null)
				result.setHTMLDescription(XMLString.createFromPlainText(fDescription));
			if (fDefaultTeamArea != null)
				((Category)result).doSetDefaultTeamArea(fDefaultTeamArea);
			((Category)result).setFiltered(fHidden);
			result.setArchived(fArchived);

			workItemCommon.saveCategory(result, monitor);
			if (parentCategory != null) // Top-level categories are handled via AbstractItemBuilder's doPostBuild method.
				doPostBuild(result);
		}

		// Runs for found and new categories alike, so new children can be added under an existing
		// parent.
		for (CategoryBuilder subCategoryBuilder : fChildren) {
			subCategoryBuilder.doBuild(workItemCommon, result, monitor);
		}
		
		return result;
	}

}
