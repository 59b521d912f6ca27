package com.ibm.team.filesystem.common.internal.rest.client.share;

import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareableDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The multiple sandbox share data the filesystem REST client exchanges with the daemon (share).
 */
public interface MultipleSandboxShareDTO extends EObject {

	public List<ShareableDTO> getRoots();

	public List<String> getSandboxes();

	public ConfigurationDescriptorDTO getConfiguration();

	public void setConfiguration(ConfigurationDescriptorDTO value);
}
