/*
 * Sends an EObject to a type-specific case method of the projectmovedto model, moving from the
 * most specific type to more general ones until some case returns a non-null value. doSwitch first
 * finds the nearest class that belongs to the model package by following the chain of first
 * supertypes, then switches on that class's classifier ID. All case methods here return null;
 * subclasses override them, as ProjectmovedtoAdapterFactory does with its anonymous subclass.
 */
package com.ibm.team.projectmove.internal.projectmovedto.util;

import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.ProjectMoveStatusDTO;
import com.ibm.team.projectmove.internal.projectmovedto.ProjectmovedtoPackage;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.model.Helper;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class ProjectmovedtoSwitch {
	protected static ProjectmovedtoPackage modelPackage;

	public ProjectmovedtoSwitch() {
		if (modelPackage == null) {
			modelPackage = ProjectmovedtoPackage.eINSTANCE;
		}
	}

	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		// A class from another package climbs through its first supertype only, repeating until it
		// reaches a model class. A class with no supertypes goes straight to defaultCase. For
		// example, a LinkCopyStatus subclass defined elsewhere whose first supertype is
		// LinkCopyStatus reaches ID 2 in one step.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		} else {
			List eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}

	protected Object doSwitch(int classifierID, EObject theEObject) {
		// IDs 0, 1 and 2 match the classes cast in each branch. Each branch tries the class's own
		// case, then Helper, then IHelper, then defaultCase, and the first non-null result wins.
		// Any other ID goes straight to defaultCase.
		switch (classifierID) {
			case 0: {
				ItemCopyStatus itemCopyStatus = (ItemCopyStatus)theEObject;
				Object result = caseItemCopyStatus(itemCopyStatus);
				if (result == null) result = caseHelper(itemCopyStatus);
				if (result == null) result = caseHelperFacade(itemCopyStatus);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				ProjectMoveStatusDTO projectMoveStatusDTO = (ProjectMoveStatusDTO)theEObject;
				Object result = caseProjectMoveStatusDTO(projectMoveStatusDTO);
				if (result == null) result = caseHelper(projectMoveStatusDTO);
				if (result == null) result = caseHelperFacade(projectMoveStatusDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				LinkCopyStatus linkCopyStatus = (LinkCopyStatus)theEObject;
				Object result = caseLinkCopyStatus(linkCopyStatus);
				if (result == null) result = caseHelper(linkCopyStatus);
				if (result == null) result = caseHelperFacade(linkCopyStatus);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	public Object caseItemCopyStatus(ItemCopyStatus object) {
		return null;
	}

	public Object caseProjectMoveStatusDTO(ProjectMoveStatusDTO object) {
		return null;
	}

	public Object caseLinkCopyStatus(LinkCopyStatus object) {
		return null;
	}

	public Object caseHelperFacade(IHelper object) {
		return null;
	}

	public Object caseHelper(Helper object) {
		return null;
	}

	/**
	 * Last resort; if it returns null, doSwitch returns null.
	 */
	public Object defaultCase(EObject object) {
		return null;
	}

}
