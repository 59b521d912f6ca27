/*
 * Declares the EMF metamodel of the datawarehouse package. It covers snapshot, table, view, item
 * and data descriptors, fields, keys, indices and order-by entries, most with a facade class, plus
 * four enums and two data types. Integer constants give each classifier an ID and each structural
 * feature an ID within its class. A subclass repeats its parent's feature IDs and numbers its own
 * from the parent's feature count. Typed getters on the single instance eINSTANCE return the
 * metaobjects, and the nested Literals interface holds those same results as constants.
 */
package com.ibm.team.datawarehouse.common.internal;

import com.ibm.team.datawarehouse.common.internal.impl.DatawarehousePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * As an EPackage, this can be passed to generic EMF code. The getters add typed access: EClass for
 * classes, EAttribute for plain-valued features, EReference for features that point at other model
 * objects, and EEnum or EDataType for the remaining classifiers.
 */
public interface DatawarehousePackage extends EPackage {

	public static final String eNAME ="datawarehouse"; //$NON-NLS-1$
	/**
	 * EMF tells packages apart by namespace URI, so changing this value gives the metamodel a
	 * different identity from the one under which existing data was written.
	 */
	public static final String eNS_URI ="com.ibm.team.datawarehouse"; //$NON-NLS-1$
	public static final String eNS_PREFIX ="datawarehouse"; //$NON-NLS-1$

	/**
	 * Built once, during initialization of this interface, by DatawarehousePackageImpl.init().
	 * Until init() returns, eINSTANCE is still null. Code that runs inside init() therefore cannot
	 * reach the model through eINSTANCE or Literals.
	 */
	public static final DatawarehousePackage eINSTANCE = DatawarehousePackageImpl.init();

	/**
	 * Classifier IDs run 0 to 23 with no gaps or repeats: classes 0 to 17, enums 18 to 21, data
	 * types 22 and 23. They are declared out of numeric order, so check the whole list before
	 * adding one.
	 */
	public static final int NAMED_DESCRIPTOR = 0;
	/**
	 * Feature IDs count from 0 within each class, with inherited features first. These ints are
	 * compile-time constants, so callers copy their values at build time and reading one never
	 * initializes the interface or runs init(). Renumbering only takes effect in callers after
	 * they are recompiled.
	 */
	public static final int NAMED_DESCRIPTOR__NAME = 0;
	public static final int NAMED_DESCRIPTOR__DB_NAME = 1;
	public static final int NAMED_DESCRIPTOR__QUALIFIED_DB_NAME = 2;
	/**
	 * Every named subtype starts its own features at this count. For example, snapshot TABLES,
	 * field KIND and index FIELDS are all 3.
	 */
	public static final int NAMED_DESCRIPTOR_FEATURE_COUNT = 3;
	/**
	 * Each facade's classifier ID is one above its descriptor's: snapshot 1 and 2, table 3 and 4,
	 * view 5 and 6, item 7 and 8, data 9 and 10, field 11 and 12.
	 */
	public static final int SNAPSHOT_DESCRIPTOR_FACADE = 2;
	public static final int TABLE_DESCRIPTOR = 3;
	public static final int SNAPSHOT_DESCRIPTOR = 1;
	public static final int SNAPSHOT_DESCRIPTOR__NAME = 0;
	public static final int SNAPSHOT_DESCRIPTOR__DB_NAME = 1;
	public static final int SNAPSHOT_DESCRIPTOR__QUALIFIED_DB_NAME = 2;
	/**
	 * The snapshot adds three features after the three named ones: TABLES 3, VIRTUAL 4 and VERSION
	 * 5. That gives the count of 6.
	 */
	public static final int SNAPSHOT_DESCRIPTOR__TABLES = 3;
	public static final int SNAPSHOT_DESCRIPTOR__VIRTUAL = 4;
	public static final int SNAPSHOT_DESCRIPTOR__VERSION = 5;
	public static final int SNAPSHOT_DESCRIPTOR_FEATURE_COUNT = 6;
	/**
	 * A facade count of 0 means the facade class adds no features of its own.
	 */
	public static final int SNAPSHOT_DESCRIPTOR_FACADE_FEATURE_COUNT = 0;
	public static final int TABLE_DESCRIPTOR_FACADE = 4;
	public static final int TABLE_DESCRIPTOR__NAME = 0;
	public static final int TABLE_DESCRIPTOR__DB_NAME = 1;
	public static final int TABLE_DESCRIPTOR__QUALIFIED_DB_NAME = 2;
	/**
	 * Table feature IDs are literals 3 to 9, so a new feature on the named descriptor means
	 * renumbering these by hand.
	 */
	public static final int TABLE_DESCRIPTOR__FIELDS = 4;
	public static final int TABLE_DESCRIPTOR__KEY = 5;
	public static final int TABLE_DESCRIPTOR__ORDER_BY = 6;
	public static final int TABLE_DESCRIPTOR__COMPLEX = 7;
	public static final int TABLE_DESCRIPTOR__INDICES = 8;
	/**
	 * Count 10 is 3 inherited plus 7 own features; view, item and data descriptors number their own
	 * features from this value.
	 */
	public static final int TABLE_DESCRIPTOR_FEATURE_COUNT = 10;
	/**
	 * This is the base for the view, item and data facade counts, each of which is this value plus
	 * 0. Raising it would shift all three.
	 */
	public static final int TABLE_DESCRIPTOR_FACADE_FEATURE_COUNT = 0;
	/**
	 * The field descriptor's classifier ID sits here, while its feature IDs are declared further
	 * down from FIELD_DESCRIPTOR__NAME.
	 */
	public static final int FIELD_DESCRIPTOR = 11;
	public static final int VIEW_DESCRIPTOR = 5;
	/**
	 * View, item and data descriptors reuse the table IDs for inherited features and add their own
	 * at TABLE_DESCRIPTOR_FEATURE_COUNT, so SELECT is 10 and the view count is 11.
	 */
	public static final int VIEW_DESCRIPTOR__NAME = TABLE_DESCRIPTOR__NAME;
	public static final int VIEW_DESCRIPTOR__DB_NAME = TABLE_DESCRIPTOR__DB_NAME;
	public static final int VIEW_DESCRIPTOR__QUALIFIED_DB_NAME = TABLE_DESCRIPTOR__QUALIFIED_DB_NAME;
	public static final int VIEW_DESCRIPTOR__FIELDS = TABLE_DESCRIPTOR__FIELDS;
	public static final int VIEW_DESCRIPTOR__KEY = TABLE_DESCRIPTOR__KEY;
	public static final int VIEW_DESCRIPTOR__ORDER_BY = TABLE_DESCRIPTOR__ORDER_BY;
	public static final int VIEW_DESCRIPTOR__COMPLEX = TABLE_DESCRIPTOR__COMPLEX;
	public static final int VIEW_DESCRIPTOR__INDICES = TABLE_DESCRIPTOR__INDICES;
	public static final int VIEW_DESCRIPTOR__SELECT = TABLE_DESCRIPTOR_FEATURE_COUNT + 0;
	public static final int VIEW_DESCRIPTOR_FEATURE_COUNT = TABLE_DESCRIPTOR_FEATURE_COUNT + 1;
	public static final int VIEW_DESCRIPTOR_FACADE = 6;
	/**
	 * 0 + 0 gives 0, so the view facade has no features, like the table facade.
	 */
	public static final int VIEW_DESCRIPTOR_FACADE_FEATURE_COUNT = TABLE_DESCRIPTOR_FACADE_FEATURE_COUNT + 0;
	public static final int ITEM_DESCRIPTOR = 7;
	public static final int ITEM_DESCRIPTOR__NAME = TABLE_DESCRIPTOR__NAME;
	public static final int ITEM_DESCRIPTOR__DB_NAME = TABLE_DESCRIPTOR__DB_NAME;
	public static final int ITEM_DESCRIPTOR__QUALIFIED_DB_NAME = TABLE_DESCRIPTOR__QUALIFIED_DB_NAME;
	public static final int ITEM_DESCRIPTOR__FIELDS = TABLE_DESCRIPTOR__FIELDS;
	public static final int ITEM_DESCRIPTOR__KEY = TABLE_DESCRIPTOR__KEY;
	public static final int ITEM_DESCRIPTOR__ORDER_BY = TABLE_DESCRIPTOR__ORDER_BY;
	public static final int ITEM_DESCRIPTOR__COMPLEX = TABLE_DESCRIPTOR__COMPLEX;
	public static final int ITEM_DESCRIPTOR__INDICES = TABLE_DESCRIPTOR__INDICES;
	/**
	 * Item adds two features: ITEM_TYPE 10 and SELECTION 11, count 12.
	 */
	public static final int ITEM_DESCRIPTOR__ITEM_TYPE = TABLE_DESCRIPTOR_FEATURE_COUNT + 0;
	public static final int ITEM_DESCRIPTOR__SELECTION = TABLE_DESCRIPTOR_FEATURE_COUNT + 1;
	public static final int ITEM_DESCRIPTOR_FEATURE_COUNT = TABLE_DESCRIPTOR_FEATURE_COUNT + 2;
	public static final int ITEM_DESCRIPTOR_FACADE = 8;
	public static final int ITEM_DESCRIPTOR_FACADE_FEATURE_COUNT = TABLE_DESCRIPTOR_FACADE_FEATURE_COUNT + 0;
	/**
	 * The data descriptor takes classifier 9, after item 7 and its facade 8.
	 */
	public static final int DATA_DESCRIPTOR = 9;
	public static final int DATA_DESCRIPTOR__NAME = TABLE_DESCRIPTOR__NAME;
	public static final int DATA_DESCRIPTOR__DB_NAME = TABLE_DESCRIPTOR__DB_NAME;
	public static final int DATA_DESCRIPTOR__QUALIFIED_DB_NAME = TABLE_DESCRIPTOR__QUALIFIED_DB_NAME;
	public static final int DATA_DESCRIPTOR__FIELDS = TABLE_DESCRIPTOR__FIELDS;
	public static final int DATA_DESCRIPTOR__KEY = TABLE_DESCRIPTOR__KEY;
	public static final int DATA_DESCRIPTOR__ORDER_BY = TABLE_DESCRIPTOR__ORDER_BY;
	public static final int DATA_DESCRIPTOR__COMPLEX = TABLE_DESCRIPTOR__COMPLEX;
	public static final int DATA_DESCRIPTOR__INDICES = TABLE_DESCRIPTOR__INDICES;
	/**
	 * Data descriptor adds one feature, DATA_PROVIDER 10, count 11.
	 */
	public static final int DATA_DESCRIPTOR__DATA_PROVIDER = TABLE_DESCRIPTOR_FEATURE_COUNT + 0;
	public static final int DATA_DESCRIPTOR_FEATURE_COUNT = TABLE_DESCRIPTOR_FEATURE_COUNT + 1;
	public static final int DATA_DESCRIPTOR_FACADE = 10;
	
	/**
	 * Derived like the view and item facade counts: 0 + 0 = 0.
	 */
	public static final int DATA_DESCRIPTOR_FACADE_FEATURE_COUNT = TABLE_DESCRIPTOR_FACADE_FEATURE_COUNT + 0;

	public static final int FIELD_DESCRIPTOR_FACADE = 12;

	/**
	 * The field descriptor's first three IDs match the named descriptor's, so a field is numbered
	 * as a named subtype.
	 */
	public static final int FIELD_DESCRIPTOR__NAME = 0;

	public static final int FIELD_DESCRIPTOR__DB_NAME = 1;

	public static final int FIELD_DESCRIPTOR__QUALIFIED_DB_NAME = 2;

	/**
	 * Own field features run from KIND 3 to REFERENCED_TABLE 8, six in all after the three
	 * inherited ones.
	 */
	public static final int FIELD_DESCRIPTOR__KIND = 3;

	public static final int FIELD_DESCRIPTOR__DB_KIND = 4;

	public static final int FIELD_DESCRIPTOR__SIZE = 5;

	public static final int FIELD_DESCRIPTOR__FLAGS = 6;

	public static final int FIELD_DESCRIPTOR__AGGREGATION = 7;

	/**
	 * REFERENCED_TABLE is the only field feature exposed as an EReference, through
	 * getFieldDescriptor_ReferencedTable. The others are EAttributes.
	 */
	public static final int FIELD_DESCRIPTOR__REFERENCED_TABLE = 8;

	/**
	 * The count is 3 inherited plus 6 own, which gives 9.
	 */
	public static final int FIELD_DESCRIPTOR_FEATURE_COUNT = 9;

	public static final int FIELD_DESCRIPTOR_FACADE_FEATURE_COUNT = 0;

	public static final int KEY_DESCRIPTOR = 13;

	/**
	 * The index facade's ID, 16, is declared before the index's own ID, 15, but keeps the
	 * descriptor-plus-one pattern.
	 */
	public static final int INDEX_DESCRIPTOR_FACADE = 16;

	public static final int INDEX_DESCRIPTOR_FACADE_FEATURE_COUNT = 0;

	public static final int INDEX_DESCRIPTOR = 15;

	/**
	 * An index descriptor is a named descriptor, so its own feature, the field list, takes ID 3.
	 */
	public static final int INDEX_DESCRIPTOR__FIELDS = 3;

	/**
	 * The count is 3 inherited named features plus FIELDS, which gives 4.
	 */
	public static final int INDEX_DESCRIPTOR_FEATURE_COUNT = 4;

	/**
	 * The order-by entry's feature IDs start at 0 with KEY. It therefore carries no inherited
	 * named features, unlike the descriptors.
	 */
	public static final int ORDER_BY_ENTRY = 17;

	/**
	 * KEY is an EReference, per getOrderByEntry_Key, so it points at another model object. VALUE
	 * is an EAttribute holding a plain value.
	 */
	public static final int ORDER_BY_ENTRY__KEY = 0;

	public static final int ORDER_BY_ENTRY__VALUE = 1;

	public static final int ORDER_BY_ENTRY_FEATURE_COUNT = 2;

	/**
	 * Classifiers 18 to 21 are returned by getters typed EEnum.
	 */
	public static final int FIELD_DATA_KIND = 18;

	public static final int FIELD_AGGREGATION_KIND = 19;

	public static final int ORDER_BY_KIND = 20;

	public static final int DB_PROVIDER_KIND = 21;

	/**
	 * Classifiers 22 and 23 are returned as EDataType, not as EClass or EEnum.
	 */
	public static final int ITEM_TYPE = 22;

	public static final int FIELD = 23;

	/**
	 * Each getter returns a metaobject held by the package instance. The int constants above are
	 * the IDs of these same classifiers and features.
	 */
	public EClass getTableDescriptor();

	public EAttribute getTableDescriptor_Snapshot();

	public EReference getTableDescriptor_Key();

	public EAttribute getTableDescriptor_Provider();

	/**
	 * The FIELDS feature has ID 4 in the table and keeps that ID in the view, item and data
	 * descriptors.
	 */
	public EReference getTableDescriptor_Fields();

	public EReference getTableDescriptor_OrderBy();

	public EAttribute getTableDescriptor_Complex();

	public EReference getTableDescriptor_Indices();

	public EClass getTableDescriptorFacade();

	public EClass getSnapshotDescriptor();

	public EReference getSnapshotDescriptor_Tables();

	public EAttribute getSnapshotDescriptor_Virtual();

	public EAttribute getSnapshotDescriptor_Version();

	public EClass getSnapshotDescriptorFacade();

	public EClass getFieldDescriptor();

	public EAttribute getFieldDescriptor_Kind();

	public EAttribute getFieldDescriptor_DbKind();

	public EAttribute getFieldDescriptor_Size();

	public EAttribute getFieldDescriptor_Flags();

	public EAttribute getFieldDescriptor_Aggregation();

	public EReference getFieldDescriptor_ReferencedTable();

	public EClass getFieldDescriptorFacade();

	public EClass getKeyDescriptor();

	public EReference getKeyDescriptor_Field();

	public EClass getKeyDescriptorFacade();

	public EClass getIndexDescriptor();

	public EReference getIndexDescriptor_Fields();

	public EClass getIndexDescriptorFacade();

	public EClass getOrderByEntry();

	public EReference getOrderByEntry_Key();

	public EAttribute getOrderByEntry_Value();

	/**
	 * Its three attributes are the features with IDs 0 to 2, which table, snapshot, field and
	 * index descriptors all reuse.
	 */
	public EClass getNamedDescriptor();

	public EAttribute getNamedDescriptor_Name();

	public EAttribute getNamedDescriptor_DbName();

	public EAttribute getNamedDescriptor_QualifiedDbName();

	public EClass getViewDescriptor();

	/**
	 * SELECT has ID 10 and belongs only to the view descriptor.
	 */
	public EAttribute getViewDescriptor_Select();

	public EClass getViewDescriptorFacade();

	public EClass getItemDescriptor();

	public EAttribute getItemDescriptor_ItemType();

	public EAttribute getItemDescriptor_Selection();
	
	public EClass getItemDescriptorFacade();
	
	public EClass getDataDescriptor();
	
	/**
	 * DATA_PROVIDER has ID 10 and belongs only to the data descriptor.
	 */
	public EAttribute getDataDescriptor_DataProvider();

	public EClass getDataDescriptorFacade();

	public EEnum getFieldDataKind();

	public EEnum getFieldAggregationKind();

	public EEnum getOrderByKind();

	public EEnum getDbProviderKind();

	public EDataType getItemType();

	public EDataType getField();

	/**
	 * The package describes the model, while the factory returned here is the object that creates
	 * instances of its classes.
	 */
	public DatawarehouseFactory getDatawarehouseFactory();

	/**
	 * Each field is set once, when Literals is first initialized, from the matching getter on
	 * eINSTANCE. After that, code can name metaobjects as constants without holding the package.
	 */
	public interface Literals 
	{
		/**
		 * Reading this field reads DatawarehousePackage.eINSTANCE, which initializes the outer
		 * interface, and so runs init(), if that has not already happened.
		 */
		public static final EClass TABLE_DESCRIPTOR = DatawarehousePackage.eINSTANCE.getTableDescriptor();

		public static final EReference TABLE_DESCRIPTOR__KEY = DatawarehousePackage.eINSTANCE.getTableDescriptor_Key();

		public static final EReference TABLE_DESCRIPTOR__FIELDS = DatawarehousePackage.eINSTANCE.getTableDescriptor_Fields();

		public static final EReference TABLE_DESCRIPTOR__ORDER_BY = DatawarehousePackage.eINSTANCE.getTableDescriptor_OrderBy();

		public static final EAttribute TABLE_DESCRIPTOR__COMPLEX = DatawarehousePackage.eINSTANCE.getTableDescriptor_Complex();

		public static final EReference TABLE_DESCRIPTOR__INDICES = DatawarehousePackage.eINSTANCE.getTableDescriptor_Indices();

		public static final EClass TABLE_DESCRIPTOR_FACADE = DatawarehousePackage.eINSTANCE.getTableDescriptorFacade();

		public static final EClass SNAPSHOT_DESCRIPTOR = DatawarehousePackage.eINSTANCE.getSnapshotDescriptor();

		public static final EReference SNAPSHOT_DESCRIPTOR__TABLES = DatawarehousePackage.eINSTANCE.getSnapshotDescriptor_Tables();

		public static final EAttribute SNAPSHOT_DESCRIPTOR__VIRTUAL = DatawarehousePackage.eINSTANCE.getSnapshotDescriptor_Virtual();

		public static final EAttribute SNAPSHOT_DESCRIPTOR__VERSION = DatawarehousePackage.eINSTANCE.getSnapshotDescriptor_Version();

		public static final EClass SNAPSHOT_DESCRIPTOR_FACADE = DatawarehousePackage.eINSTANCE.getSnapshotDescriptorFacade();

		public static final EClass FIELD_DESCRIPTOR = DatawarehousePackage.eINSTANCE.getFieldDescriptor();

		public static final EAttribute FIELD_DESCRIPTOR__KIND = DatawarehousePackage.eINSTANCE.getFieldDescriptor_Kind();

		public static final EAttribute FIELD_DESCRIPTOR__DB_KIND = DatawarehousePackage.eINSTANCE.getFieldDescriptor_DbKind();

		public static final EAttribute FIELD_DESCRIPTOR__SIZE = DatawarehousePackage.eINSTANCE.getFieldDescriptor_Size();

		public static final EAttribute FIELD_DESCRIPTOR__FLAGS = DatawarehousePackage.eINSTANCE.getFieldDescriptor_Flags();

		public static final EAttribute FIELD_DESCRIPTOR__AGGREGATION = DatawarehousePackage.eINSTANCE.getFieldDescriptor_Aggregation();

		public static final EReference FIELD_DESCRIPTOR__REFERENCED_TABLE = DatawarehousePackage.eINSTANCE.getFieldDescriptor_ReferencedTable();

		public static final EClass FIELD_DESCRIPTOR_FACADE = DatawarehousePackage.eINSTANCE.getFieldDescriptorFacade();

		public static final EClass KEY_DESCRIPTOR = DatawarehousePackage.eINSTANCE.getKeyDescriptor();

		public static final EClass INDEX_DESCRIPTOR = DatawarehousePackage.eINSTANCE.getIndexDescriptor();

		public static final EReference INDEX_DESCRIPTOR__FIELDS = DatawarehousePackage.eINSTANCE.getIndexDescriptor_Fields();

		public static final EClass INDEX_DESCRIPTOR_FACADE = DatawarehousePackage.eINSTANCE.getIndexDescriptorFacade();

		public static final EClass ORDER_BY_ENTRY = DatawarehousePackage.eINSTANCE.getOrderByEntry();

		public static final EReference ORDER_BY_ENTRY__KEY = DatawarehousePackage.eINSTANCE.getOrderByEntry_Key();

		public static final EAttribute ORDER_BY_ENTRY__VALUE = DatawarehousePackage.eINSTANCE.getOrderByEntry_Value();

		public static final EClass NAMED_DESCRIPTOR = DatawarehousePackage.eINSTANCE.getNamedDescriptor();

		public static final EAttribute NAMED_DESCRIPTOR__NAME = DatawarehousePackage.eINSTANCE.getNamedDescriptor_Name();

		public static final EAttribute NAMED_DESCRIPTOR__DB_NAME = DatawarehousePackage.eINSTANCE.getNamedDescriptor_DbName();

		public static final EAttribute NAMED_DESCRIPTOR__QUALIFIED_DB_NAME = DatawarehousePackage.eINSTANCE.getNamedDescriptor_QualifiedDbName();

		public static final EClass VIEW_DESCRIPTOR = DatawarehousePackage.eINSTANCE.getViewDescriptor();

		public static final EAttribute VIEW_DESCRIPTOR__SELECT = DatawarehousePackage.eINSTANCE.getViewDescriptor_Select();

		public static final EClass VIEW_DESCRIPTOR_FACADE = DatawarehousePackage.eINSTANCE.getViewDescriptorFacade();

		public static final EClass ITEM_DESCRIPTOR = DatawarehousePackage.eINSTANCE.getItemDescriptor();
		
		public static final EAttribute ITEM_DESCRIPTOR__ITEM_TYPE = DatawarehousePackage.eINSTANCE.getItemDescriptor_ItemType();
		
		public static final EAttribute ITEM_DESCRIPTOR__SELECTION = DatawarehousePackage.eINSTANCE.getItemDescriptor_Selection();
		
		public static final EClass ITEM_DESCRIPTOR_FACADE= DatawarehousePackage.eINSTANCE.getItemDescriptorFacade();
		
		public static final EClass DATA_DESCRIPTOR = DatawarehousePackage.eINSTANCE.getDataDescriptor();
		
		public static final EAttribute DATA_DESCRIPTOR__DATA_PROVIDER = DatawarehousePackage.eINSTANCE.getDataDescriptor_DataProvider();
		
		public static final EClass DATA_DESCRIPTOR_FACADE= DatawarehousePackage.eINSTANCE.getDataDescriptorFacade();

		/**
		 * These enum metaobjects describe the allowed literal values, not the Java enum instances
		 * themselves.
		 */
		public static final EEnum FIELD_DATA_KIND = DatawarehousePackage.eINSTANCE.getFieldDataKind();

		public static final EEnum FIELD_AGGREGATION_KIND = DatawarehousePackage.eINSTANCE.getFieldAggregationKind();

		public static final EEnum ORDER_BY_KIND = DatawarehousePackage.eINSTANCE.getOrderByKind();

		/**
		 * ITEM_TYPE and FIELD are data types, so features of these types are EAttributes, such as
		 * ITEM_DESCRIPTOR__ITEM_TYPE.
		 */
		public static final EDataType ITEM_TYPE = DatawarehousePackage.eINSTANCE.getItemType();
		
		public static final EDataType FIELD = DatawarehousePackage.eINSTANCE.getField();
	}
}
