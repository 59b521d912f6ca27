package com.ibm.team.enterprise.scd.common.model;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.scm.common.IComponentHandle;

/**
 * Holds one component reference as an IComponentHandle rather than the component itself, so
 * reading the component's details needs a separate fetch through the handle.
 */
public interface IComponentEntry extends
        IHelper
{
   /**
    * Returns the value of the '<em><b>Component</b></em>' reference.
    * @return the value of the '<em>Component</em>' reference.
    * @see #setComponent(IComponentHandle)
    */
   IComponentHandle getComponent();

   /**
    * Sets the value of the '{@link com.ibm.team.enterprise.scd.common.model.IComponentEntry#getComponent <em>Component</em>}' reference.
    * @param value the new value of the '<em>Component</em>' reference.
    * @see #getComponent()
    */
   void setComponent(IComponentHandle value);

}
