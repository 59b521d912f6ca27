/*
 * Tracks the viewer change still pending for one outline entry and folds successive requests into
 * one change. Two stable states, shown and hidden, answer each request (show, hide, update,
 * resort, refresh, remove) by wrapping themselves as the root of a transition object. A later
 * request can return the entry to that root, be merged into the pending transition, or replace it.
 * When changes are flushed, collectUpdates turns the pending transition into viewer runnables, and
 * getUpdatedState gives the stable state to keep afterwards. No operation changes a state in
 * place, so callers must keep the value each request returns.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * Class to model the state of an entry.
 */
abstract class EntryState {

	/**
	 * A new entry starts as a pending add over a hidden state, so its first flush adds it to the
	 * viewer. Calling hide before that flush goes straight back to a hidden state with nothing
	 * queued.
	 */
	public static final EntryState INITIAL = new ShowTransition(new HiddenState());

	/**
	 * Stable state with nothing pending: each request wraps this state as the root of a new
	 * transition, collectUpdates adds nothing, and getUpdatedState returns the state itself.
	 */
	private static abstract class AbstractState extends EntryState {

		protected AbstractState(boolean visible) {
			super(visible);
		}

		@Override
		public EntryState show() {
			return new ShowTransition(this);
		}

		@Override
		public EntryState hide() {
			return new HideTransition(this);
		}

		@Override
		public EntryState update(String[] properties) {
			return new UpdateTransition(this, properties);
		}

		@Override
		public EntryState resort() {
			return new ResortTransition(this);
		}
		
		@Override
		public EntryState refresh() {
			return new RefreshTransition(this);
		}
		
		@Override
		public EntryState remove() {
			return new RemoveTransition(this);
		}
		
		@Override
		public boolean hasUpdates() {
			return false;
		}
		
		@Override
		public void collectUpdates(OutlineModelViewer viewer, OutlineEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			
		}
		
		@Override
		public EntryState getUpdatedState() {
			return this;
		}
		
		@Override
		public boolean includesChildUpdates(OutlineEntry<?> entry) {
			return false;
		}
		
	}

	/**
	 * Singleton; show is a no-op here, while every other request starts a transition.
	 */
	private static class ShownState extends AbstractState {
		
		public static final ShownState INSTANCE = new ShownState();
		
		private ShownState() {
			super(true);
		}

		@Override
		public EntryState show() {
			return this;
		}
	}

	/**
	 * A hidden entry has nothing to repaint, so hide, update, resort and refresh return this state
	 * unchanged; show and remove still start transitions.
	 */
	private static class HiddenState extends AbstractState {
		public static final HiddenState INSTANCE = new HiddenState();

		private HiddenState() {
			super(false);
		}

		@Override
		public EntryState hide() {
			return this;
		}

		@Override
		public EntryState update(String[] properties) {
			return this;
		}

		@Override
		public EntryState resort() {
			return this;
		}
		
		@Override
		public EntryState refresh() {
			return this;
		}
	}

	/**
	 * A pending change over fRootState, the stable state from before it. A visible transition
	 * keeps a later show as it is and sends other requests to the root, so a pending update
	 * followed by hide becomes HideTransition(root) and the update is dropped. A hidden transition
	 * ignores update, resort and refresh and lets show restart from the root, so a hide over Shown
	 * followed by show returns Shown.
	 */
	private static abstract class AbstractStateTransition extends EntryState {
		
		protected final AbstractState fRootState;

		protected AbstractStateTransition(AbstractState rootState, boolean visible) {
			super(visible);
			fRootState= rootState;
		}

		@Override
		public EntryState show() {
			return isVisible() ? this : this.fRootState.show();
		}

		@Override
		public EntryState hide() {
			return !isVisible() ? this : this.fRootState.hide();
		}

		@Override
		public EntryState update(String[] properties) {
			return !isVisible() ? this : this.fRootState.update(properties);
		}

		@Override
		public EntryState resort() {
			return !isVisible() ? this : this.fRootState.resort();
		}

		@Override
		public EntryState refresh() {
			return !isVisible() ? this : this.fRootState.refresh();
		}

		/**
		 * Remove always restarts from the root, whatever is pending, so the removal replaces it.
		 */
		@Override
		public EntryState remove() {
			return this.fRootState.remove();
		}
		
		@Override
		public boolean hasUpdates() {
			return true;
		}
	}

	/**
	 * An add already draws the whole entry, so the update, resort and refresh overrides below
	 * leave it unchanged.
	 */
	private static class ShowTransition extends AbstractStateTransition {
		
		protected ShowTransition(AbstractState rootState) {
			super(rootState, true);
		}

		@Override
		public EntryState update(String[] properties) {
			return this;
		}

		@Override
		public EntryState resort() {
			return this;
		}
		
		@Override
		public EntryState refresh() {
			return this;
		}
		
		@Override
		public void collectUpdates(OutlineModelViewer viewer, OutlineEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			// The root entry is never added to the viewer: it can only be in the initial state
			// here, and it is refreshed instead.
			if (entry.isRootEntry()) {
				Assert.isTrue(this == EntryState.INITIAL);
				viewerUpdates.add(new RefreshEntryRunnable(viewer, entry));
			} else {
				viewerUpdates.add(new AddEntryRunnable(viewer, entry));
			}
		}
		
		@Override
		public EntryState getUpdatedState() {
			return ShownState.INSTANCE;
		}
		
		/**
		 * The add, like a hide, refresh or remove, covers the entry's children, while update and
		 * resort do not.
		 */
		@Override
		public boolean includesChildUpdates(OutlineEntry<?> entry) {
			return true;
		}
		
		@Override
		public boolean isAdd() {
			return true;
		}
	}

	private static class HideTransition extends AbstractStateTransition {
		protected HideTransition(AbstractState rootState) {
			super(rootState, false);
		}

		@Override
		public void collectUpdates(OutlineModelViewer viewer, OutlineEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			// Hide and remove both queue a RemoveEntryRunnable and differ only in its boolean
			// argument.
			viewerUpdates.add(new RemoveEntryRunnable(viewer, entry, true));
		}
		
		@Override
		public EntryState getUpdatedState() {
			return HiddenState.INSTANCE;
		}
		
		@Override
		public boolean includesChildUpdates(OutlineEntry<?> entry) {
			return true;
		}
	}

	private static class UpdateTransition extends AbstractStateTransition {
		
		/**
		 * Properties passed to UpdateEntryRunnable; may be null when an update without properties
		 * was requested or merged in.
		 */
		private final String[] fProperties;

		protected UpdateTransition(AbstractState rootState, String[] properties) {
			super(rootState, true);
			fProperties= properties;
		}

		@Override
		public EntryState update(String[] properties) {
			// When both sides name properties, the union is used, for example {a, b} then {b, c}
			// gives one update for a, b and c, in set order. If either side is null, the merged
			// update carries null.
			if (properties != null && fProperties != null) {
				// merge the properties of both transitions into one
				Set<String> mergedProperties= new HashSet<String>();
				for (String property : properties) {
					mergedProperties.add(property);
				}
				for (String property : fProperties) {
					mergedProperties.add(property);
				}
				// The call goes through the visible-transition path to root.update, which builds a
				// new UpdateTransition on the same root.
				return super.update(mergedProperties.toArray(new String[mergedProperties.size()]));
			} else {
				return super.update(null);
			}
		}

		/**
		 * An update followed by a resort is folded into a single refresh of the entry.
		 */
		@Override
		public EntryState resort() {
			return new RefreshTransition(this.fRootState);
		}
		
		@Override
		public void collectUpdates(OutlineModelViewer viewer, OutlineEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			viewerUpdates.add(new UpdateEntryRunnable(viewer, entry, fProperties));
		}
		
		@Override
		public EntryState getUpdatedState() {
			return ShownState.INSTANCE;
		}
		
		@Override
		public boolean includesChildUpdates(OutlineEntry<?> entry) {
			return false;
		}
	}

	private static class ResortTransition extends AbstractStateTransition {
		protected ResortTransition(AbstractState rootState) {
			super(rootState, true);
		}

		@Override
		public void collectUpdates(OutlineModelViewer viewer, OutlineEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			viewerUpdates.add(new ResortEntryRunnable(viewer, entry));
		}
		
		/**
		 * A resort followed by an update also becomes one refresh built on the same root.
		 */
		@Override
		public EntryState update(String[] properties) {
			return new RefreshTransition(this.fRootState);
		}
		
		@Override
		public EntryState resort() {
			return this;
		}
		
		@Override
		public EntryState getUpdatedState() {
			return ShownState.INSTANCE;
		}
		
		@Override
		public boolean includesChildUpdates(OutlineEntry<?> entry) {
			return false;
		}
	}

	private static class RefreshTransition extends AbstractStateTransition {
		protected RefreshTransition(AbstractState rootState) {
			super(rootState, true);
		}

		@Override
		public void collectUpdates(OutlineModelViewer viewer, OutlineEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			viewerUpdates.add(new RefreshEntryRunnable(viewer, entry));
		}
		
		/**
		 * A pending refresh already redraws the entry, so later updates and resorts add nothing.
		 */
		@Override
		public EntryState update(String[] properties) {
			return this;
		}
		
		@Override
		public EntryState resort() {
			return this;
		}
		
		@Override
		public EntryState getUpdatedState() {
			return ShownState.INSTANCE;
		}
		
		@Override
		public boolean includesChildUpdates(OutlineEntry<?> entry) {
			return true;
		}
	}

	private static class RemoveTransition extends AbstractStateTransition {
		
		protected RemoveTransition(AbstractState rootState) {
			super(rootState, false);
		}
		
		@Override
		public void collectUpdates(OutlineModelViewer viewer, OutlineEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			viewerUpdates.add(new RemoveEntryRunnable(viewer, entry, false));
		}
		
		@Override
		public EntryState getUpdatedState() {
			return HiddenState.INSTANCE;
		}
		
		@Override
		public boolean includesChildUpdates(OutlineEntry<?> entry) {
			return true;
		}
	}

	/**
	 * Fixed at construction. For a transition, this is the visibility the entry will have once the
	 * change is applied, and it decides how AbstractStateTransition routes later requests.
	 */
	private final boolean fIsVisible;

	protected EntryState(boolean visible) {
		this.fIsVisible= visible;
	}

	public boolean isVisible() {
		return this.fIsVisible;
	}

	public abstract EntryState show();

	public abstract EntryState hide();

	public abstract EntryState update(String[] properties);

	public abstract EntryState resort();
	
	public abstract EntryState refresh();
	
	public abstract EntryState remove();
	
	/**
	 * True only for transitions, which are exactly the states whose collectUpdates queues a
	 * runnable.
	 */
	public abstract boolean hasUpdates();
	
	/**
	 * True only for ShowTransition.
	 */
	public boolean isAdd() {
		return false;
	}
	
	public abstract void collectUpdates(OutlineModelViewer viewer, OutlineEntry<?> entry, List<IViewModelFunction> viewerUpdates);
	
	/**
	 * The stable state to keep once the collected runnables are applied: Shown after a show,
	 * update, resort or refresh, and Hidden after a hide or remove.
	 */
	public abstract EntryState getUpdatedState();
	
	/**
	 * Tells whether the runnable queued for this entry already covers pending changes in its
	 * children.
	 */
	public abstract boolean includesChildUpdates(OutlineEntry<?> entry);
}
