/*
 * Fluent builder for a work item category tree in one project area. The setters record the wanted
 * name, description, flags and team areas, and subCategory starts a child builder that shares the
 * context and project area. build walks the tree top down. At each level it reuses an existing
 * category with the same name under the same parent, or else creates and saves a new one with the
 * recorded settings. It then builds the children beneath whichever category it got.
 */
package com.ibm.team.workitem.sample.money.internal.builder;

import com.ibm.team.calm.foundation.sample.lpa.money.constants.Project;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Team;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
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
	
	public static CategoryBuilder create(IPredefinedSampleContext context, Project projectArea) throws TeamRepositoryException {
		return create(context, context.getArtifact(projectArea));
	}
	
	public static CategoryBuilder create(IPredefinedSampleContext context, IProjectArea projectArea) {
		return new CategoryBuilder(context, projectArea);
	}
	
	private IProjectAreaHandle fProjectArea;
	protected String fName = null;
	protected String fDescription = null;
	protected boolean fArchived = false;
	protected boolean fHidden = false;
	/**
	 * Child builders in the order subCategory made them; they are built in that order after this
	 * level.
	 */
	protected List<CategoryBuilder> fChildren = new ArrayList<CategoryBuilder>();
	protected ITeamAreaHandle fDefaultTeamArea = null;
	protected List<ITeamAreaHandle> fTeamAreas = new ArrayList<ITeamAreaHandle>();
	/**
	 * Null for a top-level builder, so subCategoryDone on it returns null.
	 */
	private CategoryBuilder fParentCategoryBuilder;

	
	public CategoryBuilder(IPredefinedSampleContext projectSetupContext, IProjectAreaHandle projectArea) {
		this(projectSetupContext, projectArea, null);
	}
	
	private CategoryBuilder(IPredefinedSampleContext projectSetupContext, IProjectAreaHandle projectArea, CategoryBuilder parentCategoryBuilder) {
		super(projectSetupContext);
		fProjectArea = projectArea;
		fParentCategoryBuilder = parentCategoryBuilder;
	}
	
	/**
	 * Also takes the name from the artifact, so a later name call overrides the name while the
	 * registration key stays the same.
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
	
	public CategoryBuilder teamArea(Team... teamAreas) throws TeamRepositoryException {
		for (IArtifactIdentifier<ITeamArea> teamArea : teamAreas)
			fTeamAreas.add(getContext().getArtifact(teamArea));
		return this;
	}
	
	/**
	 * Returns the child, not this builder; chain setters on the child and call subCategoryDone to
	 * get back to this one.
	 */
	public CategoryBuilder subCategory() {
		CategoryBuilder subCategoryBuilder = new CategoryBuilder(getContext(), fProjectArea, this);
		fChildren.add(subCategoryBuilder);
		return subCategoryBuilder;
	}
	
	public CategoryBuilder subCategoryDone() {
		return fParentCategoryBuilder;
	}

	@Override
	protected ICategory doBuild(IProgressMonitor monitor) throws TeamRepositoryException {
		// Starts the recursion with no parent, which marks this level as top-level both for
		// matching and for post-build.
		return doBuild((IWorkItemCommon)getContext().getService(IWorkItemServer.class), null, monitor);
	}

	private ICategory doBuild(IWorkItemCommon workItemCommon, ICategory parentCategory, IProgressMonitor monitor) throws TeamRepositoryException {
		ICategory result = null;
		for (ICategory category : workItemCommon.findCategories(fProjectArea, ICategory.FULL_PROFILE, new SubProgressMonitor(monitor, 1))) {
			// A match needs the same name and the same parent: either both are top-level or the
			// parent ids are equal. For example, when building child "UI" under parent P, an
			// existing "UI" whose parent id is P's id is reused, while a top-level "UI" is not.
			if (category.getName().equals(fName) && (((category.getParentId() == null) && (parentCategory == null)) || ((category.getParentId() != null) && (parentCategory != null) && category.getParentId().equals(parentCategory.getCategoryId())))) {
				result = category;
				break;
			}
		}
		// Settings are applied only to a newly created category; a reused one is left as it is.
		if (result == null) {
			if (parentCategory == null)
				result = workItemCommon.createCategory(fProjectArea, fName, new SubProgressMonitor(monitor, 1));
			else
				result = workItemCommon.createSubcategory(parentCategory, fName, new SubProgressMonitor(monitor, 1));
			if (fTeamAreas.size() > 0)
				result.getTeamAreas().addAll(fTeamAreas);
			if (fDescription != null)
				result.setHTMLDescription(XMLString.createFromPlainText(fDescription));
			if (fDefaultTeamArea != null)
				((Category)result).doSetDefaultTeamArea(fDefaultTeamArea);
			((Category)result).setFiltered(fHidden);
			result.setArchived(fArchived);
			workItemCommon.saveCategory(result, monitor);
			// the top-level category is post-built by build()
			if (parentCategory != null)
				doPostBuild(result);
		}
		// Children are built even when this level was reused, so missing subcategories are added
		// under an existing parent. A reused child is not post-built, so it is neither registered
		// nor reported to listeners.
		for (CategoryBuilder subCategoryBuilder : fChildren) {
			subCategoryBuilder.doBuild(workItemCommon, result, monitor);
		}
		return result;
	}
}
