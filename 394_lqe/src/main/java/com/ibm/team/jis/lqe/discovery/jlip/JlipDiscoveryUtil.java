/*
 * Finds the auth server discovery helper for a servlet context: from the registry when the
 * "lqe.discoveryHelper" attribute is a JlipRegistryHelper, otherwise from the
 * "lqe.jlip.asDiscoveryHelper" attribute, which may be absent and give null.
 */
package com.ibm.team.jis.lqe.discovery.jlip;

import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;

import java.io.IOException;

import javax.servlet.ServletContext;

public class JlipDiscoveryUtil {
	public static JlipAuthServerDiscoveryHelper getASDiscoveryHelper(ServletContext sc) throws IOException{
		IDiscoveryHelper dh=(IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper");
		if(dh!=null&&dh instanceof JlipRegistryHelper){
			return ((JlipRegistryHelper)dh).getAuthServerDiscoveryHelper();
		}else{
			return (JlipAuthServerDiscoveryHelper) sc.getAttribute("lqe.jlip.asDiscoveryHelper");
		}
	}
}
