/*
 * Builds a buildable-subset model object from parsed input: the inherited parse methods drive the
 * parsing and call the protected hooks here, then each parse overload returns the object built in
 * fEMFSubset. createSubset must run before the other hooks, because nearly all of them dereference
 * fEMFSubset. The inherited criteriaStack holds the criteria that are open at the moment. Its top
 * decides where a new criterion is attached and which criterion receives the label, slug, dynamic,
 * UUID and work-item settings. File descriptions are appended to the subset in order, and file
 * references always attach to the most recent one.
 */
package com.ibm.team.enterprise.buildablesubset.common.util;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetFactory;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetWorkItemCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.Visibility;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.SAXException;

public class BuildableSubset2Parser extends BuildableSubsetParser {

    /**
     * The subset being built, replaced on each createSubset call and returned by every parse
     * overload.
     */
    private IBuildableSubset2 fEMFSubset;
    
    public BuildableSubset2Parser() throws SAXException {
    }

    @Override
    protected void createSubset() {
        // A new object is made on each call, so a subset returned earlier is not changed by later
        // parsing.
        fEMFSubset = BuildablesubsetFactory.eINSTANCE.createBuildableSubset2();
    }

    @Override
    protected void createWorkItemCriterion() {
        IBuildableSubsetWorkItemCriteria2 criterion = BuildablesubsetFactory.eINSTANCE.createWorkItemSubsetCriteria2();
        criterion.setSubset(fEMFSubset);
        // A new criterion becomes a child only when the top of the stack is a subset criterion.
        // With an empty stack, or a work-item criterion on top, it goes to the subset's top-level
        // list. For example, stack [subset A] makes it a child of A, while stack [work item W]
        // makes it top-level.
        if (!criteriaStack.isEmpty() && criteriaStack.peek() instanceof IBuildableSubsetSubsetCriteria2) {
            ((IBuildableSubsetSubsetCriteria2) criteriaStack.peek()).getChildCriteria().add(criterion);
        } else {
            fEMFSubset.getCriteria().add(criterion);
        }
        // Pushed so that the following setter hooks apply to this criterion while it stays on top.
        criteriaStack.push(criterion);
    }

    @Override
    protected void createSubsetCriterion() {
        IBuildableSubsetSubsetCriteria2 criterion = BuildablesubsetFactory.eINSTANCE.createSubsetSubsetCriteria2();
        criterion.setSubset(fEMFSubset);
        // Same nesting rule as for work-item criteria, so subset criteria can nest inside each
        // other to any depth.
        if (!criteriaStack.isEmpty() && criteriaStack.peek() instanceof IBuildableSubsetSubsetCriteria2) {
            ((IBuildableSubsetSubsetCriteria2) criteriaStack.peek()).getChildCriteria().add(criterion);
        } else {
            fEMFSubset.getCriteria().add(criterion);
        }
        criteriaStack.push(criterion);
    }

    @Override
    public Object parse(InputStream inputStream, boolean ignoreScmPath) throws SAXException, IOException {
        // The superclass fills fEMFSubset through the hooks, and that object is then returned in
        // place of the superclass result.
        super.parse(inputStream, ignoreScmPath);
        return fEMFSubset;
    }

    @Override
    public Object parse(String input) throws SAXException, IOException {
        super.parse(input);
        return fEMFSubset;
    }
    
    @Override
    public Object parse(String input, boolean ignoreScmPath) throws SAXException, IOException {
        super.parse(input, ignoreScmPath);
        return fEMFSubset;
    }

    @Override
    protected void setLabel(String label) {
        // The label goes to the subset only when no criterion is open. When a work-item criterion
        // is on top, the label is dropped.
        if (!criteriaStack.isEmpty()) {
            Object criterion = criteriaStack.peek();
            if (criterion instanceof IBuildableSubsetSubsetCriteria2) {
                ((IBuildableSubsetSubsetCriteria2) criterion).setLabel(label);
            }
        } else {
            fEMFSubset.setLabel(label);
        }        
    }

    @Override
    protected void setDescription(String desc) {
        // Description, owner, visibility, workspace and build definition always go to the subset
        // itself, whatever is on the stack.
        fEMFSubset.setDescription(desc);
    }

    @Override
    protected void setOwner(String owner) {
        // The owner string is read as a UUID, and the handle is created with a null second
        // argument.
        fEMFSubset.setOwner((IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(owner), null));
    }

    @Override
    protected void setVisibility(String visibility) {
        Visibility v = Visibility.getByName(visibility);
        // An unrecognised or missing visibility name falls back to PUBLIC.
        fEMFSubset.setVisibility( (v == null) ? Visibility.PUBLIC_LITERAL : v);
    }

    @Override
    protected void setWorkspaceUUID(String uuid) {
        fEMFSubset.setWorkspace((IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null));
    }
    
    @Override
    protected void setBuildDefinitionUUID(String uuid) {
        fEMFSubset.setBuildDefinition((IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null));       
    }

    @Override
    protected void setCriterionDynamic(boolean dynamic) {
        // With no criterion open, the value is ignored; otherwise the top is cast to the common
        // criteria type.
        if (!criteriaStack.isEmpty()) {
            ((IBuildableSubsetCriteria2) criteriaStack.peek()).setDynamic(dynamic);
        }
    }

    @Override
    protected void setCriterionUUID(UUID uuid) {
        if (!criteriaStack.isEmpty()) {
            ((IBuildableSubsetCriteria2) criteriaStack.peek()).setUUID(uuid);
        }
    }

    @Override
    protected void setCriterionIncludeChildren(boolean includeChildren) {
        if (!criteriaStack.isEmpty()) {
            Object criterion = criteriaStack.peek();
            // This applies only to a work-item criterion; a subset criterion on top ignores it.
            if (criterion instanceof IBuildableSubsetWorkItemCriteria2) {
                ((IBuildableSubsetWorkItemCriteria2) criterion).setIncludeChildren(includeChildren);
            }
        }
    }

    @Override
    protected void setCriterionIncludeImpacted(boolean includeImpacted) {
        if (!criteriaStack.isEmpty()) {
            Object criterion = criteriaStack.peek();
            if (criterion instanceof IBuildableSubsetWorkItemCriteria2) {
                ((IBuildableSubsetWorkItemCriteria2) criterion).setIncludeImpacted(includeImpacted);
            }
        }
    }

    @Override
    protected void setCriterionSlug(String slug) {
        if (!criteriaStack.isEmpty()) {
            Object criterion = criteriaStack.peek();
            // The slug applies only to a subset criterion; a work-item criterion on top ignores
            // it.
            if (criterion instanceof IBuildableSubsetSubsetCriteria2) {
                ((IBuildableSubsetSubsetCriteria2) criterion).setSlug(slug);
            }
        }
    }

    @Override
    protected void addFileReference(String reference) {
        // The reference attaches to the last file description added, so it must follow
        // addBuildableFileDesc. For example, after two descriptions it goes to index 1; before any
        // description it is dropped.
        if (fEMFSubset.getBuildableFileDescs().size() > 0) {
            IBuildableFileDesc2 latestDesc = (IBuildableFileDesc2) fEMFSubset.getBuildableFileDescs()
                    .get(fEMFSubset.getBuildableFileDescs().size() - 1);
            latestDesc.getCriteriaReferences().add(reference);
        }
    }

    @Override
    protected void addProperty(Property property) {
        // A property with a name already present replaces the earlier value.
        fEMFSubset.getProperties().put(property.name, property.value);
    }

    @Override
    protected void addWorkItems(List<Integer> workItems) {
        // An empty list or a stack with no open criterion is ignored, and a subset criterion on
        // top also ignores the numbers.
        if (workItems.size() > 0 && !criteriaStack.isEmpty()) {
            Object criterion = criteriaStack.peek();
            if (criterion instanceof IBuildableSubsetWorkItemCriteria2) {
                ((IBuildableSubsetWorkItemCriteria2) criterion).getWorkItems().addAll(workItems);
            }
        }
    }

    @Override
    protected void addAdditionalWorkItems(List<Integer> workItems) {
        // Same rules as addWorkItems, but the numbers go to the additional work-item list.
        if (workItems.size() > 0 && !criteriaStack.isEmpty()) {
            Object criterion = criteriaStack.peek();
            if (criterion instanceof IBuildableSubsetWorkItemCriteria2) {
                ((IBuildableSubsetWorkItemCriteria2) criterion).getAdditionalWorkItems().addAll(workItems);
            }
        }        
    }

    @Override
    protected void addBuildableFileDesc(String componentId, String fileItemId, String scmPath, boolean alwaysBuild) {
        IBuildableFileDesc2 desc = BuildablesubsetFactory.eINSTANCE.createBuildableFileDesc();

        // Component and file item ids must be UUID strings; each handle is created with a null
        // second argument.
        IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentId), null);
        desc.setComponent(componentHandle);

        IFileItemHandle fileItem = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileItemId), null);
        desc.setFileItem(fileItem);

        desc.setAlwaysBuild(alwaysBuild);

        // A null path leaves the SCM path unset on the description.
        if (scmPath != null) {
            desc.setScmPath(scmPath);
        }

        // Appended at the end, so it becomes the target of the following addFileReference calls.
        fEMFSubset.getBuildableFileDescs().add(desc);
    }
}
