/*
 * Shows a collapsible section in a work item editor that reports the code review attached to the
 * work item, or explains why there is none and offers to submit one. setInput registers listeners
 * on the working copy, the repository statistics and the item manager. refreshCodeReviewData then
 * runs a background Job that fetches the review, its target stream, its reviewers and the linked
 * change sets. The Job copies its results into shared fields through DisplayHelper.asyncExec and
 * ends in refreshUi, which picks one widget group to show. createContent must have built the
 * widgets for refreshUi to do anything, because refreshUi returns early while the section body is
 * null. dispose removes the listeners that setInput added and the one bound to fCodeReview.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.editor.parts;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.workitems.ICodeReviewClient;
import com.ibm.team.filesystem.client.workitems.IWorkItemOperationFactory;
import com.ibm.team.filesystem.client.workitems.operations.ISubmitForReviewOperation;
import com.ibm.team.filesystem.client.workitems.operations.SubmitForReviewDilemmaHandler;
import com.ibm.team.filesystem.client.workitems.operations.SubmitForReviewParameter;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ide.ui.internal.editors.OwnerOrCreatorControl;
import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.util.WarnSubmitForReview;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows.SubmitForReviewPage;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows.SubmitWorkItemForReviewWizard;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.filesystem.reviews.common.IReviewIteration;
import com.ibm.team.filesystem.reviews.common.IReviewerRecord;
import com.ibm.team.filesystem.reviews.common.IVersionableIssueGroup;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.parts.DefaultLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ReferencesChangeDetails;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;

public class CodeReviewPresentationPart extends PresentationPart {

	public static final String CODE_REVIEW_PRESENTATION_ID = "com.ibm.team.filesystem.kind.codeReview";  //$NON-NLS-1$
	/**
	 * Set by setInput. It supplies the work item, the working copy (whose isNewItem test gates all
	 * fetching) and the working copy manager that the attribute listener is added to.
	 */
	private WorkItemEditorInput fEditorInput;
	/**
	 * Taken from the work item's origin in setInput. Every listener registration, fetch and client
	 * library lookup goes through it. While it is null, refreshCodeReviewData and
	 * handleSubmitForReviewButton return without doing anything.
	 */
	private ITeamRepository fRepo;
	private IWorkItem fWorkItem;
	/**
	 * Page context created in createContent from the editor's shell. handleSubmitForReviewButton
	 * queues its operations on this context's user operation runner and does nothing while it is
	 * null.
	 */
	private UIContext fUiContext;
	private Shell fShell;

	private Section fCodeReviewSection;
	/**
	 * Parent of the three alternative widget groups. The asyncExec calls are tied to this widget,
	 * and refreshUi checks it for null or disposed before touching any widget.
	 */
	private Composite fCodeReviewSectionBody;
	
	/**
	 * Its text is set by refreshUi for each case that shows no review details: inaccessible
	 * stream, no completed change set, not submitted, no owner, or no linked change sets.
	 */
	private Label fGenericNoCodeReviewLabel;
	
	private Label fSubmitForReviewLabel;
	private Button fSubmitForReviewButton;
	
	/**
	 * Holds the status, issue counts, target stream and reviewers. refreshUi makes it visible only
	 * when a review exists and at least one linked change set is complete.
	 */
	private Composite fMainCodeReviewComposite;
	private Label fCodeReviewStatusValueLabel;
	private Label fTotalIssuesLabel;
	private Label fTotalMustFixIssuesLabel;
	private Label fTotalOtherIssuesLabel;
	/**
	 * The review's target workspace. It is assigned only when the permission-aware fetch returns
	 * exactly one IWorkspace, and it is never reset. While a review exists and this is null,
	 * refreshUi reports the stream as inaccessible.
	 */
	private IWorkspace fTargetStream;
	/**
	 * Created only when createContent finds an active editor, so refreshUi checks it for null
	 * before use.
	 */
	private OwnerOrCreatorControl fTargetStreamControl;
	private TableViewer fReviewersTableViewer;
	
	private Hyperlink fOpenCodeReviewHyperlink;
	private Hyperlink fResubmitForReviewButton;

	/**
	 * Prefix that indents the three issue count lines under the summary heading.
	 */
	private final String TAB = "\t"; //$NON-NLS-1$

	/**
	 * Change sets linked to the work item, keyed by item id. The runnable queued at the end of
	 * each fetch clears and refills it. refreshUi, the change set listener, the submit and
	 * resubmit code, and both open-change-set checks read it.
	 */
	private Map<UUID, IChangeSet> fChangeSetsOnWorkItem = new HashMap<UUID, IChangeSet>();
	/**
	 * Change sets that the review itself lists. Only the files changed in them decide which
	 * versionable issues CodeReviewIssueSummary counts.
	 */
	private Map<UUID, IChangeSet> fChangeSetsOnCodeReview = new HashMap<UUID, IChangeSet>();
	
	/**
	 * Review of this work item. It is assigned during a fetch only while it is still null, so
	 * later fetches keep the first review object they adopted.
	 */
	private ICodeReview fCodeReview;
	/**
	 * This same list instance is the reviewers table input. Clearing and refilling it in place
	 * changes what the viewer shows on its next refresh.
	 */
	private List<IContributor> fReviewers = new ArrayList<IContributor>();
	/**
	 * Maps each reviewer item id to the display name of that reviewer's state in the latest
	 * iteration. The table's label provider appends it to the reviewer's name.
	 */
	private Map<UUID, String> fReviewerStatus = new HashMap<UUID, String>();
	/**
	 * Recomputed by refreshUi each time review details are shown. The resubmit dialog reads its
	 * unresolved counts to choose a note.
	 */
	private CodeReviewIssueSummary fIssueSummary;
	
	/**
	 * Reacts to edits of this work item's working copy. An added or removed change set link
	 * triggers a refetch. An owner change only redraws, because the owner only decides between the
	 * submit button and a message.
	 */
	private IWorkItemListener fWorkItemChangeListener = new IWorkItemListener() {

		@Override
		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			if (event.affects(fWorkItem) && event.affects("references")) { //$NON-NLS-1$
				IAdaptable adaptable = event.getAttributeChangeDetails("references"); //$NON-NLS-1$
				if (adaptable != null) {
					ReferencesChangeDetails referenceChange = (ReferencesChangeDetails) adaptable.getAdapter(ReferencesChangeDetails.class);
					if (referenceChange != null) {
						// A single link change is enough, since one refetch covers every link.
						// Returning here skips the owner check below, but the refetch ends in
						// refreshUi, which also redraws for an owner change carried in the same
						// event.
						for (IReference reference : referenceChange.getAdded()) {
							// A change set link was added; refetch the change sets
							if (reference.isItemReference() && reference.resolve() instanceof IChangeSetHandle) {
								refreshCodeReviewData(true, false);
								return;
							}
						}
						for (IReference reference : referenceChange.getRemoved()) {
							// A change set link was removed; refetch the change sets
							if (reference.isItemReference() && reference.resolve() instanceof IChangeSetHandle) {
								refreshCodeReviewData(true, false);
								return;
							}
						}
					}
				}
			}
			// The owner decides whether the submit button or a not-submitted message is shown. No
			// data has to be fetched for this, so only refreshUi is queued against the section
			// body.
			if (event.affects(fWorkItem) && event.affects(IWorkItem.OWNER_PROPERTY)) {
				DisplayHelper.asyncExec(fCodeReviewSectionBody, new Runnable() {
					@Override
					public void run() {
						refreshUi();
					}
				});
			}
		}

		@Override
		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
			// ignore - not targeting dependencies here at all
		}
		
	};
	
	/**
	 * Watches repository service-call statistics. When a batch reports a counted call to
	 * fetchNewer on the work item repository service, it refetches everything for this part.
	 */
	private IListener fWorkItemRefreshRequestListener = new IListener() {

		@Override
		public void handleEvents(List events) {
			DisplayHelper.asyncExec(fCodeReviewSectionBody, new Runnable() {
				public void run() {
					// Only the editor that is active and shows this part's input acts on the
					// event. Each editor part has its own listener, so parts for other work items
					// return here.
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window == null) {
						return;
					}
					IWorkbenchPage activePage = window.getActivePage();
					if (activePage == null) {
						return;
					}
					IEditorPart activeEditor = activePage.getActiveEditor();
					if (activeEditor == null) {
						return;
					}
					if (!activeEditor.getEditorInput().equals(fEditorInput)) {
						return;
					}
					
					boolean needsRefresh = false;
					
					final String SERVICE_NAME = "com.ibm.team.workitem.common.internal.IWorkItemRepositoryService"; //$NON-NLS-1$
					final String METHOD_NAME = "fetchNewer"; //$NON-NLS-1$
					
					final String PROPERTY_NAME = "serviceMethodCallCount"; //$NON-NLS-1$
					
					// An event matches only when the reflected Method's declaring class name, the
					// method name and the call-count property all agree. One matching event in the
					// batch is enough to refresh.
					for (Object event : events) {
						if (event instanceof IPropertyChangeEvent) {
							IPropertyChangeEvent propEvent = (IPropertyChangeEvent) event;
							if (propEvent.getObject() instanceof Method) {
								Method method = (Method) propEvent.getObject();
								if (method.getDeclaringClass().getName().equals(SERVICE_NAME)) {
									if (method.getName().equals(METHOD_NAME)) {
										if (PROPERTY_NAME.equals(propEvent.getProperty())) {
											needsRefresh = true;
											break;
										}
									}
								}
							}
						}
					}
					if (needsRefresh) {
						refreshCodeReviewData(true, true);
					}
				}
			});
		}
	};
	
	/**
	 * Waits until a review is created for this work item. Once one is found, it attaches the
	 * per-review listener to that review and unregisters itself from the review item type.
	 */
	private ISharedItemChangeListener fCodeReviewCreationListener = new ISharedItemChangeListener() {
		
		@Override
		public void itemsChanged(List events) {
			ICodeReview newCodeReview = null;
			for(Object o : events) {
				if(o instanceof ISharedItemChangeEvent) {
					ISharedItemChangeEvent event = (ISharedItemChangeEvent)o;
					// A null before-state together with an ICodeReview after-state marks a newly
					// created review. The review's work item is then compared with fWorkItem by
					// item id.
					if(event.getBeforeState() == null && event.getAfterState() instanceof ICodeReview) {
						ICodeReview  codeReviewToTest = (ICodeReview)event.getAfterState();
						if(codeReviewToTest.getWorkItem() != null && codeReviewToTest.getWorkItem().sameItemId(fWorkItem)) {
							newCodeReview = codeReviewToTest;
							break;
						}
					}
				}
			}
			// Registers the per-review listener, stops listening for creations, then schedules a
			// refetch. It does not set fCodeReview; the fetch adopts the review because
			// fCodeReview is still null at that point.
			if(newCodeReview != null) {
				fRepo.itemManager().addItemChangeListener(newCodeReview, fCodeReviewChangeListener);
				fRepo.itemManager().removeItemChangeListener(ICodeReview.ITEM_TYPE, fCodeReviewCreationListener);
				refreshCodeReviewData(false, true);
			}
		}
	};
	
	/**
	 * Bound to a single review item. It refetches only when a value the section shows differs
	 * between the before-state and after-state: status, issue counts, target, number of
	 * iterations, or reviewer count.
	 */
	private ISharedItemChangeListener fCodeReviewChangeListener = new ISharedItemChangeListener() {
		@Override
		public void itemsChanged(List events) {
			boolean needsRefresh = false;
			for (Object o : events) {
				if (o instanceof ISharedItemChangeEvent) {
					ISharedItemChangeEvent event = (ISharedItemChangeEvent) o;
					if(event.getBeforeState() instanceof ICodeReview && event.getAfterState() instanceof ICodeReview) {
						ICodeReview oldCodeReview = (ICodeReview) event.getBeforeState();
						ICodeReview newCodeReview = (ICodeReview) event.getAfterState();
						// The checks short-circuit, so the first one that is true decides. The
						// loop also stops at the first event that needs a refresh, because one
						// refetch covers the whole batch.
						if (statusChanged(oldCodeReview, newCodeReview) || issueSummaryChanged(oldCodeReview, newCodeReview) 
								|| targetStreamChanged(oldCodeReview, newCodeReview) ||iterationsChanged(oldCodeReview, newCodeReview) 
								|| reviewersChanged(oldCodeReview, newCodeReview)) {
							needsRefresh = true;
							break;
						}
					}
				}
			}
			if (needsRefresh) {
				refreshCodeReviewData(false, true);
			}
		}
		
		// A null new status counts as unchanged. For example, an old status of approved followed
		// by a new null status returns false.
		private boolean statusChanged(ICodeReview oldCodeReview, ICodeReview newCodeReview) {
			if (newCodeReview.getReviewStatusId() != null && !newCodeReview.getReviewStatusId().equals(oldCodeReview.getReviewStatusId())) {
				return true;
			}
			return false;
		}
		
		// Compares the four counts only, not which issues exist. Replacing one resolved must-fix
		// issue with another resolved must-fix issue leaves all four counts equal, so this returns
		// false. Both summaries filter files by the current fChangeSetsOnCodeReview, not by the
		// review states.
		private boolean issueSummaryChanged(ICodeReview oldCodeReview, ICodeReview newCodeReview) {
			CodeReviewIssueSummary oldIssueSummary = new CodeReviewIssueSummary(oldCodeReview);
			CodeReviewIssueSummary newIssueSummary = new CodeReviewIssueSummary(newCodeReview);
			if (!oldIssueSummary.equals(newIssueSummary)) {
				return true;
			}
			return false;
		}
		
		// A null new target counts as unchanged. Otherwise the two targets are compared by item
		// id.
		private boolean targetStreamChanged(ICodeReview oldCodeReview, ICodeReview newCodeReview) {
			if (newCodeReview.getTargetWorkspace() != null && !newCodeReview.getTargetWorkspace().sameItemId(oldCodeReview.getTargetWorkspace())) {
				return true;
			}
			return false;
		}
		
		// Only the number of iterations is compared. A new iteration adds one entry, so the sizes
		// differ and a refresh follows.
		private boolean iterationsChanged(ICodeReview oldCodeReview, ICodeReview newCodeReview) {
			if (newCodeReview.getReviewIterations().size() != oldCodeReview.getReviewIterations().size()) {
				return true;
			}
			return false;
		}
		
		// Compares reviewer counts of the last iteration on each side, and returns false when
		// either side has no iterations. Swapping one reviewer for another leaves the count
		// unchanged, so that swap returns false here.
		private boolean reviewersChanged(ICodeReview oldCodeReview, ICodeReview newCodeReview) {
			if (newCodeReview.getReviewIterations().isEmpty() || oldCodeReview.getReviewIterations().isEmpty()) {
				return false;
			}
			IReviewIteration oldCurrentIteration = oldCodeReview.getReviewIterations().get(oldCodeReview.getReviewIterations().size() - 1);
			IReviewIteration newCurrentIteration = newCodeReview.getReviewIterations().get(newCodeReview.getReviewIterations().size() - 1);
			
			if (newCurrentIteration.getReviewerRecords().size() != oldCurrentIteration.getReviewerRecords().size()) {
				return true;
			}
			return false; 
		}
	};
	
	/**
	 * Refetches when a change set linked to this work item goes from active to complete. The check
	 * runs inside the runnable queued against the section body, the same place where
	 * fChangeSetsOnWorkItem is rewritten.
	 */
	private ISharedItemChangeListener fChangeSetModificationListener = new ISharedItemChangeListener() {
		
		@Override
		public void itemsChanged(List events) {
			DisplayHelper.asyncExec(fCodeReviewSectionBody, new Runnable() {
				@Override
				public void run() {
					// Refresh only when a change set linked to the work item gets completed
					boolean needsRefresh = false;
					for (Object o : events) {
						if (o instanceof ISharedItemChangeEvent) {
							ISharedItemChangeEvent event = (ISharedItemChangeEvent) o;
							if(event.getBeforeState() instanceof IChangeSet && event.getAfterState() instanceof IChangeSet) {
								IChangeSet before = (IChangeSet) event.getBeforeState();
								IChangeSet after = (IChangeSet) event.getAfterState();
								// Change sets not yet in the map are ignored here. A newly added
								// link is picked up by the references branch of the work item
								// listener.
								if (before.isActive() && !after.isActive() && fChangeSetsOnWorkItem.containsKey(after.getItemId())) {
									needsRefresh = true;
									break;
								}
							}
						}
					}
					if (needsRefresh) {
						refreshCodeReviewData(true, false);
					}
				}
			});
		}
	};
	
	/**
	 * Maps a review status id to its localized label. For example, the inReview id gives the In
	 * Review message. Null and empty ids give the UnknownStatus message, while the explicit
	 * unknown id and any unrecognized id give the separate CodeReviewStatusUnknown message.
	 */
	public static String getCodeReviewStatusDisplayName(String reviewStatusID) {
		String displayName;
		if (reviewStatusID == null || reviewStatusID.isEmpty()) {
			displayName = Messages.CodeReviewPresentationPart_UnknownStatus;
		} else if (reviewStatusID.equals("com.ibm.team.filesystem.codeReviewState.submitted")) { //$NON-NLS-1$
			displayName = Messages.CodeReviewPresentationPart_CodeReviewStatusSubmitted;
		} else if (reviewStatusID.equals("com.ibm.team.filesystem.codeReviewState.pending")) { //$NON-NLS-1$
			displayName = Messages.CodeReviewPresentationPart_CodeReviewStatusPending;
		} else if (reviewStatusID.equals("com.ibm.team.filesystem.codeReviewState.approved")) { //$NON-NLS-1$
			displayName = Messages.CodeReviewPresentationPart_CodeReviewStatusApproved;
		} else if (reviewStatusID.equals("com.ibm.team.filesystem.codeReviewState.inRevision")) { //$NON-NLS-1$
			displayName = Messages.CodeReviewPresentationPart_CodeReviewStatusInRevision;
		} else if (reviewStatusID.equals("com.ibm.team.filesystem.codeReviewState.inReview")) { //$NON-NLS-1$
			displayName = Messages.CodeReviewPresentationPart_CodeReviewStatusInReview;
		} else if (reviewStatusID.equals("com.ibm.team.filesystem.codeReviewState.closed")) { //$NON-NLS-1$
			displayName = Messages.CodeReviewPresentationPart_CodeReviewStatusClosed;
		} else if (reviewStatusID.equals("com.ibm.team.filesystem.codeReviewState.unknown")) { //$NON-NLS-1$
			displayName = Messages.CodeReviewPresentationPart_CodeReviewStatusUnknown;
		} else {
			displayName = Messages.CodeReviewPresentationPart_CodeReviewStatusUnknown;
		}
		return displayName;
	}
	
	/**
	 * Maps a reviewer state id to its label. Null, empty and unrecognized ids all show as pending,
	 * the same as the explicit pending id.
	 */
	public static String getReviewerStateDisplayName(String stateId) {
		String displayName;
		if (stateId == null || stateId.isEmpty()) {
			displayName =  Messages.CodeReviewPresentationPart_ReviewerStatePending;
		} else if (stateId.equals("com.ibm.team.filesystem.reviewerState.pending")) { //$NON-NLS-1$
			displayName =  Messages.CodeReviewPresentationPart_ReviewerStatePending;
		} else if (stateId.equals("com.ibm.team.filesystem.reviewerState.approved")) { //$NON-NLS-1$
			displayName =  Messages.CodeReviewPresentationPart_ReviewerStateApproved;
		} else if (stateId.equals("com.ibm.team.filesystem.reviewerState.returned")) { //$NON-NLS-1$
			displayName =  Messages.CodeReviewPresentationPart_ReviewerStateReturned;
		} else if (stateId.equals("com.ibm.team.filesystem.reviewerState.inReview")) { //$NON-NLS-1$
			displayName =  Messages.CodeReviewPresentationPart_ReviewerStateInReview;
		} else if (stateId.equals("com.ibm.team.filesystem.reviewerState.abandoned")) { //$NON-NLS-1$
			displayName =  Messages.CodeReviewPresentationPart_ReviewerStateAbandoned;
		} else {
			displayName =  Messages.CodeReviewPresentationPart_ReviewerStatePending;
		}
		return displayName;
	}
	
	/**
	 * Ignores any input that is not a WorkItemEditorInput. It registers four listeners, then only
	 * redraws for a new unsaved work item, which cannot have a review yet. Any other work item
	 * gets a full fetch.
	 */
	@Override
	public void setInput(Object input) {
		if(!(input instanceof WorkItemEditorInput)) {
			return;
		}
		
		fEditorInput = (WorkItemEditorInput)input;
		fWorkItem = fEditorInput.getWorkItem();
		// The origin is cast directly, so a work item whose origin is not an ITeamRepository
		// throws ClassCastException here.
		fRepo = (ITeamRepository) fWorkItem.getOrigin();
		
		fEditorInput.getWorkingCopyManager().addWorkItemListener(fWorkItemChangeListener);
		
		fRepo.statistics().addGenericListener("com.ibm.team.repository.statistics.serviceMethod", fWorkItemRefreshRequestListener); //$NON-NLS-1$
		fRepo.itemManager().addItemChangeListener(ICodeReview.ITEM_TYPE, fCodeReviewCreationListener);
		fRepo.itemManager().addItemChangeListener(IChangeSet.ITEM_TYPE, fChangeSetModificationListener);
		// The same working copy isNewItem test makes refreshCodeReviewData return early, so a new
		// work item is only redrawn.
		if (fEditorInput.getWorkingCopy().getWorkItem().isNewItem()) {
			refreshUi();
		} else {
			refreshCodeReviewData(true, true);
		}
	}

	@Override
	public void createContent(ITeamFormLayout formLayout) {
		FormToolkit toolkit = getSite().getToolkit();
		fShell = formLayout.getContainer().getShell();
		// The page context gives handleSubmitForReviewButton a user operation runner bound to this
		// shell and the workbench page.
		fUiContext = UIContext.createPageContext(fShell.getDisplay(), fShell, JFaceUtils.getWorkbenchPage());
		
		// Create Code Review Section
		int sectionStyle = Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED;

		fCodeReviewSection = toolkit.createSection(formLayout.getContainer(), sectionStyle);
		fCodeReviewSection.setText(Messages.CodeReviewPresentationPart_CodeReviewSectionTitle);

		GridLayoutFactory.fillDefaults().applyTo(fCodeReviewSection);
		GridDataFactory.fillDefaults().grab(true, true).indent(0, 10).align(GridData.FILL, GridData.FILL).applyTo(fCodeReviewSection);

		fCodeReviewSectionBody = toolkit.createComposite(fCodeReviewSection);
		fCodeReviewSection.setClient(fCodeReviewSectionBody);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fCodeReviewSectionBody);
		GridDataFactory.fillDefaults().grab(true, true).align(GridData.FILL, GridData.FILL).applyTo(fCodeReviewSectionBody);

		// Generic label (for flexibility)
		fGenericNoCodeReviewLabel = toolkit.createLabel(fCodeReviewSectionBody, ""); //$NON-NLS-1$
		GridDataFactory.defaultsFor(fGenericNoCodeReviewLabel).align(SWT.BEGINNING, SWT.CENTER).span(2, 1).applyTo(fGenericNoCodeReviewLabel);
		fGenericNoCodeReviewLabel.setVisible(false);
		GridData gridData = (GridData) fGenericNoCodeReviewLabel.getLayoutData();
		// exclude removes the hidden label's cell from the grid. setVisible(false) alone would
		// still reserve its space and leave a gap.
		gridData.exclude = true;
		
		// Create "Submit for Review" label and button when no code review is available
		fSubmitForReviewLabel = toolkit.createLabel(fCodeReviewSectionBody, ""); //$NON-NLS-1$
		fSubmitForReviewLabel.setText(Messages.CodeReviewPresentationPart_SubmitForReviewLabel);
		GridDataFactory.defaultsFor(fSubmitForReviewLabel).align(SWT.BEGINNING, SWT.CENTER).span(2, 1).applyTo(fSubmitForReviewLabel);
		fSubmitForReviewLabel.setVisible(false);
		gridData = (GridData) fSubmitForReviewLabel.getLayoutData();
		gridData.exclude = true;
		
		fSubmitForReviewButton = toolkit.createButton(fCodeReviewSectionBody, Messages.SubmitForReviewPage_0, SWT.PUSH);
		GridDataFactory.defaultsFor(fSubmitForReviewButton).indent(0, 5).align(SWT.BEGINNING, SWT.CENTER).span(2, 1).applyTo(fSubmitForReviewButton);
		fSubmitForReviewButton.setVisible(false);
		gridData = (GridData) fSubmitForReviewButton.getLayoutData();
		gridData.exclude = true;
		
		fSubmitForReviewButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				handleSubmitForReviewButton();
			}
		});	
		
		fMainCodeReviewComposite = toolkit.createComposite(fCodeReviewSectionBody);
		// Three columns: the status row holds the label, the value and the action bar. The
		// summary, count, reviewer label and table rows span all three.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(fMainCodeReviewComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fMainCodeReviewComposite);
		
		Label codeReviewStatusLabel = toolkit.createLabel(fMainCodeReviewComposite, Messages.CodeReviewPresentationPart_CodeReviewStatusLabel);
		GridDataFactory.defaultsFor(codeReviewStatusLabel).indent(0, 5).align(SWT.BEGINNING, SWT.CENTER).applyTo(codeReviewStatusLabel);
		
		fCodeReviewStatusValueLabel = new Label(fMainCodeReviewComposite, SWT.NONE);
		GridDataFactory.defaultsFor(fCodeReviewStatusValueLabel).indent(0, 5).align(SWT.BEGINNING, SWT.CENTER).applyTo(fCodeReviewStatusValueLabel);
		
		Composite actionBarComposite = toolkit.createComposite(fMainCodeReviewComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(actionBarComposite);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(actionBarComposite);
		
		fOpenCodeReviewHyperlink = toolkit.createHyperlink(actionBarComposite, Messages.CodeReviewPresentationPart_OPEN_CODE_REVIEW_LINK, SWT.NONE);
		GridDataFactory.defaultsFor(fOpenCodeReviewHyperlink).applyTo(fOpenCodeReviewHyperlink);
		
		// The link only opens something once the repository, work item and review are all known.
		// Before a fetch has found a review, clicking it does nothing.
		fOpenCodeReviewHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				if (fRepo != null && fWorkItem != null && fCodeReview != null) {
					openCodeReview(fShell, fRepo, fWorkItem, fCodeReview);
				}
			}
		});
		
		// Hidden and excluded until resubmitButtonEnablement finds that the logged-in user is the
		// review's author.
		fResubmitForReviewButton = toolkit.createHyperlink(actionBarComposite, Messages.CodeReviewPresentationPart_ResubmitButtonLabel, SWT.NONE);
		GridDataFactory.defaultsFor(fResubmitForReviewButton).applyTo(fResubmitForReviewButton);
		
		fResubmitForReviewButton.addHyperlinkListener(submitForReviewLinkListener());
		fResubmitForReviewButton.setVisible(false);
		gridData = (GridData) fResubmitForReviewButton.getLayoutData();
		gridData.exclude = true;
		
		Label codeReviewSummaryLabel = toolkit.createLabel(fMainCodeReviewComposite, Messages.CodeReviewPresentationPart_CodeReviewSummary);
		GridDataFactory.defaultsFor(codeReviewSummaryLabel).indent(0, 5).span(3, 1).align(SWT.BEGINNING, SWT.CENTER).applyTo(codeReviewSummaryLabel);
		
		// Both counts are bound to zero as placeholders. refreshUi replaces the text with real
		// counts when review details are shown.
		String totalString = TAB + NLS.bind(Messages.CodeReviewPresentationPart_TotalIssues, 0, 0);
		fTotalIssuesLabel = new Label(fMainCodeReviewComposite, SWT.NONE);
		fTotalIssuesLabel.setText(totalString);
		GridDataFactory.defaultsFor(fTotalIssuesLabel).span(3, 1).align(SWT.BEGINNING, SWT.CENTER).applyTo(fTotalIssuesLabel);
		
		String totalMustFixString = TAB + NLS.bind(Messages.CodeReviewPresentationPart_TotalMustFixIssues, 0, 0);
		fTotalMustFixIssuesLabel = new Label(fMainCodeReviewComposite, SWT.NONE);
		fTotalMustFixIssuesLabel.setText(totalMustFixString);
		GridDataFactory.defaultsFor(fTotalMustFixIssuesLabel).span(3, 1).align(SWT.BEGINNING, SWT.CENTER).applyTo(fTotalMustFixIssuesLabel);
		
		String totalOtherString = TAB + NLS.bind(Messages.CodeReviewPresentationPart_TotalOtherIssues, 0, 0);
		fTotalOtherIssuesLabel = new Label(fMainCodeReviewComposite, SWT.NONE);
		fTotalOtherIssuesLabel.setText(totalOtherString);
		GridDataFactory.defaultsFor(fTotalOtherIssuesLabel).span(3, 1).align(SWT.BEGINNING, SWT.CENTER).applyTo(fTotalOtherIssuesLabel);
		
		// The target stream row is created only when an active editor exists at creation time.
		// Without one the row is left out and fTargetStreamControl stays null.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window.getActivePage() != null && window.getActivePage().getActiveEditor() != null) {
			IWorkbenchPage activePage = window.getActivePage();
			IEditorPart activeEditor = activePage.getActiveEditor();
		
			Label targetStreamLabel = toolkit.createLabel(fMainCodeReviewComposite, Messages.CodeReviewPresentationPart_TargetStreamLabel);
			GridDataFactory.defaultsFor(targetStreamLabel).indent(0, 5).grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(targetStreamLabel);
			
			FileSystemEditorToolkit filesystemToolKit = new FileSystemEditorToolkit(UiPlugin.getDefault().getSharedFormColors(fMainCodeReviewComposite.getDisplay()));
			// OwnerOrCreatorControl, given the owner key, displays the target stream.
			// setOwner(null, false) leaves it empty until refreshUi passes the fetched stream.
			fTargetStreamControl = new OwnerOrCreatorControl(activeEditor.getSite(), filesystemToolKit, fMainCodeReviewComposite, "owner"); //$NON-NLS-1$
			GridDataFactory.fillDefaults().indent(0, 5).grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(fTargetStreamControl);
			fTargetStreamControl.setOwner(null, false);
			
		}
		
		Label codeReviewersLabel = toolkit.createLabel(fMainCodeReviewComposite, Messages.CodeReviewPresentationPart_CodeReviewersLabel);
		GridDataFactory.defaultsFor(codeReviewersLabel).span(3, 1).indent(0, 5).align(SWT.BEGINNING, SWT.CENTER).applyTo(codeReviewersLabel);
		
		fReviewersTableViewer = new TableViewer(fMainCodeReviewComposite);
		Table table = fReviewersTableViewer.getTable();
		
		// Set the height to be 4 rows and minimum of 3 rows
		GC gc = new GC(table);
		FontMetrics fm = gc.getFontMetrics();
		gc.dispose();
		final int hintHeight = fm.getHeight() * 4;
		final int minHeight = fm.getHeight() * 3; 
		GridDataFactory.defaultsFor(table).hint(200, hintHeight).minSize(SWT.DEFAULT, minHeight).grab(true, true).span(3, 1).applyTo(table);
		
		fReviewersTableViewer.setContentProvider(new ArrayContentProvider());
			
		ElementRemovedNotifierImpl notifier = new ElementRemovedNotifierImpl();
		// After the standard label is computed, a reviewer's name is bound with its state through
		// the decorator message. Reviewers with no entry in fReviewerStatus keep the plain name,
		// and String elements (the no-reviewers row) show as they are.
		StandardLabelProvider standardLabelProvider = new StandardLabelProvider(DefaultLabelProvider.getInstance(), notifier) {
			@Override
			public void updateLabel(ViewerLabel label, Object element) {
				super.updateLabel(label, element);
				if (element instanceof IContributor) {
					IContributor reviewer = (IContributor) element;
					String status = fReviewerStatus.get(reviewer.getItemId());
					if (status != null) {
						String reviewerName = label.getText();
						label.setText(NLS.bind(Messages.CodeReviewPresentationPart_ReviewerStatusDecorator, reviewerName, status));
					}
				} else if (element instanceof String) {
					label.setText(element.toString());
				}	
			}
		};

		fReviewersTableViewer.setLabelProvider(standardLabelProvider);
		
		fReviewersTableViewer.setSorter(new ViewerSorter());
		// The table is display only: any selection is cleared as soon as it is made.
		fReviewersTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Disable any selections
				fReviewersTableViewer.getTable().deselectAll();
			}
		});
		
		// The viewer holds fReviewers itself, so refilling that list and refreshing the viewer
		// updates the rows.
		fReviewersTableViewer.setInput(fReviewers);
	}
	
	/**
	 * If any linked change set is still active, the user must first confirm in a question dialog
	 * that it may be completed; OK is button index 0. An input dialog then collects an optional
	 * comment, and OK passes it to resubmitForReview.
	 */
	private IHyperlinkListener submitForReviewLinkListener() {
		return new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				if (hasOpenChangeSetsOnWorkitem()) {
					String dialogTitle = Messages.CodeReviewPresentationPart_CloseChangeSetsDialogTitle;
					String dialogMessage = Messages.CodeReviewPresentationPart_CloseChangeSetsDialogMessage;
					int kind = MessageDialog.QUESTION;
					String[] buttonLabels = new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };
					MessageDialog dialog = new MessageDialog(fShell, dialogTitle, null, dialogMessage, kind, buttonLabels, 0);
					// Any result other than OK, including Cancel or closing the dialog, stops the
					// resubmit before the comment dialog appears.
					if (dialog.open() != 0) {
						return;
					}
				}
				
				final String dialogTitle = Messages.CodeReviewPresentationPart_ResubmitTitle;
				final String dialogMessage = Messages.CodeReviewPresentationPart_ResubmitMessage;
				
				// The dialog starts with an empty value and has no validator, so an empty comment
				// is accepted and passed on as it is.
				InputDialog dialog = new InputDialog(fShell, dialogTitle, dialogMessage, "", null) { //$NON-NLS-1$

					protected boolean isResizable() {
						return true;
					}

					protected int getInputTextStyle() {
						return SWT.WRAP | SWT.BORDER | SWT.V_SCROLL;
					}

					protected Control createDialogArea(Composite parent) {
						Composite body = (Composite) super.createDialogArea(parent);
						
						// Takes the first child of the area that InputDialog builds as the message
						// label. Turning off its vertical grab lets the multi-line text area take
						// the extra height.
						Control messageControl = body.getChildren()[0];
						((GridData)messageControl.getLayoutData()).grabExcessVerticalSpace = false;
						
						Text textArea = getText();
						GridData textAreaGridData = (GridData) textArea.getLayoutData();
						textAreaGridData.heightHint = 100;
						textAreaGridData.grabExcessHorizontalSpace = true;
						textAreaGridData.grabExcessVerticalSpace = true;
						textAreaGridData.horizontalAlignment = GridData.FILL;
						textAreaGridData.verticalAlignment = GridData.FILL;
						
						// The caption is created after the text area and then moved above it, so
						// it reads as the heading of the comment box.
						Label optionalCommentLabel = new Label(body, SWT.NONE);
						
						optionalCommentLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
						optionalCommentLabel.setText(Messages.CodeReviewPresentationPart_ResubmitOptionalComment);
						optionalCommentLabel.moveAbove(textArea);
						
						// Picks at most one note. Both conditions give the combined message,
						// either condition alone gives its own message, and neither gives no note.
						// For example, all change sets already reviewed with 2 unresolved issues
						// gives the combined message.
						boolean hasAllChangeSetsAlreadyReviewed = hasAllChangeSetsOnWorkItemReviewed();
						boolean hasUnresolvedIssues = (fIssueSummary.getTotalUnresolvedMustFixIssues() +  fIssueSummary.getTotalUnresolvedNonMustFixIssues()) > 0;
						String resubmitNoteInfo = null;
						if (hasAllChangeSetsAlreadyReviewed && hasUnresolvedIssues) {
							resubmitNoteInfo = Messages.CodeReviewPresentationPart_UnrsolvedIssuesNoNewChangeSets;
						} else if (hasUnresolvedIssues) {
							resubmitNoteInfo = Messages.CodeReviewPresentationPart_UnresolvedIssues;
						} else if (hasAllChangeSetsAlreadyReviewed) {
							resubmitNoteInfo = Messages.CodeReviewPresentationPart_NoNewChangeSets;
						}
						
						if (resubmitNoteInfo != null) {
							createNoteComposite(JFaceResources.getDialogFont(), body, Messages.CodeReviewPresentationPart_ResubmitNote, resubmitNoteInfo);
						}
						
						return body;
					}
				};
				
				if (dialog.open() != Window.OK) {
					return;
				} 
				
				resubmitForReview(dialog.getValue());
			}
			
		};
	}
	
	/**
	 * Builds a two-column row with a bold title on the left and a wrapping message on the right,
	 * added as the last child of the given composite.
	 */
	private Composite createNoteComposite(Font font, Composite composite, String title, String message) {
		Composite messageComposite = new Composite(composite, SWT.NONE);
		messageComposite.setFont(font);
		
		// Title Note
		Label noteLabel = new Label(messageComposite, SWT.BEGINNING);
		noteLabel.setText(title);
		noteLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		noteLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		
		// While the label lives, a change of the banner font in the shared registry switches the
		// title to that font. The dispose listener removes this listener, so the registry stops
		// referring to the label once the dialog closes.
		final IPropertyChangeListener fontListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (JFaceResources.BANNER_FONT.equals(event.getProperty())) {
                	noteLabel.setFont(JFaceResources.getFont(JFaceResources.BANNER_FONT));
                }
            }
        };
    
        JFaceResources.getFontRegistry().addListener(fontListener);
        noteLabel.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                JFaceResources.getFontRegistry().removeListener(fontListener);
            }
        });
		
		// Note message
		Label messageLabel = new Label(messageComposite, SWT.WRAP);
		messageLabel.setText(message);
		messageLabel.setFont(font);
		
		// The negative vertical indent of 30 pulls the note up toward the control above it.
		GridDataFactory.fillDefaults().indent(0, -30).applyTo(messageComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(messageComposite);
		return messageComposite;
	}
	
	/**
	 * Returns at once before setInput has run or for an unsaved work item. Otherwise it schedules
	 * a Job that fetches everything. Results reach the shared maps and lists only through the
	 * runnable queued in finally, which then calls refreshUi.
	 */
	public void refreshCodeReviewData(boolean refreshChangeSets, boolean refreshCodeReview) {
		if (fRepo == null || fWorkItem == null || fEditorInput.getWorkingCopy().getWorkItem().isNewItem()) {
			return;
		}
		
		Job fetchCodeReviewDataJob = new Job(Messages.CodeReviewPresentationPart_FETCH_CODE_REVIEW_DATA_JOB_TITLE) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				
				ICodeReviewClient reviewClient = (ICodeReviewClient) fRepo.getClientLibrary(ICodeReviewClient.class);
				// Without the client library, the Job ends with an error status before anything is
				// fetched, and no UI update is queued.
				if (reviewClient == null) {
					return new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.ui.workitems", "Couldn't find the code review client library."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				final List<IChangeSet> fetchedChangeSetsOnWorkItem = new ArrayList<IChangeSet>();
				final List<IChangeSet> fetchedChangeSetsOnCodeReview = new ArrayList<IChangeSet>();
				final List<IContributor> fetchedReviewers = new ArrayList<IContributor>();
				final Map<UUID, String> reviewerStatus = new HashMap<UUID, String>();
				
				try {
					// Reviews are looked up for this single work item, and only the first one
					// returned is used.
					List<ICodeReview> codeReviews = reviewClient.getCodeReviews(Arrays.asList((IWorkItemHandle)fWorkItem), progress.newChild(20));
					ICodeReview codeReview = null;
					if (!codeReviews.isEmpty()) {
						codeReview = codeReviews.get(0);
					}
					
					if (progress.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					
					if (codeReview != null) {
						// The first review found is adopted once. The listener switch here mirrors
						// fCodeReviewCreationListener, so that from then on only this review's
						// changes are watched.
						if (fCodeReview == null) {
							fCodeReview = codeReview;
							fRepo.itemManager().addItemChangeListener(fCodeReview, fCodeReviewChangeListener);
							fRepo.itemManager().removeItemChangeListener(ICodeReview.ITEM_TYPE, fCodeReviewCreationListener);
						}
						
						// Fetch the stream associated with the code review
						IWorkspaceHandle targetStreamHandle = codeReview.getTargetWorkspace();
						// Depth-1 permission-aware fetch of the one target handle. If the target
						// cannot be retrieved, fTargetStream keeps its previous value. On the
						// first fetch that value is null, which refreshUi shows as an inaccessible
						// stream.
						IFetchResult fetchResult = fRepo.itemManager().fetchCompleteItemsPermissionAware(Collections.singletonList(targetStreamHandle), 1, progress.newChild(20));
						if (fetchResult.getRetrievedItems().size() == 1 && fetchResult.getRetrievedItems().get(0) instanceof IWorkspace) {
							fTargetStream = (IWorkspace)fetchResult.getRetrievedItems().get(0);
						}
						
						// Get all reviewers of the current iteration of the code review
						List<IContributorHandle> reviewerHandles = new ArrayList<IContributorHandle>();
						List<IReviewIteration> iterations = codeReview.getReviewIterations();
						// Reviewers and their states come only from the last iteration. A null
						// last entry leaves both lists empty.
						if (!iterations.isEmpty() && iterations.get(iterations.size() - 1) != null) {
							IReviewIteration currentIteration = iterations.get(iterations.size() - 1);
							for (IReviewerRecord reviewerRecord : currentIteration.getReviewerRecords()) {
								reviewerHandles.add(reviewerRecord.getReviewer());
								reviewerStatus.put(reviewerRecord.getReviewer().getItemId(), getReviewerStateDisplayName(reviewerRecord.getReviewerStatusId()));
							}
						}
						
						if (progress.isCanceled()) {
							return Status.CANCEL_STATUS;
						}						
						
						// Only reviewers the fetch returns appear in the table. A reviewer that
						// cannot be retrieved is left out, but its state stays in reviewerStatus.
						fetchResult = fRepo.itemManager().fetchCompleteItemsPermissionAware(reviewerHandles, 0, progress.newChild(20));
						if (!fetchResult.getRetrievedItems().isEmpty()) {
							for (Object o : fetchResult.getRetrievedItems()) {
								if (o instanceof IContributor) {
									fetchedReviewers.add((IContributor)o);
								}
							}
						}
					}
					
					if (progress.isCanceled()) {
						return Status.CANCEL_STATUS;
					}						
					
					// Handles from the work item links and from the review are merged by item id,
					// so a change set on both is fetched only once. For example, 3 linked and 2 on
					// the review with 1 shared gives 4 fetches.
					Map<UUID, IChangeSetHandle> csHandleMap = new HashMap<UUID, IChangeSetHandle>();
					Map<UUID, IChangeSet> csMap = new HashMap<UUID, IChangeSet>();
					List<IChangeSetHandle> csHandlesOnCodeReview = new ArrayList<IChangeSetHandle>();
					
					IChangeSetHandle[] csHandlesOnWorkItem = reviewClient.getChangeSetsFromWorkItem(fWorkItem, progress.newChild(25));
					for(IChangeSetHandle handle : csHandlesOnWorkItem) {
						csHandleMap.put(handle.getItemId(), handle);
					}
					
					if (fCodeReview != null) {
						// Reads the review held in fCodeReview, which may have been adopted
						// earlier, rather than the local codeReview from this call.
						csHandlesOnCodeReview =  fCodeReview.getChangeSets();
						for(IChangeSetHandle handle : csHandlesOnCodeReview) {
							csHandleMap.put(handle.getItemId(), handle);
						}
					}
					
					IFetchResult fetchResult = fRepo.itemManager().fetchCompleteItemsPermissionAware(new ArrayList<IChangeSetHandle>(csHandleMap.values()), 1, progress.newChild(35));
					
					if (!fetchResult.getRetrievedItems().isEmpty()) {
						for (Object o : fetchResult.getRetrievedItems()) {
							if (o instanceof IChangeSet) {
								IChangeSet cs = (IChangeSet)o;
								csMap.put(cs.getItemId(), cs);
							}
						}
					}
					
					// Each list keeps, in handle order, only the change sets that the
					// permission-aware fetch actually returned.
					for(IChangeSetHandle handle : csHandlesOnWorkItem) {
						if (csMap.containsKey(handle.getItemId())) {
							fetchedChangeSetsOnWorkItem.add(csMap.get(handle.getItemId()));
						}
					}
					
					for(IChangeSetHandle handle : csHandlesOnCodeReview) {
						if (csMap.containsKey(handle.getItemId())) {
							fetchedChangeSetsOnCodeReview.add(csMap.get(handle.getItemId()));
						}
					}
					
				} catch (TeamRepositoryException e) {
					StatusUtil.log(this, e);
				} finally {
					// Runs on every exit, including cancel returns, so partial results replace the
					// previous ones. The maps and lists read by the UI are rewritten only here.
					DisplayHelper.asyncExec(fCodeReviewSectionBody, new Runnable() {
						public void run() {
							fChangeSetsOnWorkItem.clear();
							for (IChangeSet cs : fetchedChangeSetsOnWorkItem) {
								fChangeSetsOnWorkItem.put(cs.getItemId(), cs);
							}
							fChangeSetsOnCodeReview.clear();
							for (IChangeSet cs : fetchedChangeSetsOnCodeReview) {
								fChangeSetsOnCodeReview.put(cs.getItemId(), cs);
							}
							fReviewers.clear();
							fReviewers.addAll(fetchedReviewers);
							fReviewerStatus.clear();
							fReviewerStatus.putAll(reviewerStatus);
							refreshUi();
						}
					});
				} 
				
				return Status.OK_STATUS;
			}
		};
		fetchCodeReviewDataJob.schedule();
	}
	
	/**
	 * Chooses what to show, in priority order. A review whose stream is unavailable shows a
	 * message. With linked change sets, the next checks are: no completed change set, then no
	 * review (submit button for the owner, a message for anyone else), then review details. No
	 * linked change sets at all shows the NoChangeSets message.
	 */
	private void refreshUi() {
		if (fCodeReviewSectionBody == null || fCodeReviewSectionBody.isDisposed()) {
			return;
		}
		// There is a Work item with associated code review
		if (fCodeReview != null && fTargetStream == null) {
			// Target workspace/stream has become inaccessible
			showGenericNoCodeReviewLabel();
			fGenericNoCodeReviewLabel.setText(Messages.CodeReviewPresentationPart_TargetStreamInaccessible);
		} else if (!fChangeSetsOnWorkItem.isEmpty()) {
			// Check there at least one completed CS
			boolean containsCompletedCS = false;
			for (IChangeSet changeSet : fChangeSetsOnWorkItem.values()) {
				if (!changeSet.isActive()) {
					containsCompletedCS = true;
					break;
				}
			}
			
			if (!containsCompletedCS) {
				showGenericNoCodeReviewLabel();
				fGenericNoCodeReviewLabel.setText(Messages.CodeReviewPresentationPart_ChangeSetsNotComplete);
			} else if (fCodeReview == null) {
				// Change sets are complete and there is no code review
				// - show status label and submit button
				// - clear the code review status label hence no empty space is shown in the UI
				fCodeReviewStatusValueLabel.setText(""); //$NON-NLS-1$
				IWorkItem workItem = fEditorInput.getWorkingCopy().getWorkItem();
				IContributorHandle workItemOwner = workItem.getOwner();
				// Only the work item owner gets the submit button. A null logged-in contributor
				// also falls through to the message branch.
				if (fRepo.loggedInContributor() != null && fRepo.loggedInContributor().sameItemId(workItemOwner)) {
					showSubmitForReviewButton();
				} else {
					String dialogMessage;
					// An owner equal to NULL_CONTRIBUTOR_ITEM_ID is treated like a null owner and
					// gets the no-owner message.
					if (workItemOwner != null && !workItemOwner.getItemId().equals(DefaultModel.NULL_CONTRIBUTOR_ITEM_ID)) {
						dialogMessage = Messages.CodeReviewPresentationPart_NotSubmittedForReviewLabel;
					} else {
						dialogMessage = Messages.CodeReviewPresentationPart_NoWorkItemOwner;
					}
					fGenericNoCodeReviewLabel.setText(dialogMessage);
					showGenericNoCodeReviewLabel();
				}
			} else {
				// Show code review details
				showCodeReviewWidgets();
				
				fCodeReviewStatusValueLabel.setText(getCodeReviewStatusDisplayName(fCodeReview.getReviewStatusId()));
				resubmitButtonEnablement();
				
				fIssueSummary = new CodeReviewIssueSummary(fCodeReview);
				int totalMustFixIssues = fIssueSummary.getTotalMustFixIssues();
				int totalUnresolvedMustFixIssues = fIssueSummary.getTotalUnresolvedMustFixIssues();
				int totalNonMustFixIssues = fIssueSummary.getTotalNonMustFixIssues();
				int totalUnresolvedNonMustFixIssues = fIssueSummary.getTotalUnresolvedNonMustFixIssues();
				
				// The first line adds both kinds of issue. For example, 2 must-fix issues (1
				// unresolved) and 3 others (2 unresolved) give a total of 5, with 3 unresolved.
				String totalString = TAB + NLS.bind(Messages.CodeReviewPresentationPart_TotalIssues, totalMustFixIssues + totalNonMustFixIssues, totalUnresolvedMustFixIssues + totalUnresolvedNonMustFixIssues);
				fTotalIssuesLabel.setText(totalString);
				String totalMustFixString = TAB + NLS.bind(Messages.CodeReviewPresentationPart_TotalMustFixIssues, totalMustFixIssues, totalUnresolvedMustFixIssues);
				fTotalMustFixIssuesLabel.setText(totalMustFixString);
				String totalOtherString = TAB + NLS.bind(Messages.CodeReviewPresentationPart_TotalOtherIssues, totalNonMustFixIssues, totalUnresolvedNonMustFixIssues);
				fTotalOtherIssuesLabel.setText(totalOtherString);
				
				if (fTargetStreamControl != null) {
					// The second argument is true whenever the review names a target workspace,
					// even if fTargetStream came from an earlier fetch.
					fTargetStreamControl.setOwner(fTargetStream, fCodeReview.getTargetWorkspace() != null);
				}
				// Re-lays out the status row so the new status text gets its width.
				fCodeReviewStatusValueLabel.getParent().layout();
				
				// An empty reviewer list is replaced by a single-string list, so the table shows
				// one no-reviewers row. The next fetch that finds reviewers sets fReviewers back
				// as the input.
				if (!fReviewers.isEmpty()) {
					fReviewersTableViewer.setInput(fReviewers);
				} else {
					fReviewersTableViewer.setInput(Collections.singletonList(Messages.CodeReviewPresentationPart_NoReviewers));
				}
				fReviewersTableViewer.refresh();
			}
		} else {
			showGenericNoCodeReviewLabel();
			fGenericNoCodeReviewLabel.setText(Messages.CodeReviewPresentationPart_NoChangeSets);
		}
		
		// Lays out from the body up to its grandparent, so widgets that were just included or
		// excluded resize the surrounding editor form.
		fCodeReviewSectionBody.layout();
		fCodeReviewSection.layout();
		fCodeReviewSectionBody.getParent().getParent().layout();
	}
	
	/**
	 * Shows the link only to the review's author. It is enabled only in the inRevision or approved
	 * state; in any other state, such as inReview, it is shown disabled.
	 */
	private void resubmitButtonEnablement() {
		if (fCodeReview != null && fRepo.loggedInContributor().sameItemId(fCodeReview.getAuthor())) {
			showResubmitForReviewButton(true);
			if (fCodeReview.getReviewStatusId().equals("com.ibm.team.filesystem.codeReviewState.inRevision") || fCodeReview.getReviewStatusId().equals("com.ibm.team.filesystem.codeReviewState.approved")) { //$NON-NLS-1$ //$NON-NLS-2$
				fResubmitForReviewButton.setEnabled(true);
			} else {
				fResubmitForReviewButton.setEnabled(false);
			}
		} else {
			showResubmitForReviewButton(false);
		}
	}
	
	/**
	 * Keeps the link's visibility and its layout exclusion in step, so a hidden link takes no
	 * space in the action bar.
	 */
	private void showResubmitForReviewButton(boolean showButton) {
		GridData gridData = (GridData) fResubmitForReviewButton.getLayoutData();
		fResubmitForReviewButton.setVisible(showButton);
		gridData.exclude = !showButton;
	}
	
	private void showGenericNoCodeReviewLabel() {
		updateWidgetVisibility(true, false, false);
	}
	
	private void showSubmitForReviewButton() {
		updateWidgetVisibility(false, true, false);
	}
	
	private void showCodeReviewWidgets() {
		updateWidgetVisibility(false, false, true);
	}
	
	/**
	 * Each caller passes exactly one true flag. The first three widgets are also excluded from
	 * layout when hidden, while the main composite only has its visibility switched.
	 */
	private void updateWidgetVisibility(boolean showNoCodeReviwes, boolean showSubmitForReview, boolean showCodeReview) {
		GridData gridData = (GridData) fGenericNoCodeReviewLabel.getLayoutData();
		fGenericNoCodeReviewLabel.setVisible(showNoCodeReviwes);
		gridData.exclude = !showNoCodeReviwes;
		
		gridData = (GridData) fSubmitForReviewLabel.getLayoutData();
		fSubmitForReviewLabel.setVisible(showSubmitForReview);
		gridData.exclude = !showSubmitForReview;
		
		gridData = (GridData) fSubmitForReviewButton.getLayoutData();
		fSubmitForReviewButton.setVisible(showSubmitForReview);
		gridData.exclude = !showSubmitForReview;
		
		gridData = (GridData) fMainCodeReviewComposite.getLayoutData();
		fMainCodeReviewComposite.setVisible(showCodeReview);
	}
	
	
	/**
	 * Inside a queued repository operation, it builds the wizard input for this work item and
	 * preselects a target stream when one can be found. It then opens the wizard on the display.
	 * Only if the wizard returns OK is a second operation queued that performs the submit.
	 */
	private void handleSubmitForReviewButton() {
		if (fRepo == null || fWorkItem == null || fUiContext == null) {
			return;
		}
		final SubmitWorkItemForReviewWizard wizard = new SubmitWorkItemForReviewWizard(fRepo, fWorkItem);
		fUiContext.getUserOperationRunner().enqueue(Messages.SubmitForReviewOperation_0, new RepositoryOperation(fRepo) {
	        @Override
	        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
	
	        	SubMonitor progress = SubMonitor.convert(monitor, 100);
	        	final SubmitForReviewPage.CodeReviewPartInput codeReviewInput = new SubmitForReviewPage.CodeReviewPartInput();
	        	codeReviewInput.updateInput(fRepo, null, Collections.singletonMap(fWorkItem.getItemId(), fWorkItem), progress.newChild(100));
	        	// Preselection uses the first related activity from the sync model. Its remote
	        	// outgoing place is taken only when it is a stream, and only when it lives in the
	        	// same repository as the outgoing place.
	        	if (!fChangeSetsOnWorkItem.isEmpty()) {
		        	// Preselect the stream that the workspace holding the change sets flows to
	        		try {
	        			IComponentSyncModel syncModel = ComponentSyncModel.getInstance();
	        			if (syncModel != null) {
	        				List<IRemoteActivity> csNodes = ComponentSyncUtil.getAllRelatedActivitiesFor(syncModel, new ArrayList<IChangeSet>(fChangeSetsOnWorkItem.values()));
	        				if (!csNodes.isEmpty() && csNodes.get(0) != null) {
	        					IRemoteActivity csNode = csNodes.get(0);
		        				IWorkspaceConnection ws = csNode.getActivitySource().getModel().getRemoteOutgoingTeamPlace();
		        				IWorkspaceConnection ws2 = csNode.getActivitySource().getModel().getOutgoingTeamPlace();
		        				TeamPlaceWrapper stream = null;
	        					if (ws != null && ws.isStream()) {
	        						stream = (TeamPlaceWrapper) AbstractPlaceWrapper.newWrapper(ws.getResolvedWorkspace()); 
		        					if (ws2 != null && ws.teamRepository().equals(ws2.teamRepository())) {
		        						codeReviewInput.setCodeReviewTargetStream(stream);
		        					}
	        					} 
	        				}
	        			}
	        		} catch (Exception e) {
	        			// Preselecting the target stream is optional; ignore failures
	        		}
	        	}
	        	// The wizard gets the prepared input before the dialog that shows it is created.
	        	wizard.setCodeReviewPartInput(codeReviewInput);
	        	
				final WizardDialog dialog= new WizardDialog(fShell, wizard);
				final Runnable runnable = new Runnable() {
					public void run() {
						if (dialog.open() == Window.OK) {
							fUiContext.getUserOperationRunner().enqueue(Messages.SubmitForReviewOperation_0, new RepositoryOperation(fRepo) {
						        @Override
						        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
									TeamPlaceWrapper crTargetStream = wizard.getCodeReviewTargetStream();
									IWorkspaceHandle crTargetStreamHandle = crTargetStream == null ? null : crTargetStream.getWorkspace();
									// The comment and the reviewers come from the wizard, the work
									// item is the only item submitted, and the target is the
									// stream picked in the wizard, or null when none was picked.
									SubmitForReviewParameter parms = new SubmitForReviewParameter(wizard.getComment(), wizard.getPickedReviewers(), false, 
											"", Collections.singletonList(fWorkItem), //$NON-NLS-1$
											Collections.emptyList(),
											fRepo,
											null,
											crTargetStreamHandle,
											false
									);
									// Dilemmas raised by the operation go to a handler built with
									// the shell, the operation title and the wizard's
									// suspend-changes choice.
									SubmitForReviewDilemmaHandler dilemmaHandler = new WarnSubmitForReview(fShell, Messages.SubmitForReviewOperation_0, wizard.isSuspendChanges());							
									final ISubmitForReviewOperation operation = IWorkItemOperationFactory.instance.getSubmitForReviewOperation(dilemmaHandler);
									// The parameters are handed over first, and the operation is
									// then run with this repository operation's monitor.
									operation.submitForReview(parms);
									operation.run(monitor);
						        }
							}); 
						}
					}
				};
				// The wizard dialog is opened through SWTUtil.runOnce on the shell's display, and
				// the submit is queued only after the user confirms.
				SWTUtil.runOnce(fShell.getDisplay(), runnable);
	        }
	    });
	}
	
	/**
	 * For an unsaved work item, shows an information dialog and returns. Otherwise a Job builds
	 * the editor input and then opens the review editor through asyncExec on the shell. A failure
	 * while building the input is logged and the Job returns CANCEL_STATUS.
	 */
	public static void openCodeReview(final Shell shell, final ITeamRepository repo, final IWorkItem workItem, final ICodeReview codeReview) {	    
		if (workItem.isNewItem()) {
	        final String dialogTitle = Messages.CodeReviewPresentationPart_NO_CODE_REVIEW_TITLE;
	        final String dialogMessage = Messages.CodeReviewPresentationPart_NO_CODE_REVIEW_MESSAGE;
	        MessageDialog.openInformation(shell, dialogTitle, dialogMessage);
	        return;
		}
		Job openCodeReviewJob = new Job(Messages.CodeReviewPresentationPart_OPEN_JOB_TITLE) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
	    		try {
	    			String connectionName = CodeReviewEditorInput.generateName(workItem, codeReview);
    				final IEditorInput editorInput = new CodeReviewEditorInput(repo, codeReview, workItem, connectionName);
    				DisplayHelper.asyncExec(shell, new Runnable() {
    					public void run() {
    						// The editor opens in the active page of the active window at the time
    						// the runnable runs. PartInitException is logged rather than shown to
    						// the user.
    						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    						try {
    							IEditorPart editor = page.openEditor(editorInput, CodeReviewEditor.COMPONENT_EDITOR_ID, true);
    							editor.setFocus();
    						} catch (PartInitException e) {
    							StatusUtil.log(this, e);
    						}
    					}
    				});
    	    		return Status.OK_STATUS;
    			} catch (Exception e) {
    				StatusUtil.log(this, e);
    			}
	    		return Status.CANCEL_STATUS;
	    	}
		};
		openCodeReviewJob.schedule();
	}
	
	/**
	 * Runs in a Job. It first completes the linked change sets that are still active, through the
	 * outgoing workspace of the first related sync activity. It then asks the review client to
	 * resubmit fCodeReview with the comment. Each failure ends the Job with an error status.
	 */
	public void resubmitForReview(final String resubmitComment) {
		Job resubmitCodeReview = new Job(Messages.CodeReviewPresentationPart_ResubmitJobTitle) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Complete any open change sets on the work item first
				if (hasOpenChangeSetsOnWorkitem()) {
					try {
						IComponentSyncModel syncModel = ComponentSyncModel.getInstance();
	        			if (syncModel != null) {
	        				List<IRemoteActivity> csNodes = ComponentSyncUtil.getAllRelatedActivitiesFor(syncModel, new ArrayList<IChangeSet>(fChangeSetsOnWorkItem.values()));
	        				// If the sync model or related activities are missing, no change set
	        				// is completed and the resubmit goes ahead anyway.
	        				if (!csNodes.isEmpty() && csNodes.get(0) != null) {
		        				IRemoteActivity csNode = csNodes.get(0);
		        				IWorkspaceConnection ws = csNode.getActivitySource().getModel().getOutgoingTeamPlace();
		        				
		        				List<IChangeSet> openChangeSets = new ArrayList<>();
		        				for (IChangeSet cs : fChangeSetsOnWorkItem.values()) {
		        					if (cs.isActive()) {
		        						openChangeSets.add(cs);
		        					}
		        				}
		        				
		        				// Every open change set must appear among the related activities.
		        				// If one does not, for example one of two open sets coming from
		        				// another workspace, the Job returns an error before any change
		        				// set is completed.
		        				for (IChangeSet openCs : openChangeSets) {
		        					boolean isOpenChangeSetInCurrentSource = false;
		        					for (IRemoteActivity cs : csNodes) {
		        						if (cs.getChangeSetHandle().getItemId().equals(openCs.getItemId())) {
		        							isOpenChangeSetInCurrentSource = true;
		        							break;
		        						}
		        					}
		        					if (!isOpenChangeSetInCurrentSource) {
		        						return new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.ui.workitems", "Couldn't complete the open change sets on the work item as they might be from a different workspaces."); //$NON-NLS-1$ //$NON-NLS-2$
		        					}
		        				}
		        				// All open change sets are completed in one call, through the
		        				// workspace of the first related activity.
		        				ws.closeChangeSets(openChangeSets, monitor);
	        				}
	        			} 
					} catch (Exception e) {
						return new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.ui.workitems", "Couldn't complete the open change sets linked to the work item", e); //$NON-NLS-1$ //$NON-NLS-2$
					}	
				}
				
				// The client library is looked up only after the change sets are handled, so a
				// missing library is reported after they may already have been completed.
				ICodeReviewClient reviewClient = (ICodeReviewClient) fRepo.getClientLibrary(ICodeReviewClient.class);
				if (reviewClient == null) {
					return new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.ui.workitems", "Couldn't find the code review client library."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				try {
					reviewClient.submitForReview(fCodeReview, resubmitComment, monitor);
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.ui.workitems", "Changes could not be resubmitted for review.", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return Status.OK_STATUS;
			}
		};
		
		resubmitCodeReview.schedule();
	}
	
	/**
	 * Returns true when the last iteration lists exactly the change sets linked to the work item,
	 * compared by item id in both directions. It also returns true when the review has no
	 * iterations. For example, linked {A,B} against submitted {A,C} has equal sizes, but B is not
	 * found, so it returns false.
	 */
	private boolean hasAllChangeSetsOnWorkItemReviewed() {
		List<IReviewIteration> iterations = fCodeReview.getReviewIterations();
		IReviewIteration currentIteration = iterations.size() == 0 ? null : iterations.get(iterations.size() - 1);
		
		if (currentIteration != null) {
		
			IChangeSetHandle[] submittedChangeSets = currentIteration.getChangeSets().toArray(new IChangeSetHandle[currentIteration.getChangeSets().size()]);
			
			// A differing number of change sets means not all of them have been reviewed
			if (fChangeSetsOnWorkItem.values().size() != submittedChangeSets.length) {
				return false;
			}
			
			for (IChangeSetHandle workItemCS : fChangeSetsOnWorkItem.values()) {
				boolean isReviewed = false;
				for (IChangeSetHandle submittedCS : submittedChangeSets) {
					if (workItemCS.getItemId().equals(submittedCS.getItemId())) {
						isReviewed = true;
						break;
					}
				}
				if (!isReviewed) {
					return false;
				}
			}
			
			// Reverse direction: every change set submitted in the last iteration must still be
			// linked to the work item.
			for (IChangeSetHandle submittedCS : submittedChangeSets) {
				boolean csLinkedToWI = false;
				for (IChangeSetHandle workItemCS : fChangeSetsOnWorkItem.values()) {
					if (workItemCS.getItemId().equals(submittedCS.getItemId())) {
						csLinkedToWI = true;
						break;
					}
				}
				if (!csLinkedToWI) {
					return false;
				}
			}
			
		} 
		
		return true;
	}
	
	/**
	 * Returns true as soon as one linked change set is still active. It returns false for an empty
	 * map.
	 */
	private boolean hasOpenChangeSetsOnWorkitem() {
		for (IChangeSet workItemCS : fChangeSetsOnWorkItem.values()) {
			if (workItemCS.isActive()) {
				return true;
			}
		}
		return false;
	}
	
	// Returns versionable IDs that a code review has been submitted for
	private Set<UUID> getVersionableIdsInCodeReview() {
		// Only file items are collected, from the changes of every change set the review lists.
		// Issues on other kinds of versionable never match these ids.
		Set<UUID> versionableIds = new HashSet<UUID>();
		for (IChangeSet changeSet : fChangeSetsOnCodeReview.values()) {
			for (IChange change : changeSet.changes()) {
				IVersionableHandle versionableHandle = change.item();
				if (versionableHandle instanceof IFileItemHandle) {
					versionableIds.add(versionableHandle.getItemId());
				}
			}
		}
		return versionableIds;
	}
	
	/**
	 * Counts issues into four tallies: must-fix and other, each with its own unresolved count.
	 * General issues always count. As an inner class it reads fChangeSetsOnCodeReview, so the
	 * versionable counts depend on the last fetch as well as on the review passed in.
	 */
	private class CodeReviewIssueSummary {
		int totalMustFixIssues = 0;
		int totalUnresolvedMustFixIssues = 0;
		int totalNonMustFixIssues = 0;
		int totalUnresolvedNonMustFixIssues = 0;
		
		public CodeReviewIssueSummary(ICodeReview codeReview) {
			for (IIssue issue : codeReview.getGeneralIssues()) {
				if (issue.isMustFix()) {
					this.totalMustFixIssues++;
					if (!issue.isResolved()) {
						this.totalUnresolvedMustFixIssues++;
					}
				} else {
					this.totalNonMustFixIssues++;
					if (!issue.isResolved()) {
						this.totalUnresolvedNonMustFixIssues++;
					}
				}
			}
			
			Set<UUID> versionableIds = getVersionableIdsInCodeReview();
			
			// A versionable issue group counts only when its file appears in the review's change
			// sets. A group for any other file is skipped entirely, even if it holds unresolved
			// must-fix issues.
			for (IVersionableIssueGroup group : codeReview.getVersionableIssues()) {
				if (versionableIds.contains(group.getVersionable().getItemId())) {
					for (IIssue issue : group.getIssues()) {
						if (issue.isMustFix()) {
							this.totalMustFixIssues++;
							if (!issue.isResolved()) {
								this.totalUnresolvedMustFixIssues++;
							}
						} else {
							this.totalNonMustFixIssues++;
							if (!issue.isResolved()) {
								this.totalUnresolvedNonMustFixIssues++;
							}
						}
					}
				}
			}
		}

		public int getTotalMustFixIssues() {
			return this.totalMustFixIssues;
		}
		
		public int getTotalUnresolvedMustFixIssues() {
			return this.totalUnresolvedMustFixIssues;
		}
		
		public int getTotalNonMustFixIssues() {
			return this.totalNonMustFixIssues;
		}
		
		public int getTotalUnresolvedNonMustFixIssues() {
			return this.totalUnresolvedNonMustFixIssues;
		}

		/**
		 * Mixes the same four counts that equals compares, so equal summaries always give equal
		 * hash codes.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + this.totalMustFixIssues;
			result = prime * result + this.totalNonMustFixIssues;
			result = prime * result + this.totalUnresolvedMustFixIssues;
			result = prime * result + this.totalUnresolvedNonMustFixIssues;
			return result;
		}

		/**
		 * Two summaries are equal when all four counts match. issueSummaryChanged uses this to
		 * decide whether a review change needs a refetch.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CodeReviewIssueSummary other = (CodeReviewIssueSummary) obj;
			if (this.totalMustFixIssues != other.totalMustFixIssues)
				return false;
			if (this.totalNonMustFixIssues != other.totalNonMustFixIssues)
				return false;
			if (this.totalUnresolvedMustFixIssues != other.totalUnresolvedMustFixIssues)
				return false;
			if (this.totalUnresolvedNonMustFixIssues != other.totalUnresolvedNonMustFixIssues)
				return false;
			return true;
		}
	}
	
	/**
	 * The section fills the available width of the editor layout.
	 */
	@Override
	public boolean stretchHorizontally() {
		return true;
	}
	
	@Override
	public boolean stretchVertically() {
		return false;
	}
	
	/**
	 * The part holds no edits of its own, so it never marks the editor dirty.
	 */
	@Override
	protected boolean isDirty() {
		return false;
	}
	
	/**
	 * Removes the type listeners and the statistics listener whenever a repository was set. The
	 * per-review listener is removed only for fCodeReview. The working copy listener goes before
	 * super.dispose.
	 */
	@Override
	public void dispose() {
		if (fRepo != null) {
			fRepo.itemManager().removeItemChangeListener(ICodeReview.ITEM_TYPE, fCodeReviewCreationListener);
			fRepo.itemManager().removeItemChangeListener(IChangeSet.ITEM_TYPE, fChangeSetModificationListener);
			IStatistics stats = fRepo.statistics();
			stats.removeGenericListener("com.ibm.team.repository.statistics.serviceMethod", fWorkItemRefreshRequestListener); //$NON-NLS-1$
			if (fCodeReview != null) {
				fRepo.itemManager().removeItemChangeListener(fCodeReview, fCodeReviewChangeListener);
			}
		}
		
		if (fEditorInput != null) {
			fEditorInput.getWorkingCopyManager().removeWorkItemListener(fWorkItemChangeListener);
		}
		
		super.dispose();
	}
}
