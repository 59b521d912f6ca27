/*
 * Builds the items metamodel once and registers it under its namespace URI. init picks or makes
 * the package, then runs createPackageContents, which makes the two classes and their bare
 * features, and then initializePackageContents, which names and types them; the package is frozen
 * before it is registered. The feature order here fixes the feature ids that UIItemDTOImpl and
 * ResultDTOImpl switch on and send in their notifications, so a feature moved here must move there
 * too.
 */
package com.ibm.team.apt.internal.common.rest.items.dto.impl;

import com.ibm.team.apt.internal.common.rest.items.dto.ItemsFactory;
import com.ibm.team.apt.internal.common.rest.items.dto.ItemsPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds the metamodel in code: class ids in the order below, each class's own features after the ones it
 * inherits, in the order the implementations number them.
 */
public class ItemsPackageImpl extends EPackageImpl implements ItemsPackage {
	private EClass uiItemDTOEClass = null;

	private EClass resultDTOEClass = null;

	private ItemsPackageImpl() {
		// Reading ItemsFactory.eINSTANCE here makes the factory through ItemsFactoryImpl.init and
		// hands it to this package.
		super(eNS_URI, ItemsFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Builds and registers the package on the first call; later calls return the registered one.
	 */
	public static ItemsPackage init() {
		// isInited is static and is raised before the contents are built, so an init call made
		// during the build takes this branch instead of building a second package; that call gets
		// whatever the registry holds under the URI at that moment.
		if (isInited)
			return (ItemsPackage) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);

		// Reuses a package of this class that is already in the registry, and otherwise constructs
		// one.
		ItemsPackageImpl theItemsPackage = (ItemsPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ItemsPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new ItemsPackageImpl());
		isInited = true;
		theItemsPackage.createPackageContents();
		theItemsPackage.initializePackageContents();
		theItemsPackage.freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, theItemsPackage);
		return theItemsPackage;
	}

	public EClass getUIItemDTO() {
		return uiItemDTOEClass;
	}

	public EClass getResultDTO() {
		return resultDTOEClass;
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		// The guard makes a second call a no-op, so each package instance makes its classes and
		// features once.
		if (isCreated)
			return;
		isCreated = true;

		// Class id 0. Its seven attributes are created in the order label, iconURL, itemId,
		// stateId, itemType, itemLocation, namedLocation, so namedLocation, the seventh, sits at
		// index 6 and is feature id 6 in UIItemDTOImpl.
		uiItemDTOEClass = createEClass(0);
		createEAttribute(uiItemDTOEClass, 0);
		createEAttribute(uiItemDTOEClass, 1);
		createEAttribute(uiItemDTOEClass, 2);
		createEAttribute(uiItemDTOEClass, 3);
		createEAttribute(uiItemDTOEClass, 4);
		createEAttribute(uiItemDTOEClass, 5);
		createEAttribute(uiItemDTOEClass, 6);
		// Class id 1. Index 0 is the reference referencedItems, and indexes 1 to 5 are the
		// attributes items, delayedItems, descopedItems, count and _trace.
		resultDTOEClass = createEClass(1);
		createEReference(resultDTOEClass, 0);
		createEAttribute(resultDTOEClass, 1);
		createEAttribute(resultDTOEClass, 2);
		createEAttribute(resultDTOEClass, 3);
		createEAttribute(resultDTOEClass, 4);
		createEAttribute(resultDTOEClass, 5);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);


		initEClass(uiItemDTOEClass, UIItemDTO.class, "UIItemDTO", false, false, true); //$NON-NLS-1$
		// The trailing flags read: not transient, not volatile, changeable, unsettable, not an id,
		// unique, not derived, ordered. The unsettable flag is what the ESETFLAG bits and the
		// Unsettable lists in the implementations keep track of.
		initEAttribute((EAttribute) uiItemDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "label", null, 0, 1, UIItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) uiItemDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "iconURL", null, 0, 1, UIItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) uiItemDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "itemId", null, 0, 1, UIItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) uiItemDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "stateId", null, 0, 1, UIItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) uiItemDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEString(), "itemType", null, 0, 1, UIItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) uiItemDTOEClass.getEStructuralFeatures().get(5), ecorePackage.getEString(), "itemLocation", null, 0, 1, UIItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) uiItemDTOEClass.getEStructuralFeatures().get(6), ecorePackage.getEString(), "namedLocation", null, 0, 1, UIItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(resultDTOEClass, ResultDTO.class, "ResultDTO", false, false, true); //$NON-NLS-1$
		// An upper bound of -1 makes the feature many-valued. The reference is not a containment
		// and resolves proxies, which matches the EObjectResolvingEList in ResultDTOImpl, and its
		// type is the UIItemDTO class built above.
		initEReference((EReference) resultDTOEClass.getEStructuralFeatures().get(0), getUIItemDTO(), null, "referencedItems", null, 0, -1, ResultDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) resultDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "items", null, 0, -1, ResultDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) resultDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "delayedItems", null, 0, -1, ResultDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) resultDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "descopedItems", null, 0, -1, ResultDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) resultDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEInt(), "count", null, 0, 1, ResultDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) resultDTOEClass.getEStructuralFeatures().get(5), ecorePackage.getEString(), "_trace", null, 0, 1, ResultDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$

		createResource(eNS_URI);
	}
}
