/*
 * Decides whether the server must refuse requests by asking evaluators registered under the
 * throttling extension point. The public static flags are shared by every caller and are never
 * reset here once throttleAll is cleared. While throttling lasts, the reason is logged at most
 * once per class lifetime, guarded by logThrottleOnce.
 */
package com.ibm.team.vvc.server.common.throttling;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ThrottleHelper {

	
	private static final String EXTENSION_POINT_NAME = "com.ibm.team.vvc.server.common.throttling";
	private static final String EXTENSION_POINT_CLASS_ATTR = "thottlingEvaluator";
	
	public static boolean throttleAll = true;
	public static boolean awaitRestart = false;
	
	private static boolean logThrottleOnce = true;

	/**
	 * Asks every registered throttle evaluator whether requests should be throttled.
	 * Once none of them recommends throttling, throttleAll is cleared and no further
	 * checks are made.
	 */
	public static void validateVVCServiceablity() {

		if(!throttleAll) { return; }
		
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_NAME);
		
		for(IConfigurationElement element : elements) {
			String ID = element.getDeclaringExtension().getNamespaceIdentifier();
			String fxnName = element.getAttribute(EXTENSION_POINT_CLASS_ATTR);

			// The evaluator class is loaded from the bundle that declared the extension, using the
			// name in the attribute, and a new instance is created on every call.
			Bundle bundle = Platform.getBundle(ID);
			try {
                  Class<? extends IThrottleEvaluator > evalClass = (Class<? extends IThrottleEvaluator>) bundle.loadClass(fxnName);
                  IThrottleEvaluator evalInstance = evalClass.newInstance();
                  if(evalInstance.recommendsThrottling()) {                  
                          if(logThrottleOnce ) {
                        	  Logger.getLogger(ThrottleHelper.class).info("The server has disabled support for all incoming requests since it is has detected " +
                        			  "that it needs to perform work before it can safely handle requests.  This mode was set by  " + evalClass.getCanonicalName()); 
                        	  logThrottleOnce = false;
                          }                                                                                
                          // The first evaluator that recommends throttling ends the pass with
                          // throttleAll still true, and the evaluators after it are not consulted.
                          return;
                  }
           } catch(Exception e) {
                  // A failing evaluator is logged and counts as not recommending throttling, so
                  // the loop goes on to the next one.
                  Logger.getLogger(ThrottleHelper.class).error("Configuration Manager Servicability validation error",e);
           }
		}
		throttleAll = false;
	}
}
