/*
 * Provides an Eclipse search dialog page for full-text search of artifacts in a team repository.
 * The framework calls setContainer first, which loads the saved memento, picks a default
 * repository and registers for its login state changes. createControl then builds the query combo
 * from the shared history and adds one checkbox per server artifact type. performAction records
 * the query in history and starts an ArtifactSearchQuery in the background. dispose writes the
 * history and selected repository back to dialog settings, and state events switch the page
 * between its logged-in and logged-out forms.
 */
package com.ibm.team.fulltext.ide.ui.internal.search;

import com.ibm.team.fulltext.ide.ui.internal.ArtifactType;
import com.ibm.team.fulltext.ide.ui.internal.FulltextUIPlugin;
import com.ibm.team.fulltext.ide.ui.internal.HistoryItem;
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
import java.io.StringWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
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
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

public class ArtifactSearchPage extends DialogPage implements ISearchPage, IListener {

    /**
     * Also used as the name of the dialog settings section that holds the serialized memento, both
     * when reading in setContainer and when writing in dispose.
     */
    public static final String ID = "com.ibm.team.fulltext.rcp.ui.ArtifactSearchPage"; //$NON-NLS-1$

    /**
     * Artifact type ids looked up in performAction to tie wiki pages to plan searches.
     */
    private static final String ITERATION_PLAN_TYPE = "com.ibm.team.apt.IterationPlanRecord"; //$NON-NLS-1$
    private static final String WIKI_TYPE = "com.ibm.team.foundation.wiki.WikiPage"; //$NON-NLS-1$

    /**
     * Root element name of the memento written in dispose.
     */
    private static final String MEMENTO_SEARCH_PAGE = "searchpage"; //$NON-NLS-1$
    /**
     * Key, inside the page's dialog settings section, under which the whole memento XML is stored
     * as one string.
     */
    private static final String MEMENTO_DIALOG_SETTINGS = "memento"; //$NON-NLS-1$

    /**
     * Memento key holding the UUID string of the repository selected when the page was last
     * disposed.
     */
    private static final String PREF_SELECTED_REPOSITORY = "com.ibm.team.fulltext.ide.ui.internal.search.PrefSelectedRepository"; //$NON-NLS-1$

    /**
     * Static, so every page instance in the JVM shares it; ordered oldest first and newest last,
     * and not trimmed in memory, only when shown or saved.
     */
    private static final List<HistoryItem> HISTORY = new ArrayList<HistoryItem>();
    /**
     * Caps both the entries put in the combo and the entries persisted, not the size of HISTORY
     * itself.
     */
    private static final int MAX_HISTORY = 15;

    private ITeamRepositoryService fTeamRepoService;
    /**
     * The page is registered as a "state" listener on this repository, so whenever it is replaced
     * or the page is disposed that listener must be removed.
     */
    private ITeamRepository fSelectedRepository;

    private Combo fSearchCombo;
    /**
     * Created in setContainer; owns every image made for scope checkboxes and the placeholder
     * repository icon, all released together in dispose.
     */
    private LocalResourceManager fResources;
    private List<Button> fScopeChecks;
    private Label fInfoLabel;
    private Label fHintsInfoLabel;
    /**
     * Null when no settings were saved or the stored XML failed to parse, in which case neither
     * history nor the saved repository is restored.
     */
    private XMLMemento fMemento;
    private ISearchPageContainer fSearchPageContainer;
    private ToolItem fSelectRepositoryItem;
    private StandardLabelProvider fStandardLabelProvider;
    /**
     * Locale-aware, so scope checkbox labels sort in the user's language order rather than by raw
     * character codes.
     */
    private final Collator fCollator = Collator.getInstance();

    public ArtifactSearchPage() {
    }

    public ArtifactSearchPage(String title) {
        super(title);
    }

    public ArtifactSearchPage(String title, ImageDescriptor image) {
        super(title, image);
    }

    /**
     * Relies on setContainer having run, since it uses the container, the resource manager and the
     * repository service set there.
     */
    public void createControl(Composite parent) {
        // Loads persisted history only while the shared list is empty, so later page instances
        // reuse the in-memory list instead of adding duplicates.
        if (fMemento != null && HISTORY.isEmpty()) {
            HISTORY.addAll(HistoryItem.loadFrom(fMemento));
        }

        Composite pageContainer = new Composite(parent, SWT.NONE);
        pageContainer.setLayout(new GridLayout(1, false));

        // Refresh the perform action enablement shortly after the page controls are set up.
        pageContainer.getDisplay().timerExec(100, new Runnable() {

            @Override
            public void run() {
                // Enabled only with a logged-in repository and non-empty query text; deferring the
                // check lets it see the combo text chosen further down in this method.
                fSearchPageContainer.setPerformActionEnabled(fSelectedRepository != null
                        && fSelectedRepository.loggedIn()
                        && fSearchCombo.getText().length() > 0);
            }
        });

        fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());

        fInfoLabel = new Label(pageContainer, SWT.NONE);
        fInfoLabel.setText(Messages.ArtifactSearchPage_CONTAINING_TEXT);
        fInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

        fSearchCombo = new Combo(pageContainer, SWT.BORDER);
        fSearchCombo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fSearchCombo.setVisibleItemCount(10);
        // Typing is blocked until a logged-in repository is selected; handleLogin and handleLogout
        // flip this later.
        fSearchCombo.setEnabled(fSelectedRepository != null && fSelectedRepository.loggedIn());
        fSearchCombo.setFocus();

        fHintsInfoLabel = new Label(pageContainer, SWT.NONE);
        fHintsInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        fHintsInfoLabel.setText(Messages.ArtifactSearchPage_SEARCH_HINTS);

        ComboViewer comboViewer = new ComboViewer(fSearchCombo);
        comboViewer.setLabelProvider(new LabelProvider() {

            public String getText(Object element) {
                HistoryItem item = (HistoryItem) element;
                return item.getQuery();
            }
        });
        fSearchCombo.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Recomputed on every keystroke, so clearing the text disables the search button
                // at once.
                fSearchPageContainer.setPerformActionEnabled(fSearchCombo.getText().length() > 0);

                // Warn about an invalid phrase search, otherwise clear the warning.
                if (!isValidPhraseSearch(fSearchCombo.getText())) {
                    // For example, a b "c" or "a" "b" triggers the warning, while "a b" or a
                    // single stray quote does not.
                    showWarning(Messages.ArtifactSearchPage_INVALID_PHRASE_SEARCH);
                } else {
                    showWarning(null);
                }
            }
        });

        // Walks the history from newest to oldest, so combo index 0 is the latest query; with 20
        // stored entries, indices 19 down to 5 are added and 15 appear.
        int i = HISTORY.size() - 1;
        int j = 0;
        for (; i >= 0 && j < MAX_HISTORY; i--, j++) {
            comboViewer.add(HISTORY.get(i));
        }

        // Text selected in an editor takes priority over history; only its first line is used.
        ISelection sel = fSearchPageContainer.getSelection();
        if (sel instanceof ITextSelection && ((ITextSelection) sel).getLength() > 0) {
            fSearchCombo.setText(getText((ITextSelection) sel));
        } else if (!HISTORY.isEmpty()) {
            // Preselects the newest history entry; its scopes are applied near the end of this
            // method once the checkboxes exist.
            fSearchCombo.select(0);
        }

        // Choosing an earlier query also restores the artifact types that were checked when it
        // ran.
        comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                if (!selection.isEmpty()) {
                    updateScopes((HistoryItem) selection.getFirstElement());
                }
            }
        });

        Composite groupContainer = new Composite(pageContainer, SWT.NONE);
        groupContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        groupContainer.setLayout(new GridLayout(1, false));
        ((GridLayout) groupContainer.getLayout()).marginTop = 10;
        ((GridLayout) groupContainer.getLayout()).marginHeight = 0;
        ((GridLayout) groupContainer.getLayout()).marginWidth = 0;

        Group optionsGroup = new Group(groupContainer, SWT.NONE);
        optionsGroup.setText(Messages.ArtifactSearchPage_OPTIONS);
        optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        optionsGroup.setLayout(new GridLayout(2, false));
        ((GridLayout) optionsGroup.getLayout()).marginHeight = 0;
        ((GridLayout) optionsGroup.getLayout()).verticalSpacing = 2;

        Label repoLabel = new Label(optionsGroup, SWT.NONE);
        repoLabel.setText(Messages.ArtifactSearchPage_REPOSITORY);
        createRepositorySelector(optionsGroup);

        Label scopeLabel = new Label(optionsGroup, SWT.NONE);
        scopeLabel.setText(Messages.ArtifactSearchPage_LIMIT_SEARCH_TO);

        Composite scopeContainer = new Composite(optionsGroup, SWT.NONE);
        scopeContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        layout.marginHeight = 0;
        layout.marginWidth = 5;
        layout.spacing = 5;
        scopeContainer.setLayout(layout);
        // Copied before sorting so the plugin's own list keeps its order.
        List<ArtifactType> searchScopes = new ArrayList<ArtifactType>(FulltextUIPlugin.getDefault().getServerArtifactTypes());
        Collections.sort(searchScopes, new Comparator<ArtifactType>() {

            @Override
            public int compare(ArtifactType o1, ArtifactType o2) {
                return fCollator.compare(o1.getName(), o2.getName());
            }
        });
        fScopeChecks = new ArrayList<Button>(searchScopes.size());
        for (ArtifactType scope : searchScopes) {
            Button scopeCheck = new Button(scopeContainer, SWT.CHECK);
            scopeCheck.setText(scope.getName());
            // Images come from fResources and are freed when it is disposed, not per button.
            scopeCheck.setImage(fResources.createImage(scope.getIcon()));
            // The ArtifactType stored here is read back by updateScopes and performAction to map
            // checkboxes to type ids.
            scopeCheck.setData(scope);
            fScopeChecks.add(scopeCheck);
        }

        setControl(pageContainer);

        // Must run after fScopeChecks is filled, because updateScopes iterates those buttons; the
        // earlier select(0) does not notify the selection listener.
        IStructuredSelection selection = (IStructuredSelection) comboViewer.getSelection();
        if (!selection.isEmpty()) {
            updateScopes((HistoryItem) selection.getFirstElement());
        }

        Dialog.applyDialogFont(pageContainer);
    }

    /**
     * Accepts a query with at most one quote character, or one quoted phrase that spans the whole
     * trimmed text. With "a b" the next quote after index 0 is at 4 and the length is 5, so it is
     * valid; with "a" "b" the next quote is at 2, 2+1 is not 7, so it is rejected.
     */
    private boolean isValidPhraseSearch(String search) {
        if (search == null || search.length() == 0) {
            return true;
        }

        // Trimmed first so surrounding spaces do not affect the start and end quote checks.
        search = search.trim();

        // Check for invalid syntax for phrase searches.
        // There should be <= 1 string surrounded in quotes
        int quoteCount = 0;
        for (int i = 0; i < search.length(); i++) {
            if (search.charAt(i) == '"') {
                quoteCount++;
            }
        }

        // Zero or one quote is allowed, for example say "hi with its single unmatched quote.
        if (quoteCount < 2) {
            return true;
        }

        boolean startsWithQuote = search.startsWith("\""); //$NON-NLS-1$
        boolean endsWithQuote = search.endsWith("\""); //$NON-NLS-1$
        boolean containsQuote = search.contains("\""); //$NON-NLS-1$

        // Such as "a" b, where the phrase is followed by unquoted words.
        if (startsWithQuote && !endsWithQuote) {
            return false;
        }
        if (!startsWithQuote && endsWithQuote) {
            return false;
        }
        if (!startsWithQuote && !endsWithQuote && containsQuote) {
            return false;
        }
        if (startsWithQuote && endsWithQuote) {
            // Searching from index 1 skips the opening quote and finds the closing one, which must
            // be the final character.
            int quoteIndex = search.indexOf("\"", 1); //$NON-NLS-1$
            if (quoteIndex + 1 != search.length()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns only the first line of the selection so that multi-line editor selections do not put
     * line breaks into the combo; null text gives an empty string.
     */
    private String getText(ITextSelection sel) {
        String text = sel.getText();
        if (text == null) {
            return ""; //$NON-NLS-1$
        }
        BufferedReader reader = new BufferedReader(new StringReader(text));
        try {
            return reader.readLine();
        } catch (IOException e) {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Checks exactly the boxes whose ArtifactType id appears in the item's scope and clears all
     * others; ids with no matching checkbox are ignored. The labeled continue moves to the next
     * button once a match is found.
     */
    private void updateScopes(HistoryItem item) {
        List<String> scope = item.getSearchScope();
        outer: for (Button button : fScopeChecks) {
            button.setSelection(false);
            for (String scopeVal : scope) {
                ArtifactType type = (ArtifactType) button.getData();
                if (type.getId().equals(scopeVal)) {
                    button.setSelection(true);
                    continue outer;
                }
            }
        }
    }

    /**
     * Builds a drop-down tool item whose menu lists the known repositories as radio items;
     * selecting one moves the state listener to it and updates the page through handleLogin or
     * handleLogout.
     */
    private void createRepositorySelector(Composite parent) {
        final ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        fSelectRepositoryItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        updateRepositorySelector();

        final Menu menu = new Menu(toolBar);

        // The menu is tied to the toolbar's lifetime so it is disposed together with it.
        toolBar.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                menu.dispose();
            }
        });
        menu.addMenuListener(new MenuAdapter() {

            @Override
            public void menuShown(MenuEvent e) {
                // The menu is rebuilt each time it opens, so repositories added or removed, and
                // login changes since the last showing, are reflected.
                MenuItem[] items = menu.getItems();
                for (MenuItem item : items) {
                    item.dispose();
                }
                ITeamRepository[] teamRepositories = fTeamRepoService.getTeamRepositories();
                for (final ITeamRepository repository : teamRepositories) {
                    MenuItem item = new MenuItem(menu, SWT.RADIO);
                    item.setText(fStandardLabelProvider.getText(repository));
                    item.setImage(fStandardLabelProvider.getImage(repository));
                    // Logged-out repositories are listed but cannot be chosen.
                    item.setEnabled(repository.loggedIn());
                    item.setSelection(repository.equals(fSelectedRepository));
                    item.addSelectionListener(new SelectionAdapter() {

                        public void widgetSelected(SelectionEvent e) {
                            // Detaches from the previous repository first so its state events no
                            // longer reach this page.
                            if (fSelectedRepository != null) {
                                fSelectedRepository.removeGenericListener("state", ArtifactSearchPage.this); //$NON-NLS-1$
                            }
                            fSelectedRepository = repository;
                            fSelectedRepository.addGenericListener("state", ArtifactSearchPage.this); //$NON-NLS-1$
                            if (fSelectedRepository.loggedIn()) {
                                handleLogin();
                            } else {
                                handleLogout();
                            }
                        }
                    });
                }
            }
        });

        fSelectRepositoryItem.addListener(SWT.Selection, new Listener() {

            // Opens the menu just below the tool item; bounds are toolbar-relative, so they are
            // converted to display coordinates before positioning.
            public void handleEvent(Event event) {
                Rectangle rect = fSelectRepositoryItem.getBounds();
                Point pt = new Point(rect.x, rect.y + rect.height);
                pt = toolBar.toDisplay(pt);
                menu.setLocation(pt.x, pt.y);
                menu.setVisible(true);
            }
        });

        // fInfoLabel already exists here, so unlike the similar call in setContainer this one
        // actually shows the message.
        if (fSelectedRepository == null || !fSelectedRepository.loggedIn()) {
            showError(Messages.ArtifactSearchPage_SELECT_LOGGED_IN_REPOSITORY);
        }
    }

    /**
     * Shows the selected repository's label and icon, or a placeholder text with the logged-out
     * icon when none is selected.
     */
    private void updateRepositorySelector() {
        if (fSelectedRepository != null) {
            fSelectRepositoryItem.setImage(fStandardLabelProvider.getImage(fSelectedRepository));
            fSelectRepositoryItem.setText(fStandardLabelProvider.getText(fSelectedRepository));
        } else {
            fSelectRepositoryItem.setImage(fResources.createImage(FulltextUIPlugin.getDefault().createDescriptor("icons/obj16/repo_loggedout.gif"))); //$NON-NLS-1$
            fSelectRepositoryItem.setText(Messages.ArtifactSearchPage_SELECT_REPOSITORY);
        }
    }

    /**
     * Collects the checked artifact types, records the query in history and starts the search;
     * returning true lets the dialog close.
     */
    public boolean performAction() {
        List<ArtifactType> searchScopeValues = new ArrayList<ArtifactType>();
        for (Button button : fScopeChecks) {
            if (button.getSelection()) {
                searchScopeValues.add((ArtifactType) button.getData());
            }
        }

        ArtifactType planType = FulltextUIPlugin.getDefault().getArtifactType(ITERATION_PLAN_TYPE);
        ArtifactType wikiType = FulltextUIPlugin.getDefault().getArtifactType(WIKI_TYPE);
        // Checking the plan type silently adds the wiki type, both to the query and to the scope
        // saved in history.
        if (searchScopeValues.contains(planType) && !searchScopeValues.contains(wikiType)) {
            searchScopeValues.add(wikiType); // Including plans in the search also includes wiki pages.
        }

        String searchFor = fSearchCombo.getText();

        List<String> scope = new ArrayList<String>();
        for (ArtifactType artifactType : searchScopeValues) {
            scope.add(artifactType.getId());
        }
        HistoryItem historyItem = new HistoryItem(searchFor, scope);
        // Moves an equal entry to the end rather than keeping two copies, so a repeated query
        // becomes the newest; equality comes from HistoryItem.
        if (HISTORY.contains(historyItem)) {
            HISTORY.remove(historyItem);
        }
        HISTORY.add(historyItem);

        // The query runs as a background job, so this method returns without waiting for results.
        NewSearchUI.runQueryInBackground(new ArtifactSearchQuery(fSelectedRepository, searchFor, searchScopeValues));
        return true;
    }

    @Override
    public void dispose() {
        // Stops listening to the repository and releases images before persisting state.
        super.dispose();
        if (fSelectedRepository != null) {
            fSelectedRepository.removeGenericListener("state", this); //$NON-NLS-1$
        }
        fResources.dispose();
        XMLMemento memento = XMLMemento.createWriteRoot(MEMENTO_SEARCH_PAGE);
        // Saves only the newest entries; with 20 in history, the sublist covers indices 5 to 19.
        if (HISTORY.size() > MAX_HISTORY) {
            HistoryItem.saveTo(memento, HISTORY.subList(HISTORY.size() - MAX_HISTORY, HISTORY.size()));
        } else {
            HistoryItem.saveTo(memento, HISTORY);
        }
        // Stored so getDefaultRepository can pick the same repository the next time the page
        // opens.
        if (fSelectedRepository != null && fSelectedRepository.getId() != null) {
            memento.putString(PREF_SELECTED_REPOSITORY, fSelectedRepository.getId().getUuidValue());
        }
        StringWriter writer = new StringWriter();
        try {
            memento.save(writer);
            String sectionName = ArtifactSearchPage.ID;
            // The section is created on the first save.
            IDialogSettings section = FulltextUIPlugin.getDefault().getDialogSettings().getSection(sectionName);
            if (section == null) {
                section = FulltextUIPlugin.getDefault().getDialogSettings().addNewSection(sectionName);
            }
            // If writing the memento throws IOException, this put is skipped and the earlier
            // stored settings stay as they were.
            section.put(MEMENTO_DIALOG_SETTINGS, writer.getBuffer().toString());
        } catch (IOException e) {
        }
    }

    /**
     * Called before createControl; sets up the service, resource manager, saved memento and
     * default repository that the controls depend on.
     */
    public void setContainer(ISearchPageContainer container) {
        fSearchPageContainer = container;
        fTeamRepoService = TeamPlatform.getTeamRepositoryService();
        fResources = new LocalResourceManager(JFaceResources.getResources());
        IDialogSettings section = FulltextUIPlugin.getDefault().getDialogSettings().getSection(ArtifactSearchPage.ID);
        if (section != null) {
            String settings = section.get(MEMENTO_DIALOG_SETTINGS);
            if (settings != null) {
                try {
                    fMemento = XMLMemento.createReadRoot(new StringReader(settings));
                } catch (WorkbenchException e) {
                }
            }
        }
        // Registers for state changes at once so login and logout of the default repository update
        // the page.
        fSelectedRepository = getDefaultRepository();
        if (fSelectedRepository != null) {
            fSelectedRepository.addGenericListener("state", this); //$NON-NLS-1$
        }
        // No labels exist yet at this point, so showError returns without effect;
        // createRepositorySelector shows the message again once they do.
        if (fSelectedRepository != null && !fSelectedRepository.loggedIn()) {
            showError(Messages.ArtifactSearchPage_SELECT_LOGGED_IN_REPOSITORY);
        }
    }

    /**
     * Without a saved UUID, returns the first logged-in repository; with one, returns the
     * repository with that UUID whatever its login state. Otherwise falls back to the first
     * repository, or null when there are none. For example, with no saved id and repositories A
     * (logged out) and B (logged in), B is returned.
     */
    private ITeamRepository getDefaultRepository() {
        String oldUuid = null;
        if (fMemento != null) {
            oldUuid = fMemento.getString(PREF_SELECTED_REPOSITORY);
        }
        ITeamRepository[] teamRepositories = fTeamRepoService.getTeamRepositories();
        for (ITeamRepository teamRepository : teamRepositories) {
            if (oldUuid == null && teamRepository.loggedIn()) { // pick the first one you find
                return teamRepository;
            }
            UUID teamRepoId = teamRepository.getId();
            if (oldUuid != null && teamRepoId != null && oldUuid.equals(teamRepoId.getUuidValue())) {
                return teamRepository;
            }
        }
        if (teamRepositories.length > 0) {
            return teamRepositories[0];
        }
        return null;

    }

    /**
     * Red message in the shared info label, or the default prompt when null; it overwrites any
     * phrase warning and does nothing before the label exists.
     */
    private void showError(String error) {
        if (fInfoLabel == null) {
            return;
        }
        if (error != null) {
            fInfoLabel.setText(error);
            fInfoLabel.setForeground(fInfoLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
        } else {
            fInfoLabel.setText(Messages.ArtifactSearchPage_CONTAINING_TEXT);
            fInfoLabel.setForeground(null);
        }
    }

    /**
     * Same label as showError, shown in dark yellow; either message replaces the other.
     */
    private void showWarning(String warning) {
        if (fInfoLabel == null) {
            return;
        }
        if (warning != null) {
            fInfoLabel.setText(warning);
            fInfoLabel.setForeground(fInfoLabel.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
        } else {
            fInfoLabel.setText(Messages.ArtifactSearchPage_CONTAINING_TEXT);
            fInfoLabel.setForeground(null);
        }
    }

    /**
     * Reacts only to "state" property events whose source is a repository; every other state value
     * is ignored.
     */
    @Override
    public void handleEvents(List events) {
        for (Object event : events) {
            if (event instanceof PropertyChangeEvent) {
                PropertyChangeEvent extended = (PropertyChangeEvent) event;
                Object property = extended.getProperty();
                if ("state".equals(property)) { //$NON-NLS-1$
                    IEventSource source = extended.getEventSource();
                    if (source instanceof ITeamRepository) {
                        ITeamRepository repository = (ITeamRepository) source;
                        int state = repository.getState();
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
     * The update is posted through asyncExec so widget changes happen on the UI thread however
     * this is reached; enablement again depends on non-empty text.
     */
    void handleLogin() {
        fSearchCombo.getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                fSearchCombo.setEnabled(true);
                fSearchPageContainer.setPerformActionEnabled(fSearchCombo.getText().length() > 0);
                fSearchCombo.setFocus();
                showError(null);
                updateRepositorySelector();
            }
        });
    }

    /**
     * Disables typing and the search button and shows the login prompt in red.
     */
    void handleLogout() {
        fSearchCombo.getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                fSearchCombo.setEnabled(false);
                fSearchPageContainer.setPerformActionEnabled(false);
                showError(Messages.ArtifactSearchPage_SELECT_LOGGED_IN_REPOSITORY);
                updateRepositorySelector();
            }
        });
    }

}
