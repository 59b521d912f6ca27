/*
 * Keeps a listenable list of ignore rules for a set of projects. `init` starts a new list and has
 * the default ignore provider visit the projects' shareables, and each visited batch is appended
 * through `visit`. `computeElements` hands out that list itself. The constructor listens to all
 * ignore manager events and replays each batch on the display thread. "ignore" events add rules
 * and "unignore" events remove them, notifying set listeners of each change.
 */
package com.ibm.team.internal.filesystem.ui.ignore;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreEvent;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreManager;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreRule;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;

public class IgnoresPatternQuery extends AbstractSetWithListeners<IgnoreRule> implements DefaultIgnoreProvider.IIgnoreVisitor {

	private enum IgnoreEventType { ADD, REMOVE, UNKNOWN }

	/**
	 * This exact list is returned by `computeElements`, and it is changed in place by both `visit`
	 * and the event handler.
	 */
	LinkedList<IgnoreRule> ignorePatterns = new LinkedList<IgnoreRule>();
	List<IProject> projectsToShare = null;
	final IgnoreManager ignoreManager;
	final DefaultIgnoreProvider ignoresProvider;
	final Display display;

	public IgnoresPatternQuery(Display display, IgnoreManager ignoreManager, final DefaultIgnoreProvider ignoresProvider) throws FileSystemException {
		this.display = display;
		this.ignoreManager = ignoreManager;
		this.ignoresProvider = ignoresProvider;
		// TODO: make filter smarter
		ignoreManager.addGenericListener(IIgnoreEvent.ALL_EVENTS, new IListener() {

			public void handleEvents(final List events) {
				// Events are replayed with `asyncExec`, so list changes and listener notifications
				// run on the display thread.
				display.asyncExec(new Runnable() {
					public void run() {
						onIgnoreEvents(events);
					}
				});
			}
		});
	}

	/**
	 * Replaces the list rather than clearing it. If `accept` fails, the error is logged and the
	 * list keeps whatever was visited before the failure.
	 */
	public void init(List<IProject> helper) {
		ignorePatterns = new LinkedList<IgnoreRule>();
		List<IShareable> roots = new ArrayList<IShareable>(helper.size());
		for (IProject project : helper) {
			roots.add(ShareablesUtil.getShareableWithoutSandbox(project));
		}
		try {
			ignoresProvider.accept(roots, this, null, null);
		} catch (FileSystemException e) {
			StatusUtil.log("com.ibm.team.filesystem.client", e); //$NON-NLS-1$
		}
	}

	// TODO move this function to ignore event
	private IgnoreEventType getEventType(IIgnoreEvent event) {
		// Any change type other than these three throws `RuntimeException`, which also stops the
		// rest of that event batch.
		if ("ignore".equals(event.getChangeType())) { //$NON-NLS-1$
			return IgnoreEventType.ADD;
		} else if ("unignore".equals(event.getChangeType())) { //$NON-NLS-1$
			return IgnoreEventType.REMOVE;
		} else if ("unknown".equals(event.getChangeType())) { //$NON-NLS-1$
			return IgnoreEventType.UNKNOWN;
		} else {
			throw new RuntimeException("Could not determine ignore mode for " + event.getChangeType()); //$NON-NLS-1$
		}
	}

	private void onIgnoreEvent(IIgnoreEvent event) {
		Collection<? extends IIgnoreProvider.IIgnoreRule> rules = event.getRules();
		IgnoreEventType mode = getEventType(event);

		// Every rule is cast to `IgnoreRule`. Removal goes by equals, and `fireRemoved` runs even
		// when the rule was not in the list. `UNKNOWN` logs an error for each rule and leaves the
		// list unchanged.
		for (IIgnoreProvider.IIgnoreRule rule : rules) {
			switch (mode) {
				case ADD:
					ignorePatterns.add((IgnoreRule) rule);
					fireAdded((IgnoreRule) rule);
					break;
				case REMOVE:
					ignorePatterns.remove(rule);
					fireRemoved((IgnoreRule) rule);
					break;
				default:
					StatusUtil.log("com.ibm.team.filesystem.ide.ui", IStatus.ERROR, "Don't know how to handle ignore event type " + mode); //$NON-NLS-1$ //$NON-NLS-2$
					break;
			}
		}
	}

	private void onIgnoreEvents(List<IIgnoreEvent> events) {
		for (IIgnoreEvent event : events) {
			onIgnoreEvent(event);
		}
	}

	/**
	 * Called back by the provider during `accept`, possibly more than once, with each batch
	 * appended in order.
	 */
	public void visit(Collection<IgnoreRule> rules) {
		this.ignorePatterns.addAll(rules);
	}

	@Override
	protected Collection<IgnoreRule> computeElements() {
		return ignorePatterns;
	}

}
