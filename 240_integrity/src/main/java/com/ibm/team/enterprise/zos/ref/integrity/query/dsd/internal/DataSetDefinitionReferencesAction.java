/*
 * Connects the generic references search action to data set definitions: the query it builds
 * searches data set definitions, and retargeting goes through a data set definition selection
 * dialog.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.dsd.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceSearchQuery;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferencesAction;

/**
 * Ui dependent search by references to target system definition.
 */
public class DataSetDefinitionReferencesAction extends ReferencesAction {
  
  private DataSetDefintionRetargetDialogWrapper wrapper;

  protected IReferenceSearchQuery getQuery() {
    return new DataSetDefinitionSearchQuery();
  }

  protected IRetargetDialogWrapper getRetargetDialogWrapper() {
    // The wrapper is created on the first request and then reused for every later call on the same
    // action instance.
    if(wrapper == null) {
      wrapper = new DataSetDefintionRetargetDialogWrapper();
    }
    return wrapper;
  }

  public String getActionForID() {
    return null;
  }

} // end class DataSetDefinitionReferencesAction
