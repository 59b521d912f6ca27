/*
 * Lists the server-rename child resources as name and label pairs in a fixed order, reading each
 * label from the message bundle.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.annotation.Messages;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceDescription;

import java.util.ResourceBundle;

@RestResource(path="/serverRename", messages="nls/messages")
public class ServerRenameGroup extends DebugRestServlet {

	@RestMethod(name="GET", path="/")
	public ResourceDescription[] getChildren(@Messages ResourceBundle nls) throws Exception {
		// Most labels use a key equal to the resource name. The prefixes and verification-service
		// entries use shorter keys, and a missing key throws MissingResourceException.
		return new ResourceDescription[] { 
				new ResourceDescription("serverRename", nls.getString("serverRename")),
				new ResourceDescription("appServerRenameStatus", nls.getString("appServerRenameStatus")),
				new ResourceDescription("serverRenameStatus", nls.getString("serverRenameStatus")),
				new ResourceDescription("urlMappingInformation", nls.getString("urlMappingInformation")),
				new ResourceDescription("urlMappings/prefixes", nls.getString("urlMappings")),
				new ResourceDescription("com.ibm.team.repository.service.rename.rest.IServerRenameVerificationURLService", nls.getString("IServerRenameVerificationURLService"))
		};
	}
	
}
