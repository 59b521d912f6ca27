package com.ibm.team.enterprise.metadata.internal.common.query.impl;

import com.ibm.team.enterprise.metadata.internal.common.query.QueryFactory;
import com.ibm.team.enterprise.metadata.internal.common.query.QueryPackage;
import com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptorHandle;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates query descriptors and their handles for the query package.
 */
public class QueryFactoryImpl extends EFactoryImpl implements QueryFactory {

    /**
     * The factory of the package registered under the query namespace, or a new one while the
     * package is still being made.
     */
    public static QueryFactory init() {
        try {
            QueryFactory theQueryFactory = (QueryFactory) EPackage.Registry.INSTANCE.getEFactory(QueryPackage.eNS_URI);
            if (theQueryFactory != null) {
                return theQueryFactory;
            }
        } catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        return new QueryFactoryImpl();
    }

    /**
     * Only the two concrete classes can be made; the facades are interfaces.
     */
    @Override
    public EObject create(EClass eClass) {
        switch (eClass.getClassifierID()) {
            case QueryPackage.SCD_QUERY_DESCRIPTOR: return (EObject) createScdQueryDescriptor();
            case QueryPackage.SCD_QUERY_DESCRIPTOR_HANDLE: return (EObject) createScdQueryDescriptorHandle();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public ScdQueryDescriptor createScdQueryDescriptor() {
        return new ScdQueryDescriptorImpl();
    }

    public ScdQueryDescriptorHandle createScdQueryDescriptorHandle() {
        return new ScdQueryDescriptorHandleImpl();
    }
}
