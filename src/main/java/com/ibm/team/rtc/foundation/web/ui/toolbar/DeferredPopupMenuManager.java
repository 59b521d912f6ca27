/*
 * Fills a popup menu on demand. load asks the stored callable for actions and inserts them at the
 * top on success, or appends an ErrorMenuItem on failure. Either way it then calls the optional
 * onLoad.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IDeferredPopupMenuManager;

public class DeferredPopupMenuManager extends SimplePopupMenuManager implements IDeferredPopupMenuManager {

	private Callable fCallable;

	public DeferredPopupMenuManager(Callable callable) {
		this.fCallable = callable;
	}

	@Override
	public void load(final OnLoad onLoad) {
		fCallable.call(new OnSuccess() {

			public void call(IAction[] actions) {
				addActionsAt(0, actions);
				if (onLoad != null) {
					onLoad.call();
				}
			}

		}, new OnError() {

			public void call(Object error) {
				addItem(new ErrorMenuItem());
				if (onLoad != null) {
					onLoad.call();
				}
			}

		});
	}
}
