/*
 * Plugin activator that keeps a static reference to the running instance and writes error-level
 * status entries to the plugin's log.
 */
package com.ibm.team.tpt.internal.service;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class TPTServicePlugin extends Plugin
{
   /**
    * Identifier of the service plugin.
    */
   public static final String PLUGIN_ID = "com.ibm.team.tpt.service";//$NON-NLS-1$

   /**
    * Set by the constructor and cleared in stop, so getDefault returns null before the plugin is
    * created and after it stops.
    */
   private static TPTServicePlugin fgDefault;

   public TPTServicePlugin()
   {
	   fgDefault= this;
   }

   @Override
	public void stop(BundleContext context) throws Exception
   {
      fgDefault= null;
	   super.stop(context);
   }

   public static TPTServicePlugin getDefault()
   {
      return fgDefault;
   }
   
   public void log(IStatus status)
   {
      getLog().log(status);
   }
   
   public void log(String msg, Exception x)
   {
      // Both message overloads log at ERROR severity and also use IStatus.ERROR as the status
      // code.
      log( new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, msg, x));
   }
   
   public void log(String msg)
   {
	   log( new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, msg, null));
   }
}
