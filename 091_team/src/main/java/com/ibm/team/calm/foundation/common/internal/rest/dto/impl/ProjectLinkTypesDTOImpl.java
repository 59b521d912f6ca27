/*
 * Holds one boolean flag and a list of LinkTypeDTO references, and tracks for each whether it has
 * been explicitly set. The boolean's value and its set-state are two bits of ALL_FLAGS, while the
 * list is created lazily and keeps its own set-state. The typed accessors do the work, and eGet,
 * eSet, eUnset and eIsSet route generic feature IDs 0 and 1 to them. Changes to the boolean send a
 * notification only when eNotificationRequired() reports listeners.
 */
package com.ibm.team.calm.foundation.common.internal.rest.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rest.dto.LinkTypeDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ProjectLinkTypesDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Project Link Types DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.ProjectLinkTypesDTOImpl#isManageIncludedProjects <em>Manage Included Projects</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.ProjectLinkTypesDTOImpl#getLinkTypes <em>Link Types</em>}</li>
 * </ul>
 *
 */
 
public class ProjectLinkTypesDTOImpl extends EObjectImpl implements ProjectLinkTypesDTO {
  /**
     * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
     *
     */
    protected int ALL_FLAGS = 0;
    /**
     * The default value of the '{@link #isManageIncludedProjects() <em>Manage Included Projects</em>}' attribute.
     *
     * @see #isManageIncludedProjects()
     */
    protected static final boolean MANAGE_INCLUDED_PROJECTS_EDEFAULT = false;
    /**
     * The flag representing the value of the '{@link #isManageIncludedProjects() <em>Manage Included Projects</em>}' attribute.
     *
     * @see #isManageIncludedProjects()
     */
    protected static final int MANAGE_INCLUDED_PROJECTS_EFLAG = 1 << 0;
    /**
     * The flag representing whether the manageIncludedProjects attribute has been set.
     *
     */
    protected static final int MANAGE_INCLUDED_PROJECTS_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getLinkTypes() <em>Link Types</em>}' reference list.
     *
     * @see #getLinkTypes()
     */
    protected EList linkTypes;

    protected ProjectLinkTypesDTOImpl() {
      super();
    }

    @Override
    protected EClass eStaticClass() {
      return RestPackage.Literals.PROJECT_LINK_TYPES_DTO;
    }

    @Override
    public boolean isManageIncludedProjects() {
      // Bit 0 holds the value, so an unset flag reads false, matching
      // MANAGE_INCLUDED_PROJECTS_EDEFAULT.
      if ((ALL_FLAGS & MANAGE_INCLUDED_PROJECTS_EFLAG) != 0) return true;
      return false;
    }

    @Override
    public void setManageIncludedProjects(boolean newManageIncludedProjects) {
      // The old value and old set-state are read before their bits change so the notification can
      // report them.
      boolean oldManageIncludedProjects = (ALL_FLAGS & MANAGE_INCLUDED_PROJECTS_EFLAG) != 0;
      if (newManageIncludedProjects) ALL_FLAGS |= MANAGE_INCLUDED_PROJECTS_EFLAG; else ALL_FLAGS &= ~MANAGE_INCLUDED_PROJECTS_EFLAG;
      boolean oldManageIncludedProjectsESet = (ALL_FLAGS & MANAGE_INCLUDED_PROJECTS_ESETFLAG) != 0;
      ALL_FLAGS |= MANAGE_INCLUDED_PROJECTS_ESETFLAG;
      // The last argument is true only on the first set. For example, a fresh object with
      // ALL_FLAGS 0 goes to 3 after set(true), and the notification carries isSetChange true; a
      // later set(false) leaves ALL_FLAGS at 2 and carries false.
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.SET, 0, oldManageIncludedProjects, newManageIncludedProjects, !oldManageIncludedProjectsESet));
    }

    @Override
    public void unsetManageIncludedProjects() {
      boolean oldManageIncludedProjects = (ALL_FLAGS & MANAGE_INCLUDED_PROJECTS_EFLAG) != 0;
      boolean oldManageIncludedProjectsESet = (ALL_FLAGS & MANAGE_INCLUDED_PROJECTS_ESETFLAG) != 0;
      // Clearing both bits restores the default false and marks the feature unset, so ALL_FLAGS 3
      // becomes 0.
      ALL_FLAGS &= ~MANAGE_INCLUDED_PROJECTS_EFLAG;
      ALL_FLAGS &= ~MANAGE_INCLUDED_PROJECTS_ESETFLAG;
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldManageIncludedProjects, MANAGE_INCLUDED_PROJECTS_EDEFAULT, oldManageIncludedProjectsESet));
    }

    @Override
    public boolean isSetManageIncludedProjects() {
      if ((ALL_FLAGS & MANAGE_INCLUDED_PROJECTS_ESETFLAG) != 0) return true;
      return false;
    }

    @Override
    public List getLinkTypes() {
      if (linkTypes == null) {
        // The list is built on first access with this object as owner and feature ID 1, which must
        // match the eGet/eSet case. Its Unsettable form keeps the set-state that isSetLinkTypes
        // reads.
        linkTypes = new EObjectResolvingEList.Unsettable(LinkTypeDTO.class, this, 1);
      }
      return linkTypes;
    }

    @Override
    public void unsetLinkTypes() {
      // A list that was never created already counts as unset, so there is nothing to clear.
      if (linkTypes != null) ((InternalEList.Unsettable)linkTypes).unset();
    }

    @Override
    public boolean isSetLinkTypes() {
      // Checks for null first so that the query never creates the list.
      return linkTypes != null && ((InternalEList.Unsettable)linkTypes).isSet();
    }

    // Feature ID 0 is manageIncludedProjects, 1 is linkTypes.
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
      switch (featureID) {
        case 0:
          // eGet returns Object, so the primitive is boxed.
          return isManageIncludedProjects() ? Boolean.TRUE : Boolean.FALSE;
        case 1:
          return getLinkTypes();
      }
      return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
      switch (featureID) {
        case 0:
          // newValue must be a non-null Boolean, or the cast or unboxing throws.
          setManageIncludedProjects(((Boolean)newValue).booleanValue());
          return;
        case 1:
          // Replaces the whole content. It clears the list and then adds every element of
          // newValue, which must be a Collection. getLinkTypes creates the list if it does not
          // exist yet.
          getLinkTypes().clear();
          getLinkTypes().addAll((Collection)newValue);
          return;
      }
      super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
      switch (featureID) {
        case 0:
          unsetManageIncludedProjects();
          return;
        case 1:
          unsetLinkTypes();
          return;
      }
      super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
      switch (featureID) {
        case 0:
          return isSetManageIncludedProjects();
        case 1:
          return isSetLinkTypes();
      }
      return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
      // A proxy keeps the base text and does not report the attribute.
      if (eIsProxy()) return super.toString();

      StringBuffer result = new StringBuffer(super.toString());
      result.append(" (manageIncludedProjects: ");
      // Prints the value bit only when the set bit is on. A fresh object prints <unset>, and after
      // set(false) it prints false. The link types list is not printed.
      if ((ALL_FLAGS & MANAGE_INCLUDED_PROJECTS_ESETFLAG) != 0) result.append((ALL_FLAGS & MANAGE_INCLUDED_PROJECTS_EFLAG) != 0); else result.append("<unset>");
      result.append(')');
      return result.toString();
    }

} // ProjectLinkTypesDTOImpl
