/*
 * Builds and runs an Eclipse search-dialog page that looks for references within a chosen team
 * repository, system and system definition. The framework must call setContainer before
 * createControl, because building the controls reads the container's selection and the resource
 * manager it creates. createControl builds the widgets and restores earlier choices from
 * preferences and a static history list. performAction asks the system-definition registry for a
 * query, fills in its parameters from the widgets and runs it in the background. Repository login
 * and logout events arrive through handleEvents and switch the page between enabled and disabled
 * states, and dispose writes the current choices back to the preference store.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.enterprise.ref.integrity.internal.Activator;
import com.ibm.team.enterprise.ref.integrity.internal.nls.Messages;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.UUID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

public class ReferenceSearchPage extends DialogPage implements ISearchPage, IListener {

   /**
    * Drop-down tool item whose label and icon show the chosen repository; its menu is rebuilt
    * every time it opens.
    */
   private ToolItem fSelectRepositoryItem;
   private Combo fSearchTargetSelector;
   private Button fLimitToArchived;
   private Button fLimitToActive;
   private Button fLimitToAll;
   
   /**
    * Repository the search runs against; the page registers for its "state" events so it can react
    * to login and logout.
    */
   private ITeamRepository fSelectedRepository;
   
   private Combo fSystemSelector;
   private Combo fSystemDefinitionSelector;

   /**
    * Also reassigned in setContainer, so later repository lookups use the service fetched there.
    */
   private ITeamRepositoryService fTeamRepoService = TeamPlatform.getTeamRepositoryService();
   private ISearchPageContainer fSearchPageContainer;
   private StandardLabelProvider fStandardLabelProvider;
   private LocalResourceManager fResources;
   private Label fInfoLabel1;
   private Label fInfoLabel2;
   /**
    * Maps each system label shown in fSystemSelector to its contribution id, which is the key the
    * definitions registry expects.
    */
   private final HashMap<String, String> systems = new HashMap<String, String>();
   /**
    * Runs parallel to the items of fSystemDefinitionSelector, so a combo selection index is also
    * an index into this list.
    */
   private final List<IConfigurationElement> systemDefintionContributions = new ArrayList<IConfigurationElement>();

   /**
    * Saved history read in setContainer; it stays null when there are no settings or they cannot
    * be parsed.
    */
   private XMLMemento fMemento;

   /**
    * Static, so every instance of the page shares the history for the life of the class; the
    * newest entry is at the end.
    */
   private static final List<HistoryItem> HISTORY = new ArrayList<HistoryItem>();
   /**
    * Caps how many history entries are offered in the search combo, not how many are stored.
    */
   private static final int MAX_HISTORY = 15;
   
   private static final String MEMENTO_DIALOG_SETTINGS = "memento"; //$NON-NLS-1$
   public static final String ID = ReferenceSearchPage.class.getName();
   
   private final SystemsRegistry systemRegistry = SystemsRegistry.singleton;
   private final SystemDefinitionsRegistry systemDefinitionRegistry = SystemDefinitionsRegistry.singleton;
   /**
    * Label of the system last applied to the definitions combo; the system combo's listener
    * compares against it to skip reloading when nothing changed.
    */
   private String selectedSystem = ""; //$NON-NLS-1$
   
   /**
    * Builds the page in a fixed order: history first, so the search combo can offer it, then the
    * widgets, then the saved defaults, which need every combo to exist.
    */
   public void createControl(Composite parent) {
   
      PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.build.ui.search_page"); //$NON-NLS-1$
      // History is loaded from the memento only while the shared list is empty, so opening the
      // page again does not add the same entries twice.
      if (fMemento != null)
         if (HISTORY.isEmpty())
            HISTORY.addAll(HistoryItem.loadFrom(fMemento));
      // Must exist before createRepositorySelector, which uses it for repository names and icons.
      fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
      Composite pageContainer= new Composite(parent, SWT.NONE);
      pageContainer.setFont(parent.getFont());
      // Initialises the dialog-unit font metrics from the parent; it must run before any layout
      // sizes are computed.
      initializeDialogUnits(parent);
      pageContainer.setLayout(new GridLayout());
      
      createSearchStringEntry(pageContainer);
   
      Composite optionsGroupContainer = new Composite(pageContainer, SWT.NONE);
      optionsGroupContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      optionsGroupContainer.setLayout(new GridLayout());
      ((GridLayout)optionsGroupContainer.getLayout()).marginTop = 10;
      ((GridLayout)optionsGroupContainer.getLayout()).marginHeight = 0;
      ((GridLayout)optionsGroupContainer.getLayout()).marginWidth = 0;
   
      Group optionsGroup = new Group(optionsGroupContainer, SWT.NONE);
      optionsGroup.setText(Messages.repository_selection_group_label);
      optionsGroup.setLayout(new GridLayout(4, false));
      optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
      
      Label repositorySelectionLabel = new Label(optionsGroup, SWT.NONE);
      repositorySelectionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
      repositorySelectionLabel.setText(Messages.repository_selection_label);
      
      createRepositorySelector(optionsGroup);
      createLimitToSelector(optionsGroup);
      
      Composite systemAndDefintionSelectionContainer = new Composite(pageContainer, SWT.NONE);
      systemAndDefintionSelectionContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      systemAndDefintionSelectionContainer.setLayout(new GridLayout(2, false));
      ((GridLayout)systemAndDefintionSelectionContainer.getLayout()).marginTop = 10;
      ((GridLayout)systemAndDefintionSelectionContainer.getLayout()).marginHeight = 0;
      ((GridLayout)systemAndDefintionSelectionContainer.getLayout()).marginWidth = 0;
      
      Group searchForGroup = new Group(systemAndDefintionSelectionContainer, SWT.NONE);
      PlatformUI.getWorkbench().getHelpSystem().setHelp(searchForGroup, "com.ibm.team.build.ui.type"); //$NON-NLS-1$
      searchForGroup.setText(Messages.search_for_group_label);
      searchForGroup.setLayout(new GridLayout(4, false));
      searchForGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
      
      createSystemSelector(searchForGroup);
      createSystemDefinitionSelector(searchForGroup);
      // setDefaults runs after every selector exists, because it fills the system and definition
      // combos and sets the radio buttons.
      setDefaults();
      // The OK state is computed once every widget reflects the restored defaults.
      updateOKStatus();
      setControl(pageContainer);
      Dialog.applyDialogFont(pageContainer);
   }
   
   /**
    * Lays out, top to bottom, the info label, the search text combo and a second hint label;
    * fInfoLabel1 later doubles as the error line used by showError.
    */
   private void createSearchStringEntry(Composite pageContainer) {
      fInfoLabel1 = new Label(pageContainer, SWT.NONE);
      fInfoLabel1.setText(Messages.search_selection_label_text);
      fInfoLabel1.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
      createSearchTargetSelector(pageContainer);
      fInfoLabel2 = new Label(pageContainer, SWT.NONE);
      fInfoLabel2.setText(Messages.ReferenceSearchPage_1);
      fInfoLabel2.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
   }
   
   /**
    * Fills the read-only system combo from the systems registry, showing each contribution's label
    * and recording label-to-id pairs in systems.
    */
   private void createSystemSelector(Group searchForGroup) {
      
      Label systemSelectionLabel = new Label(searchForGroup, SWT.NONE);
      systemSelectionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
      systemSelectionLabel.setText(Messages.ReferenceSearchPage_2);
      
      fSystemSelector = new Combo(searchForGroup, SWT.BORDER | SWT.READ_ONLY);
      fSystemSelector.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
      
      List<IConfigurationElement> contributions = systemRegistry.getContributions();
      Iterator<IConfigurationElement> iterator = contributions.iterator();
      while(iterator.hasNext()) {
         IConfigurationElement configurationElement = iterator.next();
         String id = configurationElement.getAttribute("id"); //$NON-NLS-1$
         String label = configurationElement.getAttribute("label"); //$NON-NLS-1$
         fSystemSelector.add(label);
         // Labels act as keys here, so when two contributions share a label the later id replaces
         // the earlier one.
         systems.put(label, id);
      }
      
      fSystemSelector.addSelectionListener(new SelectionListener(){
         public void widgetDefaultSelected(SelectionEvent e) {}
         public void widgetSelected(SelectionEvent e) {
            // Selecting the system that is already applied does nothing, so the user's chosen
            // definition is kept.
            if (!fSystemSelector.getText().equals(selectedSystem)) {
               populateSystemDefinitionSelector();
               selectedSystem = fSystemSelector.getText();
               // After a reload, the first definition is chosen so the combo never shows an entry
               // that belongs to another system.
               if (fSystemDefinitionSelector.getItemCount() > 0)
                  fSystemDefinitionSelector.setText(fSystemDefinitionSelector.getItem(0));
            }
         }
      });
   }

   /**
    * Creates only an empty read-only combo; it gets its items from
    * populateSystemDefinitionSelector once a system is known.
    */
   private void createSystemDefinitionSelector(Group searchForGroup) {
      Label systemDefinitionSelectionLabel = new Label(searchForGroup, SWT.NONE);
      systemDefinitionSelectionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
      systemDefinitionSelectionLabel.setText(Messages.ReferenceSearchPage_5);
      fSystemDefinitionSelector = new Combo(searchForGroup, SWT.BORDER | SWT.READ_ONLY);
      fSystemDefinitionSelector.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
   }
   
   /**
    * Three radio buttons share one group, so SWT keeps at most one selected; getLimitTo turns that
    * selection into a string.
    */
   private void createLimitToSelector(Group optionsGroup) {
      Label limitToLabel = new Label(optionsGroup, SWT.NONE);
      limitToLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
      limitToLabel.setText(Messages.limit_to);
      fLimitToArchived = new Button(optionsGroup, SWT.RADIO);
      fLimitToArchived.setText(Messages.archived_label);
      fLimitToArchived.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
      fLimitToActive = new Button(optionsGroup, SWT.RADIO);
      fLimitToActive.setText(Messages.active_label);
      fLimitToActive.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
      fLimitToAll = new Button(optionsGroup, SWT.RADIO);
      fLimitToAll.setText(Messages.all_label);
      fLimitToAll.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
   }
   
   /**
    * Creates the editable search combo, offers history entries through a ComboViewer, and seeds
    * the text from the editor's text selection when one exists.
    */
   private void createSearchTargetSelector(Composite pageContainer) {
      fSearchTargetSelector = new Combo(pageContainer, SWT.BORDER);
      PlatformUI.getWorkbench().getHelpSystem().setHelp(fSearchTargetSelector, "com.ibm.team.build.ui.target"); //$NON-NLS-1$
      fSearchTargetSelector.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
      // Selection and modify events both recompute the OK state, so picking a history entry and
      // typing behave alike.
      fSearchTargetSelector.addSelectionListener(new SelectionListener(){
         public void widgetDefaultSelected(SelectionEvent e) { }
         public void widgetSelected(SelectionEvent e) {
            updateOKStatus();
         }
      });
      ComboViewer comboViewer = new ComboViewer(fSearchTargetSelector);
      comboViewer.setLabelProvider(new LabelProvider(){
         public String getText(Object element) {
            HistoryItem item = (HistoryItem)element;
            return item.getQuery();
         }
      });
      // While this method runs fSelectedRepository is still null, so updateOKStatus stops before
      // it reads the system combos, which have not been created yet.
      fSearchTargetSelector.addModifyListener(new ModifyListener(){
         public void modifyText(ModifyEvent e) {
            updateOKStatus();
         }
      });

      // Walks the history from newest to oldest and adds at most MAX_HISTORY entries; with 20
      // stored entries, indices 19 down to 5 are shown and the newest appears first.
      for (int i = HISTORY.size() - 1, j = 0; i >= 0 && j < MAX_HISTORY; i--, j++)
         comboViewer.add(HISTORY.get(i));
      
      // fSearchPageContainer is read here, which is why setContainer has to run before
      // createControl.
      ISelection sel = fSearchPageContainer.getSelection();
      // A non-empty text selection in the editor takes priority; otherwise the newest history
      // entry is preselected.
      if (sel instanceof ITextSelection && !(((ITextSelection)sel).getLength() <= 0))
         fSearchTargetSelector.setText(getText((ITextSelection)sel));
      else if (!HISTORY.isEmpty())
         fSearchTargetSelector.select(0);
      // Picking a history entry restores only its limit-to choice; the system and definition
      // combos are left as they are.
      comboViewer.addSelectionChangedListener(new ISelectionChangedListener(){
         public void selectionChanged(SelectionChangedEvent event) {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            if (!selection.isEmpty()) {
               HistoryItem historyItem = (HistoryItem)selection.getFirstElement();
               setDefaultLimitTo(historyItem.getLimitTo());
            }
         }
      });
  }

   /**
    * Returns only the first line of the selection, so "foo\nbar" becomes "foo"; null text gives
    * "", and the IOException branch also yields "".
    */
   private String getText(ITextSelection sel) {
      String text = sel.getText();
      if (text == null)
         return ""; //$NON-NLS-1$
      BufferedReader reader = new BufferedReader(new StringReader(text));
      try {
         return reader.readLine();
      } catch (IOException e) {
         return ""; //$NON-NLS-1$
      }
   }
   
   /**
    * Restores the last repository, limit-to, system and definition from the preference keys that
    * dispose writes.
    */
   private void setDefaults() {
      String rep_uuid = Activator.getDefault().getPreferenceStore().getString("ref_integ_repository_uuid"); //$NON-NLS-1$
      // An empty stored UUID skips restoring, which leaves fSelectedRepository null and keeps the
      // "select a logged-in repository" prompt from createRepositorySelector.
      if (!rep_uuid.equals("")) { //$NON-NLS-1$
         fSelectedRepository = getRepository(rep_uuid);
         updateRepositorySelector();
         // Called again with the restored repository: if it is logged in, this registers the state
         // listener and clears the error line.
         promptForRepositorySelection();
      }

      setDefaultLimitTo(Activator.getDefault().getPreferenceStore().getString("limit_to")); //$NON-NLS-1$
      String system = Activator.getDefault().getPreferenceStore().getString("system"); //$NON-NLS-1$
      setDefaultSystem(system);
      setDefaultSystemDefinition(Activator.getDefault().getPreferenceStore().getString("system_definition")); //$NON-NLS-1$
   }

   /**
    * Selects the item whose label exactly equals the saved system, or the first item if there is
    * no match; with no items the combo stays empty.
    */
   private void setDefaultSystem(String system) {
      if (system == null)
         system = ""; //$NON-NLS-1$
      
      boolean found = false;
      
      if (!system.equals("")) { //$NON-NLS-1$
         String[] systemNames = fSystemSelector.getItems();
         for (int i = 0; i < systemNames.length && !found; i++) {
            String name = systemNames[i];
            if (name.equals(system)) {
               fSystemSelector.setText(system);
               found = true;
            }
         }
      }
      
      if (!found && fSystemSelector.getItemCount() > 0)
         fSystemSelector.setText(fSystemSelector.getItem(0));
      // Records the applied system so the combo's selection listener does not treat the next
      // matching selection as a change.
      selectedSystem = fSystemSelector.getText();
   }
   
   /**
    * Reloads the definitions for the current system and then picks the saved definition label,
    * falling back to the first item, just as setDefaultSystem does.
    */
   private void setDefaultSystemDefinition(String systemDefinition) {
      if (systemDefinition == null)
         systemDefinition = ""; //$NON-NLS-1$
      
      boolean found = false;
      
      // With no system chosen the definitions combo is not reloaded and keeps whatever items it
      // already has.
      if (!fSystemSelector.getText().equals("")) //$NON-NLS-1$
         populateSystemDefinitionSelector();
      
      if (fSystemDefinitionSelector.getItemCount() > 0 && !systemDefinition.equals("")) { //$NON-NLS-1$
         String[] systemNames = fSystemDefinitionSelector.getItems();
         for (int i = 0; i < systemNames.length && !found; i++) {
            String name = systemNames[i];
            if (name.equals(systemDefinition)) {
               fSystemDefinitionSelector.setText(systemDefinition);
               found = true;
            }
         }
      }
      
      if (!found && fSystemDefinitionSelector.getItemCount() > 0)
         fSystemDefinitionSelector.setText(fSystemDefinitionSelector.getItem(0));
   }
   
   /**
    * Replaces the definition items and the parallel contribution list with the registry's
    * contributions for the selected system's id.
    */
   private void populateSystemDefinitionSelector() {
      String system = fSystemSelector.getText();
      if (system != null && !system.equals("")) { //$NON-NLS-1$
         List<IConfigurationElement> contributions = systemDefinitionRegistry.getContributionsForSystem(systems.get(system));
         int index = 0;
         // Both containers are cleared together so their indices keep matching.
         systemDefintionContributions.clear();
         fSystemDefinitionSelector.removeAll();
         if (contributions != null && contributions.size() > 0) {
            Iterator<IConfigurationElement> iterator = contributions.iterator();
            while(iterator.hasNext()) {
               IConfigurationElement element = iterator.next();
               // index stays 0, so every element is inserted at the front of both the list and the
               // combo; the two end up in the same reversed order and stay index-aligned.
               systemDefintionContributions.add(index, element);
               fSystemDefinitionSelector.add(element.getAttribute("label"), index); //$NON-NLS-1$
            }
         }
      }
   }
   
   /**
    * Runs the search for the selected definition; it returns false, leaving the dialog open, when
    * the query cannot be created or configured.
    */
   public boolean performAction() {
      
      int index = fSystemDefinitionSelector.getSelectionIndex();
      // The combo's selection index doubles as the list index, which relies on the two being
      // filled in step.
      IConfigurationElement contribution = systemDefintionContributions.get(index);
      
      IReferenceSearchQuery query;
      try {
         query = systemDefinitionRegistry.getQuery(contribution);
      } catch (InvocationTargetException e) {
         Activator.log(Messages.ReferenceSearchPage_13, e);
         e.printStackTrace();
         return false;
      }
      
      try {
         populateSearchParameters(query, contribution);
      } catch (InvocationTargetException e) {
         Activator.log(Messages.ReferenceSearchPage_14, e);
         e.printStackTrace();
         return false;
      }
      
      String searchFor = fSearchTargetSelector.getText();
      String limitTo = getLimitTo();
      String system = fSystemSelector.getText();
      String systemDefinition = fSystemDefinitionSelector.getText();
      
      HistoryItem historyItem = new HistoryItem(searchFor, limitTo, system, systemDefinition);
      // Removing an equal entry, as judged by HistoryItem.equals, before adding moves a repeated
      // search to the newest position instead of storing it twice.
      if (HISTORY.contains(historyItem))
         HISTORY.remove(historyItem);
      HISTORY.add(historyItem);
      // Runs the query as an Eclipse search job, so performAction returns without waiting for the
      // results.
      NewSearchUI.runQueryInBackground(query);
      return true;
   }
   
   /**
    * Hands the query its inputs as named entries: the repository object, the limit-to string, the
    * search text under both "target" and "search_label", and the retarget dialog wrapper the
    * registry supplies for this contribution.
    */
   private void populateSearchParameters(IReferenceSearchQuery searchInstance, IConfigurationElement contribution) throws InvocationTargetException {
      HashMap<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("repository", fSelectedRepository); //$NON-NLS-1$
      parameters.put("limit_to", getLimitTo()); //$NON-NLS-1$
      parameters.put("target", fSearchTargetSelector.getText()); //$NON-NLS-1$
      parameters.put("search_label", fSearchTargetSelector.getText()); //$NON-NLS-1$
      
      IRetargetDialogWrapper retarget = systemDefinitionRegistry.getReReferenceDIalogWrapper(contribution);
      
      parameters.put("wrapper", retarget); //$NON-NLS-1$
      searchInstance.setSearchParameters(parameters);
   }

   /**
    * Builds a flat toolbar whose drop-down item opens a menu listing every known repository;
    * picking one makes it the search repository and moves the state listener to it.
    */
   private void createRepositorySelector(Composite parent) {
      final ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
      // Spans three grid columns so the toolbar fills the row of the four-column group next to its
      // label.
      toolBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 3, 1));
      fSelectRepositoryItem = new ToolItem(toolBar, SWT.DROP_DOWN);
      PlatformUI.getWorkbench().getHelpSystem().setHelp(toolBar, "com.ibm.team.build.ui.repository"); //$NON-NLS-1$
      updateRepositorySelector();
      
      final Menu menu = new Menu(toolBar);
      // Ties the menu's disposal to the toolbar, so the menu is gone once the toolbar is.
      toolBar.addDisposeListener(new DisposeListener() {
         public void widgetDisposed(DisposeEvent e) {
            menu.dispose();
         }
      });
      menu.addMenuListener(new MenuAdapter() {
         public void menuShown(MenuEvent e) {
            // Old items are disposed on every show, so the list reflects repositories added,
            // removed or logged in since it last opened.
            MenuItem[] items = menu.getItems();
            for (MenuItem item : items)
               item.dispose();
            final ITeamRepository[] teamRepositories = fTeamRepoService.getTeamRepositories();
            for (final ITeamRepository repository : teamRepositories) {
               MenuItem item = new MenuItem(menu, SWT.RADIO);
               item.setText(fStandardLabelProvider.getText(repository));
               item.setImage(fStandardLabelProvider.getImage(repository));
               // Repositories that are not logged in are listed but cannot be picked.
               item.setEnabled(repository.loggedIn());
               if (fSelectedRepository != null)
                  item.setSelection(fSelectedRepository.equals(repository));
               else 
                  item.setSelection(false);
               item.addSelectionListener(new SelectionAdapter() {
                  public void widgetSelected(SelectionEvent e) {
                     // Reference comparison; choosing the repository that is already selected
                     // keeps the current listener registration.
                     if (repository != fSelectedRepository) {
                        if (fSelectedRepository != null) {
                           // The listener is moved off the previous repository so its login and
                           // logout events stop reaching this page.
                           fSelectedRepository.removeGenericListener("state", ReferenceSearchPage.this); //$NON-NLS-1$
                        }
                        fSelectedRepository = repository;
                        fSelectedRepository.addGenericListener("state", ReferenceSearchPage.this); //$NON-NLS-1$
                        if (fSelectedRepository.loggedIn()) {
                           handleLogin();
                        } else {
                           handleLogout();
                        }
                     }
                  }
               });
            }
         }
      });
      // Any click on the tool item pops the menu up under it; the item bounds are relative to the
      // toolbar and are converted to screen coordinates first.
      fSelectRepositoryItem.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            Rectangle rect = fSelectRepositoryItem.getBounds();
            Point pt = new Point(rect.x, rect.y + rect.height);
            pt = toolBar.toDisplay(pt);
            menu.setLocation(pt.x, pt.y);
            menu.setVisible(true);
         }
      });
      // fSelectedRepository is still null during createControl, so this shows the "select a
      // logged-in repository" message until setDefaults or the menu picks one.
      promptForRepositorySelection();
   }

   /**
    * Listens for state changes only on a repository that is already logged in; otherwise it just
    * shows the error text.
    */
   private void promptForRepositorySelection() {
      if (fSelectedRepository != null && fSelectedRepository.loggedIn())  {
         fSelectedRepository.addGenericListener("state", this); //$NON-NLS-1$
         showError(null);
      } else 
         showError(Messages.message_select_logged_in_repository);
      
   }

   /**
    * With no repository, the item shows a logged-out icon from fResources, so setContainer must
    * have created the resource manager first.
    */
   private void updateRepositorySelector() {
      if (fSelectedRepository != null) {
         fSelectRepositoryItem.setImage(fStandardLabelProvider.getImage(fSelectedRepository));
         fSelectRepositoryItem.setText(fStandardLabelProvider.getText(fSelectedRepository));
      } else {
         fSelectRepositoryItem.setImage(fResources.createImage(Activator.getDefault().createDescriptor("icons/obj16/repo_loggedout.gif")));  //$NON-NLS-1$
         fSelectRepositoryItem.setText(Messages.message_select_repository);
      }
   }

   /**
    * Framework entry point, called before createControl; it stores the container, creates the
    * resource manager and tries to parse the saved history memento.
    */
   public void setContainer(ISearchPageContainer container) {
      fSearchPageContainer = container;
      fTeamRepoService = TeamPlatform.getTeamRepositoryService();
      fResources = new LocalResourceManager(JFaceResources.getResources());

      IDialogSettings section = Activator.getDefault().getDialogSettings().getSection(ID);
      if (section != null) {
         String settings = section.get(MEMENTO_DIALOG_SETTINGS);
         if (settings != null) {
            try {
               // Parsing failures leave fMemento null, so createControl then starts with whatever
               // history the shared list already holds.
               fMemento = XMLMemento.createReadRoot(new StringReader(settings));
            } catch (WorkbenchException e) {
               // unreadable settings are ignored
            }
         }
      }
   }

   /**
    * With a null or empty UUID it returns the first logged-in repository; otherwise the repository
    * whose UUID matches; if neither is found it returns the first repository, and null only when
    * there are none.
    */
   private ITeamRepository getRepository(String oldUuid) {
      final ITeamRepository[] teamRepositories = fTeamRepoService.getTeamRepositories();
      for (ITeamRepository teamRepository : teamRepositories) {
         
         // The empty-UUID check runs inside the loop, so the first logged-in repository in service
         // order wins.
         if (oldUuid == null || oldUuid.equals("")) { //$NON-NLS-1$
            if (teamRepository.loggedIn())
               return teamRepository;
         }
         
         UUID teamRepoId = teamRepository.getId();
         if(oldUuid != null && teamRepoId != null && oldUuid.equals(teamRepoId.getUuidValue())){
            return teamRepository;
         }
      }
      if (teamRepositories.length > 0)
         return teamRepositories[0];
      return null;
   }

   /**
    * Accepts only "state" property changes from repositories and maps the repository's state code
    * to the login or logout handling.
    */
   public void handleEvents(List events) {
      for (Object event : events) {
         if (event instanceof PropertyChangeEvent) {
            PropertyChangeEvent propertyEvent = (PropertyChangeEvent) event;
            Object property = propertyEvent.getProperty();
            if ("state".equals(property)) { //$NON-NLS-1$
               IEventSource source = propertyEvent.getEventSource();
               if (source instanceof ITeamRepository) {
                  ITeamRepository repository = (ITeamRepository) source;
                  int state = repository.getState();
                  // Any other state code is ignored, and the page keeps its current enabled state.
                  switch (state) {
                  case 1: // logged in
                     handleLogin();
                     break;
                  case 3: // logged out
                     handleLogout();
                     break;
                  }
               }
            }
         }
      }
   }

   /**
    * A null message restores the normal instruction text and default color; any other message is
    * shown in red. Does nothing before the label exists.
    */
   private void showError(String error) {
      if (fInfoLabel1 == null) 
         return;

      if (error != null) {
         fInfoLabel1.setText(error);
         fInfoLabel1.setForeground(fInfoLabel1.getDisplay().getSystemColor(SWT.COLOR_RED));
      } else {
         fInfoLabel1.setText(Messages.search_selection_label_text);
         fInfoLabel1.setForeground(null); // default color
      }
   }

   /**
    * asyncExec queues the widget updates on the display's UI thread, so this can be called from
    * any thread.
    */
   void handleLogin() {
      fSearchTargetSelector.getDisplay().asyncExec(new Runnable() {
         public void run() {
            fSearchTargetSelector.setEnabled(true);
            // OK is enabled only when search text is present; unlike updateOKStatus, this check
            // does not look at the system or definition combos.
            fSearchPageContainer.setPerformActionEnabled(fSearchTargetSelector.getText().length() > 0);
            fSearchTargetSelector.setFocus();
            showError(null);
            updateRepositorySelector();
         }
      });
   }

   /**
    * Disables searching until a logged-in repository is chosen again; like handleLogin, it updates
    * widgets through asyncExec.
    */
   void handleLogout() {
      fSearchTargetSelector.getDisplay().asyncExec(new Runnable() {
         public void run() {
            fSearchTargetSelector.setEnabled(false);
            fSearchPageContainer.setPerformActionEnabled(false);
            showError(Messages.message_select_logged_in_repository);
            updateRepositorySelector();
         }
      });
   }

   /**
    * Detaches the repository listener, frees the icons created through fResources, and saves the
    * current choices under the same keys setDefaults reads.
    */
   public void dispose() {
      super.dispose();
      if (fSelectedRepository != null) {
         fSelectedRepository.removeGenericListener("state", this); //$NON-NLS-1$
      }
      fResources.dispose();
      
      // The UUID is saved only when a repository was chosen, so the previous stored value stays
      // otherwise.
      if (fSelectedRepository != null)
         Activator.getDefault().getPreferenceStore().setValue("ref_integ_repository_uuid", fSelectedRepository.getId().getUuidValue()); //$NON-NLS-1$
      
      Activator.getDefault().getPreferenceStore().setValue("limit_to", getLimitTo()); //$NON-NLS-1$
      Activator.getDefault().getPreferenceStore().setValue("system", fSystemSelector.getText()); //$NON-NLS-1$
      Activator.getDefault().getPreferenceStore().setValue("system_definition", fSystemDefinitionSelector.getText()); //$NON-NLS-1$
  }
   
   /**
    * "archived" is the fallback, also returned when no radio button is selected.
    */
   private String getLimitTo() {
      String result = "archived"; //$NON-NLS-1$
      if (fLimitToActive.getSelection())
         result = "active"; //$NON-NLS-1$
      else if (fLimitToAll.getSelection())
         result = "all"; //$NON-NLS-1$
      return result;
   }
   
   /**
    * For "all", only the All button is selected; for an empty or null value, Active is selected
    * and the other buttons are left unchanged; an unknown string clears all three.
    */
   private void setDefaultLimitTo(String limitTo) {
      if(limitTo == null || limitTo.length() ==0){
        fLimitToActive.setSelection(true); //defaults to Active
        return;
      }  
      fLimitToActive.setSelection(limitTo.equals("active")); //$NON-NLS-1$
      fLimitToAll.setSelection(limitTo.equals("all")); //$NON-NLS-1$
      fLimitToArchived.setSelection(limitTo.equals("archived")); //$NON-NLS-1$
   }

   /**
    * Recomputes OK first so the dialog's button reflects the page as soon as it appears.
    */
   public void setVisible(boolean visible) {
      // refresh the OK state before the page is shown
      updateOKStatus();
      super.setVisible(visible);
   }

   /**
    * Enables the OK action only with non-empty search text, a chosen repository, a non-empty
    * system and a definition text different from Messages.ReferenceSearchPage_16.
    */
   final void updateOKStatus() {
          boolean isValid = fSearchTargetSelector.getText() != null
                           && !fSearchTargetSelector.getText().equals("") //$NON-NLS-1$
                           && fSelectedRepository != null
                           && !fSystemSelector.getText().equals("") //$NON-NLS-1$
                           && !fSystemDefinitionSelector.getText().equals(Messages.ReferenceSearchPage_16);

            getContainer().setPerformActionEnabled(isValid);
   }

   /**
    * Returns the container stored by setContainer, so it is null before that call.
    */
   private ISearchPageContainer getContainer() {
      return fSearchPageContainer;
   }
}
