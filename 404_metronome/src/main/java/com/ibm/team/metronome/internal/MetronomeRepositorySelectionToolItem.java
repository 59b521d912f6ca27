/*
 * Drop-down tool item that opens one statistics window per repository. A click on the button part
 * opens the window for the current default repository. A click on the arrow, or any click when no
 * repository is chosen, rebuilds and shows a radio menu of all known repositories plus an entry
 * that hides the trim. Windows are cached by the repository's IStatistics object and reused while
 * their shell exists, and disposing the tool item closes every cached window and the menu.
 */
package com.ibm.team.metronome.internal;

import com.ibm.team.filesystem.client.internal.MetronomeModel;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class MetronomeRepositorySelectionToolItem {

    /**
     * One window per IStatistics key; entries stay in the map after their window closes.
     */
    private Map<IStatistics, MetronomeWindow> mapMetronomeWindows;
    MetronomeModel metronomeModel;
    private ToolItem fItem;
    private Menu fMenu;
    /**
     * Repository whose window a plain click opens; null when none was logged in at the last check.
     */
    private ITeamRepository defaultRepo;

    private Listener fPopupListener = new Listener() {

        @Override
        public void handleEvent(Event event) {
            // SWT.ARROW in detail marks a click on the arrow of a DROP_DOWN item.
            if (event.detail == SWT.ARROW || defaultRepo == null) {
                showPopupMenu(event);
            } else {
                openMetronomeWindow(defaultRepo.statistics(), defaultRepo.getRepositoryURI());
            }

        }
    };
    private SelectionAdapter fMenuItemSelectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            MenuItem item = (MenuItem) e.widget;
            // Radio items also send a selection event to the item being unchecked; this check acts
            // only on the newly checked one.
            if (item.getSelection()) {
                defaultRepo = (ITeamRepository) e.widget.getData();
                repositorySelected();
                openMetronomeWindow(defaultRepo.statistics(), defaultRepo.getRepositoryURI());
            }

        }
    };

    public MetronomeRepositorySelectionToolItem(ToolBar toolBar, int style, MetronomeModel metronomeModel) {
        this.metronomeModel = metronomeModel;
        this.mapMetronomeWindows = new HashMap<IStatistics, MetronomeWindow>();
        defaultRepo = restoreLastSelection();
        fItem = new ToolItem(toolBar, style | SWT.DROP_DOWN);
        fItem.addListener(SWT.Selection, fPopupListener);
        fItem.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                Iterator<MetronomeWindow> it = mapMetronomeWindows.values().iterator();
                while (it.hasNext()) {
                    MetronomeWindow metronomeWindow = it.next();
                    metronomeWindow.close();
                }
                // The menu is parented to the shell, not the item, so it is disposed here
                // explicitly.
                if (fMenu != null) {
                    fMenu.dispose();
                }
            }
        });
    }

    public ToolItem getControl() {
        return fItem;
    }

    /**
     * Empty hook called after a menu pick changes defaultRepo and before the window opens;
     * subclasses may override it.
     */
    protected void repositorySelected() {
    }

    private void createMenu() {
        // Refreshes defaultRepo first so the radio check below marks a logged-in repository when
        // one exists.
        checkSelectedRepository();
        // Each popup rebuilds the menu, so the previous one is disposed to release its items.
        if (fMenu != null) {
            fMenu.dispose();
        }
        fMenu = new Menu(fItem.getParent().getShell(), SWT.POP_UP);
        StandardLabelProvider labelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());

        ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (int i = 0; i < repos.length; i++) {
            ITeamRepository repository = repos[i];
            MenuItem item = new MenuItem(fMenu, SWT.RADIO);
            String label = labelProvider.getText(repository);
            // The label falls back from the label provider's text to the repository name, then to
            // its URI.
            if (label == null) {
                label = repository.getName();
            }
            if (label == null) {
                label = repository.getRepositoryURI();
            }
            item.setText(label);
            item.setImage(labelProvider.getImage(repository));
            if (defaultRepo == repository) {
                item.setSelection(true);
            }
            item.addSelectionListener(fMenuItemSelectionListener);
            item.setData(repository);
        }
        // The separator is added only when at least one repository entry sits above the close
        // entry.
        if (repos.length > 0) {
            new MenuItem(fMenu, SWT.SEPARATOR);
        }
        MenuItem close = new MenuItem(fMenu, SWT.PUSH);
        close.setText(Messages.MetronomeRepositorySelectionToolItem_closeAction);
        close.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Writes false to the show-metronome key; MetronomePlugin's preference listener
                // then hides every registered trim control.
                new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").putBoolean("prefs_show_metronome_trim", false); //$NON-NLS-1$ //$NON-NLS-2$
            }
        });
    }

    private void showPopupMenu(Event event) {
        createMenu();
        Rectangle bounds = fItem.getParent().getBounds();
        // x comes from the event and y is the toolbar's bottom edge; for example, bounds y=0 and
        // height=22 give (event.x, 22), which map converts from toolbar to display coordinates.
        Point point = new Point(event.x, bounds.y + bounds.height);
        point = fItem.getDisplay().map(fItem.getParent(), null, point);
        fMenu.setLocation(point);
        fMenu.setVisible(true);
    }

    /**
     * Returns the first logged-in repository, or null when none is logged in.
     */
    private ITeamRepository restoreLastSelection() {
        return getFirstActiveRepository();
    }

    private ITeamRepository getFirstActiveRepository() {

        ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (int i = 0; i < repos.length; i++) {
            if (repos[i].loggedIn()) {
                return repos[i];
            }
        }
        return null;
    }

    private void checkSelectedRepository() {
        // Keeps the current choice while it is still logged in; otherwise falls back to the first
        // logged-in one, possibly null.
        if (defaultRepo == null || !defaultRepo.loggedIn()) {
            defaultRepo = getFirstActiveRepository();
        }
    }

    public void openMetronomeWindow(IStatistics statistics, String repoName) {

        // A missing entry, or a cached window whose getShell() is null, gets a new window that
        // replaces the map entry and is opened; either way the cached window is then activated.
        if (!mapMetronomeWindows.containsKey(statistics) || mapMetronomeWindows.get(statistics).getShell() == null) {
            MetronomeWindow metronomeWindow = new MetronomeWindow(metronomeModel, statistics, repoName);
            mapMetronomeWindows.put(statistics, metronomeWindow);
            metronomeWindow.open();
        }
        MetronomeWindow metronomeWindow = mapMetronomeWindows.get(statistics);
        metronomeWindow.setActive();
    }

}
