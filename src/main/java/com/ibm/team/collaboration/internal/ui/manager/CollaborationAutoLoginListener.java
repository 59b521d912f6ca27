package com.ibm.team.collaboration.internal.ui.manager;

import com.ibm.team.repository.client.util.IListener;

import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * Listener for repository login events; currently only validates the event list.
 */
public final class CollaborationAutoLoginListener implements IListener
{
	@Override
	public void handleEvents(List events)
	{
		// Rejects a null event list. The events themselves are not inspected.
		Assert.isNotNull(events);
	}
}
