package com.ibm.team.calm.foundation.common.internal.rcp.dto.util;

import com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.CompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_LocalProjectLink;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_ResolutionError;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpPackage;
import com.ibm.team.calm.foundation.common.linking.ILocalProjectLink;
import com.ibm.team.calm.foundation.common.preview.IResolutionError;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 */
public class RcpAdapterFactory extends AdapterFactoryImpl {
  /**
   * <!-- begin-user-doc -->
   * The cached model package.
   * <!-- end-user-doc -->
   */
  protected static RcpPackage modelPackage;

  /**
   * <!-- begin-user-doc -->
   * Creates an instance of the adapter factory.
   * <!-- end-user-doc -->
   */
  public RcpAdapterFactory() {
    // The package is kept in a static field, fetched on first construction and then shared by all
    // instances, so type tests compare against one object.
    if (modelPackage == null) {
      modelPackage = RcpPackage.eINSTANCE;
    }
  }

  /**
   * <!-- begin-user-doc -->
   * Returns whether this factory is applicable for the type of the object.
   * <!-- end-user-doc -->
   */
  @Override
  public boolean isFactoryForType(Object object) {
    // Identity test: the package object itself counts as a supported type.
    if (object == modelPackage) {
      return true;
    }
    // Only EObjects whose class belongs to exactly this package match; non-EObjects and objects
    // from other packages, including subclasses defined elsewhere, return false.
    if (object instanceof EObject) {
      if (((EObject)object).eClass().getEPackage() == modelPackage) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * <!-- begin-user-doc -->
   * The switch that delegates to the <code>createXXX</code> methods.
   * <!-- end-user-doc -->
   */
  protected RcpSwitch modelSwitch =
    new RcpSwitch() {
      // Each case only forwards to a create method, so subclasses change behaviour by overriding
      // those methods rather than this switch.
      @Override
      public Object caseCompactRenderingRepresentation(CompactRenderingRepresentation object) {
        return createCompactRenderingRepresentationAdapter();
      }
      @Override
      public Object caseCompactRenderingRepresentationFacade(ICompactRenderingRepresentation object) {
        return createCompactRenderingRepresentationFacadeAdapter();
      }
      @Override
      public Object caseDTO_LocalProjectLink(DTO_LocalProjectLink object) {
        return createDTO_LocalProjectLinkAdapter();
      }
      @Override
      public Object caseDTO_LocalProjectLinkFacade(ILocalProjectLink object) {
        return createDTO_LocalProjectLinkFacadeAdapter();
      }
      @Override
      public Object caseDTO_ResolutionError(DTO_ResolutionError object) {
        return createDTO_ResolutionErrorAdapter();
      }
      @Override
      public Object caseDTO_ResolutionErrorFacade(IResolutionError object) {
        return createDTO_ResolutionErrorFacadeAdapter();
      }
      @Override
      public Object defaultCase(EObject object) {
        return createEObjectAdapter();
      }
    };

  /**
   * <!-- begin-user-doc -->
   * Creates an adapter for the <code>target</code>.
   * <!-- end-user-doc -->
   */
  @Override
  public Adapter createAdapter(Notifier target) {
    // The target is cast to EObject, so a non-EObject notifier throws ClassCastException; the
    // result may be null, because every create method here returns null.
    return (Adapter)modelSwitch.doSwitch((EObject)target);
  }


  /**
   * <!-- begin-user-doc -->
   * Creates a new adapter for an object of class '{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.CompactRenderingRepresentation <em>Compact Rendering Representation</em>}'.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.ibm.team.calm.foundation.common.internal.rcp.dto.CompactRenderingRepresentation
   */
  public Adapter createCompactRenderingRepresentationAdapter() {
    // Null means no adapter for this class; subclasses override to supply one. The create methods
    // below follow the same rule.
    return null;
  }

  /**
   * <!-- begin-user-doc -->
   * Creates a new adapter for an object of class '{@link com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingRepresentation <em>Compact Rendering Representation Facade</em>}'.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingRepresentation
   */
  public Adapter createCompactRenderingRepresentationFacadeAdapter() {
    return null;
  }

  /**
   * <!-- begin-user-doc -->
   * Creates a new adapter for an object of class '{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_LocalProjectLink <em>DTO Local Project Link</em>}'.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_LocalProjectLink
   */
  public Adapter createDTO_LocalProjectLinkAdapter() {
    return null;
  }

  /**
   * <!-- begin-user-doc -->
   * Creates a new adapter for an object of class '{@link com.ibm.team.calm.foundation.common.linking.ILocalProjectLink <em>DTO Local Project Link Facade</em>}'.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.ibm.team.calm.foundation.common.linking.ILocalProjectLink
   */
  public Adapter createDTO_LocalProjectLinkFacadeAdapter() {
    return null;
  }

  /**
   * <!-- begin-user-doc -->
   * Creates a new adapter for an object of class '{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_ResolutionError <em>DTO Resolution Error</em>}'.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_ResolutionError
   */
  public Adapter createDTO_ResolutionErrorAdapter() {
    return null;
  }

  /**
   * <!-- begin-user-doc -->
   * Creates a new adapter for an object of class '{@link com.ibm.team.calm.foundation.common.preview.IResolutionError <em>DTO Resolution Error Facade</em>}'.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.ibm.team.calm.foundation.common.preview.IResolutionError
   */
  public Adapter createDTO_ResolutionErrorFacadeAdapter() {
    return null;
  }

  /**
   * <!-- begin-user-doc -->
   * Creates a new adapter for the default case.
   * <!-- end-user-doc -->
   * @return the new adapter.
   */
  public Adapter createEObjectAdapter() {
    // Fallback used by defaultCase; null here likewise means no adapter.
    return null;
  }

} //RcpAdapterFactory
