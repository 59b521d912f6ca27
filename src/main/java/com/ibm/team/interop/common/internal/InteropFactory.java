/*
 * Declares the EMF factory that creates the interop model objects, plus handles for those that
 * have them, and returns the package that describes them.
 */
package com.ibm.team.interop.common.internal;

import com.ibm.team.interop.common.internal.impl.InteropFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface InteropFactory extends EFactory {

  /**
   * The shared instance is built once by InteropFactoryImpl.init() when this interface is
   * initialized, so callers reach the factory through eINSTANCE rather than constructing one.
   */
  public static final InteropFactory eINSTANCE = InteropFactoryImpl.init();

  public ExternalProxy createExternalProxy();

  public ExternalProxyHandle createExternalProxyHandle();

  public SyncRule createSyncRule();

  public SyncRuleHandle createSyncRuleHandle();

  public PropertyMapping createPropertyMapping();

  public ExternalState createExternalState();

  public ExternalStateHandle createExternalStateHandle();

  public ExternalStateContent createExternalStateContent();

  public ValueMapping createValueMapping();

  public SyncInfo createSyncInfo();

  public SyncInfoHandle createSyncInfoHandle();

  public ExternalRepositoryConnection createExternalRepositoryConnection();

  public ExternalRepositoryConnectionHandle createExternalRepositoryConnectionHandle();

  public InteropPackage getInteropPackage();

}
