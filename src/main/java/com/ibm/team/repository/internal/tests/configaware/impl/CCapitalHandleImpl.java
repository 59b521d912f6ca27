/*
 * Abstract handle for the CCapital type: it only reports CCAPITAL_HANDLE as its static EClass and
 * starts an ALL_FLAGS bit field at 0, which subclasses such as CComputerHandleImpl inherit.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.ConfigurationAwareAuditableHandleImpl;
import com.ibm.team.repository.internal.tests.configaware.CCapitalHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.ecore.EClass;

public abstract class CCapitalHandleImpl extends ConfigurationAwareAuditableHandleImpl implements CCapitalHandle {
  protected CCapitalHandleImpl() {
    super();
  }

  protected int ALL_FLAGS = 0;

  @Override
  protected EClass eStaticClass() {
    return ConfigawarePackage.Literals.CCAPITAL_HANDLE;
  }

}
