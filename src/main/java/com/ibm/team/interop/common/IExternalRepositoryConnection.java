package com.ibm.team.interop.common;

import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;

/**
 * Maintains the connection information for an external repository
 */
public interface IExternalRepositoryConnection extends IExternalRepositoryConnectionHandle, ISimpleItem {
   /**
    * ItemType
    */
   public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(InteropPackage.eINSTANCE.getExternalRepositoryConnection()
         .getName(), "com.ibm.team.interop");

   // Property name constants
   public final static String NAME_PROPERTY = InteropPackage.eINSTANCE.getExternalRepositoryConnection_Name().getName();
   /**
    * These constants come from the model package at class initialization, so they always follow
    * the modelled feature names.
    */
   public final static String CONNECTION_INFO_PROPERTY = InteropPackage.eINSTANCE.getExternalRepositoryConnection_ConnectionInfo().getName();
   /**
    * The interface declares no separate username or password constant; getUsername, setUsername,
    * getPassword and setPassword sit beside this single credentials constant.
    */
   public final static String CREDENTIALS_PROPERTY = InteropPackage.eINSTANCE.getExternalRepositoryConnection_Credentials().getName();
   /**
    * Backs isOutgoingSyncDisabled and setOutgoingSyncDisabled; the flag belongs to the connection,
    * not to any one sync rule.
    */
   public final static String OUTGOING_SYNC_DISABLED_PROPERTY = InteropPackage.eINSTANCE.getExternalRepositoryConnection_OutgoingSyncDisabled().getName();
   /**
    * ISyncRule carries its own project area property, so a rule and the connection it references
    * each hold a project area, set through separate setters.
    */
   public final static String PROJECT_AREA_PROPERTY = InteropPackage.eINSTANCE.getExternalRepositoryConnection_ProjectArea().getName();

   /**
    * Returns the user-assigned name of this repository connection
    *
    * @return String 
    */
   public String getName();
   /**
    * Sets the user-assigned name of this connection
    *
    * @param connectionName : user-assigned name of this connection
    */
   public void setName(String connectionName);

   /**
    * Returns the connection string for this external repository connection
    *
    * @return String 
    */
   public String getConnectionInfo();
   /**
    * Sets the connection string for this external repository connection
    *
    * @param connectionInfo : connection string for this external repository connection
    */
   public void setConnectionInfo(String connectionInfo);
   
   /**
    * Returns the username for this external repository connection
    */
   public String getUsername();
   /**
    * Sets the username for this external repository connection
    *
    * @param userName : user name for this external repository connection
    */
   public void setUsername(String userName);
   /**
    * Returns the password for this external repository connection
    */
   public String getPassword();
   /**
    * Sets the password for this external repository connection
    *
    * @param password : user password for this external repository connection
    */
   public void setPassword(String password);

   /**
    * Indicates whether outgoing sync to this external repository is disabled
    *
    */
   public boolean isOutgoingSyncDisabled();
   /**
    * Sets whether outgoing sync is disabled for this connection
    *
    */
   public void setOutgoingSyncDisabled(boolean disabled);

   /**
    * Returns the project area handle associated with this connection
    */
   public IProjectAreaHandle getProjectArea();

   /**
    * Sets the project area handle associated with this connection
    */
   public void setProjectArea(IProjectAreaHandle projectArea);

}
