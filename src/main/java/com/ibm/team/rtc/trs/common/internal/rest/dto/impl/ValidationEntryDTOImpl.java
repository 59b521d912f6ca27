/*
 * Holds one validation entry as an EMF object with seven features: item id, resource URI, message,
 * severity, resolved flag, resolution text and a reference to validation data. Besides its value,
 * each feature records whether it was explicitly set, using one bit per feature in the shared
 * ALL_FLAGS int, so an unset feature can be told apart from one set to its default. The typed
 * setters and unsetters update the value and its bit together, then send a SET or UNSET
 * notification if an adapter needs one. The reflective eGet, eSet, eUnset and eIsSet route feature
 * IDs 0 to 6 to those same methods.
 */
package com.ibm.team.rtc.trs.common.internal.rest.dto.impl;

import com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationDataDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationEntryDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ValidationEntryDTOImpl extends EObjectImpl implements ValidationEntryDTO {
   /**
    * Shared bit set for all features. Bits 1, 2, 4, 8, 32, 64 and 128 mark itemId, resourceUri,
    * message, severity, resolved, resolution and data as explicitly set. Bit 16 holds the resolved
    * value itself, which has no field of its own.
    */
   protected int ALL_FLAGS = 0;
   protected static final String ITEM_ID_EDEFAULT = null;
   protected String itemId = ITEM_ID_EDEFAULT;
   protected static final int ITEM_ID_ESETFLAG = 1;
   protected static final String RESOURCE_URI_EDEFAULT = null;
   protected String resourceUri = RESOURCE_URI_EDEFAULT;
   protected static final int RESOURCE_URI_ESETFLAG = 2;
   protected static final String MESSAGE_EDEFAULT = null;
   protected String message = MESSAGE_EDEFAULT;
   protected static final int MESSAGE_ESETFLAG = 4;
   protected static final int SEVERITY_EDEFAULT = 0;
   protected int severity = SEVERITY_EDEFAULT;
   protected static final int SEVERITY_ESETFLAG = 8;
   protected static final boolean RESOLVED_EDEFAULT = false;
   /**
    * Stores the resolved boolean itself, apart from RESOLVED_ESETFLAG, so resolved can be false
    * and still count as set.
    */
   protected static final int RESOLVED_EFLAG = 16;
   protected static final int RESOLVED_ESETFLAG = 32;
   protected static final String RESOLUTION_EDEFAULT = null;
   protected String resolution = RESOLUTION_EDEFAULT;
   protected static final int RESOLUTION_ESETFLAG = 64;
   protected ValidationDataDTO data;
   protected static final int DATA_ESETFLAG = 128;

   protected ValidationEntryDTOImpl() {
   }

   protected EClass eStaticClass() {
      return TrsRestDtoPackage.Literals.VALIDATION_ENTRY_DTO;
   }

   public String getItemId() {
      return this.itemId;
   }

   /**
    * The old set bit is read before the bit is raised. The SET notification (event type 1, feature
    * 0) then reports a set-state change only on the first set. No notification is built when no
    * adapter needs one.
    */
   public void setItemId(String newItemId) {
      String oldItemId = this.itemId;
      this.itemId = newItemId;
      boolean oldItemIdESet = (this.ALL_FLAGS & 1) != 0;
      this.ALL_FLAGS |= 1;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 1, 0, oldItemId, this.itemId, !oldItemIdESet));
      }

   }

   /**
    * Restores the null default and clears the set bit. The UNSET notification carries the old
    * value and whether the feature had been set. Unsetting an already unset feature still
    * notifies, but reports no set-state change.
    */
   public void unsetItemId() {
      String oldItemId = this.itemId;
      boolean oldItemIdESet = (this.ALL_FLAGS & 1) != 0;
      this.itemId = ITEM_ID_EDEFAULT;
      // -2 is ~1, so this clears only the itemId bit and leaves the other features' bits as they
      // are.
      this.ALL_FLAGS &= -2;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 2, 0, oldItemId, ITEM_ID_EDEFAULT, oldItemIdESet));
      }

   }

   public boolean isSetItemId() {
      return (this.ALL_FLAGS & 1) != 0;
   }

   public String getMessage() {
      return this.message;
   }

   public void setMessage(String newMessage) {
      String oldMessage = this.message;
      this.message = newMessage;
      boolean oldMessageESet = (this.ALL_FLAGS & 4) != 0;
      this.ALL_FLAGS |= 4;
      if (this.eNotificationRequired()) {
         // Feature ID 2 here must match the message case in eGet, eSet, eUnset and eIsSet.
         this.eNotify(new ENotificationImpl(this, 1, 2, oldMessage, this.message, !oldMessageESet));
      }

   }

   public void unsetMessage() {
      String oldMessage = this.message;
      boolean oldMessageESet = (this.ALL_FLAGS & 4) != 0;
      this.message = MESSAGE_EDEFAULT;
      // -5 is ~4, so only the message bit is cleared.
      this.ALL_FLAGS &= -5;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 2, 2, oldMessage, MESSAGE_EDEFAULT, oldMessageESet));
      }

   }

   public boolean isSetMessage() {
      return (this.ALL_FLAGS & 4) != 0;
   }

   public String getResourceUri() {
      return this.resourceUri;
   }

   public void setResourceUri(String newResourceUri) {
      String oldResourceUri = this.resourceUri;
      this.resourceUri = newResourceUri;
      boolean oldResourceUriESet = (this.ALL_FLAGS & 2) != 0;
      this.ALL_FLAGS |= 2;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 1, 1, oldResourceUri, this.resourceUri, !oldResourceUriESet));
      }

   }

   public void unsetResourceUri() {
      String oldResourceUri = this.resourceUri;
      boolean oldResourceUriESet = (this.ALL_FLAGS & 2) != 0;
      this.resourceUri = RESOURCE_URI_EDEFAULT;
      // -3 is ~2, so only the resourceUri bit is cleared.
      this.ALL_FLAGS &= -3;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 2, 1, oldResourceUri, RESOURCE_URI_EDEFAULT, oldResourceUriESet));
      }

   }

   public boolean isSetResourceUri() {
      return (this.ALL_FLAGS & 2) != 0;
   }

   public int getSeverity() {
      return this.severity;
   }

   /**
    * Severity defaults to 0, so only isSetSeverity can tell an explicit 0 from no value.
    */
   public void setSeverity(int newSeverity) {
      int oldSeverity = this.severity;
      this.severity = newSeverity;
      boolean oldSeverityESet = (this.ALL_FLAGS & 8) != 0;
      this.ALL_FLAGS |= 8;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 1, 3, oldSeverity, this.severity, !oldSeverityESet));
      }

   }

   public void unsetSeverity() {
      int oldSeverity = this.severity;
      boolean oldSeverityESet = (this.ALL_FLAGS & 8) != 0;
      this.severity = SEVERITY_EDEFAULT;
      // -9 is ~8, so only the severity bit is cleared.
      this.ALL_FLAGS &= -9;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 2, 3, oldSeverity, SEVERITY_EDEFAULT, oldSeverityESet));
      }

   }

   public boolean isSetSeverity() {
      return (this.ALL_FLAGS & 8) != 0;
   }

   public boolean isResolved() {
      return (this.ALL_FLAGS & 16) != 0;
   }

   /**
    * The value lives in bit 16, so the old value is read from the flags before they change. For
    * example, with ALL_FLAGS 48 (set and true), setResolved(false) clears 16 to leave 32. The
    * notification then reports true to false with no set-state change.
    */
   public void setResolved(boolean newResolved) {
      boolean oldResolved = (this.ALL_FLAGS & 16) != 0;
      if (newResolved) {
         this.ALL_FLAGS |= 16;
      } else {
         this.ALL_FLAGS &= -17;
      }

      boolean oldResolvedESet = (this.ALL_FLAGS & 32) != 0;
      this.ALL_FLAGS |= 32;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 1, 4, oldResolved, newResolved, !oldResolvedESet));
      }

   }

   public void unsetResolved() {
      boolean oldResolved = (this.ALL_FLAGS & 16) != 0;
      boolean oldResolvedESet = (this.ALL_FLAGS & 32) != 0;
      // Clearing bit 16 as well as bit 32 makes isResolved return the default false after an
      // unset.
      this.ALL_FLAGS &= -17;
      this.ALL_FLAGS &= -33;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 2, 4, oldResolved, false, oldResolvedESet));
      }

   }

   public boolean isSetResolved() {
      return (this.ALL_FLAGS & 32) != 0;
   }

   public String getResolution() {
      return this.resolution;
   }

   public void setResolution(String newResolution) {
      String oldResolution = this.resolution;
      this.resolution = newResolution;
      boolean oldResolutionESet = (this.ALL_FLAGS & 64) != 0;
      this.ALL_FLAGS |= 64;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 1, 5, oldResolution, this.resolution, !oldResolutionESet));
      }

   }

   public void unsetResolution() {
      String oldResolution = this.resolution;
      boolean oldResolutionESet = (this.ALL_FLAGS & 64) != 0;
      this.resolution = RESOLUTION_EDEFAULT;
      // -65 is ~64, so only the resolution bit is cleared.
      this.ALL_FLAGS &= -65;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 2, 5, oldResolution, RESOLUTION_EDEFAULT, oldResolutionESet));
      }

   }

   public boolean isSetResolution() {
      return (this.ALL_FLAGS & 64) != 0;
   }

   /**
    * If the stored reference is a proxy, it is resolved through eResolveProxy and the result is
    * written back to the field. A RESOLVE notification (event type 9) goes out only when
    * resolution produced a different object. If the proxy cannot be resolved, the proxy itself
    * comes back and nothing changes.
    */
   public ValidationDataDTO getData() {
      if (this.data != null && ((EObject)this.data).eIsProxy()) {
         InternalEObject oldData = (InternalEObject)this.data;
         this.data = (ValidationDataDTO)this.eResolveProxy(oldData);
         if (this.data != oldData && this.eNotificationRequired()) {
            this.eNotify(new ENotificationImpl(this, 9, 6, oldData, this.data));
         }
      }

      return this.data;
   }

   /**
    * Returns the stored reference without resolving proxies; eGet uses it when resolve is false.
    */
   public ValidationDataDTO basicGetData() {
      return this.data;
   }

   public void setData(ValidationDataDTO newData) {
      ValidationDataDTO oldData = this.data;
      this.data = newData;
      boolean oldDataESet = (this.ALL_FLAGS & 128) != 0;
      this.ALL_FLAGS |= 128;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 1, 6, oldData, this.data, !oldDataESet));
      }

   }

   public void unsetData() {
      ValidationDataDTO oldData = this.data;
      boolean oldDataESet = (this.ALL_FLAGS & 128) != 0;
      // Data has no EDEFAULT constant, unlike the attributes, so null is written directly. Mask
      // -129 (~128) then clears only the data bit.
      this.data = null;
      this.ALL_FLAGS &= -129;
      if (this.eNotificationRequired()) {
         this.eNotify(new ENotificationImpl(this, 2, 6, oldData, (ValidationDataDTO)null, oldDataESet));
      }

   }

   public boolean isSetData() {
      return (this.ALL_FLAGS & 128) != 0;
   }

   /**
    * Feature IDs run from 0 for itemId to 6 for data, the same numbers the notifications use.
    * Severity and resolved come back boxed. The resolve argument decides whether a data proxy is
    * resolved. Unknown IDs go to EObjectImpl.
    */
   public Object eGet(int featureID, boolean resolve, boolean coreType) {
      switch(featureID) {
      case 0:
         return this.getItemId();
      case 1:
         return this.getResourceUri();
      case 2:
         return this.getMessage();
      case 3:
         return new Integer(this.getSeverity());
      case 4:
         return this.isResolved() ? Boolean.TRUE : Boolean.FALSE;
      case 5:
         return this.getResolution();
      case 6:
         if (resolve) {
            return this.getData();
         }

         return this.basicGetData();
      default:
         return super.eGet(featureID, resolve, coreType);
      }
   }

   /**
    * newValue is cast, and unboxed for severity and resolved. A wrongly typed value throws a
    * ClassCastException, and a null severity or resolved throws a NullPointerException, before
    * anything is stored.
    */
   public void eSet(int featureID, Object newValue) {
      switch(featureID) {
      case 0:
         this.setItemId((String)newValue);
         return;
      case 1:
         this.setResourceUri((String)newValue);
         return;
      case 2:
         this.setMessage((String)newValue);
         return;
      case 3:
         this.setSeverity(((Integer)newValue).intValue());
         return;
      case 4:
         this.setResolved(((Boolean)newValue).booleanValue());
         return;
      case 5:
         this.setResolution((String)newValue);
         return;
      case 6:
         this.setData((ValidationDataDTO)newValue);
         return;
      default:
         super.eSet(featureID, newValue);
      }
   }

   /**
    * Each case delegates to the typed unsetter, so reflective unsets send the same notifications
    * and clear the same bits.
    */
   public void eUnset(int featureID) {
      switch(featureID) {
      case 0:
         this.unsetItemId();
         return;
      case 1:
         this.unsetResourceUri();
         return;
      case 2:
         this.unsetMessage();
         return;
      case 3:
         this.unsetSeverity();
         return;
      case 4:
         this.unsetResolved();
         return;
      case 5:
         this.unsetResolution();
         return;
      case 6:
         this.unsetData();
         return;
      default:
         super.eUnset(featureID);
      }
   }

   /**
    * Reports the set bits, not whether values differ from their defaults, so a feature set to its
    * default value still counts as set.
    */
   public boolean eIsSet(int featureID) {
      switch(featureID) {
      case 0:
         return this.isSetItemId();
      case 1:
         return this.isSetResourceUri();
      case 2:
         return this.isSetMessage();
      case 3:
         return this.isSetSeverity();
      case 4:
         return this.isSetResolved();
      case 5:
         return this.isSetResolution();
      case 6:
         return this.isSetData();
      default:
         return super.eIsSet(featureID);
      }
   }

   /**
    * Prints each scalar feature, or <unset> when its set bit is clear. The data reference is not
    * included, and a proxy prints only the base EObject description.
    */
   public String toString() {
      if (this.eIsProxy()) {
         return super.toString();
      } else {
         StringBuffer result = new StringBuffer(super.toString());
         result.append(" (itemId: ");
         if ((this.ALL_FLAGS & 1) != 0) {
            result.append(this.itemId);
         } else {
            result.append("<unset>");
         }

         result.append(", resourceUri: ");
         if ((this.ALL_FLAGS & 2) != 0) {
            result.append(this.resourceUri);
         } else {
            result.append("<unset>");
         }

         result.append(", message: ");
         if ((this.ALL_FLAGS & 4) != 0) {
            result.append(this.message);
         } else {
            result.append("<unset>");
         }

         result.append(", severity: ");
         if ((this.ALL_FLAGS & 8) != 0) {
            result.append(this.severity);
         } else {
            result.append("<unset>");
         }

         result.append(", resolved: ");
         // Resolved prints its value from bit 16 only when bit 32 says it was set.
         if ((this.ALL_FLAGS & 32) != 0) {
            result.append((this.ALL_FLAGS & 16) != 0);
         } else {
            result.append("<unset>");
         }

         result.append(", resolution: ");
         if ((this.ALL_FLAGS & 64) != 0) {
            result.append(this.resolution);
         } else {
            result.append("<unset>");
         }

         result.append(')');
         return result.toString();
      }
   }
}
