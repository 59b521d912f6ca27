package com.ibm.team.links.internal.links;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.ibm.team.links.internal.links.impl.LinksPackageImpl;

/**
 * The metamodel of links: auditable links and the references that stand at their ends. Registered under the
 * namespace URI that the link interfaces find their types by.
 */
public interface LinksPackage extends EPackage {
	String eNAME = "links"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.links"; //$NON-NLS-1$

	String eNS_PREFIX = "links"; //$NON-NLS-1$

	LinksPackage eINSTANCE = LinksPackageImpl.init();

	int REFERENCE = 0;

	int REFERENCE__COMMENT = 1;

	int REFERENCE__REFERENCE_SIDE = 2;

	int REFERENCE__REFERENCE_TYPE = 3;

	int REFERENCE__REFERENCED_ITEM = 4;

	int REFERENCE__URI = 5;

	int REFERENCE__EXTRA_INFO = 6;

	int REFERENCE__CONTENT_TYPE = 7;

	int REFERENCE_SIDE = 1;

	int REFERENCE_TYPE = 2;

	int AUDITABLE_LINK_HANDLE = 3;

	int AUDITABLE_LINK = 4;

	/** The features of an auditable link follow the 20 of an auditable. */
	int AUDITABLE_LINK__NAME = 20;

	int AUDITABLE_LINK__SOURCE_REF = 21;

	int AUDITABLE_LINK__TARGET_REF = 22;

	int AUDITABLE_LINK_HANDLE_FACADE = 5;

	EClass getReference();

	EAttribute getReference_Comment();

	EAttribute getReference_ReferenceSide();

	EAttribute getReference_ReferenceType();

	EReference getReference_ReferencedItem();

	EAttribute getReference_Uri();

	EAttribute getReference_ExtraInfo();

	EAttribute getReference_ContentType();

	EClass getAuditableLinkHandle();

	EClass getAuditableLink();

	EAttribute getAuditableLink_Name();

	EReference getAuditableLink_SourceRef();

	EReference getAuditableLink_TargetRef();

	EClass getAuditableLinkHandleFacade();

	EEnum getReferenceSide();

	EEnum getReferenceType();

	/**
	 * The classes and features of the package, as constants.
	 */
	interface Literals {
		EClass REFERENCE = eINSTANCE.getReference();

		EClass AUDITABLE_LINK_HANDLE = eINSTANCE.getAuditableLinkHandle();

		EClass AUDITABLE_LINK = eINSTANCE.getAuditableLink();
	}
}
