/*
 * Describes the XML binding for a read access list: each jp06:user child element is read as a
 * Reader, giving the list's readers.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

import java.util.List;

@Namespaces({ @Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/") })
public interface ReadAccessList extends ProcessResource {

	@XPathLocation(path = "jp06:user")
	public List<Reader> getReaders();
}
