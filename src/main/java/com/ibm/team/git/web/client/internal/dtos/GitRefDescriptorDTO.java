/*
 * A git ref of a registered repository: name, id, description and the owning process area, each
 * null until set.
 */
package com.ibm.team.git.web.client.internal.dtos;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.calm.foundation.web.client.ProcessClient;

public class GitRefDescriptorDTO extends DojoObject {
    public String refName = null;
    public String refId = null;
    public String description = null;
    public ProcessClient.ProcessAreaDTO owner = null;
}
