/*
 * Holds one page of validation results as an EMF object: a list of result references plus a
 * nextPage string. The list is created lazily as an unsettable resolving list that tracks its own
 * set state, while nextPage uses bit 1 of ALL_FLAGS. The reflective eGet, eSet, eUnset and eIsSet
 * route feature IDs 0 and 1 to these methods.
 */
package com.ibm.team.rtc.trs.common.internal.rest.dto.impl;

import com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationResultDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationResultsDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ValidationResultsDTOImpl extends EObjectImpl implements ValidationResultsDTO {
   protected int ALL_FLAGS = 0;
   protected EList results;
   protected static final String NEXT_PAGE_EDEFAULT = null;
   protected String nextPage = NEXT_PAGE_EDEFAULT;
   protected static final int NEXT_PAGE_ESETFLAG = 1;

   protected ValidationResultsDTOImpl() {
   }

   protected EClass eStaticClass() {
      return TrsRestDtoPackage.Literals.VALIDATION_RESULTS_DTO;
   }

   /**
    * The list is created on first access, so this never returns null. EObjectResolvingEList is a
    * non-containment list that resolves proxies as elements are read, and it is built with this
    * object as owner and feature ID 0.
    */
   public List getResults() {
      if (this.results == null) {
         this.results = new EObjectResolvingEList.Unsettable(ValidationResultDTO.class, this, 0);
      }

      return this.results;
   }

   /**
    * Does nothing when the list was never created, because it is then already unset.
    */
   public void unsetResults() {
      if (this.results != null) {
         ((InternalEList.Unsettable)this.results).unset();
      }

   }

   /**
    * A list that was never created counts as unset. Otherwise the list's own flag decides, so an
    * emptied list may still report as set.
    */
   public boolean isSetResults() {
      return this.results != null && ((InternalEList.Unsettable)this.results).isSet();
   }

   public String getNextPage() {
      return this.nextPage;
   }

   /**
    * The SET notification's last argument is true only when nextPage goes from unset to set.
    */
   public void setNextPage(String newNextPage) {
      String oldNextPage = this.nextPage;
      this.nextPage = newNextPage;
      boolean oldNextPageESet = (this.ALL_FLAGS & 1) != 0;
      this.ALL_FLAGS |= 1;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 1, 1, oldNextPage, this.nextPage, !oldNextPageESet));
      }

   }

   public void unsetNextPage() {
      String oldNextPage = this.nextPage;
      boolean oldNextPageESet = (this.ALL_FLAGS & 1) != 0;
      this.nextPage = NEXT_PAGE_EDEFAULT;
      // -2 is ~1, so only the nextPage bit is cleared.
      this.ALL_FLAGS &= -2;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 2, 1, oldNextPage, NEXT_PAGE_EDEFAULT, oldNextPageESet));
      }

   }

   public boolean isSetNextPage() {
      return (this.ALL_FLAGS & 1) != 0;
   }

   public Object eGet(int featureID, boolean resolve, boolean coreType) {
      switch(featureID) {
      case 0:
         return this.getResults();
      case 1:
         return this.getNextPage();
      default:
         return super.eGet(featureID, resolve, coreType);
      }
   }

   /**
    * Replaces the whole list: it is cleared, then every element of newValue is added, so newValue
    * must be a Collection. getResults creates the list first if needed.
    */
   public void eSet(int featureID, Object newValue) {
      switch(featureID) {
      case 0:
         this.getResults().clear();
         this.getResults().addAll((Collection)newValue);
         return;
      case 1:
         this.setNextPage((String)newValue);
         return;
      default:
         super.eSet(featureID, newValue);
      }
   }

   public void eUnset(int featureID) {
      switch(featureID) {
      case 0:
         this.unsetResults();
         return;
      case 1:
         this.unsetNextPage();
         return;
      default:
         super.eUnset(featureID);
      }
   }

   public boolean eIsSet(int featureID) {
      switch(featureID) {
      case 0:
         return this.isSetResults();
      case 1:
         return this.isSetNextPage();
      default:
         return super.eIsSet(featureID);
      }
   }

   /**
    * Only nextPage is printed; the results list is left out.
    */
   public String toString() {
      if (this.eIsProxy()) {
         return super.toString();
      } else {
         StringBuffer result = new StringBuffer(super.toString());
         result.append(" (nextPage: ");
         if ((this.ALL_FLAGS & 1) != 0) {
            result.append(this.nextPage);
         } else {
            result.append("<unset>");
         }

         result.append(')');
         return result.toString();
      }
   }
}
