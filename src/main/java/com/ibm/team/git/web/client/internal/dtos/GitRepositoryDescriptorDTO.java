/*
 * Registered repository as delivered by the registration calls in GitClient: url, name,
 * description, key, owner process area, ref descriptors, an uninterpreted configuration string, a
 * message and secret key, with strings null and ownerPresent true by default.
 */
package com.ibm.team.git.web.client.internal.dtos;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.calm.foundation.web.client.ProcessClient;

public class GitRepositoryDescriptorDTO extends DojoObject {
	public String url = null;
	public String name = null;
	public String description = null;
	public String key = null;
	public ProcessClient.ProcessAreaDTO owner = null;
	public GitRefDescriptorDTO[] refDescriptors = null;
	public String configurationData = null;
	public String message = null;
	public String secretKey = null;
	public boolean ownerPresent = true;
}
