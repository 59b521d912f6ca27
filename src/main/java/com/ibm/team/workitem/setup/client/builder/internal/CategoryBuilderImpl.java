/*
 * Collects a category's name, flags and team areas through chained calls, then finds or creates
 * that category and its subcategories in the project area. The subCategory method returns a new
 * child builder linked to this one, and subCategoryDone returns to the parent, so a tree of
 * builders mirrors the category tree. Building starts at the root with no parent category and
 * recurses depth-first, passing each found or created category down as the parent. A category that
 * already matches by name and parent is reused as it is; only newly created ones get the settings
 * applied and saved.
 */
package com.ibm.team.workitem.setup.client.builder.internal;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.setup.client.builder.CategoryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CategoryBuilderImpl extends CategoryBuilder {

    private IProjectAreaHandle fProjectArea;
    protected String fName = null;
    protected boolean fArchived = false;
    protected boolean fHidden = false;
    /**
     * Child builders in the order subCategory was called; doBuild visits them in this order, after
     * this builder's category exists.
     */
    protected List<CategoryBuilderImpl> fChildren = new ArrayList<CategoryBuilderImpl>();
    protected ITeamAreaHandle fDefaultTeamArea = null;
    protected List<ITeamAreaHandle> fTeamAreas = new ArrayList<ITeamAreaHandle>();
    /**
     * Null for a builder made by the public constructor, so calling subCategoryDone on the root
     * returns null.
     */
    private CategoryBuilderImpl fParentCategoryBuilder;

    public CategoryBuilderImpl(ISetupContext projectSetupContext, IProjectAreaHandle projectArea) {
        this(projectSetupContext, projectArea, null);
    }

    private CategoryBuilderImpl(ISetupContext projectSetupContext, IProjectAreaHandle projectArea, CategoryBuilderImpl parentCategoryBuilder) {
        super(projectSetupContext);
        fProjectArea = projectArea;
        fParentCategoryBuilder = parentCategoryBuilder;
    }

    @Override
    public CategoryBuilder predefined(IPredefinedArtifact<ICategory> artifact) {
        setPredefined(artifact);
        name(artifact.getName());
        return this;
    }

    @Override
    public CategoryBuilder name(String name) {
        // The decorated value is what gets stored, and doBuild compares it against existing
        // category names.
        fName = decorateForTVT(name);
        return this;
    }

    @Override
    public CategoryBuilder archived() {
        fArchived = true;
        return this;
    }

    @Override
    public CategoryBuilder hidden() {
        fHidden = true;
        return this;
    }

    @Override
    public CategoryBuilder defaultTeamArea(ITeamAreaHandle teamArea) {
        fDefaultTeamArea = teamArea;
        return this;
    }

    @Override
    public CategoryBuilder defaultTeamArea(IPredefinedArtifact<ITeamArea> teamArea) {
        return defaultTeamArea(getProjectSetupContext().getArtifact(teamArea));
    }

    @Override
    public CategoryBuilder teamArea(com.ibm.team.process.common.ITeamAreaHandle... teamAreas) {
        // Handles accumulate across calls and are not de-duplicated.
        fTeamAreas.addAll(Arrays.asList(teamAreas));
        return this;
    }

    @Override
    public CategoryBuilder teamArea(IPredefinedArtifact<ITeamArea>... teamAreas) {
        for (IPredefinedArtifact<ITeamArea> teamArea : teamAreas) {
            fTeamAreas.add(getProjectSetupContext().getArtifact(teamArea));
        }
        return this;
    }

    @Override
    public CategoryBuilder subCategory() {
        // The child shares this builder's context and project area and keeps a back-link to this
        // builder for subCategoryDone.
        CategoryBuilderImpl subCategoryBuilder = new CategoryBuilderImpl(getProjectSetupContext(), fProjectArea, this);
        fChildren.add(subCategoryBuilder);
        return subCategoryBuilder;
    }

    @Override
    public CategoryBuilder subCategoryDone() {
        return fParentCategoryBuilder;
    }

    @Override
    protected ICategory doBuild(IProgressMonitor monitor) throws TeamRepositoryException {
        return doBuild((IWorkItemCommon) getProjectSetupContext().getClientLibrary(IWorkItemClient.class), null, monitor);
    }

    private ICategory doBuild(final IWorkItemCommon workItemCommon, ICategory parentCategory, IProgressMonitor monitor) throws TeamRepositoryException {

        ICategory result = null;
        // Reads every category of the project area on each call, so a subcategory builder repeats
        // the lookup.
        List<ICategory> findCategories = workItemCommon.findCategories(fProjectArea, ICategory.FULL_PROFILE, new SubProgressMonitor(monitor, 1));
        for (ICategory category : findCategories) {
            // A match needs the same name and the same parent: a root builder matches only
            // categories with no parent id, and a child matches only those whose parent id equals
            // the parent's category id. For example, building "UI" under "Client" reuses a "UI"
            // whose parent is "Client", but not a top-level "UI".
            if (category.getName().equals(fName)
                    && ((category.getParentId() == null && parentCategory == null) || (category.getParentId() != null && (parentCategory != null && category.getParentId().equals(parentCategory.getCategoryId()))))) {
                result = category;
                break;
            }
        }
        // Team areas, flags and extensions are applied only to a newly created category. A matched
        // one is returned unchanged, though its child builders still run below.
        if (result == null) {
            if (parentCategory == null) {
                result = workItemCommon.createCategory(fProjectArea, fName, new SubProgressMonitor(monitor, 1));
            } else {
                result = workItemCommon.createSubcategory(parentCategory, fName, new SubProgressMonitor(monitor, 1));
            }

            // Team areas are appended to the new category's list without replacing its entries.
            if (fTeamAreas.size() > 0)
                result.getTeamAreas().addAll(fTeamAreas);
            if (fDefaultTeamArea != null)
                ((Category) result).doSetDefaultTeamArea(fDefaultTeamArea);
            ((Category) result).setFiltered(fHidden);
            result.setArchived(fArchived);
            doApplyExtensions(result, monitor);
            // Saving comes after the extensions are applied, so their changes go into the same
            // save.
            workItemCommon.saveCategory(result, monitor);
            // doPostBuild is called only for subcategories, not for the top-level category this
            // builder creates.
            if (parentCategory != null) {
                doPostBuild(result);
            }
        }

        // Each child receives this category as its parent, so it can be matched by parent id or
        // created with createSubcategory.
        for (CategoryBuilderImpl subCategoryBuilder : fChildren) {
            subCategoryBuilder.doBuild(workItemCommon, result, monitor);
        }

        return result;
    }

}
