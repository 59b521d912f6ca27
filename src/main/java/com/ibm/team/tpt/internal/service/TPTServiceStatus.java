/*
 * Status whose severity and numeric code come from a Codes constant and whose message carries a
 * "CRRTC" prefix built from that code.
 */
package com.ibm.team.tpt.internal.service;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Status with TPT specific codes. The message is prefixed with the code id
 * and a severity letter.
 */
public class TPTServiceStatus extends Status
{
   public enum Codes
   {
      // define status
      ;
      private final int fSeverity, fId;

      private Codes(int severity, int id)
      {
         fSeverity= severity;
         fId= id;
      }
      public int getSeverity()
      {
         return fSeverity;
      }
      public int getId()
      {
         return fId;
      }
   }
   /**
    * Kept so that getMessage can rebuild the prefix from the code.
    */
   private Codes fCode;

   public TPTServiceStatus(Codes code, String message, Throwable exception)
   {
      super(code.getSeverity(), TPTServicePlugin.PLUGIN_ID, code.getId(), message, exception);
      fCode= code;
   }

   public TPTServiceStatus(Codes code, String message)
   {
      super(code.getSeverity(), TPTServicePlugin.PLUGIN_ID, code.getId(), message, null);
      fCode= code;
   }

   @Override
   public String getMessage()
   {
      // Falls back to the plain message when no code is stored.
      if (fCode == null)
         return super.getMessage();
      // For id 12 at ERROR severity with message "Failed", the result is "CRRTC12E Failed".
      StringBuilder str= new StringBuilder("CRRTC");
      str.append(fCode.getId());
      // Other severities, such as OK or CANCEL, add no letter, giving "CRRTC12 Failed".
      switch (fCode.getSeverity())
      {
         case IStatus.INFO: {
            str.append('I');
            break;
         }
         case IStatus.ERROR: {
            str.append('E');
            break;
         }
         case IStatus.WARNING: {
            str.append('W');
            break;
         }
      }
      str.append(' ');
      str.append(super.getMessage());
      return str.toString();
   }
}
