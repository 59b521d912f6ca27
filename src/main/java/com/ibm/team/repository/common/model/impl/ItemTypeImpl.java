package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.querypath.DynamicQueryModel;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;

/**
 * An item type: finds its item and handle classes in the package registered under its
 * namespace URI, and creates items and handles of them.
 */
public class ItemTypeImpl extends TypeImpl implements ItemType {
	protected ItemTypeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.ITEM_TYPE;
	}

	private static final String HANDLE_SUFFIX = "Handle"; //$NON-NLS-1$

	private static final String TEAM_CLASS = "teamClass"; //$NON-NLS-1$

	private static final String TEAM_PACKAGE = "teamPackage"; //$NON-NLS-1$

	private static final String READ_ACCESS_POLICY = "readAccessPolicy"; //$NON-NLS-1$

	private static final String USE_PACKAGE_POLICY = "USE_READ_ACCESS_POLICY_OF_PACKAGE"; //$NON-NLS-1$

	private EClass itemEClass;

	private EClass handleEClass;

	private EClass itemEClass() {
		if (itemEClass == null) {
			itemEClass = findEClass(getName());
			if (itemEClass == null) {
				throw new IllegalStateException("No item class " + getName() + " in " + getNamespaceURI()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return itemEClass;
	}

	private EClass handleEClass() {
		if (handleEClass == null) {
			handleEClass = findEClass(getName() + HANDLE_SUFFIX);
			if (handleEClass == null) {
				throw new IllegalStateException("No handle class for " + getName() + " in " + getNamespaceURI()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return handleEClass;
	}

	public IItem createItem() {
		EClass c = itemEClass();
		Item item = (Item) c.getEPackage().getEFactoryInstance().create(c);
		item.initNew();
		return item;
	}

	public IItem createItem(Object origin) {
		Item item = (Item) createItem();
		if (origin != null) {
			item.setOrigin(origin);
		}
		return item;
	}

	public IItemHandle createItemHandle(UUID itemId, UUID stateId) {
		EClass c = handleEClass();
		ItemHandle handle = (ItemHandle) c.getEPackage().getEFactoryInstance().create(c);
		handle.setItemId(itemId);
		if (stateId != null) {
			handle.setStateId(stateId);
		}
		return handle;
	}

	public IItemHandle createItemHandle(Object origin, UUID itemId, UUID stateId) {
		ItemHandle handle = (ItemHandle) createItemHandle(itemId, stateId);
		if (origin != null) {
			handle.setOrigin(origin);
		}
		return handle;
	}

	public boolean isAbstract() {
		return itemEClass().isAbstract();
	}

	public boolean isAuditable() {
		return RepositoryPackage.Literals.AUDITABLE.isSuperTypeOf(itemEClass());
	}

	public boolean isSimple() {
		return RepositoryPackage.Literals.SIMPLE_ITEM.isSuperTypeOf(itemEClass());
	}

	public boolean isUnmanaged() {
		return RepositoryPackage.Literals.UNMANAGED_ITEM.isSuperTypeOf(itemEClass());
	}

	public boolean isConfigurationAware() {
		return RepositoryPackage.Literals.CONFIGURATION_AWARE_AUDITABLE.isSuperTypeOf(itemEClass())
				|| RepositoryPackage.Literals.CONFIGURATION_AWARE_SIMPLE_ITEM.isSuperTypeOf(itemEClass());
	}

	public boolean isRedactable() {
		for (EStructuralFeature feature : itemEClass().getEAllStructuralFeatures()) {
			if (ItemImpl.isInternal(feature) && feature.isChangeable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The read access policy the item class names, or that of its package where the class says
	 * so or names none; public where neither names one.
	 */
	private String readAccessPolicy() {
		String policy = null;
		EAnnotation classAnnotation = itemEClass().getEAnnotation(TEAM_CLASS);
		if (classAnnotation != null) {
			policy = classAnnotation.getDetails().get(READ_ACCESS_POLICY);
		}
		if (policy == null || USE_PACKAGE_POLICY.equals(policy)) {
			EAnnotation packageAnnotation = itemEClass().getEPackage().getEAnnotation(TEAM_PACKAGE);
			policy = packageAnnotation == null ? null : packageAnnotation.getDetails().get(READ_ACCESS_POLICY);
		}
		return policy == null || USE_PACKAGE_POLICY.equals(policy) ? "PUBLIC" : policy; //$NON-NLS-1$
	}

	public boolean isInternal() {
		return "INTERNAL".equals(readAccessPolicy()); //$NON-NLS-1$
	}

	public boolean isPublic() {
		return "PUBLIC".equals(readAccessPolicy()); //$NON-NLS-1$
	}

	public boolean isProtected() {
		return "PROTECTED".equals(readAccessPolicy()); //$NON-NLS-1$
	}

	public boolean isApplicationManaged() {
		return "APPLICATION_MANAGED".equals(readAccessPolicy()); //$NON-NLS-1$
	}

	/**
	 * Whether the item class allows state extensions, or else its package; not where neither
	 * says.
	 */
	public boolean allowsStateExtensions() {
		return ItemUtil.allowsStateExtensions(itemEClass());
	}

	/**
	 * The item class (for EClass) or its package (for EPackage).
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == EClass.class) {
			return itemEClass();
		}
		if (adapter == EPackage.class) {
			return itemEClass().getEPackage();
		}
		return adapter != null && adapter.isInstance(this) ? this : null;
	}

	/**
	 * The generated query model of the item class.
	 */
	public IDynamicItemQueryModel getQueryModel() {
		return DynamicQueryModel.forItemType(this);
	}

	/**
	 * The attribute of the item class marked as its id, or the item id.
	 */
	public String idPropertyName() {
		for (EAttribute attribute : itemEClass().getEAllAttributes()) {
			if (attribute.isID()) {
				return attribute.getName();
			}
		}
		return RepositoryPackage.Literals.ITEM_HANDLE__ITEM_ID.getName();
	}

}
