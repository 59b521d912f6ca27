/*
 * A read-only view of one member entry in the 0.6 process namespace: the member's own URL, the
 * user's URL, its role URLs and the URL of its role-assignment editor.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.lpa.common.clients.ProcessResource;

import java.util.List;

@Namespaces({ @Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/") })
public interface Member extends ProcessResource {

	@XPathLocation(path = "jp06:url")
	public String getUrl();

	@XPathLocation(path = "jp06:user-url")
	public String getUser();

	// Collects the role-url of every role-assignment, one list entry per match.
	@XPathLocation(path = "jp06:role-assignments/jp06:role-assignment/jp06:role-url")
	public List<String> getRoles();

	@XPathLocation(path = "jp06:role-assignments-editor-url")
	public String getRoleAssignmentsEditorUrl();
}
