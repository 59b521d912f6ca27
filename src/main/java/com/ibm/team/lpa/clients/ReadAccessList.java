/*
 * Exposes the users of an access-list document in the 0.6 process namespace.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.lpa.common.clients.ProcessResource;

import java.util.List;

/**
 * Access-list document; each jp06:user element binds to one Reader.
 */
@Namespaces({ @Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/") })
public interface ReadAccessList extends ProcessResource {

	// The path matches every user child, so the result is a List rather than one Reader.
	@XPathLocation(path = "jp06:user")
	public List<Reader> getReaders();

}
