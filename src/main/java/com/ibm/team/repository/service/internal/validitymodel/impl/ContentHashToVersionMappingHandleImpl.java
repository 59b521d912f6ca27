package com.ibm.team.repository.service.internal.validitymodel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMappingHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Content Hash To Version Mapping Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * </ul>
 * </p>
 * @generated
 */
public class ContentHashToVersionMappingHandleImpl extends SimpleItemHandleImpl implements ContentHashToVersionMappingHandle {
    /**
     * Bit set recording which attributes have been explicitly set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    protected ContentHashToVersionMappingHandleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ValiditymodelPackage.Literals.CONTENT_HASH_TO_VERSION_MAPPING_HANDLE;
    }

} //ContentHashToVersionMappingHandleImpl
