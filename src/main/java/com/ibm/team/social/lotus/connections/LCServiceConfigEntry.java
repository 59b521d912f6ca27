/*
 * A service configuration entry that, besides the base link handling, records the plain and SSL
 * alternate hrefs in a map keyed "http" and "https".
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

import java.util.HashMap;

public class LCServiceConfigEntry extends LCListEntry
{
   /**
    * Stays null until the first link is seen. A later link with the same rel overwrites the
    * earlier href.
    */
   public HashMap<String,String> links;
   
   public LCServiceConfigEntry(XmlNode entry, XmlNamespaceManager nsmng, String type) throws Exception {
      super(entry, nsmng, type);
   }
   
   protected void setLink(EntryLink link)
   {
      // Created on the first link rather than in a field initializer.
      if (links == null)
         links = new HashMap<String,String>(2);
      super.setLink(link);
      
      if ("http://www.ibm.com/xmlns/prod/sn/alternate-ssl".equals(link.getRel())) {//$NON-NLS-1$
          // The SSL rel is accepted only with an "https" href. The "alternate" check also accepts
          // "https" hrefs, because they start with "http" too.
          if (!JTextUtil.IsNullOrEmpty(link.getHref()) && link.getHref().startsWith("https"))//$NON-NLS-1$
        	  links.put("https", link.getHref());//$NON-NLS-1$
       } else if ("alternate".equals(link.getRel())) {//$NON-NLS-1$
          if (!JTextUtil.IsNullOrEmpty(link.getHref()) && link.getHref().startsWith("http"))//$NON-NLS-1$
           links.put("http", link.getHref());//$NON-NLS-1$
       }
   }
}
