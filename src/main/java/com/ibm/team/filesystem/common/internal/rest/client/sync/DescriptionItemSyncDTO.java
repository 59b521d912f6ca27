package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The description item sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface DescriptionItemSyncDTO extends EObject {

	public String getCategory();

	public void setCategory(String value);

	public String getValue();

	public void setValue(String value);
}
