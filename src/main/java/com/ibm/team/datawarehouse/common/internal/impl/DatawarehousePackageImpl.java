/*
 * Builds and registers the EMF Ecore metamodel for warehouse descriptors: snapshot, table, view,
 * item, data, field, key and index classes, their facade interfaces, an order-by map entry, four
 * enums and two data types. init makes or reuses the single package object, calls
 * createPackageContents to make empty classifiers and features with numeric IDs, then
 * initializePackageContents to set names, types, supertypes, multiplicities, enum literals and
 * team annotations, and finally freezes the package and registers it under its namespace URI. The
 * feature getters index each class's own feature list, so they depend on the exact creation order
 * in createPackageContents.
 */
package com.ibm.team.datawarehouse.common.internal.impl;

import com.ibm.team.datawarehouse.common.IDataDescriptor;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.IIndexDescriptor;
import com.ibm.team.datawarehouse.common.IItemDescriptor;
import com.ibm.team.datawarehouse.common.IKeyDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.IViewDescriptor;
import com.ibm.team.datawarehouse.common.internal.DataDescriptor;
import com.ibm.team.datawarehouse.common.internal.DatawarehouseFactory;
import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.common.internal.DbProviderKind;
import com.ibm.team.datawarehouse.common.internal.FieldAggregationKind;
import com.ibm.team.datawarehouse.common.internal.FieldDataKind;
import com.ibm.team.datawarehouse.common.internal.FieldDescriptor;
import com.ibm.team.datawarehouse.common.internal.IndexDescriptor;
import com.ibm.team.datawarehouse.common.internal.ItemDescriptor;
import com.ibm.team.datawarehouse.common.internal.KeyDescriptor;
import com.ibm.team.datawarehouse.common.internal.NamedDescriptor;
import com.ibm.team.datawarehouse.common.internal.OrderByKind;
import com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor;
import com.ibm.team.datawarehouse.common.internal.TableDescriptor;
import com.ibm.team.datawarehouse.common.internal.ViewDescriptor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.query.ast.IField;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class DatawarehousePackageImpl extends EPackageImpl implements DatawarehousePackage {
	/**
	 * Classifier fields stay null until createPackageContents assigns them, so each getter below
	 * returns null if called before that step; init runs it before handing the package out.
	 */
	private EClass tableDescriptorEClass = null;
	private EClass tableDescriptorFacadeEClass = null;
	private EClass snapshotDescriptorEClass = null;
	private EClass snapshotDescriptorFacadeEClass = null;
	private EClass fieldDescriptorEClass = null;
	private EClass fieldDescriptorFacadeEClass = null;
	private EClass keyDescriptorEClass = null;
	private EClass keyDescriptorFacadeEClass = null;
	private EClass indexDescriptorEClass = null;
	private EClass indexDescriptorFacadeEClass = null;
	private EClass orderByEntryEClass = null;
	private EClass namedDescriptorEClass = null;
	private EClass viewDescriptorEClass = null;
	private EClass viewDescriptorFacadeEClass = null;
	private EClass itemDescriptorEClass = null;
	private EClass itemDescriptorFacadeEClass = null;
	private EClass dataDescriptorEClass = null;
	private EClass dataDescriptorFacadeEClass = null;
	/**
	 * Enums are created empty in createPackageContents and receive their literals only at the end
	 * of initializePackageContents, yet attributes are typed by them earlier in that method.
	 */
	private EEnum fieldDataKindEEnum = null;
	private EEnum fieldAggregationKindEEnum = null;
	private EEnum orderByKindEEnum = null;
	private EEnum dbProviderKindEEnum = null;
	/**
	 * Data types wrapping IItemType and IField from the repository API; initEDataType marks both
	 * not serializable.
	 */
	private EDataType itemTypeEDataType = null;
	private EDataType fieldEDataType = null;

	/**
	 * Private so instances come only from init; the namespace URI passed here is the same key init
	 * uses for the global registry.
	 */
	private DatawarehousePackageImpl() {
		super("com.ibm.team.datawarehouse", DatawarehouseFactory.eINSTANCE);
	}
	/**
	 * Static and shared by every caller: once true, init builds nothing and only reads the
	 * registry.
	 */
	private static boolean isInited = false;
	/**
	 * Returns the registered package, building it on the first call in a fixed order: create
	 * contents, initialize them, ensure a factory, freeze, register. Later calls return whatever
	 * the registry holds for the URI, cast to DatawarehousePackage.
	 */
	public static DatawarehousePackage init() {
		if (isInited)
			return (DatawarehousePackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.datawarehouse");
		// If the registry already maps the URI to an instance of this class, that instance is
		// reused instead of constructing another; any other registry value, or none, leads to a
		// new instance.
		DatawarehousePackageImpl theDatawarehousePackage = (DatawarehousePackageImpl) (EPackage.Registry.INSTANCE
				.get("com.ibm.team.datawarehouse") instanceof DatawarehousePackageImpl ? EPackage.Registry.INSTANCE
				.get("com.ibm.team.datawarehouse") : new DatawarehousePackageImpl());
		// Set before the two build steps, so an init call reached while they run returns at once
		// instead of starting a second build of the same package.
		isInited = true;
		// Creation must precede initialization: initializePackageContents reads features through
		// getters that index the lists filled here.
		theDatawarehousePackage.createPackageContents();
		theDatawarehousePackage.initializePackageContents();
		// Made while the factory interface is still being initialized (the factory looks the package
		// up first), the package has no factory yet: it gets the one the factory then takes from it.
		if (theDatawarehousePackage.getEFactoryInstance() == null)
			theDatawarehousePackage.setEFactoryInstance(new DatawarehouseFactoryImpl());
		// Frozen only after contents, annotations and factory are all in place.
		theDatawarehousePackage.freeze();
		// Registering the finished package replaces any earlier registry value for the URI, and
		// that entry is what the early return in init reads afterwards.
		EPackage.Registry.INSTANCE.put("com.ibm.team.datawarehouse", theDatawarehousePackage);
		return theDatawarehousePackage;
	}
	@Override
	public EClass getTableDescriptor() {
		return tableDescriptorEClass;
	}
	/**
	 * Feature getters fetch by position in the class's own feature list, not by feature ID:
	 * position 0 here is the first feature created for tableDescriptorEClass, whose ID is 3
	 * because NamedDescriptor's three features come first. Reordering the create calls would make
	 * these casts fail or return the wrong feature.
	 */
	@Override
	public EAttribute getTableDescriptor_Snapshot() {
		return (EAttribute) tableDescriptorEClass.getEStructuralFeatures().get(0);
	}
	@Override
	public EReference getTableDescriptor_Fields() {
		return (EReference) tableDescriptorEClass.getEStructuralFeatures().get(1);
	}
	@Override
	public EReference getTableDescriptor_Key() {
		return (EReference) tableDescriptorEClass.getEStructuralFeatures().get(2);
	}
	@Override
	public EReference getTableDescriptor_OrderBy() {
		return (EReference) tableDescriptorEClass.getEStructuralFeatures().get(3);
	}
	@Override
	public EAttribute getTableDescriptor_Complex() {
		return (EAttribute) tableDescriptorEClass.getEStructuralFeatures().get(4);
	}
	@Override
	public EReference getTableDescriptor_Indices() {
		return (EReference) tableDescriptorEClass.getEStructuralFeatures().get(5);
	}
	/**
	 * Position 6 is the seventh local feature, created with ID 9 (3 inherited plus 6).
	 */
	@Override
	public EAttribute getTableDescriptor_Provider() {
		return (EAttribute) tableDescriptorEClass.getEStructuralFeatures().get(6);
	}
	/**
	 * Facade EClasses declare no features; they only add the public interface as a supertype of
	 * the concrete class.
	 */
	@Override
	public EClass getTableDescriptorFacade() {
		return tableDescriptorFacadeEClass;
	}
	@Override
	public EClass getSnapshotDescriptor() {
		return snapshotDescriptorEClass;
	}
	/**
	 * Tables is the snapshot's first local feature (ID 3); Virtual and Version follow at positions
	 * 1 and 2 with IDs 4 and 5.
	 */
	@Override
	public EReference getSnapshotDescriptor_Tables() {
		return (EReference) snapshotDescriptorEClass.getEStructuralFeatures().get(0);
	}
	@Override
	public EAttribute getSnapshotDescriptor_Virtual() {
		return (EAttribute) snapshotDescriptorEClass.getEStructuralFeatures().get(1);
	}
	@Override
	public EAttribute getSnapshotDescriptor_Version() {
		return (EAttribute) snapshotDescriptorEClass.getEStructuralFeatures().get(2);
	}
	@Override
	public EClass getSnapshotDescriptorFacade() {
		return snapshotDescriptorFacadeEClass;
	}
	@Override
	public EClass getFieldDescriptor() {
		return fieldDescriptorEClass;
	}
	/**
	 * FieldDescriptor's local positions 0 to 5 carry IDs 3 to 8; position 5 is its only reference.
	 */
	@Override
	public EAttribute getFieldDescriptor_Kind() {
		return (EAttribute) fieldDescriptorEClass.getEStructuralFeatures().get(0);
	}
	@Override
	public EAttribute getFieldDescriptor_DbKind() {
		return (EAttribute) fieldDescriptorEClass.getEStructuralFeatures().get(1);
	}
	@Override
	public EAttribute getFieldDescriptor_Size() {
		return (EAttribute) fieldDescriptorEClass.getEStructuralFeatures().get(2);
	}
	@Override
	public EAttribute getFieldDescriptor_Flags() {
		return (EAttribute) fieldDescriptorEClass.getEStructuralFeatures().get(3);
	}
	@Override
	public EAttribute getFieldDescriptor_Aggregation() {
		return (EAttribute) fieldDescriptorEClass.getEStructuralFeatures().get(4);
	}
	@Override
	public EReference getFieldDescriptor_ReferencedTable() {
		return (EReference) fieldDescriptorEClass.getEStructuralFeatures().get(5);
	}
	@Override
	public EClass getFieldDescriptorFacade() {
		return fieldDescriptorFacadeEClass;
	}
	@Override
	public EClass getKeyDescriptor() {
		return keyDescriptorEClass;
	}
	/**
	 * KeyDescriptor and IndexDescriptor each declare one local feature, so position 0 holds ID 3.
	 */
	@Override
	public EReference getKeyDescriptor_Field() {
		return (EReference) keyDescriptorEClass.getEStructuralFeatures().get(0);
	}
	@Override
	public EClass getKeyDescriptorFacade() {
		return keyDescriptorFacadeEClass;
	}
	@Override
	public EClass getIndexDescriptor() {
		return indexDescriptorEClass;
	}
	@Override
	public EReference getIndexDescriptor_Fields() {
		return (EReference) indexDescriptorEClass.getEStructuralFeatures().get(0);
	}
	@Override
	public EClass getIndexDescriptorFacade() {
		return indexDescriptorFacadeEClass;
	}
	@Override
	public EClass getOrderByEntry() {
		return orderByEntryEClass;
	}
	/**
	 * OrderByEntry has no supertype, so positions and IDs agree: key at 0, value at 1.
	 */
	@Override
	public EReference getOrderByEntry_Key() {
		return (EReference) orderByEntryEClass.getEStructuralFeatures().get(0);
	}
	@Override
	public EAttribute getOrderByEntry_Value() {
		return (EAttribute) orderByEntryEClass.getEStructuralFeatures().get(1);
	}
	@Override
	public EClass getNamedDescriptor() {
		return namedDescriptorEClass;
	}
	/**
	 * NamedDescriptor's three attributes are IDs 0 to 2, the range every class built on it
	 * inherits before its own features.
	 */
	@Override
	public EAttribute getNamedDescriptor_Name() {
		return (EAttribute) namedDescriptorEClass.getEStructuralFeatures().get(0);
	}
	@Override
	public EAttribute getNamedDescriptor_DbName() {
		return (EAttribute) namedDescriptorEClass.getEStructuralFeatures().get(1);
	}
	@Override
	public EAttribute getNamedDescriptor_QualifiedDbName() {
		return (EAttribute) namedDescriptorEClass.getEStructuralFeatures().get(2);
	}
	@Override
	public EClass getViewDescriptor() {
		return viewDescriptorEClass;
	}
	/**
	 * ViewDescriptor inherits 3 NamedDescriptor and 7 TableDescriptor features, so its only local
	 * feature has ID 10 but sits at position 0.
	 */
	@Override
	public EAttribute getViewDescriptor_Select() {
		return (EAttribute) viewDescriptorEClass.getEStructuralFeatures().get(0);
	}
	@Override
	public EClass getViewDescriptorFacade() {
		return viewDescriptorFacadeEClass;
	}
	@Override
	public EClass getItemDescriptor() {
		return itemDescriptorEClass;
	}
	/**
	 * ItemDescriptor's two local attributes carry IDs 10 and 11 for the same reason.
	 */
	@Override
	public EAttribute getItemDescriptor_ItemType() {
		return (EAttribute) itemDescriptorEClass.getEStructuralFeatures().get(0);
	}
	@Override
	public EAttribute getItemDescriptor_Selection() {
		return (EAttribute) itemDescriptorEClass.getEStructuralFeatures().get(1);
	}
	@Override
	public EClass getItemDescriptorFacade() {
		return itemDescriptorFacadeEClass;
	}
	@Override
	public EClass getDataDescriptor() {
		return dataDescriptorEClass;
	}
	/**
	 * DataDescriptor's single local attribute, again ID 10.
	 */
	@Override
	public EAttribute getDataDescriptor_DataProvider() {
		return (EAttribute) dataDescriptorEClass.getEStructuralFeatures().get(0);
	}
	@Override
	public EClass getDataDescriptorFacade() {
		return dataDescriptorFacadeEClass;
	}
	/**
	 * Enum and data type getters return objects that exist from createPackageContents on, even
	 * before their literals or instance classes are set.
	 */
	@Override
	public EEnum getFieldDataKind() {
		return fieldDataKindEEnum;
	}
	@Override
	public EEnum getFieldAggregationKind() {
		return fieldAggregationKindEEnum;
	}
	@Override
	public EEnum getOrderByKind() {
		return orderByKindEEnum;
	}
	@Override
	public EEnum getDbProviderKind() {
		return dbProviderKindEEnum;
	}
	/**
	 * Returns the data types, not the ItemDescriptor attributes of similar name that use them.
	 */
	@Override
	public EDataType getItemType() {
		return itemTypeEDataType;
	}
	@Override
	public EDataType getField() {
		return fieldEDataType;
	}
	/**
	 * Casts whatever factory the package holds: the one from the constructor, or the one init
	 * installs when that was null.
	 */
	@Override
	public DatawarehouseFactory getDatawarehouseFactory() {
		return (DatawarehouseFactory) getEFactoryInstance();
	}
	/**
	 * Each build step has its own guard, so a repeated call on the same instance does nothing.
	 */
	private boolean isCreated = false;
	/**
	 * Creates empty classifiers and features in a fixed order. The number given to createEClass,
	 * createEEnum and createEDataType is the classifier ID, 0 to 23 in creation order; the number
	 * given to createEAttribute and createEReference is the feature ID, which counts inherited
	 * features first.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;
		// NamedDescriptor comes first and takes feature IDs 0 to 2, which each class built on it
		// inherits.
		namedDescriptorEClass = createEClass(0);
		createEAttribute(namedDescriptorEClass, 0);
		createEAttribute(namedDescriptorEClass, 1);
		createEAttribute(namedDescriptorEClass, 2);
		// Snapshot's own features start at 3, after the three inherited ones.
		snapshotDescriptorEClass = createEClass(1);
		createEReference(snapshotDescriptorEClass, 3);
		createEAttribute(snapshotDescriptorEClass, 4);
		createEAttribute(snapshotDescriptorEClass, 5);
		snapshotDescriptorFacadeEClass = createEClass(2);
		// TableDescriptor's seven features take IDs 3 to 9, attributes and references interleaved
		// in the order the getters expect at positions 0 to 6.
		tableDescriptorEClass = createEClass(3);
		createEAttribute(tableDescriptorEClass, 3);
		createEReference(tableDescriptorEClass, 4);
		createEReference(tableDescriptorEClass, 5);
		createEReference(tableDescriptorEClass, 6);
		createEAttribute(tableDescriptorEClass, 7);
		createEReference(tableDescriptorEClass, 8);
		createEAttribute(tableDescriptorEClass, 9);
		tableDescriptorFacadeEClass = createEClass(4);
		// View, item and data descriptors extend TableDescriptor, so their own features start at
		// 10 (3 plus 7).
		viewDescriptorEClass = createEClass(5);
		createEAttribute(viewDescriptorEClass, 10);
		viewDescriptorFacadeEClass = createEClass(6);
		itemDescriptorEClass = createEClass(7);
		createEAttribute(itemDescriptorEClass, 10);
		createEAttribute(itemDescriptorEClass, 11);
		itemDescriptorFacadeEClass = createEClass(8);
		dataDescriptorEClass = createEClass(9);
		createEAttribute(dataDescriptorEClass, 10);
		dataDescriptorFacadeEClass = createEClass(10);
		// FieldDescriptor adds five attributes then one reference, IDs 3 to 8.
		fieldDescriptorEClass = createEClass(11);
		createEAttribute(fieldDescriptorEClass, 3);
		createEAttribute(fieldDescriptorEClass, 4);
		createEAttribute(fieldDescriptorEClass, 5);
		createEAttribute(fieldDescriptorEClass, 6);
		createEAttribute(fieldDescriptorEClass, 7);
		createEReference(fieldDescriptorEClass, 8);
		fieldDescriptorFacadeEClass = createEClass(12);
		// Key and index descriptors each add one reference at ID 3.
		keyDescriptorEClass = createEClass(13);
		createEReference(keyDescriptorEClass, 3);
		keyDescriptorFacadeEClass = createEClass(14);
		indexDescriptorEClass = createEClass(15);
		createEReference(indexDescriptorEClass, 3);
		indexDescriptorFacadeEClass = createEClass(16);
		// OrderByEntry stands alone, so its key and value take IDs 0 and 1.
		orderByEntryEClass = createEClass(17);
		createEReference(orderByEntryEClass, 0);
		createEAttribute(orderByEntryEClass, 1);
		// Enums take classifier IDs 18 to 21 and data types 22 and 23, after the 18 classes at 0
		// to 17.
		fieldDataKindEEnum = createEEnum(18);
		fieldAggregationKindEEnum = createEEnum(19);
		orderByKindEEnum = createEEnum(20);
		dbProviderKindEEnum = createEEnum(21);
		itemTypeEDataType = createEDataType(22);
		fieldEDataType = createEDataType(23);
	}
	private boolean isInitialized = false;
	/**
	 * Fills in what createPackageContents left empty: package identity, supertypes, instance
	 * classes, each feature's name, type, multiplicity and flags, enum literals, the package
	 * resource and the team annotations. It needs every classifier to exist already, since types
	 * are looked up through the getters.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;
		// The namespace URI set here equals the registry key used by init and the constructor.
		setName("datawarehouse");
		setNsPrefix("datawarehouse");
		setNsURI("com.ibm.team.datawarehouse");
		// Supertypes are wired before any initEClass. Each concrete class gets a base class plus
		// its facade; facades declare no features, so inherited feature IDs come only from
		// NamedDescriptor or TableDescriptor, matching the IDs chosen at creation.
		snapshotDescriptorEClass.getESuperTypes().add(getNamedDescriptor());
		snapshotDescriptorEClass.getESuperTypes().add(getSnapshotDescriptorFacade());
		tableDescriptorEClass.getESuperTypes().add(getNamedDescriptor());
		tableDescriptorEClass.getESuperTypes().add(getTableDescriptorFacade());
		// View, item and data descriptors reach NamedDescriptor's features through TableDescriptor
		// rather than extending it directly.
		viewDescriptorEClass.getESuperTypes().add(getTableDescriptor());
		viewDescriptorEClass.getESuperTypes().add(getViewDescriptorFacade());
		itemDescriptorEClass.getESuperTypes().add(getTableDescriptor());
		itemDescriptorEClass.getESuperTypes().add(getItemDescriptorFacade());
		dataDescriptorEClass.getESuperTypes().add(getTableDescriptor());
		dataDescriptorEClass.getESuperTypes().add(getDataDescriptorFacade());
		fieldDescriptorEClass.getESuperTypes().add(getNamedDescriptor());
		fieldDescriptorEClass.getESuperTypes().add(getFieldDescriptorFacade());
		keyDescriptorEClass.getESuperTypes().add(getNamedDescriptor());
		keyDescriptorEClass.getESuperTypes().add(getKeyDescriptorFacade());
		indexDescriptorEClass.getESuperTypes().add(getNamedDescriptor());
		indexDescriptorEClass.getESuperTypes().add(getIndexDescriptorFacade());
		// Abstract, so it serves only as the common base carrying name, dbName and
		// qualifiedDbName.
		initEClass(namedDescriptorEClass, NamedDescriptor.class, "NamedDescriptor",
				IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Arguments after the name are default value, lower and upper bound: here no default and
		// exactly one value; unsettable lets the object record whether the attribute was set,
		// apart from its value.
		initEAttribute(getNamedDescriptor_Name(), ecorePackage.getEString(), "name", null, 1, 1,
				NamedDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getNamedDescriptor_DbName(), ecorePackage.getEString(), "dbName", null, 1, 1,
				NamedDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getNamedDescriptor_QualifiedDbName(), ecorePackage.getEString(), "qualifiedDbName", null, 1, 1,
				NamedDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEClass(snapshotDescriptorEClass, SnapshotDescriptor.class, "SnapshotDescriptor",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Containment list with upper bound -1 meaning unbounded, typed by the facade EClass, so
		// any class whose supertypes include TableDescriptorFacade, such as views, items and data
		// descriptors, can be held; proxies are not resolved.
		initEReference(getSnapshotDescriptor_Tables(), getTableDescriptorFacade(), null, "tables", null, 0, -1,
				SnapshotDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getSnapshotDescriptor_Virtual(), ecorePackage.getEBoolean(), "virtual", null, 1, 1,
				SnapshotDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEAttribute(getSnapshotDescriptor_Version(), ecorePackage.getEString(), "version", null, 1, 1,
				SnapshotDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// Facade EClasses are abstract interfaces whose instance class is the public I* interface
		// rather than a generated class, so generated model classes and the public API share one
		// Ecore type.
		initEClass(snapshotDescriptorFacadeEClass, ISnapshotDescriptor.class, "SnapshotDescriptorFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);
		initEClass(tableDescriptorEClass, TableDescriptor.class, "TableDescriptor", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The only string attribute here with lower bound 0, so a table need not name a snapshot.
		initEAttribute(getTableDescriptor_Snapshot(), ecorePackage.getEString(), "snapshot", null, 0, 1,
				TableDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// Fields, key, orderBy and Indices are all containment: the table owns these objects, and
		// adding one to another container moves it out of the previous one.
		initEReference(getTableDescriptor_Fields(), getFieldDescriptorFacade(), null, "fields", null, 0, -1,
				TableDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEReference(getTableDescriptor_Key(), getKeyDescriptorFacade(), null, "key", null, 0, 1,
				TableDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// Typed by OrderByEntry, whose instance class is Map.Entry, so EMF exposes this feature as
		// an ordered map from field to OrderByKind.
		initEReference(getTableDescriptor_OrderBy(), getOrderByEntry(), null, "orderBy", null, 0, -1,
				TableDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getTableDescriptor_Complex(), ecorePackage.getEBoolean(), "complex", null, 1, 1,
				TableDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// The feature name is spelled "Indices" with a capital; reflective lookup by name and
		// serialized forms use that exact spelling.
		initEReference(getTableDescriptor_Indices(), getIndexDescriptorFacade(), null, "Indices", null, 0, -1,
				TableDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// Typed by the DbProviderKind enum, which has no literals until the end of this method;
		// only the enum object is needed at this point.
		initEAttribute(getTableDescriptor_Provider(), getDbProviderKind(), "provider", "STRING", 1, 1,
				TableDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEClass(tableDescriptorFacadeEClass, ITableDescriptor.class, "TableDescriptorFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEClass(viewDescriptorEClass, ViewDescriptor.class, "ViewDescriptor", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A view's own data is one select string, exactly one value.
		initEAttribute(getViewDescriptor_Select(), ecorePackage.getEString(), "select", null, 1, 1,
				ViewDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEClass(viewDescriptorFacadeEClass, IViewDescriptor.class, "ViewDescriptorFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);
		initEClass(itemDescriptorEClass, ItemDescriptor.class, "ItemDescriptor", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Item type and selection are transient, so they are left out when descriptors are
		// serialized; their data types are not serializable either.
		initEAttribute(getItemDescriptor_ItemType(), getItemType(), "itemType", null, 1, 1,
				ItemDescriptor.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				!IS_ORDERED);
		// Many-valued and not unique, so the same IField may appear more than once in the
		// selection.
		initEAttribute(getItemDescriptor_Selection(), getField(), "selection", null, 0, -1,
				ItemDescriptor.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED,
				!IS_ORDERED);
		initEClass(itemDescriptorFacadeEClass, IItemDescriptor.class, "ItemDescriptorFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);
		initEClass(dataDescriptorEClass, DataDescriptor.class, "DataDescriptor", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDataDescriptor_DataProvider(), ecorePackage.getEString(), "dataProvider", null, 1, 1,
				DataDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEClass(dataDescriptorFacadeEClass, IDataDescriptor.class, "DataDescriptorFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);
		initEClass(fieldDescriptorEClass, FieldDescriptor.class, "FieldDescriptor",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Enum-typed with the default literal "STRING"; an unset kind reads as that default.
		initEAttribute(getFieldDescriptor_Kind(), getFieldDataKind(), "kind", "STRING", 1, 1,
				FieldDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getFieldDescriptor_DbKind(), ecorePackage.getEString(), "dbKind", "", 1, 1,
				FieldDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// Size is a long whose default literal "-1" Ecore converts to -1; flags has no literal and
		// so takes the EInt default of 0.
		initEAttribute(getFieldDescriptor_Size(), ecorePackage.getELong(), "size", "-1", 1, 1,
				FieldDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getFieldDescriptor_Flags(), ecorePackage.getEInt(), "flags", null, 1, 1,
				FieldDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// Aggregation is optional, lower bound 0, with default literal "NONE".
		initEAttribute(getFieldDescriptor_Aggregation(), getFieldAggregationKind(), "aggregation", "NONE", 0, 1,
				FieldDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// The referenced table is contained by the field itself, so setting it takes that table
		// out of any container it had, such as a snapshot's tables list.
		initEReference(getFieldDescriptor_ReferencedTable(), getTableDescriptorFacade(), null, "referencedTable", null, 0, 1,
				FieldDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEClass(fieldDescriptorFacadeEClass, IFieldDescriptor.class, "FieldDescriptorFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);
		initEClass(keyDescriptorEClass, KeyDescriptor.class, "KeyDescriptor", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Key field and index fields are non-containment references with proxy resolution: they
		// point at field descriptors without owning them, so those fields keep their own
		// container.
		initEReference(getKeyDescriptor_Field(), getFieldDescriptorFacade(), null, "field", null, 1, 1,
				KeyDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEClass(keyDescriptorFacadeEClass, IKeyDescriptor.class, "KeyDescriptorFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);
		initEClass(indexDescriptorEClass, IndexDescriptor.class, "IndexDescriptor",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getIndexDescriptor_Fields(), getFieldDescriptorFacade(), null, "fields", null, 0, -1,
				IndexDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEClass(indexDescriptorFacadeEClass, IIndexDescriptor.class, "IndexDescriptorFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);
		// The Map.Entry instance class together with features named key and value makes EMF treat
		// each entry as a map entry; the key is a non-owning field reference and the value an
		// OrderByKind.
		initEClass(orderByEntryEClass, Map.Entry.class, "OrderByEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEReference(getOrderByEntry_Key(), getFieldDescriptorFacade(), null, "key", null, 0, 1,
				Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getOrderByEntry_Value(), getOrderByKind(), "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Literals are added in this order, which fixes their order in the EEnum's literal list.
		initEEnum(fieldDataKindEEnum, FieldDataKind.class, "FieldDataKind");
		addEEnumLiteral(fieldDataKindEEnum, FieldDataKind.BOOLEAN_LITERAL);
		addEEnumLiteral(fieldDataKindEEnum, FieldDataKind.STRING_LITERAL);
		addEEnumLiteral(fieldDataKindEEnum, FieldDataKind.INTEGER_LITERAL);
		addEEnumLiteral(fieldDataKindEEnum, FieldDataKind.LONG_LITERAL);
		addEEnumLiteral(fieldDataKindEEnum, FieldDataKind.DOUBLE_LITERAL);
		addEEnumLiteral(fieldDataKindEEnum, FieldDataKind.TIMESTAMP_LITERAL);
		addEEnumLiteral(fieldDataKindEEnum, FieldDataKind.UUID_LITERAL);
		addEEnumLiteral(fieldDataKindEEnum, FieldDataKind.FLOAT_LITERAL);
		addEEnumLiteral(fieldDataKindEEnum, FieldDataKind.BIGDECIMAL_LITERAL);
		addEEnumLiteral(fieldDataKindEEnum, FieldDataKind.ENUM_LITERAL);
		initEEnum(fieldAggregationKindEEnum, FieldAggregationKind.class, "FieldAggregationKind");
		addEEnumLiteral(fieldAggregationKindEEnum, FieldAggregationKind.NONE_LITERAL);
		addEEnumLiteral(fieldAggregationKindEEnum, FieldAggregationKind.AVG_LITERAL);
		addEEnumLiteral(fieldAggregationKindEEnum, FieldAggregationKind.MAX_LITERAL);
		addEEnumLiteral(fieldAggregationKindEEnum, FieldAggregationKind.MIN_LITERAL);
		addEEnumLiteral(fieldAggregationKindEEnum, FieldAggregationKind.SUM_LITERAL);
		addEEnumLiteral(fieldAggregationKindEEnum, FieldAggregationKind.COUNT_LITERAL);
		initEEnum(orderByKindEEnum, OrderByKind.class, "OrderByKind");
		addEEnumLiteral(orderByKindEEnum, OrderByKind.NONE_LITERAL);
		addEEnumLiteral(orderByKindEEnum, OrderByKind.ASCENDING_LITERAL);
		addEEnumLiteral(orderByKindEEnum, OrderByKind.DESCENDING_LITERAL);
		initEEnum(dbProviderKindEEnum, DbProviderKind.class, "DbProviderKind");
		addEEnumLiteral(dbProviderKindEEnum, DbProviderKind.LCOAL_LITERAL);
		addEEnumLiteral(dbProviderKindEEnum, DbProviderKind.REMOTE_LITERAL);
		// Not serializable: Ecore will not convert these values to or from strings, consistent
		// with the transient item attributes that use them.
		initEDataType(itemTypeEDataType, IItemType.class, "ItemType", !IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(fieldEDataType, IField.class, "Field", !IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		// Gives the package a resource under its namespace URI, so references to its classifiers
		// resolve against that URI.
		createResource("com.ibm.team.datawarehouse");
		// Annotations come last because they attach to EClass and feature objects fetched through
		// the getters, which must already be created and initialized.
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
		createTeamAttributeAnnotations();
		createTeamReferenceAnnotations();
	}
	/**
	 * addAnnotation takes a source and a flat array read as key/value pairs; here three keys, each
	 * with a string value.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";		
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team",
			 "clientPackageSuffix", "common.internal",
			 "dbMapQueryablePropertiesOnly", "false"
		   });
	}
	/**
	 * Each non-facade class, including the OrderByEntry map entry, gets the same six details under
	 * the "teamClass" source; each facade gets only facadeForClass.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";		
		addAnnotation
		  (namedDescriptorEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });	
		addAnnotation
		  (snapshotDescriptorEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });	
		// facadeForClass names, as a string, the class this facade stands for; it matches the name
		// passed to initEClass for that class.
		addAnnotation
		  (snapshotDescriptorFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "SnapshotDescriptor"
		   });	
		addAnnotation
		  (tableDescriptorEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });	
		addAnnotation
		  (tableDescriptorFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "TableDescriptor"
		   });	
		addAnnotation
		  (viewDescriptorEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });	
		addAnnotation
		  (viewDescriptorFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "ViewDescriptor"
		   });	
		addAnnotation
		  (itemDescriptorEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });	
		addAnnotation
		  (itemDescriptorFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "ItemDescriptor"
		   });	
		addAnnotation
		  (dataDescriptorEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });	
		addAnnotation
		  (dataDescriptorFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "DataDescriptor"
		   });	
		addAnnotation
		  (fieldDescriptorEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });	
		addAnnotation
		  (fieldDescriptorFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "FieldDescriptor"
		   });	
		addAnnotation
		  (keyDescriptorEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });	
		addAnnotation
		  (keyDescriptorFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "KeyDescriptor"
		   });	
		addAnnotation
		  (indexDescriptorEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });	
		addAnnotation
		  (indexDescriptorFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "IndexDescriptor"
		   });	
		// OrderByEntry gets the same six details as the descriptor classes.
		addAnnotation
		  (orderByEntryEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });	
	}
	/**
	 * Each of the 18 attributes gets the same four details whatever its type, so boolean, enum and
	 * numeric attributes also carry dbStringSize "SMALL".
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";		
		addAnnotation
		  (getNamedDescriptor_Name(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getNamedDescriptor_DbName(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getNamedDescriptor_QualifiedDbName(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getSnapshotDescriptor_Virtual(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getSnapshotDescriptor_Version(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getTableDescriptor_Snapshot(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getTableDescriptor_Complex(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getTableDescriptor_Provider(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getViewDescriptor_Select(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getItemDescriptor_ItemType(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getItemDescriptor_Selection(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getDataDescriptor_DataProvider(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getFieldDescriptor_Kind(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getFieldDescriptor_DbKind(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getFieldDescriptor_Size(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getFieldDescriptor_Flags(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getFieldDescriptor_Aggregation(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		// The map entry's value attribute is annotated like the descriptor attributes; its key is
		// a reference and is annotated with the references.
		addAnnotation
		  (getOrderByEntry_Value(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
	}
	/**
	 * Each of the 9 references, containment or not, gets the same three details under
	 * "teamReference".
	 */
	protected void createTeamReferenceAnnotations() {
		String source = "teamReference";		
		addAnnotation
		  (getSnapshotDescriptor_Tables(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getTableDescriptor_Fields(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getTableDescriptor_Key(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getTableDescriptor_OrderBy(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getTableDescriptor_Indices(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getFieldDescriptor_ReferencedTable(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getKeyDescriptor_Field(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIndexDescriptor_Fields(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		// Last annotation: the order-by map entry's key reference.
		addAnnotation
		  (getOrderByEntry_Key(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
	}
}
