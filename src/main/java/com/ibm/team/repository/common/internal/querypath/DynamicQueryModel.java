/*
 * Wraps a generated query model so that callers can reach its fields and references by name at run
 * time instead of through generated methods. forItemType finds an item type's root model by
 * reflection and caches one wrapper per type. getReference wraps the referenced model in a new
 * DynamicQueryModel, so walking a path builds a chain of wrappers. Item operations are forwarded
 * only after item() checks that the model is an IItemQueryModel, and key-value operations only
 * after extensions() checks that it is an ExtensionEntryQueryModelBase.
 */
package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.queryast.FilterElement;
import com.ibm.team.repository.common.internal.queryast.IFilterElementSource;
import com.ibm.team.repository.common.query.QueryException;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDynamicQueryModel;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.query.ast.IString;
import com.ibm.team.repository.common.model.query.impl.ExtensionEntryQueryModelBase;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.ecore.EClass;

/**
 * A query model whose fields and references are looked up by name, over a generated query
 * model. The item operations are those of the model, which must be an item model for them.
 */
public class DynamicQueryModel implements IDynamicItemQueryModel, IFilterElementSource {

	private final AbstractQueryPathModel model;

	/**
	 * Holds one wrapper per item type and is shared by all callers. A ConcurrentHashMap allows
	 * lookups and puts from several threads.
	 */
	private static final Map<IItemType, DynamicQueryModel> BY_ITEM_TYPE = new ConcurrentHashMap<IItemType, DynamicQueryModel>();

	/**
	 * @return the query model of all the items of the type: the ROOT of the type's generated
	 *         query model, which stands in the package "query" beside the type's item interface
	 *         (as <code>BaseXQueryModel.XQueryModel.ROOT</code>, made by
	 *         <code>query.impl.XQueryModelImpl</code>)
	 * @throws QueryException if the type has no generated query model
	 */
	public static DynamicQueryModel forItemType(IItemType anItemType) {
		// A cached wrapper is returned at once, so the reflective search below is skipped once a
		// type's wrapper is in the map.
		DynamicQueryModel result = BY_ITEM_TYPE.get(anItemType);
		if (result != null) {
			return result;
		}
		// The EClass gives the Java interface of the type's items. Without an EClass or an
		// instance class, the query model cannot be located, so the call fails here.
		EClass eClass = (EClass) anItemType.getAdapter(EClass.class);
		Class<?> itemClass = eClass == null ? null : eClass.getInstanceClass();
		if (itemClass == null) {
			throw new QueryException("No class for the item type " + anItemType.getName()); //$NON-NLS-1$
		}
		String name = anItemType.getName();
		// Example: for type Foo with its interface in package a.b, this looks for
		// a.b.query.BaseFooQueryModel$FooQueryModel. If that fails, it builds
		// a.b.query.impl.FooQueryModelImpl. Both are loaded through the item class's own class
		// loader.
		String queryPackage = itemClass.getPackage().getName() + ".query."; //$NON-NLS-1$
		ClassLoader loader = itemClass.getClassLoader();
		AbstractQueryPathModel root;
		try {
			Class<?> single = Class.forName(queryPackage + "Base" + name + "QueryModel$" + name + "QueryModel", true, loader); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// get(null) reads ROOT as a static field. Loading the class with initialize set to
			// true has already run its static initializer.
			root = (AbstractQueryPathModel) single.getField("ROOT").get(null); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			// A missing nested class or ROOT field is not an error; the root is then made by
			// constructing the impl class directly.
			root = newRoot(queryPackage + "impl." + name + "QueryModelImpl", loader); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NoSuchFieldException e) {
			root = newRoot(queryPackage + "impl." + name + "QueryModelImpl", loader); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IllegalAccessException e) {
			// A ROOT that exists but cannot be accessed is reported as an error instead of falling
			// back.
			throw new QueryException("The query model of " + name + " cannot be read", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The wrapper is cached only once a root has been found. An exception above leaves the map
		// unchanged, so a later call tries again.
		result = new DynamicQueryModel(root);
		BY_ITEM_TYPE.put(anItemType, result);
		return result;
	}

	private static AbstractQueryPathModel newRoot(String aClassName, ClassLoader aLoader) {
		try {
			Class<?> impl = Class.forName(aClassName, true, aLoader);
			// Passes two nulls to the (IQueryPath, String) constructor; these are the arguments
			// AbstractQueryPathModel documents for a query root. Any reflective failure, including
			// a missing constructor, becomes a QueryException that carries the cause.
			return (AbstractQueryPathModel) impl.getConstructor(IQueryPath.class, String.class).newInstance(null, null);
		} catch (ReflectiveOperationException e) {
			throw new QueryException("No query model " + aClassName, e); //$NON-NLS-1$
		}
	}

	public DynamicQueryModel(AbstractQueryPathModel aModel) {
		// A null model is refused here, so every forwarding method below can use model without a
		// check.
		if (aModel == null) {
			throw new IllegalArgumentException("No query model"); //$NON-NLS-1$
		}
		this.model = aModel;
	}

	/**
	 * @return the model this looks up names in
	 */
	public AbstractQueryPathModel getModel() {
		return model;
	}

	private IItemQueryModel item() {
		// Every item operation passes through this check. A model that is not an IItemQueryModel
		// makes it throw UnsupportedOperationException naming the model.
		if (!(model instanceof IItemQueryModel)) {
			throw new UnsupportedOperationException(model + " is not a model of items"); //$NON-NLS-1$
		}
		return (IItemQueryModel) model;
	}

	public FilterElement toFilterElement() {
		return model.toFilterElement();
	}

	public IField getField(String name) {
		return model.getFieldNamed(name);
	}

	/**
	 * @throws QueryException if the model has no reference of the name
	 */
	public IDynamicQueryModel getReference(String name) {
		// The model builds the reference's model when asked. Null means there is no reference of
		// that name, which is reported as a QueryException rather than returned.
		AbstractQueryPathModel reference = model.getReference(name);
		if (reference == null) {
			throw new QueryException(model + " has no reference " + name); //$NON-NLS-1$
		}
		// Each call returns a fresh wrapper; unlike the roots from forItemType, these are not
		// cached.
		return new DynamicQueryModel(reference);
	}

	public List getAllFields() {
		// Returns the field names, not IField objects, in the unmodifiable list that the model
		// gives out.
		return model.getFieldNames();
	}

	public List getAllReferences() {
		return model.getReferenceNames();
	}

	public IItemType getItemType() {
		return model._implementation.getItemType();
	}

	private ExtensionEntryQueryModelBase extensions() {
		// Key-value operations need a model of extension entries. Any other model gets a
		// QueryException, unlike the UnsupportedOperationException from item().
		if (!(model instanceof ExtensionEntryQueryModelBase)) {
			throw new QueryException(model + " is not a model of extension entries"); //$NON-NLS-1$
		}
		return (ExtensionEntryQueryModelBase) model;
	}

	public IPredicate _eqKeyValue(Object aKey, Object aValue) {
		return extensions()._eqKeyValue(aKey, aValue);
	}

	public IPredicate _notEqKeyValue(Object aKey, Object aValue) {
		return extensions()._notEqKeyValue(aKey, aValue);
	}

	public IPredicate _inValues(Object aKey, Object... values) {
		return extensions()._inValues(aKey, values);
	}

	public IPredicate _isNullValue(String aKey) {
		return extensions()._isNullValue(aKey);
	}

	public IPredicate _isNullValue(IString aKey) {
		return extensions()._isNullValue(aKey);
	}

	public IPredicate _eq(IItemHandle aHandle) {
		return item()._eq(aHandle);
	}

	public IPredicate _eq(IItemHandleInputArg anArg) {
		return item()._eq(anArg);
	}

	public IPredicate _eq(IItemQueryModel aModel) {
		return item()._eq(aModel);
	}

	public IPredicate _notEq(IItemHandle aHandle) {
		return item()._notEq(aHandle);
	}

	public IPredicate _notEq(IItemHandleInputArg anArg) {
		return item()._notEq(anArg);
	}

	public IPredicate _in(IItemHandle[] handles) {
		return item()._in(handles);
	}

	public IPredicate _in(IItemHandleInputArg[] args) {
		return item()._in(args);
	}

	public IPredicate _isNull() {
		// Goes straight to the model without item(), so this works on any model, whether or not it
		// holds items.
		return model._isNull();
	}

	public IPredicate _isTypeOf(IItemType aType) {
		return item()._isTypeOf(aType);
	}

	public IPredicate _isTypeOf(IItemTypeInputArg aType) {
		return item()._isTypeOf(aType);
	}

	public IPredicate _isMissing() {
		return item()._isMissing();
	}

	public ISelectionElement _itemType() {
		return item()._itemType();
	}

	public IItemQueryModel _target(IItemQueryModel aTargetModel) {
		return item()._target(aTargetModel);
	}

	public IPredicate _exists(IItemQueryModel anOtherModel, ISelectionElement element, ISelectionElement otherElement, IPredicate aPredicate) {
		return item()._exists(anOtherModel, element, otherElement, aPredicate);
	}

	public IPredicate _inConfiguration(IItemHandleInputArg aConfiguration) {
		return item()._inConfiguration(aConfiguration);
	}

	@Override
	public String toString() {
		// With AbstractQueryPathModel's toString, a root of class FooQueryModelImpl prints as
		// DynamicFooQueryModelImpl(), because a root's path is empty.
		return "Dynamic" + model; //$NON-NLS-1$
	}
}
