package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.dto.DateRange;
import com.ibm.team.scm.common.internal.dto.FlowFilter;
import com.ibm.team.scm.common.internal.dto.WorkspaceEnum;
import com.ibm.team.scm.common.internal.dto.WorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ComponentSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * Builds the scm data transfer metamodel: creates the classes and their features, then types them, and
 * registers the package under its namespace URI.
 */
public class ScmDtoPackageImpl extends EPackageImpl implements ScmDtoPackage {
	private EClass nameFilterEClass = null;
	private EClass dateRangeEClass = null;
	private EClass flowFilterEClass = null;
	private EClass workspaceSearchCriteriaEClass = null;
	private EEnum workspaceEnumEEnum = null;
	private EClass componentSearchCriteriaEClass = null;

	private ScmDtoPackageImpl() {
		super(eNS_URI, ScmDtoFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Creates, initialises and registers the package, once; later calls return the registered one.
	 */
	public static ScmDtoPackage init() {
		if (isInited) return (ScmDtoPackage) EPackage.Registry.INSTANCE.getEPackage(ScmDtoPackage.eNS_URI);
		ScmDtoPackageImpl thePackage = (ScmDtoPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ScmDtoPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new ScmDtoPackageImpl());
		isInited = true;
		RepositoryPackage.eINSTANCE.eClass();
		ScmPackage.eINSTANCE.eClass();
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(ScmDtoPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getNameFilter() {
		return nameFilterEClass;
	}

	public EAttribute getNameFilter_MatchPattern() {
		return (EAttribute) nameFilterEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getNameFilter_Exact() {
		return (EAttribute) nameFilterEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getNameFilter_IgnoreCase() {
		return (EAttribute) nameFilterEClass.getEStructuralFeatures().get(2);
	}

	public EClass getDateRange() {
		return dateRangeEClass;
	}

	public EAttribute getDateRange_Start() {
		return (EAttribute) dateRangeEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getDateRange_End() {
		return (EAttribute) dateRangeEClass.getEStructuralFeatures().get(1);
	}

	public EClass getFlowFilter() {
		return flowFilterEClass;
	}

	public EReference getFlowFilter_Target() {
		return (EReference) flowFilterEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getFlowFilter_FlowKind() {
		return (EAttribute) flowFilterEClass.getEStructuralFeatures().get(1);
	}

	public EClass getWorkspaceSearchCriteria() {
		return workspaceSearchCriteriaEClass;
	}

	public EAttribute getWorkspaceSearchCriteria_Kind() {
		return (EAttribute) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(0);
	}

	public EReference getWorkspaceSearchCriteria_FilterByOwnerOptional() {
		return (EReference) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(1);
	}

	public EReference getWorkspaceSearchCriteria_OptionalNameFilter() {
		return (EReference) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(2);
	}

	public EReference getWorkspaceSearchCriteria_OptionalOwnerNameFilter() {
		return (EReference) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getWorkspaceSearchCriteria_NameUnion() {
		return (EAttribute) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(4);
	}

	public EReference getWorkspaceSearchCriteria_OptionalDateRange() {
		return (EReference) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(5);
	}

	public EReference getWorkspaceSearchCriteria_OptionalFlowFilter() {
		return (EReference) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getWorkspaceSearchCriteria_OldestFirst() {
		return (EAttribute) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(7);
	}

	public EClass getComponentSearchCriteria() {
		return componentSearchCriteriaEClass;
	}

	public EReference getComponentSearchCriteria_FilterByOwnerOptional() {
		return (EReference) componentSearchCriteriaEClass.getEStructuralFeatures().get(0);
	}

	public EReference getComponentSearchCriteria_OptionalNameFilter() {
		return (EReference) componentSearchCriteriaEClass.getEStructuralFeatures().get(1);
	}

	public EReference getComponentSearchCriteria_OptionalDateRange() {
		return (EReference) componentSearchCriteriaEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getComponentSearchCriteria_OldestFirst() {
		return (EAttribute) componentSearchCriteriaEClass.getEStructuralFeatures().get(3);
	}

	public EEnum getWorkspaceEnum() {
		return workspaceEnumEEnum;
	}

	public ScmDtoFactory getScmDtoFactory() {
		return (ScmDtoFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		nameFilterEClass = createEClass(NAME_FILTER);
		createEAttribute(nameFilterEClass, NAME_FILTER__MATCH_PATTERN);
		createEAttribute(nameFilterEClass, NAME_FILTER__EXACT);
		createEAttribute(nameFilterEClass, NAME_FILTER__IGNORE_CASE);
		dateRangeEClass = createEClass(DATE_RANGE);
		createEAttribute(dateRangeEClass, DATE_RANGE__START);
		createEAttribute(dateRangeEClass, DATE_RANGE__END);
		flowFilterEClass = createEClass(FLOW_FILTER);
		createEReference(flowFilterEClass, FLOW_FILTER__TARGET);
		createEAttribute(flowFilterEClass, FLOW_FILTER__FLOW_KIND);
		workspaceSearchCriteriaEClass = createEClass(WORKSPACE_SEARCH_CRITERIA);
		createEAttribute(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__KIND);
		createEReference(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL);
		createEReference(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER);
		createEReference(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER);
		createEAttribute(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__NAME_UNION);
		createEReference(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE);
		createEReference(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER);
		createEAttribute(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__OLDEST_FIRST);
		componentSearchCriteriaEClass = createEClass(COMPONENT_SEARCH_CRITERIA);
		createEReference(componentSearchCriteriaEClass, COMPONENT_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL);
		createEReference(componentSearchCriteriaEClass, COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER);
		createEReference(componentSearchCriteriaEClass, COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE);
		createEAttribute(componentSearchCriteriaEClass, COMPONENT_SEARCH_CRITERIA__OLDEST_FIRST);
		workspaceEnumEEnum = createEEnum(WORKSPACE_ENUM);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);
		ScmPackage theScmPackage = (ScmPackage) EPackage.Registry.INSTANCE.getEPackage(ScmPackage.eNS_URI);

		nameFilterEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		dateRangeEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		flowFilterEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		workspaceSearchCriteriaEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		componentSearchCriteriaEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());

		initEClass(nameFilterEClass, NameFilter.class, "NameFilter", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getNameFilter_MatchPattern(), ecorePackage.getEString(), "matchPattern", null, 0, 1, NameFilter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNameFilter_Exact(), ecorePackage.getEBoolean(), "exact", null, 0, 1, NameFilter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNameFilter_IgnoreCase(), ecorePackage.getEBoolean(), "ignoreCase", null, 0, 1, NameFilter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(dateRangeEClass, DateRange.class, "DateRange", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDateRange_Start(), theRepositoryPackage.getTimestamp(), "start", null, 0, 1, DateRange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDateRange_End(), theRepositoryPackage.getTimestamp(), "end", null, 0, 1, DateRange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(flowFilterEClass, FlowFilter.class, "FlowFilter", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getFlowFilter_Target(), theScmPackage.getWorkspaceHandleFacade(), null, "target", null, 0, 1, FlowFilter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFlowFilter_FlowKind(), ecorePackage.getEInt(), "flowKind", null, 0, 1, FlowFilter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(workspaceSearchCriteriaEClass, WorkspaceSearchCriteria.class, "WorkspaceSearchCriteria", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getWorkspaceSearchCriteria_Kind(), this.getWorkspaceEnum(), "kind", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getWorkspaceSearchCriteria_FilterByOwnerOptional(), theRepositoryPackage.getAuditableHandleFacade(), null, "filterByOwnerOptional", null, 0, -1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getWorkspaceSearchCriteria_OptionalNameFilter(), this.getNameFilter(), null, "optionalNameFilter", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getWorkspaceSearchCriteria_OptionalOwnerNameFilter(), this.getNameFilter(), null, "optionalOwnerNameFilter", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getWorkspaceSearchCriteria_NameUnion(), ecorePackage.getEBoolean(), "nameUnion", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getWorkspaceSearchCriteria_OptionalDateRange(), this.getDateRange(), null, "optionalDateRange", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getWorkspaceSearchCriteria_OptionalFlowFilter(), this.getFlowFilter(), null, "optionalFlowFilter", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getWorkspaceSearchCriteria_OldestFirst(), ecorePackage.getEBoolean(), "oldestFirst", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(componentSearchCriteriaEClass, ComponentSearchCriteria.class, "ComponentSearchCriteria", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getComponentSearchCriteria_FilterByOwnerOptional(), theRepositoryPackage.getAuditableHandleFacade(), null, "filterByOwnerOptional", null, 0, -1, ComponentSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getComponentSearchCriteria_OptionalNameFilter(), this.getNameFilter(), null, "optionalNameFilter", null, 0, 1, ComponentSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getComponentSearchCriteria_OptionalDateRange(), this.getDateRange(), null, "optionalDateRange", null, 0, 1, ComponentSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getComponentSearchCriteria_OldestFirst(), ecorePackage.getEBoolean(), "oldestFirst", null, 0, 1, ComponentSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);


		initEEnum(workspaceEnumEEnum, WorkspaceEnum.class, "WorkspaceEnum");
		addEEnumLiteral(workspaceEnumEEnum, WorkspaceEnum.STREAMS_LITERAL);
		addEEnumLiteral(workspaceEnumEEnum, WorkspaceEnum.WORKSPACES_LITERAL);
		addEEnumLiteral(workspaceEnumEEnum, WorkspaceEnum.BOTH_LITERAL);
	}
}
