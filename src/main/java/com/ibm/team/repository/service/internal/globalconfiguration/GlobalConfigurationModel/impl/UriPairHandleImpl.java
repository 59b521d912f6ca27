/*
 * Concrete EMF handle for the uri-pair model class; it takes all handle behaviour from
 * SimpleItemHandleImpl and only reports its own meta-class.
 */
package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationModelPackage;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairHandle;

import org.eclipse.emf.ecore.EClass;

public class UriPairHandleImpl extends SimpleItemHandleImpl implements UriPairHandle {
   protected int ALL_FLAGS = 0;


   protected UriPairHandleImpl() {
      super();
   }


   /**
    * <!-- begin-user-doc --> <!-- end-user-doc -->
    */
   protected EClass eStaticClass() {
      // This ties each instance to the URI_PAIR_HANDLE meta-class, which sits under the
      // simple-item handle and uri-pair handle facade types.
      return GlobalConfigurationModelPackage.Literals.URI_PAIR_HANDLE;
   }

}
