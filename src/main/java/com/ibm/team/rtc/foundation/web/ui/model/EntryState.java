/*
 * Models each view entry's pending change as an immutable state object, which callers replace with
 * the result of show, hide, update, resort, refresh or remove. Two stable singletons, shown and
 * hidden, sit beneath transition objects, and each transition wraps the stable state it started
 * from. A later request can therefore cancel or merge a pending change by going back to that root.
 * collectUpdates turns the current transition into viewer functions, and getUpdatedState gives the
 * stable state to keep once those functions have run.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;

import java.util.List;

abstract class EntryState extends DojoObject{

	/**
	 * Created lazily on the first INITIAL() call and then shared, so a state can be compared with
	 * INITIAL() by identity.
	 */
	private static EntryState fgInitial;

	/**
	 * A pending show over a fresh hidden state, not HiddenState.INSTANCE, so a new entry first
	 * reports an add.
	 */
	public static EntryState INITIAL() {
		if (fgInitial == null)
			fgInitial = new ShowTransition(new HiddenState());
		return fgInitial;
	}

	/**
	 * False for the hidden state and for the hide and remove transitions; true for every other
	 * state.
	 */
	private final boolean fIsVisible;

	protected EntryState(boolean isVisible) {
		fIsVisible = isVisible;
	}

	public boolean isVisible() {
		return fIsVisible;
	}

	public abstract EntryState show();

	public abstract EntryState hide();

	public abstract EntryState update(String[] properties);

	public abstract EntryState resort();

	public abstract EntryState refresh();

	public abstract EntryState remove();

	/**
	 * True for every transition and false for both stable states.
	 */
	public abstract boolean hasUpdates();

	public boolean isAdd() { return false; }
	public boolean isRemove() { return false; }

	/**
	 * Each transition appends exactly one viewer function; stable states append none.
	 */
	public abstract void collectUpdates(IViewModelViewer viewer, ViewEntry<?> entry, List<IViewModelFunction> viewerUpdates);

	/**
	 * Shown after a show, update, resort or refresh transition, hidden after hide or remove, and
	 * the state itself when it is already stable.
	 */
	public abstract EntryState getUpdatedState();

	/**
	 * True for the show, hide, refresh and remove transitions; false for update, resort and both
	 * stable states.
	 */
	public abstract boolean includesChildUpdates(ViewEntry<?> entry);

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
	 * A hidden entry ignores hide, update, resort and refresh, so only show and remove create
	 * transitions from it.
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
	 * By default each request wraps this stable state in a new transition, so the transition
	 * remembers where it began.
	 */
	private static abstract class AbstractState extends EntryState {
		protected AbstractState(boolean isVisible) {
			super(isVisible);
		}

		public EntryState show() {
			return new ShowTransition(this);
		}

		public EntryState hide() {
			return new HideTransition(this);
		}

		public EntryState update(String[] properties) {
			return new UpdateTransition(this, properties);
		}

		public EntryState resort() {
			return new ResortTransition(this);
		}

		public EntryState refresh() {
			return new RefreshTransition(this);
		}

		public EntryState remove() {
			return new RemoveTransition(this);
		}

		public boolean hasUpdates() {
			return false;
		}

		public void collectUpdates(IViewModelViewer viewer, ViewEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			// No-op
		}

		public EntryState getUpdatedState() {
			return this;
		}

		public boolean includesChildUpdates(ViewEntry<?> entry) {
			return false;
		}
	}

	/**
	 * Requests that do not fit the pending change are rebuilt from fRootState, which drops that
	 * change instead of stacking a new one on it.
	 */
	private static abstract class AbstractStateTransition extends EntryState {
		protected final AbstractState fRootState;

		protected AbstractStateTransition(AbstractState rootState, boolean isVisible) {
			super(isVisible);
			fRootState = rootState;
		}

		/**
		 * Example: a hide pending over the shown state is not visible, so show() calls
		 * ShownState.show(), which returns the shown state and cancels the hide.
		 */
		public EntryState show() {
			return isVisible() ? this : fRootState.show();
		}

		/**
		 * Likewise, a pending add over the hidden state answers hide() with HiddenState.hide(),
		 * which drops the add.
		 */
		public EntryState hide() {
			return (!isVisible()) ? this : fRootState.hide();
		}

		/**
		 * This and the two methods below keep the transition unchanged when the entry is hidden or
		 * removed, so those requests are ignored.
		 */
		public EntryState update(String[] properties) {
			return (!isVisible()) ? this : fRootState.update(properties);
		}

		public EntryState resort() {
			return (!isVisible()) ? this : fRootState.resort();
		}

		public EntryState refresh() {
			return (!isVisible()) ? this : fRootState.refresh();
		}

		/**
		 * Any pending change is replaced by a removal from the root state.
		 */
		public EntryState remove() {
			return fRootState.remove();
		}

		public boolean hasUpdates() {
			return true;
		}
	}

	private static class ShowTransition extends AbstractStateTransition {
		protected ShowTransition(AbstractState rootState) {
			super(rootState, true);
		}

		/**
		 * A pending add absorbs later updates, resorts and refreshes by returning itself.
		 */
		public EntryState update(String[] properties) {
			return this;
		}

		public EntryState resort() {
			return this;
		}

		public EntryState refresh() {
			return this;
		}

		public void collectUpdates(IViewModelViewer viewer, ViewEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			// A root entry is refreshed; any other entry is added to the viewer.
			if (entry.isRootEntry()) {
				assert this == INITIAL(); // Only at the initial state a root
				// entry can be in a show state and
				// reach this point
				viewerUpdates.add(ViewerUpdater.getRefreshEntryRunnable(viewer, entry));
			} else
				viewerUpdates.add(ViewerUpdater.getAddEntryRunnable(viewer, entry));
		}

		public EntryState getUpdatedState() {
			return ShownState.INSTANCE;
		}

		public boolean includesChildUpdates(ViewEntry<?> entry) {
			return true;
		}

		public boolean isAdd() { return true; }
	}

	private static class HideTransition extends AbstractStateTransition {
		protected HideTransition(AbstractState rootState) {
			super(rootState, false);
		}

		/**
		 * Passes true as the last argument, whereas RemoveTransition passes false to the same
		 * call.
		 */
		public void collectUpdates(IViewModelViewer viewer, ViewEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			viewerUpdates.add(ViewerUpdater.getRemoveEntryRunnable(viewer, entry, Boolean.valueOf(true)));
		}

		public EntryState getUpdatedState() {
			return HiddenState.INSTANCE;
		}

		public boolean includesChildUpdates(ViewEntry<?> entry) {
			return true;
		}

		public boolean isRemove() { return true; }

	}

	private static class UpdateTransition extends AbstractStateTransition {
		private final String[] fProperties;

		protected UpdateTransition(AbstractState rootState, String[] properties) {
			super(rootState, true);
			fProperties = properties;
		}

		/**
		 * Merges the pending and new property names through a set so that each name appears once;
		 * {a, b} followed by {b, c} gives a, b and c. If either array is null, the new update
		 * carries null.
		 */
		public EntryState update(String[] properties) {
			if (properties != null && fProperties != null) {
				final JSSet mergedProperties = new JSSet();
				for (final String property : properties)
					mergedProperties.add(property);
				for (final String property : fProperties)
					mergedProperties.add(property);
				return super.update(mergedProperties.keys());
			}
			return super.update(null);
		}

		/**
		 * An update followed by a resort becomes a refresh of the root.
		 */
		public EntryState resort() {
			return new RefreshTransition(fRootState);
		}

		public void collectUpdates(IViewModelViewer viewer, ViewEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			viewerUpdates.add(ViewerUpdater.getUpdateEntryRunnable(viewer, entry, fProperties));
		}

		public EntryState getUpdatedState() {
			return ShownState.INSTANCE;
		}

		public boolean includesChildUpdates(ViewEntry<?> entry) {
			return false;
		}

	}

	private static class ResortTransition extends AbstractStateTransition {
		protected ResortTransition(AbstractState rootState) {
			super(rootState, true);
		}

		public void collectUpdates(IViewModelViewer viewer, ViewEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			viewerUpdates.add(ViewerUpdater.getResortEntryRunnable(viewer, entry));
		}

		/**
		 * A resort followed by an update also becomes a refresh.
		 */
		public EntryState update(String[] properties) {
			return new RefreshTransition(fRootState);
		}

		public EntryState resort() {
			return this;
		}

		public EntryState getUpdatedState() {
			return ShownState.INSTANCE;
		}

		public boolean includesChildUpdates(ViewEntry<?> entry) {
			return false;
		}
	}

	/**
	 * Absorbs further updates and resorts by returning itself.
	 */
	private static class RefreshTransition extends AbstractStateTransition {
		protected RefreshTransition(AbstractState rootState) {
			super(rootState, true);
		}

		public void collectUpdates(IViewModelViewer viewer, ViewEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			viewerUpdates.add(ViewerUpdater.getRefreshEntryRunnable(viewer, entry));
		}

		public EntryState update(String[] properties) {
			return this;
		}

		public EntryState resort() {
			return this;
		}

		public EntryState getUpdatedState() {
			return ShownState.INSTANCE;
		}

		public boolean includesChildUpdates(ViewEntry<?> entry) {
			return true;
		}
	}

	/**
	 * Not visible, so show() rebuilds from the root, while update, resort and refresh are ignored.
	 */
	private static class RemoveTransition extends AbstractStateTransition {
		protected RemoveTransition(AbstractState rootState) {
			super(rootState, false);
		}

		public void collectUpdates(IViewModelViewer viewer, ViewEntry<?> entry, List<IViewModelFunction> viewerUpdates) {
			viewerUpdates.add(ViewerUpdater.getRemoveEntryRunnable(viewer, entry, Boolean.valueOf(false)));
		}

		public EntryState getUpdatedState() {
			return HiddenState.INSTANCE;
		}

		public boolean includesChildUpdates(ViewEntry<?> entry) {
			return true;
		}

		public boolean isRemove() { return true; }

	}
}
