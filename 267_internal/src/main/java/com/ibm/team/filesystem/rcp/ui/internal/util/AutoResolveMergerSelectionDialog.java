/*
 * Shows the files whose automatic merge failed in a checkbox tree and lets the user pick a merger
 * content type for each, either per file or for a whole file-extension group. The constructor
 * sorts the requests into extension groups and a set of files with no extension, and starts every
 * row at combo index 0. createDialogArea builds the tree, moves one shared combo onto whichever
 * row is selected, and keeps the group and file choices consistent in two index maps. On OK, the
 * checked rows are saved as content-type preferences, and then every file with a non-zero choice
 * is marked for another merge attempt with the chosen merger.
 */
package com.ibm.team.filesystem.rcp.ui.internal.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.operations.IFailedAutoResolveRequest;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreference;
import com.ibm.team.filesystem.rcp.core.internal.resources.ContentPropertiesPreferenceManager;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.filesystem.rcp.ui.internal.properties.ChangeFilePropertiesUtil;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.team.core.Team;
import org.eclipse.team.core.mapping.IStorageMerger;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

public class AutoResolveMergerSelectionDialog extends TitleAreaDialog {

    private static final String EMPTY = "";
    /**
     * Requests grouped by their file extension; each key is also the row object for its group in
     * the tree.
     */
    private Map<String, Set<IFailedAutoResolveRequest>> extensionMap = new HashMap<String, Set<IFailedAutoResolveRequest>>();
    /**
     * Requests whose extension lookup returned null; they appear as top-level rows with no group.
     */
    private Set<IFailedAutoResolveRequest> noExtension = new HashSet<IFailedAutoResolveRequest>();
    /**
     * Combo index chosen for each extension group; 0 is the default entry, and null means the
     * files in the group disagree, which shows as a blank cell.
     */
    private Map<String, Integer> extensionSelection = new HashMap<String, Integer>();
    /**
     * Combo index chosen for each request; it is never null, because every request is given 0 in
     * the constructor.
     */
    private Map<IFailedAutoResolveRequest, Integer> requestSelection = new HashMap<IFailedAutoResolveRequest, Integer>();
    /**
     * Content types that have a storage merger, sorted by name; it is filled only in
     * createDialogArea, so getMerger works only after the dialog area exists.
     */
    private List<IContentType> mergers;
    private CheckboxTreeViewer viewer;

    public AutoResolveMergerSelectionDialog(Shell shell, Collection<IFailedAutoResolveRequest> containerList) {
        super(shell);
        // Makes the dialog resizable, maximizable and application modal, keeping the default
        // orientation.
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL | getDefaultOrientation());
        for (IFailedAutoResolveRequest container : containerList) {
            String extension = getFileExtension(container);
            if (extension == null) {
                noExtension.add(container);
            } else {
                // Each group starts at 0, which matches the 0 its files are given below, so the
                // group row is not shown as mixed at first.
                extensionSelection.put(extension, 0);
                Set<IFailedAutoResolveRequest> set = extensionMap.get(extension);
                if (set == null) {
                    set = new HashSet<IFailedAutoResolveRequest>();
                    extensionMap.put(extension, set);
                }
                set.add(container);
            }
            requestSelection.put(container, 0);
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        newShell.setText(Messages.AutoResolveMergerSelectionDialog_2);
        super.configureShell(newShell);
    }

    private static String getFileExtension(IFailedAutoResolveRequest container) {
        return ResourceUtil.getFileExtension(container.getConflictPath().getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setTitle(Messages.AutoResolveMergerSelectionDialog_3);
        setMessage(Messages.AutoResolveMergerSelectionDialog_4);

        // super.createDialogArea supplies the standard title-area body, which is the Composite
        // that every control below is added to.
        Composite dialogArea = (Composite) super.createDialogArea(parent);

        Composite composite = new Composite(dialogArea, SWT.NONE);
        Link link = ChangeFilePropertiesUtil.createLinkToFilePropertiesPreferencePage(composite, getShell());
        Label help = new Label(composite, SWT.WRAP);
        help.setText(Messages.AutoResolveMergerSelectionDialog_5);

        Composite treeAndButtonsComposite = new Composite(composite, SWT.NONE);
        Composite treeComposite = new Composite(treeAndButtonsComposite, SWT.NONE);
        viewer = new CheckboxTreeViewer(treeComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        Tree tree = viewer.getTree();
        tree.setHeaderVisible(true);
        TreeColumn column1 = new TreeColumn(tree, SWT.NONE);
        column1.setText(Messages.AutoResolveMergerSelectionDialog_6);
        column1.setWidth(150);
        TreeColumn column2 = new TreeColumn(tree, SWT.NONE);
        column2.setText(Messages.AutoResolveMergerSelectionDialog_7);
        column2.setWidth(150);
        column2.setToolTipText(Messages.AutoResolveMergerSelectionDialog_1);
        // Offers only the content types for which the Team API can create a storage merger.
        IContentType[] contentTypes = Platform.getContentTypeManager().getAllContentTypes();
        mergers = new ArrayList<IContentType>();
        for (IContentType contentType : contentTypes) {
            IStorageMerger merger = Team.createMerger(contentType);
            if (merger != null) {
                mergers.add(contentType);
            }
        }
        // The combo's parent is the tree, so that the TreeEditor can lay it over a cell of the
        // selected row.
        final Combo combo = new Combo(tree, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        combo.setToolTipText(Messages.AutoResolveMergerSelectionDialog_1);
        combo.setBackground(tree.getBackground());
        // Combo entry 0 is the default choice and has no merger behind it.
        combo.add(Messages.AutoResolveMergerSelectionDialog_8);
        // The list is sorted before the names are added to the combo, so combo index i (i > 0)
        // always refers to mergers.get(i - 1).
        Collections.sort(mergers, new Comparator<IContentType>() {
            public int compare(IContentType o1, IContentType o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        for (IContentType merger : mergers) {
            combo.add(merger.getName());
        }
        final TreeEditor editor = new TreeEditor(tree);
        editor.grabHorizontal = true;
        editor.grabVertical = true;
        editor.horizontalAlignment = SWT.LEFT;
        // Puts the combo in column 1 without a row at first; the tree selection listener attaches
        // it to a row later.
        editor.setEditor(combo, null, 1);
        combo.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                //Ignore
            }

            public void widgetSelected(SelectionEvent e) {
                // The row under the combo is the row being edited, and its data is either an
                // extension String or a request.
                TreeItem item = editor.getItem();
                Object data = item.getData();
                int selection = combo.getSelectionIndex();
                if (data instanceof String) {
                    String extension = (String) data;
                    // A choice on a group row overwrites the choice of every file in that group,
                    // and both the file rows and the group row are then refreshed.
                    extensionSelection.put(extension, selection);
                    Set<IFailedAutoResolveRequest> set = extensionMap.get(extension);
                    for (IFailedAutoResolveRequest container : set) {
                        requestSelection.put(container, selection);
                    }
                    viewer.update(set.toArray(), null);
                    viewer.update(extension, null);
                } else if (data instanceof IFailedAutoResolveRequest) {
                    IFailedAutoResolveRequest container = (IFailedAutoResolveRequest) data;
                    String extension = getFileExtension(container);
                    // A choice on a file row is stored first, so that the check below sees it; a
                    // file with no extension has no group to update.
                    requestSelection.put(container, selection);
                    if (extension != null) {
                        boolean allSame = true;
                        Set<IFailedAutoResolveRequest> set = extensionMap.get(extension);
                        for (IFailedAutoResolveRequest iFailedAutoResolveRequest : set) {
                            // For example, if both files in a group are at 2 and one is changed to
                            // 3, the values no longer match, the group gets null, and its cell
                            // goes blank.
                            if (!requestSelection.get(iFailedAutoResolveRequest).equals(selection)) {
                                allSame = false;
                                break;
                            }
                        }
                        if (allSame) {
                            extensionSelection.put(extension, selection);
                        } else {
                            extensionSelection.put(extension, null);
                        }
                        viewer.update(extension, null);
                    }
                    viewer.update(container, null);
                }
            }
        });
        tree.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                //Ignore
            }

            public void widgetSelected(SelectionEvent e) {
                Integer selection = null;
                // With no row selected the combo is hidden and taken off any row; the null
                // selection then clears it.
                if (tree.getSelectionCount() == 0) {
                    combo.setVisible(false);
                    editor.setItem(null);
                } else {
                    TreeItem item = (TreeItem) tree.getSelection()[0];
                    combo.setVisible(true);
                    editor.setItem(item);
                    Object data = item.getData();
                    if (data instanceof IFailedAutoResolveRequest) {
                        IFailedAutoResolveRequest container = (IFailedAutoResolveRequest) data;
                        // A group may hold null (mixed), so the result is kept as an Integer and
                        // tested before select.
                        selection = (Integer) requestSelection.get(container);
                    } else if (data instanceof String) {
                        String extension = (String) data;
                        selection = (Integer) extensionSelection.get(extension);
                    }
                }
                if (selection != null) {
                    combo.select(selection);
                } else {
                    // Clears both the selection and the text, so a mixed group shows an empty
                    // combo and not a stale choice.
                    combo.select(-1);
                    combo.setText(EMPTY);
                }
            }
        });

        viewer.setContentProvider(new ITreeContentProvider() {

            public void dispose() {
                //Nothing to do
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                //Not needed
            }

            public Object[] getChildren(Object parentElement) {
                // The Tree widget itself is the viewer input and serves as the root marker; its
                // children are the extension groups followed by the files that have no extension.
                if (parentElement == tree) {
                    List<Object> children = new ArrayList<Object>();
                    Set<String> extensions = extensionMap.keySet();
                    for (String extension : extensions) {
                        children.add(extension);
                    }
                    children.addAll(noExtension);
                    return children.toArray();
                } else if (parentElement instanceof String) {
                    String extension = (String) parentElement;
                    return extensionMap.get(extension).toArray();
                }
                return new Object[0];
            }

            public Object getParent(Object element) {
                // Every parent lookup returns null, since no parent links are kept.
                return null;
            }

            public boolean hasChildren(Object element) {
                // The root and each extension group are reported as expandable; requests are
                // leaves.
                if (element == tree) {
                    return true;
                } else if (element instanceof String) {
                    return true;
                }
                return false;
            }

            public Object[] getElements(Object inputElement) {
                return getChildren(inputElement);
            }

        });
        viewer.setLabelProvider(new ITableLabelProvider() {

            public void addListener(ILabelProviderListener listener) {
                // Nothing to do

            }

            public void dispose() {
                // Nothing to do
            }

            public boolean isLabelProperty(Object element, String property) {
                return true;
            }

            public void removeListener(ILabelProviderListener listener) {
                // Nothing to do
            }

            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }

            public String getColumnText(Object element, int columnIndex) {
                if (element instanceof String) {
                    String extension = (String) element;
                    switch (columnIndex) {
                    case 0:
                        return extension;
                    case 1:
                        // A null value marks a group whose files have different choices, and its
                        // cell is left empty.
                        Integer selection = extensionSelection.get(element);
                        if (selection == null) {
                            return EMPTY;
                        }
                        if (selection == 0) {
                            return Messages.AutoResolveMergerSelectionDialog_9;
                        } else {
                            // Non-zero values are combo indices, so getMerger shifts them down by
                            // one to reach the sorted list.
                            return getMerger(selection).getName();
                        }
                    default:
                        return EMPTY;
                    }
                } else if (element instanceof IFailedAutoResolveRequest) {
                    IFailedAutoResolveRequest entryToConflict = (IFailedAutoResolveRequest) element;
                    switch (columnIndex) {
                    case 0:
                        String portableString = entryToConflict.getConflictPath().toString();
                        // Removes one leading slash, so a conflict path such as "/proj/a.txt" is
                        // shown as "proj/a.txt".
                        if (portableString.charAt(0) == '/') {
                            portableString = portableString.substring(1);
                        }
                        return portableString;
                    case 1:
                        Integer selection = requestSelection.get(element);
                        if (selection == 0) {
                            return Messages.AutoResolveMergerSelectionDialog_10;
                        } else {
                            return getMerger(selection).getName();
                        }
                    default:
                        return EMPTY;
                    }
                }
                return EMPTY;
            }
        });
        viewer.setSorter(new ViewerSorter() {

            @Override
            public int category(Object element) {
                if (element instanceof String) {
                    // Extension groups sort before extension-less files at the top level; rows in
                    // the same category are ordered by the sorter's default label comparison.
                    return 0;
                }
                return 1;
            }
        });
        // setInput passes the tree itself as the root object, which matches the identity test in
        // getChildren.
        viewer.setInput(tree);
        // Expanding and then collapsing makes the viewer create items for every nested request, so
        // setAllChecked and getCheckedElements also reach files the user never opened.
        viewer.expandAll();
        viewer.collapseAll();

        Composite buttonsComposite = new Composite(treeAndButtonsComposite, SWT.NONE);
        Button selectAll = new Button(buttonsComposite, SWT.PUSH);
        selectAll.setText(Messages.AutoResolveMergerSelectionDialog_11);
        selectAll.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                //Ignore
            }

            public void widgetSelected(SelectionEvent e) {
                // Check marks choose which rows are saved as preferences on OK; the merger choices
                // are applied whether or not a row is checked.
                viewer.setAllChecked(true);
            }
        });

        Button deselectAll = new Button(buttonsComposite, SWT.PUSH);
        deselectAll.setText(Messages.AutoResolveMergerSelectionDialog_12);
        deselectAll.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                //Ignore
            }

            public void widgetSelected(SelectionEvent e) {
                viewer.setAllChecked(false);
            }
        });

        Label spacer = new Label(composite, SWT.WRAP);
        spacer.setText(Messages.AutoResolveMergerSelectionDialog_0);

        // The dialog font is set before the layouts are built, so sizes are computed with the
        // final font.
        Dialog.applyDialogFont(parent);

        GridDataFactory.fillDefaults().grab(true, true).applyTo(link);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(spacer);

        GridLayoutFactory.fillDefaults().generateLayout(treeComposite);
        GridLayoutFactory.fillDefaults().generateLayout(buttonsComposite);
        // Two columns put the tree on the left and the Select All and Deselect All buttons to its
        // right.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(treeAndButtonsComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(treeAndButtonsComposite);
        GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.dialog_automergertext"); //$NON-NLS-1$

        return dialogArea;
    }

    @Override
    protected void okPressed() {
        try {
            // A failure to save preferences is reported in an error dialog, but OK goes on:
            // mergers are still applied and the dialog still closes.
            savePref(TempHelper.MONITOR);
        } catch (CoreException e) {
            ErrorDialog.openError(getShell(), Messages.AutoResolveMergerSelectionDialog_13, Messages.AutoResolveMergerSelectionDialog_14,
                FileSystemStatusUtil.getStatusFor(e));
        } catch (BackingStoreException e) {
            ErrorDialog.openError(getShell(), Messages.AutoResolveMergerSelectionDialog_15, Messages.AutoResolveMergerSelectionDialog_16,
                FileSystemStatusUtil.getStatusFor(e));
        } catch (FileSystemException e) {
            ErrorDialog.openError(getShell(), Messages.AutoResolveMergerSelectionDialog_13, Messages.AutoResolveMergerSelectionDialog_14,
                FileSystemStatusUtil.getStatusFor(e));
        }
        // Every request, grouped or not, goes through setMerger, so the choices take effect even
        // when no preference is saved.
        Collection<Set<IFailedAutoResolveRequest>> containerLists = extensionMap.values();
        for (Set<IFailedAutoResolveRequest> set : containerLists) {
            for (IFailedAutoResolveRequest container : set) {
                setMerger(container);
            }
        }
        for (IFailedAutoResolveRequest container : noExtension) {
            setMerger(container);
        }
        super.okPressed();
    }

    /**
     * Turns the checked rows into content-type preferences: one per checked extension with a
     * file-extension spec, and one per checked file with a file-name spec, then flushes them all
     * at once.
     */
    private void savePref(IProgressMonitor progress) throws CoreException, BackingStoreException, FileSystemException {
        Object[] items = viewer.getCheckedElements();
        ContentPropertiesPreferenceManager manager = new ContentPropertiesPreferenceManager();
        Set<String> extensionsToSave = new HashSet<String>();
        Set<IFailedAutoResolveRequest> requestsToSave = new HashSet<IFailedAutoResolveRequest>();
        for (Object item : items) {
            if (item instanceof String) {
                extensionsToSave.add((String) item);
            } else if (item instanceof IFailedAutoResolveRequest) {
                requestsToSave.add((IFailedAutoResolveRequest) item);
            }
        }
        // A checked file whose choice equals its checked group's choice is left out, since the
        // extension preference already covers it; a mixed group holds null, so its checked files
        // are never left out here.
        for (String extension : extensionsToSave) {
            Integer extSelection = extensionSelection.get(extension);
            for (IFailedAutoResolveRequest request : extensionMap.get(extension)) {
                if (requestsToSave.contains(request) && requestSelection.get(request).equals(extSelection)) {
                    requestsToSave.remove(request);
                }
            }
        }
        for (String extension : extensionsToSave) {
            Integer selection = extensionSelection.get(extension);
            String prefKey = extension;
            // The first two characters of the extension key are dropped to form the spec
            // registered on the content type.
            String contentTypeSpec = extension.substring(2);
            Set<IFailedAutoResolveRequest> set = extensionMap.get(extension);
            // The first file in the group sets the starting line delimiter and MIME type; if its
            // shareable is null, nothing is saved for that extension.
            IFailedAutoResolveRequest container = set.iterator().next();
            IShareable shareable = container.getConflictedShareable();
            if (shareable != null) {
                FileLineDelimiter lineDelimiter = shareable.getLineDelimiter(progress);
                String mimeType = shareable.getContentType(progress);
                if (lineDelimiter == null) {
                    lineDelimiter = FileLineDelimiter.LINE_DELIMITER_NONE;
                }
                if (mimeType == null) {
                    mimeType = "application/unknown"; //$NON-NLS-1$
                }
                for (IFailedAutoResolveRequest request : set) {
                    shareable = request.getConflictedShareable();
                    // Any file that differs makes the value fall back; for example, one LF file
                    // and one CRLF file give LINE_DELIMITER_NONE, and once the value has fallen
                    // back it stays that way.
                    if (!lineDelimiter.equals(shareable.getLineDelimiter(progress))) {
                        lineDelimiter = FileLineDelimiter.LINE_DELIMITER_NONE;
                    }
                    if (!mimeType.equals(shareable.getContentType(progress))) {
                        mimeType = "application/unknown"; //$NON-NLS-1$
                    }
                }
                savePref(manager, selection, prefKey, lineDelimiter, mimeType, IContentType.FILE_EXTENSION_SPEC, contentTypeSpec);
            }
        }
        for (IFailedAutoResolveRequest container : requestsToSave) {
            Integer selection = requestSelection.get(container);
            IShareable shareable = container.getConflictedShareable();
            if (shareable != null) {
                // A single-file preference is keyed by the file's local name, and that name is
                // also the file-name spec.
                String key = shareable.getLocalPath().getName();
                FileLineDelimiter lineDelimiter = shareable.getLineDelimiter(progress);
                String mimeType = shareable.getContentType(progress);
                if (lineDelimiter == null) {
                    lineDelimiter = FileLineDelimiter.LINE_DELIMITER_NONE;
                }
                if (mimeType == null) {
                    mimeType = "application/unknown"; //$NON-NLS-1$
                }
                savePref(manager, selection, key, lineDelimiter, mimeType, IContentType.FILE_NAME_SPEC, key);
            }
        }
        manager.flush();
    }

    /**
     * Index 0 leaves the request unchanged; any other index asks for a retry that uses the chosen
     * content type's merger id.
     */
    private void setMerger(IFailedAutoResolveRequest entryToConflict) {
        Integer selection = requestSelection.get(entryToConflict);
        if (selection != 0) {
            entryToConflict.setRetryMerge(true);
            entryToConflict.defaultContentTypeMerger(getMerger(selection).getId());
        }
    }

    /**
     * A null selection (a mixed group) saves nothing. Index 0 stores the delimiter and MIME type
     * with a null content type. A positive index first adds the spec to the chosen content type,
     * so that matching files map to that merger, and then stores the preference under it.
     */
    private void savePref(ContentPropertiesPreferenceManager manager, Integer selection, String prefKey, FileLineDelimiter lineDelimiter,
        String mimeType, int type, String contentTypeSpec) throws CoreException {
        if (selection != null) {
            IContentType contentType = null;
            if (selection > 0) {
                contentType = getMerger(selection);
                if (contentType != null) {
                    contentType.addFileSpec(contentTypeSpec, type);
                }
            }

            ContentPropertiesPreference pref = manager.get(contentType, prefKey);
            pref.setLineDelimiter(lineDelimiter);
            pref.setMimeType(mimeType);
        }
    }

    /**
     * Turns a combo index into a list position, because entry 0 is the default; for example, 3
     * gives mergers.get(2).
     */
    private IContentType getMerger(int selection) {
        return mergers.get(selection - 1);
    }

}
