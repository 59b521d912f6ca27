package com.ibm.team.filesystem.common.internal.rest.client.sync;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import org.eclipse.emf.ecore.EObject;

/**
 * The baseline history entry data the filesystem REST client exchanges with the daemon (sync).
 */
public interface BaselineHistoryEntryDTO extends EObject {

	public BaselineDTO getBaseline();

	public void setBaseline(BaselineDTO value);

	public void setDeliveredByItemId(String value);

	public long getDeliveryDate();

	public void setDeliveryDate(long value);
}
