package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Generates the id-of-the-owner-of-the-collection attribute
 *
 */
public class SaveCollectionId implements ISaveFeature {

	/** An explicit string value to indicate that the collection-id of an item should be nulled-out */
	public static final UUID NULL_OUT_COLLECTION_ID_UUID = UUID.valueOf("_yc9B4Fu8EeSJ_cxF7RXhqA"); //$NON-NLS-1$

	private final int parameterIndex;

	private final FeatureMap featureMap;

	public SaveCollectionId(int parameterIndex, FeatureMap featureMap) {
		this.parameterIndex = parameterIndex;
		this.featureMap = featureMap;
	}

	@Override
    public void save(PreparedStatement ps, EObject eObject) throws InternalRepositoryException {
		save(ps, eObject, parameterIndex);
	}

	/**
	 * Always binds one parameter and returns 1. NULL is bound when the collection is unset or
	 * empty, or when the computed id equals NULL_OUT_COLLECTION_ID_UUID.
	 */
	@Override
    public int save(PreparedStatement ps, EObject eObject, int index) throws InternalRepositoryException {
		// First, determine the parent item for which the given object is an aspect
		EObject itemEObject = eObject;
		while(itemEObject instanceof IHelper) {
			itemEObject = itemEObject.eContainer();
		}

		// Then determine the collection id
		String parameterValue = null;
		if (collectionIsNonEmpty(eObject)) {
			// In single-configuration mode the id is read straight from the object's own id
			// feature, which must hold a non-null UUID. Otherwise it is computed per
			// configuration.
			if(SimpleServerDescription.INSTANCE.isSingleConfigurationOnly()) {
				@SuppressWarnings("deprecation") //$NON-NLS-1$
				final EStructuralFeature feature = getRefIdFeature(featureMap);
				parameterValue = ((UUID)eObject.eGet(feature)).getUuidValue();
			} else {
				parameterValue = ConfigurationAwareRowGeneratorUtils.
					computeCollectionId(eObject, null, featureMap).getUuidValue();
			}
		}

		try {
			// a missing collection-id and the explicit null-out marker both null out the attribute
			if (parameterValue == null || NULL_OUT_COLLECTION_ID_UUID.getUuidValue().equals(parameterValue)) {
				// The null is typed CHAR to match a textual id column.
				ps.setNull(index, Types.CHAR);
			} else {
				ps.setString(index, parameterValue);
			}
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(e);
		}
		return 1;
	}


	/**
	 * Item-table mappings, and subclass contributions stored in the item's table, use the item id.
	 * Every other mapping uses the helper's internal id.
	 */
	private static EStructuralFeature getRefIdFeature(FeatureMap featureMap) {
		// we can use this technique if we're dealing with any mapping of the Item table.  Or,
		// mapping of a contributing class that is in the same aggregate table as the super class.
		if (featureMap.getParent() instanceof ItemTableMap ||
		    featureMap.getParent() instanceof SubclassContributionMap) {
			return RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
		} else {
			return RepositoryPackage.eINSTANCE.getHelper_InternalId();
		}
	}

	/**
	 * An unset feature counts as empty. A set value is expected to be an EList.
	 */
	private boolean collectionIsNonEmpty(EObject eObject) {
		// If feature has not been set, considering empty collection
		if(!eObject.eIsSet(featureMap.getFeature())) {
			return false;
		}

		final Object uncastValue = eObject.eGet(featureMap.getFeature());
		if(((EList<?>)uncastValue).size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
    public void saveNestedRows(EObject eObject, UUID rootUUID, IRowReceiver rr) throws TeamRepositoryException {
		// nothing to do
	}

	@Override
	public EStructuralFeature getFeature() {
		return featureMap.getFeature();
	}

	@Override
    public ISaveCollection[] getEmbeddedCollections() {
		return new ISaveCollection[0];
	}

	@Override
	public String toString() {
		String featureMapString = featureMap == null ? "null" : featureMap.toString(); //$NON-NLS-1$
		String className = getClass().getSimpleName();
		return new StringBuilder(String.valueOf(className)).append("(").append(featureMapString).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
