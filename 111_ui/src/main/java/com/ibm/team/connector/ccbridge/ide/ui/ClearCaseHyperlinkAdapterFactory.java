/*
 * Adapts each IURIReference to a new ClearCaseHyperlinkActionFilter that wraps it, so the
 * workbench can test link references and the delegate can unwrap them later. Any other object
 * yields null.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.team.links.common.IURIReference;

import org.eclipse.core.runtime.IAdapterFactory;

public class ClearCaseHyperlinkAdapterFactory implements IAdapterFactory {

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
   */
  public Object getAdapter(Object adaptableObject, Class adapterType) {
    if (adaptableObject instanceof IURIReference) {
      IURIReference ref = (IURIReference) adaptableObject;
      return new ClearCaseHyperlinkActionFilter(ref);
    }
    
    return null;
  }
  
  /*
   * (non-Javadoc)
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
   */
  public Class[] getAdapterList() {
    // The filter class is the only adapter type this factory declares.
    return new Class[]{ClearCaseHyperlinkActionFilter.class};
  }
  
}
