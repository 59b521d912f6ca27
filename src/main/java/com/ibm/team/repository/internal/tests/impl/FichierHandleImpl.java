package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.UnmanagedItemHandleImpl;
import com.ibm.team.repository.internal.tests.FichierHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

public class FichierHandleImpl extends UnmanagedItemHandleImpl implements FichierHandle {

	/**
	 * A fixed value keeps serialized instances readable while the class's fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * An accessor mask for all changeable single-valued attributes and features having
     * class proxies. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    protected FichierHandleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        // EMF reflection resolves this object's features through this metaclass, so it must stay
        // FICHIER_HANDLE.
        return TestsPackage.Literals.FICHIER_HANDLE;
    }

}
