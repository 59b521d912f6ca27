package com.ibm.team.repository.common.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The item types of the packages registered with EMF: an item type stands for each item class
 * of a package.
 */
public class ItemTypeRegistry extends TypeRegistry<IItemType> implements IItemType.IRegistry {

	@Override
	protected EClass baseClass() {
		return RepositoryPackage.Literals.ITEM;
	}

	@Override
	protected IItemType createType(String name, String namespaceURI) {
		ItemType itemType = RepositoryFactory.eINSTANCE.createItemType();
		itemType.setName(name);
		itemType.setNamespaceURI(namespaceURI);
		return itemType;
	}

	public IItemType getItemType(String name, String namespaceURI) {
		return findType(name, namespaceURI);
	}

	/**
	 * The item types of all item classes of the registered packages.
	 */
	public IItemType[] getAllItemTypes() {
		List<IItemType> types = findAllTypes();
		return types.toArray(new IItemType[types.size()]);
	}

	/**
	 * The item types of the item classes of the registered packages that are neither abstract nor
	 * interfaces.
	 */
	public IItemType[] getLocalItemTypes() {
		List<IItemType> types = new ArrayList<IItemType>();
		for (IItemType type : findAllTypes()) {
			EClass eClass = (EClass) type.getAdapter(EClass.class);
			if (!eClass.isAbstract() && !eClass.isInterface()) {
				types.add(type);
			}
		}
		return types.toArray(new IItemType[types.size()]);
	}
}
