/*
 * Builds the pulldown menu for a workbench-window toolbar button that lists feed channels and
 * opens the one chosen. getMenu splits the channels from FeedManager into event feeds (the system
 * feed category) and news feeds, and sorts each list by lower-cased title with a locale collator.
 * It adds one action per channel, plus an entry for all event feeds that becomes the menu's
 * default item. Pressing the button itself (run) opens all event feeds together. Both paths end in
 * onOpen, which joins the titles into one name and passes the channels to
 * OpenFeedsAggregatedAction on the window's active page; init must run first, since getMenu,
 * onOpen and dispose rely on the window and resource manager it sets.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.icu.text.Collator;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;

public class ShowFeedsDropDownAction implements IWorkbenchWindowPulldownDelegate {

	private LocalResourceManager fResources;

	private IWorkbenchWindow fWindow;

	/**
	 * Compares with locale-aware rules; only the title comparator in getMenu uses it.
	 */
	private final Collator fCollator = Collator.getInstance();

	public Menu getMenu(final Control parent) {
		final Channel[] feeds = FeedManager.getDefault().getChannels();
		// Each list starts at half the channel count as initial capacity and grows if one category
		// holds more than that.
		final List<Channel> eventFeeds = new ArrayList<Channel>(feeds.length / 2);
		final List<Channel> newsFeeds = new ArrayList<Channel>(feeds.length / 2);
		for (Channel feed : feeds) {
			if ("com.ibm.team.feed.core.SystemFeed".equals(feed.getCategory())) { //$NON-NLS-1$
				eventFeeds.add(feed);
			} else {
				newsFeeds.add(feed);
			}
		}
		// After every rebuild, when event feeds exist, the first item, which is the
		// show-all-events action added below, is marked as the menu's default item; the disposed
		// check keeps this from touching a dead control.
		MenuManager manager = new MenuManager() {
			protected void update(boolean force, boolean recursive) {
				super.update(force, recursive);
				if (!parent.isDisposed()) {
					if (!eventFeeds.isEmpty()) { // has event feeds
						Menu menu = getMenu();
						if (menu != null && menu.getItemCount() > 0) {
							menu.setDefaultItem(menu.getItem(0));
						}
					}
				}
			}
		};
		// Titles are lower-cased before collation, so case does not split the ordering; every
		// channel needs a non-null title here.
		Comparator<Channel> c = new Comparator<Channel>() {

			public int compare(Channel o1, Channel o2) {
				return fCollator.compare(o1.getTitle().toLowerCase(), o2.getTitle().toLowerCase());
			}
		};
		Collections.sort(eventFeeds, c);
		Collections.sort(newsFeeds, c);

		// Added only when at least one event feed exists, which matches the condition under which
		// update marks item 0 as the default.
		if(!eventFeeds.isEmpty()) {
			Action action = new Action("") { //$NON-NLS-1$
				public void run() {
					ShowFeedsDropDownAction.this.onOpen(eventFeeds.toArray(new Channel[eventFeeds.size()]));
				}
			};
			action.setImageDescriptor(ImagePool.EVENTS);
			action.setText(Messages.ShowFeedsDropDownAction_SHOW_ALL_EVENTS); 
			manager.add(action);
			manager.add(new Separator());
		}
		
		// Parallel arrays: index 0 pairs event feeds with the events icon, index 1 pairs news
		// feeds with the news icon.
		List[] channels = new List[] {
			eventFeeds,
			newsFeeds
		};
		ImageDescriptor[] icons = new ImageDescriptor[] {
			ImagePool.EVENTS,
			ImagePool.NEWS
		};
		for (int i = 0; i < channels.length; i++) {
			List<Channel> list = channels[i];
			for (final Channel channel : list) {
				Action action = new Action("") { //$NON-NLS-1$
					// Reads the modifier state of the selection event: choosing a feed with Ctrl
					// held opens its edit dialog instead of its view.
					public void runWithEvent(Event event) {
						if ((event.stateMask & SWT.CTRL) != 0) {
							ShowFeedsDropDownAction.this.onEdit(channel);
						} else {
							ShowFeedsDropDownAction.this.onOpen(channel);
						}
					}
				};
				action.setImageDescriptor(icons[i]);
				int unreadCount = channel.getUnreadCount();
				// The unread count appears only when positive; for example, a feed with 3 unread
				// items has its title and the count formatted through the unread pattern, and a
				// count of 0 shows the bare title.
				if(unreadCount > 0) {
					action.setText(NLS.bind(Messages.ShowFeedsDropDownAction_INDICATE_UNREADCOUNT_FOR_FEED, channel.getTitle(), new Object[] { unreadCount }));
				} else {
					action.setText(channel.getTitle());
				}
				manager.add(action);
			}
			// A separator follows each group only when both groups have entries, so a menu with a
			// single category has none here.
			if(!eventFeeds.isEmpty() && !newsFeeds.isEmpty()) {
				manager.add(new Separator());
			}
		}

		// Object contributions below see the FeedManager itself as the selection, not any channel.
		SelectionProvider selectionProvider = new SelectionProvider() {
			public ISelection getSelection() {
				return new StructuredSelection(FeedManager.getDefault());
			}
		};
		// The named separator and group marker give contributed actions a fixed anchor point after
		// the feed entries.
		manager.add(new Separator("jazz.new")); //$NON-NLS-1$
		manager.add(new GroupMarker("jazz.new.group")); //$NON-NLS-1$
		IWorkbenchPage activePage = this.fWindow.getActivePage();
		if (activePage != null) {
			FoundationUIUtils.contributeObjectActions(activePage.getActivePart(), manager, selectionProvider);
		}
		
		return manager.createContextMenu(parent);
	}

	private void onEdit(Channel channel) {
		// Opens the edit dialog for a single channel, parented to the window's shell.
		new EditFeedAction(new StructuredSelection(channel), this.fWindow.getShell()).run(null);
	}

	private void onOpen(final Channel feed) {
		onOpen(new Channel[] { feed });
	}

	/**
	 * Builds the display name by folding titles: for titles A, B and C the enumeration pattern is
	 * bound as (A, B) and then as (that result, C). Nothing opens without an active page. A null
	 * section id makes OpenFeedsAggregatedAction derive the id from channel hash codes, and true
	 * selects global sorter and filter settings.
	 */
	private void onOpen(final Channel[] feeds) {
		String name = ""; //$NON-NLS-1$
		for (int i = 0; i < feeds.length; i++) {
			if (i == 0) {
				name = feeds[i].getTitle();
			} else {
				name = NLS.bind(Messages.ShowFeedsDropDownAction_FEED_ENUMERATION, name, new Object[] { feeds[i].getTitle() });	 
			}
		}
		IWorkbenchPage activePage = this.fWindow.getActivePage();
		if (activePage != null) {
			OpenFeedsAggregatedAction action = new OpenFeedsAggregatedAction(null, feeds, activePage, name, true);
			action.run(null);
		}
	}

	public void dispose() {
		// Relies on init having created the resource manager.
		this.fResources.dispose();
	}

	public void init(IWorkbenchWindow window) {
		this.fWindow = window;
		this.fResources = new LocalResourceManager(JFaceResources.getResources());
	}

	/**
	 * A press on the button itself, not the menu, opens every event feed as one view and does
	 * nothing if there are none; unlike the menu entry, this list is not sorted.
	 */
	public void run(IAction action) {
		List<Channel> eventFeeds = new ArrayList<Channel>();
		Channel[] channels = FeedManager.getDefault().getChannels();
		for (Channel feed : channels) {
			if ("com.ibm.team.feed.core.SystemFeed".equals(feed.getCategory())) { //$NON-NLS-1$
				eventFeeds.add(feed);
			}
		}
		if(!eventFeeds.isEmpty()) {
			onOpen(eventFeeds.toArray(new Channel[eventFeeds.size()]));
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// unused
	}
}
