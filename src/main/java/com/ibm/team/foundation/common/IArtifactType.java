package com.ibm.team.foundation.common;

import java.net.URL;

/**
 * A kind of artifact, as contributed by a plug-in: the item types it stands for, and the icon
 * shown for its artifacts when their label provider gives none.
 */
public interface IArtifactType {

	/**
	 * @return the id of the artifact type; label providers are bound to it
	 */
	String getId();

	/**
	 * @return the URL of the icon of the artifact type, or <code>null</code> if it has none
	 */
	URL getDefaultIconUri();
}
