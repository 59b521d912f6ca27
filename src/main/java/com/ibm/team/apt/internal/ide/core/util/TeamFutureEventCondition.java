package com.ibm.team.apt.internal.ide.core.util;

import com.ibm.team.apt.internal.common.util.SimpleEventCondition;

/**
 * TeamFutureEventCondition is a {@link SimpleEventCondition} that is triggered when the given <code>TeamFuture</code>
 * finishes resolving, whether it is done, canceled or failed.
 */
public class TeamFutureEventCondition<E > extends SimpleEventCondition {

	private final TeamFuture<E> fFuture;

	public TeamFutureEventCondition(final TeamFuture<E> future) {
		this.fFuture = future;
		// addListener replays an outcome already reached, so a future that finished earlier
		// triggers the condition at once; state events are ignored.
		this.fFuture.addListener(new TeamFutureAdapter<E>() {
			
			@Override
			public void resolvingCanceled(TeamFutureEvent<E> event) {
				setEventTriggered();
			}

			@Override
			public void resolvingDone(TeamFutureEvent<E> event) {
				setEventTriggered();
			}

			@Override
			public void resolvingFailed(TeamFutureEvent<E> event) {
				setEventTriggered();
			}
		});
	}

}
