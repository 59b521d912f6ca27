package com.ibm.team.qp.server.internal.jazzhub;

import javax.servlet.ServletContext;

/**
 * JazzHub service used to get some application specific JazzHub properties
 */
public class JazzHubSupport {

   private final static String JAZZHUB_HOME_DEFAULT = "/"; //$NON-NLS-1$

   private final ServletContext fContext;
   
   public JazzHubSupport(ServletContext context) {
      fContext = context;
   }

   /**
    * Return the JavaScript navbar injection URL
    * @return the JavaScript navbar injection URL
    */
   public String getNavbarJsLocation() {
      return getInitParam(fContext, "jazzhub.navbar.js", null); //$NON-NLS-1$
   }

   /**
    * Return the CSS navbar injection URL
    * @return the CSS navbar injection URL
    */
   public String getNavbarCssLocation() {
      return getInitParam(fContext, "jazzhub.navbar.css", null); //$NON-NLS-1$
   }

   /**
    * Returns the URL of the home application
    * @return the URL of the home application
    */
   public String getHomeLocation() {
      return getInitParam(fContext, "jazzhub.home", JAZZHUB_HOME_DEFAULT); //$NON-NLS-1$
   }
   
   /**
    * Returns true if there is a manage application
    * @return true if there is a manage application
    */
   public boolean hasManageApp() {
	   // True only when the "jazzhub.home" init parameter is configured; getHomeLocation would
	   // return "/" even without it, so its result cannot answer this question.
	   if(getInitParam(fContext, "jazzhub.home", null) != null) { //$NON-NLS-1$
		   return true;
	   } else {
		   return false;
	   }
   }
   
   
   private String getInitParam(ServletContext context, String param, String defaultValue) {
      String value = context.getInitParameter(param);
      // The default is used only when the parameter is absent. An empty configured value is
      // returned as is.
      return value != null ? value : defaultValue;
   }
   
}
