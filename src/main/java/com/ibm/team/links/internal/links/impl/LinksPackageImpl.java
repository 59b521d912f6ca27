package com.ibm.team.links.internal.links.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.internal.links.AuditableLinkHandle;
import com.ibm.team.links.internal.links.LinksFactory;
import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.links.internal.links.ReferenceSide;
import com.ibm.team.links.internal.links.ReferenceType;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * Builds the links metamodel: creates the classes, features and enumerations, then types them,
 * and registers the package under its namespace URI.
 */
public class LinksPackageImpl extends EPackageImpl implements LinksPackage {
	private EClass referenceEClass = null;

	private EClass auditableLinkHandleEClass = null;

	private EClass auditableLinkEClass = null;

	private EClass auditableLinkHandleFacadeEClass = null;

	private EEnum referenceSideEEnum = null;

	private EEnum referenceTypeEEnum = null;

	private LinksPackageImpl() {
		super(eNS_URI, LinksFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	public static LinksPackage init() {
		if (isInited) return (LinksPackage) EPackage.Registry.INSTANCE.getEPackage(LinksPackage.eNS_URI);
		LinksPackageImpl thePackage = (LinksPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof LinksPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new LinksPackageImpl());
		isInited = true;
		// References derive from the repository's Helper: that package must be registered before
		// this one is typed.
		RepositoryPackage.eINSTANCE.eClass();
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		// Made while the factory interface is still being initialized (the factory looks the package
		// up first), the package has no factory yet: it gets the one the factory then takes from it.
		if (thePackage.getEFactoryInstance() == null)
			thePackage.setEFactoryInstance(new LinksFactoryImpl());
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(LinksPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getReference() {
		return referenceEClass;
	}

	public EAttribute getReference_Comment() {
		return (EAttribute) referenceEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getReference_ReferenceSide() {
		return (EAttribute) referenceEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getReference_ReferenceType() {
		return (EAttribute) referenceEClass.getEStructuralFeatures().get(2);
	}

	public EReference getReference_ReferencedItem() {
		return (EReference) referenceEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getReference_Uri() {
		return (EAttribute) referenceEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getReference_ExtraInfo() {
		return (EAttribute) referenceEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getReference_ContentType() {
		return (EAttribute) referenceEClass.getEStructuralFeatures().get(6);
	}

	public EClass getAuditableLinkHandle() {
		return auditableLinkHandleEClass;
	}

	public EClass getAuditableLink() {
		return auditableLinkEClass;
	}

	public EAttribute getAuditableLink_Name() {
		return (EAttribute) auditableLinkEClass.getEStructuralFeatures().get(0);
	}

	public EReference getAuditableLink_SourceRef() {
		return (EReference) auditableLinkEClass.getEStructuralFeatures().get(1);
	}

	public EReference getAuditableLink_TargetRef() {
		return (EReference) auditableLinkEClass.getEStructuralFeatures().get(2);
	}

	public EClass getAuditableLinkHandleFacade() {
		return auditableLinkHandleFacadeEClass;
	}

	public EEnum getReferenceSide() {
		return referenceSideEEnum;
	}

	public EEnum getReferenceType() {
		return referenceTypeEEnum;
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		referenceEClass = createEClass(REFERENCE);
		createEAttribute(referenceEClass, REFERENCE__COMMENT);
		createEAttribute(referenceEClass, REFERENCE__REFERENCE_SIDE);
		createEAttribute(referenceEClass, REFERENCE__REFERENCE_TYPE);
		createEReference(referenceEClass, REFERENCE__REFERENCED_ITEM);
		createEAttribute(referenceEClass, REFERENCE__URI);
		createEAttribute(referenceEClass, REFERENCE__EXTRA_INFO);
		createEAttribute(referenceEClass, REFERENCE__CONTENT_TYPE);
		referenceSideEEnum = createEEnum(REFERENCE_SIDE);
		referenceTypeEEnum = createEEnum(REFERENCE_TYPE);
		auditableLinkHandleEClass = createEClass(AUDITABLE_LINK_HANDLE);
		auditableLinkEClass = createEClass(AUDITABLE_LINK);
		createEAttribute(auditableLinkEClass, AUDITABLE_LINK__NAME);
		createEReference(auditableLinkEClass, AUDITABLE_LINK__SOURCE_REF);
		createEReference(auditableLinkEClass, AUDITABLE_LINK__TARGET_REF);
		auditableLinkHandleFacadeEClass = createEClass(AUDITABLE_LINK_HANDLE_FACADE);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);

		referenceEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		auditableLinkHandleFacadeEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandleFacade());
		auditableLinkHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		auditableLinkHandleEClass.getESuperTypes().add(this.getAuditableLinkHandleFacade());
		auditableLinkEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		auditableLinkEClass.getESuperTypes().add(this.getAuditableLinkHandle());

		initEClass(referenceEClass, Reference.class, "Reference", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getReference_Comment(), ecorePackage.getEString(), "comment", null, 0, 1, Reference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getReference_ReferenceSide(), this.getReferenceSide(), "referenceSide", null, 0, 1, Reference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getReference_ReferenceType(), this.getReferenceType(), "referenceType", null, 0, 1, Reference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getReference_ReferencedItem(), theRepositoryPackage.getItemHandleFacade(), null, "referencedItem", null, 0, 1, Reference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getReference_Uri(), ecorePackage.getEString(), "uri", null, 0, 1, Reference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getReference_ExtraInfo(), ecorePackage.getEString(), "extraInfo", null, 0, 1, Reference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getReference_ContentType(), ecorePackage.getEString(), "contentType", null, 0, 1, Reference.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(auditableLinkHandleEClass, AuditableLinkHandle.class, "AuditableLinkHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(auditableLinkHandleFacadeEClass, ILinkHandle.class, "AuditableLinkHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(auditableLinkEClass, AuditableLink.class, "AuditableLink", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getAuditableLink_Name(), ecorePackage.getEString(), "name", null, 0, 1, AuditableLink.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getAuditableLink_SourceRef(), this.getReference(), null, "sourceRef", null, 0, 1, AuditableLink.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getAuditableLink_TargetRef(), this.getReference(), null, "targetRef", null, 0, 1, AuditableLink.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEEnum(referenceSideEEnum, ReferenceSide.class, "ReferenceSide"); //$NON-NLS-1$
		addEEnumLiteral(referenceSideEEnum, ReferenceSide.SRC_LITERAL);
		addEEnumLiteral(referenceSideEEnum, ReferenceSide.TRG_LITERAL);

		initEEnum(referenceTypeEEnum, ReferenceType.class, "ReferenceType"); //$NON-NLS-1$
		addEEnumLiteral(referenceTypeEEnum, ReferenceType.ITEM_REFERENCE_LITERAL);
		addEEnumLiteral(referenceTypeEEnum, ReferenceType.URI_REFERENCE_LITERAL);

		createResource(eNS_URI);
	}
}
