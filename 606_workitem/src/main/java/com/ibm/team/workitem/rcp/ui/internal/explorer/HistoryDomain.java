/*
 * Builds a navigator tree of recently opened work items from the editor history manager, grouped
 * by how many days ago each entry was opened. The content provider sorts entries into eight day
 * buckets (0 is today, 7 is a week or more), lists up to five of today's entries at the top level,
 * and adds a range node for each other bucket that is present. The label provider names those
 * nodes, and `fMaxRange`, set by `getElements`, decides which buckets get their own node and which
 * fold into the final one. So `getElements` must run before `getChildren` or `updateLabel` for
 * them to agree. Listeners on the history manager and on each repository's work item client
 * refresh the viewer. `open` either opens one editor or resolves a project area in the background
 * and shows a list of work items.
 */
package com.ibm.team.workitem.rcp.ui.internal.explorer;

import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.util.Calendar;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;
import com.ibm.team.workitem.rcp.core.history.HistoryChangeEvent;
import com.ibm.team.workitem.rcp.core.history.IHistoryListener;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.actions.CreateWorkItemTemplateAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.UIJob;

/**
 * Domain for displaying work item history from the work item editor history and opening it in
 * an editor.
 * 
 */
public class HistoryDomain extends Domain {

    public static final String LABEL_OLDER = Messages.HistoryDomain_LABEL_OLDER;

    public static final String LABEL_YESTERDAY = Messages.HistoryDomain_LABEL_YESTERDAY;

    public static final String LABEL_EARLIER_TODAY = Messages.HistoryDomain_LABEL_EARLIER_TODAY;

    public static final String NLS_PATTERN_DAYS_AGO = Messages.HistoryDomain_PATTERN_DAYS_AGO;

    public static final String NLS_PATTERN_OLDER_THAN = Messages.HistoryDomain_PATTERN_OLDER_THAN;

    /**
     * 24 * 60 * 60 * 1000 milliseconds, a fixed span that takes no account of calendar days of
     * other lengths.
     */
    private static final long ONE_DAY = 86400000l;

    /**
     * How many of today's entries are listed at the top level; any further ones from today go
     * under the range-0 node.
     */
    private static final int TODAY_MAX = 5;

    /**
     * One calendar shared by every caller of `getDayName`, which locks on it before each use.
     */
    private static final Calendar fgCal = Calendar.getInstance();

    private ITreePathLabelProvider fLabelProvider;
    private ITreePathContentProvider fContentProvider;
    private ViewerSorter fSorter;
    /**
     * Set from `inputChanged`; it stays null until the content provider is attached to a viewer,
     * and `update` returns early while it is null.
     */
    private StructuredViewer fViewer;
    /**
     * Highest range index that `getElements` gave its own node, or -1 if it gave none; entries in
     * any higher range are listed under the range-7 node.
     */
    private int fMaxRange;
    /**
     * One node per range index 0..7, filled by the content provider's constructor and handed out
     * by `getElements`.
     */
    private HistoryRange[] fHistoryRanges;

    /**
     * Each instance registers listeners when it is built and removes them in `dispose`, so it must
     * be disposed through the domain's `dispose`.
     */
    private class HistoryContentProvider implements ITreePathContentProvider {

        /**
         * Kept so that `dispose` can unregister the same listener instance.
         */
        private ITeamRepositoryService.IRepositoryServiceListener fRepoServiceListener;

        /**
         * Only direct attribute changes lead to a description reload; dependency changes are
         * ignored.
         */
        private IWorkItemListener fMyWorkItemListener = new IWorkItemListener() {

            public void workItemAttributeChanged(final WorkItemChangeEvent event) {
                update(event);
            }

            public void workItemAttributeDependencyChanged(final WorkItemChangeEvent event) {
            }
        };

        /**
         * Every history change triggers a full refresh from the root, since an added or removed
         * entry can change which range nodes exist.
         */
        private IHistoryListener fMyHistoryListener = new IHistoryListener() {
            // One job shared by all history events, so a burst of events reuses it instead of
            // creating a new job each time.
            private UIJob fJob = new FoundationUIJob(Messages.HistoryDomain_HANDLING_CHANGE_EVENT_JOB_NAME) {
                public IStatus runProtectedInUI(final IProgressMonitor monitor) {
                    // The viewer may have been closed before the job runs, so a disposed control
                    // is skipped.
                    if (fViewer != null && !fViewer.getControl().isDisposed()) {
                        fViewer.refresh(getRoot());
                    }
                    return Status.OK_STATUS;
                }
            };

            public void historyChanged(final HistoryChangeEvent event) {
                if (!fJob.isSystem())
                    fJob.setSystem(true);

                // The 100 ms delay lets quick successive events be handled by a single refresh.
                fJob.schedule(100);
            }
        };

        /**
         * Replaces the outer `fHistoryRanges` array, so each new content provider works with its
         * own set of range nodes.
         */
        HistoryContentProvider() {
            fHistoryRanges = new HistoryRange[8];
            for (int i = 0; i < 8; i++)
                fHistoryRanges[i] = new HistoryRange(i);

            // attach listeners
            initServerRegistryListener();
            // The repository service listener is added before the current repositories are listed,
            // so a repository added in between still gets the work item listener.
            ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
            for (int i = 0; i < repos.length; i++) {
                IWorkItemClient wiclient = (IWorkItemClient) repos[i].getClientLibrary(IWorkItemClient.class);
                if (wiclient != null)
                    wiclient.addWorkItemListener(fMyWorkItemListener);
            }
            ClientModel.getHistoryManager().addHistoryListener(fMyHistoryListener);
        }

        public void dispose() {
            // remove listeners
            TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(fRepoServiceListener);
            // Undoes the registrations from the constructor, using the same listener instances.
            ClientModel.getHistoryManager().removeHistoryListener(fMyHistoryListener);
            ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
            for (int i = 0; i < repos.length; i++) {
                IWorkItemClient wiclient = (IWorkItemClient) repos[i].getClientLibrary(IWorkItemClient.class);
                if (wiclient != null)
                    wiclient.removeWorkItemListener(fMyWorkItemListener);
            }
        }

        /**
         * Only the viewer is kept; the input itself is ignored because `getRoot` is the domain
         * itself.
         */
        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
            fViewer = (StructuredViewer) viewer;
        }

        /**
         * Builds the top level: up to `TODAY_MAX` of today's entries, then the range nodes. For
         * example, with seven entries from today, one from two days ago and one from ten days ago,
         * the result is five entries plus nodes 0, 2 and 7, and `fMaxRange` becomes 2.
         */
        public Object[] getElements(final Object inputElement) {
            List<Object> result = new ArrayList<Object>();
			int n = 0;

            // A fresh array on each call; slot i records that some entry falls in range i without
            // being shown at the top level.
            fFlags = new boolean[8];
            int totRanges = 0;

            WorkItemEditorHistoryEntry[] historyEntries = ClientModel.getHistoryManager().getHistoryEntries();
            for (int i = 0; i < historyEntries.length; i++) {
                WorkItemEditorHistoryEntry e = historyEntries[i];
                int range = getRange(e.getDate());
                // A today entry beyond the first five only marks range 0, so that it is reached
                // through the range-0 node.
                if (range == 0 && n < TODAY_MAX) {
                	result.add(e);
                	n++;
                } else if (!fFlags[range]) {
                    fFlags[range] = true;
                    totRanges++;
                    // Once all eight ranges are marked, no later entry can change the result, so
                    // the scan stops early.
                    if (totRanges == 8)
                        break;
                }
            }
            // At most six ranges from 0..6 get their own node, in ascending order; the highest one
            // becomes `fMaxRange`.
            int maxRange = -1;
            int detailedRangesCount = 0;
            for (int i = 0; i < fFlags.length; i++) {
                if (fFlags[i]) {
                    if (detailedRangesCount < 6 && i != 7) {
                        maxRange = i;
                        detailedRangesCount++;
                        result.add(fHistoryRanges[i]);
                    }
                    // Range 7 gets a node whenever it is marked, regardless of the six-node limit.
                    if (i == 7)
                        result.add(fHistoryRanges[i]);
                }
            }
            // Shared with `getChildren` and the label provider, which both read it later.
            fMaxRange = maxRange;
            return result.toArray();
        }

        /**
         * Written only by `getElements` and read only there.
         */
        private boolean[] fFlags;

        /**
         * Initialize the repository listener
         */
        private void initServerRegistryListener() {
			// Keeps the work item listener on repositories that are added or removed after this
			// provider was created.
			fRepoServiceListener = new ITeamRepositoryService.IRepositoryServiceListener() {
                public void addedRepository(final ITeamRepository repositiory) {
                    IWorkItemClient wiClient = (IWorkItemClient) repositiory.getClientLibrary(IWorkItemClient.class);
                    if (wiClient != null) {
						wiClient.addWorkItemListener(fMyWorkItemListener);
					}
                }

                public void removedRepository(final ITeamRepository repositiory) {
                    IWorkItemClient wiClient = (IWorkItemClient) repositiory.getClientLibrary(IWorkItemClient.class);
                    if (wiClient != null) {
						wiClient.removeWorkItemListener(fMyWorkItemListener);
					}
                }
            };
			TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(fRepoServiceListener);
        }

        /**
         * Counts whole days back from local midnight. An entry after today's midnight is 0; one at
         * midnight exactly or during yesterday is 1; each earlier 24-hour step adds one, up to 6;
         * anything before that is 7.
         */
        private int getRange(final Date entryDate) {
            long date = entryDate.getTime();
            // Earlier Today = 0
            // Yesterday = 1
            // .
            // . = Nth day ago
            // .
            // 7 or more days ago = 7
            long begin = getMorning();
            // The comparison is strict here but inclusive below, so an entry stamped exactly at
            // midnight falls into "yesterday".
            if (begin < date) {
                return 0;
            }
            // Moves back a fixed 24 hours rather than one calendar day.
            begin -= ONE_DAY;
            if (begin <= date) {
                return 1;
            }
            begin -= ONE_DAY;
            if (begin <= date) {
                return 2;
            }
            begin -= ONE_DAY;
            if (begin <= date) {
                return 3;
            }
            begin -= ONE_DAY;
            if (begin <= date) {
                return 4;
            }
            begin -= ONE_DAY;
            if (begin <= date) {
                return 5;
            }
            begin -= ONE_DAY;
            if (begin <= date) {
                return 6;
            }
            return 7;
        }

        /**
         * Children exist only under range nodes; for them the history is scanned again and each
         * entry's range is worked out anew.
         */
        public Object[] getChildren(final TreePath parentPath) {
            Object parentElement = parentPath.getLastSegment();
            if (parentElement instanceof HistoryRange) {
                List<WorkItemEditorHistoryEntry> result = new ArrayList<WorkItemEditorHistoryEntry>();
                int n = 0;
                int r = ((HistoryRange) parentElement).getRange();
                WorkItemEditorHistoryEntry[] historyEntries = ClientModel.getHistoryManager().getHistoryEntries();
                for (int i = 0; i < historyEntries.length; i++) {
                    WorkItemEditorHistoryEntry e = historyEntries[i];
                    int range = getRange(e.getDate());
                    if (range == r) {
                        // The first `TODAY_MAX` entries of today are already on the top level, so
                        // only the ones after them are listed here.
                        if (r == 0) {
                            if (n >= TODAY_MAX)
                                result.add(e);
                            n++;
                        } else
                            result.add(e);
                    } else {
                        // The range-7 node also collects entries from ranges that did not get
                        // their own node in `getElements` because of the six-node limit.
                        if (r == 7 && range > fMaxRange) {
                            result.add(e);
                        }
                    }
                }
                return result.toArray();
            }
            // Entries are leaves, so any other parent yields null.
            return null;
        }

        /**
         * Range nodes sit directly under the root; no parent path is returned for entries.
         */
        public TreePath[] getParents(final Object element) {
            if (element instanceof HistoryRange) {
                return new TreePath[] { new TreePath(new Object[] { getRoot() }) };
            }
            return new TreePath[0];
        }

        /**
         * The root is expandable only while the history is non-empty; range nodes always report
         * children, even if the count is zero.
         */
        public boolean hasChildren(final TreePath path) {
            Object element = path.getLastSegment();
            if (element == getRoot()) {
				if (ClientModel.getHistoryManager().getHistoryEntries().length > 0) {
					return true;
				}
				return false;
			}
            return element instanceof HistoryRange;
        }
    }

    /**
     * Empty hook called with whether a description reload in `update` finished; a subclass can
     * override it to observe the outcome.
     */
    protected void testCallback(final boolean succeded) {
    }

    /**
     * Refreshes the history entries that refer to the changed work item.
     *
     * @param event
     */
    public void update(final WorkItemChangeEvent event) {
        // Nothing to refresh until a viewer has been attached.
        if (fViewer == null) {
			return;
		}

        // Every history entry for the same work item gets its own job, so an item opened several
        // times is reloaded once per entry.
        final IWorkItem workItem = event.getWorkItem();
        WorkItemEditorHistoryEntry[] historyEntries = ClientModel.getHistoryManager().getHistoryEntries();
        for (int i = 0; i < historyEntries.length; i++) {
            final WorkItemEditorHistoryEntry entry = historyEntries[i];
            if (entry.getWorkItem().sameItemId(workItem)) {
                // Loads the description in the background, stores it on the entry, then refreshes
                // that entry's row in the UI.
                UIUpdaterJob job = new UIUpdaterJob(Messages.HistoryDomain_HANDLING_CHANGE_EVENT_JOB_NAME) {

                    public IStatus runInBackground(final IProgressMonitor monitor) {
                        IWorkItem realWorkItem = workItem;
                        ITeamRepository teamRepository = null;
						// The entry records the URI of the repository the changed item came from.
						if (realWorkItem.getOrigin() instanceof ITeamRepository) {
							teamRepository = (ITeamRepository) realWorkItem.getOrigin();
							entry.setRepository(teamRepository.getRepositoryURI());
                        }

                        // Nothing is fetched unless the repository is logged in and reports error
                        // state 0; otherwise the outcome is reported as failed.
                        if (teamRepository != null && teamRepository.loggedIn() && teamRepository.getErrorState() == 0) {
                            // A single missing label property is enough to fetch all of them in
                            // one partial fetch.
                            for (String property : WorkItemLabelProvider.REQUIRED_PROPERTIES) {
								if (!realWorkItem.isPropertySet(property)) {
									realWorkItem = resolve(realWorkItem, teamRepository, monitor);
									break;
								}
							}

                            // `resolve` returns null when the fetch failed.
                            if (realWorkItem == null) {
								testCallback(false);
								return Status.OK_STATUS;
							}

                            String desc = null;
                            try {
                                desc = WorkItemRCPUIPlugin.getWorkItemDescription(realWorkItem, monitor);
                            } catch (TeamRepositoryException e) {
                                WorkItemRCPUIPlugin.getDefault().log(Messages.HistoryDomain_ERROR_GETTING_DESCRIPTION, e);
                                testCallback(false);
                                return Status.OK_STATUS;
                            }
                            entry.setDescription(desc);
                            testCallback(true);
                            // The inherited background step runs only on success, so the UI
                            // refresh only follows a new description.
                            return super.runInBackground(monitor);
                        }
                        testCallback(false);
                        return Status.OK_STATUS;
                    }

                    // Fetches only the properties the label provider needs; an error is logged and
                    // turned into a null result.
                    private IWorkItem resolve(final IWorkItem workItem, final ITeamRepository teamRepository,
                            final IProgressMonitor monitor) {
                        try {
                            return (IWorkItem) teamRepository.itemManager().fetchPartialItem(workItem, 0,
                                    Arrays.asList(WorkItemLabelProvider.REQUIRED_PROPERTIES), monitor);
                        } catch (TeamRepositoryException e) {
                            WorkItemRCPUIPlugin.getDefault().log(Messages.HistoryDomain_ERROR_RESOLVING_WORK_ITEM, e);
                            // Could not resolve this work item.
                        }
                        return null;
                    }

                    // The row may already be gone if the viewer was disposed while the background
                    // step ran.
                    public IStatus runInUI(final IProgressMonitor monitor) {
                        if (fViewer != null && !fViewer.getControl().isDisposed()) {
							fViewer.refresh(entry);
						}
                        return super.runInUI(monitor);
                    }
                };
                job.schedule();
            }
        }
    }

    /**
     * Returns the start of the current local day in milliseconds. At 14:30:15.250 it subtracts 250
     * ms, 15 s, 30 min and 14 h, which leaves 00:00:00.000 of the same day.
     */
    private long getMorning() {
        Calendar cal = Calendar.getInstance();
        long ret = cal.getTimeInMillis();
        ret -= cal.get(Calendar.MILLISECOND);
        ret -= cal.get(Calendar.SECOND) * 1000;
        ret -= cal.get(Calendar.MINUTE) * 1000 * 60;
        ret -= cal.get(Calendar.HOUR_OF_DAY) * 1000 * 3600;
        return ret;
    }

    /**
     * Label provider for history
     */
    private class HistoryLabelProvider extends LabelProvider implements ITreePathLabelProvider {

        /**
         * Owns the images this provider creates; they are released in `dispose`.
         */
        private ResourceManager fResources = new LocalResourceManager(JFaceResources.getResources());

        /**
         * Both getters route a one-element path through `updateLabel`, so the text and image
         * always come from the same logic.
         */
        public String getText(final Object obj) {
            ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
            updateLabel(label, new TreePath(new Object[] { obj }));
            return label.getText();
        }

        public Image getImage(final Object obj) {
            ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
            updateLabel(label, new TreePath(new Object[] { obj }));
            return label.getImage();
        }

        public void dispose() {
            fResources.dispose();
        }

        /**
         * Range nodes above `fMaxRange` are labelled as "older": with `fMaxRange` 2, node 7 is
         * bound to the "older than" pattern with 2; with `fMaxRange` below 2 it gets the plain
         * older label.
         */
        public void updateLabel(final ViewerLabel label, final TreePath elementPath) {
            Object obj = elementPath.getLastSegment();
            if (obj instanceof HistoryRange) {
                // An icon already held by the resource manager is reused, so it is not created
                // again for each label.
                Object existing = fResources.find(ImagePool.HISTORY_ICON);
                if (existing instanceof Image) {
					label.setImage((Image) existing);
				} else {
					label.setImage(fResources.createImageWithDefault(ImagePool.HISTORY_ICON));
				}
                int range = ((HistoryRange) obj).getRange();
                if (range > fMaxRange) {
                    if (fMaxRange < 2) {
						label.setText(LABEL_OLDER);
					} else {
						label.setText(NLS.bind(NLS_PATTERN_OLDER_THAN, new Integer(fMaxRange)));
					}
                    return;
                }
                switch (range) {
                case 0:
                    label.setText(LABEL_EARLIER_TODAY);
                    break;
                case 1:
                    label.setText(LABEL_YESTERDAY);
                    break;
                default:
                    // Ranges 2..6 show the day count and the weekday of that many days ago.
                    label.setText(NLS.bind(NLS_PATTERN_DAYS_AGO, new Object[] { new Integer(range), getDayName(range) }));
                    break;
                }
                return;
            } else if (obj instanceof WorkItemEditorHistoryEntry) {
                WorkItemEditorHistoryEntry w = (WorkItemEditorHistoryEntry) obj;

                // The stored description is treated as XML text and shown as plain text.
                label.setText(XMLString.createFromXMLText(w.getDescription()).getPlainText());
                label.setImage(fResources.createImageWithDefault(ImagePool.WORKITEM_TITLE));
                return;
            } else {
            	// Any other element, such as the domain root, falls back to the plain
            	// `LabelProvider` text and image.
            	label.setText(super.getText(obj));
            	label.setImage(super.getImage(obj));
            }
        }
    }

    /**
     * Exposes the viewer's selection as work items, so object contributions in the context menu
     * see model objects and not tree nodes.
     */
    private ISelectionProvider fHistorySelectionProvider = new ISelectionProvider() {
        public void addSelectionChangedListener(final ISelectionChangedListener listener) {
        	fViewer.addSelectionChangedListener(listener);
        }

        // `fViewer` must already be set when this is called, because there is no null check.
        public ISelection getSelection() {
        	IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
            List<Object> converted = new ArrayList<Object>();
            for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
                Object next = iterator.next();
                Object convert = convertToModel(next);
                // Only elements that `convertToModel` changed, which are history entries mapped to
                // their work items, are kept; range nodes and the root are dropped.
                if (next != convert)
                    converted.add(convert);
            }
            return new StructuredSelection(converted);
        }

        public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
        	fViewer.removeSelectionChangedListener(listener);
        }

        // The selection is owned by the viewer, so setting it through this provider has no effect.
        public void setSelection(final ISelection selection) {
            // do nothing
        }
    };

    // ========================= Domain implementation ========================

    public Object getRoot() {
        // The domain itself is the tree root, which is why `contains` and `open` check for
        // `HistoryDomain`.
        return this;
    }

    /**
     * Accepts the root, the range nodes and the entries: every kind of element this tree holds.
     */
    public boolean contains(final Object element) {
        if (element instanceof HistoryRange || element instanceof WorkItemEditorHistoryEntry
                || element instanceof HistoryDomain)
            return true;
        return false;
    }

    /**
     * History entries map to their work item; every other element is returned unchanged, which the
     * selection provider uses to tell them apart.
     */
    public Object convertToModel(final Object object) {
        if (object instanceof WorkItemEditorHistoryEntry) {
            WorkItemEditorHistoryEntry entry = (WorkItemEditorHistoryEntry) object;
            return entry.getWorkItem();
        }
        return object;
    }

    /**
     * Created on first use and reused until `dispose` clears it; no decorator is passed.
     */
    public ITreePathLabelProvider getLabelProvider() {
        if (fLabelProvider == null)
            fLabelProvider = new DecoratingLabelProvider(new StandardLabelProvider(new HistoryLabelProvider(),
                    new ElementRemovedNotifierImpl()), null);
        return fLabelProvider;
    }

    /**
     * Creating it registers the listeners, so this getter is what starts the change tracking.
     */
    public ITreePathContentProvider getContentProvider() {
        if (fContentProvider == null) {
			fContentProvider = new HistoryContentProvider();
		}
        return fContentProvider;
    }

    public ViewerSorter getSorter() {
        if (fSorter == null) {
			fSorter = new WorkItemTreeSorter();
		}
        return fSorter;
    }

    public void contributeContextMenuActions(final IMenuManager manager, final IStructuredSelection selection) {
        // Object contributions receive the converted selection, not the raw tree selection.
        FoundationUIUtils.contributeObjectActions(getWorkbenchPart(), manager, fHistorySelectionProvider);
        CreateWorkItemTemplateAction createTemplateAction = new CreateWorkItemTemplateAction();
        createTemplateAction.setSelection(fViewer.getSelection());
        // The template action is enabled only when at least one selected element is a history
        // entry.
        createTemplateAction.setEnabled(containsWorkItems(selection));
        manager.insertBefore("jazz.properties.group", createTemplateAction); //$NON-NLS-1$
    }

    /**
     * An empty or null selection counts as having no work items.
     */
    private boolean containsWorkItems(final IStructuredSelection selection) {
        if (selection != null && !selection.isEmpty()) {
			for (Iterator it = selection.iterator(); it.hasNext();) {
				if (it.next() instanceof WorkItemEditorHistoryEntry)
					return true;
			}
		}
        return false;
    }

    /**
     * Returns true if at least one editor or work item list was opened for the selection.
     */
    public boolean open(final IWorkbenchPartSite site, final IStructuredSelection selection) {
        boolean opened = false;
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            // Range nodes and the root open as a list of work items and not as single editors.
            if (object instanceof HistoryRange || object instanceof HistoryDomain) {
                // get the workitems
                Object[] children = null;
                String name = null;
                if (object instanceof HistoryRange) {
                    TreePath treePath = new TreePath(new Object[] { object });
                    children = getContentProvider().getChildren(treePath);
                    ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
                    getLabelProvider().updateLabel(label, treePath);
                    name = label.getText();
                } else if (object instanceof HistoryDomain) {
                    List<Object> items = new ArrayList<Object>();
                    // Calls `getElements` again, which also recomputes `fMaxRange` before the
                    // children of each range are collected.
                    for (Object domainItem : getContentProvider().getElements(null)) {
                        if (domainItem instanceof HistoryRange) {
                            TreePath treePath = new TreePath(new Object[] { domainItem });
                            items.addAll(Arrays.asList(getContentProvider().getChildren(treePath)));
                            ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
                            getLabelProvider().updateLabel(label, treePath);
                        } else {
							// The top-level entries from today are added as they are.
							items.add(domainItem);
						}
                    }
                    children = items.toArray();
                    name = Messages.HistoryDomain_WORKITEM_HISTORY;
                }
                // Skips the element when no children could be found, so no empty list is shown.
                if (children == null) {
					continue;
				}
                final ArrayList<IWorkItemHandle> workItems = new ArrayList<IWorkItemHandle>(children.length);
                for (int i = 0; i < children.length; i++) {
                    Object child = convertToModel(children[i]);
                    if (child instanceof IWorkItemHandle) {
						workItems.add((IWorkItemHandle) child);
					}
                }
                // Nothing is shown when no child converts to a work item handle.
                if (workItems.size() > 0) {
                	loadAndShowWorkItems(site, name, workItems);
                    opened = true;
                }
            } else {
                // assume WorkItems
                try {
                    // Any other kind of element fails this cast; the resulting runtime exception
                    // lands in the catch below like a failed repository check.
                    IWorkItemHandle handle = (object instanceof IWorkItemHandle) ? (IWorkItemHandle) object
                            : ((WorkItemEditorHistoryEntry) object).getWorkItem();

                    // `validateRepository` is called with the handle's origin before an editor is
                    // opened.
                    final ITeamRepository repository = (ITeamRepository) handle.getOrigin();
                    FoundationUIUtils.validateRepository(repository, true, null);

                    if (WorkItemUI.openEditor(site.getPage(), handle) != null) {
						opened = true;
					}
                } catch (RuntimeException e) {
                    // Every runtime exception from this block is reported with the
                    // repository-not-found message.
                    MessageDialog.openError(site.getShell(), Messages.HistoryDomain_ERROR_OPENING_WORKITEM,
                            Messages.HistoryDomain_ERROR_REPOSITORY_NOT_FOUND);
                }
            }
        }
        return opened;
    }

	/**
	 * The list view needs a project area, which is read from the first work item that resolves;
	 * the handles are then shown under the given name.
	 */
	private void loadAndShowWorkItems(final IWorkbenchPartSite site, final String name, final ArrayList<IWorkItemHandle> workItems) {
		// load the first work item to obtain the project area
		new UIUpdaterJob(name) {

			IProjectAreaHandle fProjectArea = null;

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				// get the first work item handle for which we can obtain a project area
		        for (IWorkItemHandle wiHandle : workItems) {
		            // A failed resolve is logged and the next handle is tried; if none resolves,
		            // the project area stays null.
		            ITeamRepository repository = (ITeamRepository) wiHandle.getOrigin();
		            IAuditableClient auditableClient = (IAuditableClient) repository
		                   .getClientLibrary(IAuditableClient.class);
		            try {
		                IWorkItem workitem = (IWorkItem) auditableClient.resolveAuditable(wiHandle, IWorkItem.SMALL_PROFILE,
		                        monitor);
		                fProjectArea = workitem.getProjectArea();
		                return Status.OK_STATUS;
		            } catch (TeamRepositoryException e) {
		                 WorkItemRCPUIPlugin.getDefault().log(e.getMessage(), e);
		            }
		        }
				return Status.OK_STATUS;
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// Without a project area no list is shown.
				if (fProjectArea != null)
					WorkItemUI.showWorkItems(site.getWorkbenchWindow(), fProjectArea, name,
		        			workItems.toArray(new IWorkItemHandle[workItems.size()]));
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Both providers are nulled so that the lazy getters build new ones, and with them new
	 * listener registrations, on next use.
	 */
	public void dispose() {
        if (fContentProvider != null)
            fContentProvider.dispose();
        fContentProvider = null;
        if (fLabelProvider != null)
            fLabelProvider.dispose();
        fLabelProvider = null;
    }

    /**
     * @param range
     * @return Weekday name of the day the given number of days ago
     */
    public static String getDayName(final int range) {
        // Locks on the shared calendar because several threads may call this at once.
        synchronized (fgCal) {
            Date date = new Date(System.currentTimeMillis() - (range * ONE_DAY));
            fgCal.setTime(date);
            DateFormatSymbols sym = new DateFormatSymbols();
            // `getWeekdays` is indexed by `DAY_OF_WEEK`, so range 3 on a Friday gives Tuesday's
            // name in the default locale.
            return sym.getWeekdays()[fgCal.get(Calendar.DAY_OF_WEEK)];
        }
    }
}
