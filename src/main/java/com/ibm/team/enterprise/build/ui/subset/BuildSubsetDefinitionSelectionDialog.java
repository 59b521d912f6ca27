/*
 * A build definition picker limited to the given project areas and to dependency builds. When
 * project areas are supplied, the fetch job loads definitions from their handles and takes the
 * repositories from the handles' origins; with none, it behaves as the superclass does.
 * setListElements then drops every definition that IBuildUtility does not accept.
 * createMessageArea replaces the inherited message label with one that wraps.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionSelectionDialog;
import com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BuildSubsetDefinitionSelectionDialog extends BuildDefinitionSelectionDialog {
    /**
     * The areas given to the constructor, stored as given. Null or empty makes both fetch
     * overrides fall back to the superclass.
     */
    private Collection<IProjectAreaHandle> fProjectAreas;

	/**
	 * @param projectArea Project Area
	 * @param parent
	 */
	public BuildSubsetDefinitionSelectionDialog(IProjectAreaHandle projectArea, Shell parent) {
		// Arrays.asList wraps the single handle in a fixed-size list; a null handle gives a
		// one-element list holding null, which the repository loop skips.
		this(Arrays.asList(projectArea), parent);
	}

	/**
	 * @param projectArea Project Area
	 * @param parent
	 */
	public BuildSubsetDefinitionSelectionDialog(Collection<IProjectAreaHandle> projectArea, Shell parent) {
		this(projectArea, parent, Messages.BuildSubsetDialog_DESCRIPTION_SELECTDEF, false);
	} 	
	
	/**
	 * @param projectArea Project Area
	 * @param parent
	 */
	public BuildSubsetDefinitionSelectionDialog(Collection<IProjectAreaHandle> projectArea, Shell parent, String descriptionText, boolean showRepository) {
		// The title is fixed; only the description and the repository flag vary between
		// constructors.
		super(parent, Messages.BuildSubsetDialog_TITLE_SELECTDEF, descriptionText, false, showRepository);
		fProjectAreas = projectArea;
	}
	
  @Override
  protected Label createMessageArea(final Composite composite) {
	  // The inherited label is excluded from the grid layout so it takes no space. A new SWT.WRAP
	  // label that fills the width carries the message instead, so long descriptions wrap.
	  Label sl = super.createMessageArea(composite);
	  GridData d = new GridData();
	  d.exclude = true;
	  sl.setLayoutData(d);
	 	    	
	  final Label label = new Label(composite, SWT.WRAP);
	  if (getMessage() != null) {
		  label.setText(getMessage());
	  }
	  label.setFont(composite.getFont());
	  d = new GridData(SWT.FILL, SWT.CENTER, true, false);
	  label.setLayoutData(d);
	  			
	  return label;	  
  }
  
	/**
	 * Only definitions that pass either dependency-build check survive, and elements that are not
	 * definitions are dropped once any definition is present. For example, [depDef, plainDef,
	 * area] becomes [depDef], [plainDef] becomes an empty list, and [area] passes through
	 * unchanged.
	 */
	public void setListElements(Object[] elements) {
        ArrayList<IBuildDefinition> buildDefs = null; // we will only allocate if we can find at least one build definition
        boolean isAtLeastOneBuildDefinition = false;
		for (Object currObject : elements) {
			if (currObject instanceof IBuildDefinition) {
                        if (!isAtLeastOneBuildDefinition) {
                            isAtLeastOneBuildDefinition = true;
                        }
                        if (buildDefs == null) {
                            buildDefs = new ArrayList<IBuildDefinition>();
                        }
                        // should only display Dependency Build
                        if (IBuildUtility.isDependencyBuild((IBuildDefinition) currObject) || IBuildUtility.isOldDependencyBuild((IBuildDefinition) currObject)) {
                            buildDefs.add((IBuildDefinition) currObject);
				}
			}
		}

        if (buildDefs != null && buildDefs.size() > 0) {
            super.setListElements(buildDefs.toArray());
        } else if (isAtLeastOneBuildDefinition) {
            // there are build definitions, but they're all filtered out
            super.setListElements(buildDefs.toArray());
        } else {
          // there are no build definitions, the project areas are passed
            super.setListElements(elements);
        }
	}

    protected Job createFetchJob()
    {
		return new FetchBuildDefinitionsInConnectedProjectAreasJob(this) {
			protected IBuildDefinition[] fetchBuildDefinitions(ITeamRepository teamRepository,
				IProgressMonitor monitor) throws TeamRepositoryException {
                // Definitions are fully fetched through the repository passed in, from handles
                // gathered across all stored areas.
                if (fProjectAreas != null && fProjectAreas.size() > 0)
                {
                    List<IBuildDefinitionHandle> handles= BuildableSubsetUtils.getBuildDefinitions(fProjectAreas);
                    List<IBuildDefinition> defs = new ArrayList<IBuildDefinition>(handles.size());
                    defs.addAll(teamRepository.itemManager().fetchCompleteItems(handles, 0, monitor));
                    return defs.toArray(new IBuildDefinition[defs.size()]);
                }
                
                return super.fetchBuildDefinitions(teamRepository, monitor);
			}

            protected ITeamRepository[] getConnectedRepositories()
            {
                if (fProjectAreas != null && fProjectAreas.size() > 0)
                {
                    // Being a set, it keeps each repository once even when several areas share it;
                    // handles whose origin is not an ITeamRepository add nothing.
                    ItemHandleAwareHashSet repositories= new ItemHandleAwareHashSet();
                    
                    Iterator<IProjectAreaHandle> it= fProjectAreas.iterator();
                    while (it.hasNext())
                    {
                        IProjectAreaHandle handle= it.next();
                        if (handle != null)
                        {
                            Object origin= ((IProjectAreaHandle)handle).getOrigin();
                            if (origin instanceof ITeamRepository)
                            {
                                repositories.add((ITeamRepository)origin);
                            }
                        }
                    }
                    
                    return (ITeamRepository[])repositories.toArray(new ITeamRepository[repositories.size()]);
                }
                
                return super.getConnectedRepositories();
            }
		};
	}
}
