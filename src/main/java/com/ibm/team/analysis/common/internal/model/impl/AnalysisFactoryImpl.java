/*
 * Creates the analysis model's objects: init returns the factory registered under the namespace
 * "com.ibm.team.analysis", or a new instance when none is registered or the lookup fails, and
 * create maps classifier IDs 0 and 1 to the contribution and its handle.
 */
package com.ibm.team.analysis.common.internal.model.impl;

import com.ibm.team.analysis.common.internal.model.AnalysisContribution;
import com.ibm.team.analysis.common.internal.model.AnalysisContributionHandle;
import com.ibm.team.analysis.common.internal.model.AnalysisFactory;
import com.ibm.team.analysis.common.internal.model.AnalysisPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class AnalysisFactoryImpl extends EFactoryImpl
  implements AnalysisFactory
{
  public static AnalysisFactory init()
  {
    try
    {
      AnalysisFactory theAnalysisFactory = (AnalysisFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.analysis");

      if (theAnalysisFactory != null) {
        return theAnalysisFactory;
      }
    }
    catch (Exception exception)
    {
      // A failed lookup, including a registered factory of another type failing the cast, is
      // logged instead of thrown, and a fresh factory is returned below.
      EcorePlugin.INSTANCE.log(exception);
    }
    return new AnalysisFactoryImpl();
  }

  /**
   * Classifier ID 0 builds an AnalysisContribution and 1 its handle; any other EClass raises
   * IllegalArgumentException naming that class.
   */
  public EObject create(EClass eClass)
  {
    switch (eClass.getClassifierID()) {
    case 0:
      return (EObject)createAnalysisContribution();
    case 1:
      return (EObject)createAnalysisContributionHandle();
    }
    throw new IllegalArgumentException(new StringBuilder("The class '").append(eClass.getName()).append("' is not a valid classifier").toString());
  }

  public AnalysisContribution createAnalysisContribution()
  {
    AnalysisContributionImpl analysisContribution = new AnalysisContributionImpl();
    return analysisContribution;
  }

  public AnalysisContributionHandle createAnalysisContributionHandle()
  {
    AnalysisContributionHandleImpl analysisContributionHandle = new AnalysisContributionHandleImpl();
    return analysisContributionHandle;
  }

  public AnalysisPackage getAnalysisPackage()
  {
    return (AnalysisPackage)getEPackage();
  }

  public static AnalysisPackage getPackage()
  {
    return AnalysisPackage.eINSTANCE;
  }
}
