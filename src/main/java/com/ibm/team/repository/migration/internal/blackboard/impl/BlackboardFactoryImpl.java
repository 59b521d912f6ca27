package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;
import com.ibm.team.repository.migration.internal.blackboard.DynamicElement;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItem;
import com.ibm.team.repository.migration.internal.blackboard.DynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.ReferenceCollection;
import com.ibm.team.repository.migration.internal.blackboard.UnknownProperties;
import com.ibm.team.repository.migration.internal.blackboard.WrappedElement;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class BlackboardFactoryImpl extends EFactoryImpl implements
        BlackboardFactory {

    /**
     * Creates the default factory implementation. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public static BlackboardFactory init() {
        try {
            BlackboardFactory theBlackboardFactory = (BlackboardFactory) EPackage.Registry.INSTANCE
                    .getEFactory("com.ibm.team.migration.blackboard");
            if (theBlackboardFactory != null) {
                return theBlackboardFactory;
            }
        } catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        return new BlackboardFactoryImpl();
    }

    /**
     * Creates an instance of the factory. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public BlackboardFactoryImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public EObject create(EClass eClass) {
        switch (eClass.getClassifierID()) {
        case BlackboardPackage.DYNAMIC_ELEMENT:
            return createDynamicElement();
        case BlackboardPackage.DYNAMIC_ITEM_HANDLE:
            return createDynamicItemHandle();
        case BlackboardPackage.DYNAMIC_ITEM:
            return createDynamicItem();
        case BlackboardPackage.ELEMENT_PROPERTY:
            return (EObject) createElementProperty();
        case BlackboardPackage.REFERENCE_COLLECTION:
            return createReferenceCollection();
        case BlackboardPackage.UNKNOWN_PROPERTIES:
            return createUnknownProperties();
        case BlackboardPackage.WRAPPED_ELEMENT:
            return createWrappedElement();
        case BlackboardPackage.ARBITRARY_PROPERTIES:
            return createArbitraryProperties();
        default:
            throw new IllegalArgumentException("The class '"
                    + eClass.getName() + "' is not a valid classifier");
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public DynamicElement createDynamicElement() {
        DynamicElementImpl dynamicElement = new DynamicElementImpl();
        return dynamicElement;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public DynamicElement createDynamicElement(String nsURI, String typeName) {
        DynamicElementImpl dynamicElement = new DynamicElementImpl();
        dynamicElement.setNamespaceURI(nsURI);
        dynamicElement.setTypeName(typeName);
        return dynamicElement;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public DynamicItemHandle createDynamicItemHandle() {
        DynamicItemHandleImpl dynamicItemHandle = new DynamicItemHandleImpl();
        return dynamicItemHandle;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public DynamicItemHandle createDynamicItemHandle(String nsURI,
            String typeName, String itemId, String stateId) {
        DynamicItemHandleImpl dynamicItemHandle = new DynamicItemHandleImpl();
        dynamicItemHandle.setNamespaceURI(nsURI);
        dynamicItemHandle.setTypeName(typeName);
        dynamicItemHandle.setItemId(UUID.valueOf(itemId));
        if (stateId == null) {
            dynamicItemHandle.setStateId(null);
        } else {
            dynamicItemHandle.setStateId(UUID.valueOf(stateId));
        }
        return dynamicItemHandle;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public DynamicItem createDynamicItem() {
        DynamicItemImpl dynamicItem = new DynamicItemImpl();
        return dynamicItem;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public DynamicItem createDynamicItem(IItem item) {
        DynamicItemImpl dynamicItem = new DynamicItemImpl();
        dynamicItem.setItemId(item.getItemId());
        dynamicItem.setStateId(item.getStateId());
        dynamicItem.setNamespaceURI(item.getItemType().getNamespaceURI());
        dynamicItem.setTypeName(item.getItemType().getName());
        return dynamicItem;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public DynamicItem createDynamicItem(String nsURI, String typeName) {
        DynamicItemImpl dynamicItem = new DynamicItemImpl();
        dynamicItem.setNamespaceURI(nsURI);
        dynamicItem.setTypeName(typeName);
        return dynamicItem;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public Map.Entry createElementProperty() {
        ElementPropertyImpl elementProperty = new ElementPropertyImpl();
        return elementProperty;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public ReferenceCollection createReferenceCollection() {
        ReferenceCollectionImpl referenceCollection = new ReferenceCollectionImpl();
        return referenceCollection;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public UnknownProperties createUnknownProperties() {
        UnknownPropertiesImpl unknownProperties = new UnknownPropertiesImpl();
        return unknownProperties;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public WrappedElement createWrappedElement() {
        WrappedElementImpl wrappedElement = new WrappedElementImpl();
        return wrappedElement;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public ArbitraryProperties createArbitraryProperties() {
        ArbitraryPropertiesImpl arbitraryProperties = new ArbitraryPropertiesImpl();
        return arbitraryProperties;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public BlackboardPackage getBlackboardPackage() {
        return (BlackboardPackage) getEPackage();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public static BlackboardPackage getPackage() {
        return BlackboardPackage.eINSTANCE;
    }

} //BlackboardFactoryImpl
