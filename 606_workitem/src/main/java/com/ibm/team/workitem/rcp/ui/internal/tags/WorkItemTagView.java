/*
 * Shows the tags of the work items a query matches as a tag cloud inside a workbench view. A query
 * descriptor dropped on the view goes to the history manager, which reaches setInput; setInput and
 * the refresh action both start reloadQueries. That method's background job fetches per-tag group
 * counts and the result total, and folds them into the shared TagInfo under its lock. Then, on the
 * UI thread, updateView rebuilds one label per tag, with a font chosen by the layer derived from
 * the count range. Clicking a label runs another job that combines the query's expression with a
 * filter for that tag and opens the results.
 */
package com.ibm.team.workitem.rcp.ui.internal.tags;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IGroupCount;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * Displays the tags of a query as a tag cloud. Uses one label per tag,
 * including the count of work items. The layer mapping is computed based
 * on this count. Clicking on a tag will create a new query that includes
 * the selected tag as an additional filter parameter.
 */
public class WorkItemTagView extends ViewPart {

	/**
	 * Key into the current theme's color registry; it supplies the foreground of every tag label.
	 */
	private static final String TAG_CLOUD_FOREGROUND_COLOR = "com.ibm.team.workitem.rcp.ui.tagColorForeground";//$NON-NLS-1$
	/* Keeps track of the number of tag cloud views for correct secondary ids */
	private static int fgNumberOfOpenTagCloudView =  1;
	/** number of layers each tag is assigned */
	private static final int LAYERS = 6;

	/**
	 * One cell of the cloud: a tag, its summed count, whether it stands for work items without
	 * tags, and the layer that TagInfo.assignLayers gives it (0 for the smallest counts).
	 */
	static class TagInfoEntry {
		
		/**
		 * Passed to TextProcessor so that parentheses act as segment delimiters when the label
		 * text is prepared for bidirectional display.
		 */
		private static final String SEGMENT_CHARACTERS = "()"; //$NON-NLS-1$
		public String tag;
		public int count;
		public boolean untagged;
		public int layer;

		public TagInfoEntry(String tag, int count, boolean untagged) {
			this.tag = tag;
			this.count = count;
			this.untagged = untagged;
		}
		
		@Override
		public String toString() {
			// The label text is the message pattern filled with the tag and its count, then
			// processed for bidirectional display.
			return TextProcessor.process(NLS.bind(Messages.WorkItemTagView_TAG_COUNT, tag, Integer.valueOf(count)), SEGMENT_CHARACTERS);
		}
		
	}

	/**
	 * Sums tag counts from group counts and turns them into sorted, layered entries; the computed
	 * array is cached until clear() is called.
	 */
	static class TagInfo {
		
		/**
		 * Key used for a group count whose value yields no tags; an entry whose tag equals this
		 * text is flagged as untagged.
		 */
		private static String UNTAGGED = Messages.WorkItemTagView_UNTAGGED;
		private final HashMap<String, Integer> fInfoMap = new HashMap<String, Integer>();
		/**
		 * clear() sets both bounds to -1, which computeEntries reads as "no count seen yet".
		 */
		private int fLowerBound;
		private int fUpperBound;
		private TagInfoEntry[] fCachedComputedEntries;
		private final int fNumberOfLayers;

		public TagInfo(int numberOfLayers) {
			this.fNumberOfLayers = numberOfLayers;
		}

		/**
		 * A tag that occurs in several group counts accumulates their counts. For example, a key
		 * listing tags a and b with count 3, plus a key listing only a with count 2, gives a=5 and
		 * b=3.
		 */
		private void add(String tag, int count) {
			Integer oldCount = fInfoMap.get(tag);
			if (null == oldCount) {
				fInfoMap.put(tag, count);
			} else {
				fInfoMap.put(tag, oldCount.intValue() + count);
			}
		}

		/**
		 * Makes one pass over the map to build entries and track the smallest and largest count,
		 * then sorts by tag and assigns layers from those bounds.
		 */
		private TagInfoEntry[] computeEntries() {
			TagInfoEntry[] entries = new TagInfoEntry[fInfoMap.size()];
			Iterator<Map.Entry<String, Integer>> iterator = fInfoMap.entrySet().iterator();
			for (int i = 0; i < entries.length; i++) {
				Map.Entry<String, Integer> entry = iterator.next();
				String tag = entry.getKey();
				int count = entry.getValue().intValue();
				entries[i] = new TagInfoEntry(tag, count, UNTAGGED.equals(tag));
				// The -1 sentinel lets the first count become both bounds directly.
				this.fLowerBound = this.fLowerBound == -1 ? count : Math.min(
						this.fLowerBound, count);
				this.fUpperBound = this.fUpperBound == -1 ? count : Math.max(
						this.fUpperBound, count);
			}

			final Collator coll = Collator.getInstance();
			// Secondary strength makes the sort ignore case differences while still telling
			// accented letters apart.
			coll.setStrength(Collator.SECONDARY);
			Arrays.sort(entries, new Comparator<TagInfoEntry>() {
				@Override
				public int compare(TagInfoEntry entry1, TagInfoEntry entry2) {
					return coll.compare(entry1.tag, entry2.tag);
				}
			});
			// Layering needs the final bounds, so it can only run after the loop above has
			// finished.
			assignLayers(entries);
			return entries;
		}

		/**
		 * The layer width is the count range divided by the number of layers, but at least 1. With
		 * counts 2..20 and 6 layers the width is 18/6=3, so count 11 gives (11-2)/3=3 and count 20
		 * gives 6, clamped to 5. With counts 1..4 the width is 1, giving layers 0..3.
		 */
		private void assignLayers(TagInfoEntry[] entries) {
			int layerSize = Math.max(1, (fUpperBound - fLowerBound)
					/ fNumberOfLayers);
			
			for (TagInfoEntry tagInfoEntry : entries) {
				int layer = (tagInfoEntry.count - fLowerBound)	/ layerSize;
				tagInfoEntry.layer = Math.min(layer, fNumberOfLayers - 1);
			}
		}

		/**
		 * Computes once and then returns the same array; the callers in this view hold the TagInfo
		 * lock.
		 */
		public TagInfoEntry[] getEntries() {
			if (null == fCachedComputedEntries) {
				fCachedComputedEntries = computeEntries();
			}
			return fCachedComputedEntries;
		}

		/**
		 * Must run before a new round of process calls, because process does not drop the cached
		 * entries and would otherwise add onto old counts.
		 */
		public void clear() {
			this.fInfoMap.clear();
			this.fCachedComputedEntries = null;
			this.fLowerBound = -1;
			this.fUpperBound = -1;
		}

		/**
		 * The group key is the tags value of a group of work items, split into single tags. The
		 * group's count is added to every tag it lists, so the counts in the cloud can add up to
		 * more than the number of work items. An empty key counts toward the untagged entry.
		 */
		public void process(IGroupCount groupCount) {
			Collection<String> tags = new SeparatedStringList(
					(String) groupCount.getKey());
			int count = groupCount.getCount();
			if (!tags.isEmpty()) {
				for (String string : tags) {
					add(string, count);
				}
			} else {
				add(UNTAGGED, count);
			}
		}
	}

	/**
	 * Opens a selected query against the repository
	 */
	private class ClickListener extends MouseAdapter {
		/**
		 * Returns null when the descriptor has no repository as its origin.
		 */
		private IAuditableClient getAuditableClient() {
			ITeamRepository repository = (ITeamRepository) fQueryDescriptor.getOrigin();
			if(repository != null)
				return (IAuditableClient)repository.getClientLibrary(IAuditableClient.class);
			else
				return null;
		}

		/**
		 * Resolves the descriptor and fetches only its project-area property, which is needed to
		 * look up queryable attributes.
		 */
		private IProjectAreaHandle getProjectArea(IProgressMonitor monitor) throws TeamRepositoryException {
			IQueryDescriptorHandle handle = fQueryDescriptor;
			if(handle != null) {
				IQueryDescriptor descriptor = (IQueryDescriptor) getAuditableClient().resolveAuditable(
						handle, ItemProfile.createProfile(IQueryDescriptor.ITEM_TYPE, new String[]{IQueryDescriptor.PROJECTAREA_PROPERTY}), monitor);
				return descriptor.getProjectArea();
			}
			return null;
		}

		/**
		 * Only labels carrying a TagInfoEntry react. The query is built and opened in a job, so
		 * repository calls stay off the UI thread.
		 */
		public void mouseUp(MouseEvent e) {
			Object data = e.widget.getData();
			if(data instanceof TagInfoEntry) {
				final TagInfoEntry entry = (TagInfoEntry) data;
				FoundationJob job = new FoundationJob(Messages.WorkItemTagView_RUNNING_QUERY) {
					protected IStatus runProtected(IProgressMonitor monitor) {
						try {
							monitor.beginTask(Messages.WorkItemTagView_RUNNING_QUERY, 100);
							IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
							IQueryableAttribute tagAttribute = factory.findAttribute(getProjectArea(new SubProgressMonitor(monitor, 200)), IWorkItem.TAGS_PROPERTY, getAuditableClient(), 
									new SubProgressMonitor(monitor, 300));
							IQueryableAttribute idAttribute = factory.findAttribute(getProjectArea(new SubProgressMonitor(monitor, 200)), IWorkItem.ID_PROPERTY, getAuditableClient(), 
									new SubProgressMonitor(monitor, 300));
							Expression tagExpression = null;
							// The untagged entry has no tag value to match, so its filter excludes
							// every real tag shown in the cloud.
							if(entry.untagged) {
								AttributeType tagType = AttributeTypes.getAttributeType("tags"); //$NON-NLS-1$
								tagExpression = createUntaggedExpression(tagAttribute, tagType);
							} else {
								tagExpression = new AttributeExpression(tagAttribute, AttributeOperation.EQUALS, entry.tag);
							}
							// Null only for an untagged entry when the cloud holds no real tags;
							// in that case the unmodified query is shown instead.
							if(tagExpression != null) {
								// Combines the query's own expression with the tag filter, and
								// orders the results by work item id.
								Term term = new Term(0, new Expression[]{fQueryDescriptor.getExpression(), tagExpression});
								SortCriteria sortById = new SortCriteria(idAttribute, true);
								Statement statement = new Statement(new SelectClause(), term, new SortCriteria[]{sortById});
								// The entry's tag serves as the title of the result; for the
								// untagged entry this is the untagged label text.
								QueriesUI.showQueryResults(getSite().getWorkbenchWindow(), (ITeamRepository)fQueryDescriptor.getOrigin(), fQueryDescriptor.getProjectArea(), entry.tag, statement);
							} else {
								QueriesUI.showQueryResults(getSite().getWorkbenchWindow(), fQueryDescriptor);
							}
							return Status.OK_STATUS;
						} catch (TeamRepositoryException x) {
							// A repository failure becomes the job's error status rather than
							// being thrown.
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.tags", 0, x.getMessage(), x); //$NON-NLS-1$
						}
					}

					// Builds one NOT_CONTAINS expression per real tag in the current cloud and
					// wraps them in a term. For tags a and b, for example, it gives "not contains
					// a" and "not contains b". It returns null when only the untagged entry
					// exists.
					private Expression createUntaggedExpression(IQueryableAttribute tagAttribute, AttributeType tagType) {
						ArrayList<Expression> expression = new ArrayList<Expression>();
						for (TagInfoEntry entry : fTagInfo.getEntries()) {
							if(!entry.untagged) {
								expression.add(new AttributeExpression(tagAttribute, AttributeOperation.NOT_CONTAINS, entry.tag));
							}
						}
						if(!expression.isEmpty()) {
							return new Term(0, expression.toArray(new Expression[expression.size()]));
						}
						return null;
					}
				};
				job.schedule();
			}
		}
	}

	/**
	 * Written by the load job and read on the UI thread; both sides access it inside
	 * synchronized(fTagInfo).
	 */
	private final TagInfo fTagInfo = new TagInfo(LAYERS);
	/**
	 * Set by setInput; read by the load job and by the click jobs.
	 */
	private IQueryDescriptor fQueryDescriptor; // the current query
	private Composite fTagCloud; // composite that contains the labels for the tags 
	private ResourceManager fResourceManager;
	/**
	 * Built lazily by getLayerFont, one per layer.
	 */
	private FontDescriptor[] fFontDescriptors;
	private final ClickListener fClickListener = new ClickListener();
	private Action fRefreshAction;
	private Action fNewTagCloudAction;
	private HistoryManager fHistoryManager;
	/**
	 * The most recent load job; it is cancelled when a new load starts or when the view is
	 * disposed.
	 */
	private FoundationJob fLoadJob;

	public WorkItemTagView() {
		fgNumberOfOpenTagCloudView++;
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// Only vertical scrolling: updateTagCloudSize keeps the cloud as wide as the viewport, so
		// the row layout wraps labels onto new lines.
		ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.V_SCROLL);
		fTagCloud = new Composite(scrolled, SWT.NONE);
		scrolled.setContent(fTagCloud);
		fTagCloud.setBackground(fTagCloud.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		RowLayout rowLayout = new RowLayout();
		rowLayout.type = SWT.HORIZONTAL;
		rowLayout.wrap = true;
		rowLayout.spacing = 6;
		fTagCloud.setLayout(rowLayout);
		
		// On every resize, the cloud's size is recomputed for the new width.
		scrolled.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				updateTagCloudSize();
			}
		});
		
		// makeActions must run before contributeToActionBars, because it creates fHistoryManager,
		// whose actions are installed there; fRefreshAction must also exist before setInput
		// enables it.
		addDropSupport(fTagCloud);
		makeActions();
		contributeToActionBars();
		

		// Placeholder link that stays until the first updateView disposes all children of the
		// cloud.
		Link emptyInfo = new Link(fTagCloud, SWT.NONE);
		emptyInfo.setBackground(emptyInfo.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		emptyInfo.setText(Messages.WorkItemTagView_EMPTY_VIEW_DESCRIPTION);
		emptyInfo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					getViewSite().getPage().showView("com.ibm.team.process.rcp.ui.teamArtifactsNavigator", null, IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
				} catch (PartInitException x) {
					ErrorDialog.openError(getViewSite().getShell(), Messages.WorkItemTagView_PROBLEM_OPENING_TA_TITLE, Messages.WorkItemTagView_PROBLEM_OPENING_TA_DESCRIPTION, x.getStatus());
				}
			}
		});

		
		// With a null name the resultSize is ignored and the "no query" message is shown.
		updateDescription(null, -1);
		HelpContextIds.hookHelpListener(scrolled, "com.ibm.team.workitem.rcp.ui.work_item_tag_view"); //$NON-NLS-1$
	}

	/**
	 * The width follows the viewport, and the height is at least the viewport height, so the list
	 * background fills the whole view.
	 */
	private void updateTagCloudSize() {
		Point parentSize = fTagCloud.getParent().getSize();
		Point cloudSize = fTagCloud.computeSize(parentSize.x, -1);
		fTagCloud.setSize(cloudSize.x, Math.max(cloudSize.y, parentSize.y));
	}

	/**
	 * Accepts local selection transfers. dragOver offers a link only when the dragged selection is
	 * exactly one query descriptor, and drop hands that descriptor on.
	 */
	private void addDropSupport(Control control) {
		DropTarget target = new DropTarget(control, DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
		target.addDropListener(new DropTargetAdapter() {
			public void drop(DropTargetEvent event) {
				ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
				onDrop(selection);
			}

			public void dropAccept(DropTargetEvent event) {
			}

			public void dragOver(DropTargetEvent event) {
				// The detail value controls the drop feedback; DROP_NONE refuses the drop.
				if (getQueryDescriptor(LocalSelectionTransfer.getTransfer().getSelection()) == null)
					event.detail = DND.DROP_NONE;
				else
					event.detail = DND.DROP_LINK;
			}
		});
	}

	/**
	 * Casts to a structured selection and returns the single element only if it is a query
	 * descriptor; an empty or multiple selection yields null.
	 */
	private IQueryDescriptor getQueryDescriptor(ISelection selection) {
		Object[] elements = ((IStructuredSelection) selection).toArray();
		if (elements.length != 1)
			return null;
		if (elements[0] instanceof IQueryDescriptor)
			return (IQueryDescriptor) elements[0];
		return null;
	}
	
	/**
	 * The descriptor goes to the history manager and is not applied here directly.
	 */
	public void onDrop(ISelection objSelection) {
		IQueryDescriptor descriptor = getQueryDescriptor(objSelection);
		if (descriptor != null) {
			this.fHistoryManager.setInput(descriptor);
		}
	}

	/**
	 * This method is called by the selection history.
	 */
	public void setInput(IQueryDescriptor descriptor) {
		this.fQueryDescriptor = descriptor;
		// Refresh stays enabled only while there is a query to reload.
		this.fRefreshAction.setEnabled(this.fQueryDescriptor != null);
		reloadQueries();
	}

	/**
	 * Cancels any running load before creating a new one. The job is scheduled through the site's
	 * progress service, so the view shows itself as busy.
	 */
	private void reloadQueries() {
		if(fQueryDescriptor != null)
			setContentDescription(NLS.bind(Messages.WorkItemTagView_COMPUTING_TAG_CLOUD_FOR, fQueryDescriptor.getName()));
		if(fLoadJob != null)
			fLoadJob.cancel();
		fLoadJob = new FoundationJob(Messages.WorkItemTagView_COMPUTING_TAG_CLOUD) {
			protected IStatus runProtected(final IProgressMonitor monitor) {
				try {
					// One-element arrays let the Runnable below read values that this job sets.
					final String[] name = new String[1];
					final int[] size = new int[1];
					// With no descriptor, the cloud is cleared, and updateView then receives a
					// null name, which shows the "no query" text.
					if(fQueryDescriptor != null && !monitor.isCanceled()) {
						name[0] = fQueryDescriptor.getName();
						ITeamRepository teamRepository = (ITeamRepository) fQueryDescriptor.getOrigin();
						IQueryClient queryClient = (IQueryClient) teamRepository.getClientLibrary(IQueryClient.class);
						List<IGroupCount> groupCounts = queryClient.getGroupCounts(fQueryDescriptor.getProjectArea(), fQueryDescriptor.getExpression(), IWorkItem.TAGS_PROPERTY, monitor);
						size[0] = queryClient.countQueryResults(fQueryDescriptor, monitor);
						// The lock keeps the UI thread from reading a half-filled map while it is
						// being rebuilt.
						synchronized (fTagInfo) {
							fTagInfo.clear();
							for (IGroupCount groupCount : groupCounts) {
								fTagInfo.process(groupCount);
							}
						}
					} else {
						// A cancelled job leaves the view untouched.
						if(monitor.isCanceled()) {
							return Status.OK_STATUS;
						}
						synchronized (fTagInfo) {
							fTagInfo.clear();
						}
					}
					if(fTagCloud != null && !fTagCloud.isDisposed() && !monitor.isCanceled()) {
						fTagCloud.getDisplay().asyncExec(new Runnable() {
							public void run() {
								// Checked again here, because the job may be cancelled after
								// asyncExec queued this runnable but before it runs.
								if(!monitor.isCanceled()) {
									updateView(name[0], size[0]);
								}
							}
						});
					}
					return Status.OK_STATUS;
				} catch (TeamRepositoryException x) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.tags", 0, x.getMessage(), x); //$NON-NLS-1$
				}
			}
		};
		IWorkbenchSiteProgressService service = (IWorkbenchSiteProgressService)getViewSite().getAdapter(IWorkbenchSiteProgressService.class);
		service.schedule(fLoadJob);
	}

	/**
	 * Replaces every child of the cloud with fresh labels while redraw is off. The finally block
	 * always relayouts, turns redraw back on and updates the description, even if building a label
	 * fails.
	 */
	private void updateView(String name, int size) {
		if(fTagCloud != null && !fTagCloud.isDisposed()) {
			fTagCloud.setRedraw(false);
			try {
				for (Control element : fTagCloud.getChildren()) {
					element.removeMouseListener(fClickListener);
					element.dispose();
				}
				TagInfoEntry[] entries = null;
				synchronized (fTagInfo) {
					entries = fTagInfo.getEntries();
				}
				if(entries != null) {
					for (final TagInfoEntry tagInfoEntry : entries) {
						final Label label = new Label(fTagCloud, SWT.NONE);
						label.setData(tagInfoEntry);
						label.setText(tagInfoEntry.toString());
						// The layer comes from assignLayers and so stays within 0..LAYERS-1, which
						// is the valid index range of the font array.
						label.setFont(getLayerFont(tagInfoEntry.layer));
						label.setBackground(label.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
						label.setForeground(PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get(TAG_CLOUD_FOREGROUND_COLOR));
						label.setToolTipText(NLS.bind(Messages.WorkItemTagView_SHOW_WORKITEM_WITH_TAG, tagInfoEntry.tag));
						
						label.addMouseListener(fClickListener);
						// Shows a hand cursor while the pointer is over the label, and restores
						// the previous cursor when it leaves.
						label.addMouseTrackListener(new MouseTrackAdapter() {
							private Cursor fOriginalCursor;
							public void mouseExit(MouseEvent e) {
								label.setCursor(fOriginalCursor);
								fOriginalCursor = null;
							}
							public void mouseEnter(MouseEvent e) {
								fOriginalCursor = label.getCursor();
								label.setCursor(label.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
							}
						});
					}
				}
			} finally {
				updateTagCloudSize();
				fTagCloud.layout(true);
				fTagCloud.setRedraw(true);
				updateDescription(name, size);
			}
		}
	}

	/**
	 * An empty or blank name counts as no query; otherwise the description shows the result count
	 * and the query name.
	 */
	private void updateDescription(String queryName, int resultSize) {
		if(queryName == null || queryName.trim().length() == 0)
			setContentDescription(Messages.WorkItemTagView_NO_QUERY);
		else
			setContentDescription(NLS.bind(Messages.WorkItemTagView_WORKITEMS_QUERYNAME, Integer.valueOf(resultSize), queryName));
	}

	/**
	 * Returns the label font for the given layer between 0 (min) and LAYERS-1 (max)
	 * @param layer
	 * @return The corresponding font
	 */
	private Font getLayerFont(int layer) {
		// On the first call, creates the resource manager that owns the fonts; dispose() frees
		// them along with it.
		if(fResourceManager == null) {
			fResourceManager = new LocalResourceManager(JFaceResources.getResources(Display.getDefault()));
			Font defaultFont = JFaceResources.getDefaultFont();
			fFontDescriptors = new FontDescriptor[LAYERS];
			for(int i = 0; i < fFontDescriptors.length; i++) {
				FontDescriptor descriptor = FontDescriptor.createFrom(defaultFont);
				descriptor = descriptor.setStyle(SWT.BOLD);
				// Fonts are bold, and layer i is 2*i points taller than the default font, so layer
				// 5 is 10 points larger.
				descriptor = descriptor.increaseHeight(i * 2);
				fFontDescriptors[i] = descriptor;
			}
		}
		FontDescriptor descriptor = fFontDescriptors[layer];
		// Reuses a font that is already allocated for this descriptor, and creates it only when
		// none exists.
		Font font = (Font)fResourceManager.find(descriptor);
		if(font == null) {
			font = (Font)fResourceManager.createFont(descriptor);
		}
		return font;
	}

	/**
	 * Frees the layer fonts and cancels any running load before the view goes away.
	 */
	public void dispose() {
		if(fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
		fHistoryManager = null;
		if(fLoadJob != null)
			fLoadJob.cancel();
		super.dispose();
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		fTagCloud.setFocus();
	}

	private void makeActions() {
		fRefreshAction = new Action() {
			public void run() {
				reloadQueries();
			}
		};
		fRefreshAction.setText(Messages.WorkItemTagView_REFRESH);
		fRefreshAction.setToolTipText(Messages.WorkItemTagView_REFRESH_CLOUD);
		fRefreshAction.setImageDescriptor(WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/refresh.gif")); //$NON-NLS-1$
		// Disabled until setInput receives a non-null descriptor.
		fRefreshAction.setEnabled(false);
		
		fNewTagCloudAction = new Action() {
			public void run() {
				IWorkbenchPage page = getViewSite().getPage();
				try {
					String partId = getViewSite().getId();
					// The secondary id is the part id, a dot, and the current counter; for part id
					// P and counter 3 it is "P.3", which opens a separate instance of this view.
					String secondaryId = NLS.bind("{0}.{1}", partId, Integer.valueOf(fgNumberOfOpenTagCloudView)); //$NON-NLS-1$
					page.showView(partId, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
				} catch (PartInitException x) {
					ErrorDialog.openError(getViewSite().getShell(), Messages.WorkItemTagView_PROBLEM_OPENING_CLOUD_TITLE, Messages.WorkItemTagView_PROBLEM_OPENING_CLOUD_DESCRIPTION, x.getStatus());
				}
			}

		};
		fNewTagCloudAction.setText(Messages.WorkItemTagView_NEW_CLOUD_TAG);
		fNewTagCloudAction.setToolTipText(Messages.WorkItemTagView_NEW_CLOUD_TAG_TOOLTIP);
		fNewTagCloudAction.setImageDescriptor(WorkItemRCPUIPlugin.getImageDescriptor("icons/elcl16/crt_tagcloud.gif")); //$NON-NLS-1$
		fNewTagCloudAction.setEnabled(true);

		// The history manager is given this view; its actions are installed in
		// contributeToActionBars.
		fHistoryManager  = new HistoryManager(this);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();

		IToolBarManager manager = bars.getToolBarManager();
		// Toolbar order: new cloud, a separator, refresh, then the history manager's actions.
		manager.add(fNewTagCloudAction);
		manager.add(new Separator());
		manager.add(fRefreshAction);
		this.fHistoryManager.installActions(manager);
	}
}
