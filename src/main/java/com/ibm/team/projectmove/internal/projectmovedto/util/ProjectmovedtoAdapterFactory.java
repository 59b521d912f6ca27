/*
 * Builds EMF adapters for objects of the projectmovedto model package by passing each target
 * through a ProjectmovedtoSwitch subclass whose cases call one create method per model type.
 * createAdapter casts the notifier to EObject and returns whatever the switch yields. Every create
 * method here returns null, so subclasses override the ones they need. The model package sits in a
 * static field shared by all instances and is filled from the package singleton on first
 * construction.
 */
package com.ibm.team.projectmove.internal.projectmovedto.util;

import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.ProjectMoveStatusDTO;
import com.ibm.team.projectmove.internal.projectmovedto.ProjectmovedtoPackage;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.model.Helper;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class ProjectmovedtoAdapterFactory extends AdapterFactoryImpl {
	protected static ProjectmovedtoPackage modelPackage;

	public ProjectmovedtoAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = ProjectmovedtoPackage.eINSTANCE;
		}
	}

	@Override
	public boolean isFactoryForType(Object object) {
		// The package object itself counts as a supported type, as does any EObject whose class
		// belongs to that package; anything else, including null, is rejected.
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject) object).eClass().getEPackage() == modelPackage) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Each case ignores its argument and delegates to the matching create method. The switch tries
	 * the specific case, then caseHelper, then caseHelperFacade, then defaultCase until one
	 * returns non-null, so an ItemCopyStatus whose item adapter is null falls back to the helper
	 * adapters and finally to createEObjectAdapter.
	 */
	protected ProjectmovedtoSwitch modelSwitch = 
		new ProjectmovedtoSwitch() {
			@Override
			public Object caseItemCopyStatus(ItemCopyStatus object) {
				return createItemCopyStatusAdapter();
			}
			@Override
			public Object caseProjectMoveStatusDTO(ProjectMoveStatusDTO object) {
				return createProjectMoveStatusDTOAdapter();
			}
			@Override
			public Object caseLinkCopyStatus(LinkCopyStatus object) {
				return createLinkCopyStatusAdapter();
			}
			@Override
			public Object caseHelperFacade(IHelper object) {
				return createHelperFacadeAdapter();
			}
			@Override
			public Object caseHelper(Helper object) {
				return createHelperAdapter();
			}
			@Override
			public Object defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	@Override
	public Adapter createAdapter(Notifier target) {
		// The cast assumes target is an EObject; any other notifier throws ClassCastException.
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Returning null lets the switch move on to the next, more general case.
	 */
	public Adapter createItemCopyStatusAdapter() {
		return null;
	}

	public Adapter createProjectMoveStatusDTOAdapter() {
		return null;
	}

	public Adapter createLinkCopyStatusAdapter() {
		return null;
	}

	public Adapter createHelperFacadeAdapter() {
		return null;
	}

	public Adapter createHelperAdapter() {
		return null;
	}

	public Adapter createEObjectAdapter() {
		return null;
	}

}
