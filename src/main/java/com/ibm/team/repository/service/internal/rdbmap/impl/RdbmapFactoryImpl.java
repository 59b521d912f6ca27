package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapFactory;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.Relationship;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the elements of the object-relational mapping model. The abstract classes (MapElement,
 * TableMap, AbstractORMap, FeatureMap) have no instances of their own.
 */
public class RdbmapFactoryImpl extends EFactoryImpl implements RdbmapFactory {

    /**
     * The factory registered for the package, or a new one.
     */
    public static RdbmapFactory init() {
        try {
            RdbmapFactory theRdbmapFactory = (RdbmapFactory) EPackage.Registry.INSTANCE.getEFactory(RdbmapPackage.eNS_URI);
            if (theRdbmapFactory != null) {
                return theRdbmapFactory;
            }
        } catch (Exception exception) {
            // no factory registered yet: one is made below
        }
        return new RdbmapFactoryImpl();
    }

    public RdbmapFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        switch (eClass.getClassifierID()) {
            case RdbmapPackage.SCHEMA_MAP: return createSchemaMap();
            case RdbmapPackage.ITEM_TABLE_MAP: return createItemTableMap();
            case RdbmapPackage.SUBCLASS_CONTRIBUTION_MAP: return createSubclassContributionMap();
            case RdbmapPackage.COLUMN_MAP: return createColumnMap();
            case RdbmapPackage.MULTIVALUED_FEATURE_MAP: return createMultivaluedFeatureMap();
            case RdbmapPackage.RELATIONSHIP: return createRelationship();
            case RdbmapPackage.SINGLE_VALUED_FEATURE_MAP: return createSingleValuedFeatureMap();
            case RdbmapPackage.CHILD_TABLE_MAP: return createChildTableMap();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Reads a value of one of this package's enums (feature, column and item kinds) from its
     * literal, as the enum's own type: the kind attributes' default values are made this way.
     * Other data types are left to EMF.
     */
    @Override
    public Object createFromString(EDataType eDataType, String initialValue) {
        if (eDataType instanceof EEnum && eDataType.getEPackage() == getEPackage()) {
            EEnumLiteral literal = ((EEnum) eDataType).getEEnumLiteralByLiteral(initialValue);
            if (literal == null)
                throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
            return literal.getInstance();
        }
        return super.createFromString(eDataType, initialValue);
    }

    public SchemaMap createSchemaMap() {
        return new SchemaMapImpl();
    }

    public ItemTableMap createItemTableMap() {
        return new ItemTableMapImpl();
    }

    public SubclassContributionMap createSubclassContributionMap() {
        return new SubclassContributionMapImpl();
    }

    public ColumnMap createColumnMap() {
        return new ColumnMapImpl();
    }

    public MultivaluedFeatureMap createMultivaluedFeatureMap() {
        return new MultivaluedFeatureMapImpl();
    }

    public Relationship createRelationship() {
        return new RelationshipImpl();
    }

    public SingleValuedFeatureMap createSingleValuedFeatureMap() {
        return new SingleValuedFeatureMapImpl();
    }

    public ChildTableMap createChildTableMap() {
        return new ChildTableMapImpl();
    }

} // RdbmapFactoryImpl
