package com.ibm.team.interop.common;

import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * Maintains synchronization state for an external mirror/proxy item
 */
public interface IExternalProxy extends IExternalProxyHandle, IAuditable {
   /**
    * ItemType
    */
   public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(InteropPackage.eINSTANCE.getExternalProxy().getName(), "com.ibm.team.interop");
   
   /**
    * Property name constants
    */
   public final static String SYNC_STATUS_PROPERTY = InteropPackage.eINSTANCE.getExternalProxy_LastSyncStatus().getName();
   /**
    * Each constant is read from the model package when the interface is initialized, so it always
    * matches the modelled feature name rather than a hand-written string.
    */
   public final static String LAST_SYNC_DIRECTION_PROPERTY = InteropPackage.eINSTANCE.getExternalProxy_LastSyncDirection().getName();
   public final static String LAST_ERROR_STRING_PROPERTY = InteropPackage.eINSTANCE.getExternalProxy_LastErrorString().getName();
   /**
    * There are four state ids: item and external, each kept separately for the incoming and the
    * outgoing direction.
    */
   public final static String LAST_SYNCED_IN_ITEM_STATE_ID_PROPERTY = InteropPackage.eINSTANCE.getExternalProxy_LastSyncedInItemStateId().getName();
   public final static String LAST_SYNCED_IN_EXTERNAL_STATE_ID_PROPERTY = InteropPackage.eINSTANCE.getExternalProxy_LastSyncedInExternalStateId().getName();
   public final static String LAST_SYNCED_OUT_ITEM_STATE_ID_PROPERTY = InteropPackage.eINSTANCE.getExternalProxy_LastSyncedOutItemStateId().getName();
   public final static String LAST_SYNCED_OUT_EXTERNAL_STATE_ID_PROPERTY = InteropPackage.eINSTANCE.getExternalProxy_LastSyncedOutExternalStateId().getName();
   /**
    * Holds the IExternalStateHandle that getExternalStateItemHandle returns and setExternalState
    * replaces.
    */
   public final static String EXTERNAL_STATE_PROPERTY = InteropPackage.eINSTANCE.getExternalProxy_ExternalState().getName();
   public final static String SYNC_RULE_PROPERTY = InteropPackage.eINSTANCE.getExternalProxy_SyncRule().getName();
   public final static String LAST_SYNC_RULE_STATE_ID_PROPERTY = InteropPackage.eINSTANCE.getExternalProxy_LastSyncRuleStateId().getName();
   /**
    * Backs getCycleCount; ISyncRule keeps its own max cycle count property, and CYCLE is one of
    * the status values below.
    */
   public final static String CYCLE_COUNT_PROPERTY = InteropPackage.eINSTANCE.getExternalProxy_CycleCount().getName();
   /**
    * Defines the possible synchronization states
    */
   public enum SynchronizationStatus {
      /**
       * OUTGOING_ERROR and INCOMING_ERROR name a direction, matching the INCOMING and OUTGOING
       * values of SynchronizationDirection.
       */
      UNINITIALIZED,
      OK,
      PENDING,
      OUTGOING_ERROR,
      INCOMING_ERROR,
      CONFLICT,
      CYCLE
   };
   
   /**
    * Defines the possible directions (if any) of the last synchronization
    */
   public enum SynchronizationDirection {
      /**
       * NONE stands for no direction, since the last direction is documented as present only if
       * any.
       */
      NONE,
      INCOMING,
      OUTGOING
   };
   
   /**
    * Returns the status of the synchronization state.
    *
    * @return       SynchronizationStatus : overall synchronization state
    */
   public SynchronizationStatus getSynchronizationStatus();
   /**
    * Sets the status of the synchronization state.
    *
    * @param synchronizationStatus : overall synchronization state
    */
   public void setSynchronizationStatus(SynchronizationStatus synchronizationStatus);

   /**
    * Returns the direction (if any) of the most recent synchronization
    *
    * @return SynchronizationDirection the direction of the last sync
    */
   public SynchronizationDirection getLastSynchronizationDirection();
      
   /**
    * Returns the error message from the most recent synchronization operation
    *
    * @return String 
    */
   public String getLastErrorString();

   /**
    * Returns the handle for the current external state
    *
    * @return IExternalStateHandle 
    */
   public IExternalStateHandle getExternalStateItemHandle();
   
   /**
    * Sets the current external state
    */
   public void setExternalState(IExternalStateHandle externalState);
   
   /**
    * Returns the handle for the current sync rule which produced this proxy
    *
    * @return ISyncRuleHandle
    */
   public ISyncRuleHandle getSyncRuleHandle();
   
   /**
    * Sets the current sync rule which produced this item
    */
   public void setSyncRule(ISyncRuleHandle syncRule);

   /**
    * Returns the count of cycles the item has been through
    * 
    * @return int the count
    */
   public int getCycleCount();
   
   /**
    * Returns the hint from the primary identifier of an external item
    * 
    * @return String 
    */
   public String getExternalIdHint();
   
}
