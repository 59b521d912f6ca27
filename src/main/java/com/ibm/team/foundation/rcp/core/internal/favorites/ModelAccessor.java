package com.ibm.team.foundation.rcp.core.internal.favorites;

import com.ibm.team.foundation.rcp.core.IModelAccessor;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Model Accessor</b></em>'.
 * <!-- end-user-doc -->
 *
 * @see com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage#getModelAccessor()
 * @model abstract="true"
 *        extendedMetaData="name='ModelAccessor'"
 * @generated
 */
public interface ModelAccessor extends IModelAccessor{
} // ModelAccessor
