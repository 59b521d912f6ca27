package com.ibm.team.collaboration.internal.chat.ui.viewer;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountEvent;
import com.ibm.team.collaboration.core.account.ICollaborationAccountListener;
import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.session.CollaborationSessionEvent;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.core.session.ICollaborationSessionListener;
import com.ibm.team.collaboration.internal.chat.ui.ChatMessages;
import com.ibm.team.collaboration.internal.chat.ui.CollaborationChatPlugin;
import com.ibm.team.collaboration.internal.chat.ui.action.StartChatAction;
import com.ibm.team.collaboration.internal.core.service.DefaultCollaborationService;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;
import com.ibm.team.collaboration.internal.ui.action.ChangePresenceAction;
import com.ibm.team.collaboration.internal.ui.util.ChangePresenceMenuCreator;
import com.ibm.team.collaboration.internal.ui.util.CollaborationExceptionHandler;
import com.ibm.team.collaboration.ui.CollaborationUI;
import com.ibm.team.collaboration.ui.context.ICollaborationContextProvider;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.ActiveControlTracker;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.URIReferenceTransfer;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormSelectionProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.actions.CommandAction;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageSite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.services.IServiceLocator;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * Used to display and groups Chat viewers.
 * 
 */
public final class ChatMeetingView extends ViewPart {

	/**
	 * This abstract class provides concrete implementations for the methods
	 * provided by {@link Page}. All {@link Page} classes in this file should be
	 * subclasses of this class.
	 * 
	 */
	private abstract class AbstractChatMeetingViewPage extends Page {

		/**
		 * The control of the view page.
		 */
		protected Composite fComposite;

		/**
		 * Constructs and initializes a {@link AbstractChatMeetingViewPage}.
		 */
		protected AbstractChatMeetingViewPage() {
		}

		/**
		 * @see org.eclipse.ui.part.IPage#getControl()
		 */
		public Control getControl() {
			return fComposite;
		}

		/**
		 * @see org.eclipse.ui.part.IPage#setFocus()
		 */
		@Override
		public void setFocus() {
			// This assumes createControl has already built fComposite.
			fComposite.setFocus();
		}
	}

	/**
	 * This abstract class provides a concrete implementation for creating the
	 * sealed viewers composite, which contains links to all "sealed"
	 * {@link ChatMeetingViewer} instances. All "sealed" view pages should be
	 * subclasses of this class.
	 * 
	 */
	private abstract class AbstractSealedMeetingViewPage extends
			AbstractChatMeetingViewPage implements IChatMeetingViewListener {

		/**
		 * Used to create additional information about the "sealed"
		 * {@link ChatMeetingViewer} instances in the view, and to separate
		 * these instances from the other information and links.
		 */
		private Label fSealedCaption;

		/**
		 * The composite containing all captions, links, and controls in the
		 * view page.
		 */
		Composite fSealedViewerContainer;

		/**
		 * Used to provide links to the "sealed" {@link ChatMeetingViewer}
		 * instances in the view.
		 */
		private final LinkedHashMap<ChatMeetingViewer, Link> fSealedViewers = new LinkedHashMap<ChatMeetingViewer, Link>(
				4);

		/**
		 * Constructs and initializes a {@link AbstractSealedMeetingViewPage}.
		 */
		protected AbstractSealedMeetingViewPage() {
			// Every sealed page registers itself at construction and mirrors every viewer tab as a
			// link. chatViewerAdded uses fSealedViewerContainer, so createControl must run before
			// any viewer is added.
			fViewListeners.add(this);
		}

		/**
		 * @see com.ibm.team.collaboration.internal.chat.ui.viewer.ChatMeetingView.IChatMeetingViewListener#chatViewerAdded(com.ibm.team.collaboration.internal.chat.ui.viewer.ChatMeetingViewer)
		 */
		@Override
		public void chatViewerAdded(final ChatMeetingViewer viewer) {
			Assert.isNotNull(viewer);
			if (!fSealedViewers.containsKey(viewer)) {
				// The caption is created once, before the first link. Children lay out in creation
				// order, so the caption sits above all links. It is recreated only after
				// chatViewerRemoved has nulled it.
				if (fSealedViewers.isEmpty() && fSealedCaption == null) {

					// create a label the explain that there are currently
					// "sealed" viewers
					fSealedCaption = new Label(fSealedViewerContainer,
							SWT.WRAP);
					fSealedCaption.setBackground(fSealedViewerContainer
							.getBackground());
					fSealedCaption.setForeground(fSealedViewerContainer
							.getForeground());
					fSealedCaption
							.setText(ChatMessages.ChatMeetingView_0);
				}

				// create a link to the "sealed" viewer
				final Link link = new Link(fSealedViewerContainer, SWT.NULL);

				// spawn a job that waits for the viewer label to be refreshed
				// and displays it when it is ready.
				final Job job = new FoundationJob(
						ChatMessages.ChatMeetingView_1) {

					@Override
					protected IStatus runProtected(IProgressMonitor monitor) {
						viewer.refreshLabel(monitor);
						// The label refresh runs in a worker job. The widget updates must be
						// posted back to the UI thread.
						ChatMeetingView.asyncExec(new Runnable() {

							public void run() {
								final String label = viewer.getLabel();
								// The whole label is wrapped in an anchor so the entire text is
								// clickable.
								link.setText(MessageFormat.format("<a>{0}</a>",//$NON-NLS-1$
										label));
								link.setToolTipText(label);
								// The text width changed, so the container is laid out again to
								// resize the link.
								fSealedViewerContainer.layout(true, true);
							}
						});
						return Status.OK_STATUS;
					}
				};
				job.setPriority(Job.SHORT);
				job.setSystem(true);
				job.schedule();

				// provide a default label until the retrieval job completes
				link.setText(ChatMessages.ChatMeetingView_2); 
				link.setToolTipText(ChatMessages.ChatMeetingView_3); 
				link.setBackground(fSealedViewerContainer.getBackground());
				link.addSelectionListener(new SelectionAdapter() {

					/**
					 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
					 */
					@Override
					public void widgetSelected(final SelectionEvent event) {
						Assert.isNotNull(event);
						ChatMeetingView.this.fViewPageBook
								.showPage(ChatMeetingView.this.fChatMeetingPage
										.getControl());
						// Passing false selects the tab without forcing the view open. The page
						// book is switched first so the selected tab is visible.
						ChatMeetingView.this.setActiveViewer(viewer.getId(),
								false);
					}
				});
				fSealedViewerContainer.layout(true, true);
				// The LinkedHashMap keeps links in insertion order, and a viewer already present
				// is ignored.
				fSealedViewers.put(viewer, link);
			}
		}

		/**
		 * @see com.ibm.team.collaboration.internal.chat.ui.viewer.ChatMeetingView.IChatMeetingViewListener#chatViewerRemoved(com.ibm.team.collaboration.internal.chat.ui.viewer.ChatMeetingViewer)
		 */
		@Override
		public void chatViewerRemoved(final ChatMeetingViewer viewer) {
			Assert.isNotNull(viewer);
			// Nothing is removed once this page's controls are gone.
			if (fSealedViewerContainer != null
					&& !fSealedViewerContainer.isDisposed()) {

				// remove the link to the viewer
				final Widget widget = fSealedViewers.get(viewer);
				if (widget != null && !widget.isDisposed()) {
					widget.dispose();
				}
				// The entry is dropped even when the link was already disposed.
				fSealedViewers.remove(viewer);

				// remove the caption if there are no more links
				if (fSealedViewers.isEmpty() && fSealedCaption != null
						&& !fSealedCaption.isDisposed()) {
					fSealedCaption.dispose();
					// The caption is nulled so the next added viewer recreates it above the new
					// first link.
					fSealedCaption = null;
				}
				fSealedViewerContainer.layout(true, true);
			}
		}

		/**
		 * Instantiates the composite containing all captions, links, and
		 * controls in the view page.
		 * 
		 * @param parent
		 *            The parent composite.
		 */
		protected void createSealedViewersComposite(final Composite parent) {
			Assert.isNotNull(parent);
			this.fSealedViewerContainer = new Composite(parent, SWT.NONE);
			final GridLayout layout = new GridLayout(1, false);
			layout.marginWidth = 0;
			layout.horizontalSpacing = 0;
			fSealedViewerContainer.setLayout(layout);
			fSealedViewerContainer.setLayoutData(new GridData(SWT.FILL,
					SWT.FILL, true, true));
			fSealedViewerContainer.setForeground(parent.getForeground());
			fSealedViewerContainer.setBackground(parent.getBackground());
		}

		/**
		 * @see org.eclipse.ui.part.Page#dispose()
		 */
		@Override
		public void dispose() {
			// The page stops listening before its controls are disposed, so no later notification
			// touches disposed widgets.
			fViewListeners.remove(this);
			super.dispose();
		}
	}

	/**
	 * Used to provide a blinking indication that a new message has arrived.
	 * 
	 */
	private final class ChatMeetingViewAlertJob extends UIJob {

		/**
		 * The time between blinks.
		 */
		private static final long BLINK_INTERVAL = 500L;

		/**
		 * <code>True</code> if the next blink will display the alert image.
		 */
		private boolean fBlinking;

		/**
		 * Constructs and initializes a {@link ChatMeetingViewAlertJob}.
		 */
		ChatMeetingViewAlertJob() {
			// The constructor touches the site shell and title image, so it must run in the UI
			// thread.
			super(getSite().getShell().getDisplay(), ChatMessages.ChatMeetingView_25); 
			this.setSystem(true);

			// The current title image is copied so this view owns the image it swaps back to. Both
			// images are disposed in dispose().
			if (fViewImage == null || fViewImage.isDisposed()) {
				fViewImage = new Image(getDisplay(),
						getTitleImage().getImageData());
			}
			if (fAlertImage == null || fAlertImage.isDisposed()) {
				// The alert image is the view image with a new-information overlay in the
				// top-right corner, at 16 by 16.
				final OverlayIcon icon = new OverlayIcon(ImageDescriptor
						.createFromImage(fViewImage), fViewImage,
						new ImageDescriptor[] { null, ImagePool.NEWINFO_OVRL },
						new Point(16, 16), SWT.TOP | SWT.RIGHT);
				fAlertImage = icon.createImage(getDisplay());
			}
			fBlinking = false;

			// return the view to its default state
			setTitleImage(fViewImage);
		}

		/**
		 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		public IStatus runInUIThread(final IProgressMonitor monitor) {
			Assert.isNotNull(monitor);
			// The job toggles on each run and reschedules itself every 500 ms until stop cancels
			// it. Starting from false, it shows the alert at 0 ms, plain at 500 ms, alert at 1000
			// ms, and so on.
			fBlinking = !fBlinking;
			setTitleImage(fBlinking ? fAlertImage : fViewImage);
			schedule(BLINK_INTERVAL);
			return Status.OK_STATUS;
		}

		/**
		 * Stops the blinking job.
		 */
		public void stop() {
			// The plain image is restored after cancelling so the view never stays on the alert
			// image.
			cancel();
			setTitleImage(fViewImage);
		}
	}

	/**
	 * Provides the user interface for a collaboration meeting.
	 * 
	 */
	private final class ChatMeetingViewerPage extends Page {

		/**
		 * This class is used to process {@link URIReference} objects that are
		 * dropped onto a chat meeting.
		 * 
		 */
		private final class ChatMeetingDropTargetListener extends
				DropTargetAdapter implements TransferDropTargetListener {

			/**
			 * Constructs and initializes a
			 * {@link ChatMeetingDropTargetListener}.
			 */
			ChatMeetingDropTargetListener() {
			}

			/**
			 * @see org.eclipse.swt.dnd.DropTargetAdapter#dragEnter(org.eclipse.swt.dnd.DropTargetEvent)
			 */
			@Override
			public void dragEnter(final DropTargetEvent event) {
				Assert.isNotNull(event);
				// A default drop is turned into a link when the source allows linking. Otherwise
				// it is refused.
				if (event.detail == DND.DROP_DEFAULT) {
					if ((event.operations & DND.DROP_LINK) != 0) {
						event.detail = DND.DROP_LINK;
					} else {
						event.detail = DND.DROP_NONE;
					}
				}
			}

			/**
			 * @see org.eclipse.swt.dnd.DropTargetAdapter#dragOver(org.eclipse.swt.dnd.DropTargetEvent)
			 */
			@Override
			public void dragOver(final DropTargetEvent event) {
				Assert.isNotNull(event);
				// Link is forced on every move, so modifier keys cannot switch the drop to copy or
				// move.
				if ((event.operations & DND.DROP_LINK) != 0) {
					event.detail = DND.DROP_LINK;
				} else {
					event.detail = DND.DROP_NONE;
				}
			}

			/**
			 * @see org.eclipse.swt.dnd.DropTargetAdapter#drop(org.eclipse.swt.dnd.DropTargetEvent)
			 */
			@Override
			public void drop(final DropTargetEvent event) {
				Assert.isNotNull(event);

				// rejection: only URI references are accepted
				if (!URIReferenceTransfer.getInstance().isSupportedType(
						event.currentDataType)) {
					return;
				}

				// invite the dropped referents to participate in an impromptu
				// chat session
				if (event.data instanceof URIReference[]) {
					final URIReference[] references = (URIReference[]) event.data;
					if (references.length != 0) {
						startChat(references);
					}
				}
			}

			/**
			 * @see org.eclipse.jface.util.TransferDropTargetListener#getTransfer()
			 */
			public Transfer getTransfer() {
				return URIReferenceTransfer.getInstance();
			}

			/**
			 * @see org.eclipse.jface.util.TransferDropTargetListener#isEnabled(org.eclipse.swt.dnd.DropTargetEvent)
			 */
			public boolean isEnabled(final DropTargetEvent event) {
				Assert.isNotNull(event);
				final Transfer transfer = URIReferenceTransfer.getInstance();
				// The listener is enabled if any offered type is a URIReference transfer.
				for (final TransferData element : event.dataTypes) {
					if (transfer.isSupportedType(element)) {
						return true;
					}
				}
				return false;
			}

			/**
			 * Starts a chat with the contributors among the dropped
			 * referents.
			 * 
			 * @param references
			 *            The non-empty {@link URIReference}s that were dropped.
			 */
			private void startChat(final URIReference[] references) {
				Assert.isNotNull(references);
				CollaborationCore.getCollaborationService().scheduleJob(
						new CollaborationServiceJob() {

							public String getName() {
								return ChatMessages.ChatMeetingView_4;
							}

							public boolean isSystem() {
								return false;
							}

							public boolean isUser() {
								return true;
							}

							public IStatus run(final IProgressMonitor monitor) {
								Assert.isNotNull(monitor);
								try {
									// Each reference gets 100 work units. For example, 3
									// references give 300 units in total.
									monitor
											.beginTask(
													ChatMessages.ChatMeetingView_5,
													100 * references.length);

									// resolve the dropped references and gather
									// the contributors
									final Collection<IContributorHandle> handles = new ArrayList<IContributorHandle>(
											references.length);
									for (final URIReference reference : references) {
										try {
											// A reference that fails to resolve is logged and
											// skipped, so the others are still tried. Referents
											// that are not contributors are ignored.
											final Object element = Hyperlinks
													.resolve(reference.getURI(),
															null,
															new SubProgressMonitor(
																	monitor,
																	100,
																	SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
											if (element instanceof IContributorHandle) {
												final IContributorHandle handle = (IContributorHandle) element;
												handles.add(handle);
											}
										} catch (final CoreException exception) {
											CollaborationChatPlugin
													.getInstance()
													.log(
															exception);
										}
									}

									// valid contributors were found
									if (!handles.isEmpty()) {

										// ask the active part to start an
										// impromptu chat session
										final IWorkbenchPart part = ChatMeetingViewerPage.this
												.getSite().getPage()
												.getActivePart();
										// With no active part, nothing is started and the job
										// reports OK.
										if (part != null) {
											return CollaborationExceptionHandler
													.handleErrorStatus(CollaborationUI
															.contactContributors(
																	part,
																	handles,
																	new ICollaborationContextProvider() {

																		// No context data and no topics are supplied for
																		// this impromptu chat.
																		public CollaborationData getContext(
																				Collection<CollaborationUser> users,
																				IProgressMonitor progress) {
																			Assert
																					.isNotNull(users);
																			return null;
																		}

																		public Collection<URIReference> getTopics(
																				Collection<CollaborationUser> users,
																				IProgressMonitor progress) {
																			Assert
																					.isNotNull(users);
																			return Collections
																					.emptyList();
																		}
																	},
																	monitor));
										}
									}
									return Status.OK_STATUS;
								} finally {
									// The monitor is finished on every path, including early
									// returns and exceptions.
									monitor.done();
								}
							}
						});
			}
		}

		/**
		 * Constructs and initializes the
		 * {@link ChatMeetingView.ChatMeetingViewerPage}.
		 */
		ChatMeetingViewerPage() {
		}

		/**
		 * @see org.eclipse.ui.part.Page#createControl(org.eclipse.swt.widgets.Composite)
		 */
		public void createControl(final Composite parent) {
			Assert.isNotNull(parent);

			fViewTabFolder = new CTabFolder(parent, SWT.BOTTOM | SWT.FLAT);
			fViewTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
			fViewTabFolder.addSelectionListener(new SelectionAdapter() {

				/**
				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				@Override
				public void widgetSelected(final SelectionEvent event) {

					// reset the selected meeting viewer
					handleActiveViewerChanged();
				}
			});

			// configure drag and drop
			final DropTarget target = new DropTarget(fViewTabFolder,
					DND.DROP_DEFAULT | DND.DROP_LINK);
			target
					.setTransfer(new Transfer[] { URIReferenceTransfer
							.getInstance() });
			target.addDropListener(new ChatMeetingDropTargetListener());
		}

		/**
		 * @see org.eclipse.ui.part.Page#getControl()
		 */
		public Control getControl() {
			return fViewTabFolder;
		}

		/**
		 * @see org.eclipse.ui.part.Page#setFocus()
		 */
		public void setFocus() {
			// This does nothing when no tab is selected.
			final ChatMeetingViewer viewer = getActiveViewer();
			if (viewer != null) {
				viewer.setFocus();
			}
		}
	}

	/**
	 * Used to react to certain events in the collaboration model.
	 * 
	 */
	private final class ChatMeetingViewPageListener implements
			ITeamRepositoryService.IRepositoryServiceListener, IListener,
			ICollaborationAccountListener, ICollaborationSessionListener {

		/**
		 * Constructs and initializes a {@link ChatMeetingViewPageListener}.
		 */
		ChatMeetingViewPageListener() {
		}

		/**
		 * @see com.ibm.team.collaboration.core.account.ICollaborationAccountListener#accountNotification(com.ibm.team.collaboration.core.account.CollaborationAccountEvent)
		 */
		public void accountNotification(final CollaborationAccountEvent event) {
			Assert.isNotNull(event);
			updateViewPage();
		}

		/**
		 * @see com.ibm.team.repository.client.ITeamRepositoryService.IRepositoryServiceListener#addedRepository(com.ibm.team.repository.client.ITeamRepository)
		 */
		public void addedRepository(final ITeamRepository repository) {
			Assert.isNotNull(repository);
			// A repository added later also gets the state listener, so its later logins and
			// logouts update the page.
			repository.addGenericListener("state", this); //$NON-NLS-1$
			updateViewPage();
		}

		/**
		 * @see com.ibm.team.repository.client.util.IListener#handleEvents(java.util.List)
		 */
		public void handleEvents(final List events) {
			Assert.isNotNull(events);
			for (final Object event : events) {
				if (event instanceof PropertyChangeEvent) {
					final PropertyChangeEvent propertyEvent = (PropertyChangeEvent) event;
					final Object property = propertyEvent.getProperty();
					if ("state".equals(property)) { //$NON-NLS-1$
						final IEventSource source = propertyEvent
								.getEventSource();
						if (source instanceof ITeamRepository) {
							final ITeamRepository repository = (ITeamRepository) source;
							// Only states 1 and 3 refresh the page, and other state changes are
							// ignored.
							switch (repository.getState()) {
							case 1:
								updateViewPage();
								break;
							case 3:
								updateViewPage();
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}

		/**
		 * @see com.ibm.team.repository.client.ITeamRepositoryService.IRepositoryServiceListener#removedRepository(com.ibm.team.repository.client.ITeamRepository)
		 */
		public void removedRepository(final ITeamRepository repository) {
			Assert.isNotNull(repository);
			// The state listener is detached so a removed repository no longer triggers updates.
			repository.removeGenericListener("state", this); //$NON-NLS-1$
			updateViewPage();
		}

		/**
		 * @see com.ibm.team.collaboration.core.session.ICollaborationSessionListener#sessionNotification(com.ibm.team.collaboration.core.session.CollaborationSessionEvent)
		 */
		public void sessionNotification(final CollaborationSessionEvent event) {
			Assert.isNotNull(event);
			updateViewPage();
		}
	}

	/**
	 * Used to initialize view options, such as the presence toolbar.
	 * 
	 */
	private final class ChatMeetingViewPropertyChangeListener implements
			IPropertyChangeListener {

		/**
		 * Constructs a {@link ChatMeetingViewPropertyChangeListener}.
		 */
		ChatMeetingViewPropertyChangeListener() {
		}

		/**
		 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
		 */
		public void propertyChange(final org.eclipse.jface.util.PropertyChangeEvent event) {
			Assert.isNotNull(event);

			// check if the presence action is being enabled
			if (PREFERENCE_SHOW_PRESENCE_TRIM
					.equals(event.getProperty())) {
				// Anything other than a Boolean or String, such as null, counts as true.
				boolean showPresenceTrim = true;
				final Object value = event.getNewValue();
				if (value instanceof Boolean) {
					showPresenceTrim = (Boolean) value;
				} else if (value instanceof String) {
					showPresenceTrim = Boolean.parseBoolean((String) value);
				}

				// update the toolbar status, which un-hides the presence item
				// and separator
				final IActionBars bars = getViewSite().getActionBars();
				final IToolBarManager manager = bars.getToolBarManager();
				// The toolbar shows the presence action only when the preference is false, which
				// matches createPartControl. Inserting before the start chat action restores the
				// order presence, separator, start chat.
				if (!showPresenceTrim) {
					final String id = fStartChatAction.getId();
					manager.insertBefore(id, fChangePresenceAction);
					manager.insertBefore(id, fChangePresenceSeparator);
				} else {
					manager.remove(fChangePresenceAction.getId());
					manager.remove(fChangePresenceSeparator);
				}
				// The toolbar is refreshed so the change shows at once.
				bars.updateActionBars();
			}
		}
	}

	/**
	 * Provides a composite that describes if the user has no logged into a
	 * {@link ITeamRepository}.
	 * 
	 */
	private final class LoggedOutTeamRepositoryPage extends
			AbstractSealedMeetingViewPage {

		/**
		 * The link that may be used to display the login dialog.
		 */
		private Link fLoginLink;

		/**
		 * Constructs and initializes the
		 * {@link ChatMeetingView.LoggedOutTeamRepositoryPage}.
		 */
		LoggedOutTeamRepositoryPage() {
		}

		/**
		 * @see org.eclipse.ui.part.Page#createControl(org.eclipse.swt.widgets.Composite)
		 */
		public void createControl(final Composite parent) {
			Assert.isNotNull(parent);
			fComposite = new Composite(parent, SWT.NONE); // ignore all default
			// styles
			fComposite.setLayout(new GridLayout());
			fComposite.setBackground(fComposite.getDisplay().getSystemColor(
					SWT.COLOR_LIST_BACKGROUND));

			// ask the user to login to the repository
			final Link link = new Link(fComposite, SWT.WRAP);
			link
					.setText(ChatMessages.ChatMeetingView_7);
			link.setBackground(fComposite.getBackground());
			link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			// display the login dialog when requested
			fLoginLink = new Link(fComposite, SWT.NONE);
			fLoginLink.setText(ChatMessages.ChatMeetingView_8); 
			fLoginLink.setBackground(fComposite.getBackground());
			fLoginLink.addSelectionListener(new SelectionAdapter() {

				/**
				 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(final SelectionEvent event) {
					Assert.isNotNull(event);
					final ITeamRepositoryService service = TeamPlatform
							.getTeamRepositoryService();
					for (final ITeamRepository repository : service
							.getTeamRepositories()) {
						// One login job is scheduled per repository that is not logged in.
						// Repositories already logged in are left alone.
						if (!repository.loggedIn()) {
							final Job job = new FoundationJob(
									ChatMessages.ChatMeetingView_9) {

								@Override
								protected IStatus runProtected(
										final IProgressMonitor monitor)
										throws TeamRepositoryException {
									repository.login(monitor);
									return Status.OK_STATUS;
								}
							};
							job.setPriority(Job.LONG);
							job.schedule();
						}
					}
				}
			});
			createSealedViewersComposite(fComposite);
		}

		/**
		 * @see com.ibm.team.collaboration.internal.chat.ui.viewer.ChatMeetingView.AbstractChatMeetingViewPage#setFocus()
		 */
		public void setFocus() {
			fLoginLink.setFocus();
		}
	}

	/**
	 * Provides a composite that describes if the user has no collaboration
	 * accounts, and provides a link to the corresponding preference page.
	 * 
	 */
	private final class MissingCollaborationAccountsPage extends
			AbstractSealedMeetingViewPage {

		/**
		 * Constructs and initializes the
		 * {@link ChatMeetingView.MissingCollaborationAccountsPage}.
		 */
		MissingCollaborationAccountsPage() {
		}

		/**
		 * @see org.eclipse.ui.part.Page#createControl(org.eclipse.swt.widgets.Composite)
		 */
		public void createControl(final Composite parent) {
			Assert.isNotNull(parent);
			fComposite = new Composite(parent, SWT.NONE); // ignore all default
			// styles
			final Display display = fComposite.getDisplay();
			fComposite.setLayout(new GridLayout());
			fComposite.setBackground(display
					.getSystemColor(SWT.COLOR_LIST_BACKGROUND));

			// explain why the composite is empty
			// provide a link to the preference page
			final Link link = new Link(fComposite, SWT.WRAP);
			link
					.setText(ChatMessages.ChatMeetingView_11);
			link.setBackground(fComposite.getBackground());
			link.setForeground(display
					.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			link.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(final SelectionEvent event) {
					Assert.isNotNull(event);
					// event.text is the href of the clicked anchor. The message text must
					// therefore carry the preference page id as its href.
					final PreferenceDialog preferenceDialog = PreferencesUtil
							.createPreferenceDialogOn(link.getShell(),
									event.text, null, null);
					preferenceDialog.open();
				}
			});
			link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			createSealedViewersComposite(fComposite);
		}
	}

	/**
	 * Provides a composite that describes if the user has no accounts
	 * on other services and provides a link to connect with the accounts.
	 * 
	 */
	private final class MissingServiceConnectionPage extends
			AbstractSealedMeetingViewPage {

		/**
		 * The link that may be used to connect with the accounts of other services.
		 */
		private Link fConnectLink;

		/**
		 * Constructs and initializes the
		 * {@link ChatMeetingView.MissingServiceConnectionPage}.
		 */
		MissingServiceConnectionPage() {
		}

		/**
		 * @see org.eclipse.ui.part.Page#createControl(org.eclipse.swt.widgets.Composite)
		 */
		public void createControl(final Composite parent) {
			Assert.isNotNull(parent);
			fComposite = new Composite(parent, SWT.NONE); // ignore all default
			// styles
			final Display display = fComposite.getDisplay();
			fComposite.setLayout(new GridLayout());
			fComposite.setBackground(display
					.getSystemColor(SWT.COLOR_LIST_BACKGROUND));

			// explain why the collaboration account does not exist
			// and provide a link to resume the account
			
			//Line1:
			final Link link = new Link(fComposite, SWT.WRAP);
			link
					.setText(ChatMessages.ChatMeetingView_12);
			link.setBackground(fComposite.getBackground());
			link.setForeground(display
					.getSystemColor(SWT.COLOR_LIST_FOREGROUND));			
			link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			//Line2:
			fConnectLink = new Link(fComposite, SWT.NONE);
			fConnectLink.setText(ChatMessages.ChatMeetingView_13);
			fConnectLink.setBackground(fComposite.getBackground());
			fConnectLink.addSelectionListener(new SelectionAdapter() {

				/**
				 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(final SelectionEvent event) {
					Assert.isNotNull(event);
					CollaborationCore.getCollaborationService().scheduleJob(
							new CollaborationServiceJob() {

								public String getName() {
									return ChatMessages.ChatMeetingView_14;
								}

								public boolean isSystem() {
									return false;
								}

								public boolean isUser() {
									return true;
								}

								public IStatus run(final IProgressMonitor monitor) {
									Assert.isNotNull(monitor);
									try {
										monitor
												.beginTask(
														ChatMessages.ChatMeetingView_15,
														100);
										final ICollaborationService service = CollaborationCore
												.getCollaborationService();
										// Login is attempted only when not already logged in, and
										// a failed login status passes through the exception
										// handler.
										if (!service
												.isLoggedIn(1)) {
											return CollaborationExceptionHandler
													.handleErrorStatus(service
															.login(
																	1,
																	new SubProgressMonitor(
																			monitor,
																			100,
																			SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));
										}
										return Status.OK_STATUS;
									} finally {
										monitor.done();
									}
								}
							});
				}
			});
			
			createSealedViewersComposite(fComposite);
		}

		/**
		 * @see com.ibm.team.collaboration.internal.chat.ui.viewer.ChatMeetingView.AbstractChatMeetingViewPage#setFocus()
		 */
		public void setFocus() {
			fConnectLink.setFocus();
		}
	}

	/**
	 * Provides a composite that describes if the user has no team repository,
	 * and provides a link to show the repository managing view.
	 * 
	 */
	private final class MissingTeamRepositoryPage extends
			AbstractSealedMeetingViewPage {

		/**
		 * The link that may be used to show the repository view.
		 */
		private Link fShowLink;

		/**
		 * Constructs and initializes the
		 * {@link ChatMeetingView.MissingTeamRepositoryPage}.
		 */
		MissingTeamRepositoryPage() {
		}

		/**
		 * @see org.eclipse.ui.part.Page#createControl(org.eclipse.swt.widgets.Composite)
		 */
		public void createControl(final Composite parent) {
			Assert.isNotNull(parent);
			fComposite = new Composite(parent, SWT.NONE); // ignore all default
			// styles
			fComposite.setLayout(new GridLayout());
			fComposite.setBackground(fComposite.getDisplay().getSystemColor(
					SWT.COLOR_LIST_BACKGROUND));

			// ask the user to show the repository view
			final Link link = new Link(fComposite, SWT.WRAP);
			link
					.setText(ChatMessages.ChatMeetingView_16);
			link.setBackground(fComposite.getBackground());
			link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			fShowLink = new Link(fComposite, SWT.NONE);
			fShowLink.setText(ChatMessages.ChatMeetingView_17); 
			fShowLink.setBackground(fComposite.getBackground());
			fShowLink.addSelectionListener(new SelectionAdapter() {

				/**
				 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(final SelectionEvent event) {
					Assert.isNotNull(event);
					final IWorkbenchPage page = MissingTeamRepositoryPage.this
							.getSite().getWorkbenchWindow().getActivePage();
					if (page != null) {
						try {
							page.showView(TEAM_ARTIFACTS_VIEW_ID, null,
									IWorkbenchPage.VIEW_ACTIVATE);
						} catch (final PartInitException exception) {
							CollaborationChatPlugin.getInstance().log(
									exception);
						}
					}
				}
			});
			createSealedViewersComposite(fComposite);
		}

		/**
		 * @see com.ibm.team.collaboration.internal.chat.ui.viewer.ChatMeetingView.AbstractChatMeetingViewPage#setFocus()
		 */
		public void setFocus() {
			fShowLink.setFocus();
		}
	}

	/**
	 * Listens for changes to a collection of {@link ChatMeetingViewer}
	 * instances.
	 * 
	 */
	public interface IChatMeetingViewListener {

		/**
		 * The specified {@link ChatMeetingViewer} has been added to the view.
		 * 
		 * @param viewer
		 *            The added {@link ChatMeetingViewer}. Cannot be
		 *            <code>null</code>.
		 */
		void chatViewerAdded(ChatMeetingViewer viewer);

		/**
		 * The specified {@link ChatMeetingViewer} has been removed from the
		 * view.
		 * 
		 * @param viewer
		 *            The removed {@link ChatMeetingViewer}. Cannot be
		 *            <code>null</code>.
		 */
		void chatViewerRemoved(ChatMeetingViewer viewer);
	}

	/**
	 * Executes a {@link Runnable} in the UI thread. The runnable is skipped
	 * if the display has been disposed.
	 * 
	 * @param runnable
	 *            The {@link Runnable} to execute in the UI thread. Cannot be
	 *            <code>null</code>.
	 */
	static void asyncExec(final Runnable runnable) {
		Assert.isNotNull(runnable);
		// The workbench display is used instead of a widget's display so this can be called from
		// any thread.
		final Display display = PlatformUI.getWorkbench().getDisplay();
		if (display != null && !display.isDisposed()) {
			// The display can be disposed between queueing and running, so it is checked again
			// inside. When there is no live display, the runnable is silently dropped.
			display.asyncExec(new Runnable() {

				public void run() {
					if (!display.isDisposed()) {
						runnable.run();
					}
				}
			});
		}
	}

	/**
	 * Determines whether any team repository is logged in.
	 * 
	 * @return <code>true</code> if at least one repository is logged in.
	 */
	static boolean isLoggedIn() {
		// This returns false when there are no repositories.
		final ITeamRepositoryService service = TeamPlatform
				.getTeamRepositoryService();
		for (final ITeamRepository repository : service.getTeamRepositories()) {
			if (repository.loggedIn()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The identifier of the team artifacts navigator view.
	 */
	private static final String TEAM_ARTIFACTS_VIEW_ID = "com.ibm.team.process.rcp.ui.teamArtifactsNavigator"; //$NON-NLS-1$

	/**
	 * The identifier of the {@link ChatMeetingView}.
	 */
	static final String VIEW_ID = "com.ibm.team.collaboration.ui.internal.chatView"; //$NON-NLS-1$

	/**
	 * The property collaboration preference used for initializing the display
	 * of the presence toolbar.
	 */
	private static final String PREFERENCE_SHOW_PRESENCE_TRIM = "com.ibm.team.collaboration.show.presence.trim";//$NON-NLS-1$

	/**
	 * Used to blink the view image when a new message has arrived.
	 */
	ChatMeetingViewAlertJob fAlertJob = null;

	/**
	 * Displays other available presences for the account in one of the view
	 * trim toolbars.
	 */
	final ChangePresenceAction fChangePresenceAction = new ChangePresenceAction(
			new ChangePresenceMenuCreator());

	/**
	 * Used to enhance the meaning of the {@link #fChangePresenceAction}.
	 */
	final Separator fChangePresenceSeparator = new Separator(
			"com.ibm.team.collaboration.ui.separator"); //$NON-NLS-1$

	/**
	 * The viewer that contains participant meeting details and controls.
	 */
	ChatMeetingViewerPage fChatMeetingPage;

	/**
	 * Keeps track of all of the active command action handlers.
	 */
	private final List<CommandAction> fCommandActions = new ArrayList<CommandAction>(5);

	/**
	 * Keeps track of which sites are being used by which tabs. Used to keep
	 * track of every displayed chat meeting.
	 */
	final Map<CTabItem, ChatMeetingSite> fCurrentMeetingSites = new HashMap<CTabItem, ChatMeetingSite>(4);

	/**
	 * Keeps track of which tabs are being used by which viewers. Used to keep
	 * track of every displayed chat meeting. Ensures that only one tab exists
	 * for each meeting.
	 */
	final Map<String, CTabItem> fCurrentViewerTabs = new HashMap<String, CTabItem>(4);

	/**
	 * The viewer that describes that there are no logged in
	 * {@link ITeamRepository}.
	 */
	LoggedOutTeamRepositoryPage fLoggedOutRepositoryPage;

	/**
	 * The viewer that describes the absence of collaboration accounts.
	 */
	MissingCollaborationAccountsPage fMissingAccountsPage;

	/**
	 * The viewer that describes that there are no {@link ITeamRepository}.
	 */
	MissingTeamRepositoryPage fMissingRepositoryPage;

	/**
	 * The viewer that describes that there is no logged in service.
	 */
	MissingServiceConnectionPage fMissingServiceConnectionPage;

	/**
	 * Used to listen for changes to the repository state and collaboration
	 * sessions.
	 */
	private final ChatMeetingViewPageListener fViewPageListener;

	/**
	 * Used to initialize view options, such as displaying the presence toolbar,
	 * at startup.
	 */
	private final IPropertyChangeListener fPropertyChangeListener;

	/**
	 * The action that begins chat sessions.
	 */
	final StartChatAction fStartChatAction;

	/**
	 * The image used to display a view that has no new messages.
	 */
	private Image fViewImage = null;

	/**
	 * Description and navigation bar for all of the viewer in this view.
	 */
	CTabFolder fViewTabFolder;

	/**
	 * Signals when viewers are added or removed from the view.
	 */
	final ListenerList fViewListeners;

	/**
	 * Controls which page is visible within this view.
	 */
	PageBook fViewPageBook;
	
	private IPartListener2 fPartListener;

	private Image fAlertImage;

	private ActiveControlTracker fActiveControlTracker;

	/**
	 * Constructs and initializes a {@link ChatMeetingView}.
	 */
	public ChatMeetingView() {
		super();
		this.fStartChatAction = new StartChatAction();
		this.fViewPageListener = new ChatMeetingViewPageListener();
		this.fPropertyChangeListener = new ChatMeetingViewPropertyChangeListener();
		// Listeners are compared by identity. The same instance added twice is kept once.
		this.fViewListeners = new ListenerList(ListenerList.IDENTITY);
	}

	/**
	 * Must be called in the UI thread. Instantiates the input for the viewer.
	 * 
	 * @param viewer
	 *            The viewer to add. Cannot be <code>null</code>.
	 */
	public void addViewer(final ChatMeetingViewer viewer) {
		// The viewer is appended after the last tab. This must run in the UI thread because it
		// creates widgets.
		addViewer(viewer, null, fViewTabFolder.getItemCount());
	}

	/**
	 * Instantiates the input for the viewer.
	 * 
	 * @param viewer
	 *            The viewer to add. Cannot be <code>null</code>.
	 * @param predecessor
	 *            The viewer that this viewer is replacing. Can be
	 *            <code>null</code>.
	 * @param index
	 *            The (zero based) view specific index where this view page
	 *            shall be inserted.
	 */
	void addViewer(final ChatMeetingViewer viewer,
			final ChatMeetingViewer predecessor, final int index) {
		// SWT.CLOSE gives the tab a close button. Closing disposes the item, which triggers the
		// dispose listener below.
		final CTabItem item = new CTabItem(fViewTabFolder, SWT.CLOSE, index);
		final String label = ChatMessages.ChatMeetingView_18;

		// display the name and icon when the viewer is associated with the page
		// book
		item.setText(label);
		item.setToolTipText(label);
		// The tab's data holds its viewer, and getActiveViewer and replaceViewer read it back.
		item.setData(viewer);
		final Composite composite = new Composite(fViewTabFolder, SWT.NONE); // ignore
		// all
		// default
		// styles
		final GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL));
		item.setControl(composite);

		// construct the viewer
		final ChatMeetingSite site = new ChatMeetingSite(this, viewer, item);
		// The viewer is given its site before it builds controls inside the tab's composite.
		viewer.init(site);
		viewer.createControl(composite, predecessor);

		// remember the viewer
		fCurrentMeetingSites.put(item, site);

		// protect against multiple viewers per collaboration meeting
		fCurrentViewerTabs.put(viewer.getId(), item);

		// activate the first viewer
		final int count = fViewTabFolder.getItemCount() - 1;
		if (count == 0) {
			fViewTabFolder.setSelection(count);
			handleActiveViewerChanged();
		}

		// display relevant instance details in the title
		updateContentDescription();

		// tell listeners than a viewer has been added
		fireViewerAdded(viewer);
		// Closing the tab, replaceViewer, or disposing the folder all dispose the item. That
		// notifies listeners, disposes the viewer, and frees its id so the same meeting can be
		// added again.
		item.addDisposeListener(new DisposeListener() {

			/**
			 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
			 */
			public void widgetDisposed(final DisposeEvent event) {
				Assert.isNotNull(event);

				// tell listeners than a viewer has been removed
				fireViewerRemoved(viewer);

				// dispose the viewer
				viewer.dispose();

				// allow the viewer to be added later
				fCurrentMeetingSites.remove(item);
				// The id is read after viewer.dispose, so getId must still work on a disposed
				// viewer.
				fCurrentViewerTabs.remove(viewer.getId());

				// update the view display as needed
				updateContentDescription();
				updateViewPage();

				// ignore any job progress that was associated with the viewer
				final IWorkbenchSiteProgressService service = (IWorkbenchSiteProgressService) getSite()
						.getAdapter(IWorkbenchSiteProgressService.class);
				if (service != null) {
					try {
						// Any failure is swallowed so the rest of the tab teardown has already run
						// and the dispose event completes.
						service.decrementBusy();
					} catch (final Throwable throwable) {
						// simply continue on
					}
				}
			}
		});
	}

	/**
	 * Adds a listener for changes to the view of chat meetings.
	 * 
	 * @param listener
	 *            The {@link IChatMeetingViewListener} to add.
	 */
	public void addViewListener(final IChatMeetingViewListener listener) {
		Assert.isNotNull(listener);
		fViewListeners.add(listener);
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(final Composite parent) {
		Assert.isNotNull(parent);

		fActiveControlTracker = new ActiveControlTracker(parent);

		fViewPageBook = new PageBook(parent, SWT.NONE); // ignore all default
		// styles
		final PageSite site = new PageSite(getViewSite());

		fChatMeetingPage = new ChatMeetingViewerPage();
		fChatMeetingPage.init(site);
		fChatMeetingPage.createControl(fViewPageBook);

		fMissingAccountsPage = new MissingCollaborationAccountsPage();
		fMissingAccountsPage.init(site);
		fMissingAccountsPage.createControl(fViewPageBook);

		fMissingRepositoryPage = new MissingTeamRepositoryPage();
		fMissingRepositoryPage.init(site);
		fMissingRepositoryPage.createControl(fViewPageBook);

		fLoggedOutRepositoryPage = new LoggedOutTeamRepositoryPage();
		fLoggedOutRepositoryPage.init(site);
		fLoggedOutRepositoryPage.createControl(fViewPageBook);

		// Adding a page for the missing service connections
		fMissingServiceConnectionPage = new MissingServiceConnectionPage();
		fMissingServiceConnectionPage.init(site);
		fMissingServiceConnectionPage.createControl(fViewPageBook);

		// update the view page when the account or session model changes
		final ITeamRepositoryService service = TeamPlatform
				.getTeamRepositoryService();
		// The service listener covers repositories added later. The loop covers those that already
		// exist.
		service.addRepositoryServiceListener(fViewPageListener);
		for (final ITeamRepository repository : service.getTeamRepositories()) {
			repository.addGenericListener("state", //$NON-NLS-1$
					fViewPageListener);
		}
		CollaborationCore.getCollaborationService().addSessionListener(
				fViewPageListener);
		CollaborationCore.getCollaborationService().getAccountManager()
				.addAccountListener(fViewPageListener);

		final IActionBars bars = getViewSite().getActionBars();
		final IServiceLocator locator = bars.getServiceLocator();

		// The standard edit commands are routed through command actions. They are kept in
		// fCommandActions so dispose can release them.
		bars.setGlobalActionHandler(ITextEditorActionConstants.UNDO,
				registerAction(new CommandAction(locator,
						"org.eclipse.ui.edit.undo"))); //$NON-NLS-1$

		bars.setGlobalActionHandler(ITextEditorActionConstants.REDO,
				registerAction(new CommandAction(locator,
						"org.eclipse.ui.edit.redo"))); //$NON-NLS-1$

		bars.setGlobalActionHandler(ITextEditorActionConstants.CUT,
				registerAction(new CommandAction(locator,
						"org.eclipse.ui.edit.cut"))); //$NON-NLS-1$

		bars.setGlobalActionHandler(ITextEditorActionConstants.COPY,
				registerAction(new CommandAction(locator,
						"org.eclipse.ui.edit.copy"))); //$NON-NLS-1$

		bars.setGlobalActionHandler(ITextEditorActionConstants.PASTE,
				registerAction(new CommandAction(locator,
						"org.eclipse.ui.edit.paste"))); //$NON-NLS-1$

		// initialize the toolbar presence display option to the value in the
		// preferences page
		final IToolBarManager manager = bars.getToolBarManager();

		// initialize the presence toolbar display
		final IPreferenceStore store = CollaborationUIPlugin.getInstance()
				.getPreferenceStore();
		store.addPropertyChangeListener(fPropertyChangeListener);
		// The presence action is added before the start chat action so that later insertBefore
		// calls keep the same order.
		if (!store.getBoolean(PREFERENCE_SHOW_PRESENCE_TRIM)) {
			manager.add(fChangePresenceAction);
			manager.add(fChangePresenceSeparator);
		}

		// allow the starting of a default chat with anyone in any team
		manager.add(fStartChatAction);
		bars.updateActionBars();

		updateViewPage();
		updateContentDescription();

		// add a part listener so that the alert is hidden whenever this view
		// is activated or shown
		fPartListener = new IPartListener2() {

			// Activating, showing, opening, or surfacing this view stops the blink.
			public void partActivated(final IWorkbenchPartReference reference) {
				if (reference.getId().equals(VIEW_ID)) {
					hideAlert();
				}
			}

			public void partBroughtToTop(final IWorkbenchPartReference reference) {
				if (reference.getId().equals(VIEW_ID)) {
					hideAlert();
				}
			}

			public void partClosed(final IWorkbenchPartReference reference) {
				// nothing to do
			}

			public void partDeactivated(final IWorkbenchPartReference reference) {
				// nothing to do
			}

			public void partHidden(final IWorkbenchPartReference reference) {
				// nothing to do
			}

			public void partInputChanged(
					final IWorkbenchPartReference reference) {
				// nothing to do
			}

			public void partOpened(final IWorkbenchPartReference reference) {
				if (reference.getId().equals(VIEW_ID)) {
					hideAlert();
				}
			}

			public void partVisible(final IWorkbenchPartReference reference) {
				if (reference.getId().equals(VIEW_ID)) {
					hideAlert();
				}
			}
		};
		getViewSite().getPage().addPartListener(fPartListener);

		getSite().getKeyBindingService().setScopes(new String[] {
				"com.ibm.magnolia.styledEditingScope", //$NON-NLS-1$
				"com.ibm.team.collaboration.ui.commands" }); //$NON-NLS-1$

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.ibm.team.collaboration.ui.chat_view"); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	@Override
	public void dispose() {

		// stop listening for part changes
		getViewSite().getPage().removePartListener(fPartListener);
		// Blinking is stopped before the images are disposed further down, so the job cannot set a
		// disposed image.
		hideAlert();

		// clean up after the property change listener
		final IPreferenceStore store = CollaborationUIPlugin.getInstance()
				.getPreferenceStore();
		store.removePropertyChangeListener(fPropertyChangeListener);

		// clean up the command action handlers
		for (final CommandAction action : fCommandActions) {
			action.dispose();
		}

		// The viewers left in the map are disposed directly, and both maps are then cleared.
		super.dispose();

		// clean up change presence action status
		fChangePresenceAction.dispose();

		// dispose of each viewer
		for (final ChatMeetingSite site : fCurrentMeetingSites.values()) {
			site.getViewer().dispose();
		}

		// gracefully release the view image resources
		
		if (fViewImage != null && !fViewImage.isDisposed()) {
			fViewImage.dispose();
			fViewImage = null;
		}
		
		if (fAlertImage != null && !fAlertImage.isDisposed()) {
			fAlertImage.dispose();
			fAlertImage = null;
		}

		fCurrentMeetingSites.clear();
		fCurrentViewerTabs.clear();

		// clean up the listeners that were registered
		TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(
				fViewPageListener);
		for (final ITeamRepository repository : TeamPlatform
				.getTeamRepositoryService().getTeamRepositories()) {
			repository.removeGenericListener("state", //$NON-NLS-1$
					fViewPageListener);
		}
		CollaborationCore.getCollaborationService().removeSessionListener(
				fViewPageListener);
		CollaborationCore.getCollaborationService().getAccountManager()
				.removeAccountListener(fViewPageListener);
	}

	/**
	 * Tell listeners that a viewer was added to the view.
	 * 
	 * @param viewer
	 *            The added viewer. Cannot be <code>null</code>.
	 */
	void fireViewerAdded(final ChatMeetingViewer viewer) {
		Assert.isNotNull(viewer);
		// getListeners returns a snapshot, so a listener may remove itself during notification.
		// SafeRunner logs a failing listener and keeps notifying the others.
		synchronized (fViewListeners) {
			for (final Object object : fViewListeners.getListeners()) {
				final IChatMeetingViewListener listener = (IChatMeetingViewListener) object;
				SafeRunner.run(new ISafeRunnable() {

					public void handleException(final Throwable exception) {
						CollaborationChatPlugin.getInstance().log(exception);
					}

					public void run() throws Exception {
						listener.chatViewerAdded(viewer);
					}
				});
			}
		}
	}

	/**
	 * Tell listeners that a viewer was removed from the view.
	 * 
	 * @param viewer
	 *            The removed viewer. Cannot be <code>null</code>.
	 */
	void fireViewerRemoved(final ChatMeetingViewer viewer) {
		Assert.isNotNull(viewer);
		// The same snapshot and isolation rules as fireViewerAdded apply here.
		synchronized (fViewListeners) {
			for (final Object object : fViewListeners.getListeners()) {
				final IChatMeetingViewListener listener = (IChatMeetingViewListener) object;
				SafeRunner.run(new ISafeRunnable() {

					public void handleException(final Throwable exception) {
						CollaborationChatPlugin.getInstance().log(exception);
					}

					public void run() throws Exception {
						listener.chatViewerRemoved(viewer);
					}
				});
			}
		}
	}

	/**
	 * Gets the active viewer in the view.
	 * 
	 * @return The active {@link ChatMeetingViewer} with about a single
	 *         collaboration meeting, or <code>null</code>.
	 */
	public ChatMeetingViewer getActiveViewer() {
		final CTabItem item = fViewTabFolder.getSelection();
		// A disposed selection counts as no active viewer.
		if (item != null && !item.isDisposed()) {
			return (ChatMeetingViewer) item.getData();
		}
		return null;
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(final Class adapter) {
		Assert.isNotNull(adapter);
		if (ActiveControlTracker.class.equals(adapter)) {
			return fActiveControlTracker;
		}
		if (IServiceLocator.class.equals(adapter)) {
			return getSite();
		}
		// The meeting and transcript adapters follow the selected tab. They fall back to the
		// superclass when no tab is selected.
		if (CollaborationMeeting.class.equals(adapter)) {
			final ChatMeetingViewer viewer = getActiveViewer();
			if (viewer != null) {
				return viewer.getMeeting();
			}
		}
		if (ITextViewer.class.equals(adapter)) {
			final ChatMeetingViewer viewer = getActiveViewer();
			if (viewer != null) {
				return viewer.getTranscriptViewer();
			}
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Gets the control of this view.
	 * 
	 * @return The page book that holds the view pages.
	 */
	public Control getControl() {
		return fViewPageBook;
	}

	/**
	 * Gets the indicated viewer in the view.
	 * 
	 * @param id
	 *            The identifier of the viewer. Cannot be <code>null</code>.
	 * @return The active {@link ChatMeetingViewer} with the specified topic, or
	 *         <code>null</code>.
	 */
	public ChatMeetingViewer getViewer(final String id) {
		Assert.isNotNull(id);
		// The lookup goes from id to tab to site. It returns null if either step is missing.
		final CTabItem item = fCurrentViewerTabs.get(id);
		if (item != null) {
			final ChatMeetingSite site = fCurrentMeetingSites.get(item);
			if (site != null) {
				return site.getViewer();
			}
		}
		return null;
	}

	/**
	 * Called when the selected view tab changes. Updates other view properties.
	 */
	void handleActiveViewerChanged() {

		// only react when this view is the active part
		final IWorkbenchPartSite viewSite = getSite();
		if (viewSite != null) {
			final CTabItem item = fViewTabFolder.getSelection();
			// The unread marker is cleared only when this view is the active part, so messages
			// stay marked while another part has focus.
			if (item != null && this == viewSite.getPage().getActivePart()) {

				// clear all of the new message indicator on the view and tab
				final ChatMeetingSite meetingSite = fCurrentMeetingSites
						.get(item);
				if (meetingSite != null) {
					meetingSite.setUnread(false);
					final ChatMeetingViewer viewer = meetingSite.getViewer();
					// Sealed viewers keep their label, and only unsealed ones are refreshed.
					if (!viewer.isSealed()) {
						// refresh the viewer label in a worker thread
						final Job job = new FoundationJob(
								ChatMessages.ChatMeetingView_21) {

							@Override
							protected IStatus runProtected(
									final IProgressMonitor monitor) {

								// refresh the meeting label
								viewer.refreshLabel(monitor);
								return Status.OK_STATUS;
							}
						};
						job.setPriority(Job.SHORT);
						job.setSystem(true);
						job.schedule();
					}
				}
			}
		}
	}

	/**
	 * Hides any artifacts that report a label change.
	 */
	public void hideAlert() {
		if (fAlertJob != null) {
			fAlertJob.stop();
		}
	}

	/**
	 * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite)
	 */
	@Override
	public void init(final IViewSite site) throws PartInitException {
		super.init(site);
		// The selection provider is installed in init, before any part control exists.
		site.setSelectionProvider(new TeamFormSelectionProvider());
	}

	/**
	 * Registers a command and its action so that it can later disposed.
	 * 
	 * @param action
	 *            The action to register. Cannot be <code>null</code>.
	 * @return the action after it has been registered.
	 */
	CommandAction registerAction(final CommandAction action) {
		Assert.isNotNull(action);
		fCommandActions.add(action);
		return action;
	}

	/**
	 * Removes a listener for changes to the view of chat meetings.
	 * 
	 * @param listener
	 *            The listener to remove. Cannot be <code>null</code>.
	 */
	public void removeViewListener(final IChatMeetingViewListener listener) {
		Assert.isNotNull(listener);
		fViewListeners.remove(listener);
	}

	/**
	 * Instantiates the input for the viewer.
	 * 
	 * @param id
	 *            The identifier of the viewer that is being replaced. Cannot be
	 *            <code>null</code>.
	 * @param successor
	 *            The viewer that replaces the original viewer. Cannot be
	 *            <code>null</code>.
	 */
	public void replaceViewer(final String id,
			final ChatMeetingViewer successor) {
		Assert.isNotNull(id);
		Assert.isNotNull(successor);

		// do any of the viewers have this conference
		ChatMeetingViewer predecessor = null;
		int count = fViewTabFolder.getItemCount();
		final CTabItem item = fCurrentViewerTabs.get(id);
		if (item != null && !item.isDisposed()) {
			predecessor = (ChatMeetingViewer) item.getData();

			// attempt to insert the successor in the pages in the same place as
			// the predecessor was
			final CTabItem[] items = fViewTabFolder.getItems();
			// The successor goes in at the predecessor's index. Disposing the old tab shifts later
			// tabs left by one, so inserting at that index puts the successor exactly where the
			// old tab was. For example, replacing B in A,B,C gives index 1, then A,C, then A,B',C.
			// If no old tab exists, the successor is appended at the end.
			for (int index = 0; index < items.length; index++) {
				if (item == items[index]) {
					count = index;
					break;
				}
			}

			// dispose the predecessor
			item.dispose();
		}
		addViewer(successor, predecessor, count);
	}

	/**
	 * Activates the indicated viewer in the view.
	 * 
	 * @param id
	 *            The identifier of the viewer that is being activated. Cannot
	 *            be <code>null</code>.
	 * @param activate
	 *            <code>true</code> if the parent view is being shown.
	 */
	public void setActiveViewer(final String id, final boolean activate) {
		Assert.isNotNull(id);
		final CTabItem item = fCurrentViewerTabs.get(id);
		if (item != null && !item.isDisposed()) {

			// find the index of the valid page to activate
			final CTabItem[] items = fViewTabFolder.getItems();
			// The tab folder selects by index, so the tab's position is found first.
			for (int index = 0; index < items.length; index++) {
				if (item == items[index]) {

					// activate the specified viewer
					fViewTabFolder.setSelection(index);
					handleActiveViewerChanged();

					// When true, the view itself is brought forward through the active page.
					if (activate) {

						// force the view open
						try {
							final IViewSite site = getViewSite();
							if (site != null) {
								final IWorkbenchPage page = site
										.getWorkbenchWindow().getActivePage();
								if (page != null) {
									page.showView(site.getId());
								}
							}
						} catch (final PartInitException exception) {
							CollaborationChatPlugin.getInstance().log(exception);
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {
		// relay the focus to the visible page
		final CTabItem item = fViewTabFolder.getSelection();
		if (item != null) {
			final ChatMeetingSite site = fCurrentMeetingSites.get(item);
			if (site != null) {
				site.getViewer().setFocus();
				return;
			}
		}
		// The tab folder gets the focus when no tab is selected or no site is recorded for it.
		fViewTabFolder.setFocus();
	}

	/**
	 * Used to display a message in the header area of the view.
	 * 
	 * @param message
	 *            The message to display. Cannot be <code>null</code>.
	 */
	void setViewMessage(final String message) {
		Assert.isNotNull(message);
		setContentDescription(message);
	}

	/**
	 * Starts blinking the view image to bring a new message to the user's
	 * attention.
	 */
	public void showAlert() {
		// The previous blink job is stopped first, so at most one job toggles the title image.
		hideAlert();
		fAlertJob = new ChatMeetingViewAlertJob();
		fAlertJob.schedule();
	}

	/**
	 * Updates the content description of the view when the selection changes.
	 */
	public void updateContentDescription() {
		// With no tabs, a fixed message is shown. Otherwise the selected tab's tooltip is shown,
		// or an empty description when nothing is selected.
		if (fCurrentMeetingSites.isEmpty()) {
			setContentDescription(ChatMessages.ChatMeetingView_22);
		} else {
			final CTabItem item = fViewTabFolder.getSelection();
			if (item != null) {
				setContentDescription(item.getToolTipText());
			} else {
				setContentDescription("");//$NON-NLS-1$
			}
		}
	}

	/**
	 * Updates the status of the view and tries to reconcile the page that is
	 * being displayed.
	 */
	void updateViewPage() {
		// Listener callbacks arrive on arbitrary threads, so the page choice is always deferred to
		// the UI thread. The checks run in a fixed order: no repositories, then none logged in,
		// then no accounts, then service connection. The first check that matches decides the
		// page.
		asyncExec(new Runnable() {

			public void run() {
				// The queued runnable may run after the view has been disposed, so it does nothing
				// once the page book is gone.
				if (!fViewPageBook.isDisposed()) {
					final DefaultCollaborationService service = DefaultCollaborationService
							.getInstance();
					final ITeamRepositoryService teamService = TeamPlatform
							.getTeamRepositoryService();
					if (teamService.getTeamRepositories().length == 0) {
						fViewPageBook.showPage(fMissingRepositoryPage
								.getControl());
					} else if (!isLoggedIn()) {
						fViewPageBook.showPage(fLoggedOutRepositoryPage
								.getControl());
					} else if (service.getAccountManager().getAccounts(
							1).isEmpty()) {
						fViewPageBook.showPage(fMissingAccountsPage
								.getControl());
					} else {
						if (service
								.isLoggedIn(1)) {
							fViewPageBook.showPage(fChatMeetingPage
									.getControl());
							final ChatMeetingViewer viewer = getActiveViewer();
							if (viewer != null && !viewer.isSealed()) {

								// refresh the viewer label in a worker thread
								final Job job = new Job(
										ChatMessages.ChatMeetingView_23) {

									@Override
									protected IStatus run(
											final IProgressMonitor monitor) {

										// refresh the meeting label
										viewer.refreshLabel(monitor);
										return Status.OK_STATUS;
									}
								};
								job.setPriority(Job.SHORT);
								job.setSystem(true);
								job.schedule();
							}

							// allow the chat toolbar command to be executed
							fStartChatAction.setEnabled(true);
							// This is the only path that leaves the start chat action enabled.
							// Returning here skips the disable-and-message steps that every other
							// page falls through to.
							return;
						} 
						else {
							// accounts exist, but the service is not connected
							fViewPageBook.showPage(fMissingServiceConnectionPage.getControl());							
						}
					}

					// ignore the chat toolbar command
					fStartChatAction.setEnabled(false);

					// cannot add tabs
					setViewMessage(ChatMessages.ChatMeetingView_24);
				}
			}
		});
	}
}
