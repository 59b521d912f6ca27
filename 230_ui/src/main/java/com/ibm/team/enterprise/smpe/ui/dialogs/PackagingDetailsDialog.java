/*
 * Edits one packaging detail through a dialog, working on a copy made in the constructor so the
 * caller's object stays untouched; the caller reads the result back through getDialogObject.
 * createDialogArea lays out one four-cell row per property, fills each widget from the copy, and
 * wires listeners that write every change straight into the copy. Clear buttons unset a property
 * and re-sync the widget with its listener detached, while browse buttons open a data set
 * selection dialog. okPressed checks the copy against naming, membership and Id-dependent rules,
 * marks failing rows through setItemMessage, and closes only when no rule fails. The file-data
 * rows exist only when includeFileData is set, so each use of them is behind that flag or a null
 * check.
 */
package com.ibm.team.enterprise.smpe.ui.dialogs;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItemClear;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItemClear;
import com.ibm.team.enterprise.common.ui.elements.DialogSpinnerItemClear;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemBandC;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemClear;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.cache.ICacheItem;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.Packaging;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingDetailLanguage;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.Id;
import com.ibm.team.enterprise.systemdefinition.common.model.Mcstype;
import com.ibm.team.enterprise.systemdefinition.common.model.Processor;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingDetail;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingProperties;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.NarrowTitleAreaDialog;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Dialog used to add or edit a Packaging Detail. A copy of the Packaging Detail is edited, so cancelling the dialog
 * leaves the original unchanged.
 */
@SuppressWarnings("restriction")
public class PackagingDetailsDialog extends NarrowTitleAreaDialog {

    /**
     * Minimum dialog width and height in pixels, passed to the superclass constructor by both
     * constructors.
     */
    private final static int MinimumDialogW = 324;
    private final static int MinimumDialogH = 150;

    /**
     * Width and height hints in pixels for the grid cells of each row; SWG_HEIGHT is used only by
     * combo rows, while checkbox rows use a fixed 22.
     */
    private final static int SWG_WIDTH_COMBO = 160;
    private final static int SWG_WIDTH_FIELD = 175;
    private final static int SWG_WIDTH_LABEL = 160;
    private final static int SWG_HEIGHT = 20;

    /**
     * Spinner bounds for the relfile override row: 0 to 999 in steps of 1, with at most 4 typed
     * characters. The minimum 0 means "no override": the listener stores the default constant for
     * it, and the spinner draws its text in the background colour so the field looks empty.
     */
    private final static int Relfile_Minimum = 0;
    private final static int Relfile_Maximum = 999;
    private final static int Relfile_Increment = 1;
    private final static int Relfile_TextLimit = 4;

    /**
     * Row labels read once from the message bundle when the class loads; each is passed to one
     * create call in createDialogArea.
     */
    private final static String binaryLabel = Messages.PackagingDetails_Dialog_Label_Binary;
    private final static String descriptionLabel = Messages.PackagingDetails_Dialog_Label_Description;
    private final static String distlibLabel = Messages.PackagingDetails_Dialog_Label_Distlib;
    private final static String distnameLabel = Messages.PackagingDetails_Dialog_Label_Distname;
    private final static String extensionLabel = Messages.PackagingDetails_Dialog_Label_Extension;
    private final static String fmidoverrideLabel = Messages.PackagingDetails_Dialog_Label_Fmidoverride;
    private final static String folderLabel = Messages.PackagingDetails_Dialog_Label_Folder;
    private final static String idLabel = Messages.PackagingDetails_Dialog_Label_Id;
    private final static String locationLabel = Messages.PackagingDetails_Dialog_Label_Location;
    private final static String nameLabel = Messages.PackagingDetails_Dialog_Label_Name;
    private final static String mcstypeLabel = Messages.PackagingDetails_Dialog_Label_Mcstype;
    private final static String processLabel = Messages.PackagingDetails_Dialog_Label_Process;
    private final static String relfileOverrideLabel = Messages.PackagingDetails_Dialog_Label_RelfileOverride;
    private final static String shipaliasLabel = Messages.PackagingDetails_Dialog_Label_Shipalias;
    private final static String syslibLabel = Messages.PackagingDetails_Dialog_Label_Syslib;

    /**
     * Flag that indicates if the name can be updated. Editing the name is only allowed for a
     * PackagingDetailLanguage or a new Packaging Detail.
     */
    private final boolean allowNameUpdate;

    /**
     * Flag that indicates if the dialog should include file information.
     */
    private final boolean includeFileData;

    /**
     * Owner shell for every help MessageBox opened from the rows.
     */
    private final Shell parentShell;
    /**
     * Repository and project area are passed to the data set selection dialog and to the
     * ItemCacheFactory lookups in getDatasetName.
     */
    private final ITeamRepository teamRepository;
    private final IProjectArea projectArea;
    /**
     * Used only by okPressed, to check that a typed extension or folder is known to this language
     * definition.
     */
    private final ILanguageDefinition languageDefinition;
    /**
     * Passed on unchanged to each DataSetDefinitionSelectionDialog.
     */
    private final ISystemDefinitionCache systemDefinitionCache;
    /**
     * The function combo shows packagingFunctionItems, while Packaging.getFunctionIndex and
     * getFunctionValue translate between combo index and value through packagingFunctions, so the
     * list and the labels must line up by index.
     */
    private final List<IFunctionDefinition> packagingFunctions;
    private final String[] packagingFunctionItems;
    /**
     * Working copy made by newCopy in the constructor; every listener writes into it, okPressed
     * validates it, and getDialogObject returns it.
     */
    private final IPackagingDetail packagingDetail;
    /**
     * Names the edited name may not equal; okPressed rejects an exact match found by
     * List.contains, so "Abc" and "abc" count as different names.
     */
    private final List<String> packagingDetailNames;
    private final String title;

    /**
     * Set at the start of createDialogArea; its shell owns the data set selection dialogs.
     */
    private Composite parent;
    /**
     * Row widgets, filled by createDialogArea. relfileOverrideItem, distnameItem and shipaliasItem
     * stay null when includeFileData is false.
     */
    private DialogTextItemBandC distlibItem;
    private DialogTextItemBandC locationItem;
    private DialogTextItemBandC syslibItem;
    private DialogButtonItemClear binaryItem;
    private DialogComboItemClear fmidoverrideItem;
    private DialogComboItemClear idItem;
    private DialogComboItemClear mcstypeItem;
    private DialogComboItemClear processItem;
    private DialogSpinnerItemClear relfileOverrideItem;
    private DialogTextItem nameItem;
    private DialogTextItemClear descriptionItem;
    private DialogTextItemClear distnameItem;
    private DialogTextItemClear extensionItem;
    private DialogTextItemClear folderItem;
    private DialogTextItemClear shipaliasItem;

    /**
     * Constructs a dialog used to add or edit a Packaging Detail. A copy of the given Packaging Detail is edited.
     * @param parentShell Parent Shell.
     * @param teamRepository Team Repository.
     * @param projectArea Project Area.
     * @param languageDefinition Language Definition.
     * @param systemDefinitionCache System Definition Cache.
     * @param packagingFunctions Packaging functions.
     * @param packagingFunctionItems Packaging function items.
     * @param packagingDetail Packaging Detail.
     * @param packagingDetailNames Original Packaging Detail names.
     * @param title Dialog title.
     */
    public PackagingDetailsDialog(Shell parentShell, ITeamRepository teamRepository, IProjectArea projectArea, ILanguageDefinition languageDefinition, ISystemDefinitionCache systemDefinitionCache, List<IFunctionDefinition> packagingFunctions, String[] packagingFunctionItems, IPackagingDetail packagingDetail, List<String> packagingDetailNames, String title) {
        super(parentShell, MinimumDialogW, MinimumDialogH);

        this.parentShell = parentShell;
        this.teamRepository = teamRepository;
        this.projectArea = projectArea;
        this.languageDefinition = languageDefinition;
        this.systemDefinitionCache = systemDefinitionCache;
        this.packagingFunctions = packagingFunctions;
        this.packagingFunctionItems = packagingFunctionItems;
        // All later edits go to this copy. The name rule below inspects the caller's object rather
        // than the copy.
        this.packagingDetail = packagingDetail.newCopy();
        this.packagingDetailNames = packagingDetailNames;
        this.title = title;
        // This constructor never builds or validates the relfile override, distname and shipalias
        // rows.
        this.includeFileData = false;

        // Name editing is allowed for a PackagingDetailLanguage instance or for any detail still
        // flagged as new; for any other detail, createDialogArea makes the name text read-only and
        // attaches no listener to it.
        if (packagingDetail instanceof PackagingDetailLanguage || packagingDetail.isNewItem()) {
            allowNameUpdate = true;
        }
        else {
            allowNameUpdate = false;
        }
    }

    /**
     * Constructs a dialog used to add or edit a Packaging Detail. A copy of the given Packaging Detail is edited.
     * @param parentShell Parent Shell.
     * @param teamRepository Team Repository.
     * @param projectArea Project Area.
     * @param languageDefinition Language Definition.
     * @param systemDefinitionCache System Definition Cache.
     * @param packagingFunctions Packaging functions.
     * @param packagingFunctionItems Packaging function items.
     * @param packagingDetail Packaging Detail.
     * @param packagingDetailNames Original Packaging Detail names.
     * @param title Dialog title.
     * @param includeFileData Include file data.
     */
    public PackagingDetailsDialog(Shell parentShell, ITeamRepository teamRepository, IProjectArea projectArea, ILanguageDefinition languageDefinition, ISystemDefinitionCache systemDefinitionCache, List<IFunctionDefinition> packagingFunctions, String[] packagingFunctionItems, IPackagingDetail packagingDetail, List<String> packagingDetailNames, String title, boolean includeFileData) {
        super(parentShell, MinimumDialogW, MinimumDialogH);

        this.parentShell = parentShell;
        this.teamRepository = teamRepository;
        this.projectArea = projectArea;
        this.languageDefinition = languageDefinition;
        this.systemDefinitionCache = systemDefinitionCache;
        this.packagingFunctions = packagingFunctions;
        this.packagingFunctionItems = packagingFunctionItems;
        this.packagingDetail = packagingDetail.newCopy();
        this.packagingDetailNames = packagingDetailNames;
        this.title = title;
        // Only difference from the other constructor: the caller decides whether the file-data
        // rows are built and validated.
        this.includeFileData = includeFileData;

        if (packagingDetail instanceof PackagingDetailLanguage || packagingDetail.isNewItem()) {
            allowNameUpdate = true;
        }
        else {
            allowNameUpdate = false;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        FormToolkit toolkit = new FormToolkit(Display.getDefault());

        toolkit.setBackground(null);

        // Stored so editDsDefLocation, editDsDefDistlib and editDsDefSyslib can parent their
        // selection dialogs on this shell.
        this.parent = parent;

        Composite composite = (Composite) super.createDialogArea(parent);

        // Each row takes exactly four grid cells: label, field, then a clear button, browse button
        // or placeholder. This is why each create method ends its row with placeholders where
        // needed; a row with fewer cells would shift every later row.
        composite.setLayout(new GridLayout(4, false));
        GridData gridData = new GridData(GridData.FILL_BOTH);

        gridData.horizontalSpan = 4;
        composite.setLayoutData(gridData);

        // setTitle and setMessage fill the title area; the shell caption is set separately in
        // configureShell.
        setTitle(title);
        setMessage(Messages.PackagingDetails_Dialog_Title_Message);

        // Editable rows go into itemComposite and the three data set rows into browseComposite
        // below it, each with its own four-column layout.
        Composite itemComposite = new Composite(composite, SWT.NONE);

        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 4;
        itemComposite.setLayoutData(gridData);

        GridLayout gridLayout = new GridLayout(4, false);

        gridLayout.marginTop = 5;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 8;
        gridLayout.verticalSpacing = 5;

        itemComposite.setLayout(gridLayout);

        // Each widget is filled from the copy here, before any listener is attached further down,
        // so these initial setText and select calls cannot fire a listener and write back into the
        // copy.
        nameItem = createTextItem(itemComposite, nameLabel, packagingDetail.getName());
        descriptionItem = createTextItemClear(itemComposite, descriptionLabel, packagingDetail.getDescription());
        // The Id combo index comes from Id.getIndex, and the listener maps the selected index back
        // through Id.getArray, so the label list and the value array share one order. The Mcstype
        // and Processor rows work the same way.
        idItem = createComboboxItem(itemComposite, idLabel, Id.getLabels(), Id.getIndex(packagingDetail.getId()));
        mcstypeItem = createComboboxItem(itemComposite, mcstypeLabel, Mcstype.getLabels(), Mcstype.getIndex(packagingDetail.getMcstype()));
        processItem = createComboboxItem(itemComposite, processLabel, Processor.getLabels(), Processor.getIndex(packagingDetail.getProcessor()));
        binaryItem = createCheckboxItem(itemComposite, binaryLabel, packagingDetail.isBinary());

        if (includeFileData) {
            // The relfile override row sits between the binary row and the function row, and is
            // built only when includeFileData is true.
            relfileOverrideItem = createSpinnerItemClear(itemComposite, relfileOverrideLabel, Relfile_Minimum, Relfile_Maximum, Relfile_Increment, Relfile_TextLimit, packagingDetail.getRelfileOverride());
        }

        // The stored function override is turned into a combo index through the function list; see
        // packagingFunctions.
        fmidoverrideItem = createComboboxItem(itemComposite, fmidoverrideLabel, packagingFunctionItems, Packaging.getFunctionIndex(this.packagingFunctions, packagingDetail.getFmidoverride()));
        extensionItem = createTextItemClear(itemComposite, extensionLabel, packagingDetail.getExtension());
        folderItem = createTextItemClear(itemComposite, folderLabel, packagingDetail.getFolder());

        if (includeFileData) {
            // The distname and shipalias rows appear only with file data, after the folder row.
            distnameItem = createTextItemClear(itemComposite, distnameLabel, packagingDetail.getDistname());
            shipaliasItem = createTextItemClear(itemComposite, shipaliasLabel, packagingDetail.getShipalias());

        }

        Composite browseComposite = new Composite(composite, SWT.NONE);

        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 4;
        browseComposite.setLayoutData(gridData);

        gridLayout = new GridLayout(4, false);
        // This bottom margin mirrors the top margin of itemComposite, so the two grids together
        // are framed by 5 pixels above and below.
        gridLayout.marginBottom = 5;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 8;
        gridLayout.verticalSpacing = 5;

        browseComposite.setLayout(gridLayout);

        // Data set rows show a name, not the handle. getDatasetName resolves it through caches or
        // a repository load, and returns an empty string when nothing is set.
        locationItem = createBrowseItem(browseComposite, locationLabel, getDatasetName(packagingDetail.getLocation()));
        distlibItem = createBrowseItem(browseComposite, distlibLabel, getDatasetName(packagingDetail.getDistlib()));
        syslibItem = createBrowseItem(browseComposite, syslibLabel, getDatasetName(packagingDetail.getSyslib()));

        // Listeners

        if (allowNameUpdate) {
            // Only an editable name gets a listener. Each keystroke stores the trimmed text and
            // clears any error mark left by a failed okPressed.
            nameItem.item.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent event) {
                    packagingDetail.setName(nameItem.item.getText().trim());
                    setItemMessage(nameItem.deco, null);
                }
            }
            );
        }
        else {
            // A read-only name has no listener, so the copy keeps its original name; okPressed
            // still checks it against packagingDetailNames.
            nameItem.item.setEditable(false);
        }

        // The listener is kept in mlnr so the clear button below can detach and reattach the same
        // instance.
        descriptionItem.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                packagingDetail.setDescription(descriptionItem.item.getText().trim());
                setItemMessage(descriptionItem.deco, null);
            }
        }
        ;
        descriptionItem.item.addModifyListener(descriptionItem.mlnr);
        descriptionItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Clear unsets the property, then writes the getter's result back into the text
                // with the listener detached. Without detaching, setText would fire modifyText,
                // which would call setDescription with that text and turn the unset property back
                // into a set one. Every clear button that has a stored listener follows this same
                // order.
                packagingDetail.unsetDescription();
                descriptionItem.item.removeModifyListener(descriptionItem.mlnr);
                descriptionItem.item.setText(packagingDetail.getDescription());
                descriptionItem.item.addModifyListener(descriptionItem.mlnr);
                setItemMessage(descriptionItem.deco, null);
            }
        }
        );

        idItem.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // The combo is read-only, so the selection index always refers to the label list,
                // and it picks the matching entry of Id.getArray. Example: selecting the third
                // label stores Id.getArray()[2].
                packagingDetail.setId(Id.getArray()[idItem.item.getSelectionIndex()]);
                setItemMessage(idItem.deco, null);
            }
        }
        ;
        idItem.item.addModifyListener(idItem.mlnr);
        idItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                packagingDetail.unsetId();
                idItem.item.removeModifyListener(idItem.mlnr);
                // After unsetId, the getter's value is turned back into an index, and the combo is
                // reselected with the listener off so no Id is written back.
                idItem.item.select(Id.getIndex(packagingDetail.getId()));
                idItem.item.addModifyListener(idItem.mlnr);
                setItemMessage(idItem.deco, null);
            }
        }
        );

        mcstypeItem.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // Same index-to-value mapping as the Id combo, through Mcstype.getArray.
                packagingDetail.setMcstype(Mcstype.getArray()[mcstypeItem.item.getSelectionIndex()]);
                setItemMessage(mcstypeItem.deco, null);
            }
        }
        ;
        mcstypeItem.item.addModifyListener(mcstypeItem.mlnr);
        mcstypeItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                packagingDetail.unsetMcstype();
                mcstypeItem.item.removeModifyListener(mcstypeItem.mlnr);
                mcstypeItem.item.select(Mcstype.getIndex(packagingDetail.getMcstype()));
                mcstypeItem.item.addModifyListener(mcstypeItem.mlnr);
                setItemMessage(mcstypeItem.deco, null);
            }
        }
        );

        processItem.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // Same index-to-value mapping, through Processor.getArray.
                packagingDetail.setProcessor(Processor.getArray()[processItem.item.getSelectionIndex()]);
                setItemMessage(processItem.deco, null);
            }
        }
        ;
        processItem.item.addModifyListener(processItem.mlnr);
        processItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                packagingDetail.unsetProcessor();
                processItem.item.removeModifyListener(processItem.mlnr);
                processItem.item.select(Processor.getIndex(packagingDetail.getProcessor()));
                processItem.item.addModifyListener(processItem.mlnr);
                setItemMessage(processItem.deco, null);
            }
        }
        );

        // The checkbox reports changes through a selection listener, kept in slnr so the clear
        // button can detach it like the other rows.
        binaryItem.slnr = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                packagingDetail.setBinary(binaryItem.item.getSelection());
                setItemMessage(binaryItem.deco, null);
            }
        }
        ;
        binaryItem.item.addSelectionListener(binaryItem.slnr);
        binaryItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // After unsetBinary, the checkbox shows whatever isBinary now returns, with slnr
                // detached so showing that value does not set the flag again.
                packagingDetail.unsetBinary();
                binaryItem.item.removeSelectionListener(binaryItem.slnr);
                binaryItem.item.setSelection(packagingDetail.isBinary());
                binaryItem.item.addSelectionListener(binaryItem.slnr);
                setItemMessage(binaryItem.deco, null);
            }
        }
        );

        if (includeFileData) {
            relfileOverrideItem.mlnr = new ModifyListener() {
                public void modifyText(ModifyEvent event) {
                    // Any positive spinner value is stored as it is; 0, the spinner minimum,
                    // stores IPackagingProperties.EDEFAULT_FILEDETAIL_RELFILEOVERRIDE instead.
                    // Example: typing 12 stores 12 and restores the visible text colour; stepping
                    // back to 0 stores the default constant and hides the text again.
                    if (relfileOverrideItem.item.getSelection() > 0) {
                        packagingDetail.setRelfileOverride(relfileOverrideItem.item.getSelection());
                    }
                    else {
                        packagingDetail.setRelfileOverride(IPackagingProperties.EDEFAULT_FILEDETAIL_RELFILEOVERRIDE);
                    }

                    // Recolours after each change, since the hidden-text look depends on the
                    // current value.
                    setRelfileOverrideItemForeGround();
                    setItemMessage(relfileOverrideItem.deco, null);
                }
            }
            ;
            relfileOverrideItem.item.addModifyListener(relfileOverrideItem.mlnr);
            relfileOverrideItem.clear.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Clear stores the default constant directly instead of calling an unset
                    // method. It then resets the spinner to 0 with mlnr detached and hides the 0
                    // by recolouring.
                    packagingDetail.setRelfileOverride(IPackagingProperties.EDEFAULT_FILEDETAIL_RELFILEOVERRIDE);
                    relfileOverrideItem.item.removeModifyListener(relfileOverrideItem.mlnr);
                    relfileOverrideItem.item.setSelection(0);
                    relfileOverrideItem.item.addModifyListener(relfileOverrideItem.mlnr);
                    setRelfileOverrideItemForeGround();
                    setItemMessage(relfileOverrideItem.deco, null);
                }
            }
            );
        }

        fmidoverrideItem.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // Packaging.getFunctionValue turns the combo index back into a function value, the
                // reverse of the getFunctionIndex call used to fill and reselect this combo.
                packagingDetail.setFmidoverride(Packaging.getFunctionValue(packagingFunctions, fmidoverrideItem.item.getSelectionIndex()));
                setItemMessage(fmidoverrideItem.deco, null);
            }
        }
        ;
        fmidoverrideItem.item.addModifyListener(fmidoverrideItem.mlnr);
        fmidoverrideItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                packagingDetail.unsetFmidoverride();
                fmidoverrideItem.item.removeModifyListener(fmidoverrideItem.mlnr);
                fmidoverrideItem.item.select(Packaging.getFunctionIndex(packagingFunctions, packagingDetail.getFmidoverride()));
                fmidoverrideItem.item.addModifyListener(fmidoverrideItem.mlnr);
                setItemMessage(fmidoverrideItem.deco, null);
            }
        }
        );

        extensionItem.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // The extension is stored trimmed on every keystroke; okPressed later checks it
                // for commas and against the language definition.
                packagingDetail.setExtension(extensionItem.item.getText().trim());
                setItemMessage(extensionItem.deco, null);
            }
        }
        ;
        extensionItem.item.addModifyListener(extensionItem.mlnr);
        extensionItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                packagingDetail.unsetExtension();
                extensionItem.item.removeModifyListener(extensionItem.mlnr);
                extensionItem.item.setText(packagingDetail.getExtension());
                extensionItem.item.addModifyListener(extensionItem.mlnr);
                setItemMessage(extensionItem.deco, null);
            }
        }
        );

        folderItem.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // The folder is stored trimmed, like the extension, and gets the same comma and
                // language-definition checks in okPressed.
                packagingDetail.setFolder(folderItem.item.getText().trim());
                setItemMessage(folderItem.deco, null);
            }
        }
        ;
        folderItem.item.addModifyListener(folderItem.mlnr);
        folderItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                packagingDetail.unsetFolder();
                folderItem.item.removeModifyListener(folderItem.mlnr);
                folderItem.item.setText(packagingDetail.getFolder());
                folderItem.item.addModifyListener(folderItem.mlnr);
                setItemMessage(folderItem.deco, null);
            }
        }
        );

        if (includeFileData) {
            distnameItem.mlnr = new ModifyListener() {
                public void modifyText(ModifyEvent event) {
                    // Distname is stored trimmed; okPressed checks it as a member name when it is
                    // nonblank.
                    packagingDetail.setDistname(distnameItem.item.getText().trim());
                    setItemMessage(distnameItem.deco, null);
                }
            }
            ;
            distnameItem.item.addModifyListener(distnameItem.mlnr);
            distnameItem.clear.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    packagingDetail.unsetDistname();
                    distnameItem.item.removeModifyListener(distnameItem.mlnr);
                    distnameItem.item.setText(packagingDetail.getDistname());
                    distnameItem.item.addModifyListener(distnameItem.mlnr);
                    setItemMessage(distnameItem.deco, null);
                }
            }
            );
        }

        if (includeFileData) {
            shipaliasItem.mlnr = new ModifyListener() {
                public void modifyText(ModifyEvent event) {
                    // Shipalias follows the same pattern as distname.
                    packagingDetail.setShipalias(shipaliasItem.item.getText().trim());
                    setItemMessage(shipaliasItem.deco, null);
                }
            }
            ;
            shipaliasItem.item.addModifyListener(shipaliasItem.mlnr);
            shipaliasItem.clear.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    packagingDetail.unsetShipalias();
                    shipaliasItem.item.removeModifyListener(shipaliasItem.mlnr);
                    shipaliasItem.item.setText(packagingDetail.getShipalias());
                    shipaliasItem.item.addModifyListener(shipaliasItem.mlnr);
                    setItemMessage(shipaliasItem.deco, null);
                }
            }
            );
        }

        locationItem.browse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Browse opens the selection dialog, and editDsDefLocation itself writes the copy
                // and the text. The error mark is cleared here whether or not a data set was
                // picked.
                editDsDefLocation();
                setItemMessage(locationItem.deco, null);
            }
        }
        );
        locationItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The data set text has no modify listener, so clear can set it directly: it
                // unsets location, then shows the resolved name of whatever getLocation now
                // returns, which is an empty string for null.
                packagingDetail.unsetLocation();
                locationItem.item.setText(getDatasetName(packagingDetail.getLocation()));
                setItemMessage(locationItem.deco, null);
            }
        }
        );
        distlibItem.browse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Same browse flow, for the distlib data set.
                editDsDefDistlib();
                setItemMessage(distlibItem.deco, null);
            }
        }
        );
        distlibItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Same clear flow, for distlib.
                packagingDetail.unsetDistlib();
                distlibItem.item.setText(getDatasetName(packagingDetail.getDistlib()));
                setItemMessage(distlibItem.deco, null);
            }
        }
        );
        syslibItem.browse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Same browse flow, for the syslib data set.
                editDsDefSyslib();
                setItemMessage(syslibItem.deco, null);
            }
        }
        );
        syslibItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Same clear flow, for syslib.
                packagingDetail.unsetSyslib();
                syslibItem.item.setText(getDatasetName(packagingDetail.getSyslib()));
                setItemMessage(syslibItem.deco, null);
            }
        }
        );

        // @formatter:off

        nameItem.item.addHelpListener(new HelpListener() {
            // A help request on the focused control opens an OK-only question box owned by
            // parentShell, showing the row's help label and text. Every help listener below
            // follows this pattern.
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Name);
                helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Name);
                helpDialog.open();
            }
        });

        descriptionItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Description);
                helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Description);
                helpDialog.open();
            }
        });

        idItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Id);
                helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Id);
                helpDialog.open();
            }
        });

        mcstypeItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                // The Mcstype row uses the Parttype help strings.
                helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Parttype);
                helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Parttype);
                helpDialog.open();
            }
        });

        processItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Process);
                helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Process);
                helpDialog.open();
            }
        });

        binaryItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Binary);
                helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Binary);
                helpDialog.open();
            }
        });

        if (includeFileData) {
            // Help listeners for file-data rows are added only when those rows exist.
            relfileOverrideItem.item.addHelpListener(new HelpListener() {
                public void helpRequested(HelpEvent event) {
                    MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                    helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_RelfileOverride);
                    helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_RelfileOverride);
                    helpDialog.open();
                }
            });
        }

        fmidoverrideItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Fmidoverride);
                helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Fmidoverride);
                helpDialog.open();
            }
        });

        extensionItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Extension);
                helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Extension);
                helpDialog.open();
            }
        });

        folderItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Folder);
                helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Folder);
                helpDialog.open();
            }
        });

        if (includeFileData) {
            distnameItem.item.addHelpListener(new HelpListener() {
                public void helpRequested(HelpEvent event) {
                    MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                    helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Distname);
                    helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Distname);
                    helpDialog.open();
                }
            });

            shipaliasItem.item.addHelpListener(new HelpListener() {
                public void helpRequested(HelpEvent event) {
                    MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                    helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Shipalias);
                    helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Shipalias);
                    helpDialog.open();
                }
            });
        }

        locationItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Location);
                helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Location);
                helpDialog.open();
            }
        });

        distlibItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Distlib);
                helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Distlib);
                helpDialog.open();
            }
        });

        syslibItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent event) {
                MessageBox helpDialog = new MessageBox(parentShell, SWT.OK | SWT.ICON_QUESTION);

                helpDialog.setText(Messages.PackagingDetails_Dialog_HelpLbl_Syslib);
                helpDialog.setMessage(Messages.PackagingDetails_Dialog_HelpTxt_Syslib);
                helpDialog.open();
            }
        });

        // @formatter:on

        applyDialogFont(itemComposite);

        // Returns the outer composite from super.createDialogArea, which holds both row grids.
        return composite;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell) {

        super.configureShell(shell);

        // The shell caption is the fixed dialog title from messages, while the title passed to the
        // constructor goes to the title area in createDialogArea.
        shell.setText(Messages.PackagingDetails_Dialog_Title);
    }

    /**
     * Creates a dialog item with a browse button and a clear button.
     * @param label Label.
     * @param value Value.
     * @return Dialog text item. The item is read-only.
     */
    protected DialogTextItemBandC createBrowseItem(Composite composite, String label, String value) {
        // Builds a label, read-only text, browse button and clear button, which fills all four
        // grid columns, so no placeholder is needed.
        DialogTextItemBandC dialogItem = new DialogTextItemBandC();

        // Label

        dialogItem.label = new Label(composite, SWT.NONE);
        dialogItem.label.setText(label);
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_LABEL, SWT.DEFAULT).align(SWT.BEGINNING, SWT.CENTER).applyTo(dialogItem.label);

        // Item

        dialogItem.item = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
        dialogItem.item.setText(value);
        // The text cannot be typed into; it changes only through the browse and clear listeners,
        // and it is given the white system background.
        dialogItem.item.setEditable(false);
        dialogItem.item.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_FIELD, SWT.DEFAULT).applyTo(dialogItem.item);

        // Browse

        dialogItem.browse = new Button(composite, SWT.PUSH | SWT.FLAT);
        dialogItem.browse.setText(DialogTextItemBandC.BrowseLabel);
        // The browse and clear buttons get their height hint from computeSize(10, 10) rather than
        // a fixed number.
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT, dialogItem.browse.computeSize(10, 10).y).applyTo(dialogItem.browse);

        // Clear

        dialogItem.clear = new Button(composite, SWT.PUSH | SWT.FLAT);
        dialogItem.clear.setImage(DialogTextItemBandC.ClearImage);
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT, dialogItem.clear.computeSize(10, 10).y).applyTo(dialogItem.clear);

        // Decoration

        dialogItem.deco = new ControlDecoration(dialogItem.item, SWT.LEFT | SWT.TOP, composite);

        return dialogItem;
    }

    /**
     * Creates a dialog check box item with a clear button.
     * @param itemLabel Item label.
     * @param value Item value.
     * @return Dialog button item.
     */
    protected DialogButtonItemClear createCheckboxItem(Composite composite, String itemLabel, Boolean value) {
        // Builds a label, checkbox, clear button and one placeholder for the fourth column.
        DialogButtonItemClear dialogItem = new DialogButtonItemClear();

        // Label

        dialogItem.label = new Label(composite, SWT.NONE);
        dialogItem.label.setText(itemLabel);
        // The label, checkbox and clear button share a fixed 22-pixel height hint; the checkbox
        // also takes the label width.
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_LABEL, 22).applyTo(dialogItem.label);

        // Item

        dialogItem.item = new Button(composite, SWT.CHECK | SWT.FLAT);
        // value is unboxed here, so a null Boolean throws a NullPointerException; createDialogArea
        // passes isBinary of the copy.
        dialogItem.item.setSelection(value.booleanValue());
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_LABEL, 22).applyTo(dialogItem.item);

        // Clear

        dialogItem.clear = new Button(composite, SWT.PUSH | SWT.FLAT);
        dialogItem.clear.setImage(IDialogItem.ClearImage);
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 22).applyTo(dialogItem.clear);

        // Placeholder

        GridTools.createPlaceholder(composite);

        // Decoration

        dialogItem.deco = new ControlDecoration(dialogItem.item, SWT.LEFT | SWT.TOP, composite);

        return dialogItem;
    }

    /**
     * Creates a dialog combo box item with a clear button.
     * @param itemLabel Item label.
     * @param items Items.
     * @param index Selected index.
     * @return Dialog combo box item.
     */
    protected DialogComboItemClear createComboboxItem(Composite composite, String itemLabel, String[] items, Integer index) {
        // Builds a label, read-only combo, clear button and one placeholder.
        DialogComboItemClear dialogItem = new DialogComboItemClear();

        // Label

        dialogItem.label = new Label(composite, SWT.NONE);
        dialogItem.label.setText(itemLabel);
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_LABEL, SWG_HEIGHT).align(SWT.BEGINNING, SWT.CENTER).applyTo(dialogItem.label);

        // Item

        dialogItem.item = new Combo(composite, SWT.READ_ONLY);
        // SWT.READ_ONLY limits the user to the listed labels, which the listeners rely on when
        // indexing the value arrays.
        dialogItem.item.setItems(items);
        // index is unboxed, so null throws. An out-of-range index such as -1 leaves no item
        // selected, since SWT Combo.select ignores indices outside the list.
        dialogItem.item.select(index);
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_COMBO, SWG_HEIGHT).applyTo(dialogItem.item);

        // Clear

        dialogItem.clear = new Button(composite, SWT.PUSH | SWT.FLAT);
        dialogItem.clear.setImage(IDialogItem.ClearImage);
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT, dialogItem.clear.computeSize(10, 10).y).applyTo(dialogItem.clear);

        // Placeholder

        GridTools.createPlaceholder(composite);

        // Decoration

        dialogItem.deco = new ControlDecoration(dialogItem.item, SWT.LEFT | SWT.TOP, composite);

        return dialogItem;
    }

    /**
     * Creates a dialog spinner item with a clear button. When the value equals the minimum, the text is hidden.
     * @param label Label.
     * @param minimum Minimum value.
     * @param maximum Maximum value.
     * @param increment Increment value.
     * @param textLimit Text limit.
     * @param value Value.
     * @return Dialog spinner item.
     */
    protected DialogSpinnerItemClear createSpinnerItemClear(Composite composite, String label, int minimum, int maximum, int increment, Integer textLimit, Integer value) {
        // Builds a label, spinner, clear button and one placeholder.
        DialogSpinnerItemClear dialogItem = new DialogSpinnerItemClear();

        // Label

        dialogItem.label = new Label(composite, SWT.NONE);
        dialogItem.label.setText(label);
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_LABEL, SWT.DEFAULT).applyTo(dialogItem.label);

        // Item

        dialogItem.item = new Spinner(composite, SWT.BORDER);
        // The minimum is set before the maximum and increment, and the selection is set only when
        // value is non-null; a null value leaves the spinner at its starting selection.
        dialogItem.item.setMinimum(minimum);
        dialogItem.item.setMaximum(maximum);
        dialogItem.item.setIncrement(increment);

        if (value != null) {
            dialogItem.item.setSelection(value);
        }

        // A null textLimit leaves the spinner's default text limit.
        if (textLimit != null) {
            dialogItem.item.setTextLimit(textLimit);
        }

        // A value at the minimum is hidden by drawing the text in the background colour. Example
        // with the relfile bounds: a null value or 0 gives selection 0, equal to minimum 0, so the
        // field looks empty; setRelfileOverrideItemForeGround keeps this look up to date later.
        if (dialogItem.item.getSelection() == minimum) {
            dialogItem.item.setForeground(dialogItem.item.getBackground());
        }

        // Clear

        dialogItem.clear = new Button(composite, SWT.PUSH | SWT.FLAT);
        dialogItem.clear.setImage(IDialogItem.ClearImage);
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT, dialogItem.clear.computeSize(10, 10).y).applyTo(dialogItem.clear);

        // Placeholder

        GridTools.createPlaceholder(composite);

        // Decoration

        dialogItem.deco = new ControlDecoration(dialogItem.item, SWT.LEFT | SWT.TOP, composite);

        return dialogItem;
    }

    /**
     * Creates a dialog text item.
     * @param label Label.
     * @param value Value.
     * @return Dialog text item.
     */
    protected DialogTextItem createTextItem(Composite composite, String label, String value) {
        // Builds a label, text and two placeholders, filling four columns without a clear button;
        // used for the name row.
        DialogTextItem dialogItem = new DialogTextItem();

        // Label

        dialogItem.label = new Label(composite, SWT.NONE);
        dialogItem.label.setText(label);
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_LABEL, SWT.DEFAULT).applyTo(dialogItem.label);

        // Item

        dialogItem.item = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
        // SWT Text.setText rejects null, so the value goes through Verification.toNonNull first.
        dialogItem.item.setText(Verification.toNonNull(value));
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_FIELD, SWT.DEFAULT).applyTo(dialogItem.item);

        // Placeholder

        GridTools.createPlaceholder(composite);
        GridTools.createPlaceholder(composite);

        // Decoration

        dialogItem.deco = new ControlDecoration(dialogItem.item, SWT.LEFT | SWT.TOP, composite);

        return dialogItem;
    }

    /**
     * Creates a dialog text item with a clear button.
     * @param label Label.
     * @param value Value.
     * @return Dialog text item.
     */
    protected DialogTextItemClear createTextItemClear(Composite composite, String label, String value) {
        // Builds a label, text, clear button and one placeholder.
        DialogTextItemClear dialogItem = new DialogTextItemClear();

        // Label

        dialogItem.label = new Label(composite, SWT.NONE);
        dialogItem.label.setText(label);
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_LABEL, SWT.DEFAULT).applyTo(dialogItem.label);

        // Item

        dialogItem.item = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
        // Same null guard as in createTextItem.
        dialogItem.item.setText(Verification.toNonNull(value));
        GridDataFactory.fillDefaults().hint(SWG_WIDTH_FIELD, SWT.DEFAULT).applyTo(dialogItem.item);

        // Clear

        dialogItem.clear = new Button(composite, SWT.PUSH | SWT.FLAT);
        dialogItem.clear.setImage(IDialogItem.ClearImage);
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT, dialogItem.clear.computeSize(10, 10).y).applyTo(dialogItem.clear);

        // Placeholder

        GridTools.createPlaceholder(composite);

        // Decoration

        dialogItem.deco = new ControlDecoration(dialogItem.item, SWT.LEFT | SWT.TOP, composite);

        return dialogItem;
    }

    /**
     * Selects a DISTLIB data set definition.
     */
    private void editDsDefDistlib() {
        // Opens the data set selection dialog with the filter from getDataSetDefFilter. On OK, a
        // non-null selection replaces distlib in the copy; the text is then refreshed from the
        // copy in either case, so OK without a selection just shows the current value again. Any
        // other return code changes nothing.
        try {
            // The remaining arguments are the same in all three editDsDef methods.
            DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(parent.getShell(), teamRepository, projectArea, getDataSetDefFilter(), Messages.PackagingDetails_Dialog_HelpDlg_DsDef, new ArrayList<Integer>(2) {
                private static final long serialVersionUID = 1L;

                {
                    add(Integer.valueOf(0));
                    add(Integer.valueOf(1));
                }
            }
            , true, systemDefinitionCache);

            if (dialog.open() == Dialog.OK) {
                IResourceDefinitionHandle dsdef = dialog.getSelectedDataDefinition();

                if (dsdef != null) {
                    // The selection comes back as a resource definition handle and is cast to a
                    // data set handle for the setter.
                    packagingDetail.setDistlib((IDataSetDefinitionHandle) dsdef);
                }

                distlibItem.item.setText(getDatasetName(packagingDetail.getDistlib()));
            }
        }
        catch (TeamRepositoryException e1) {
        }
    }

    /**
     * Selects a LOCATION data set definition.
     */
    private void editDsDefLocation() {
        // Same flow as editDsDefDistlib, but for the location data set.
        try {
            DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(parent.getShell(), teamRepository, projectArea, getDataSetDefFilter(), Messages.PackagingDetails_Dialog_HelpDlg_DsDef, new ArrayList<Integer>(2) {
                private static final long serialVersionUID = 1L;

                {
                    add(Integer.valueOf(0));
                    add(Integer.valueOf(1));
                }
            }
            , true, systemDefinitionCache);

            if (dialog.open() == Dialog.OK) {
                IResourceDefinitionHandle dsdef = dialog.getSelectedDataDefinition();

                if (dsdef != null) {
                    packagingDetail.setLocation((IDataSetDefinitionHandle) dsdef);
                }

                locationItem.item.setText(getDatasetName(packagingDetail.getLocation()));
            }
        }
        catch (TeamRepositoryException e1) {
        }
    }

    /**
     * Selects an SYSLIB data set definition.
     */
    private void editDsDefSyslib() {
        // Same flow as editDsDefDistlib, but for the syslib data set.
        try {
            DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(parent.getShell(), teamRepository, projectArea, getDataSetDefFilter(), Messages.PackagingDetails_Dialog_HelpDlg_DsDef, new ArrayList<Integer>(2) {
                private static final long serialVersionUID = 1L;

                {
                    add(Integer.valueOf(0));
                    add(Integer.valueOf(1));
                }
            }
            , true, systemDefinitionCache);

            if (dialog.open() == Dialog.OK) {
                IResourceDefinitionHandle dsdef = dialog.getSelectedDataDefinition();

                if (dsdef != null) {
                    packagingDetail.setSyslib((IDataSetDefinitionHandle) dsdef);
                }

                syslibItem.item.setText(getDatasetName(packagingDetail.getSyslib()));
            }
        }
        catch (TeamRepositoryException e1) {
        }
    }

    /**
     * Creates a filter that excludes data set definitions with usage type 2 or 3.
     * @return Filter.
     */
    private ViewerFilter getDataSetDefFilter() {
        return new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                // Anything that is not an IDataSetDefinition is kept, so only data set definitions
                // can be filtered out.
                if (!(element instanceof IDataSetDefinition)) {
                    return true;
                }

                IDataSetDefinition dsd = (IDataSetDefinition) element;

                if (dsd.getUsageType() == 2) {
                    return false;
                }

                if (dsd.getUsageType() == 3) {
                    return false;
                }

                return true;
            }

        };
    }

    /**
     * Returns the name for a data set definition.
     * @param dataSetDefinitionHandle Data set definition handle.
     * @return Name.
     */
    private String getDatasetName(IDataSetDefinitionHandle dataSetDefinitionHandle) {
        // No handle means no name: returns an empty string, which the browse rows show as an empty
        // field.
        if (!Verification.isNonNull(dataSetDefinitionHandle)) {
            return "";
        }

        // The name is looked up by the handle's UUID string in up to four steps: the system
        // definition handle cache, the data set cache, a format check, and a repository load
        // through ItemCacheFactory.addDataset. Each earlier hit returns at once, so the repository
        // is contacted only when both caches miss.
        String uuid = dataSetDefinitionHandle.getItemId().getUuidValue();

        // Try and retrieve using System Definition cache

        ICacheItem<ISystemDefinitionHandle> datasetHandleCacheItem = ItemCacheFactory.getDatasetHandle(teamRepository, projectArea);

        if (datasetHandleCacheItem != null && datasetHandleCacheItem.containsUuid(uuid)) {
            // Entries found in this cache are cast to ISystemDefinition to read the name.
            return ((ISystemDefinition) datasetHandleCacheItem.getUuid(uuid)).getName();
        }

        // Try and retrieve using data set cache

        ICacheItem<IResourceDefinition> datasetCacheItem = ItemCacheFactory.getDataset(teamRepository, projectArea);

        if (datasetCacheItem != null && datasetCacheItem.containsUuid(uuid)) {
            return ((IResourceDefinition) datasetCacheItem.getUuid(uuid)).getName();
        }

        // Try and retrieve using direct load

        try {
            // A malformed UUID string makes UUID.valueOf throw; the row then shows the
            // invalid-item message and no load is attempted.
            UUID.valueOf(uuid);
        }
        catch (Exception e) {
            return Messages.PackagingDetails_LabelProvider_Error_Invalid;
        }

        try {
            // addDataset loads the definition by UUID; its name is returned when it is found.
            IResourceDefinition resourceDefinition = ItemCacheFactory.addDataset(teamRepository, projectArea, uuid);

            if (resourceDefinition == null) {
                // No definition exists for this UUID, so the raw UUID string is shown instead of a
                // name.
                return uuid;
            }

            return resourceDefinition.getName();
        }
        catch (TeamRepositoryException e) {

            // A repository failure is printed and, like a missing item, falls back to showing the
            // UUID string.
            e.printStackTrace();

            return uuid;
        }
    }

    /**
     * Returns the Packaging Detail.
     * @return Packaging Detail.
     */
    public final IPackagingDetail getDialogObject() {
        // The copy is updated on every widget change, not only on OK, so after a cancel it still
        // holds the abandoned edits; callers should read it only when open returned OK.
        return packagingDetail;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        // Every check runs even after one fails, so all failing rows are marked at once; each
        // check either sets an error on a row's decoration or clears it. Only when ok is still
        // true does super.okPressed close the dialog.
        boolean ok = true;

        // The name must be nonblank and must not exactly equal any entry of packagingDetailNames.
        // Example: with names "A" and "B", typing "B" gives the original-name error, and typing
        // only spaces is trimmed to blank and gives the required error.
        if (!Verification.isNonBlank(packagingDetail.getName())) {
            setItemMessage(nameItem.deco, Messages.PackagingDetails_Dialog_Error_Required_Name);
            ok = false;
        }
        else if (packagingDetailNames.contains(packagingDetail.getName())) {
            setItemMessage(nameItem.deco, Messages.PackagingDetails_Dialog_Error_Original_Name);
            ok = false;
        }
        else {
            setItemMessage(nameItem.deco, null);
        }

        // An Id is required; a null Id marks the Id row.
        if (!Verification.isNonNull(packagingDetail.getId())) {
            setItemMessage(idItem.deco, Messages.PackagingDetails_Dialog_Error_Required_Id);
            ok = false;
        }
        else {
            setItemMessage(idItem.deco, null);
        }

        // A set extension is rejected if it contains a comma, and otherwise if
        // Packaging.containsExtension does not find it in the language definition. The comma check
        // runs first, so "a,b" gives the not-valid message, not the not-found one.
        if (packagingDetail.hasExtension()) {
            if (packagingDetail.getExtension().contains(",")) {
                setItemMessage(extensionItem.deco, Messages.PackagingDetails_Dialog_Error_NotValid_Extension);
                ok = false;
            }
            else if (!Packaging.containsExtension(languageDefinition, packagingDetail.getExtension())) {
                setItemMessage(extensionItem.deco, Messages.PackagingDetails_Dialog_Error_NotFound_Extension);
                ok = false;
            }
        }
        else {
            setItemMessage(extensionItem.deco, null);
        }

        // The folder follows the same two-step rule as the extension, using
        // Packaging.containsFolder.
        if (packagingDetail.hasFolder()) {
            if (packagingDetail.getFolder().contains(",")) {
                setItemMessage(folderItem.deco, Messages.PackagingDetails_Dialog_Error_NotValid_Folder);
                ok = false;
            }
            else if (!Packaging.containsFolder(languageDefinition, packagingDetail.getFolder())) {
                setItemMessage(folderItem.deco, Messages.PackagingDetails_Dialog_Error_NotFound_Folder);
                ok = false;
            }
        }
        else {
            setItemMessage(folderItem.deco, null);
        }

        if (includeFileData) {
            // A nonblank distname fails when Verification.isNonMemberName reports it; a blank
            // distname is accepted and its mark cleared.
            if (Verification.isNonBlank(packagingDetail.getDistname())) {
                if (Verification.isNonMemberName(packagingDetail.getDistname())) {
                    setItemMessage(distnameItem.deco, Messages.PackagingDetails_Dialog_Error_MemberNm_Distname);
                    ok = false;
                }
                else {
                    setItemMessage(distnameItem.deco, null);
                }
            }
            else {
                setItemMessage(distnameItem.deco, null);
            }
        }

        if (includeFileData) {
            // Shipalias follows the same rule as distname.
            if (Verification.isNonBlank(packagingDetail.getShipalias())) {
                if (Verification.isNonMemberName(packagingDetail.getShipalias())) {
                    setItemMessage(shipaliasItem.deco, Messages.PackagingDetails_Dialog_Error_MemberNm_Shipalias);
                    ok = false;
                }
                else {
                    setItemMessage(shipaliasItem.deco, null);
                }
            }
            else {
                setItemMessage(shipaliasItem.deco, null);
            }
        }

        if (includeFileData) {
            // A set relfile override must be positive; a null one is accepted.
            if (Verification.isNonNull(packagingDetail.getRelfileOverride())) {
                if (packagingDetail.getRelfileOverride().intValue() <= 0) {
                    setItemMessage(relfileOverrideItem.deco, Messages.PackagingDetails_Dialog_Error_NotValid_RelfileOverride);
                    ok = false;
                }
                else {
                    setItemMessage(relfileOverrideItem.deco, null);
                }
            }
            else {
                setItemMessage(relfileOverrideItem.deco, null);
            }
        }

        if (ok && Id.OBJ_LITERAL.equals(packagingDetail.getId()) || Id.SRC_LITERAL.equals(packagingDetail.getId())) {
            // Inside this branch, part type, processor, location, distlib and syslib are each
            // required, and each missing one gets its own required message.
            if (!Verification.isNonNull(packagingDetail.getMcstype())) {
                setItemMessage(mcstypeItem.deco, Messages.PackagingDetails_Dialog_Error_Required_Parttype);
                ok = false;
            }
            else {
                setItemMessage(mcstypeItem.deco, null);
            }

            if (!Verification.isNonNull(packagingDetail.getProcessor())) {
                setItemMessage(processItem.deco, Messages.PackagingDetails_Dialog_Error_Required_Process);
                ok = false;
            }
            else {
                setItemMessage(processItem.deco, null);
            }

            if (!Verification.isNonNull(packagingDetail.getLocation())) {
                setItemMessage(locationItem.deco, Messages.PackagingDetails_Dialog_Error_Required_Location);
                ok = false;
            }
            else {
                setItemMessage(locationItem.deco, null);
            }

            if (!Verification.isNonNull(packagingDetail.getDistlib())) {
                setItemMessage(distlibItem.deco, Messages.PackagingDetails_Dialog_Error_Required_Distlib);
                ok = false;
            }
            else {
                setItemMessage(distlibItem.deco, null);
            }

            if (!Verification.isNonNull(packagingDetail.getSyslib())) {
                setItemMessage(syslibItem.deco, Messages.PackagingDetails_Dialog_Error_Required_Syslib);
                ok = false;
            }
            else {
                setItemMessage(syslibItem.deco, null);
            }
        }

        // Runs only when every earlier check passed and the Id is the LST literal.
        if (ok && Id.LST_LITERAL.equals(packagingDetail.getId())) {
            // Part type, processor and function override must all be unset in this branch.
            if (Verification.isNonNull(packagingDetail.getMcstype())) {
                setItemMessage(mcstypeItem.deco, Messages.PackagingDetails_Dialog_Error_NotAllow_Parttype);
                ok = false;
            }
            else {
                setItemMessage(mcstypeItem.deco, null);
            }

            if (Verification.isNonNull(packagingDetail.getProcessor())) {
                setItemMessage(processItem.deco, Messages.PackagingDetails_Dialog_Error_NotAllow_Process);
                ok = false;
            }
            else {
                setItemMessage(processItem.deco, null);
            }

            if (!Verification.isNonNull(packagingDetail.getBinary()) && packagingDetail.isBinary()) {
                setItemMessage(binaryItem.deco, Messages.PackagingDetails_Dialog_Error_NotAllow_Binary);
                ok = false;
            }
            else {
                setItemMessage(binaryItem.deco, null);
            }

            if (Verification.isNonNull(packagingDetail.getFmidoverride())) {
                setItemMessage(fmidoverrideItem.deco, Messages.PackagingDetails_Dialog_Error_NotAllow_Fmidoverride);
                ok = false;
            }
            else {
                setItemMessage(fmidoverrideItem.deco, null);
            }

            if (includeFileData) {
                if (!Verification.isNonBlank(packagingDetail.getDistname())) {
                    setItemMessage(distnameItem.deco, Messages.PackagingDetails_Dialog_Error_NotAllow_Distname);
                    ok = false;
                }
                else {
                    setItemMessage(distnameItem.deco, null);
                }
            }

            if (includeFileData) {
                if (!Verification.isNonBlank(packagingDetail.getShipalias())) {
                    setItemMessage(shipaliasItem.deco, Messages.PackagingDetails_Dialog_Error_NotAllow_Shipalias);
                    ok = false;
                }
                else {
                    setItemMessage(shipaliasItem.deco, null);
                }
            }

            if (includeFileData) {
                if (!Verification.isNonNull(packagingDetail.getRelfileOverride())) {
                    setItemMessage(relfileOverrideItem.deco, Messages.PackagingDetails_Dialog_Error_NotAllow_RelfileOverride);
                    ok = false;
                }
                else {
                    setItemMessage(relfileOverrideItem.deco, null);
                }
            }

            // Location stays required for LST, while distlib and syslib must be unset.
            if (!Verification.isNonNull(packagingDetail.getLocation())) {
                setItemMessage(locationItem.deco, Messages.PackagingDetails_Dialog_Error_Required_Location);
                ok = false;
            }
            else {
                setItemMessage(locationItem.deco, null);
            }

            if (Verification.isNonNull(packagingDetail.getDistlib())) {
                setItemMessage(distlibItem.deco, Messages.PackagingDetails_Dialog_Error_NotAllow_Distlib);
                ok = false;
            }
            else {
                setItemMessage(distlibItem.deco, null);
            }

            if (Verification.isNonNull(packagingDetail.getSyslib())) {
                setItemMessage(syslibItem.deco, Messages.PackagingDetails_Dialog_Error_NotAllow_Syslib);
                ok = false;
            }
            else {
                setItemMessage(syslibItem.deco, null);
            }
        }

        if (ok) {
            // Closes the dialog with the OK return code. When any check failed, the dialog stays
            // open with the error marks showing, and each mark is cleared by the next change to
            // its row.
            super.okPressed();
        }
    }

    /**
     * Sets the ControlDecoration with a message. If the message is null, the decoration is cleared.
     * @param controlDecoration Control decoration.
     * @param message Message.
     */
    private void setItemMessage(ControlDecoration controlDecoration, String message) {
        if (message != null) {
            // A message shows the standard error image from FieldDecorationRegistry, with the
            // message as hover text.
            controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
            controlDecoration.setDescriptionText(message);
        }
        else {
            // A null message clears the mark by removing the image between hide and show, so the
            // decoration stays shown for a later error but draws nothing now.
            controlDecoration.hide();
            controlDecoration.setImage(null);
            controlDecoration.show();
        }
    }

    /**
     * Sets relfile override spinner foreground color. If no number is set, then the background color is used.
     */
    private void setRelfileOverrideItemForeGround() {
        // The relfile row exists only with file data, hence the null check; both callers run only
        // in that case.
        if (relfileOverrideItem != null) {
            // 0 is the spinner minimum, the same "no override" value that createSpinnerItemClear
            // hides. Any other value is drawn in the name field's foreground colour, since the
            // spinner's own colour was overwritten while its text was hidden.
            if (relfileOverrideItem.item.getSelection() == 0) {
                relfileOverrideItem.item.setForeground(relfileOverrideItem.item.getBackground());
            }
            else {
                relfileOverrideItem.item.setForeground(nameItem.item.getForeground());
            }
        }
    }
}
