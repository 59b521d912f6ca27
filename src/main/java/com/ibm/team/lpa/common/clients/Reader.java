/*
 * Binds one reader entry of a read access list; getUrl reads the text of its jp06:url child
 * element.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

@Namespaces({ @Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/") })
public interface Reader extends ProcessResource {

	@XPathLocation(path = "jp06:url")
	public String getUrl();
	
}
