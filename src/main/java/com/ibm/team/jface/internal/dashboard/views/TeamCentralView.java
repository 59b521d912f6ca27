package com.ibm.team.jface.internal.dashboard.views;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.dashboard.ISection;
import com.ibm.team.jface.dashboard.Section;
import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.jface.internal.JFacePlugin;
import com.ibm.team.jface.internal.dashboard.ColorRegistry;
import com.ibm.team.jface.internal.util.LoggingUIJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepository;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.ui.themes.IThemeManager;

/**
 *
 * <p>
 * This view is the team dashboard. It consists of perspectives that contain a number of
 * SectionParts, each representing a different section. Sections are arranged by an
 * accordion layout.
 * </p>
 */
public class TeamCentralView extends ViewPart implements IPageChangeProvider
{

   /**
    * The id of this view, as specified in the plugin extension point definition.
    */
   private String fViewId = "com.ibm.magnolia.TeamCentral"; //$NON-NLS-1$

   /**
    * Returns the current dashboard instance.
    * @return the instance
    */
   public static TeamCentralView getDefault() {
      // Null before any matching view is constructed and after dispose().
      return fgInstance;
   }

   /**
    * Returns the sections manager of the current dashboard instance.
    * @return the sections manager, or <code>null</code> if there is no instance
    */
   public static SectionsManager getTeamCentralSectionAlignment() {
      if (fgInstance != null) {
         return fgInstance.fSectionsManager;
      }
      return null;
   }

   /**
    * Returns the Composite of the current Dashboard instance.
    * @return the Composite 
    */
   public static Composite getTeamCentralViewComposite() {
      if (fgInstance != null) {
         return fgInstance.fParent;
      }
      return null;
   }

   private class AlertJob extends LoggingUIJob
   {
      private static final long BLINK_INTERVAL = 500;
      private static final int INTERVAL_COUNT = 10;

      private ResourceManager fAlertImageManager;
      private Image fAlertImage;
      private Image fNormalImage;
      private boolean fAlertIsShowing;
      private int fRemainingIterations;

      /**
       * Blinks the alert icon for the dashboard
       * @param nonStop set true if blinking should not stop
       * @param descriptor the image descriptor of the normal title image
       */
      public AlertJob(boolean nonStop, ImageDescriptor descriptor)
      {
         super(Messages.TeamCentralView_TEAM_CENTRAL_ALERT);

         // The alert manager is a child of the view's manager. Disposing it frees only the overlay
         // image; the normal image belongs to the view's manager and outlives the job.
         fAlertImageManager = new LocalResourceManager(fResourceManager);

         // A count of -1 never reaches zero and is never decremented, so a non-stop alert keeps
         // rescheduling until stop() cancels it. With INTERVAL_COUNT 10 the job runs 12 times,
         // about 5.5 seconds at 500 ms apart, and ends on the normal image.
         fRemainingIterations = nonStop ? -1 : INTERVAL_COUNT;
         fAlertIsShowing = false;
         update(descriptor);
         setSystem(true);
      }

      /**
       * Updates the image that should be blinking on this alert job
       * Also updates alert icon since it is de-rived from normal image
       * @param descriptor the new image
       */
      public void update(ImageDescriptor descriptor) {
         fNormalImage = JazzResources.getImageWithDefault(fResourceManager, descriptor);
         // The normal image gets an info overlay at the top right, sized 16 by 16.
         ImageDescriptor alertImageDescriptor = new OverlayIcon(descriptor, fNormalImage,
               new ImageDescriptor[] {
                     null, ImagePool.NEWINFO_OVRL }, new Point(16, 16),
               SWT.TOP | SWT.RIGHT);
         fAlertImage = JazzResources.getImageWithDefault(fAlertImageManager, alertImageDescriptor);
      }

      /**
       * Cancelling first stops further runs. The normal image is restored only if the alert frame
       * is the one currently showing.
       */
      public void stop()
      {
         cancel();
         if (fAlertIsShowing) {
            setTitleImage(fNormalImage);
         }
         dispose();
      }

      public IStatus runProtectedInUI(IProgressMonitor monitor)
      {
         // dispose() nulls the manager, so a run that was already queued when stop() or the final
         // frame ran does nothing and does not reschedule.
         if (fAlertImageManager != null) {
            fAlertIsShowing = !fAlertIsShowing;
            Image image = fAlertIsShowing ? fAlertImage : fNormalImage;
            setTitleImage(image);

            // Blinking ends only on a run that has just shown the normal image, so the title is
            // never left with the overlay. When the count hits zero on an alert frame, one more
            // run is scheduled to switch back.
            if (fRemainingIterations == 0 && !fAlertIsShowing) {
               dispose();
            } else {
               schedule(BLINK_INTERVAL);
            }

            if (fRemainingIterations > 0) {
               fRemainingIterations--;
            }
         }
         return Status.OK_STATUS;
      }

      private void dispose()
      {
         if (fAlertImageManager != null) {
            fAlertImageManager.dispose();
            fAlertImageManager = null;
            // Clearing the view's reference makes updateTitleImage set the title directly and
            // hideAlert find no job. showAlert hides the old job first, so this never clears a
            // newer job.
            fAlertJob = null;
         }
      }
   }

   // persistence
   private static final String MEMENTO_DIALOG_SETTINGS = "memento"; //$NON-NLS-1$
   public static final String MEMENTO_TEAM_CENTRAL = "teamcentral"; //$NON-NLS-1$
   private static final String PREF_RESTORE_TRIMMED_ON_EVENT = "restoreTrimmedOnEvent"; //$NON-NLS-1$

   /**
    * Boolean preference attribute for accordion/all expanded mode.
    */
   private static final String PREF_LAYOUT_NON_ANIMATED = "layoutNonAnimated"; //$NON-NLS-1$
   public static final String PREF_SECTION_MODE = "sectionMode";
   public static final int SECTION_MODE_EXPAND_COLLAPSE = 0;
   public static final int SECTION_MODE_MAXIMIZE_MINIMIZE = 1;
   public static final int SECTION_MODE_OPEN_VIEW = 2;

   private static TeamCentralView fgInstance;

   private MultiTrackingSelectionProvider fMultiTracker;
   private Canvas fParent;
   private IPartListener2 fPartListener;
   private Composite fPartControlParent;

   private Color fDashBackgroundColor;
   private boolean fRestoreSectionOnHoverAndFocus = false;
   private boolean fLayoutNonAnimated = false;
   private int fSectionMode = SECTION_MODE_MAXIMIZE_MINIMIZE;

   private PerspectivesManager fPerspectivesManager;
   private SectionsManager fSectionsManager;

   private ResourceManager fResourceManager;

   private IMemento fMemento;
   private volatile AlertJob fAlertJob;
   private IWorkbenchSiteProgressService fSiteProgressService;

   private final Collator fCollator = Collator.getInstance();
   // Page Change Listener
   private ListenerList fPageListeners = new ListenerList();

   private IPropertyChangeListener fPropertyChangeListener = new IPropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent event)
      {
         // Only the dashboard color property is handled; its new value is expected to be an RGB.
         if (COLOR_ID.equals(event.getProperty())) {
            setBackground((RGB) event.getNewValue());
         }
      }

   };
   /**
    * Theme property id of the dashboard background color.
    */
   public static final String COLOR_ID = "com.ibm.team.jface.dashboard.Color"; //$NON-NLS-1$

   /**
    * Creates a new Team Central view
    */
   public TeamCentralView() {
      // Only a class whose runtime name contains this text becomes the static instance, so
      // subclasses with other names leave getDefault() unchanged.
      if (this.getClass().getName().contains("TeamCentralView")) { //$NON-NLS-1$
         fgInstance = this;
      }
      fMultiTracker = new MultiTrackingSelectionProvider();
      fResourceManager = new LocalResourceManager(JFaceResources.getResources());
   }

   public void setViewId(String viewId) {
      fViewId = viewId;
   }

   public void createPartControl(Composite parent)
   {
      fPartControlParent = parent;

      GridLayout gl = new GridLayout(1, false);
      gl.verticalSpacing = 0;
      gl.marginWidth = 0;
      gl.marginHeight = 0;
      fPartControlParent.setLayout(gl);

      // The multi-tracker is registered before any section is created.
      getSite().setSelectionProvider(fMultiTracker);

      initPartListener();
      fParent = new Canvas(fPartControlParent, SWT.NO_BACKGROUND);
      ColorRegistry colorreg = ColorRegistry.getDefault();
      fDashBackgroundColor = JazzResources.getColor(fResourceManager, colorreg.getColorDescriptor("TEAM_CENTRAL_BACKGROUND")); //$NON-NLS-1$
      TeamCentralLayout teamCentralLayout = new AccordionTeamCentralLayout(this);
      fParent.setLayout(teamCentralLayout);
      fParent.setBackground(fDashBackgroundColor);
      fParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

      // fMemento is null when no state was saved; both managers receive it as is.
      fPerspectivesManager = new PerspectivesManager(fMemento, fViewId);

      fSectionsManager = new SectionsManager(this, fPerspectivesManager, fMultiTracker, fMemento, fParent,
            fViewId);
      // The sections are created only after both managers exist, since they get the perspectives
      // manager and the memento.
      fSectionsManager.createSections();

      // listen to theme changes
      IThemeManager themeManager = JFacePlugin.getDefault().getWorkbench().getThemeManager();
      themeManager.addPropertyChangeListener(fPropertyChangeListener);

      installActions();

   }

   public void dispose()
   {
      super.dispose();
      getViewSite().getPage().removePartListener(fPartListener);

      // hideAlert calls checkUIThread, so dispose must run on the UI thread.
      hideAlert();

      ColorRegistry.getDefault().dispose();
      JFacePlugin.getDefault().getWorkbench().getThemeManager().removePropertyChangeListener(fPropertyChangeListener);
      // Runs after hideAlert, so the alert job's child manager is disposed before this parent
      // manager.
      fResourceManager.dispose();
      fgInstance = null;
   }

   /**
    * @return the perspectives manager
    * @noreference This method is not intended to be referenced by clients.
    */
   PerspectivesManager getPerspectivesManager() {
      return fPerspectivesManager;
   }

   /**
    * @return the sections manager
    */
   public SectionsManager getSectionsManager() {
      return fSectionsManager;
   }

   /**
    * @param section the section to locate
    * @return the index of a given section
    */
   int indexOf(final SectionPart section) {
      // Indices count visible sections only; a hidden or unknown section yields -1.
      Control[] sections = TeamCentralLayout.getVisibleSections(fParent); // only consider visible parts

      for (int i = 0; i < sections.length; i++) {
         if (sections[i] == section) {
            return i;
         }
      }
      return -1;
   }

   public void init(final IViewSite site, final IMemento memento) throws PartInitException
   {
      fSiteProgressService = (IWorkbenchSiteProgressService) site.getAdapter(IWorkbenchSiteProgressService.class);

      // The memento passed by the workbench is not used. State is read from the dialog settings
      // section named by fViewId, so setViewId must be called before init to load the matching
      // state.
      if (fMemento == null) {
         IDialogSettings dialogSettings = JFacePlugin.getDefault().getDialogSettings().getSection(fViewId);
         if (dialogSettings != null) {
            String data = dialogSettings.get(MEMENTO_DIALOG_SETTINGS);
            if (data != null) {
               try {
                  // If parsing fails, fMemento stays null and all fields keep their defaults.
                  // initFromMemento only runs after a successful parse.
                  fMemento = XMLMemento.createReadRoot(new StringReader(data));
                  initFromMemento(fMemento);
               } catch (WorkbenchException e) {
                  // don't do anything. Simply don't restore the settings
               }
            }
         }
      }
      super.init(site);
   }

   protected void initFromMemento(IMemento memento)
   {
      // the stored value is ignored, restoring on hover and focus stays off
      if (memento.getString(PREF_RESTORE_TRIMMED_ON_EVENT) != null) {
         fRestoreSectionOnHoverAndFocus = false;
      }

      if (memento.getString(PREF_LAYOUT_NON_ANIMATED) != null) {
         // Boolean.valueOf yields true only for "true" in any case; any other stored text turns
         // animation on.
         fLayoutNonAnimated = Boolean.valueOf(memento.getString(PREF_LAYOUT_NON_ANIMATED)).booleanValue();
      }

      if (memento.getInteger(PREF_SECTION_MODE) !=null) {
         // The stored integer is not range checked. A value other than 0, 1 or 2 makes both
         // isMaximizeSupport and isOpenViewSupport return false.
         fSectionMode  = memento.getInteger(PREF_SECTION_MODE).intValue();
      } else {
         fSectionMode = SECTION_MODE_MAXIMIZE_MINIMIZE;
      }
   }

   private void initPartListener()
   {
      fPartListener = new IPartListener2() {

         public void partActivated(IWorkbenchPartReference partRef)
         {
            // Opening, showing, activating or raising this view ends any blinking.
            if (partRef.getId().equals(fViewId)) {
               hideAlert();
            }
         }

         public void partBroughtToTop(IWorkbenchPartReference partRef)
         {
            if (partRef.getId().equals(fViewId)) {
               hideAlert();
            }
         }

         public void partClosed(IWorkbenchPartReference partRef)
         {
            // State is also saved when this view's part closes, not only through
            // saveState(IMemento).
            if (fViewId.equals(partRef.getId())) {
               saveState();
            }
         }

         public void partDeactivated(IWorkbenchPartReference partRef)
         {
            // ignore
         }

         public void partHidden(IWorkbenchPartReference partRef)
         {
            // ignore 
         }

         public void partInputChanged(IWorkbenchPartReference partRef)
         {
            // ignore 
         }

         public void partOpened(IWorkbenchPartReference partRef)
         {
            if (partRef.getId().equals(fViewId)) {
               hideAlert();
            }
         }

         public void partVisible(IWorkbenchPartReference partRef)
         {
            if (partRef.getId().equals(fViewId)) {
               hideAlert();
            }
         }
      };

      getViewSite().getPage().addPartListener(fPartListener);
   }

   private void installActions()
   {
      IActionBars bars = getViewSite().getActionBars();

      // initialize menu
      IMenuManager viewMenuManager = bars.getMenuManager();
      viewMenuManager.add(new ContributionItem() {
         // A dynamic item is refilled each time the menu is shown, so sections and perspectives
         // always reflect the current state.
         public boolean isDynamic()
         {
            return true;
         }

         public void fill(final Menu menu, int index) {
            // add sections
            MenuItem newSectionSubMenuItem = new MenuItem(menu, SWT.CASCADE);
            newSectionSubMenuItem.setText(Messages.TeamCentralView_NEW_SECTION);
            Menu sectionsSubMenu = new Menu(newSectionSubMenuItem);
            newSectionSubMenuItem.setMenu(sectionsSubMenu);

            Action[] templateActions = fSectionsManager.getSectionActions(true);
            for (int i = 0; i < templateActions.length; i++) {
               ActionContributionItem item = new ActionContributionItem(templateActions[i]);
               item.fill(sectionsSubMenu, i);
            }

            // add separator line
            new MenuItem(menu, SWT.SEPARATOR);

            // add visible sections
            MenuItem visibleSectionsSubMenuItem = new MenuItem(menu, SWT.CASCADE);
            visibleSectionsSubMenuItem.setText(Messages.TeamCentralView_VISIBLE_SECTIONS);
            Menu visibleSectionsSubMenu = new Menu(visibleSectionsSubMenuItem);
            visibleSectionsSubMenuItem.setMenu(visibleSectionsSubMenu);

            Action[] actions = fSectionsManager.getSectionActions(false);
            for (int j = 0; j < actions.length; j++) {
               ActionContributionItem item = new ActionContributionItem(actions[j]);
               item.fill(visibleSectionsSubMenu, j);
            }

            // duplicate
            MenuItem dupSection = new MenuItem(menu, SWT.NONE);
            dupSection.setText(Messages.TeamCentralView_DUPLICATE_LAYOUT);
            dupSection.addSelectionListener(new SelectionAdapter() {
               public void widgetSelected(SelectionEvent e)
               {
                  final Perspective currentPerspective = fPerspectivesManager.getCurrentPerspective();
                  InputDialog inputDialog = new InputDialog(menu.getShell(),
                        Messages.TeamCentralView_DUPLICATE_LAYOUT2,
                        Messages.TeamCentralView_ENTER_NAME_NEW_LAYOUT,
                        NLS.bind(Messages.TeamCentralView_COPY_OF_SECTION, currentPerspective.getName()), new IInputValidator() {

                           public String isValid(String newText)
                           {
                              // Only the empty string is rejected; names of spaces only are
                              // accepted.
                              if (newText.equals("")) { //$NON-NLS-1$
                                 return Messages.TeamCentralView_INVALID_NAME;
                              }
                              return null;
                           }
                        });
                  if (inputDialog.open() == Window.OK) {
                     String newTitle = inputDialog.getValue();
                     // The clone is registered before switching to it, so the switch targets a
                     // known perspective.
                     Perspective clonedPerspective = Perspective.cloneFrom(currentPerspective, newTitle);
                     fPerspectivesManager.addPerspective(clonedPerspective);
                     fSectionsManager.switchToPerspective(clonedPerspective, true);
                  }
               }
            });

            // add separator line
            new MenuItem(menu, SWT.SEPARATOR);

            // sort perspectives by name
            TreeSet<Perspective> sortedPerspectives = new TreeSet<Perspective>(new Comparator<Perspective>() {

               public int compare(Perspective o1, Perspective o2)
               {
                  String name1 = o1.getName();
                  String name2 = o2.getName();
                  return fCollator.compare(name1, name2);
               }
            });
            // add perspectives
            sortedPerspectives.addAll(fPerspectivesManager.getPerspectives());
            Iterator<Perspective> iTerator = sortedPerspectives.iterator();
            while (iTerator.hasNext()) {
               final Perspective perspectiveDesc = iTerator.next();
               final MenuItem item = new MenuItem(menu, SWT.RADIO);
               item.setText(perspectiveDesc.getName());
               item.setSelection(fPerspectivesManager.getCurrentPerspective() == perspectiveDesc);
               item.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.SECTN_PERSPECTIVE));
               item.addSelectionListener(new SelectionAdapter() {
                  public void widgetSelected(SelectionEvent e)
                  {
                     // SWT fires selection on both the item losing and the item gaining a radio
                     // selection. Only the newly selected item switches perspective.
                     if (item.getSelection()) {
                        fSectionsManager.switchToPerspective(perspectiveDesc, true);
                     }
                  }
               });
            }
            new MenuItem(menu, SWT.SEPARATOR);

            //settings
            MenuItem settingsSubMenuItem = new MenuItem(menu, SWT.CASCADE);
            settingsSubMenuItem.setText(Messages.TeamCentralView_SETTINGS);
            Menu settingsSubMenu = new Menu(settingsSubMenuItem);
            settingsSubMenuItem.setMenu(settingsSubMenu);
            addSettingsToMenu(settingsSubMenu);
         }

      });

      IToolBarManager viewToolBarManager = bars.getToolBarManager();

      // expand all sections
      Action expandAll = new Action() {
         public void run() {
            Control[] sections = TeamCentralLayout.getVisibleSections(fParent);
            // The last selected section is captured before expanding and restored afterwards, so
            // it is the same as before the loop.
            SectionPart rememberLastSelected = fSectionsManager.getLastSelectedSection();
            for (int i = 0; i < sections.length; i++) {
               SectionPart section = (SectionPart) sections[i];
               section.setSectionExpanded(true, false, false);
            }
            // With no visible sections, nothing is expanded and no layout is run.
            if (sections.length > 0) {
               fSectionsManager.setLastSelectedSection(rememberLastSelected);
               layoutAnimated();
            }
         }
      };
      expandAll.setToolTipText(Messages.TeamCentralView_EXPAND_ALL);
      expandAll.setImageDescriptor(ImagePool.EXPAND_ALL);
      viewToolBarManager.add(expandAll);

      Action refreshAll = new Action() {
         public void run()
         {
            refreshAll();
         }

      };
      refreshAll.setToolTipText(Messages.TeamCentralView_REFRESH_ALL);
      refreshAll.setImageDescriptor(ImagePool.REFRESH);
      viewToolBarManager.add(refreshAll);
      bars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAll);
   }

   /**
    * 
    * Refreshes all sections.
    */
   protected void refreshAll()
   {
      Control[] sections = TeamCentralLayout.getVisibleSections(fParent);
      SectionPart rememberLastSelected = fSectionsManager.getLastSelectedSection();
      for (int i = 0; i < sections.length; i++) {
         SectionPart section = (SectionPart) sections[i];
         ISection sec = section.getSectionDescriptor().getSection();
         // Only sections that extend Section are refreshed; other ISection implementations are
         // skipped.
         if (sec instanceof Section) {
            ((Section)sec).refreshContent();
         }
      }
      if (sections.length > 0) {
         fSectionsManager.setLastSelectedSection(rememberLastSelected);
      }
      final ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
      final List<ITeamRepository> repositoriesToLogin = new ArrayList<ITeamRepository>(repositories.length);
      for (ITeamRepository repository : repositories) {
         // Every repository returned by the service is assumed to be a TeamRepository; any other
         // type throws ClassCastException here.
         TeamRepository repo = (TeamRepository)repository;
         // repositories in error state 1 get logged in again
         if (repo.getErrorState() == 1) {
            repositoriesToLogin.add(repository);
         }
      }
      if (!repositoriesToLogin.isEmpty()) {
         // Logging in runs in a background job, off the UI thread, and only when at least one
         // repository needs it.
         Job loginJob = new FoundationJob(Messages.TeamCentralView_LOG_INTO_REPOSITORIES) {
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception
            {
               for (ITeamRepository repository : repositoriesToLogin) {
                  TeamCentralUtils.validateRepository(repository, true, monitor);
               }
               return Status.OK_STATUS;
            }
         };
         loginJob.schedule();
      }
   }

   /**
    * Adds the settings to the given menu.
    * @param settingsSubMenu the container to add the settings to.
    */
   protected void addSettingsToMenu(Menu settingsSubMenu) {
      MenuItem modeOne = new MenuItem(settingsSubMenu, SWT.RADIO);
      modeOne.setText(Messages.TeamCentralView_EXPAND_COLLAPSE_SINGLE_CLICK);
      modeOne.setSelection(fSectionMode==SECTION_MODE_EXPAND_COLLAPSE);
      modeOne.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e)
         {
            // The mode only changes this field. It is persisted at the next saveState and takes
            // effect through isMaximizeSupport and isOpenViewSupport.
            fSectionMode = SECTION_MODE_EXPAND_COLLAPSE;
         }
      });
      MenuItem modeTwo = new MenuItem(settingsSubMenu, SWT.RADIO);
      modeTwo.setText(Messages.TeamCentralView_MAX_RESTORE_DOUBLECLICK);
      modeTwo.setSelection(fSectionMode==SECTION_MODE_MAXIMIZE_MINIMIZE);
      modeTwo.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e)
         {
            fSectionMode = SECTION_MODE_MAXIMIZE_MINIMIZE;
         }
      });
      MenuItem modeThree = new MenuItem(settingsSubMenu, SWT.RADIO);
      modeThree.setText(Messages.TeamCentralView_OPEN_SECTION_DOUBLECLICK);
      modeThree.setSelection(fSectionMode==SECTION_MODE_OPEN_VIEW);
      modeThree.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e)
         {
            fSectionMode = SECTION_MODE_OPEN_VIEW;
         }
      });

   }
   /**
    * @return true if the dashboard supports the maximize and minimize actions 
    * @noreference This method is not intended to be referenced by clients.
    */
   boolean isMaximizeSupport() {
      if (fSectionMode == SECTION_MODE_MAXIMIZE_MINIMIZE) {
         return true;
      }
      return false;
   }
   /**
    * @return true if the dashboard supports the open view action 
    * @noreference This method is not intended to be referenced by clients.
    */
   boolean isOpenViewSupport() {
      if (fSectionMode == SECTION_MODE_OPEN_VIEW) {
         return true;
      }
      return false;
   }

   /**
    * @return if the view as a whole should be restored on hover and focus events.
    * @noreference This method is not intended to be referenced by clients.
    */
   boolean isRestoreSectionOnHoverAndFocus() {
      return fRestoreSectionOnHoverAndFocus;
   }

   /**
    * @return true if layout changes should not be animated.
    * @noreference This method is not intended to be referenced by clients.
    */
   boolean isLayoutNonAnimated() {
      return fLayoutNonAnimated;
   }

   /**
    * Schedules a layout that will be animated.
    * @noreference This method is not intended to be referenced by clients.
    */
   void layoutAnimated() {
      Layout layout = fParent.getLayout();
      // The animation flag is set only on a TeamCentralLayout, but layout() runs whatever layout
      // is installed.
      if (layout instanceof TeamCentralLayout) {
         ((TeamCentralLayout) fParent.getLayout()).setLayoutAnimated(true);
      }
      fParent.layout();
   }

   public void saveState(IMemento memento)
   {
      // the state is kept in the dialog settings, not in the given memento
      saveState();
   }

   /**
    * The memento is stored as an XML string under the key "memento" in the dialog settings section
    * for fViewId, which init reads back. The section is created on first save. On an IOException
    * the error is logged and the previous stored state is kept.
    */
   private void saveState() {
      XMLMemento memento = XMLMemento.createWriteRoot(MEMENTO_TEAM_CENTRAL);
      saveStateToMemento(memento);
      StringWriter writer = new StringWriter();
      try {
         memento.save(writer);
         String sectionName = fViewId;
         IDialogSettings section = JFacePlugin.getDefault().getDialogSettings().getSection(sectionName);
         if (section == null) {
            section = JFacePlugin.getDefault().getDialogSettings().addNewSection(sectionName);
         }
         section.put(MEMENTO_DIALOG_SETTINGS, writer.getBuffer().toString());
      } catch (IOException e) {
         JFacePlugin.getDefault().log("Error while saving Team Dashboard state", e); //$NON-NLS-1$
      }
   }

   /**
    * Saves the internal program state to a given memento.
    * @param memento The memento to save the state to.
    */
   protected void saveStateToMemento(IMemento memento)
   {
      // fRestoreSectionOnHoverAndFocus is not written, matching initFromMemento, which ignores it.
      memento.putString(PREF_LAYOUT_NON_ANIMATED, String.valueOf(fLayoutNonAnimated));
      memento.putInteger(PREF_SECTION_MODE, fSectionMode);
      // The managers are null until createPartControl has run, and state can be saved before that.
      if (fPerspectivesManager != null) {
         fPerspectivesManager.saveState(memento);
      }
      if (fSectionsManager != null) {
         fSectionsManager.saveState(memento);
      }
   }

   /**
    * Loops and applys new background color.
    * @param control
    * @param newColor
    */
   private void setBackground(Control control, Color newColor) {
      // Only controls whose background is unset or still equal to the old dashboard color are
      // recoloured. Controls with their own color keep it, and the walk still descends into their
      // children.
      if (control.getBackground () == null || control.getBackground().getRGB().equals(fDashBackgroundColor.getRGB())) {
         control.setBackground(newColor);
      } 
      if (control instanceof Composite) {
         for (int i = 0; i < ((Composite)control).getChildren().length; i++) {
            setBackground(((Composite)control).getChildren()[i], newColor);
         }
      } else {
         return;
      }
   }
   /**
    * Propagates new background color.
    * @param color
    */
   private void setBackground(RGB color) {
      Color newColor = JazzResources.getColor(fResourceManager,color);
      setBackground(fParent, newColor);
      // Must come after the recursive call, which recognises controls by the old dashboard color.
      fDashBackgroundColor = newColor;
      // Every direct child of the canvas is cast to SectionPart, so nothing else may be added to
      // it.
      Control[] sections = fParent.getChildren();
      for (int i = 0; i < fParent.getChildren().length; i++) {
         ((SectionPart)sections[i]).setHeadBackground(fDashBackgroundColor);
         ((SectionPart)sections[i]).updateGradient();
      }
   }
   public void setFocus() {
      ISelectionProvider activeSelectionProvider = fMultiTracker.getActiveSelectionProvider();
      // Focus is set only when the active selection provider is a Viewer with a live control;
      // otherwise focus is left unchanged.
      if (activeSelectionProvider != null && activeSelectionProvider instanceof Viewer) {
         // use a control of the active viewer if possible to set focus on
         Control control = ((Viewer)activeSelectionProvider).getControl();
         if (!control.isDisposed()) {
            control.setFocus();
         }
      } 
   }

   protected ImageDescriptor getTitleImageDescriptor() {
      return ImagePool.TC_VIEW_GREEN;
   }

   protected void updateTitleImage()
   {
      checkUIThread();
      ImageDescriptor imageDescriptor = getTitleImageDescriptor();

      // Read once into a local because the job's dispose() can null the field.
      AlertJob alertJob = fAlertJob;
      if (alertJob != null) {
         // While a blink job exists, the new image goes to the job so blinking continues with it.
         // Setting the title directly would be overwritten by the next blink frame.
         alertJob.update(imageDescriptor);
      } else {
         setTitleImage(JazzResources.getImageWithDefault(fResourceManager, imageDescriptor));
      }
   }

   /**
    * Makes the title image of this view blink to signal new content.
    * 
    * @param showUntilViewOpened if true, then the alert image blinks until
    * this view is shown. Otherwise, the alert image
    * blinks for a limited time.
    */
   void showAlert(boolean showUntilViewOpened) {
      checkUIThread();
      hideAlert();
      // blinking never runs non-stop while this is the active part
      showUntilViewOpened &= getViewSite().getPage().getActivePart() != this;
      fAlertJob = new AlertJob(showUntilViewOpened, getTitleImageDescriptor());
      fAlertJob.schedule();
      // Also lets the workbench mark the view as having changed content, in addition to the
      // blinking title.
      fSiteProgressService.warnOfContentChange();
   }

   private void hideAlert() {
      checkUIThread();
      AlertJob currentJob = fAlertJob;
      if (currentJob != null) {
         currentJob.stop();
      }
   }

   /**
    * Returns the background color for the dashboard
    * @return the background color
    * @noreference This method is not intended to be referenced by clients.
    */
   protected Color getBackgroundColor()
   {
      return fDashBackgroundColor;
   }

   /**
    * Returns the selection tracker responsible for managing selection to the current set of sections.
    * @return the multi tracker.
    * @noreference This method is not intended to be referenced by clients.
    */
   protected MultiTrackingSelectionProvider getSelectionTracker() {
      return fMultiTracker;
   }

   /**
    * Returns the root-most composite that is passed to this part's
    * <code>createPartControl</code> method.
    * @return the composite in which the dashboard was built.
    * @noreference This method is not intended to be referenced by clients.
    */
   protected Composite getPartControlParent()
   {
      return fPartControlParent;
   }

   /**
    * Returns the control for this part. The type of the returned control is implementation defined.
    * @return the control composite in which sections are rendered
    * @noreference This method is not intended to be referenced by clients.
    */
   protected Control getPartControl() {
      return fParent;
   }

   private void checkUIThread() {
      Display display = getViewSite().getShell().getDisplay();
      // Throws an SWTException with ERROR_THREAD_INVALID_ACCESS when called off the display
      // thread.
      if (display == null || display.getThread() != Thread.currentThread()) {
         SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
      }
   }

   @Override
   public void addPageChangedListener(IPageChangedListener listener) {
      fPageListeners.add(listener);
   }

   @Override
   public Object getSelectedPage() {
      // Always null; this view has no page object to report.
      return null;
   }

   @Override
   public void removePageChangedListener(IPageChangedListener listener) {
      fPageListeners.remove(listener);
   }

   void firePageChanged(final PageChangedEvent event) {
      final Object[] listeners = fPageListeners.getListeners();
      for (int i = 0; i < listeners.length; i++) {
         final IPageChangedListener listener = (IPageChangedListener) listeners[i];
         // A snapshot of the listeners is notified, and each runs in a SafeRunnable, so one
         // failing listener does not stop the others.
         SafeRunnable.run(new SafeRunnable() {
            public void run() {
               listener.pageChanged(event);
            }

         });
      }
   }

}
