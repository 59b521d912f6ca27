/*
 * Concrete handle for the CComputer type that keeps all of CCapitalHandleImpl's behaviour and only
 * changes the reported static EClass to CCOMPUTER_HANDLE.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.internal.tests.configaware.CComputerHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.ecore.EClass;

public class CComputerHandleImpl extends CCapitalHandleImpl implements CComputerHandle {
  protected CComputerHandleImpl() {
    super();
  }

  @Override
  protected EClass eStaticClass() {
    return ConfigawarePackage.Literals.CCOMPUTER_HANDLE;
  }

}
