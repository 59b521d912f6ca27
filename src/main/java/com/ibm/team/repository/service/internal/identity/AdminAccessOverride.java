package com.ibm.team.repository.service.internal.identity;

/**
 * This class is to allow for admin access to override an applicable group for a specific runnable in a thread.
 */
public class AdminAccessOverride {
   /**
    * Thread safe member for storing allowed administrator access. If the boolean is null or undefined, then access is
    * dependent upon normal check for the admin group.
    */
   private static ThreadLocal<Boolean> accessOverride = new ThreadLocal<Boolean>();

   /**
    * Set whether or not administrator access is allowed. If not allowed, then normal check of admin group membership
    * will be used.
    * 
    * @param allowed - value for whether or not administrator access is allowed
    * @return previous value
    */
   public static Boolean setAdminAccessAllowed(Boolean allowed){
      // The previous value is returned so callers can restore it when done; without that, a pooled
      // thread keeps the override for later work.
      Boolean oldValue = accessOverride.get();
      accessOverride.set(allowed);
      return oldValue;
   }

   /**
    * Null means no override: fall back to the admin group check.
    */
   public static Boolean getAdminAccessAllowed(){
      return accessOverride.get();
   }

}
