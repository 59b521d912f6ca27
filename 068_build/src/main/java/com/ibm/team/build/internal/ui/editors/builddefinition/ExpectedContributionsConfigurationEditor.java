/*
 * Lets a user choose which build result contribution types a build definition expects, using two
 * tables with move buttons between them. setWorkingCopy supplies the definition. createContent
 * then calls initialize, which splits the registered expectable extensions into an expected set
 * and an available list by matching ids against the definition, and then createWidgets, which
 * builds an available table, a middle column of > and < buttons, and an expected table. Each
 * button moves the selected rows across, updates fExpectedContributions, rewrites the working
 * copy's expected list through updateDefinition and marks the editor dirty. Selecting in one table
 * clears the other, so the buttons act on one side at a time.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IExpectedContribution;
import com.ibm.team.build.internal.ui.editors.result.BuildResultContributionExtension;
import com.ibm.team.build.internal.ui.editors.result.BuildResultContributionExtensionManager;
import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ExpectedContributionsConfigurationEditor extends AbstractConfigurationElementEditor {

    protected Table fExpectedContributionsTable;
    protected Table fAvailableContributionsTable;
    protected Button fAddContributionButton;
    protected Button fRemoveContributionButton;

    /**
     * The current expected contributions. updateDefinition writes one expected contribution per
     * element, so the set's iteration order, not the table's row order, decides the order stored
     * in the definition.
     */
    protected HashSet<BuildResultContributionExtension> fExpectedContributions = new HashSet<BuildResultContributionExtension>();
    /**
     * The expectable extensions not yet expected. In this class the list is read only to fill the
     * available table at creation; after that the table rows, not this list, track what is
     * available.
     */
    protected List<BuildResultContributionExtension> fAvailableContributions = new LinkedList<BuildResultContributionExtension>();
    /**
     * Must be set through setWorkingCopy before createContent, because initialize reads its
     * expected contributions.
     */
    private IBuildDefinition fBuildDefinitionWorkingCopy;
    private Section fSection;

    public ExpectedContributionsConfigurationEditor(String id, String label) {
        super(id, label);
    }

    public void createContent(Composite parent, FormToolkit toolkit) {
        // initialize must run before createWidgets, because the tables are filled from the two
        // collections it rebuilds. It clears them first, so a repeated createContent does not
        // duplicate rows.
        initialize();

        parent.setLayout(new GridLayout());
        fSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);

        fSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fSection.setLayout(new GridLayout(1, false));
        fSection.setText(BuildDefinitionEditorMessages.BuildDefinitionEditor_EXPECTED_CONTRIBUTIONS_TITLE);
        fSection.setDescription(BuildDefinitionEditorMessages.BuildDefinitionEditor_EXPECTED_CONTRIBUTIONS_DESCRIPTION);

        Composite composite = toolkit.createComposite(fSection);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Three columns, filled in the order createWidgets creates them: the available group, the
        // button column, then the expected group.
        GridLayout layout = new GridLayout(3, false);
        composite.setLayout(layout);

        createWidgets(composite);

        fSection.setClient(composite);
    }

    private void initialize() {
        fExpectedContributions.clear();
        fAvailableContributions.clear();

        BuildResultContributionExtension[] availableExtensions = BuildResultContributionExtensionManager.getInstance().getContributionExtensions();
        for (BuildResultContributionExtension extension : availableExtensions) {
            // Only extensions that report themselves as expectable are offered to the user.
            if (extension.getExpectableAttribute()) {
                fAvailableContributions.add(extension);
            }
        }

        List<IExpectedContribution> expectedContributions = fBuildDefinitionWorkingCopy.getExpectedContributions();
        for (IExpectedContribution contribution : expectedContributions) {
            boolean foundExtension = false;
            for (BuildResultContributionExtension extension : fAvailableContributions) {
                // Matching is by id string. The break right after remove stops the for-each before
                // it advances over the list it has just changed, which would otherwise risk a
                // ConcurrentModificationException.
                if (extension.getIdAttribute().equals(contribution.getContributionId())) {
                    foundExtension = true;
                    fExpectedContributions.add(extension);
                    fAvailableContributions.remove(extension);
                    break;
                }
            }

            // An expected id that matches no expectable extension is kept. A new extension object
            // is built from the id, so the entry still shows in the expected table.
            if (!foundExtension) {
                // contribution type not currently available
                fExpectedContributions.add(new BuildResultContributionExtension(contribution.getContributionId(), contribution.getContributionId(), null));
            }
        }
    }

    private void createWidgets(Composite parent) {
        Group availableContributionsGroup = new Group(parent, SWT.NONE);
        availableContributionsGroup.setText(BuildDefinitionEditorMessages.BuildDefinitionEditor_AVAILABLE_CONTRIBUTION_TYPES);
        availableContributionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        availableContributionsGroup.setLayout(new GridLayout(1, false));
        fAvailableContributionsTable = new Table(availableContributionsGroup, SWT.BORDER | SWT.MULTI);
        fAvailableContributionsTable.setLinesVisible(false);
        fAvailableContributionsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Selecting an available row clears the expected table's selection, so
        // updateExpectedContributionButtons sees a selection in only one table.
        fAvailableContributionsTable.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                fExpectedContributionsTable.deselectAll();
                updateExpectedContributionButtons();
            }
        });
        for (BuildResultContributionExtension extension : fAvailableContributions) {
            addExtensionToTable(extension, fAvailableContributionsTable, false);
        }

        Composite buttonComposite = new Composite(parent, SWT.NONE);
        buttonComposite.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, true));
        buttonComposite.setLayout(new GridLayout(1, false));
        fAddContributionButton = new Button(buttonComposite, SWT.NONE);
        fAddContributionButton.setText(" > "); //$NON-NLS-1$
        fAddContributionButton.setEnabled(false);
        fAddContributionButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // The button is enabled only while the available table has a selection, so items
                // holds at least one row and items[0] exists.
                TableItem[] items = fAvailableContributionsTable.getSelection();
                int index = fAvailableContributionsTable.indexOf(items[0]);
                for (TableItem item : items) {
                    BuildResultContributionExtension extension = (BuildResultContributionExtension) item.getData();
                    // Each row is disposed on the available side and re-created at the end of the
                    // expected table, with the same extension as its data.
                    item.dispose();
                    fExpectedContributions.add(extension);
                    addExtensionToTable(extension, fExpectedContributionsTable, true);
                }
                // Reselects the row now at the first moved row's old position, or the row above it
                // if that position is past the end. With rows A,B,C,D and C,D moved, index is 2
                // and two rows remain, so B at index 1 is selected. If every row moved, nothing is
                // selected.
                if (index < fAvailableContributionsTable.getItemCount()) {
                    fAvailableContributionsTable.select(index);
                } else {
                    if (index > 0 && fAvailableContributionsTable.getItemCount() > index - 1) {
                        fAvailableContributionsTable.select(index - 1);
                    }
                }
                updateExpectedContributionButtons();

                // The working copy is rewritten from the whole set on every move rather than
                // patched, and the editor is then flagged dirty.
                updateDefinition();
                setDirty(true);
            }
        });

        fRemoveContributionButton = new Button(buttonComposite, SWT.NONE);
        fRemoveContributionButton.setText(" < "); //$NON-NLS-1$
        fRemoveContributionButton.setEnabled(false);
        fRemoveContributionButton.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        fRemoveContributionButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Mirrors the add handler. Rows go back to the end of the available table, each
                // extension leaves the set, and the same index rule picks the next selection in
                // the expected table.
                TableItem[] items = fExpectedContributionsTable.getSelection();
                int index = fExpectedContributionsTable.indexOf(items[0]);
                for (TableItem item : items) {
                    BuildResultContributionExtension extension = (BuildResultContributionExtension) item.getData();
                    item.dispose();
                    fExpectedContributions.remove(extension);
                    addExtensionToTable(extension, fAvailableContributionsTable, true);
                }
                if (index < fExpectedContributionsTable.getItemCount()) {
                    fExpectedContributionsTable.select(index);
                } else {
                    if (index > 0 && fExpectedContributionsTable.getItemCount() > index - 1) {
                        fExpectedContributionsTable.select(index - 1);
                    }
                }
                updateExpectedContributionButtons();

                updateDefinition();
                setDirty(true);
            }
        });

        Group expectedContributionsGroup = new Group(parent, SWT.NONE);
        expectedContributionsGroup.setText(BuildDefinitionEditorMessages.BuildDefinitionEditor_EXPECTED_CONTRIBUTION_TYPES);
        expectedContributionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        expectedContributionsGroup.setLayout(new GridLayout(1, false));
        fExpectedContributionsTable = new Table(expectedContributionsGroup, SWT.BORDER | SWT.MULTI);
        fExpectedContributionsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fExpectedContributionsTable.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                fAvailableContributionsTable.deselectAll();
                updateExpectedContributionButtons();
            }
        });
        // Expected rows appear in the HashSet's iteration order.
        for (BuildResultContributionExtension extension : fExpectedContributions) {
            addExtensionToTable(extension, fExpectedContributionsTable, false);
        }
    }

    /**
     * Clears the working copy's own list in place and refills it with one new
     * IExpectedContribution per set element, carrying only the extension id. An empty set leaves
     * the definition expecting nothing.
     */
    private void updateDefinition() {
        List expectedContributions = fBuildDefinitionWorkingCopy.getExpectedContributions();
        expectedContributions.clear();
        for (BuildResultContributionExtension extension : fExpectedContributions) {
            IExpectedContribution contribution = BuildItemFactory.createExpectedContribution();
            contribution.setContributionId(extension.getIdAttribute());
            expectedContributions.add(contribution);
        }
    }

    /**
     * Every state the two tables allow is accepted, so there is nothing to reject.
     */
    public boolean validate() {
        return true;
    }

    /**
     * Add is enabled exactly when the available table has a selection. Remove is enabled only when
     * the available table has none and the expected table has one; getSelectionIndex returns -1
     * for no selection.
     */
    private void updateExpectedContributionButtons() {
        if (fAvailableContributionsTable.getSelectionIndex() != -1) {
            fAddContributionButton.setEnabled(true);
            fRemoveContributionButton.setEnabled(false);
        } else {
            fAddContributionButton.setEnabled(false);
            fRemoveContributionButton.setEnabled((fExpectedContributionsTable.getSelectionIndex() != -1) );
        }
    }

    /**
     * Rows show the extension's name and keep the extension object as data, which the move
     * handlers read back with getData.
     */
    private void addExtensionToTable(BuildResultContributionExtension extension, Table table, boolean isModification) {
        TableItem item = new TableItem(table, SWT.NONE);
        item.setText(extension.getNameAttribute());
        item.setData(extension);
    }

    public void setWorkingCopy(IBuildDefinition definition) {
        fBuildDefinitionWorkingCopy = definition;
    }

    /**
     * Gives focus to the available table while it has rows, otherwise to the expected table. The
     * row count is read through getAvailableContributionsTable, so a subclass override applies.
     */
    public Control getFocusControl() {
        if (getAvailableContributionsTable().getItemCount() > 0) {
            return fAvailableContributionsTable;
        } else {
            return fExpectedContributionsTable;
        }
    }

    protected Table getAvailableContributionsTable() {
        return fAvailableContributionsTable;
    }

    protected String getContextHelpId() {
        return "com.ibm.team.build.ui.editor_builddefinitioncontributions";  //$NON-NLS-1$
    }
}
