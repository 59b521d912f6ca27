package com.ibm.team.feed.core;

import com.ibm.team.feed.core.internal.EventDispatcher;
import com.ibm.team.feed.core.internal.FeedCorePlugin;
import com.ibm.team.feed.core.internal.LoadManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.Channels;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.feed.core.model.FeedModel;
import com.ibm.team.feed.core.model.FeedPackage;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.feed.core.model.internal.ChannelImpl;
import com.ibm.team.foundation.rcp.core.internal.EMFStorageHelper;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * Holds the subscribed channels and their news, stored with the feed model in the feed plug-in's
 * state, loads them through the {@link LoadManager} and tells the listeners of new, changed and
 * removed news and of added, removed, edited and loading channels. Temporary channels and
 * predefined channels are kept for this session only.
 */
public class FeedManager {

    /** Changes are written this long after the last one, so a burst of changes is stored once. */
    private static final long STORE_DELAY = 1000;

    private static FeedManager fgDefault;

    private final URI fStorageURI;
    private final FeedModel fModel;
    private final Object fLock = new Object();
    private final LoadManager fLoadManager;
    private final EventDispatcher fDispatcher = new EventDispatcher(Messages.FeedManager_HAS_NEW_NEWS);

    private final List<INewsManagerListener> fNewsManagerListeners = new CopyOnWriteArrayList<INewsManagerListener>();
    private final List<IChannelListener> fChannelListeners = new CopyOnWriteArrayList<IChannelListener>();
    private final List<INewsListener> fNewsListeners = new CopyOnWriteArrayList<INewsListener>();
    private final Map<Channel, List<INewsListener>> fChannelNewsListeners = new HashMap<Channel, List<INewsListener>>();
    private final List<TempChannel> fTempChannels = new ArrayList<TempChannel>();
    private final Map<String, Channel> fPredefinedChannels = new HashMap<String, Channel>();
    private long fNextTempId;

    private final Job fStoreJob = new Job(Messages.FeedManager_DEFERRED_STORING) {
        protected IStatus run(IProgressMonitor monitor) {
            store();
            return Status.OK_STATUS;
        }
    };

    /**
     * @return the feed manager of this session, reading the stored channels when first asked for
     */
    public static synchronized FeedManager getDefault() {
        if (fgDefault == null) {
            fgDefault = new FeedManager(EMFStorageHelper.getModelURI(FeedCorePlugin.PLUGIN_ID));
        }
        return fgDefault;
    }

    /**
     * Stops all loads and stores the channels. The loads that end meanwhile still reach this
     * manager through {@link #getDefault()}; the next one after it reads the channels again.
     */
    public static void shutdown() {
        FeedManager manager;
        synchronized (FeedManager.class) {
            manager = fgDefault;
        }
        if (manager != null) {
            manager.dispose();
            synchronized (FeedManager.class) {
                if (fgDefault == manager) {
                    fgDefault = null;
                }
            }
        }
    }

    static synchronized void setDefault(FeedManager manager) {
        fgDefault = manager;
    }

    FeedManager(URI storageURI) {
        fStorageURI = storageURI;
        // The model's package is registered when first used; reading the stored model needs it.
        FeedPackage.eINSTANCE.eClass();
        EObject stored = storageURI == null ? null : EMFStorageHelper.loadModel(storageURI);
        if (stored instanceof FeedModel) {
            fModel = (FeedModel) stored;
        } else {
            fModel = FeedFactory.eINSTANCE.createFeedModel();
        }
        if (fModel.getChannels() == null) {
            fModel.setChannels(FeedFactory.eINSTANCE.createChannels());
        }
        for (Channel channel : getChannels()) {
            countUnread(channel);
        }
        fStoreJob.setSystem(true);
        fLoadManager = new LoadManager(this);
    }

    private void dispose() {
        fLoadManager.dispose();
        fStoreJob.cancel();
        store();
    }

    private List channelList() {
        Channels channels = fModel.getChannels();
        return channels.getInternalContents();
    }

    /**
     * @return the subscribed channels, in the order they were added
     */
    public Channel[] getChannels() {
        synchronized (fLock) {
            List list = channelList();
            return (Channel[]) list.toArray(new Channel[list.size()]);
        }
    }

    /**
     * @return the subscribed channel with this URL, else a temporary one, else null
     */
    public Channel getChannel(String url) {
        if (url == null) {
            return null;
        }
        synchronized (fLock) {
            for (Object next : channelList()) {
                if (url.equals(((Channel) next).getUrl())) {
                    return (Channel) next;
                }
            }
            for (TempChannel temp : fTempChannels) {
                if (url.equals(temp.getUrl())) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * @return the subscribed channel whose previous URL is this one (its URL changed since), or
     *         null
     */
    public Channel getChannelWithPreviousUrl(String url) {
        if (url == null) {
            return null;
        }
        synchronized (fLock) {
            for (Object next : channelList()) {
                if (url.equals(((Channel) next).getPreviousURL())) {
                    return (Channel) next;
                }
            }
        }
        return null;
    }

    /**
     * Subscribes the channel; nothing is done when a channel with its URL is subscribed.
     */
    public void addChannel(Channel channel) {
        synchronized (fLock) {
            if (channelList().contains(channel)) {
                return;
            }
            channelList().add(channel);
        }
        countUnread(channel);
        scheduleStore();
        final ChannelEvent event = new ChannelEvent(channel);
        for (final INewsManagerListener listener : fNewsManagerListeners) {
            dispatch(new Runnable() {
                public void run() {
                    listener.channelAdded(event);
                }
            });
        }
    }

    /**
     * Unsubscribes the channel; its loads are cancelled and its news listeners dropped.
     */
    public void removeChannel(Channel channel) {
        synchronized (fLock) {
            if (!channelList().remove(channel)) {
                return;
            }
            fChannelNewsListeners.remove(channel);
        }
        fLoadManager.cancelChannel(channel);
        scheduleStore();
        final ChannelEvent event = new ChannelEvent(channel);
        for (final INewsManagerListener listener : fNewsManagerListeners) {
            dispatch(new Runnable() {
                public void run() {
                    listener.channelRemoved(event);
                }
            });
        }
    }

    /**
     * Registers the channel as the predefined channel of the key, for this session only; a
     * channel registered before under the same key is replaced.
     */
    public void registerPredefinedChannel(Channel channel, String key) {
        synchronized (fLock) {
            fPredefinedChannels.put(key, channel);
        }
    }

    /**
     * Adds a channel that is not subscribed, for this session only: the subscribed channel of
     * this URL where there is one, else a new channel with the label as its title.
     */
    public TempChannel addTempChannel(URL url, String label) {
        Channel channel = getChannel(url.toString());
        if (channel instanceof TempChannel) {
            channel = ((TempChannel) channel).getChannel();
        }
        if (channel == null) {
            channel = FeedFactory.eINSTANCE.createChannel();
            channel.setUrl(url.toString());
            channel.setTitle(label);
        }
        synchronized (fLock) {
            TempChannel temp = new TempChannel(channel, fNextTempId++);
            fTempChannels.add(temp);
            return temp;
        }
    }

    /**
     * Drops the temporary channel; the loads of its channel stop when no subscription or other
     * temporary channel holds it.
     */
    public void removeTempChannel(TempChannel channel) {
        boolean held;
        synchronized (fLock) {
            for (int i = 0; i < fTempChannels.size(); i++) {
                if (fTempChannels.get(i) == channel) {
                    fTempChannels.remove(i);
                    break;
                }
            }
            held = channelList().contains(channel.getChannel()) || fTempChannels.contains(channel);
        }
        if (!held) {
            fLoadManager.cancelChannel(channel);
        }
    }

    /**
     * Loads each subscribed channel; an explicit load also reaches feeds that failed to
     * authenticate before.
     */
    public void loadNews(boolean explicitRefresh) {
        for (Channel channel : getChannels()) {
            if (explicitRefresh) {
                channel.setExplicitRefresh(true);
            }
            loadNews(channel);
        }
    }

    public void loadNews(Channel channel) {
        fLoadManager.loadChannel(channel);
    }

    /**
     * Adds the loaded items that the channel does not hold yet (deleted items are still held, so
     * they do not come back), drops the oldest items past the channel's item and age limits that
     * the feed no longer carries, and tells the listeners.
     */
    public void addNews(Channel channel, NewsItem[] items) {
        List<NewsItem> added = new ArrayList<NewsItem>();
        List<NewsItem> removed;
        synchronized (fLock) {
            for (NewsItem item : items) {
                if (!channel.contains(item) && !added.contains(item)) {
                    added.add(item);
                }
            }
            for (NewsItem item : added) {
                channel.addNewsItem(item);
            }
            removed = trim(channel, Arrays.asList(items));
        }
        countUnread(channel);
        if (!added.isEmpty() || !removed.isEmpty()) {
            scheduleStore();
        }
        if (!added.isEmpty()) {
            NewsEvent event = new NewsEvent(channel);
            event.setAddedNews(added.toArray(new NewsItem[added.size()]));
            fireNewsEvent(event, 0);
        }
        if (!removed.isEmpty()) {
            NewsEvent event = new NewsEvent(channel);
            event.setRemovedNews(removed.toArray(new NewsItem[removed.size()]));
            fireNewsEvent(event, 2);
        }
    }

    private List<NewsItem> trim(Channel channel, List<NewsItem> loaded) {
        List<NewsItem> old = new ArrayList<NewsItem>();
        for (NewsItem item : channel.getAllItems()) {
            if (!loaded.contains(item)) {
                old.add(item);
            }
        }
        // oldest first
        Collections.sort(old, new Comparator<NewsItem>() {
            public int compare(NewsItem a, NewsItem b) {
                return Long.compare(time(a), time(b));
            }
        });
        List<NewsItem> removed = new ArrayList<NewsItem>();
        long ageLimit = channel.getAgeLimit();
        long oldest = System.currentTimeMillis() - ageLimit;
        int excess = channel.getItemLimit() > 0 ? channel.getAllItems().length - channel.getItemLimit() : 0;
        for (NewsItem item : old) {
            if (excess > 0 || (ageLimit >= 0 && time(item) < oldest)) {
                channel.removeNewsItem(item);
                excess--;
                if (!item.isDeleted()) {
                    removed.add(item);
                }
            }
        }
        return removed;
    }

    private static long time(NewsItem item) {
        Date date = item.getReceiveDate() != null ? item.getReceiveDate() : item.getPublishDate();
        return date == null ? 0 : date.getTime();
    }

    public void setRead(NewsItem item, boolean read) {
        setRead(new NewsItem[] { item }, read);
    }

    /**
     * Marks the items read or unread and tells the listeners of each channel of those that
     * changed.
     */
    public void setRead(NewsItem[] items, boolean read) {
        Map<Channel, List<NewsItem>> changed = new LinkedHashMap<Channel, List<NewsItem>>();
        for (NewsItem item : items) {
            if (item.isIsRead() != read) {
                item.setIsRead(read);
                add(changed, item);
            }
        }
        for (Map.Entry<Channel, List<NewsItem>> entry : changed.entrySet()) {
            if (entry.getKey() != null) {
                countUnread(entry.getKey());
            }
            NewsEvent event = new NewsEvent(entry.getKey());
            event.setChangedNews(entry.getValue().toArray(new NewsItem[entry.getValue().size()]));
            fireNewsEvent(event, 1);
        }
        if (!changed.isEmpty()) {
            scheduleStore();
        }
    }

    private static void add(Map<Channel, List<NewsItem>> map, NewsItem item) {
        List<NewsItem> list = map.get(item.getChannel());
        if (list == null) {
            list = new ArrayList<NewsItem>();
            map.put(item.getChannel(), list);
        }
        list.add(item);
    }

    private static void countUnread(Channel channel) {
        Channel inner = channel instanceof TempChannel ? ((TempChannel) channel).getChannel() : channel;
        if (inner instanceof ChannelImpl) {
            int unread = 0;
            for (NewsItem item : inner.getItems()) {
                if (!item.isIsRead()) {
                    unread++;
                }
            }
            ((ChannelImpl) inner).setUnreadCount(unread);
        }
    }

    public void addNewsManagerListener(INewsManagerListener listener) {
        fNewsManagerListeners.add(listener);
    }

    public void removeNewsManagerListener(INewsManagerListener listener) {
        fNewsManagerListeners.remove(listener);
    }

    public void addChannelListener(IChannelListener listener) {
        fChannelListeners.add(listener);
    }

    public void removeChannelListener(IChannelListener listener) {
        fChannelListeners.remove(listener);
    }

    /**
     * Listens to the news of all channels.
     */
    public void addNewsListener(INewsListener listener) {
        fNewsListeners.add(listener);
    }

    public void removeNewsListener(INewsListener listener) {
        fNewsListeners.remove(listener);
    }

    /**
     * Listens to the news of one channel.
     */
    public void addNewsListener(Channel channel, INewsListener listener) {
        synchronized (fLock) {
            List<INewsListener> listeners = fChannelNewsListeners.get(channel);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<INewsListener>();
                fChannelNewsListeners.put(channel, listeners);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeNewsListener(Channel channel, INewsListener listener) {
        synchronized (fLock) {
            List<INewsListener> listeners = fChannelNewsListeners.get(channel);
            if (listeners != null) {
                listeners.remove(listener);
                if (listeners.isEmpty()) {
                    fChannelNewsListeners.remove(channel);
                }
            }
        }
    }

    /**
     * Tells the channel listeners that a channel was edited, and stores the change.
     */
    public void fireChannelEditedEvent(final ChannelEvent event) {
        scheduleStore();
        for (final IChannelListener listener : fChannelListeners) {
            dispatch(new Runnable() {
                public void run() {
                    listener.channelEdited(event);
                }
            });
        }
    }

    /**
     * Tells the channel listeners that a channel started or stopped loading, or its error changed.
     */
    public void fireChannelStatusChangedEvent(final ChannelEvent event) {
        for (final IChannelListener listener : fChannelListeners) {
            dispatch(new Runnable() {
                public void run() {
                    listener.channelStatusChanged(event);
                }
            });
        }
    }

    /**
     * @param kind 0 received, 1 state changed, 2 removed
     */
    private void fireNewsEvent(final NewsEvent event, final int kind) {
        Collection<INewsListener> listeners = new ArrayList<INewsListener>(fNewsListeners);
        synchronized (fLock) {
            List<INewsListener> ofChannel = event.getChannel() == null ? null : fChannelNewsListeners.get(event.getChannel());
            if (ofChannel != null) {
                listeners.addAll(ofChannel);
            }
        }
        for (final INewsListener listener : listeners) {
            dispatch(new Runnable() {
                public void run() {
                    if (kind == 0) {
                        listener.newsReceived(event);
                    } else if (kind == 1) {
                        listener.newsStateChanged(event);
                    } else {
                        listener.newsRemoved(event);
                    }
                }
            });
        }
    }

    private void dispatch(final Runnable runnable) {
        fDispatcher.add(new ISafeRunnable() {
            public void handleException(Throwable exception) {
                log(exception);
            }

            public void run() throws Exception {
                runnable.run();
            }
        });
    }

    private void scheduleStore() {
        fStoreJob.schedule(STORE_DELAY);
    }

    /**
     * Writes the subscribed channels with their news.
     */
    void store() {
        if (fStorageURI == null) {
            return;
        }
        synchronized (fLock) {
            try {
                EMFStorageHelper.storeModel(fStorageURI, (EObject) fModel);
            } catch (IOException e) {
                log(e);
            }
        }
    }

    private static void log(Throwable t) {
        FeedCorePlugin plugin = FeedCorePlugin.getDefault();
        if (plugin != null) {
            plugin.log(t);
        }
    }
}
