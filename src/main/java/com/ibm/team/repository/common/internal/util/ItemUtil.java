package com.ibm.team.repository.common.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Type;

/**
 * Helpers for item types and their classes in the model: finding a type by its class or name,
 * the classes of a type, handles, and comparing items by id.
 */
public final class ItemUtil {

	private static final String HANDLE_SUFFIX = "Handle"; //$NON-NLS-1$

	private static final String FACADE_SUFFIX = "Facade"; //$NON-NLS-1$

	/**
	 * Orders item handles by item id.
	 */
	public static final Comparator<IItemHandle> itemIdComparator = new Comparator<IItemHandle>() {
		public int compare(IItemHandle h1, IItemHandle h2) {
			return h1.getItemId().compareTo(h2.getItemId());
		}
	};

	/**
	 * Orders item handles by state id; handles without a state id come first.
	 */
	public static final Comparator<IItemHandle> stateIdComparator = new Comparator<IItemHandle>() {
		public int compare(IItemHandle h1, IItemHandle h2) {
			UUID s1 = h1.getStateId();
			UUID s2 = h2.getStateId();
			if (s1 == null || s2 == null) {
				return s1 == null ? (s2 == null ? 0 : -1) : 1;
			}
			return s1.compareTo(s2);
		}
	};

	private ItemUtil() {
		// static helpers only
	}

	// ---- names of types

	/**
	 * @return the qualified name of the type: its namespace URI, '.', and its name
	 */
	public static String typeToName(IType type) {
		return type.getNamespaceURI() + '.' + type.getName();
	}

	/**
	 * @return the item type of a qualified name (see {@link #typeToName(IType)}), or
	 *         <code>null</code>
	 */
	public static ItemType nameToItemType(String qualifiedName) {
		int dot = qualifiedName.lastIndexOf('.');
		if (dot <= 0) {
			return null;
		}
		return itemTypeFor(qualifiedName.substring(dot + 1), qualifiedName.substring(0, dot));
	}

	/**
	 * @return the type as a string that {@link #string2ItemType(String)} reads back
	 */
	public static String itemType2String(IType type) {
		return typeToName(type);
	}

	/**
	 * @return the class as a string, as {@link #itemType2String(IType)} writes its type
	 */
	public static String itemType2String(EClass eClass) {
		return eClass.getEPackage().getNsURI() + '.' + eClass.getName();
	}

	/**
	 * @return the item type written by {@link #itemType2String(IType)}, or <code>null</code>
	 */
	public static ItemType string2ItemType(String string) {
		return nameToItemType(string);
	}

	// ---- types and classes

	/**
	 * @return the registered package of the namespace URI, or <code>null</code>
	 */
	public static EPackage getEPackage(String namespaceURI) {
		return EPackage.Registry.INSTANCE.getEPackage(namespaceURI);
	}

	/**
	 * @return the class of that name in the package of the namespace URI, or <code>null</code>
	 */
	public static EClass getEClass(String name, String namespaceURI) {
		EPackage ePackage = getEPackage(namespaceURI);
		if (ePackage == null) {
			return null;
		}
		EClassifier classifier = ePackage.getEClassifier(name);
		return classifier instanceof EClass ? (EClass) classifier : null;
	}

	/**
	 * @return the item type of that name in the namespace, or <code>null</code>
	 */
	public static ItemType itemTypeFor(String name, String namespaceURI) {
		// the registry's item types are those of the model
		return (ItemType) IItemType.IRegistry.INSTANCE.getItemType(name, namespaceURI);
	}

	/**
	 * @return the item type of a qualified name (see {@link #typeToName(IType)}), or
	 *         <code>null</code>
	 */
	public static ItemType itemTypeFor(String qualifiedName) {
		return nameToItemType(qualifiedName);
	}

	/**
	 * @return the item type of an item class or of its handle class, or <code>null</code>
	 */
	public static ItemType itemTypeFor(EClass eClass) {
		EClass itemClass = getItemEClass(eClass);
		if (itemClass == null) {
			return null;
		}
		return itemTypeFor(itemClass.getName(), itemClass.getEPackage().getNsURI());
	}

	/**
	 * @return the item type whose item (or handle) class has the given interface as its
	 *         instance class, or <code>null</code>
	 */
	public static ItemType itemTypeFor(Class<?> instanceClass) {
		for (Object value : EPackage.Registry.INSTANCE.values()) {
			if (!(value instanceof EPackage)) {
				continue;
			}
			for (EClassifier classifier : ((EPackage) value).getEClassifiers()) {
				if (classifier instanceof EClass && classifier.getInstanceClass() == instanceClass) {
					ItemType type = itemTypeFor((EClass) classifier);
					if (type != null) {
						return type;
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return the helper type of a helper class, or <code>null</code>
	 */
	public static IHelperType helperTypeFor(EClass eClass) {
		return IHelperType.IRegistry.INSTANCE.getHelperType(eClass.getName(), eClass.getEPackage().getNsURI());
	}

	/**
	 * @return the class of the type (item, helper or other)
	 */
	public static EClass getTypeEClass(Type type) {
		return getEClass(type.getName(), type.getNamespaceURI());
	}

	/**
	 * @return the item class of the item type
	 */
	public static EClass getItemEClass(ItemType type) {
		return getEClass(type.getName(), type.getNamespaceURI());
	}

	/**
	 * @return the item class of an item class or of a handle class, or <code>null</code> for a
	 *         class that is neither
	 */
	public static EClass getItemEClass(EClass eClass) {
		if (RepositoryPackage.Literals.ITEM.isSuperTypeOf(eClass)) {
			return eClass;
		}
		if (isHandle(eClass) && eClass.getName().endsWith(HANDLE_SUFFIX)) {
			String name = eClass.getName().substring(0, eClass.getName().length() - HANDLE_SUFFIX.length());
			EClassifier item = eClass.getEPackage().getEClassifier(name);
			if (item instanceof EClass && RepositoryPackage.Literals.ITEM.isSuperTypeOf((EClass) item)) {
				return (EClass) item;
			}
		}
		return null;
	}

	/**
	 * A facade class (named with the suffix "Facade") stands for the class of its package named
	 * without the suffix.
	 *
	 * @return the class the facade class stands for, or the class itself if it is no facade
	 */
	public static EClass getTargetClassIfFacade(EClass eClass) {
		String name = eClass.getName();
		if (name.endsWith(FACADE_SUFFIX) && eClass.getEPackage() != null) {
			EClassifier target = eClass.getEPackage().getEClassifier(name.substring(0, name.length() - FACADE_SUFFIX.length()));
			if (target instanceof EClass) {
				return (EClass) target;
			}
		}
		return eClass;
	}

	/**
	 * @return the class the reference's type stands for (see {@link #getTargetClassIfFacade(EClass)})
	 */
	public static EClass getTargetClassIfFacade(EReference reference) {
		return getTargetClassIfFacade(reference.getEReferenceType());
	}

	/**
	 * Resolves the type of a reference to the class whose features lie beyond it: the class a
	 * facade type stands for, and for a reference to an item handle the item class.
	 *
	 * @return the class the values of the reference are read as
	 */
	public static EClass resolveReferenceTypeCompletely(EReference reference) {
		EClass type = getTargetClassIfFacade(reference);
		EClass itemClass = isHandle(type) ? getItemEClass(type) : null;
		return itemClass != null ? itemClass : type;
	}

	/**
	 * A reference whose type was generalized to an abstract class after data was written: the
	 * data written before names no type for its values, since the values then had the
	 * reference's own type. The component's model records that former type (see
	 * {@link IModelElementDescriptor#getNamespaceAndTypeBeforeAttributeWasGeneralized(String, String)}).
	 *
	 * @param eClass the class a value of the reference would be created with
	 * @param reference the reference the value is read for
	 * @return the former type of the reference when <code>eClass</code> is abstract and the model
	 *         records one; otherwise <code>eClass</code>
	 */
	public static EClass getGeneralizedHelperClass(EClass eClass, EReference reference) {
		if (!eClass.isAbstract()) {
			return eClass;
		}
		EClass containingClass = reference.getEContainingClass();
		String modelURI = containingClass.getEPackage().getNsURI();
		IComponentElementDescriptor component = ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI);
		if (component == null) {
			return eClass;
		}
		IModelElementDescriptor model = component.getModelElementDescriptor(modelURI);
		if (model == null) {
			return eClass;
		}
		IType formerType = model.getNamespaceAndTypeBeforeAttributeWasGeneralized(containingClass.getName(), reference.getName());
		if (formerType == null) {
			return eClass;
		}
		// A former type without a namespace lives in the package of the abstract class.
		String namespaceURI = formerType.getNamespaceURI();
		if (namespaceURI == null || namespaceURI.length() == 0) {
			namespaceURI = eClass.getEPackage().getNsURI();
		}
		EClass formerClass = getEClass(formerType.getName(), namespaceURI);
		return formerClass != null ? formerClass : eClass;
	}

	/**
	 * @return whether the feature's value can't be set: it is not changeable
	 */
	public static boolean isImmutableFeature(EStructuralFeature feature) {
		return !feature.isChangeable();
	}

	/**
	 * @return whether the feature of the class is stored: it is neither transient, derived nor
	 *         volatile
	 */
	public static boolean isPersistent(EClass eClass, EStructuralFeature feature) {
		return eClass.getEAllStructuralFeatures().contains(feature) && !feature.isTransient() && !feature.isDerived()
				&& !feature.isVolatile();
	}

	/**
	 * @return the features of the class that are persisted (see
	 *         {@link #isPersistent(EClass, EStructuralFeature)}), in the order of
	 *         {@link EClass#getEAllStructuralFeatures()}
	 */
	public static List<EStructuralFeature> getPersistentStructuralFeatures(EClass eClass) {
		List<EStructuralFeature> result = new ArrayList<EStructuralFeature>();
		for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {
			if (isPersistent(eClass, feature)) {
				result.add(feature);
			}
		}
		return result;
	}

	/**
	 * @return the persisted features of the item class of the item type
	 */
	public static List<EStructuralFeature> getPersistentStructuralFeatures(ItemType type) {
		return getPersistentStructuralFeatures(getItemEClass(type));
	}

	/**
	 * @return whether the item's type is a protected implementation
	 */
	public static boolean isProtected(Item item) {
		return item.getItemType().isProtected();
	}

	/**
	 * Unsets the internal id of every helper contained in the object, so that new ids are given
	 * when it is saved.
	 */
	public static void clearHelperIds(EObject object) {
		for (Iterator<EObject> it = object.eAllContents(); it.hasNext();) {
			EObject child = it.next();
			if (child instanceof Helper) {
				((Helper) child).unsetInternalId();
			}
		}
	}

	/**
	 * @return the handle class of the item type
	 */
	public static EClass getHandleEClass(ItemType type) {
		return getEClass(type.getName() + HANDLE_SUFFIX, type.getNamespaceURI());
	}

	/**
	 * @return whether the class is a handle class (and not an item class)
	 */
	public static boolean isHandle(EClass eClass) {
		return RepositoryPackage.Literals.ITEM_HANDLE.isSuperTypeOf(eClass)
				&& !RepositoryPackage.Literals.ITEM.isSuperTypeOf(eClass);
	}

	/**
	 * The size class of a string attribute, as its model names it (the "dbStringSize" detail of
	 * the attribute's "teamAttribute" annotation).
	 */
	public enum StringSize {
		SHORT, SMALL, MEDIUM_SMALL, MEDIUM, LARGE, LONG
	}

	private static final String TEAM_ATTRIBUTE = "teamAttribute"; //$NON-NLS-1$

	private static final String DB_STRING_SIZE = "dbStringSize"; //$NON-NLS-1$

	private static final String URL_STRING = "URLString"; //$NON-NLS-1$

	private static final long SMALL_STRING_BYTES = 250;

	private static final long MEDIUM_SMALL_STRING_BYTES = 512;

	private static final long MEDIUM_STRING_BYTES = 1024;

	private static final long LARGE_STRING_BYTES = 32768;

	private static final String QUERYABLE_PROPERTY = "queryableProperty"; //$NON-NLS-1$

	/**
	 * @return whether the class is one of the repository's own item or handle classes that item
	 *         types build on (Item, SimpleItem, ManagedItem, Auditable, UnmanagedItem, the
	 *         configuration aware ones, and their handles)
	 */
	public static boolean isBuiltinItem(EClass eClass) {
		return eClass == RepositoryPackage.Literals.ITEM || eClass == RepositoryPackage.Literals.ITEM_HANDLE
				|| eClass == RepositoryPackage.Literals.SIMPLE_ITEM || eClass == RepositoryPackage.Literals.SIMPLE_ITEM_HANDLE
				|| eClass == RepositoryPackage.Literals.MANAGED_ITEM || eClass == RepositoryPackage.Literals.MANAGED_ITEM_HANDLE
				|| eClass == RepositoryPackage.Literals.AUDITABLE || eClass == RepositoryPackage.Literals.AUDITABLE_HANDLE
				|| eClass == RepositoryPackage.Literals.UNMANAGED_ITEM || eClass == RepositoryPackage.Literals.UNMANAGED_ITEM_HANDLE
				|| eClass == RepositoryPackage.Literals.CONFIGURATION_AWARE_SIMPLE_ITEM
				|| eClass == RepositoryPackage.Literals.CONFIGURATION_AWARE_SIMPLE_ITEM_HANDLE
				|| eClass == RepositoryPackage.Literals.CONFIGURATION_AWARE_AUDITABLE
				|| eClass == RepositoryPackage.Literals.CONFIGURATION_AWARE_AUDITABLE_HANDLE;
	}

	/**
	 * The logical supertype of a class: its one supertype that is neither a handle class nor an
	 * interface.
	 * 
	 * @return the logical supertype, or null where the class has none
	 * @throws IllegalArgumentException where the class has more than one
	 */
	public static EClass getLogicalSupertype(EClass eClass) {
		EClass supertype = null;
		for (EClass possibleSupertype : eClass.getESuperTypes()) {
			if (isHandle(possibleSupertype) || possibleSupertype.isInterface()) {
				continue;
			}
			if (supertype != null) {
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' has more than one supertype: (" //$NON-NLS-1$ //$NON-NLS-2$
						+ supertype.getName() + ") and (" + possibleSupertype.getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			supertype = possibleSupertype;
		}
		return supertype;
	}

	private static final String TEAM_CLASS = "teamClass"; //$NON-NLS-1$

	private static final String TEAM_PACKAGE = "teamPackage"; //$NON-NLS-1$

	private static final String[] STATE_EXTENSIONS_KEYS = { "allowsStateExtensions", "allowStateExtensions" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Whether items of the class may carry state extensions: as the class's "teamClass"
	 * annotation says, or else its package's "teamPackage" annotation; not where neither says.
	 */
	public static boolean allowsStateExtensions(EClass eClass) {
		EAnnotation[] annotations = { eClass.getEAnnotation(TEAM_CLASS), eClass.getEPackage().getEAnnotation(TEAM_PACKAGE) };
		for (EAnnotation annotation : annotations) {
			if (annotation == null) {
				continue;
			}
			for (String key : STATE_EXTENSIONS_KEYS) {
				if (annotation.getDetails().containsKey(key)) {
					return Boolean.parseBoolean(annotation.getDetails().get(key));
				}
			}
		}
		return false;
	}

	private static final String DB_PERSISTABLE = "dbPersistable"; //$NON-NLS-1$

	private static final String PROVISIONAL = "provisional"; //$NON-NLS-1$

	private static final String PROVISIONAL_PROPERTY_NAME = "propertyName"; //$NON-NLS-1$

	/**
	 * Whether items of the class are kept in the database: as the "dbPersistable" detail of the
	 * class's "teamClass" annotation says; so where the class has no such detail.
	 */
	public static boolean isDBPersistable(EClass eClass) {
		EAnnotation annotation = eClass.getEAnnotation(TEAM_CLASS);
		String value = annotation == null ? null : annotation.getDetails().get(DB_PERSISTABLE);
		return value == null || Boolean.parseBoolean(value);
	}

	/**
	 * Whether the class is provisional (it carries a "provisional" annotation) and not switched on:
	 * the system property the annotation names is not "true" (ignoring case), or it names none.
	 */
	public static boolean isProvisionalAndDisabled(EClass eClass) {
		EAnnotation annotation = eClass.getEAnnotation(PROVISIONAL);
		if (annotation == null) {
			return false;
		}
		return !Boolean.getBoolean(annotation.getDetails().get(PROVISIONAL_PROPERTY_NAME));
	}

	/**
	 * @return whether the feature is one of the item's maps of state extensions
	 */
	public static boolean isStateExtensionsFeature(EStructuralFeature feature) {
		RepositoryPackage pkg = RepositoryPackage.eINSTANCE;
		return feature == pkg.getItem_StringExtensions() || feature == pkg.getItem_MediumStringExtensions()
				|| feature == pkg.getItem_LargeStringExtensions() || feature == pkg.getItem_IntExtensions()
				|| feature == pkg.getItem_LongExtensions() || feature == pkg.getItem_BigDecimalExtensions()
				|| feature == pkg.getItem_BooleanExtensions() || feature == pkg.getItem_TimestampExtensions();
	}

	/**
	 * @return the size class that the string attribute's model gives it; SMALL where the model
	 *         names none
	 */
	public static StringSize getStringSize(EAttribute attribute) {
		EAnnotation annotation = attribute.getEAnnotation(TEAM_ATTRIBUTE);
		String size = annotation == null ? null : annotation.getDetails().get(DB_STRING_SIZE);
		return size == null ? StringSize.SMALL : StringSize.valueOf(size);
	}

	/**
	 * The most UTF-8 bytes a string attribute of the size class the model gives it can hold: 250
	 * for SMALL, 1024 for MEDIUM and 32768 for LARGE. MEDIUM_SMALL is given 512, a value chosen
	 * between SMALL and MEDIUM as its name says, since no limit of it is recorded.
	 *
	 * @throws IllegalArgumentException for SHORT and LONG, whose limits are not known
	 */
	public static long getMaxSizeInBytes(EAttribute attribute) {
		StringSize size = getStringSize(attribute);
		switch (size) {
		case SMALL:
			return SMALL_STRING_BYTES;
		case MEDIUM_SMALL:
			return MEDIUM_SMALL_STRING_BYTES;
		case MEDIUM:
			return MEDIUM_STRING_BYTES;
		case LARGE:
			return LARGE_STRING_BYTES;
		default:
			throw new IllegalArgumentException("No byte limit is known for " + size + " strings: " //$NON-NLS-1$ //$NON-NLS-2$
					+ attribute.getEContainingClass().getName() + '#' + attribute.getName());
		}
	}

	/**
	 * @return whether the attribute holds URLs: its model marks it with the detail "URLString" =
	 *         "true" of its "teamAttribute" annotation
	 */
	public static boolean isURLAttribute(EAttribute attribute) {
		EAnnotation annotation = attribute.getEAnnotation(TEAM_ATTRIBUTE);
		return annotation != null && Boolean.parseBoolean(annotation.getDetails().get(URL_STRING));
	}

	/**
	 * @return whether the attribute can be queried: its model gives it a "queryableProperty"
	 *         annotation
	 */
	public static boolean isQueryable(EAttribute attribute) {
		return attribute.getEAnnotation(QUERYABLE_PROPERTY) != null;
	}

	/**
	 * @return whether the reference refers to item handles
	 */
	public static boolean isHandle(EReference reference) {
		return isHandle(reference.getEReferenceType());
	}

	/**
	 * @return whether <code>subclass</code> is <code>superclass</code> or one of its subclasses
	 */
	public static boolean isSubclass(EClass subclass, EClass superclass) {
		return superclass.isSuperTypeOf(subclass);
	}

	/**
	 * @return whether the handle's item is of the type or one of its subtypes
	 */
	public static boolean isInstanceOf(IItemType type, IItemHandle handle) {
		return isSubtype(handle.getItemType(), type);
	}

	/**
	 * @return whether the item is of the type or one of its subtypes
	 */
	public static boolean isInstanceOf(IItemType type, IItem item) {
		return isSubtype(item.getItemType(), type);
	}

	private static boolean isSubtype(IItemType type, IItemType supertype) {
		if (type == null || supertype == null) {
			return false;
		}
		if (type.equals(supertype)) {
			return true;
		}
		EClass sub = getEClass(type.getName(), type.getNamespaceURI());
		EClass sup = getEClass(supertype.getName(), supertype.getNamespaceURI());
		return sub != null && sup != null && sup.isSuperTypeOf(sub);
	}

	// ---- handles

	/**
	 * @return a new handle of the type with the given ids
	 */
	public static ItemHandle createItemHandle(IItemType type, UUID itemId, UUID stateId) {
		// the handles of the model's item types are those of the model
		return (ItemHandle) type.createItemHandle(itemId, stateId);
	}

	/**
	 * @return a new handle of the item (or handle) class's type with the given ids
	 */
	public static ItemHandle createItemHandle(EClass eClass, UUID itemId, UUID stateId) {
		ItemType type = itemTypeFor(eClass);
		if (type == null) {
			throw new IllegalArgumentException("Not an item class: " + eClass.getName()); //$NON-NLS-1$
		}
		return (ItemHandle) type.createItemHandle(itemId, stateId);
	}

	/**
	 * @return a new handle of the same item (and, if asked, of the same state), of the item's
	 *         type
	 */
	public static ItemHandle newItemHandle(ItemHandle handle, boolean withStateId) {
		return createItemHandle(handle.getItemType(), handle.getItemId(), withStateId ? handle.getStateId() : null);
	}

	/**
	 * @return a map from item handles whose keys are equal when they name the same item; the
	 *         type parameter is that of its values
	 */
	@SuppressWarnings("rawtypes")
	public static <V> Map createItemIdKeyMap() {
		return new TreeMap<IItemHandle, V>(itemIdComparator);
	}

	/**
	 * @return a map from item handles whose keys are equal when they name the same state; the
	 *         type parameter is that of its values
	 */
	@SuppressWarnings("rawtypes")
	public static <V> Map createStateIdKeyMap() {
		return new TreeMap<IItemHandle, V>(stateIdComparator);
	}

	/**
	 * @return whether the collection holds a handle of the same item
	 */
	public static boolean itemInCollection(IItemHandle handle, Collection<? extends IItemHandle> handles) {
		for (IItemHandle each : handles) {
			if (each.sameItemId(handle)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the handles of <code>from</code> whose items are not in <code>toRemove</code>
	 */
	public static <T extends IItemHandle> List<T> removeAll(List<T> from, List<? extends IItemHandle> toRemove) {
		List<T> result = new ArrayList<T>(from.size());
		for (T each : from) {
			if (!itemInCollection(each, toRemove)) {
				result.add(each);
			}
		}
		return result;
	}

	/**
	 * Lifts the protection that {@link IItemHandle#protect()} put on an item or handle, so that
	 * its features can be set again; call <code>protect()</code> once done.
	 */
	public static void unprotect(ItemHandle handle) {
		handle.setImmutable(false);
	}
}
