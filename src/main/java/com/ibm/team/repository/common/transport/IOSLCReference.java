package com.ibm.team.repository.common.transport;

import java.net.URI;

/**
 * A reference to an OSLC resource: its URI and a label to show for it.
 */
public interface IOSLCReference {

	URI getResourceURI();

	String getLabel();
}
