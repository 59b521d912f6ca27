package com.ibm.team.jface.labelProviders;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Convenience implementation of an ITypeLabelProviderFactory that delegates to a TypeLabelProvider
 * instance produced by the abstract class.
 * 
 * 
 */
public abstract class TypeLabelProviderAdapterFactory implements IAdapterFactory, ITypeLabelProviderFactory {

  /**
   * Returns this factory for any adaptable object, but only when ITypeLabelProviderFactory is
   * asked for; any other type gets null.
   */
  public Object getAdapter(Object adaptableObject, Class adapterType) {
    if (ITypeLabelProviderFactory.class.equals(adapterType)) {
      return this;
    }
    return null;
  }
  
  public Class[] getAdapterList() {
    return new Class[] {ITypeLabelProviderFactory.class};
  }
}
