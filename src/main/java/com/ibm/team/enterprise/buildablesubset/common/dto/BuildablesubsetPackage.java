package com.ibm.team.enterprise.buildablesubset.common.dto;

import com.ibm.team.enterprise.buildablesubset.common.dto.impl.BuildablesubsetPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The metamodel of buildable subsets as they travel between client and server: the subset, its
 * file descriptions, its work item and subset criteria, its properties and its visibility.
 */
public interface BuildablesubsetPackage extends EPackage {
	/**
	 * Made and registered when this interface is first touched; every Literals constant reads it.
	 */
	BuildablesubsetPackage eINSTANCE = BuildablesubsetPackageImpl.init();

	EClass getBuildableFileDesc();

	EReference getBuildableFileDesc_Component();

	EReference getBuildableFileDesc_FileItem();

	EAttribute getBuildableFileDesc_ScmPath();

	EAttribute getBuildableFileDesc_CriteriaReferences();

	EAttribute getBuildableFileDesc_AlwaysBuild();

	EClass getBuildableFileDescFacade();

	EClass getBuildableSubset2();

	EReference getBuildableSubset2_Owner();

	EAttribute getBuildableSubset2_Visibility();

	EReference getBuildableSubset2_BuildDefinition();

	EReference getBuildableSubset2_Workspace();

	EAttribute getBuildableSubset2_Label();

	EAttribute getBuildableSubset2_Description();

	EAttribute getBuildableSubset2_ModifiedTimestamp();

	EReference getBuildableSubset2_BuildableFileDescs();

	EReference getBuildableSubset2_Criteria();

	EReference getBuildableSubset2_Properties();

	EClass getBuildableSubset2Facade();

	EClass getBuildableSubsetCriteria2();

	EAttribute getBuildableSubsetCriteria2_UUID();

	EReference getBuildableSubsetCriteria2_Subset();

	EAttribute getBuildableSubsetCriteria2_Dynamic();

	EReference getBuildableSubsetCriteria2_BuildableFileDescs();

	EClass getBuildableSubsetCriteria2Facade();

	EClass getWorkItemSubsetCriteria2();

	EAttribute getWorkItemSubsetCriteria2_WorkItems();

	EAttribute getWorkItemSubsetCriteria2_AdditionalWorkItems();

	EAttribute getWorkItemSubsetCriteria2_IncludeChildren();

	EAttribute getWorkItemSubsetCriteria2_IncludeImpacted();

	EClass getWorkItemSubsetCriteria2Facade();

	EClass getSubsetSubsetCriteria2();

	EAttribute getSubsetSubsetCriteria2_Label();

	EAttribute getSubsetSubsetCriteria2_Slug();

	EReference getSubsetSubsetCriteria2_ChildCriteria();

	EClass getSubsetSubsetCriteria2Facade();

	EClass getStringToStringMapEntry();

	EAttribute getStringToStringMapEntry_Key();

	EAttribute getStringToStringMapEntry_Value();

	EEnum getVisibility();

	BuildablesubsetFactory getBuildablesubsetFactory();

	/**
	 * The classes and features of the package, as constants.
	 */
	interface Literals {
		EClass BUILDABLE_FILE_DESC = eINSTANCE.getBuildableFileDesc();

		EClass BUILDABLE_SUBSET2 = eINSTANCE.getBuildableSubset2();

		EClass BUILDABLE_SUBSET_CRITERIA2 = eINSTANCE.getBuildableSubsetCriteria2();

		EClass WORK_ITEM_SUBSET_CRITERIA2 = eINSTANCE.getWorkItemSubsetCriteria2();

		EClass SUBSET_SUBSET_CRITERIA2 = eINSTANCE.getSubsetSubsetCriteria2();

		EClass STRING_TO_STRING_MAP_ENTRY = eINSTANCE.getStringToStringMapEntry();

		EAttribute STRING_TO_STRING_MAP_ENTRY__KEY = eINSTANCE.getStringToStringMapEntry_Key();
	}
}
