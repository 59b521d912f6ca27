/*
 * Holds the settings of one dashboard feed section: preferred filter ids, the preferred sorter id,
 * mark-as-read options and delay, and a channel manager that tracks selected channels. The hover,
 * focus, delay and sorter setters store their value and then notify the registered
 * FeedSectionStateListener objects, and channel selection changes notify them too. The slide-out
 * setter and setChannelManager notify no one. Filter id changes are reported separately, through
 * the NotifyingFilterSet's own listeners. The copy constructor builds a separate state with its
 * own channel manager, filter set and an empty listener list.
 */
package com.ibm.team.feed.ui.internal.dashboard;

import com.ibm.team.feed.core.internal.ChannelManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.ui.internal.FeedUIPlugin;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.NotifyingFilterSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;

class FeedSectionState {
    private final ItemViewUIConfigurer fConfigurer;

    /**
     * Filter ids live in a NotifyingFilterSet, whose own listeners (added through
     * addFilterSelectionChangedListener) are separate from fListeners.
     */
    private final NotifyingFilterSet fPreferredFilterIds;

    /**
     * Stays null until set; the first constructor does not assign it.
     */
    private String fPreferredSorterId;

    private boolean fEnableMarkReadOnHover;
    private boolean fEnableMarkReadOnFocus;
    private boolean fEnableMarkReadOnSlideout;

    private int fMarkReadAfter;  // milliseconds to mark news item as read
    /**
     * Not final, because setChannelManager can replace it. changeChannelSelection always acts on
     * whichever manager is current.
     */
    private ChannelManager fChannelManager;
    /**
     * Holds FeedSectionStateListener objects only; each fire method casts every entry to that
     * type.
     */
    private final ListenerList fListeners;
    /**
     * Base class with empty callbacks, so a listener overrides only the events it needs. Each
     * callback receives the value that was just stored.
     */
    public static class FeedSectionStateListener {
        public void preferredSorterIdChanged(String newState) {
            // by default nothing to do
        }
        
        public void enableMarkReadOnHoverChanged(boolean newState) {
            // by default nothing to do
        }
        
        public void enableMarkReadOnFocusChanged(boolean newState) {
            // by default nothing to do
        }
        
        public void markReadAfterChanged(int newState) {
            // by default nothing to do            
        }

        public void channelSelectionChanged(Channel channel, boolean selected) {
            // by default nothing to do
        }
    }

    /**
     * Starts with all three mark-read options off, a null sorter id, an empty filter set and a new
     * channel manager.
     */
    public FeedSectionState(ItemViewUIConfigurer configurer) {
        fConfigurer = configurer;
        fPreferredFilterIds = new NotifyingFilterSet();
        fChannelManager = new ChannelManager();
        fEnableMarkReadOnHover = false;
        fEnableMarkReadOnFocus = false;
        fEnableMarkReadOnSlideout = false;
        // Default delay of 2000, that is, two seconds before an item is marked read.
        fMarkReadAfter = 2000;
        fListeners = new ListenerList();
    }

    /**
     * Copy constructor. The source's selected channel URLs are reselected one by one on a new
     * ChannelManager rather than sharing the source's manager object. Filter ids are copied into a
     * new set; each entry is cast to String, so a non-String id throws ClassCastException. Neither
     * filter listeners nor state listeners are carried over.
     */
    public FeedSectionState(FeedSectionState state) {
        fConfigurer = state.getConfigurer();
        fChannelManager = new ChannelManager();
        HashSet<String> selectedChannelUrls = state.getChannelManager().getSelectedChannelUrls();
        for (String selectedChannelUrl : selectedChannelUrls) {
            fChannelManager.selectChannel(selectedChannelUrl);
        }
        fPreferredSorterId = state.getPreferredSorterId();
        fEnableMarkReadOnFocus = state.isEnableMarkReadOnFocus();
        fEnableMarkReadOnHover = state.isEnableMarkReadOnHover();
        fEnableMarkReadOnSlideout = state.isEnableMarkReadOnSlideout();
        fMarkReadAfter = state.getMarkReadAfter();
        
        fPreferredFilterIds = new NotifyingFilterSet();
        Set preferredFilterIds = state.getPreferredFilterIds();
        for (Iterator iterator = preferredFilterIds.iterator(); iterator.hasNext();) {
            String id = (String) iterator.next();
            fPreferredFilterIds.add(id);
        }
        fListeners = new ListenerList();
    }

    /**
     * Returns the live filter set, not a copy, so changes made through it alter this state
     * directly.
     */
    public Set getPreferredFilterIds() {
        return fPreferredFilterIds;
    }

    public boolean isEnableMarkReadOnHover() {
        return fEnableMarkReadOnHover;
    }

    public void setEnableMarkReadOnHover(boolean enableMarkReadOnHover) {
        fEnableMarkReadOnHover = enableMarkReadOnHover;
        fireEnableMarkReadOnHoverChanged();
    }

    public boolean isEnableMarkReadOnFocus() {
        return fEnableMarkReadOnFocus;
    }

    public void setEnableMarkReadOnFocus(boolean enableMarkReadOnFocus) {
        fEnableMarkReadOnFocus = enableMarkReadOnFocus;
        fireEnableMarkReadOnFocusChanged();
    }
	
	/**
	 * Unlike the other mark-read setters, this one fires no listener event.
	 */
	public void setEnableMarkReadOnSlideout(boolean enableMarkReadOnSlideout) {
		fEnableMarkReadOnSlideout = enableMarkReadOnSlideout;
	}
	
	public boolean isEnableMarkReadOnSlideout() {
		return fEnableMarkReadOnSlideout;
	}

    public int getMarkReadAfter() {
        return fMarkReadAfter;
    }

    /**
     * No range check: any int, including zero or a negative value, is stored and passed to
     * listeners.
     */
    public void setMarkReadAfter(int markReadAfter) {
        fMarkReadAfter = markReadAfter;
        fireMarkReadAfterChanged();
    }

    public String getPreferredSorterId() {
        return fPreferredSorterId;
    }

    public void setPreferredSorterId(String preferredSorterId) {
        fPreferredSorterId = preferredSorterId;
        firePreferredSorterIdChanged();
    }

    public ItemViewUIConfigurer getConfigurer() {
        return fConfigurer;
    }

    public ChannelManager getChannelManager() {
        return fChannelManager;
    }

    /**
     * Replaces the manager without telling listeners. The copy constructor and later selection
     * calls use whatever manager is current.
     */
    public void setChannelManager(ChannelManager channelManager) {
        fChannelManager = channelManager;
    }

    public void addFilterSelectionChangedListener(NotifyingFilterSet.IFilterSelectionChangedListener listener) {
        fPreferredFilterIds.addFilterSelectionChangedListener(listener);
    }

    public void removeFilterSelectionChangedListener(NotifyingFilterSet.IFilterSelectionChangedListener listener) {
        fPreferredFilterIds.removeFilterSelectionChangeListener(listener);
    }

    public void addFeedSectionStateListener(FeedSectionStateListener listener) {
        fListeners.add(listener);
    }

    public void removeFeedSectionStateListener(FeedSectionStateListener listener) {
        fListeners.remove(listener);
    }

    /**
     * Every fire method follows this pattern. It takes a snapshot of the listener array, so adding
     * or removing a listener during notification does not affect the current loop. It reads the
     * field when run, passing the current value. The whole loop runs inside one SafeRunner call,
     * so if one listener throws, the error is logged and the remaining listeners are skipped for
     * that event.
     */
    private void firePreferredSorterIdChanged() {
        SafeRunner.run(new ISafeRunnable() {
            public void handleException(Throwable exception) {
                FeedUIPlugin.getDefault().log(new Status(IStatus.ERROR, "com.ibm.team.feed.ui", "Error while fireing preferred sorter id changed", exception)); //$NON-NLS-1$ //$NON-NLS-2$
            }

            public void run() throws Exception {
                Object[] listeners = fListeners.getListeners();
                for (Object l : listeners) {
                    FeedSectionStateListener listener = (FeedSectionStateListener) l;
                    listener.preferredSorterIdChanged(fPreferredSorterId);
                }
            }
        });
    }

    private void fireEnableMarkReadOnHoverChanged() {
        SafeRunner.run(new ISafeRunnable() {
            public void handleException(Throwable exception) {
                FeedUIPlugin.getDefault().log(new Status(IStatus.ERROR, "com.ibm.team.feed.ui", "Error while firing enable mark read on hover changed", exception)); //$NON-NLS-1$ //$NON-NLS-2$
            }

            public void run() throws Exception {
                Object[] listeners = fListeners.getListeners();
                for (Object l : listeners) {
                    FeedSectionStateListener listener = (FeedSectionStateListener) l;
                    listener.enableMarkReadOnHoverChanged(fEnableMarkReadOnHover);
                }
            }
        });
    }

    private void fireEnableMarkReadOnFocusChanged() {
        SafeRunner.run(new ISafeRunnable() {
            public void handleException(Throwable exception) {
                FeedUIPlugin.getDefault().log(new Status(IStatus.ERROR, "com.ibm.team.feed.ui", "Error while firing enable mark read on focus changed", exception)); //$NON-NLS-1$ //$NON-NLS-2$
            }

            public void run() throws Exception {
                Object[] listeners = fListeners.getListeners();
                for (Object l : listeners) {
                    FeedSectionStateListener listener = (FeedSectionStateListener) l;
                    listener.enableMarkReadOnFocusChanged(fEnableMarkReadOnFocus);
                }
            }
        });
    }

    private void fireMarkReadAfterChanged() {
        SafeRunner.run(new ISafeRunnable() {
            public void handleException(Throwable exception) {
                FeedUIPlugin.getDefault().log(new Status(IStatus.ERROR, "com.ibm.team.feed.ui", "Error while firing mark read after changed", exception)); //$NON-NLS-1$ //$NON-NLS-2$
            }

            public void run() throws Exception {
                Object[] listeners = fListeners.getListeners();
                for (Object l : listeners) {
                    FeedSectionStateListener listener = (FeedSectionStateListener) l;
                    listener.markReadAfterChanged(fMarkReadAfter);
                }
            }
        });
    }

    /**
     * The parameters are final so the anonymous runnable can capture them.
     */
    private void fireChannelSelectionChanged(final Channel channel, final boolean selected) {
        SafeRunner.run(new ISafeRunnable() {
            public void handleException(Throwable exception) {
                FeedUIPlugin.getDefault().log(new Status(IStatus.ERROR, "com.ibm.team.feed.ui", "Error while firing channel selection changed", exception)); //$NON-NLS-1$ //$NON-NLS-2$
            }

            public void run() throws Exception {
                Object[] listeners = fListeners.getListeners();
                for (Object l : listeners) {
                    FeedSectionStateListener listener = (FeedSectionStateListener) l;
                    listener.channelSelectionChanged(channel, selected);
                }
            }
        });
    }

    /**
     * The manager is updated before listeners are notified, so a listener that queries the manager
     * already sees the new selection.
     */
    public void changeChannelSelection(Channel channel, boolean isSelected) {
        if (isSelected) {
            fChannelManager.selectChannel(channel);
        }
        else {
            fChannelManager.deselectChannel(channel);
        }

        fireChannelSelectionChanged(channel, isSelected);
    }
}
