package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Maps item types and their structural features to database tables and columns.
 */
@Visibility("internal")
public interface IMappingService
{
	/**
	 * The same table map can be looked up by IItemType here or by EClass below.
	 */
	public ItemTableMap getTableMapFor(IItemType itemType);
	public ItemTableMap getTableMapForEClass(EClass eClass);

	/**
	 * Returns true if these two types share the same table and both managed items..
	 * @param type1
	 * @param type2
	 * @return false if the tables are different or if at least one of the classes is not a managed item (for example, an unmanaged item).
	 */
	public boolean sharesTable(IItemType type1, IItemType type2);

	/**
	 * @return the ORMap id for the property left-most attribute of the feature path.
	 */
	public AbstractORMap getMapForPath(IItemType itemType, EStructuralFeature... featurePath);
	/**
	 * Varargs, so the path may be a single feature or a chain. It is resolved from the left-most
	 * attribute, as in getMapForPath.
	 */
	public String getColumnDbNameForPath(IItemType itemType, EStructuralFeature... featurePath);
}
