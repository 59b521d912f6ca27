package com.ibm.team.enterprise.metadata.internal.common.query;

import com.ibm.team.enterprise.metadata.internal.common.query.impl.QueryFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of the query package's classes.
 */
public interface QueryFactory extends EFactory {

    public static QueryFactory eINSTANCE = QueryFactoryImpl.init();

    public ScdQueryDescriptor createScdQueryDescriptor();

    public ScdQueryDescriptorHandle createScdQueryDescriptorHandle();
}
