/*
 * Builds query predicates and selection elements for a path that ends at an item or a collection
 * of items, using the shared query AST factory. The identity tests (_eq, _notEq, _in) compare this
 * model's itemId field, which a subclass must register, against handles, handle arguments or
 * another item model's itemId path. Handles are reduced to their item id first. The type, missing,
 * membership and configuration tests use the path of this model itself. _target rebuilds this same
 * path position as another model class, so that the fields of a subtype become reachable.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.queryast.ComparisonOp;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.FilterElement;
import com.ibm.team.repository.common.internal.queryast.Predicate;
import com.ibm.team.repository.common.internal.queryast.QueryastFactory;
import com.ibm.team.repository.common.internal.querypath.AbstractField;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * The operations of the query models of items: an item (or a reference to one, or to a
 * collection of them) is compared by its id, tested for its type, and so on.
 */
public abstract class ItemQueryModelBase extends AbstractQueryPathModel {

	private static final QueryastFactory F = QueryastFactory.eINSTANCE;

	protected ItemQueryModelBase(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	/**
	 * @return a new feature path of the id of the items here
	 */
	protected FeaturePath itemIdPath() {
		// Looks up the field a subclass registered as "itemId" and casts it to AbstractField.
		// ItemQueryModelImpl registers a UUIDField under that name.
		return ((AbstractField) getFieldNamed("itemId")).toFeaturePath(); //$NON-NLS-1$
	}

	/**
	 * A handle is replaced by its item id, so comparing against a handle compares ids. Anything
	 * else, such as an input argument, is wrapped unchanged.
	 */
	private static FilterElement handleElement(Object aHandleOrArg) {
		if (aHandleOrArg instanceof IItemHandle) {
			return F.createFilterElement(((IItemHandle) aHandleOrArg).getItemId());
		}
		return F.createFilterElement(aHandleOrArg);
	}

	private static FeaturePath itemIdPathOf(IItemQueryModel aModel) {
		// The given model must be an ItemQueryModelBase underneath, or the cast throws
		// ClassCastException.
		AbstractQueryPathModel model = getImplementation(aModel).getModel();
		return ((ItemQueryModelBase) model).itemIdPath();
	}

	public IPredicate _eq(IItemHandle aHandle) {
		return F.createBasicComparison(ComparisonOp.EQUALS_LITERAL, itemIdPath(), handleElement(aHandle));
	}

	public IPredicate _eq(IItemHandleInputArg anArg) {
		return F.createBasicComparison(ComparisonOp.EQUALS_LITERAL, itemIdPath(), handleElement(anArg));
	}

	public IPredicate _eq(IItemQueryModel aModel) {
		// Both sides are feature paths, so the two models are compared by item id rather than
		// against a literal value.
		return F.createBasicComparison(ComparisonOp.EQUALS_LITERAL, itemIdPath(), itemIdPathOf(aModel));
	}

	public IPredicate _notEq(IItemHandle aHandle) {
		return F.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, itemIdPath(), handleElement(aHandle));
	}

	public IPredicate _notEq(IItemHandleInputArg anArg) {
		return F.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, itemIdPath(), handleElement(anArg));
	}

	private IPredicate in(Object[] handlesOrArgs) {
		// Each entry becomes a filter element in the same position; for example, two handles give
		// a list of their two item ids. An empty array gives an empty list, and a null array
		// throws NullPointerException when its length is read.
		Object[] values = new Object[handlesOrArgs.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = handleElement(handlesOrArgs[i]);
		}
		return F.createInList(itemIdPath(), values);
	}

	public IPredicate _in(IItemHandle[] handles) {
		return in(handles);
	}

	public IPredicate _in(IItemHandleInputArg[] args) {
		return in(args);
	}

	public IPredicate _isTypeOf(IItemType aType) {
		return F.createIsTypeOf(toFeaturePath(), F.createFilterElement(aType));
	}

	public IPredicate _isTypeOf(IItemTypeInputArg aType) {
		return F.createIsTypeOf(toFeaturePath(), F.createFilterElement(aType));
	}

	public IPredicate _isMissing() {
		return F.createIsMissing(toFeaturePath());
	}

	public ISelectionElement _itemType() {
		return F.createItemTypePseudoVariable(toFeaturePath());
	}

	/**
	 * @return a model of the type of the given root model at the place of this one, so that the
	 *         fields of a subtype can be reached through this reference
	 */
	public IItemQueryModel _target(IItemQueryModel aTargetModel) {
		// With no parent this model is a root, and the target root model already stands at the
		// same place, so it is returned as is.
		Implementation here = _implementation;
		if (here.getParent() == null) {
			return aTargetModel;
		}
		AbstractQueryPathModel target = getImplementation(aTargetModel).getModel();
		try {
			// The target class needs a public constructor taking a path and a feature name, as the
			// concrete model classes here have. The new instance gets this model's parent and
			// feature name and copies its single-valued flag, so it stands at the same place in
			// the path.
			Constructor<? extends AbstractQueryPathModel> constructor = target.getClass().getConstructor(IQueryPath.class, String.class);
			AbstractQueryPathModel result = constructor.newInstance(here.getParent(), here.getFeatureName());
			getImplementation((IItemQueryModel) result).setSingleValueRef(here.isSingleValueRef());
			return (IItemQueryModel) result;
		} catch (NoSuchMethodException e) {
			// A reflection failure is reported as a bad argument. An exception thrown inside the
			// constructor is rethrown as IllegalStateException holding its cause.
			throw new IllegalArgumentException("Not a query model class: " + target.getClass().getName(), e); //$NON-NLS-1$
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("Not a query model class: " + target.getClass().getName(), e); //$NON-NLS-1$
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Not a query model class: " + target.getClass().getName(), e); //$NON-NLS-1$
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	public IPredicate _exists(IItemQueryModel anOtherModel, ISelectionElement element, ISelectionElement otherElement, IPredicate aPredicate) {
		// The predicate is cast to the AST Predicate type, so any other implementation throws
		// ClassCastException.
		return F.createExists(anOtherModel, F.createFilterElement(element), F.createFilterElement(otherElement), (Predicate) aPredicate);
	}

	public IPredicate _inConfiguration(IItemHandleInputArg aConfiguration) {
		return F.createInConfiguration(toFeaturePath(), F.createFilterElement(aConfiguration));
	}

	public IPredicate _contains(IItemHandle aHandle) {
		// The element comes first and the collection path second; a handle is reduced to its item
		// id before the membership test.
		return F.createIsMemberOf(handleElement(aHandle), toFeaturePath());
	}

	public IPredicate _contains(IItemHandleInputArg anArg) {
		return F.createIsMemberOf(handleElement(anArg), toFeaturePath());
	}

	public IPredicate _contains(IItemQueryModel aModel) {
		return F.createIsMemberOf(F.createFilterElement(aModel), toFeaturePath());
	}
}
