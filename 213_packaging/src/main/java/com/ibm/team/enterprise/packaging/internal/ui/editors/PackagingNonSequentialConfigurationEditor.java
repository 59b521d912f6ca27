/*
 * Builds and validates the form page that edits a non-sequential package definition, binding each
 * widget to a named property of fBuildDefinitionWorkingCopy. createContent builds a two-tab folder
 * only for z/OS and IBM i definitions. The package tab holds the linked build definition, the
 * package and platform fields, the deployable section and the include/exclude shiplists. The
 * options tab holds restore mapping, concurrent-safe, auto-clean and publish settings. Property
 * listeners write the new value into the working copy, call validate() and mark the editor dirty,
 * and validateProperties checks the required fields for each platform. Choosing a build definition
 * records its UUID and starts a background job that merges that definition's outputs into the
 * restore mapping table.
 */
package com.ibm.team.enterprise.packaging.internal.ui.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.automation.internal.ui.editors.AbstractAutomationConfigurationEditor;
import com.ibm.team.enterprise.automation.ui.RestoreMappingComposite;
import com.ibm.team.enterprise.automation.ui.RestoreMappingMember;
import com.ibm.team.enterprise.build.client.packaging.IPackagingClient;
import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.packaging.dialogs.IBMiBuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.packaging.dialogs.zOSBuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.enterprise.packaging.internal.ui.wizards.IncludeExcludeShiplistComposite;
import com.ibm.team.enterprise.packaging.ui.PackagingUIPlugin;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.teami.filesystem.common.validators.IBMiLibraryValidator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Configuration editor for non-sequential package definitions.
 * 
 */
public class PackagingNonSequentialConfigurationEditor extends AbstractAutomationConfigurationEditor {

    /**
     * Variable listed in the pre/post command tooltip, kept with the backslash before the opening
     * brace exactly as written; createRuntimeProperties joins it to PACKAGE_HFS_DIRECTORY_VARIABLE
     * with a <br>.
     */
    private static final String PACKAGE_DIRECTORY_VARIABLE = "$\\{team.package.common.package.dir}"; //$NON-NLS-1$

    /**
     * Second variable listed in the command tooltip; it uses the same property key that the HFS
     * root directory field writes.
     */
    private static final String PACKAGE_HFS_DIRECTORY_VARIABLE = "$\\{team.enterprise.packaging.hfs.buildRoot.dir}"; //$NON-NLS-1$

    /**
     * Required on every platform: validateProperties reports an error when its trimmed text is
     * empty. getFocusControl returns this field, so it is null until createPackageProperties has
     * run.
     */
    protected Text packageRootDirText;

    /**
     * Created only when isZosPackageDefNonSeq() holds, so a null value tells validateProperties
     * and setBuildDefinition to skip their HFS root handling.
     */
    protected Text hfsRootDirText;

    protected Text packagePreCommandText;

    protected Text packagePostCommandText;

    /**
     * Created only for z/OS definitions; postSave reads its text after a successful z/OS save.
     */
    protected Text zosPackageScriptText;

    // IBM i package specific text fields
    protected Text ibmiSaveFileLibraryText;

    /**
     * validateProperties accepts this field only when it holds exactly one TGTRLS(...) option.
     */
    protected Text ibmiSaveFileOptionsText;

    /**
     * Created only in the branch for definitions that are neither z/OS nor IBM i.
     */
    protected Text luwBuildRootDirText;
    
    /**
     * Read-only display of the linked build definition's id, or a status message while the
     * definition is fetched or after the fetch fails; it is enabled only when a definition was
     * resolved.
     */
    protected Text fBuildDefinitionNameText;

    protected Button publishManifest;

    protected Button publishPackage;

    protected Button publishIntermediates;

    /**
     * Opens a platform-specific selection dialog; for definitions that are neither z/OS nor IBM i
     * its listener does nothing.
     */
    protected Button fSelectBuildDefinitionButton;

    /**
     * z/OS only; its listener writes team.enterprise.packaging.deleteObsoleteOutputs itself
     * instead of going through getButtonSelectionListener.
     */
    private Button deleteOutputsButton;

    /**
     * Built on the options tab; validateProperties asks it whether any mapping entry is missing
     * its target container.
     */
    protected RestoreMappingComposite restoreMappingComposite;

    /**
     * Stays null for definitions that are neither z/OS nor IBM i, because createContent builds it
     * only in those two branches.
     */
    protected CTabFolder tabFolder;

    // Index of the last selected tab
    private int tabFolderIndex = 0;

    protected CTabItem packageTab;

    protected CTabItem publishTab;

    protected Button autoClean;

    protected Button concurrentSafe;

    // fields for package as TorroTix deployable
    protected Button ucdPackageTypeButton;

    /**
     * Enabled only while isUcd is true; the toolkit script and component fields are validated only
     * when this box is also selected.
     */
    protected Button ucdPackageGeneration;

    protected Text ucdPackageComponentText;

    protected Button ucdPackageApplyPrefixButton;

    protected Text ucdPackageVersionPrefixText;

    /**
     * The three version-name radio buttons store TIMESTAMP, WORKITEM or PROMPT in
     * team.package.ucd.versionName.convention, and each one's listener clears the other two.
     */
    protected Button ucdVersionName_Timestamp_Button;

    protected Button ucdVersionName_Workitem_Button;

    protected Button ucdVersionName_Prompt_Button;

    protected Text ucdToolkitScriptText;

    protected Text ucdPropertyManifestFileText;

    protected Button ucdVerboseLogging;

    protected Button ucdIncludeBuildmapInfoButton;

    /**
     * Enabled only when both isUcd and isUcdBuildmapInfo are true at creation, and again whenever
     * the type checkbox changes.
     */
    protected Button ucdDeferRepositoryAddress;

    /**
     * Include and exclude tables of the filter section; setWorkingCopy forwards a new working copy
     * to both.
     */
    protected IncludeExcludeShiplistComposite includeShiplistComposite;

    protected IncludeExcludeShiplistComposite excludeShiplistComposite;

    /**
     * Mirrors team.package.ucd.type: read in createTorroTixProperties and updated by the type
     * checkbox listener before validate() runs, and it decides which z/OS checks
     * validateProperties applies.
     */
    protected boolean isUcd = false;

    /**
     * Mirrors team.package.ucd.includeBuildmapInfo and, together with isUcd, decides whether
     * ucdDeferRepositoryAddress starts enabled.
     */
    protected boolean isUcdBuildmapInfo = false;

    /**
     * Constructor
     * 
     * @param elementId
     *            The unique Id for the UI element
     * @param title
     *            The title of the tab, which is seen by the user
     */
    public PackagingNonSequentialConfigurationEditor(String elementId, String title) {
        super(elementId, title);
    }

    @Override
    protected void createApplicationProperties(Composite parent, FormToolkit toolkit) {
        // do nothing
    }

    /**
     * Wraps the platform-specific fields from createPlatformProperties in an untitled section
     * whose client composite uses getTableWrapLayout().
     */
    @Override
    protected void createCommonPlatformPropertySection(Composite parent, FormToolkit toolkit) {
        Section fPlatformSection = toolkit.createSection(parent, SWT.NONE);
        fPlatformSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        fPlatformSection.setLayout(new TableWrapLayout());

        Composite fPlatformPropertyComposite = toolkit.createComposite(fPlatformSection);
        fPlatformPropertyComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        fPlatformPropertyComposite.setLayout(getTableWrapLayout());
        createPlatformProperties(fPlatformPropertyComposite, toolkit);
        fPlatformSection.setClient(fPlatformPropertyComposite);
    }

    /**
     * Builds the package tab's main content. It starts with a three-column row of hyperlink,
     * read-only name field and selection button for the linked build definition. The package,
     * platform and deployable fields come next, and a titled section holding the include and
     * exclude shiplist tables comes last.
     */
    @Override
    protected void createBuildDefinitionSelectionSection(Composite parent, FormToolkit toolkit) {
        Section fBuildDefinitionSection = toolkit.createSection(parent, Section.NO_TITLE);
        fBuildDefinitionSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        fBuildDefinitionSection.setLayout(new TableWrapLayout());

        Composite fBuildDefinitionComposite = toolkit.createComposite(fBuildDefinitionSection);
        fBuildDefinitionComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 3;
        layout.horizontalSpacing = 10;
        fBuildDefinitionComposite.setLayout(layout);

        fBuildDefinitionTitleHyperlink = toolkit.createHyperlink(fBuildDefinitionComposite, Messages.PACKAGING_SECTION_BUILDDEF_LABEL, SWT.NONE);
        fBuildDefinitionTitleHyperlink.addHyperlinkListener(getBuildDefinitionHyperlinkListener());
        // Stores the hyperlink's foreground colour while it is still enabled; the text field's
        // default colour is stored next as the disabled counterpart.
        fEnabledHyperlinkForegroundColor = fBuildDefinitionTitleHyperlink.getForeground();
        TableWrapData data = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE);
        fBuildDefinitionTitleHyperlink.setLayoutData(data);

        fBuildDefinitionNameText = toolkit.createText(fBuildDefinitionComposite, "", SWT.NONE);
        fDisabledHyperlinkForegroundColor = fBuildDefinitionNameText.getForeground();
        // The user never types here; only setBuildDefinitionNameText changes its text and
        // enablement.
        fBuildDefinitionNameText.setEnabled(false);
        fBuildDefinitionNameText.setEditable(false);
        TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
        fBuildDefinitionNameText.setLayoutData(layoutData);

        fSelectBuildDefinitionButton = toolkit.createButton(fBuildDefinitionComposite, Messages.PACKACING_BUILDDEF_SELECTION_BUTTON_LABEL, SWT.NONE);
        fSelectBuildDefinitionButton.addSelectionListener(getSelectzOSBuildDefinitionListener());
        fSelectBuildDefinitionButton.setLayoutData(new TableWrapData(TableWrapData.CENTER, TableWrapData.MIDDLE));

        // A stored UUID means a definition was linked before; an empty value leaves the name field
        // blank and disabled.
        String BuildDefUUID = fBuildDefinitionWorkingCopy.getPropertyValue("team.package.common.buildDefinition.uuid", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (BuildDefUUID.length() == 0) {
            setBuildDefinitionNameText("", false); //$NON-NLS-1$
        } else {
            // Shows a placeholder message while the definition is fetched, so building the page
            // does not wait on the repository call.
            setBuildDefinitionNameText(Messages.PACKAGING_HYPERLINK_JOB, false);

            // Builds a handle from the saved UUID only; the full item is fetched in the job below.
            final IBuildDefinitionHandle buildHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(BuildDefUUID), null);
            String jobName = Messages.PACKAGING_HYPERLINK_JOB_FETCH;
            // The fetch runs in a background job, and both outcomes go through
            // handleUpdateBuildDefinitionText, which moves the widget update to the UI thread. Any
            // exception, including one for a deleted definition, puts an error message in the
            // disabled name field and ends the job with CANCEL_STATUS.
            Job job = new Job(jobName) {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        // fBuildDefinition is assigned from the worker thread here; runQuery later
                        // reads its origin to reach the repository.
                        fBuildDefinition = fetchBuildDefinition(buildHandle, monitor);
                        handleUpdateBuildDefinitionText(fBuildDefinition.getId(), true);
                    } catch (Exception e) {
                        handleUpdateBuildDefinitionText(Messages.PackagingNonSequentialConfigurationEditor_BUILD_DEFINITION_DELETED_ERROR, false);
                        return Status.CANCEL_STATUS;
                    }
                    return Status.OK_STATUS;
                }
            };
            job.schedule();
        }

        // Additional information section
        data = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL_GRAB);
        // A fresh TableWrapData replaces the hyperlink's one so this section fills horizontally
        // and grabs vertical space.
        Section packageSection = toolkit.createSection(parent, Section.NO_TITLE);
        packageSection.setLayoutData(data);
        packageSection.setLayout(new TableWrapLayout());

        Composite fpackageComposite = toolkit.createComposite(packageSection);
        fpackageComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        fpackageComposite.setLayout(getTableWrapLayoutWithoutIndent());
        // Call order sets the row order: package root and command fields first, then platform
        // fields, then the deployable section, which only z/OS definitions get.
        createPackageProperties(fpackageComposite, toolkit);
        createPlatformProperties(fpackageComposite, toolkit);
        createTorroTixProperties(fpackageComposite, toolkit);

        packageSection.setClient(fpackageComposite);
        fBuildDefinitionSection.setClient(fBuildDefinitionComposite);

        data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        Section includeExcludeSection = toolkit.createSection(parent, Section.TITLE_BAR);
        includeExcludeSection.setLayoutData(data);
        includeExcludeSection.setLayout(new TableWrapLayout());
        includeExcludeSection.setText(Messages.PackagingConfigurationEditor_SECTION_INCLUDE_EXCLUDE_FILTERS_TITLE);

        Composite includeExcludeComposite = toolkit.createComposite(includeExcludeSection);
        // Four columns so the include and exclude composites, each spanning two columns, sit side
        // by side.
        layout = new TableWrapLayout();
        layout.numColumns = 4;
        layout.makeColumnsEqualWidth = false;

        includeExcludeComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        includeExcludeComposite.setLayout(layout);

        createIncludeTableControl(includeExcludeComposite);
        createExcludeTableControl(includeExcludeComposite);
        includeExcludeSection.setClient(includeExcludeComposite);
    }

    /**
     * Options tab section holding the restore mapping table; IBM i definitions get the IBM i
     * description and every other type gets the z/OS one.
     */
    protected void createRestoreMappingControlSection(Composite parent, FormToolkit toolkit) {
        Section RestoreMappingSection = toolkit.createSection(parent,
                Section.DESCRIPTION | Section.TITLE_BAR | Section.NO_TITLE);
        if (isIBMiPackageDef()) {
            RestoreMappingSection.setDescription(Messages.PackagingConfigurationEditor_SECTION_RESTOREMAPPING_DESCRIPTION_IBMi);
        } else {
            RestoreMappingSection.setDescription(Messages.PackagingConfigurationEditor_SECTION_RESTOREMAPPING_DESCRIPTION_zOS);
        }
        // White title bar colours match the white composite that createOptionTab uses as the tab's
        // background.
        RestoreMappingSection.setTitleBarBorderColor(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        RestoreMappingSection.setTitleBarBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        RestoreMappingSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        RestoreMappingSection.setLayout(new TableWrapLayout());

        Composite RestoreMappingComposite = toolkit.createComposite(RestoreMappingSection);
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 3;
        layout.horizontalSpacing = 10;
        layout.leftMargin = 20;
        RestoreMappingComposite.setLayout(layout);
        RestoreMappingComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));

        // TableWrapData(FILL, MIDDLE, 1, 3) means one row and all three columns; with heightHint 0
        // and setVisible(false), the label takes a full row but no visible height.
        TableWrapData tableWrapData = new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 3);
        tableWrapData.heightHint = 0;
        Label hiddenLabel = toolkit.createLabel(RestoreMappingComposite, Messages.PackagingNonSequentialConfigurationEditor_RESTORE_MAPPING_TABLE_HIDDEN_LABEL);
        hiddenLabel.setVisible(false);
        hiddenLabel.setLayoutData(tableWrapData);

        // Created after the label, which spans all three columns, so the mapping table starts on
        // the next row.
        createRestoreMappingControl(RestoreMappingComposite);

        RestoreMappingSection.setClient(RestoreMappingComposite);

    }

    /**
     * Exclude shiplist table bound to the working copy in "exclude" mode; spanning two of the four
     * filter columns places it beside the include table.
     */
    protected void createExcludeTableControl(Composite parent) {
        excludeShiplistComposite = new IncludeExcludeShiplistComposite(parent, null, this, fBuildDefinitionWorkingCopy, "exclude"); //$NON-NLS-1$
        TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 2);
        // heightHint 300 fixes the table's preferred height, and maxWidth 100 caps the width
        // TableWrapLayout gives it.
        data.heightHint = 300;
        data.maxWidth = 100;
        excludeShiplistComposite.setLayoutData(data);
    }

    /**
     * Binds the table to the team.package.restore.mapping property; runRestoreMappingQuery later
     * merges query results into it.
     */
    public void createRestoreMappingControl(Composite parent) {
        restoreMappingComposite = new RestoreMappingComposite(parent, "team.package.restore.mapping", this, fBuildDefinitionWorkingCopy); //$NON-NLS-1$
    }

    /**
     * Include shiplist table, built the same way as the exclude one but in "include" mode; it is
     * created first, so it takes the left two columns.
     */
    protected void createIncludeTableControl(Composite parent) {
        includeShiplistComposite = new IncludeExcludeShiplistComposite(parent, null, this, fBuildDefinitionWorkingCopy, "include"); //$NON-NLS-1$
        TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 2);
        data.heightHint = 300;
        data.maxWidth = 100;
        includeShiplistComposite.setLayoutData(data);
    }

    /**
     * Returns null until createPackageProperties has run, and createContent never creates this
     * field for types other than z/OS and IBM i.
     */
    @Override
    public Control getFocusControl() {
        return packageRootDirText;
    }

    @Override
    protected void createApplicationPropertySection(Composite parent, FormToolkit toolkit) {
        // do nothing
    }

    @Override
    protected void createExtensibleContributionSection(Composite parent, FormToolkit toolkit) {
        // Do nothing
    }

    /**
     * Adds the package root directory field, then an HFS root field for non-sequential z/OS
     * definitions only, then the command fields.
     */
    protected void createPackageProperties(Composite parent, FormToolkit toolkit) {
        IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.packageRoot.dir"); //$NON-NLS-1$
        packageRootDirText = createLabeledText(parent, Messages.PackagingConfigurationEditor_TEXT_PACKAGEROOT_DIR, property.getValue());
        packageRootDirText.addModifyListener(getTextModifyListener("team.package.common.packageRoot.dir", packageRootDirText)); //$NON-NLS-1$

        if (isZosPackageDefNonSeq()) {
            // The HFS property may be absent, and a null property shows an empty field.
            property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.packaging.hfs.buildRoot.dir"); //$NON-NLS-1$
            hfsRootDirText = createLabeledText(parent, Messages.PackagingNonSequentialConfigurationEditor_TEXT_HFSROOT_DIR,
                    property == null ? "" : property.getValue(), Messages.PackagingNonSequentialConfigurationEditor_TEXT_HFSROOT_DIR_TOOLTIP); //$NON-NLS-1$
            // Passing true makes the listener clear the property's generic-edit flag after every
            // write; see the three-argument getTextModifyListener.
            hfsRootDirText.addModifyListener(getTextModifyListener("team.enterprise.packaging.hfs.buildRoot.dir", hfsRootDirText, true)); //$NON-NLS-1$
        }

        // Pre- and post-package command fields follow the directories in the same composite.
        createRuntimeProperties(parent, toolkit);
    }

    /**
     * Create a checkbox
     * 
     * @param parent
     *            specify the parent of the checkbox widget
     * @param toolkit
     *            specify the {@link FormToolkit}
     * @param label
     *            specify the label of the checkbox
     * @param property
     *            specify the {@link IBuildProperty} to be used for setting checkbox selection value
     * @param propertyName
     *            specify the name of the buildProperty if property is null
     * @param defaultValue
     *            specify the default buildProperty value if property is null
     * @param colspan
     *            specifies the column span to take up in the parent grid
     * @param buttonData
     *            specifies the LayoutData to apply to the checkbox widget
     * @return Button the handle to the checkbox widget
     */
    protected Button createCheckbox(Composite parent, FormToolkit toolkit, String label, IBuildProperty property, String propertyName, boolean defaultValue, int colspan,
            TableWrapData buttonData) {
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a stored value
        // such as "yes" shows the box unchecked.
        Button button = toolkit.createButton(parent, label, SWT.CHECK);
        if (property != null) {
            boolean propertyValue = Boolean.parseBoolean(property.getValue());
            button.setSelection(propertyValue);
        } else {
            button.setSelection(defaultValue);
        }
        // Changes the caller's TableWrapData, so each call needs its own instance, as
        // createTorroTixProperties provides.
        buttonData.colspan = colspan;
        button.setLayoutData(buttonData);

        return button;
    }

    protected void createTorroTixProperties(Composite parent, FormToolkit toolkit) {
        // Adds the deployable section only for z/OS definitions; other types return before any
        // widget is created, leaving every ucd field null.
        if (!isZosPackageDef()) {
            return;
        }
        // Each checkbox except the verbose one spans one of the composite's two columns, so those
        // checkboxes pair up two to a row.
        int colspan = 1;

        Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
        TableWrapData sectionData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        sectionData.colspan = 2;
        section.setLayoutData(sectionData);
        section.setLayout(new TableWrapLayout());
        section.setText(Messages.PackagingConfigurationEditor_SECTION_UCD_TITLE);
        section.setDescription(Messages.PackagingConfigurationEditor_SECTION_UCD_DESCRIPTION);

        Composite composite = toolkit.createComposite(section);
        TableWrapData compositeData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        compositeData.colspan = 2;
        composite.setLayoutData(compositeData);
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 2;
        composite.setLayout(layout);

        // buildProperty team.package.ucd.type
        IBuildProperty ucdTypeProperty = fBuildDefinitionWorkingCopy.getProperty("team.package.ucd.type"); //$NON-NLS-1$
        // isUcd starts false and stays false when the property is missing, matching the unchecked
        // default passed to createCheckbox.
        if (ucdTypeProperty != null) {
            isUcd = Boolean.parseBoolean(ucdTypeProperty.getValue());
        }
        TableWrapData buttonData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE);
        ucdPackageTypeButton = createCheckbox(composite, toolkit, Messages.PackagingConfigurationEditor_BUTTON_UCD_PACKAGE_TYPE, ucdTypeProperty,
                "team.package.ucd.type", false, colspan, buttonData); //$NON-NLS-1$

        // Toggling the type checkbox updates isUcd, validates, stores the value and enables or
        // disables every deployable control. isUcd is set before validate() because validation
        // reads the field, not the property. The defer checkbox also needs isUcdBuildmapInfo.
        ucdPackageTypeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                isUcd = ucdPackageTypeButton.getSelection();
                validate();
                fBuildDefinitionWorkingCopy.setProperty("team.package.ucd.type", Boolean.toString(isUcd)); //$NON-NLS-1$
                ucdPackageGeneration.setEnabled(isUcd);
                ucdPackageComponentText.setEnabled(isUcd);
                ucdPackageVersionPrefixText.setEnabled(isUcd);
                ucdVersionName_Workitem_Button.setEnabled(isUcd);
                ucdVersionName_Timestamp_Button.setEnabled(isUcd);
                ucdVersionName_Prompt_Button.setEnabled(isUcd);
                ucdToolkitScriptText.setEnabled(isUcd);
                ucdPropertyManifestFileText.setEnabled(isUcd);
                ucdVerboseLogging.setEnabled(isUcd);
                ucdIncludeBuildmapInfoButton.setEnabled(isUcd);
                ucdDeferRepositoryAddress.setEnabled(isUcd && isUcdBuildmapInfo);

                setDirty(true);
            }
        });

        // buildProperty team.package.ucd.generate
        String propertyName = "team.package.ucd.generate"; //$NON-NLS-1$
        // propertyName is reused below for each checkbox's listener key.
        IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty(propertyName);

        // Each checkbox gets a new TableWrapData because createCheckbox sets colspan on the
        // instance it receives.
        buttonData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        ucdPackageGeneration = createCheckbox(composite, toolkit, Messages.PackagingConfigurationEditor_BUTTON_UCD_PACKAGE_GENERATE, property, "team.package.ucd.generate", false, //$NON-NLS-1$
                colspan, buttonData);
        // Enablement follows the stored type flag at creation; the type checkbox listener changes
        // it afterwards.
        ucdPackageGeneration.setEnabled(isUcd);

        ucdPackageGeneration.addSelectionListener(getButtonSelectionListener(propertyName, ucdPackageGeneration));

        // Built only for its effect on the checkbox, and no reference is kept; getElement returns
        // the checkbox for any position, so the whole control shows the same markup.
        new TooltipSupport(ucdPackageGeneration, true, false) {
            @Override
            protected String getMarkup(Object element, boolean isFocus) {
                return Messages.UcdPackageGenerateTooltip;
            }

            @Override
            public Object getElement(Control control, int x, int y) {
                return ucdPackageGeneration;
            }
        };

        // buildProperty team.package.ucd.includeBuildmapInfo
        propertyName = "team.package.ucd.includeBuildmapInfo"; //$NON-NLS-1$
        property = fBuildDefinitionWorkingCopy.getProperty(propertyName);
        buttonData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        ucdIncludeBuildmapInfoButton = createCheckbox(composite, toolkit, Messages.PackagingConfigurationEditor_BUTTON_UCD_RTC_BUILDMAP_INFO, property,
                "team.package.ucd.includeBuildmapInfo", false, colspan, buttonData); //$NON-NLS-1$
        ucdIncludeBuildmapInfoButton.setEnabled(isUcd);

        // Reads the stored flag after the checkbox exists; it decides below whether the defer
        // checkbox starts enabled.
        if (property != null) {
            isUcdBuildmapInfo = Boolean.parseBoolean(property.getValue());
        }
        // This listener enables the defer checkbox on the build map flag alone. The checkbox it
        // sits on is disabled unless isUcd is true, so a click here already implies the type is
        // on.
        ucdIncludeBuildmapInfoButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                isUcdBuildmapInfo = ucdIncludeBuildmapInfoButton.getSelection();
                validate();
                fBuildDefinitionWorkingCopy.setProperty("team.package.ucd.includeBuildmapInfo", Boolean.toString(isUcdBuildmapInfo)); //$NON-NLS-1$
                ucdDeferRepositoryAddress.setEnabled(isUcdBuildmapInfo);

                setDirty(true);
            }
        });
        new TooltipSupport(ucdIncludeBuildmapInfoButton, true, false) {
            @Override
            protected String getMarkup(Object element, boolean isFocus) {
                return Messages.UcdPackageIncludeBuildmapInfoTooltip;
            }

            @Override
            public Object getElement(Control control, int x, int y) {
                return ucdIncludeBuildmapInfoButton;
            }
        };

        // buildProperty team.package.ucd.deferRepositoryAddress
        propertyName = "team.package.ucd.deferRepositoryAddress"; //$NON-NLS-1$
        property = fBuildDefinitionWorkingCopy.getProperty(propertyName);
        buttonData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        ucdDeferRepositoryAddress = createCheckbox(composite, toolkit, Messages.PackagingConfigurationEditor_BUTTON_UCD_DEFER_RTC_REPOSITORY_ADDRESS, property,
                "team.package.ucd.deferRepositoryAddress", false, colspan, buttonData); //$NON-NLS-1$
        // Example: type true and build map info false leaves this disabled; it starts enabled only
        // when both stored values parse as true.
        ucdDeferRepositoryAddress.setEnabled(isUcd && isUcdBuildmapInfo);

        ucdDeferRepositoryAddress.addSelectionListener(getButtonSelectionListener(propertyName, ucdDeferRepositoryAddress));

        new TooltipSupport(ucdDeferRepositoryAddress, true, false) {
            @Override
            public Object getElement(Control control, int x, int y) {
                return ucdDeferRepositoryAddress;
            }

            @Override
            protected String getMarkup(Object element, boolean isFocus) {
                return Messages.UcdPackageDeferRepositoryAddressTooltip;
            }
        };

        // buildProperty team.package.ucd.verbose
        propertyName = "team.package.ucd.verbose"; //$NON-NLS-1$
        property = fBuildDefinitionWorkingCopy.getProperty(propertyName);
        buttonData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        // colspan 2 gives the verbose checkbox a row of its own.
        ucdVerboseLogging = createCheckbox(composite, toolkit, Messages.PackagingConfigurationEditor_BUTTON_UCD_VERBOSE, property, "team.package.ucd.verbose", false, 2, buttonData); //$NON-NLS-1$
        ucdVerboseLogging.setEnabled(isUcd);

        ucdVerboseLogging.addSelectionListener(getButtonSelectionListener(propertyName, ucdVerboseLogging));

        // buildProperty team.package.ucd.tk.script
        String stringPropertyValue = ""; //$NON-NLS-1$
        // Each text field below starts from the stored value, or from an empty string when the
        // property does not exist.
        propertyName = "team.package.ucd.tk.script"; //$NON-NLS-1$
        property = fBuildDefinitionWorkingCopy.getProperty(propertyName);
        if (property != null) {
            stringPropertyValue = property.getValue();
        }
        // Set the location entry fields text
        ucdToolkitScriptText = createLabeledText(composite, Messages.PackagingConfigurationEditor_TEXT_UCD_TOOLKIT_SCRIPTT, stringPropertyValue);
        ucdToolkitScriptText.addModifyListener(getTextModifyListener(propertyName, ucdToolkitScriptText));
        // Deployable fields are disabled rather than removed when the type is off, so their stored
        // values remain in the working copy.
        ucdToolkitScriptText.setEnabled(isUcd);

        // buildProperty team.package.ucd.propertyManifestFile
        stringPropertyValue = ""; //$NON-NLS-1$
        propertyName = "team.package.ucd.propertyManifestFile"; //$NON-NLS-1$
        property = fBuildDefinitionWorkingCopy.getProperty(propertyName);
        if (property != null) {
            stringPropertyValue = property.getValue();
        }
        // Set the location entry fields text
        ucdPropertyManifestFileText = createLabeledText(composite, Messages.PackagingConfigurationEditor_TEXT_UCD_PROPERTY_MANIFEST_FILE, stringPropertyValue);
        ucdPropertyManifestFileText.addModifyListener(getTextModifyListener(propertyName, ucdPropertyManifestFileText));
        ucdPropertyManifestFileText.setEnabled(isUcd);
        new TooltipSupport(ucdPropertyManifestFileText, true, false) {
            @Override
            protected String getMarkup(Object element, boolean isFocus) {
                return Messages.UcdPropertyManifestTooltip;
            }

            @Override
            public Object getElement(Control control, int x, int y) {
                return ucdPropertyManifestFileText;
            }
        };

        // get team.package.ucd.component, use "" if not set.
        stringPropertyValue = ""; //$NON-NLS-1$
        propertyName = "team.package.ucd.component"; //$NON-NLS-1$
        property = fBuildDefinitionWorkingCopy.getProperty(propertyName);
        if (property != null) {
            stringPropertyValue = property.getValue();
        }
        // Set the location entry fields text
        ucdPackageComponentText = createLabeledText(composite, Messages.PackagingConfigurationEditor_TEXT_UCD_COMPONENT, stringPropertyValue);
        ucdPackageComponentText.addModifyListener(getTextModifyListener(propertyName, ucdPackageComponentText));
        // The component field is checked in validateProperties only when the type is on and
        // generation is selected.
        ucdPackageComponentText.setEnabled(isUcd);

        // buildProperty team.package.ucd.versionName.convention
        createUcdVersionNameConventionRadioButton(composite, toolkit, isUcd);

        // buildProperty team.package.ucd.versionName.prefix
        stringPropertyValue = ""; //$NON-NLS-1$
        propertyName = "team.package.ucd.versionName.prefix"; //$NON-NLS-1$
        property = fBuildDefinitionWorkingCopy.getProperty(propertyName);
        if (property != null) {
            stringPropertyValue = property.getValue();
        }

        // The version prefix field comes after the radio group, so it appears below the convention
        // choices.
        ucdPackageVersionPrefixText = createLabeledText(composite, Messages.PackagingConfigurationEditor_TEXT_UCD_VERSION_PREFIX, stringPropertyValue);
        ucdPackageVersionPrefixText.addModifyListener(getTextModifyListener(propertyName, ucdPackageVersionPrefixText));
        ucdPackageVersionPrefixText.setEnabled(isUcd);

        section.setClient(composite);
    }

    /**
     * The three radio listeners share one pattern: act only when their own button becomes
     * selected, write its convention value, clear the other two buttons, validate and mark dirty.
     */
    protected SelectionListener getUcdVersionNameTimestampListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // SWT also fires a selection event on the radio button that loses selection; this
                // guard ignores that event, so only the newly selected button writes the property.
                if (ucdVersionName_Timestamp_Button.getSelection()) {
                    /*
                     IMPT: deselect all unselected radio buttons for mutual exclusivity
                     */
                    fBuildDefinitionWorkingCopy.setProperty("team.package.ucd.versionName.convention", "TIMESTAMP"); //$NON-NLS-1$ //$NON-NLS-2$
                    ucdVersionName_Prompt_Button.setSelection(false);
                    ucdVersionName_Workitem_Button.setSelection(false);

                    validate();

                    setDirty(true);
                }
            }
        };
    }

    /**
     * Same pattern as the timestamp listener, writing WORKITEM.
     */
    protected SelectionListener getUcdVersionNameWorkitemListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (ucdVersionName_Workitem_Button.getSelection()) {
                    /*
                     IMPT: deselect all unselected radio buttons for mutual exclusivity
                     */
                    fBuildDefinitionWorkingCopy.setProperty("team.package.ucd.versionName.convention", "WORKITEM"); //$NON-NLS-1$ //$NON-NLS-2$
                    ucdVersionName_Prompt_Button.setSelection(false);
                    ucdVersionName_Timestamp_Button.setSelection(false);

                    validate();

                    setDirty(true);
                }
            }
        };
    }

    /**
     * Same pattern as the timestamp listener, writing PROMPT.
     */
    protected SelectionListener getUcdVersionNamePromptListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (ucdVersionName_Prompt_Button.getSelection()) {
                    /*
                     IMPT: deselect all unselected radio buttons for mutual exclusivity
                     */
                    fBuildDefinitionWorkingCopy.setProperty("team.package.ucd.versionName.convention", "PROMPT"); //$NON-NLS-1$ //$NON-NLS-2$
                    ucdVersionName_Timestamp_Button.setSelection(false);
                    ucdVersionName_Workitem_Button.setSelection(false);

                    validate();

                    setDirty(true);
                }
            }
        };
    }

    /**
     * Create radio group buttons for selecting TorroTix deployable version name convention
     * 
     * @param parent
     * @param toolkit
     * @param isUcd
     */

    protected void createUcdVersionNameConventionRadioButton(Composite parent, FormToolkit toolkit, boolean isUcd) {
        // group to contain radio buttons
        Composite composite = toolkit.createComposite(parent);

        // Two-column group that spans both columns of the deployable composite; the label comes
        // first, followed by the buttons and spacers.
        TableWrapData compositeData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        compositeData.colspan = 2;
        composite.setLayoutData(compositeData);

        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 2;
        layout.horizontalSpacing = 5;
        layout.leftMargin = 0;
        composite.setLayout(layout);

        boolean ucdVersionNameConventionNotSet = false;

        IBuildProperty ucdVersionNameConvention = fBuildDefinitionWorkingCopy.getProperty("team.package.ucd.versionName.convention"); //$NON-NLS-1$

        // A missing property or a null value writes TIMESTAMP into the working copy, so the stored
        // convention matches the pre-selected button.
        if (ucdVersionNameConvention == null || ucdVersionNameConvention.getValue() == null) {
            fBuildDefinitionWorkingCopy.setProperty("team.package.ucd.versionName.convention", "TIMESTAMP"); //$NON-NLS-1$ //$NON-NLS-2$
            ucdVersionNameConventionNotSet = true;
        }

        // Name Convention label
        Label ucdNameConventionLabel = toolkit.createLabel(composite, Messages.PackagingConfigurationEditor_TEXT_UCD_VERSION_NAME_CONVENTION);
        ucdNameConventionLabel.setLayoutData(new TableWrapData());

        // Radio button: TIMESTAMP
        ucdVersionName_Timestamp_Button = toolkit.createButton(composite, Messages.PackagingConfigurationEditor_BUTTON_UCD_VERSION_NAME_CONVENTION_1, SWT.RADIO);
        // The notSet flag is tested first, so a null property is never dereferenced. Example: a
        // stored WORKITEM selects only the second button, while an unrecognised value leaves all
        // three unselected.
        boolean selected = ucdVersionNameConventionNotSet || "TIMESTAMP".equals(ucdVersionNameConvention.getValue()); //$NON-NLS-1$
        ucdVersionName_Timestamp_Button.setSelection(selected);
        // setData tags each button with the convention string it stands for.
        ucdVersionName_Timestamp_Button.setData("TIMESTAMP"); //$NON-NLS-1$
        ucdVersionName_Timestamp_Button.setEnabled(isUcd);

        ucdVersionName_Timestamp_Button.addSelectionListener(getUcdVersionNameTimestampListener());
        ucdVersionName_Timestamp_Button.setLayoutData(new TableWrapData());

        // spacer
        createSpacer(composite, 1, 1, toolkit);

        ucdVersionName_Workitem_Button = toolkit.createButton(composite, Messages.PackagingConfigurationEditor_BUTTON_UCD_VERSION_NAME_CONVENTION_2, SWT.RADIO);
        // default selection is TIMESTAMP
        selected = !ucdVersionNameConventionNotSet && "WORKITEM".equals(ucdVersionNameConvention.getValue()); //$NON-NLS-1$
        // Timestamp is the default, so this button is selected only when the convention was set
        // and equals WORKITEM.
        ucdVersionName_Workitem_Button.setSelection(selected);
        ucdVersionName_Workitem_Button.setData("WORKITEM"); //$NON-NLS-1$
        ucdVersionName_Workitem_Button.setEnabled(isUcd);
        ucdVersionName_Workitem_Button.addSelectionListener(getUcdVersionNameWorkitemListener());
        ucdVersionName_Workitem_Button.setLayoutData(new TableWrapData());

        // spacer
        createSpacer(composite, 1, 1, toolkit);

        ucdVersionName_Prompt_Button = toolkit.createButton(composite, Messages.PackagingConfigurationEditor_BUTTON_UCD_VERSION_NAME_CONVENTION_3, SWT.RADIO);
        // default selection is TIMESTAMP
        selected = !ucdVersionNameConventionNotSet && "PROMPT".equals(ucdVersionNameConvention.getValue()); //$NON-NLS-1$
        // Selected only when the convention was set and equals PROMPT.
        ucdVersionName_Prompt_Button.setSelection(selected);
        ucdVersionName_Prompt_Button.setData("PROMPT"); //$NON-NLS-1$
        ucdVersionName_Prompt_Button.setEnabled(isUcd);

        ucdVersionName_Prompt_Button.addSelectionListener(getUcdVersionNamePromptListener());
        ucdVersionName_Prompt_Button.setLayoutData(new TableWrapData());

    }

    protected void createRuntimeProperties(Composite parent, FormToolkit toolkit) {
        // Both command fields share one tooltip. For non-sequential z/OS definitions it is the
        // CommandPropertiesTooltip message bound to the two directory variables, which are
        // separated by <br>; for other types it stays null.
        IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.prePackageCommand"); //$NON-NLS-1$
        String commandTooltip = null;
        if (isZosPackageDefNonSeq()) {
            commandTooltip = NLS.bind(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.CommandPropertiesTooltip, PACKAGE_DIRECTORY_VARIABLE + "<br>" //$NON-NLS-1$
                    + PACKAGE_HFS_DIRECTORY_VARIABLE);
        }
        packagePreCommandText = createLabeledText(parent, Messages.PackagingConfigurationEditor_TEXT_PACKAGE_PRECOMMAND, property.getValue(), commandTooltip);
        packagePreCommandText.addModifyListener(getTextModifyListener("team.package.common.prePackageCommand", packagePreCommandText)); //$NON-NLS-1$

        // The post-package command uses the same tooltip and listener pattern as the pre-package
        // command.
        property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.postPackageCommand"); //$NON-NLS-1$
        packagePostCommandText = createLabeledText(parent, Messages.PackagingConfigurationEditor_TEXT_PACKAGE_POSTCOMMAND, property.getValue(), commandTooltip);
        packagePostCommandText.addModifyListener(getTextModifyListener("team.package.common.postPackageCommand", packagePostCommandText)); //$NON-NLS-1$
    }

    protected void createPublishProperties(Composite parent, FormToolkit toolkit) {
        // The three publish checkboxes follow one pattern. A missing property shows unchecked and
        // a stored value is parsed with Boolean.parseBoolean. Each checkbox spans both columns,
        // and getButtonSelectionListener writes changes back to the named property.
        IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.isManifestPublished"); //$NON-NLS-1$
        publishManifest = toolkit.createButton(parent, Messages.PackagingConfigurationEditor_BUTTON_PUBLISHMANIFEST, SWT.CHECK);
        if (property != null) {
            boolean propertyValue = Boolean.parseBoolean(property.getValue());
            publishManifest.setSelection(propertyValue);
        } else {
            publishManifest.setSelection(false);
        }
        TableWrapData buttonData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        buttonData.colspan = 2;
        publishManifest.setLayoutData(buttonData);

        publishManifest.addSelectionListener(getButtonSelectionListener("team.package.common.isManifestPublished", publishManifest)); //$NON-NLS-1$

        property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.isPackagePublished"); //$NON-NLS-1$
        publishPackage = toolkit.createButton(parent, Messages.PackagingConfigurationEditor_BUTTON_PUBLISHPACKAGE, SWT.CHECK);
        if (property != null) {
            boolean propertyValue = Boolean.parseBoolean(property.getValue());
            publishPackage.setSelection(propertyValue);
        } else {
            publishPackage.setSelection(false);
        }
        buttonData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        buttonData.colspan = 2;
        publishPackage.setLayoutData(buttonData);

        publishPackage.addSelectionListener(getButtonSelectionListener("team.package.common.isPackagePublished", publishPackage)); //$NON-NLS-1$

        property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.isIntermediatesPublished"); //$NON-NLS-1$
        publishIntermediates = toolkit.createButton(parent, Messages.PackagingConfigurationEditor_BUTTON_PUBLISHINTERMEDIATES, SWT.CHECK);
        if (property != null) {
            boolean propertyValue = Boolean.parseBoolean(property.getValue());
            publishIntermediates.setSelection(propertyValue);
        } else {
            publishIntermediates.setSelection(false);
        }
        buttonData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        buttonData.colspan = 2;
        publishIntermediates.setLayoutData(buttonData);

        publishIntermediates.addSelectionListener(getButtonSelectionListener("team.package.common.isIntermediatesPublished", publishIntermediates)); //$NON-NLS-1$
    }

    protected void createAutoCleanProperties(Composite parent, FormToolkit toolkit) {
        // Same missing-means-false pattern as the publish checkboxes, but aligned left and centred
        // vertically instead of filling the row.
        IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.isAutoClean"); //$NON-NLS-1$
        autoClean = toolkit.createButton(parent, Messages.PackagingConfigurationEditor_BUTTON_AUTOCLEAN, SWT.CHECK);
        if (property != null) {
            boolean propertyValue = Boolean.parseBoolean(property.getValue());
            autoClean.setSelection(propertyValue);
        } else {
            autoClean.setSelection(false);
        }
        TableWrapData buttonData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE);
        buttonData.colspan = 2;
        autoClean.setLayoutData(buttonData);
        autoClean.addSelectionListener(getButtonSelectionListener("team.package.common.isAutoClean", autoClean)); //$NON-NLS-1$
    }

    protected void createConcurrentSafeProperty(Composite parent, FormToolkit toolkit) {
        // Concurrent-safe checkbox, built with the same pattern and layout as the auto-clean one.
        IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.isConcurrentSafe"); //$NON-NLS-1$
        concurrentSafe = toolkit.createButton(parent, Messages.PackagingConfigurationEditor_BUTTON_CONCURRENTSAFE, SWT.CHECK);
        if (property != null) {
            boolean propertyValue = Boolean.parseBoolean(property.getValue());
            concurrentSafe.setSelection(propertyValue);
        } else {
            concurrentSafe.setSelection(false);
        }
        TableWrapData buttonData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE);
        buttonData.colspan = 2;
        concurrentSafe.setLayoutData(buttonData);
        concurrentSafe.addSelectionListener(getButtonSelectionListener("team.package.common.isConcurrentSafe", concurrentSafe)); //$NON-NLS-1$
    }

    @Override
    protected void createPlatformProperties(Composite parent, FormToolkit toolkit) {
        if (isZosPackageDef()) {
            IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.package.zos.script"); //$NON-NLS-1$
            String zosScript = null;
            // Fall back to the default ISPF gateway location when no script is set, and store it in the definition
            if (property == null || property.getValue().trim().isEmpty()) {
                zosScript = Utils.getDefaultIspfGatewayLocation();
                // Writing the default at once means the working copy holds a script location even
                // if the field is never edited; postSave stores the saved text as the next
                // default.
                fBuildDefinitionWorkingCopy.setProperty("team.package.zos.script", zosScript); //$NON-NLS-1$
            } else {
                zosScript = property.getValue();
            }
            zosPackageScriptText = createLabeledText(parent, Messages.ZOS_PACKAGING_SCRIPT, zosScript);
            zosPackageScriptText.addModifyListener(getTextModifyListener("team.package.zos.script", zosPackageScriptText)); //$NON-NLS-1$

            // An information decoration on the checkbox's right is shown only while the control is
            // active; see addControlDecorator.
            deleteOutputsButton = toolkit.createButton(parent, Messages.PackagingConfigurationEditor_BUTTON_DELETEOUTPUTS, SWT.CHECK);
            TableWrapData buttonData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE);
            buttonData.colspan = 2;
            deleteOutputsButton.setLayoutData(buttonData);
            addControlDecorator(deleteOutputsButton, Messages.PackagingConfigurationEditor_BUTTON_DELETEOUTPUTS_DESC, SWT.RIGHT);
            IBuildProperty deleteProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.packaging.deleteObsoleteOutputs"); //$NON-NLS-1$
            // An absent or empty stored value shows unchecked; otherwise Boolean.parseBoolean
            // decides.
            if (deleteProperty == null || deleteProperty.getValue().isEmpty()) {
                deleteOutputsButton.setSelection(false);
            } else {
                deleteOutputsButton.setSelection(Boolean.parseBoolean(deleteProperty.getValue()));
            }

            // The listener calls setProperty when the property does not exist yet, and otherwise
            // calls setValue on the existing property.
            deleteOutputsButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    validate();
                    IBuildProperty buildProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.packaging.deleteObsoleteOutputs"); //$NON-NLS-1$
                    if (buildProperty == null) {
                        fBuildDefinitionWorkingCopy.setProperty("team.enterprise.packaging.deleteObsoleteOutputs", Boolean.toString(deleteOutputsButton.getSelection())); //$NON-NLS-1$
                    } else {
                        buildProperty.setValue(Boolean.toString(deleteOutputsButton.getSelection()));
                    }
                    setDirty(true);
                }
            });
        } else if (isIBMiPackageDef()) {
            // IBM i definitions get the intermediate save file library and the save file options
            // fields, and validateProperties checks both.
            IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.package.ibmi.intermediateSaveFileLibrary"); //$NON-NLS-1$
            ibmiSaveFileLibraryText = createLabeledText(parent, Messages.IBMI_PACKAGING_SAVEFILE_LIBRARY, property.getValue());
            ibmiSaveFileLibraryText.addModifyListener(getTextModifyListener("team.package.ibmi.intermediateSaveFileLibrary", ibmiSaveFileLibraryText)); //$NON-NLS-1$
            property = fBuildDefinitionWorkingCopy.getProperty("team.package.ibmi.savefileOptions"); //$NON-NLS-1$
            ibmiSaveFileOptionsText = createLabeledText(parent, Messages.IBMI_PACKAGING_SAVEFILE_OPTIONS, property.getValue());
            ibmiSaveFileOptionsText.addModifyListener(getTextModifyListener("team.package.ibmi.savefileOptions", ibmiSaveFileOptionsText)); //$NON-NLS-1$
        } else { // LUW
            // Any definition that is neither z/OS nor IBM i gets a single build root directory
            // field.
            IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.package.luw.buildRoot.dir"); //$NON-NLS-1$
            luwBuildRootDirText = createLabeledText(parent, Messages.LUW_PACKAGING_BUILD_ROOT_DIR, property.getValue());
            luwBuildRootDirText.addModifyListener(getTextModifyListener("team.package.luw.buildRoot.dir", luwBuildRootDirText)); //$NON-NLS-1$
        }
    }

    /**
     * Creates an information decoration that starts hidden and shows only between the control's
     * SWT.Activate and SWT.Deactivate events.
     */
    protected void addControlDecorator(Control targetControl, String descriptionText, int style) {
        ControlDecoration dec = new ControlDecoration(targetControl, style);
        if (targetControl instanceof Text)
            dec.setMarginWidth(2); // for text widgets, make sure the decoration has a bit of space
        dec.setDescriptionText(descriptionText);
        dec.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
        dec.hide();

        // Show the decoration only while the control is active
        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                if (event.type == SWT.Activate) {
                    dec.show();
                }
                if (event.type == SWT.Deactivate) {
                    dec.hide();
                }
            }
        };

        // One listener object handles both event types and branches on event.type.
        targetControl.addListener(SWT.Activate, listener);
        targetControl.addListener(SWT.Deactivate, listener);
    }

    /**
     * validate() runs first, then the trimmed text is written; clearing the generic-edit flag
     * comes after setProperty so getProperty(propertyID) finds the property just written. Example:
     * typing "  /u/pkg  " stores "/u/pkg".
     */
    protected ModifyListener getTextModifyListener(final String propertyID, final Text propertyWidget, final boolean forceNotEditable) {
        return new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validate();
                fBuildDefinitionWorkingCopy.setProperty(propertyID, propertyWidget.getText().trim());
                if (forceNotEditable) {
                    fBuildDefinitionWorkingCopy.getProperty(propertyID).setGenericEditAllowed(false);
                }
                setDirty(true);
            }
        };
    }

    @Override
    protected boolean validateProperties() {
        boolean isValid = true;

        // The package root is required whatever the platform.
        if (packageRootDirText.getText().trim().length() == 0) {
            addErrorMessageForRequiredField(packageRootDirText, Messages.PackagingConfigurationEditor_ERROR_PACKAGEROOTDIRMISSING, packageRootDirText);
            isValid = false;
        } else {
            removeMessage(packageRootDirText, packageRootDirText);
        }

        if (isIBMiPackageDef()) {
            // IBM i specific field validation
            removeMessage(ibmiSaveFileLibraryText, ibmiSaveFileLibraryText);
            removeMessage(restoreMappingComposite, restoreMappingComposite);
            removeMessage(ibmiSaveFileOptionsText, ibmiSaveFileOptionsText);
            // An empty library counts as missing. A value starting with ${ counts as a variable
            // and skips the name check; otherwise IBMiLibraryValidator decides.
            if (ibmiSaveFileLibraryText.getText().trim().length() == 0) {
                addErrorMessageForRequiredField(ibmiSaveFileLibraryText, Messages.IBMI_SAVEFILE_ERROR_MESSAGE, ibmiSaveFileLibraryText);
                isValid = false;
            } else if (!ibmiSaveFileLibraryText.getText().trim().startsWith("${") && !IBMiLibraryValidator.isValidLibraryName(ibmiSaveFileLibraryText.getText().trim())) { //$NON-NLS-1$
                addErrorMessageForRequiredField(ibmiSaveFileLibraryText, Messages.PackagingNonSequentialConfigurationEditor_SAVE_FILE_LIBARY_NAME_NOT_VALID, ibmiSaveFileLibraryText);
                isValid = false;
            }
            String saveFileOptions = ibmiSaveFileOptionsText.getText().trim();
            // Options must be one token without spaces, of the form TGTRLS(value). "TGTRLS(X)"
            // splits on the parentheses into ["TGTRLS", "X"] and passes. "TGTRLS()" yields only
            // ["TGTRLS"] because split drops trailing empty strings, and "TGTRLS(X) Y" has two
            // tokens, so both fail, as does an empty field.
            String[] optionTokens = saveFileOptions.split("[ ]"); //$NON-NLS-1$
            boolean saveFileOptionsValid = false;
            if (optionTokens.length == 1) {
                // Expect a single TGTRLS(...) option
                String[] nameParts = saveFileOptions.split("[()]"); // if there are parentheses, the array should have 2 entries //$NON-NLS-1$
                if (nameParts.length == 2 && nameParts[0].trim().toUpperCase().compareToIgnoreCase("TGTRLS") == 0) { //$NON-NLS-1$
                    saveFileOptionsValid = true;
                }
            }
            if (!saveFileOptionsValid) {
                addErrorMessageForRequiredField(ibmiSaveFileOptionsText, Messages.PackagingNonSequentialConfigurationEditor_SAVE_FILE_OPTIONS_NOT_VALID, ibmiSaveFileOptionsText);
                isValid = false;
            }
            // Any entry that isToContainerMissing() reports fails validation with the library
            // message.
            if (restoreMappingComposite.isToContainerMissing()) {
                addErrorMessageForRequiredField(restoreMappingComposite, Messages.PackagingNonSequentialConfigurationEditor_ERROR_VALIDATECONTAINERMAPPING_TOLIBRARY, restoreMappingComposite);
                isValid = false;
            }
        } else if (isZosPackageDef()) {
            // z/OS specific field validation
            if (zosPackageScriptText.getText().trim().length() == 0) {
                addErrorMessageForRequiredField(zosPackageScriptText, Messages.ZOS_SCRIPT_ERROR_MESSAGE, zosPackageScriptText);
                isValid = false;
            } else {
                removeMessage(zosPackageScriptText, zosPackageScriptText);
            }
            // Toolkit and component errors are cleared first, so turning off the type or
            // generation removes errors left from an earlier pass.
            removeMessage(ucdToolkitScriptText, ucdToolkitScriptText);
            removeMessage(ucdPackageComponentText, ucdPackageComponentText);
            if (isUcd) {
                removeMessage(restoreMappingComposite, restoreMappingComposite);
                // Validate ucd specific fields
                boolean isUcdGenerated = ucdPackageGeneration.getSelection();
                // Toolkit script and component are required only when the deployable type is on
                // and generation is selected; the restore mapping table is not checked in that
                // case.
                if (isUcdGenerated) {
                    String ucdTkString = ucdToolkitScriptText.getText();
                    if (ucdTkString == null || "".equals(ucdTkString.trim())) //$NON-NLS-1$
                    {
                        addErrorMessageForRequiredField(ucdToolkitScriptText, Messages.UCD_NO_TOOLKIT_SCRIPT_ERROR_MESSAGE, ucdToolkitScriptText);
                        isValid = false;
                    } else {
                        removeMessage(ucdToolkitScriptText, ucdToolkitScriptText);
                    }

                    String ucdComponentString = ucdPackageComponentText.getText();
                    // A blank component, after trimming, fails.
                    if (ucdComponentString != null && "".equals(ucdComponentString.trim())) //$NON-NLS-1$
                    {
                        addErrorMessageForRequiredField(ucdPackageComponentText, Messages.UCD_NO_COMPONENT_ERROR_MESSAGE, ucdPackageComponentText);
                        isValid = false;
                    } else {
                        removeMessage(ucdPackageComponentText, ucdPackageComponentText);
                    }
                }
            } else {
                // Without the deployable type, isToContainerMissing() is checked as on IBM i, but
                // with its own z/OS message.
                removeMessage(restoreMappingComposite, restoreMappingComposite);
                // Validate that the restore Mapping table is valid
                if (restoreMappingComposite.isToContainerMissing()) {
                    addErrorMessageForRequiredField(restoreMappingComposite, Messages.PackagingNonSequentialConfigurationEditor_ERROR_VALIDATECONTAINERMAPPING_TOPDS, restoreMappingComposite);
                    isValid = false;
                }
            }
        } else { // LUW
            // LUW specific field validation
            if (luwBuildRootDirText.getText().trim().length() == 0) {
                // Types other than z/OS and IBM i need only a non-blank build root.
                addErrorMessageForRequiredField(luwBuildRootDirText, Messages.LUW_BUILD_ROOT_ERROR_MESSAGE, luwBuildRootDirText);
                isValid = false;
            } else {
                removeMessage(luwBuildRootDirText, luwBuildRootDirText);
            }
        }
        
        // Applies only when the HFS root field exists. An empty HFS root is an error while the HFS
        // binaries include list is non-empty: with the list set and the root blank the check
        // fails, and with both blank it passes.
        if (hfsRootDirText != null) {
            String hfsShiplist = fBuildDefinitionWorkingCopy.getPropertyValue("team.package.common.include.hfs.binaries", ""); //$NON-NLS-1$ //$NON-NLS-2$
            if (hfsRootDirText.getText().trim().isEmpty() && !hfsShiplist.isEmpty()) {
                addErrorMessageForRequiredField(hfsRootDirText, Messages.PackagingNonSequentialConfigurationEditor_ERROR_NO_HFS_DIR, hfsRootDirText);
                isValid = false;
            } else {
                removeMessage(hfsRootDirText, hfsRootDirText);
            }
        }

        return isValid;
    }
    
    /**
     * Runs runQuery in a background job and merges its result into the restore mapping table; any
     * exception thrown ends the job with CANCEL_STATUS and no message is shown.
     */
    protected void runRestoreMappingQuery(String BuildDefUUID) {
        String jobName = Messages.PackagingNonSequentialConfigurationEditor_RUNNING_QUERY_JOB_NAME;
        Job job = new Job(jobName) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    List<RestoreMappingMember> members = runQuery(BuildDefUUID);
                    // Called from the job's worker thread, not the UI thread.
                    restoreMappingComposite.mergeRestoreMappingMembers(members);
                }
                catch (Exception e) {
                    return Status.CANCEL_STATUS;
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * Turns the linked build definition's outputs into restore mapping members with an empty
     * second value, keyed by build path so that duplicates collapse into one entry. The returned
     * list follows the Hashtable's order, not the query's.
     */
    protected List<RestoreMappingMember> runQuery(String BuildDefUUID) {
        Hashtable<String, RestoreMappingMember> restoreMappingMembers = new Hashtable<String, RestoreMappingMember>();
        try {
            // Needs fBuildDefinition to be set, because its origin supplies the repository whose
            // packaging client runs the query.
            IPackagingClient packagingClient = (IPackagingClient) ((ITeamRepository) fBuildDefinition.getOrigin()).getClientLibrary(IPackagingClient.class);
            Iterator<IDataRow> results = packagingClient.getAllOutputs(UUID.valueOf(BuildDefUUID), false);
            while (results.hasNext()) {
                IDataRow row = results.next();
                // Column 0 supplies the resource prefix and column 1 the build path.
                String resourcePrefix = row.getString(0);
                String buildPath = row.getString(1);
                // substring(27) and substring(37) skip exactly the two variable prefixes, which
                // are 27 and 37 characters long. Example: prefix "USER.APP" and path
                // "${teamz.scm.dataset.prefix}.LOAD" give "USER.APP.LOAD".
                if (buildPath.startsWith("${teamz.scm.dataset.prefix}")) { //$NON-NLS-1$
                    // Replace the dataset prefix variable with the resource prefix
                    buildPath = resourcePrefix + buildPath.substring(27);
                } else if (buildPath.startsWith("${team.enterprise.scm.resourcePrefix}")) { //$NON-NLS-1$
                    buildPath = resourcePrefix + buildPath.substring(37);
                }
                // z/OS paths are upper-cased before use as keys, so paths that differ only in case
                // merge into one entry.
                if (isZosPackageDefNonSeq() || isZosPackageDef()) {
                    buildPath = buildPath.toUpperCase();
                }
                // A later row with the same key replaces the earlier member.
                restoreMappingMembers.put(buildPath, new RestoreMappingMember(buildPath, "")); //$NON-NLS-1$
            }
            return new ArrayList<RestoreMappingMember>(restoreMappingMembers.values());
        }
        catch (Exception e) {
            // On any failure, the members gathered before the error are still returned.
            return new ArrayList<RestoreMappingMember>(restoreMappingMembers.values());
        }
    }

    /**
     * Opens the z/OS or IBM i selection dialog, scoped to the working copy's process area when
     * there is a working copy. OK applies the first selected definition through
     * setBuildDefinition, while cancel and other definition types change nothing.
     */
    protected SelectionListener getSelectzOSBuildDefinitionListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (isZosPackageDef()) { // ZPackage type use zOS definition dialog
                    zOSBuildDefinitionSelectionDialog dialog = new zOSBuildDefinitionSelectionDialog(fBuildDefinitionTitleHyperlink.getShell(),
                            fBuildDefinitionWorkingCopy != null ? fBuildDefinitionWorkingCopy.getProcessArea() : null);
                    if (dialog.open() == IDialogConstants.OK_ID) {
                        IBuildDefinition selectedBuildDef = dialog.getFirstSelectedBuildDefinition();
                        setBuildDefinition(selectedBuildDef);
                    }

                } else if (isIBMiPackageDef()) { // IBMi package type uses IBMi definition dialog
                    IBMiBuildDefinitionSelectionDialog dialog = new IBMiBuildDefinitionSelectionDialog(fBuildDefinitionTitleHyperlink.getShell(),
                            fBuildDefinitionWorkingCopy != null ? fBuildDefinitionWorkingCopy.getProcessArea() : null);
                    if (dialog.open() == IDialogConstants.OK_ID) {
                        IBuildDefinition selectedBuildDef = dialog.getFirstSelectedBuildDefinition();
                        setBuildDefinition(selectedBuildDef);
                    }
                }
            }
        };
    }

    /**
     * Called from background jobs; asyncExec moves the update to the UI thread, and the disposed
     * check covers an editor closed before the job finished.
     */
    protected void handleUpdateBuildDefinitionText(final String packageDefName, final boolean valid) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (fBuildDefinitionNameText.isDisposed())
                    return;
                setBuildDefinitionNameText(packageDefName, valid);
            }
        });
    }

    /**
     * Stores the UUID, fills an empty HFS root from the definition's
     * team.enterprise.build.hfs.outputdir, marks the editor dirty and shows the id. It then starts
     * the restore mapping query and validates. Setting hfsRootDirText fires its modify listener,
     * which also writes the HFS property.
     */
    protected void setBuildDefinition(IBuildDefinition buildDefinition) {
        fBuildDefinition = buildDefinition;
        fBuildDefinitionWorkingCopy.setProperty("team.package.common.buildDefinition.uuid", fBuildDefinition.getItemId().getUuidValue()); //$NON-NLS-1$
        // A non-empty HFS root is never overwritten, and a definition without the output directory
        // property leaves the field blank.
        if (hfsRootDirText != null && hfsRootDirText.getText().trim().isEmpty()) {
            String hfsRoot = fBuildDefinition.getPropertyValue("team.enterprise.build.hfs.outputdir", null); //$NON-NLS-1$
            if (hfsRoot != null) {
                hfsRootDirText.setText(hfsRoot);
            }
        }
        setDirty(true);
        setBuildDefinitionNameText(fBuildDefinition.getId(), true);
        runRestoreMappingQuery(fBuildDefinition.getItemId().getUuidValue());
        validate();
    }

    /**
     * workspaceSet enables the name field and is passed on to
     * setBuildDefinitionTitleHyperlinkEnablement; false disables both while a fetch is pending or
     * after it failed.
     */
    private void setBuildDefinitionNameText(String text, boolean workspaceSet) {
        fBuildDefinitionNameText.setText(text);
        fBuildDefinitionNameText.setEnabled(workspaceSet);
        setBuildDefinitionTitleHyperlinkEnablement(workspaceSet);
    }

    @Override
    protected String getConfigurationId() {
        return "com.ibm.team.enterprise.packaging"; //$NON-NLS-1$
    }

    /**
     * These getters only supply property keys; this page adds no application widgets itself,
     * because createApplicationProperties and createApplicationPropertySection are empty.
     */
    @Override
    protected String getApplicationDescriptionPropertyName() {
        return "team.package.common.applicationDescription"; //$NON-NLS-1$
    }

    @Override
    protected String getApplicationNamePropertyName() {
        return "team.package.common.applicationName"; //$NON-NLS-1$
    }

    @Override
    protected String getApplicationVersionPropertyName() {
        return "team.package.common.version"; //$NON-NLS-1$
    }

    @Override
    protected String getIsCompletePackagePropertyName() {
        return "team.package.common.isCompletePackage"; //$NON-NLS-1$
    }

    /**
     * Only z/OS and IBM i definitions get content: both branches build the same folder with a
     * package tab and an options tab, while any other type gets only the layout and the help
     * context.
     */
    @Override
    public void createContent(Composite parent, FormToolkit kit) {
        this.toolkit = kit;
        parent.setLayout(new TableWrapLayout());
        TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        parent.setLayoutData(data);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());

        // Common tabs
        if (isZosPackageDef()) {
            // The z/OS and IBM i branches build the folder with identical steps.
            tabFolder = new CTabFolder(parent, SWT.FLAT | SWT.TOP);
            this.toolkit.adapt(tabFolder, true, true);
            tabFolder.setLayout(new TableWrapLayout());
            tabFolder.setLayoutData(data);
            this.toolkit.paintBordersFor(tabFolder);
            this.toolkit.getColors().initializeSectionToolBarColors();
            Color selectedColor = this.toolkit.getColors().getColor(IFormColors.TB_BG);
            // Gradient from the toolbar background to the form background, covering 100 percent of
            // the tab; it is replaced with the plain widget background once the tabs exist.
            tabFolder.setSelectionBackground(new Color[] { selectedColor, toolkit.getColors().getBackground() }, new int[] { 100 }, true);
            // Records the chosen tab in tabFolderIndex, which the setSelection call below reads.
            tabFolder.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    tabFolderIndex = tabFolder.getSelectionIndex();
                }
            });

            // The tab items must exist before setSelection and before their controls are assigned.
            createTabs(toolkit);
            tabFolder.setSelection(tabFolderIndex);
            tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

            // Each tab's control is built with the tab folder as its parent, as
            // CTabItem.setControl requires.
            packageTab.setControl(createPackageTab(tabFolder, toolkit));
            publishTab.setControl(createOptionTab(tabFolder, toolkit));

        } else if (isIBMiPackageDef()) {
            // Same construction as the z/OS branch.
            tabFolder = new CTabFolder(parent, SWT.FLAT | SWT.TOP);
            this.toolkit.adapt(tabFolder, true, true);
            tabFolder.setLayout(new TableWrapLayout());
            tabFolder.setLayoutData(data);
            this.toolkit.paintBordersFor(tabFolder);
            this.toolkit.getColors().initializeSectionToolBarColors();
            Color selectedColor = this.toolkit.getColors().getColor(IFormColors.TB_BG);
            tabFolder.setSelectionBackground(new Color[] { selectedColor, toolkit.getColors().getBackground() }, new int[] { 100 }, true);
            tabFolder.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    tabFolderIndex = tabFolder.getSelectionIndex();
                }
            });

            createTabs(toolkit);

            tabFolder.setSelection(tabFolderIndex);
            tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

            packageTab.setControl(createPackageTab(tabFolder, toolkit));
            publishTab.setControl(createOptionTab(tabFolder, toolkit));

        }
    }

    /**
     * The package tab is created first, so index 0 is the package tab and index 1 the options tab.
     */
    private void createTabs(FormToolkit toolkit) {
        packageTab = createTab(toolkit, Messages.EnterpriseConfigurationEditorDependency_TAB_PACKAGE);
        packageTab.setImage(PackagingUIPlugin.getImage("icons/obj16/package_tab.gif")); //$NON-NLS-1$
        publishTab = createTab(toolkit, Messages.EnterpriseConfigurationEditorDependency_TAB_OPTIONS);
        publishTab.setImage(PackagingUIPlugin.getImage("icons/obj16/options.gif")); //$NON-NLS-1$
    }

    private CTabItem createTab(FormToolkit toolkit, String title) {
        CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setText(title);
        return item;
    }

    /**
     * Options tab: restore mapping, concurrent-safe, auto-clean and publish sections, stacked in
     * that order on a white background.
     */
    private Composite createOptionTab(Composite folderParent, FormToolkit toolkit) {
        Composite parent = new Composite(folderParent, SWT.NONE);
        parent.setLayout(new TableWrapLayout());
        TableWrapData data = new TableWrapData();
        data.grabHorizontal = true;
        parent.setLayoutData(data);
        parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        createRestoreMappingControlSection(parent, toolkit);
        createConcurrentSafePropertySection(parent, toolkit);
        createAutocleanPropertySection(parent, toolkit);
        createCommonPublishPropertySection(parent, toolkit);

        return parent;
    }

    /**
     * Package tab: the build definition section carries every package field, and the two calls
     * after it add nothing because both methods are empty here.
     */
    private Composite createPackageTab(Composite folderParent, FormToolkit toolkit) {
        Composite parent = new Composite(folderParent, SWT.NONE);
        parent.setLayout(new TableWrapLayout());
        TableWrapData data = new TableWrapData();
        data.grabHorizontal = true;
        parent.setLayoutData(data);
        parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        createBuildDefinitionSelectionSection(parent, toolkit);
        createExtensibleContributionSection(parent, toolkit);
        createApplicationPropertySection(parent, toolkit);

        return parent;
    }

    /**
     * The publish checkboxes sit in a section with a description but no title bar.
     */
    protected void createCommonPublishPropertySection(Composite parent, FormToolkit toolkit) {
        Section fPublishSection = toolkit.createSection(parent, Section.DESCRIPTION);
        fPublishSection.setDescription(Messages.PackagingConfigurationEditor_SECTION_PUBLISH_DESCRIPTION);
        fPublishSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        fPublishSection.setLayout(new TableWrapLayout());

        Composite fPublishPropertyComposite = toolkit.createComposite(fPublishSection);
        fPublishPropertyComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        fPublishPropertyComposite.setLayout(getTableWrapLayoutWithoutIndent());
        createPublishProperties(fPublishPropertyComposite, toolkit);
        fPublishSection.setClient(fPublishPropertyComposite);
    }

    /**
     * Auto-clean section with its own description, built like the publish section.
     */
    private void createAutocleanPropertySection(Composite parent, FormToolkit toolkit) {
        Section fAutocleanSection = toolkit.createSection(parent, Section.DESCRIPTION);
        fAutocleanSection.setDescription(Messages.PackagingNonSequentialConfigurationEditor_AUTO_CLEAN_DESCRIPTION);
        fAutocleanSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        fAutocleanSection.setLayout(new TableWrapLayout());

        Composite fAutocleanPropertyComposite = toolkit.createComposite(fAutocleanSection);
        fAutocleanPropertyComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        fAutocleanPropertyComposite.setLayout(getTableWrapLayoutWithoutIndent());
        createAutoCleanProperties(fAutocleanPropertyComposite, toolkit);
        fAutocleanSection.setClient(fAutocleanPropertyComposite);
    }

    /**
     * Untitled section holding only the concurrent-safe checkbox.
     */
    private void createConcurrentSafePropertySection(Composite parent, FormToolkit toolkit) {
        Section concurrentSafeSection = toolkit.createSection(parent, SWT.NONE);
        concurrentSafeSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        concurrentSafeSection.setLayout(new TableWrapLayout());

        Composite concurrentSafePropertyComposite = toolkit.createComposite(concurrentSafeSection);
        concurrentSafePropertyComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        concurrentSafePropertyComposite.setLayout(getTableWrapLayoutWithoutIndent());
        createConcurrentSafeProperty(concurrentSafePropertyComposite, toolkit);
        concurrentSafeSection.setClient(concurrentSafePropertyComposite);
    }
    
    /**
     * The composites hold their own reference to the working copy, so a new one must be forwarded;
     * the null checks cover calls made before the content exists.
     */
    @Override
    public void setWorkingCopy(IBuildDefinition definition) {
        super.setWorkingCopy(definition);
        // Pass the new working copy on to the composites
        if (restoreMappingComposite != null)
            restoreMappingComposite.setBuildDefinitionWorkingCopy(definition);
        if (includeShiplistComposite != null)
            includeShiplistComposite.setBuildDefinitionWorkingCopy(definition);
        if (excludeShiplistComposite != null)
            excludeShiplistComposite.setBuildDefinitionWorkingCopy(definition);
    }

    /**
     * Null for definitions that are neither z/OS nor IBM i.
     */
    public CTabFolder getTabFolder() {
        return tabFolder;
    }

    /**
     * Returns the options tab item, held in publishTab.
     */
    public CTabItem getOptionsTab() {
        return publishTab;
    }
    
    /**
     * Stores the saved script text as the default that createPlatformProperties uses when a z/OS
     * definition has no script; nothing is stored after a failed save or for other types.
     */
    public void postSave(boolean saveSucceeded) {
    	if (saveSucceeded && isZosPackageDef()) {
			// Remember the package script location as the default location
    		Utils.saveDefaultIspfGatewayLocation(zosPackageScriptText.getText());
    	}
	}
}
