/*
 * Groups all iteration types under one team aspect node with id "iteration.types" and a null xml
 * tag. The constructor adds one IterationTypeAspect child for each non-archived type in the
 * iteration structure, and adds none when no structure is available. It contributes no element of
 * its own, so its configuration element is simply the parent's element, which the child type
 * aspects then search.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;

public class IterationTypesAspect extends AbstractProcessAspect {

	public IterationTypesAspect(AbstractProcessAspect parent) {
		super("iteration.types", Messages.IterationTypesAspect_0, null, parent); //$NON-NLS-1$
		buildIterationTypeAspects();		
	}

	public String getHtmlDescription() {
		return Messages.IterationTypesAspect_7 + "<br><br>" + Messages.IterationTypesAspect_8 + "<br><br>" + TeamConfigurationAspect.getLookupDescription(); //$NON-NLS-2$ //$NON-NLS-1$
	}

	private void buildIterationTypeAspects() {
		// A null structure leaves this node with no children.
		IIterationStructureProxy iterationStructure = getIterationStructure();
		if (iterationStructure != null) {
	 		IIterationTypeProxy[] iterationTypes = iterationStructure.getAllIterationTypes();
	 		for (int i = 0; i < iterationTypes.length; i++) {
	 			IIterationTypeProxy iterationType = iterationTypes[i];
	 			if (!iterationType.isArchived()) {
					addChild(new IterationTypeAspect(this, iterationType));
	 			}
	 		}
		}
	}
	
	public boolean isBehaviorAspect() {
		return false;
	}

	public boolean isPermissionsAspect() {
		return false;
	}

	public boolean isTeamAspect() {
		return true;
	}

	public boolean isProjectAspect() {
		return false;
	}
	
	public boolean isConfigurable() {
		return false;
	}


	protected ModelElement getConfigurationElement(ModelElement parentElement) {
    	return parentElement;	
	}


	protected boolean isNextSibling(AbstractElement sibling) {
		return false;
	}

	/**
	 * Searches the children one by one, comparing type proxies with equals. It returns null for a
	 * type that has no child, such as an archived type skipped during construction.
	 */
	public IterationTypeAspect getIterationTypeAspect(IIterationTypeProxy iterationType){
		AbstractProcessAspect[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			if(children[i] instanceof IterationTypeAspect){
				IterationTypeAspect iterationTypeAspect = (IterationTypeAspect)children[i];
				if(iterationTypeAspect.getIterationType().equals(iterationType)){
					return iterationTypeAspect;
				}
			}
		}
		return null;
	}
}
