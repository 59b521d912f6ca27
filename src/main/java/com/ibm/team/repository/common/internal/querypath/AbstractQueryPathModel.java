package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.FilterElement;
import com.ibm.team.repository.common.internal.queryast.IFilterElementSource;
import com.ibm.team.repository.common.internal.queryast.QueryastFactory;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of the query models: a place in a model (its {@link Implementation}), with the
 * fields and references of its type. A subclass creates its fields in
 * {@link #initProperties(List, List, Map)}, which runs when the model is made, and names its
 * references there; it builds a reference's model when {@link #getReference(String)} asks for it.
 */
public abstract class AbstractQueryPathModel implements IQueryModel, IFilterElementSource {

	/**
	 * The place of a query model: its parent, the feature that reaches it, and the item type of
	 * its items.
	 */
	public static class Implementation implements IQueryPath {

		private final AbstractQueryPathModel model;
		private final Implementation parent;
		private final String featureName;
		private String itemTypeName;
		private String itemTypeNamespace;
		private IItemType itemType;
		private boolean singleValueRef = true;

		protected Implementation(AbstractQueryPathModel aModel, IQueryPath aParent, String aFeatureName) {
			this.model = aModel;
			this.parent = (Implementation) aParent;
			this.featureName = aFeatureName;
		}

		/**
		 * @return the model this is the place of
		 */
		public AbstractQueryPathModel getModel() {
			return model;
		}

		public IQueryPath getParent() {
			return parent;
		}

		public String getFeatureName() {
			return featureName;
		}

		public IQueryPath getRoot() {
			return parent == null ? this : parent.getRoot();
		}

		public String toPathString() {
			if (parent == null) {
				return ""; //$NON-NLS-1$
			}
			String parentPath = parent.toPathString();
			return parentPath.length() == 0 ? featureName : parentPath + "." + featureName; //$NON-NLS-1$
		}

		/**
		 * Names the item type of this place's items; a subclass's constructor names its own type
		 * after its superclass's.
		 */
		public synchronized void setItemType(String aName, String aNamespaceURI) {
			this.itemTypeName = aName;
			this.itemTypeNamespace = aNamespaceURI;
			this.itemType = null;
		}

		/**
		 * @return the name of the item type, or null for helpers
		 */
		public String getItemTypeName() {
			return itemTypeName;
		}

		public synchronized IItemType getItemType() {
			if (itemType == null && itemTypeName != null) {
				itemType = IItemType.IRegistry.INSTANCE.getItemType(itemTypeName, itemTypeNamespace);
			}
			return itemType;
		}

		/**
		 * @return the item types of the places on the path from the root to here, helpers left out
		 */
		public List<IItemType> getItemTypesOnPath() {
			List<IItemType> result = parent == null ? new ArrayList<IItemType>() : parent.getItemTypesOnPath();
			IItemType type = getItemType();
			if (type != null) {
				result.add(type);
			}
			return result;
		}

		/**
		 * @return the item type of the root of the path
		 */
		public IItemType getRootItemType() {
			return ((Implementation) getRoot()).getItemType();
		}

		public boolean isSingleValueRef() {
			return singleValueRef;
		}

		/**
		 * Marks the reference as holding one value or a collection.
		 */
		public void setSingleValueRef(boolean value) {
			this.singleValueRef = value;
		}

		@Override
		public String toString() {
			return toPathString();
		}
	}

	/**
	 * The place of this model in the query model it belongs to.
	 */
	protected final Implementation _implementation;

	private final List allFieldNames = new ArrayList();

	private final List allReferenceNames = new ArrayList();

	private final Map allFields = new HashMap();

	/**
	 * @param anExtent the place this model is reached from, or null for a query root
	 * @param aField the name of the reference that reaches this model, or null for a query root
	 */
	protected AbstractQueryPathModel(IQueryPath anExtent, String aField) {
		_implementation = new Implementation(this, anExtent, aField);
		initProperties(allFieldNames, allReferenceNames, allFields);
	}

	/**
	 * Creates the fields of the model and names its references; a subclass adds its own after
	 * calling this.
	 * 
	 * @param fieldNames the names of the fields (String)
	 * @param referenceNames the names of the references (String)
	 * @param fields the fields by name
	 */
	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		// the base model has no fields
	}

	/**
	 * @return the model of the reference of the given name, or null if the model has no such
	 *         reference
	 */
	protected AbstractQueryPathModel getReference(String name) {
		return null;
	}

	/**
	 * @return the place of the given query model
	 */
	public static Implementation getImplementation(IQueryModel aModel) {
		if (aModel instanceof DynamicQueryModel) {
			return ((DynamicQueryModel) aModel).getModel()._implementation;
		}
		return ((AbstractQueryPathModel) aModel)._implementation;
	}

	/**
	 * @return the names of the fields of this model
	 */
	protected List getFieldNames() {
		return Collections.unmodifiableList(allFieldNames);
	}

	/**
	 * @return the names of the references of this model
	 */
	protected List getReferenceNames() {
		return Collections.unmodifiableList(allReferenceNames);
	}

	/**
	 * @return the field of the given name, or null if the model has none
	 */
	protected IField getFieldNamed(String name) {
		return (IField) allFields.get(name);
	}

	/**
	 * @return the kind of value the path of this model holds: an item handle for item models,
	 *         null for helpers
	 */
	protected ElementType getPathKind() {
		return _implementation.getItemTypeName() == null ? null : ElementType.ITEM_HANDLE_LITERAL;
	}

	/**
	 * @return the feature path of this model
	 */
	public FeaturePath toFeaturePath() {
		FeaturePath path = QueryastFactory.eINSTANCE.createFeaturePath(_implementation.toPathString(), _implementation.getRootItemType(), getPathKind(), _implementation.getItemType(),
				!_implementation.isSingleValueRef());
		path.setAllItemTypes(_implementation.getItemTypesOnPath());
		return path;
	}

	public FilterElement toFilterElement() {
		return toFeaturePath();
	}

	/**
	 * @return a predicate that holds where the reference is not set
	 */
	public IPredicate _isNull() {
		return QueryastFactory.eINSTANCE.createIsNull(toFeaturePath());
	}

	/**
	 * @return a predicate that holds where the collection has no elements
	 */
	public IPredicate _isEmpty() {
		return QueryastFactory.eINSTANCE.createIsEmpty(toFeaturePath());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + _implementation.toPathString() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
