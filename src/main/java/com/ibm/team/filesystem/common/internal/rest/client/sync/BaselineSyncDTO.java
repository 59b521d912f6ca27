package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The baseline sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface BaselineSyncDTO extends EObject {

	public int getBaselineId();

	public void setBaselineId(int value);

	public String getBaselineItemId();

	public void setBaselineItemId(String value);

	public String getBaselineName();

	public void setBaselineName(String value);

	public List<ChangeSetSyncDTO> getChangeSets();

	public void setChangeSetsResolved(boolean value);
}
