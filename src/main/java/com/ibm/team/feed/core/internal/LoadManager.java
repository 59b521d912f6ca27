/*
 * Downloads feed channels in background Eclipse jobs and turns each parsed entry into a model item
 * that is handed to the feed manager. loadChannel cancels any job tagged with the channel, then
 * builds and schedules a new one. Each run parses through a cached per-channel FeedCreator, then
 * updates the title, custom fields, news and last error, and reschedules itself from the channel's
 * update interval. A scheduling rule and a job-change listener share the fRunningJobs counter
 * under fLock to hold back extra downloads. Removing a channel or calling dispose cancels jobs,
 * and dispose also waits up to four seconds for them to end.
 */
package com.ibm.team.feed.core.internal;

import com.ibm.team.feed.core.ChannelEvent;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.INewsManagerListener;
import com.ibm.team.feed.core.internal.dao.FeedCreator;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.xml.sax.SAXException;

public class LoadManager {

    private static final String MESSAGE_DETAIL = Messages.LoadManager_DETAIL;
    public static final String MESSAGE_IO_ERROR = Messages.LoadManager_UNABLE_CONNECT;
    public static final String MESSAGE_FEED_PARSE_ERROR = Messages.LoadManager_UNABLE_INTERPRET;
    public static final String MESSAGE_MALFORMED_URL = Messages.LoadManager_INVALID_LINK;
    public static final String MESSAGE_AUTHENTICATION_ERROR = Messages.LoadManager_AUTH_REQUIRED;
    /**
     * Family object accepted by every load job's belongsTo, so dispose can cancel and find all
     * load jobs with one call.
     */
    private static final Object ALL_CHANNELS_FAMILIY = new Object();

    /**
     * Once this many load jobs are running, isConflicting reports a conflict with any other load
     * job's rule, so the job manager keeps further load jobs waiting.
     */
    private static final int MAX_JOBS = 3;

    private final FeedManager fNewsManager;
    private final Object fLock = new Object();
    /**
     * Number of load jobs now running. Each job's change listener raises and lowers it, and
     * BoundedSchedulingRule reads it, always while holding fLock.
     */
    private int fRunningJobs;

    /**
     * Cache of parsers keyed by channel. download creates an entry on first use and later runs
     * reuse it; cancelChannel and dispose drop entries.
     */
    private final Map<Channel, FeedCreator> fChannelToFeedParser = new HashMap<Channel, FeedCreator>();

    /**
     * Every load job gets its own instance. Two different instances conflict only while the
     * running count is at or above MAX_JOBS, and a rule contains only itself.
     */
    private class BoundedSchedulingRule implements ISchedulingRule {

        public boolean contains(ISchedulingRule rule) {
            if (rule == this) {
                return true;
            }
            return false;
        }

        public boolean isConflicting(ISchedulingRule rule) {
            if (rule == this) {
                return true;
            }
            if (!(rule instanceof BoundedSchedulingRule))
                return false;
            // The counter is written by job listeners on other threads, so it is read under the
            // same lock.
            synchronized (fLock) {
                return fRunningJobs >= MAX_JOBS ;
            }
        }

    }

    /**
     * Field initializers run before this body, so fNewsMgrListener, though declared below, is
     * already set when it is registered here.
     */
    public LoadManager(FeedManager newsManager) {
        fNewsManager = newsManager;
        fNewsManager.addNewsManagerListener(fNewsMgrListener);
    }

    private final INewsManagerListener fNewsMgrListener = new INewsManagerListener() {

        public void channelAdded(ChannelEvent event) {
            // nothing to do
        }
        public void channelRemoved(ChannelEvent event) {
            Channel channel = event.getChannel();
            cancelChannel(channel);
        }
    };

    /**
     * Jobs match the channel as a family through belongsTo. Dropping the cached parser means the
     * next load for this channel builds a fresh FeedCreator.
     */
    public void cancelChannel(Channel channel) {
        Job.getJobManager().cancel(channel);
        fChannelToFeedParser.remove(channel);
    }

    /**
     * Cancelling first drops any pending or rescheduled job for the same channel before the
     * replacement is scheduled.
     */
    public void loadChannel(Channel channel) {
        Job.getJobManager().cancel(channel);

        Job job = new FoundationJob(NLS.bind(Messages.LoadManager_LOADING_NEWS_FROM, new Object[] {channel.getTitle()})) {
            public boolean belongsTo(Object family) {
                if (channel.equals(family) || family == ALL_CHANNELS_FAMILIY) {
                    return true;
                }
                return false;
            }
            public IStatus runProtected(IProgressMonitor monitor) {
                channel.setIsLoading(true);
                //update the UI that we're loading the Channel
                FeedManager.getDefault().fireChannelStatusChangedEvent(
                            new ChannelEvent(channel, true));



                try {
                    // -1 is IProgressMonitor.UNKNOWN, so the task shows no measurable progress.
                    monitor.beginTask("", -1); //$NON-NLS-1$
                    download(monitor);
                } finally {
                    monitor.done();
                }

                // check if cancelled
                IStatus status;
                // A cancelled run never reschedules itself. Otherwise the delay comes from the
                // interval: 5 gives 5*1000*60 = 300000 ms, -30 gives 30*1000 = 30000 ms, and 0
                // leaves the job unscheduled.
                if (monitor.isCanceled())
                    status = Status.CANCEL_STATUS;
                else
                {
                    // reschedule for load update
                    if (channel.getUpdateInterval() > 0)
                        schedule(channel.getUpdateInterval() * 1000 * 60);
                    // a negative interval is taken as seconds
                    else if (channel.getUpdateInterval() < 0)
                        schedule(channel.getUpdateInterval() * -1 * 1000);
                    status = Status.OK_STATUS;
                }

                // The loading flag stays set for one more second after the download ends, even
                // when the load was fast.
                try {
                    //Sleep for 1000 ms = 1s
                    Thread.sleep(1000);
                } catch (InterruptedException ignore) {}

                // set that we're no longer loading anything
                channel.setIsLoading(false);
                FeedManager.getDefault().fireChannelStatusChangedEvent(
                        new ChannelEvent(channel, true));
                return status;
            }

            // Every exception from parsing or conversion is caught here and becomes the channel's
            // last error, so the job itself returns normally.
            public void download(IProgressMonitor monitor) {
                Date now = new Date();

                try {
                    FeedCreator feedParser =
                        (FeedCreator) fChannelToFeedParser.get(channel);
                    if ( feedParser == null ) {
                        feedParser =new FeedCreator(channel);
                        fChannelToFeedParser.put(channel, feedParser);
                    }

                    // Anything thrown while parsing skips all channel updates below and goes to
                    // the catch block.
                    Feed loadedFeed = feedParser.parseFeed(monitor);

                    // update channel title
                    if (channel.getTitle() == null
                            || channel.getTitle().length() == 0
                            || Messages.LoadManager_NO_TITLE
                                    .equals(channel.getTitle()) || Messages.LoadManager_LOADING
                            .equals(channel.getTitle()) )
                    {
                        // The feed's title replaces only an empty title or one of the placeholder
                        // texts, so a title the user set is kept.
                        channel.setTitle(loadedFeed.getTitle());
                        FeedManager.getDefault().fireChannelEditedEvent(new ChannelEvent(channel, true));
                    }


                    // update custom channel fields
                    Map customFieldsOfFeed = channel.getCustomFields();
                    // The channel's custom fields are replaced by the feed's fields, not merged
                    // with them.
                    customFieldsOfFeed.clear();
                    if ((loadedFeed.getCustomFields()) != null )
                        customFieldsOfFeed.putAll(loadedFeed.getCustomFields());



                    //Add news items to the channel
                    NewsItem[] loadedNewsItems = loadedFeed.getItems();
                    // Parsed internal NewsItem objects are copied field by field into model
                    // NewsItem objects made by FeedFactory.
                    com.ibm.team.feed.core.model.NewsItem[] items = new com.ibm.team.feed.core.model.NewsItem[loadedNewsItems.length];

                    for (int i = 0; i<loadedNewsItems.length; i++){
                        com.ibm.team.feed.core.model.NewsItem newEMFItem=FeedFactory.eINSTANCE.createNewsItem();

                        newEMFItem.setTitle( loadedNewsItems[i].getTitle());
                        newEMFItem.setLink( loadedNewsItems[i].getLink());
                        newEMFItem.setDescription(loadedNewsItems[i].getDescription());
                        newEMFItem.setGuid(loadedNewsItems[i].getGuid());
                        // All items from one download share the same receive date, which is also
                        // used as the publish date when the feed gives none.
                        newEMFItem.setReceiveDate(now);

                        if(loadedNewsItems[i].getPublishDate() != null){
                            newEMFItem.setPublishDate(loadedNewsItems[i].getPublishDate());
                        }else {
                            newEMFItem.setPublishDate(now);
                        }

                        if(loadedNewsItems[i].getCategory() != null){
                            newEMFItem.setCategory(loadedNewsItems[i].getCategory());
                        }else {
                            newEMFItem.setCategory("Unknown");
                        }

                        // update custom item fields
                        Map customFieldsOfItem = newEMFItem.getCustomFields();
                        customFieldsOfItem.clear();
                        Map newCustomFieldsOfItem = loadedNewsItems[i].getCustomFields();
                        if (newCustomFieldsOfItem != null)
                             customFieldsOfItem.putAll(newCustomFieldsOfItem);

                        items[i] = newEMFItem;

                    }



                    // The whole batch goes to the manager in one call, which decides how to merge
                    // it with existing news.
                    fNewsManager.addNews(channel, items);



                    // An event fires only when an error was actually cleared, so successful polls
                    // without earlier errors stay quiet.
                    boolean errorCleared = channel.getLastError() != null;
                    channel.setLastError(null);
                    if (errorCleared)
                        fNewsManager.fireChannelStatusChangedEvent(new ChannelEvent(channel));

                } catch (Exception e) {
                    // Only runtime exceptions are logged. Checked ones such as IOException or
                    // SAXException are recorded only as the channel error.
                    if (e instanceof RuntimeException)
                        FeedCorePlugin.getDefault().log(e);

                    // update channel title
                    if (channel.getTitle() == null
                            || channel.getTitle().length() == 0
                            || Messages.LoadManager_LOADING
                                    .equals(channel.getTitle()))
                    {
                        // After a failure, a blank or "loading" title becomes the no-title text,
                        // and the next successful load will overwrite it.
                        channel.setTitle(Messages.LoadManager_NO_TITLE);
                        FeedManager.getDefault().fireChannelEditedEvent(new ChannelEvent(channel, true));
                    }

                    String message = formatException(e);
                    String lastError = channel.getLastError();
                    // Repeated failures with the same message update the channel silently, with no
                    // new status event.
                    boolean newError = lastError == null || !lastError.equals(message);
                    channel.setLastError(message);
                    if (newError)
                        fNewsManager.fireChannelStatusChangedEvent(new ChannelEvent(channel));
                }
            }

        };

        job.setRule(new BoundedSchedulingRule());
        job.addJobChangeListener(new JobChangeAdapter() {
            // Per-job flag that makes running and done change the shared counter once per run, so
            // a done with no prior running does not decrement it.
            private boolean fRunning = false;
            public void done(IJobChangeEvent event) {
                synchronized (fLock) {
                    if (fRunning)
                        fRunningJobs--;
                    fRunning = false;
                }
            }
            public void running(IJobChangeEvent event) {
                synchronized (fLock) {
                    if (!fRunning)
                        fRunningJobs++;
                    fRunning = true;
                }
            }
        });
        // A system job is not shown in the progress UI by default.
        job.setSystem(true);
        job.schedule();
    }


    /**
     * Takes the text from the cause first, then from the message, the localized message and
     * finally toString. A "401" anywhere in that text wins over the exception type.
     * MalformedURLException is a subclass of IOException, so it must be tested before IOException.
     * For example, an IOException whose text contains 401 gets the authentication message rather
     * than the connection message. Other exception types return the bare text.
     */
    private String formatException(Exception e) {
        String message = ""; //$NON-NLS-1$
        if (e.getCause() != null && e.getCause().getMessage() != null)
            message = e.getCause().getMessage();
        else if (e.getMessage() != null)
            message = e.getMessage();
        else if (e.getLocalizedMessage() != null)
            message = e.getLocalizedMessage();
        else
            message = e.toString();
        if (message.indexOf("401") >= 0) { // Unauthorized 401 //$NON-NLS-1$
            return NLS.bind("{0}<br><br>{1}{2}", new Object[] {MESSAGE_AUTHENTICATION_ERROR, MESSAGE_DETAIL, message}); //$NON-NLS-1$
        }
        if (e instanceof MalformedURLException) {
            return NLS.bind("{0}<br><br>{1}{2}", new Object[] {MESSAGE_MALFORMED_URL, MESSAGE_DETAIL, message}); //$NON-NLS-1$
        }
        else if (e instanceof SAXException){
            return NLS.bind("{0}<br><br>{1}{2}", new Object[] {MESSAGE_FEED_PARSE_ERROR, MESSAGE_DETAIL, message}); //$NON-NLS-1$
        }
        else if (e instanceof IOException) {
            return NLS.bind("{0}<br><br>{1}{2}", new Object[] {MESSAGE_IO_ERROR, MESSAGE_DETAIL, message}); //$NON-NLS-1$
        } else
            return message;
    }

    /**
     * Cancels every load job, removes the listener, clears the parser cache, then polls every 100
     * ms for up to 4000 ms until find reports no jobs in the family. Cancelled runs do not
     * reschedule themselves.
     */
    public void dispose() {

        // We want to cancel all the existing jobs
        Job.getJobManager().cancel(ALL_CHANNELS_FAMILIY);
        FeedManager.getDefault().removeNewsManagerListener(fNewsMgrListener);
        fChannelToFeedParser.clear();

        // Wait a little for the jobs to pick up the cancel request
        try {
            long timeout = System.currentTimeMillis() + 4000;
            while (System.currentTimeMillis() < timeout &&
                    Job.getJobManager().find(ALL_CHANNELS_FAMILIY).length > 0) {
                Thread.sleep(100);
            }
        } catch (OperationCanceledException e) {
            FeedCorePlugin.getDefault().log(e);
        } catch (InterruptedException e) {
            FeedCorePlugin.getDefault().log(e);
        }
    }

}
