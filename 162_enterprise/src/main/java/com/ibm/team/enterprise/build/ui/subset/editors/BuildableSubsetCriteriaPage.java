/*
 * Provides the editor page that lists, edits and saves the dynamic work-item criteria of a
 * buildable subset. Each ISubsetCriteria is wrapped in a Criteria object and kept in the fCriteria
 * set. That set is shown as a flat, sortable TreeViewer with combo cell editors for the impacted
 * and children flags. editorInitFinished, processAdditions, processRemovals and
 * deleteSelectedWorkItems change the set, and background jobs fetch the referenced work items and
 * contributors so rows can show text. doSave and populateForPreview diff the set back into a
 * working subset by internal id. Counts are mirrored into this page's link and into links that
 * populateOverview adds to another page.
 */
package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.ui.dialogs.AddFileToSubsetSummaryDialog;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetEditorInput;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetWorkItemSelectionDialog;
import com.ibm.team.enterprise.build.ui.subset.dnd.BuildSubsetCriteriaDragSourceAdapter;
import com.ibm.team.enterprise.build.ui.subset.dnd.BuildSubsetCriteriaDropTargetAdapter;
import com.ibm.team.enterprise.build.ui.subset.dnd.BuildSubsetFilesDropTargetAdapter;
import com.ibm.team.enterprise.build.ui.subset.views.BuildSubsetFilesView;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaSubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaWorkItem;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.explorer.Utils;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class BuildableSubsetCriteriaPage extends TeamFormPage
                                         implements IBuildableSubsetEditorPage,
                                                    BuildSubsetFilesDropTargetAdapter.IBuildSubsetDropTargetContext{
    /**
     * Returned as cell text when a summary or contributor lookup throws, so the row shows a blank
     * instead of failing.
     */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * Page-local dirty flag. isDirty ORs it with the form's own state. Edits set it, and refresh
     * clears it.
     */
    private boolean isDirty = false;

    private Composite pageComposite;
    private ScrolledForm mainForm;

    private Section criteriaSection;

    private TreeViewer criteriaViewer;
    private Composite criteriaActionComposite;

    private Button addButton;
    private Button removeButton;
    private Button previewButton;

    /**
     * Link with the count of visible work items. updateCount wraps the text in an anchor only when
     * the count is above zero, so an empty count is not clickable.
     */
    Link totalCountLabel;

    /**
     * The page's working criteria, each wrapped once. It is null until editorInitFinished or
     * processAdditions runs. As a HashSet keyed on Criteria.equals, two equal ISubsetCriteria
     * collapse into one row, and iteration order is undefined; the viewer comparator supplies the
     * shown order.
     */
    private Set<Criteria> fCriteria;
    /**
     * Cache from contributor UUID to fetched contributor, filled by resolveCriteriaJob off the UI
     * thread. It is read by the label provider and, through viewer data, by the comparators. A key
     * mapped to null means the contributor was queued but not yet fetched.
     */
    private Map<UUID, IContributor> fContributors = new HashMap<UUID, IContributor>();

    /**
     * Kept in a field so the background job in AddCriteriaWithWorkItemsAction can still read the
     * dialog's result after open returns.
     */
    private BuildSubsetWorkItemSelectionDialog dialog;

    private Tree fCriteriaTree;

    private Composite criteriaViewComposite;

    /**
     * Links placed on the overview page. They stay null until populateOverview runs, which is why
     * updateCount checks them before use.
     */
    private Link overviewWICriteriaSummary;
    private Label overviewWILabel;

    /**
     * The ID column, kept so applyDefaultSortIfNeeded can mark it as the initial sort column.
     */
    private TreeColumn fDefaultSort;
    private Link overviewWIFileSummary;

    /**
     * The most recent job built by resolveCriteriaJob. That job clears this field when it finishes
     * or is cancelled, but only if no newer job has replaced it. jobSync guards each write.
     */
    private Job currentCriteriaJob;
    private final Object jobSync = new Object();

    /**
     * Warning label that is visible only when the user may not save dynamic criteria. Otherwise
     * updateContentsEnablement hides it and excludes it from the grid layout.
     */
    private Control msgPermission2SaveDynamicCriteria;

    /**
     * Viewer data key holding a Boolean from the permission check. ComboEditSupport.canEdit allows
     * cell editing only when it is true.
     */
    private static final String CELL_EDITING_ENABLED = "cellEditingEnabled"; //$NON-NLS-1$

    /**
     * Viewer data key under which the drop adapter is stored, so updateContentsEnablement can
     * enable or disable dropping by permission.
     */
    private static final String DROP_SUPPORT_ADAPTER = "dropSupportAdapter"; //$NON-NLS-1$

    /**
     * The column indexes double as TreeColumn creation indexes and column data. The sort listener
     * reads them back to choose a comparator case, and the tooltip matches
     * Utils.ColumnPosition.creationIndex against them, so they must follow creation order 0 to 5.
     */
    private static final int COLUMN_ID = 0;

    private static final int COLUMN_SUMMARY = 1;

    private static final int COLUMN_OWNER = 2;

    private static final int COLUMN_CREATOR = 3;

    private static final int COLUMN_IMPACTED = 4;

    private static final int COLUMN_CHILDREN = 5;
    /**
     * Lower bound on the capacity of the shared id-to-handle cache. setMapSize can raise the
     * capacity but never drops it below this.
     */
    private static final int MAX_SIZE_OF_WORKITEMS_TO_HANDLES_MAP = 50;

    /** contributors map used for name substitution in the criteria viewer.
     * Key is contributorUUID
     * of type IContributor
     ***/
    public static final String CONTRIBUTOR_MAP = "BuildableSubsetCriteriaPage.CONTRIBUTOR_MAP"; //$NON-NLS-1$

    /**
     * Static, so one cache is shared by every page instance. resolveWorkItemsToHandles reads it to
     * skip repository lookups for known ids.
     */
    private static WorkItemIDMap mapWorkItemsToHandles_ = new WorkItemIDMap();
    private ControlDecoration msgPermission2SaveDynamicCriteriaDecorator;

    /**
     * Uses the default LinkedHashMap constructor, so order is insertion order rather than access
     * order. Eviction therefore drops the oldest inserted id, not the least recently read one.
     */
    private static final class WorkItemIDMap extends LinkedHashMap<Integer, IWorkItemHandle> {
        private static final long serialVersionUID = 1L;
        int mapSize = MAX_SIZE_OF_WORKITEMS_TO_HANDLES_MAP;

        /**
         * Grows only. Starting at 50, setMapSize(30) leaves 50 and setMapSize(120) gives 120; a
         * later setMapSize(40) keeps 120.
         */
        public void setMapSize(int newSize) {
            mapSize = Math.max(mapSize, newSize);
        }

        @Override
        protected boolean removeEldestEntry(
                java.util.Map.Entry<Integer, IWorkItemHandle> eldest) {
            // LinkedHashMap calls this after each put, so at most one entry is dropped per insert.
            // Once capacity has grown, existing entries are not trimmed.
            if (size() > mapSize) {
                return true;
            }
            return false;
        }
    }

    /**
     * Column-keyed comparison. SWT.UP gives ascending order and any other direction reverses it.
     * The method returns null for an unknown column, or when any lookup throws (for example an
     * unresolved work item or a missing contributor); the exception is printed.
     */
    private Integer criteriaComparator(Viewer v, Object e1, Object e2, int columnIndex, int direction) {
        try {
            Criteria s1 = (Criteria) e1;
            Criteria s2 = (Criteria) e2;

            int result = 0;

            switch (columnIndex) {
                case COLUMN_ID:
                    result = Integer.valueOf(getWINumber(e1)).compareTo(getWINumber(e2));
                    return direction == SWT.UP ? result : result * -1;
                case COLUMN_SUMMARY:
                     result = s1.workItem.getHTMLSummary().getPlainText().compareTo(s2.workItem.getHTMLSummary().getPlainText());
                     return direction == SWT.UP ? result : result * -1;
                case COLUMN_OWNER: {
                    Map<UUID, IContributor> fContributors = (Map<UUID, IContributor>) v.getData(CONTRIBUTOR_MAP);
                    String name1 = fContributors.get(s1.workItem.getOwner().getItemId()).getName();
                    String name2 = fContributors.get(s2.workItem.getOwner().getItemId()).getName();
                    result = name1.compareTo(name2);
                    return direction == SWT.UP ? result : result * -1;
                }
                case COLUMN_CREATOR: {
                    Map<UUID, IContributor> fContributors = (Map<UUID, IContributor>) v.getData(CONTRIBUTOR_MAP);
                    String name1 = fContributors.get(s1.workItem.getOwner().getItemId()).getName();
                    String name2 = fContributors.get(s2.workItem.getOwner().getItemId()).getName();
                    result = name1.compareTo(name2);
                    return direction == SWT.UP ? result : result * -1;
                }
                case COLUMN_IMPACTED:{
                    boolean b1 = ((ICriteriaWorkItem)s1.criteria).isIncludeImpacted();
                    boolean b2 = ((ICriteriaWorkItem)s2.criteria).isIncludeImpacted();
                    result = ((Boolean) b1).compareTo((Boolean) b2);
                    return direction == SWT.UP ? result : result * -1;
                }case COLUMN_CHILDREN:{
                    boolean b1 = ((ICriteriaWorkItem)s1.criteria).isIncludeChildren();
                    boolean b2 = ((ICriteriaWorkItem)s2.criteria).isIncludeChildren();
                    result = ((Boolean) b1).compareTo((Boolean) b2);
                    return direction == SWT.UP ? result : result * -1;
                }
                default: // do nothing
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The comparator installed by applyDefaultSortIfNeeded and by header clicks. Unlike
     * criteriaComparator, it falls back to ViewerComparator's label-based comparison for an
     * unknown column or when a lookup throws.
     */
    private class CriteriaComparator extends ViewerComparator {
        private int colIndex;
        private int sortDir;

        public CriteriaComparator(int columnIndex, int sortDirection) {
            colIndex = columnIndex;
            sortDir = sortDirection;
        }

        @Override
        public int compare(Viewer v, Object e1, Object e2) {
            try {
                Criteria s1 = (Criteria) e1;
                Criteria s2 = (Criteria) e2;

                int result = 0;

                switch (colIndex) {
                    case COLUMN_ID:
                        Integer i1 = getWINumber(e1);
                        Integer i2 = getWINumber(e2);
                        // Work items not yet fetched give a null id, which is mapped to -1 so
                        // those rows group together. Ascending, ids 12, unresolved, 7 become
                        // unresolved, 7, 12.
                        result = Integer.valueOf(i1 != null ? i1 : -1).compareTo(i2 != null ? i2 : -1);
                        return sortDir == SWT.UP ? result : result * -1;
                    case COLUMN_SUMMARY:
                        result = s1.workItem.getHTMLSummary().getPlainText().compareTo(s2.workItem.getHTMLSummary().getPlainText());
                        return sortDir == SWT.UP ? result : result * -1;
                    case COLUMN_OWNER: {
                        // The contributor map comes from viewer data because a ViewerComparator
                        // only receives the Viewer. A contributor not yet fetched maps to null,
                        // which throws here, and the catch falls back to super.compare.
                        Map<UUID, IContributor> fContributors = (Map<UUID, IContributor>) v.getData(CONTRIBUTOR_MAP);
                        String name1 = fContributors.get(s1.workItem.getOwner().getItemId()).getName();
                        String name2 = fContributors.get(s2.workItem.getOwner().getItemId()).getName();
                        result = name1.compareTo(name2);
                        return sortDir == SWT.UP ? result : result * -1;
                    }
                    case COLUMN_CREATOR: {
                        Map<UUID, IContributor> fContributors = (Map<UUID, IContributor>) v.getData(CONTRIBUTOR_MAP);
                        String name1 = fContributors.get(s1.workItem.getOwner().getItemId()).getName();
                        String name2 = fContributors.get(s2.workItem.getOwner().getItemId()).getName();
                        result = name1.compareTo(name2);
                        return sortDir == SWT.UP ? result : result * -1;
                    }
                    // Boolean.compareTo orders false before true, so ascending order lists
                    // criteria without the flag first.
                    case COLUMN_IMPACTED:{
                        boolean b1 = ((ICriteriaWorkItem)s1.criteria).isIncludeImpacted();
                        boolean b2 = ((ICriteriaWorkItem)s2.criteria).isIncludeImpacted();
                        result = ((Boolean) b1).compareTo((Boolean) b2);
                        return sortDir == SWT.UP ? result : result * -1;
                    }case COLUMN_CHILDREN:{
                        boolean b1 = ((ICriteriaWorkItem)s1.criteria).isIncludeChildren();
                        boolean b2 = ((ICriteriaWorkItem)s2.criteria).isIncludeChildren();
                        result = ((Boolean) b1).compareTo((Boolean) b2);
                        return sortDir == SWT.UP ? result : result * -1;
                    }
                    default: // do nothing
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for an unknown column or after a caught exception.
            return super.compare(v, e1, e2);
        }
    }

    /**
     * Supplies row text only for work-item criteria that hold exactly one work item and whose work
     * item has been fetched; every other row gets null text. Image, color and font are null, so
     * viewer defaults apply.
     */
    private final class LabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {

        @Override
        public void removeListener(ILabelProviderListener listener) {
            // do nothing
        }

        @Override
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        @Override
        public void dispose() {
            // do nothing
        }

        @Override
        public void addListener(ILabelProviderListener listener) {
            // do nothing
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            String result = null;

            Criteria criteria = (Criteria) element;
            ISubsetCriteria c = criteria.criteria;
            if(c instanceof ICriteriaWorkItem){
                ICriteriaWorkItem c2 = (ICriteriaWorkItem) c;
                if(c2.getWorkItems().size() == 1){
                    // workItem stays null until resolveCriteriaJob has fetched it, so rows are
                    // blank until that job finishes.
                    if (criteria.workItem != null) {
                        switch (columnIndex) {
                            case COLUMN_ID:
                                result = Integer.toString(criteria.workItem.getId());
                                break;
                            case COLUMN_SUMMARY:
                                try {
                                    result = criteria.workItem.getHTMLSummary().getPlainText();
                                } catch (Exception e) {
                                    result = EMPTY_STRING;
                                }
                                break;
                            case COLUMN_OWNER:
                                try {
                                 // A contributor that is absent or still a null placeholder throws
                                 // here, and the row shows an empty name until the contributor
                                 // fetch completes.
                                 result = fContributors.get(criteria.workItem.getOwner().getItemId()).getName();
                                } catch (Exception e) {
                                    result = EMPTY_STRING;
                                }
                                break;
                            case COLUMN_CREATOR:
                                try {
                                 result = fContributors.get(criteria.workItem.getCreator().getItemId()).getName();
                                } catch (Exception e) {
                                    result = EMPTY_STRING;
                                }
                                break;
                            case COLUMN_IMPACTED:
                                // Uses the same localized TRUE/FALSE strings as the combo cell
                                // editor, so the shown text matches the editor's choices.
                                result = c2.isIncludeImpacted()?Messages.BuildableSubsetEditorCriteriaPage_TRUE:Messages.BuildableSubsetEditorCriteriaPage_FALSE;
                                break;
                            case COLUMN_CHILDREN:
                                result = c2.isIncludeChildren()?Messages.BuildableSubsetEditorCriteriaPage_TRUE:Messages.BuildableSubsetEditorCriteriaPage_FALSE;
                                break;
                            default:
                                result = EMPTY_STRING;
                                break;
                        }
                    }
                }
            }

            return result;
        }

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            // Every branch leaves the image null.
            Image result = null;
            Criteria criteria = (Criteria) element;
            ISubsetCriteria c = criteria.criteria;
            if(c instanceof ICriteriaWorkItem){
                ICriteriaWorkItem c2 = (ICriteriaWorkItem) c;
                if(c2.getWorkItems().size() == 1){
                   result = null;
                }
            }

            return result;
        }

        @Override
        public Color getForeground(Object element, int columnIndex) {
            Color result = null;
            return result;
        }

        @Override
        public Color getBackground(Object element, int columnIndex) {
            Color result = null;
            return result;
        }

        @Override
        public Font getFont(Object element, int columnIndex) {
            Font result = null;
            return result;
        }
    }

    /**
     * Adds criteria by opening the work-item selection dialog in dynamic mode. After OK, a
     * UIUpdaterJob computes the resulting subset in the background. In the UI thread it installs
     * that subset on the input, optionally shows the newly added files, and passes the dialog to
     * finishAdd.
     */
    private class AddCriteriaWithWorkItemsAction extends Action {
        public AddCriteriaWithWorkItemsAction() {
            super(Messages.BuildableSubsetOverviewPage_ACTION_WORKITEMS);
        }

        @Override
        public void run() {
            BuildSubsetEditorInput editorInput = getSubsetInput();
            IProjectAreaHandle projectAreaHandle = editorInput.getProjectAreaHandle();
            ITeamRepository repository = editorInput.getTeamRepository();

            IBuildDefinitionHandle fBuildDefHandle = editorInput.getBuildDefinitionHandle();
            // When the input carries no build definition handle, the editor's current build
            // definition supplies it.
            if (fBuildDefHandle == null) {
                fBuildDefHandle = (IBuildDefinitionHandle) ((BuildableSubsetEditor) getEditor()).getBuildDefinition().getItemHandle();
            }

            // The dialog is scoped to the project area when the input knows one, and to the whole
            // repository otherwise.
            if (projectAreaHandle != null) {
                dialog = new BuildSubsetWorkItemSelectionDialog(getSite().getShell(), projectAreaHandle, fBuildDefHandle, true);
            } else {
               dialog = new BuildSubsetWorkItemSelectionDialog(getSite().getShell(), repository, fBuildDefHandle, true);
            }
            dialog.setDynamic(true);
            if (dialog.open() == Window.OK) {
                final UIUpdaterJob job = new UIUpdaterJob("") { //$NON-NLS-1$
                    ISubset subset;
                    List<UUID> beforeAdd;
                    @Override
                    public IStatus runInBackground(IProgressMonitor monitor) {
                        // Go get the criteria from the dialog
                        beforeAdd = BuildableSubsetUtil.collectSubsetFileDescUUIDs(editorInput.getSubset().getFileDescs());
                        subset = dialog.getResultSubset(editorInput.getSubset());
                        return Status.OK_STATUS;
                    }
                    @Override
                    public IStatus runInUI(IProgressMonitor monitor) {
                        // Update the ui
                        if (subset != null) {
                            editorInput.setSubset(subset);
                            if(dialog.isShowingSummary()){
                                List<ISubsetFileDesc> added = subset.getFileDescs();
                                // Keeps only files absent before the add. With files A and B
                                // before and A, B and C after, the summary dialog shows only C.
                                added = added.stream().filter(file -> !BuildableSubsetUtil.containsFile(file, beforeAdd)).collect(Collectors.toList());
                                ISubsetFileDesc[] buildableFileDescriptors = added.toArray(new ISubsetFileDesc[added.size()]);
                                IBuildSubsetRule subsetRule = dialog.getSubsetRule();
                                AddFileToSubsetSummaryDialog summaryDialog = new AddFileToSubsetSummaryDialog(subsetRule,
                                        buildableFileDescriptors, getSite().getShell(), repository, ((BuildableSubsetEditor) getEditor()).getBuildDefinition());
                                summaryDialog.open();
                            }
                            // finishAdd resolves the dialog's result again, this time against the
                            // input's working copy, and hands it to the editor.
                            finishAdd(dialog);
                        }
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();
            }
        }
    }

    /**
     * The editor's processAdditions decides how the added subset reaches this page and the others.
     */
    private void finishAdd(ISubset addResultsTempSubset) {
        ((BuildableSubsetEditor) BuildableSubsetCriteriaPage.this.getEditor()).processAdditions(addResultsTempSubset);
    }

    /**
     * Process additions to criteria
     *
     * @param addedCriteria
     * @param isRefresh
     */
    public void  processAdditions(List<ISubsetCriteria> addedCriteria, boolean isRefresh) {
        if(fCriteria ==null || isRefresh) {
            fCriteria = new HashSet<Criteria>(addedCriteria.size()); // initialize
        }

        if ((addedCriteria != null) && !addedCriteria.isEmpty()) {
            // Initialize each
            fCriteria.addAll(initCriteria(addedCriteria));

            // Go load up all the items needed by those criteria
            resolveCriteriaJob(addedCriteria).schedule();
            if (!isRefresh) setDirty(true);
        }

        if ((criteriaViewer != null) && !criteriaViewer.getTree().isDisposed()) {
            if(isRefresh) {
                criteriaViewer.getTree().removeAll();
            }
            criteriaViewer.setInput(fCriteria);
            criteriaViewer.refresh(true);
        }
        updateEnablement();

        updateCount();
    }

    /**
     * Process removals
     *
     * @param toRemove
     */
    public void processRemovals(List<ISubsetCriteria> toRemove) {
        // Removes, for each given criterion, the wrapped entry equal to it. Only when something
        // was removed are the contents page and viewer updated. The count is recomputed whenever a
        // non-empty list was given. This method does not mark the page dirty.
        boolean refresh = false;

        if ((fCriteria != null) && !fCriteria.isEmpty()) {
            if ((toRemove != null) && !toRemove.isEmpty()) {
                //need to remove by criteria equivalence
                for (ISubsetCriteria nextRemoved : toRemove) {
                    // Stops at the first match, because the set cannot hold two wrappers with
                    // equal criteria.
                    ITERATOR: for (Iterator<Criteria> it = fCriteria.iterator(); it.hasNext();) {
                        Criteria next = it.next();
                        if (next.criteria.equals(nextRemoved)) {
                            it.remove();
                            refresh = true;
                            // get out of this loop
                            break ITERATOR;
                        }
                    }
                }

                if (refresh) {
                    ((BuildableSubsetEditor) getEditor()).contentsPage.updateCurrentCriteria(getCurrentCriteria());
                }
                if (refresh && (criteriaViewer != null) && !criteriaViewer.getTree().isDisposed()) {
                    criteriaViewer.setInput(fCriteria);
                    criteriaViewer.refresh(true);
                }
                updateCount();
            }
        }
    }

    /**
     * Finish add
     *
     */
    public void finishAdd(BuildSubsetWorkItemSelectionDialog dialog) {
        // Does nothing when the dialog is null or yields no subset for the input's working copy.
        if ((dialog != null) && (dialog.getResultSubset(getTargetSubset()) != null)) {
            finishAdd(dialog.getResultSubset(getTargetSubset()));
        }
    }
    
    /**
     *  Implement IBuildSubsetDropTargetContext
     */
	@Override
	public void drop(ISubset updated) {
		// Dropped subsets go through the same editor path as additions made with the dialog.
		finishAdd(updated);
	}
    
    /**
     *  Implement IBuildSubsetDropTargetContext
     */
	@Override
	public ISubset getTargetSubset() {
		// Drop targets receive the working copy of the input's subset, so changes are staged there
		// rather than applied to the input subset directly.
		return (ISubset) getSubsetInput().getSubset().getWorkingCopy();
	}

    /**
     *  Implement IBuildSubsetDropTargetContext
     */
	@Override
	public IBuildDefinitionHandle getBuildDefinitionHandle() {
		return getSubsetInput().getBuildDefinitionHandle();
	}

    /**
     * Constructor
     *
     * @param editor
     * @param id
     * @param title
     */
    public BuildableSubsetCriteriaPage(FormEditor editor, String id, String title) {
        // Widgets are built later in createFormContent, and criteria arrive through
        // editorInitFinished.
        super(editor, id, title);
    }

    @Override
    protected void setInput(IEditorInput input) {
        super.setInput(input);
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {
        FormToolkit toolkit = managedForm.getToolkit();
        mainForm = managedForm.getForm();
        Composite body = mainForm.getBody();
        GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
        GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(body);

        pageComposite = toolkit.createComposite(body);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(pageComposite);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(pageComposite);

        createCriteriaSection(pageComposite, toolkit);

        managedForm.setInput(getEditorInput());
    }

    /**
     * The default sort is applied before fCriteria becomes the viewer input, so the first render
     * is already ordered by ID, descending.
     */
    private void createCriteriaSection(Composite parent, FormToolkit toolkit) {
        criteriaSection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(criteriaSection);

        GridLayoutFactory.fillDefaults().applyTo(criteriaSection);
        criteriaSection.setText(Messages.BuildableSubsetCriteriaPage_SECTION_CONTENTS);
        criteriaSection.setDescription(Messages.BuildableSubsetCriteriaPage_SECTION_CRITERIA_EXPLANATION);

        Composite criteriaComposite = toolkit.createComposite(criteriaSection);

        criteriaComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        criteriaComposite.setLayout(new GridLayout(2, false));

        createCriteriaComponents(criteriaComposite, toolkit);
        criteriaSection.setClient(criteriaComposite);

        applyDefaultSortIfNeeded();
        criteriaViewer.setInput(fCriteria);
        criteriaViewer.refresh(true);
    }

    private void createCriteriaComponents(Composite parent, FormToolkit toolkit) {

        this.msgPermission2SaveDynamicCriteria = toolkit.createLabel(parent, Messages.BuildableSubsetCriteriaPage_MSG_PERMISSION_TO_SAVE_DYNAMIC_CRITERIA);
        this.msgPermission2SaveDynamicCriteria.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_YELLOW));
        GridDataFactory.fillDefaults().span(2, 1).applyTo(msgPermission2SaveDynamicCriteria);
        // Puts the standard warning icon left of the label. updateContentsEnablement shows or
        // hides the icon together with the label.
        this.msgPermission2SaveDynamicCriteriaDecorator =
            new ControlDecoration(msgPermission2SaveDynamicCriteria, SWT.LEFT);
        final FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(
            FieldDecorationRegistry.DEC_WARNING);
        final Image img = fieldDecoration.getImage();
        this.msgPermission2SaveDynamicCriteriaDecorator.setImage(img);
        this.msgPermission2SaveDynamicCriteriaDecorator.setDescriptionText(Messages.BuildableSubsetCriteriaPage_MSG_PERMISSION_TO_SAVE_DYNAMIC_CRITERIA);

        totalCountLabel = new Link(parent, SWT.LEFT);

        totalCountLabel.setEnabled(true);

        // Use the same background color as the parent
        totalCountLabel.setBackground(parent.getBackground());

        // Clicking the count opens a work item view listing the visible (dynamic) criteria's work
        // items.
        totalCountLabel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                displayWorkItemViewer(true);
            }

        });

        GridDataFactory.fillDefaults().span(2, 1).applyTo(totalCountLabel);

        Composite criteriaComposite = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(criteriaComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(criteriaComposite);

        criteriaViewComposite = toolkit.createComposite(criteriaComposite);
        // MULTI selection lets Remove, Preview and the context menu actions work on several rows
        // at once.
        fCriteriaTree = toolkit.createTree(criteriaViewComposite, SWT.MULTI | SWT.FULL_SELECTION
                                           | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);

        fCriteriaTree.setLinesVisible(true);
        fCriteriaTree.setHeaderVisible(true);
        // TreeColumnLayout shares the width among the columns by the weights given to
        // createTreeColumn: 5, 30, 20, 20, 10 and 10.
        TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
        criteriaViewComposite.setLayout(treeColumnLayout);

        criteriaViewer = new TreeViewer(fCriteriaTree);
        // The viewer uses this comparer for element equality and hashing, and hash lookup speeds
        // up finding the tree item for an element.
        criteriaViewer.setComparer(new ItemComparer());
        criteriaViewer.setUseHashlookup(true);
        criteriaViewer.setContentProvider(new CriteriaContentProvider(criteriaViewer));

        // The comparators reach the contributor map through this viewer data. Because the same map
        // instance is stored, entries the resolve job adds later are visible without storing it
        // again.
        criteriaViewer.setData(CONTRIBUTOR_MAP, fContributors);

        // The adapter is stored under DROP_SUPPORT_ADAPTER so its enabled state can follow the
        // permission check.
        BuildSubsetCriteriaDropTargetAdapter dropAdapter = BuildSubsetCriteriaDropTargetAdapter.installDropSupport(criteriaViewer, getTeamRepository(), this);
        criteriaViewer.setData(DROP_SUPPORT_ADAPTER, dropAdapter);
        BuildSubsetCriteriaDragSourceAdapter.installDragSupport(criteriaViewer);

        GridDataFactory.fillDefaults().grab(true, true).applyTo(criteriaViewer.getControl());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(criteriaViewComposite);

        // Kept as fDefaultSort so the ID column can show the initial sort indicator.
        fDefaultSort = createTreeColumn(fCriteriaTree,
                                           criteriaViewer,
                                           treeColumnLayout,
                                           Messages.BuildableSubsetCriteriaPage_WI_COLUMN_ID,
                                           5,
                                           SWT.LEFT,
                                           COLUMN_ID,Messages.BuildableSubsetCriteriaPage_WI_COLUMN_ID,0);
        createTreeColumn(fCriteriaTree,
                         criteriaViewer,
                         treeColumnLayout,
                         Messages.BuildableSubsetCriteriaPage_WI_COLUMN_SUMMARY,
                         30,
                         SWT.LEFT,
                         COLUMN_SUMMARY,Messages.BuildableSubsetCriteriaPage_WI_COLUMN_SUMMARY,0);
        createTreeColumn(fCriteriaTree,
                         criteriaViewer,
                         treeColumnLayout,
                         Messages.BuildableSubsetCriteriaPage_WI_COLUMN_OWNER,
                         20,
                         SWT.LEFT,
                         COLUMN_OWNER,Messages.BuildableSubsetCriteriaPage_WI_COLUMN_OWNER,0);
        createTreeColumn(fCriteriaTree,
                         criteriaViewer,
                         treeColumnLayout,
                         Messages.BuildableSubsetCriteriaPage_WI_COLUMN_CREATOR,
                         20,
                         SWT.LEFT,
                         COLUMN_CREATOR,Messages.BuildableSubsetCriteriaPage_WI_COLUMN_CREATOR,0);
        TreeColumn treeColumn = createTreeColumn(fCriteriaTree,
                         criteriaViewer,
                         treeColumnLayout,
                         Messages.BuildableSubsetCriteriaPage_WI_COLUMN_IMPACTED,
                         10,
                         SWT.LEFT,
                         COLUMN_IMPACTED,
                         Messages.BuildableSubsetCriteriaPage_WI_COLUMN_IMPACTED,0);
        // Wraps the already created column in a TreeViewerColumn so editing support can be
        // attached to it.
        TreeViewerColumn viewerColumn = new TreeViewerColumn(criteriaViewer, treeColumn);
        viewerColumn.setLabelProvider(new ColumnLabelProvider());
        viewerColumn.setEditingSupport(new ComboEditSupport(criteriaViewer){

            @Override
            protected void updateModel(Object element, Object value) {
                // Combo index 0 is TRUE and 1 is FALSE, matching the item order in getCellEditor.
                // The model is written and the page dirtied only when the index changes: with
                // impacted true (0), choosing FALSE (1) calls setIncludeImpacted(false).
                if (((Integer) value).compareTo((Integer) getValue(element)) != 0) {
                    ((ICriteriaWorkItem) ((Criteria)element).criteria).setIncludeImpacted(((Integer)value).intValue()==0);
                    setDirty(true);
                }
            }

            @Override
            protected Object getValue(Object element) {
                return ((ICriteriaWorkItem) ((Criteria)element).criteria).isIncludeImpacted()?0:1;
            }});

        treeColumn = createTreeColumn(fCriteriaTree,
                         criteriaViewer,
                         treeColumnLayout,
                         Messages.BuildableSubsetCriteriaPage_WI_COLUMN_CHILDREN,
                         10,
                         SWT.LEFT,
                         COLUMN_CHILDREN,
                         Messages.BuildableSubsetCriteriaPage_WI_COLUMN_CHILDREN,0);
        viewerColumn = new TreeViewerColumn(criteriaViewer, treeColumn);
        viewerColumn.setLabelProvider(new ColumnLabelProvider());
        viewerColumn.setEditingSupport(new ComboEditSupport(criteriaViewer){

            @Override
            protected void updateModel(Object element, Object value) {
                // Same index mapping as the impacted column: 0 sets children on and 1 sets it off,
                // and an unchanged choice leaves the page clean.
                if (((Integer) value).compareTo((Integer) getValue(element)) != 0) {
                    ((ICriteriaWorkItem) ((Criteria)element).criteria).setIncludeChildren(((Integer)value).intValue()==0);
                    setDirty(true);
                }
            }

            @Override
            protected Object getValue(Object element) {
                return ((ICriteriaWorkItem) ((Criteria)element).criteria).isIncludeChildren()?0:1;
            }});

        criteriaViewer.setLabelProvider(new LabelProvider());

        // Shows only criteria that BuildableSubsetUtil reports as dynamic. Non-dynamic criteria
        // stay in fCriteria and are saved, but they get no row. Elements that are not Criteria
        // pass.
        ViewerFilter[] filters = new ViewerFilter[] { new ViewerFilter() {

            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                if (element instanceof Criteria) {
                    return isViewable(((Criteria)element).criteria);
                }

                return true; // show all the other elements
            }
        } };

        criteriaViewer.setFilters(filters);

        // Only a double click activates the cell editors
        final ColumnViewerEditorActivationStrategy activationStrategy =
         new ColumnViewerEditorActivationStrategy(criteriaViewer) {
            @Override
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION) {
                    return true;
                }
                return false;
            }
        };
        TreeViewerEditor.create(criteriaViewer, activationStrategy, ColumnViewerEditor.DEFAULT);

        // Each selection change reruns updateEnablement, which schedules a permission check before
        // the buttons are set.
        criteriaViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                updateEnablement();
            }
        });

        // Maps a hover point to its row. Over the owner or creator column, the row is turned into
        // that contributor handle, so the tooltip and open action address the contributor.
        // Elsewhere the Criteria is kept, and getMarkup turns it into its first work item handle.
        new TooltipSupport(criteriaViewer.getTree(), true, true) {
            @Override
            protected Object mapElement(int x , int y) {
                Object result = null;

                Point point = new Point(x, y);
                TreeItem item = criteriaViewer.getTree().getItem(point);

                if (item == null) {
                    return null;
                }

                result = item.getData();

                Utils.ColumnPosition columnPosition = Utils.mapColumn(criteriaViewer.getTree(), x);
                if (columnPosition != null) {
                    switch (columnPosition.creationIndex) {
                        case COLUMN_OWNER:
                            result = ((Criteria)result).workItem.getOwner();
                            break;

                        case COLUMN_CREATOR:
                            result = ((Criteria)result).workItem.getCreator();
                            break;

                        default: // do nothing
                            break;
                    }
                }

                return result;
            }

            @Override
            protected String getMarkup(Object element, boolean isFocus) {
                // String elements are used directly as tooltip markup.
                if (element instanceof String) {
                    return (String) element;
                }
                else {
                    IWorkItemHandle wiHandle = getWIHandle(element);
                    return super.getMarkup(wiHandle!=null ? wiHandle : element, isFocus);
                }
            }

            @Override
            protected void openRequested(Object element) {
                // Contributors open in the contributor editor. Any other element goes to
                // openWorkItem, which acts only on work-item criteria.
                if (element instanceof IContributorHandle) {
                    EditorUtilities.openContributorEditor(getEditorSite().getPage(),
                                                          (IContributorHandle) element, null);
                } else {
                    openWorkItem(element);
                }
            }
        };

        criteriaViewer.addOpenListener(new IOpenListener() {

            @Override
            public void open(OpenEvent event) {
                ISelection selection = event.getSelection();
                if (selection instanceof IStructuredSelection) {
                    IStructuredSelection extended = (IStructuredSelection) selection;

                    // Only the first selected element is opened.
                    Object element = extended.getFirstElement();

                    openWorkItem(element);
                }

            }
        });

        criteriaActionComposite = toolkit.createComposite(criteriaComposite);
        GridDataFactory.fillDefaults().grab(false, true).align(SWT.FILL, SWT.FILL).applyTo(criteriaActionComposite);
        GridLayoutFactory.fillDefaults().applyTo(criteriaActionComposite);

        addButton = toolkit.createButton(criteriaActionComposite, Messages.BuildableSubsetCriteriaPage_BUTTON_ADD, SWT.PUSH);
        GridDataFactory.fillDefaults().applyTo(addButton);
        // Enabled at first only for a new subset. Once updateContentsEnablement runs, its rule of
        // build definition plus permission decides instead.
        addButton.setEnabled(((BuildableSubsetEditor)getEditor()).isNewSubset());

        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                new AddCriteriaWithWorkItemsAction().run();
            }
        });

        removeButton = toolkit.createButton(criteriaActionComposite, Messages.BuildableSubsetCriteriaPage_BUTTON_REMOVE, SWT.PUSH);
        GridDataFactory.fillDefaults().applyTo(removeButton);
        removeButton.setEnabled(false);

        removeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                deleteSelectedWorkItems();
            }
        });
         // Pressing Delete in the tree runs the same removal as the Remove button.
         criteriaViewer.getTree().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if(e.keyCode == SWT.DEL){
                    deleteSelectedWorkItems();
                }
            }
        });

        previewButton = toolkit.createButton(criteriaActionComposite, Messages.BuildableSubsetCriteriaPage_BUTTON_PREVIEW, SWT.PUSH);
        GridDataFactory.fillDefaults().applyTo(previewButton);
        previewButton.setEnabled(false);

        previewButton.addSelectionListener(new SelectionAdapter() {
            // Builds a preview by copying all page criteria, the current label and the build
            // definition into a working copy. The selected rows only provide the view's title.
            @Override
            public void widgetSelected(SelectionEvent e) {
                BuildableSubsetEditor editor = (BuildableSubsetEditor) getEditor();
                ISubset subset = (ISubset) ((BuildSubsetEditorInput) getEditorInput()).getSubset().getWorkingCopy();
                subset.setLabel(editor.getCurrentLabel());
                subset.setBuildDefinition(getBuildDefinitionHandle());
                IStructuredSelection listSelection = (IStructuredSelection) criteriaViewer.getSelection();
                List<Integer> selectedCriteria = new ArrayList<>(listSelection.size());
                addCriteriaToWorkingSubset(subset);
                for (Object o : listSelection.toList()) {
                    if (o instanceof Criteria) {
                        Criteria cr = (Criteria) o;
                        if (cr.workItem != null) {
                            selectedCriteria.add(cr.workItem.getId());
                        }
                    }
                }
                // With no criteria in the working copy there is nothing to preview, so no view
                // opens.
                if (subset.getCriteria().getReferences().isEmpty()) {
                    return;
                }
                // Ids are sorted for the title: selected ids 42, 7 and 15 give the label "7, 15,
                // 42". The initial capacity allows about 8 characters per id.
                Collections.sort(selectedCriteria);
                StringBuilder label = new StringBuilder(8 * selectedCriteria.size());
                for (Integer wi : selectedCriteria) {
                    if (label.length() > 0) {
                        label.append(", "); //$NON-NLS-1$
                    }
                    label.append(wi);
                }
                // The file descriptors are taken out of the working copy while the files view is
                // opened, then put back once the call returns.
                List<ISubsetFileDesc> buildableFiles = subset.getFileDescs();
                subset.getFileDescs().clear();
                BuildSubsetFilesView.displayBuildSubsetFilesView(subset,
                        ((BuildSubsetEditorInput) getEditorInput()).getTeamRepository(), true, false,
                        NLS.bind(Messages.BuildSubsetFilesView_WORK_ITEMS_LABEL, label.toString()));
                subset.getFileDescs().addAll(buildableFiles);
            }
        });

        createContextMenu(criteriaViewer, criteriaViewer.getControl());

        updateEnablement();
        updateCount();
    }

    /**
     * Removes the selected rows; Criteria equality compares the wrapped criteria. The page is
     * marked dirty even when the selection is empty. Remove stays enabled while any criteria
     * remain. Unlike processRemovals, the contents page is not told.
     */
    private void deleteSelectedWorkItems() {
        IStructuredSelection listSelection = (IStructuredSelection) criteriaViewer.getSelection();
        setDirty(true);
        fCriteria.removeAll(listSelection.toList());
        updateCount();
        removeButton.setEnabled(fCriteria.size() > 0);
        criteriaViewer.setInput(fCriteria);
    }

    /**
     * Uses the build definition's process area, or the project area when there is no definition.
     * It fetches the full process area and asks the client process whether the save action with
     * the "dynamic" option is permitted, returning the first flag. Any exception is printed and
     * yields false, which leaves the page read-only. The repository calls block, so it is run from
     * a background job.
     */
    private boolean hasPermission2SaveDynamicCriteria() {
        try {
            BuildSubsetEditorInput input = (BuildSubsetEditorInput) getEditorInput();
            ITeamRepository repository = input.getTeamRepository();
            IProcessAreaHandle processAreaHandle;
            IBuildDefinition buildDefinition = ((BuildableSubsetEditor) getEditor()).getBuildDefinition();
            if (buildDefinition != null)
                processAreaHandle = buildDefinition.getProcessArea();
            else
                processAreaHandle = input.getProjectAreaHandle();
            IProcessArea processArea = (IProcessArea) repository.itemManager().fetchCompleteItem(processAreaHandle, IItemManager.DEFAULT, null);
            IProcessClientService processService = (IProcessClientService) repository.getClientLibrary(IProcessClientService.class);
            IClientProcess clientProcess = processService.getClientProcess(processArea, null);
            boolean[] permitted =
                clientProcess.getPermittedActions(processArea,
                                 "com.ibm.teamz.langdef.buildablesubset.saveBuildableSubset", //$NON-NLS-1$
                                 new String[]{"dynamic"}, //$NON-NLS-1$
                                 null);
            return permitted[0];
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Viewable means dynamic. The filter, the counts and the work item view all split criteria by
     * this test.
     */
    private static boolean isViewable(ISubsetCriteria criteria) {
        return BuildableSubsetUtil.isDynamic(criteria);
    }

    public TreeColumn createTreeColumn(Tree tree,
                               TreeViewer fViewer,
                               TreeColumnLayout treeColumnLayout,
                               String columnName,
                               int width,
                               final int alignment,
                               int index,
                               String tooltip,
                               final int resolveMethod) {
        // Width is a ColumnWeightData weight, not pixels. The index is stored as column data so
        // the header click can find its comparator case.
        TreeColumn treeColumn = new TreeColumn(tree, alignment, index);
        treeColumn.setText(columnName);
        treeColumn.setData(index);
        treeColumn.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                TreeColumn treeCol = (TreeColumn) e.getSource();

                // The sort change is posted with asyncExec, so it runs after the header click has
                // been handled.
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

                    @Override
                    public void run() {

                        int colIndex = ((Integer)treeCol.getData());
                        // The current direction counts only if this column is already the sort
                        // column; otherwise it is treated as DOWN. So the first click on a new
                        // column sorts ascending, and a click on ID under the default DOWN
                        // switches it to UP.
                        int oldSortDir = (treeCol == fViewer.getTree().getSortColumn() ? fViewer.getTree()
                            .getSortDirection() : SWT.DOWN);

                        int newSortDir = SWT.UP;

                        switch (oldSortDir) {
                            case SWT.UP:
                                newSortDir = SWT.DOWN;
                                break;

                            case SWT.DOWN:
                            default:
                                newSortDir = SWT.UP;
                                break;
                        }

                        fViewer.getTree().setSortColumn(treeCol);
                        fViewer.getTree().setSortDirection(newSortDir);

                        // A new comparator is installed on every click, and setComparator makes
                        // the viewer sort again.
                        fViewer.setComparator(new CriteriaComparator(colIndex, newSortDir));
                    }
                });
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing
            }
        });
        treeColumn.setToolTipText(tooltip);

        treeColumnLayout.setColumnData(treeColumn, new ColumnWeightData(width));

        return treeColumn;
    }

    /**
     * Get the count for passed filter and current list of criteria
     *
     * @param list passed criteria list
     * @param includeVisible whether to count the viewable or the non-viewable criteria
     * @return The count for passed filter and current list of criteria
     */
    private int getViewableCount(List<ISubsetCriteria> list, boolean includeVisible) {
        // Counts distinct work item handles, not criteria. Two criteria naming the same work item
        // count once, and a criterion with three work items counts three.
        return getWorkItemsFromCriteria(list, includeVisible).size();
    }

    /**
     * Return the number currently shown for the criteria
     *
     * @param includeVisible whether to count the viewable or the non-viewable criteria
     * @return The number currently shown for the criteria
     */
    public int getCriteriaCount(boolean includeVisible) {
        // Uses fCriteria once it exists. Before that, the count comes from the editor input's
        // subset, or is zero when that subset or its criteria are null.
        int result = 0;
        if (fCriteria != null) {
            result = getViewableCount(getCurrentCriteria(), includeVisible);
        } else {
            BuildableSubsetEditor owningEditor = (BuildableSubsetEditor) getEditor();
            BuildSubsetEditorInput owningInput = (BuildSubsetEditorInput) owningEditor.getEditorInput();
            ISubset subset = owningInput.getSubset();
            result = subset == null || subset.getCriteria() == null ? 0 : getViewableCount(subset.getCriteria().getReferences(), includeVisible);
        }

        return result;
    }

    private void updateCount() {
        int wiCounts = getCriteriaCount(true);
        // Grows the shared id cache so it can hold at least as many entries as there are visible
        // work items.
        mapWorkItemsToHandles_.setMapSize(wiCounts);

        if ((totalCountLabel != null) && !totalCountLabel.isDisposed()) {
            String label = NLS.bind(Messages.BuildableSubsetCriteriaPage_TOTAL_COUNT_LABEL, wiCounts);
            if (wiCounts > 0) {
                label = new StringBuilder("<a>") //$NON-NLS-1$
                            .append(label)
                            .append("</a>") //$NON-NLS-1$
                                .toString();
            }
            totalCountLabel.setText(label);
        }

        if ((overviewWICriteriaSummary != null) && !overviewWICriteriaSummary.isDisposed()) {
            String label = NLS.bind(Messages.BuildableSubsetOverviewPage_CONTENTS_WI_SUMMARY, wiCounts);
            if (wiCounts > 0) {
                label = new StringBuilder("<a>") //$NON-NLS-1$
                            .append(label)
                            .append("</a>") //$NON-NLS-1$
                                .toString();
            }
            overviewWICriteriaSummary.setText(label);
        }

        if ((overviewWIFileSummary != null) && !overviewWIFileSummary.isDisposed()) {
            // The overview's file summary counts work items of non-viewable criteria, while the
            // other two links count viewable ones.
            int count = getCriteriaCount(false);
            String label = NLS.bind(Messages.BuildableSubsetOverviewPage_CONTENTS_WI_FILE_SUMMARY, count);
            if (count > 0) {
                label = new StringBuilder("<a>") //$NON-NLS-1$
                            .append(label)
                            .append("</a>") //$NON-NLS-1$
                                .toString();
            }
            overviewWIFileSummary.setText(label);
        }
    }

    @Override
    public void editorInitFinished() {
        BuildableSubsetEditor owningEditor = (BuildableSubsetEditor) getEditor();
        BuildSubsetEditorInput owningInput = (BuildSubsetEditorInput) owningEditor.getEditorInput();
        ISubset subset = (ISubset)owningInput.getSubset().getWorkingCopy();
        //init the set
        fCriteria = new HashSet<Criteria>();
        if(subset != null){
            fCriteria.addAll(initCriteria(subset.getCriteria().getReferences()));
        }
        if(owningInput.getAdditionalCriteria() != null && !owningInput.getAdditionalCriteria().isEmpty()){
            final Map<ISubsetCriteria, List<ISubsetFileDesc>> criteriaMap = owningInput.getAdditionalCriteria().stream().collect(Collectors.toMap(c -> c,c -> subset.getFileDescs()));
            final List<ISubsetCriteria> newCriteria = BuildableSubsetUtil.merge3(getCurrentCriteria(), owningInput.getAdditionalCriteria(), subset.getFileDescs());
            if(!newCriteria.isEmpty()){
                setDirty(true);
                fCriteria.addAll(initCriteria(newCriteria));
            }
        }
        if(!fCriteria.isEmpty()){
            // Clears cached contributors so names are fetched again for this set of criteria.
            fContributors.clear();
            resolveCriteriaJob(getCurrentCriteria()).schedule();
        }
        ((BuildableSubsetEditor) getEditor()).contentsPage.updateCurrentCriteria(getCurrentCriteria());
        updateCount();
    }

    /**
     * Wraps each criterion. A null list gives an empty set, and equal criteria collapse into one
     * wrapper.
     */
    private static Set<Criteria> initCriteria(List<ISubsetCriteria> list) {
        Set<Criteria> result = new HashSet<Criteria>();

        // Wrap each criterion
        if (list != null) {
            for (ISubsetCriteria criterion : list) {
                result.add(new Criteria(criterion));
            }
            return result;
        }

        return result;
    }

    /**
     * Unconditionally sorts by ID, descending, marking the ID header to match.
     */
    private void applyDefaultSortIfNeeded() {
        criteriaViewer.getTree().setSortColumn(fDefaultSort);
        criteriaViewer.getTree().setSortDirection(SWT.DOWN);
        criteriaViewer.setComparator(new CriteriaComparator(COLUMN_ID, SWT.DOWN));
    }

    private Job resolveCriteriaJob(final List<ISubsetCriteria> list) {
        // Builds, but does not schedule, a job that fetches the work items and contributors for
        // the given criteria. The caller schedules it. The job is recorded as currentCriteriaJob
        // under jobSync. When it finishes, the UI refreshes rows, selects the top row and updates
        // the contents page, enablement and counts.
        ITeamRepository repository = getTeamRepository();

        Job job = new TeamBuildJob(Messages.BuildableSubsetOverviewPage_JOB_CRITERIA_TITLE, false, repository) {
            private boolean refreshList= false;

            @Override
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                // A null or empty list skips fetching, and refreshList stays false, so the viewer
                // input is not reset.
                if ((list != null) && (list.size()>0)) {

                    refreshList = resolveCriteria(monitor);
                }

                return Status.OK_STATUS;
            }

            @Override
            protected void jobFinished(IStatus status) {
                final Job thisJob = this;
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if ((criteriaViewer != null) && !criteriaViewer.getControl().isDisposed()) {
                                if (refreshList) {
                                    criteriaViewer.setInput(fCriteria);
                                    criteriaViewer.refresh(true);
                                }
                                // Selects the top visible row once loading ends, which also drives
                                // button enablement.
                                Object firstElement = criteriaViewer.getTree().getTopItem() == null
                                        ? null : criteriaViewer.getTree().getTopItem().getData();
                                if (firstElement != null) {
                                    criteriaViewer.setSelection(new StructuredSelection(firstElement), true);
                                }
                            }

                            ((BuildableSubsetEditor) getEditor()).contentsPage.updateCurrentCriteria(getCurrentCriteria());

                            updateEnablement();
                            updateCount();

                        } finally {
                            synchronized (jobSync) {
                                // Clears the field only if no newer resolve job has replaced this
                                // one.
                                if (BuildableSubsetCriteriaPage.this.currentCriteriaJob == thisJob) {
                                    BuildableSubsetCriteriaPage.this.currentCriteriaJob = null;
                                }
                            }
                        }
                    }
                });
            }

            @Override
            protected void canceling() {
                // A cancelled job gives up its slot under the same rule, because jobFinished's UI
                // work may not run.
                synchronized (jobSync) {
                    if (BuildableSubsetCriteriaPage.this.currentCriteriaJob == this) {
                        BuildableSubsetCriteriaPage.this.currentCriteriaJob = null;
                    }
                }
            }

            private boolean resolveCriteria(IProgressMonitor monitor) throws TeamRepositoryException {
                // Collect the work item handles of the work item criteria
                List<IWorkItemHandle> workItemHandles = new ArrayList<IWorkItemHandle>();
                Criteria c;
                // Collects the work item handles of every work-item criterion in the list, to
                // fetch them in one batch.
                for (ISubsetCriteria criteria : list) {
                    c = new Criteria(criteria);
                    if(c.criteria instanceof ICriteriaWorkItem){
                        workItemHandles.addAll(((ICriteriaWorkItem)c.criteria).getWorkItems());
                    }
                }
                if(workItemHandles.size() > 0){
                    List<IContributorHandle> contribHandles = new ArrayList<IContributorHandle>();
                    List<IWorkItem> wiList = repository.itemManager().fetchCompleteItems(workItemHandles, IItemManager.DEFAULT, monitor);
                    if(wiList != null){
                        for (IWorkItem wi : wiList) {
                            // Each fetched work item is matched by item UUID against every entry
                            // of fCriteria, not only the given list. A criterion naming several
                            // work items keeps whichever match comes last.
                            for (Criteria c1 : fCriteria) {
                                if(c1.criteria instanceof ICriteriaWorkItem){
                                    ICriteriaWorkItem wiC = (ICriteriaWorkItem) c1.criteria;
                                    List<UUID> wiUUIDs = new ArrayList<UUID>();
                                    for (Object id : wiC.getWorkItems()) {
                                        if(id instanceof IWorkItemHandle){
                                            wiUUIDs.add(((IWorkItemHandle) id).getItemId());
                                        }
                                    }
                                    if(wiUUIDs.contains(wi.getItemId())){
                                        c1.workItem = wi;
                                        // Queues the owner and last modifier of each work item for
                                        // fetching, unless the UUID is already known.
                                        for (IContributorHandle cHandle : new IContributorHandle[]{wi.getOwner(), wi.getModifiedBy()}) {
                                            if(!fContributors.containsKey(cHandle.getItemId())) {
                                                // The null placeholder makes a contributor shared by
                                                // several work items queue only once per run. Until
                                                // the fetch completes, label lookups for it throw
                                                // and show blank.
                                                fContributors.put(cHandle.getItemId(), null); //use a null spot holder
                                                contribHandles.add(cHandle);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }//get contributors in the same job
                    // Fetches all queued contributors in one call and replaces their placeholders.
                    List<IContributor> contribList = repository.itemManager().fetchCompleteItems(contribHandles, IItemManager.DEFAULT, monitor);
                    for (IContributor contrib : contribList) {
                        fContributors.put(contrib.getItemId(), contrib);
                    }
                    // Both paths return true, so the viewer input is reset whenever the list was
                    // non-empty.
                    return true;
                }
                return true;
            }
        };

        synchronized (jobSync) {
            currentCriteriaJob = job;
        }

        return currentCriteriaJob;
    }

    /**
     * Update the enablement of the page controls
     */
    @Override
    public void updateEnablement() {
        updateContentsEnablement();
    }

    /**
     * Checks the permission off the UI thread, then sets the controls in the UI thread. The tree
     * is enabled only while the editor's init jobs are not running. Add also needs a build
     * definition and permission. Remove needs a selection, a non-empty set and permission. Preview
     * needs the same except permission.
     */
    private void updateContentsEnablement() {
        if ((criteriaViewer != null) && !criteriaViewer.getControl().isDisposed()) {
         
            // Get out of the UI to determine the permissions.  Make the browser ui responsive.
            UIUpdaterJob job = new UIUpdaterJob("") { //$NON-NLS-1$
                boolean hasPermission2SaveDynamicCriteria = false;

                @Override
                public IStatus runInBackground(IProgressMonitor monitor) {
                    hasPermission2SaveDynamicCriteria = hasPermission2SaveDynamicCriteria();
                    return Status.OK_STATUS;
                }

                @Override
                public IStatus runInUI(IProgressMonitor monitor) {
                    BuildSubsetCriteriaDropTargetAdapter dropAdapter = (BuildSubsetCriteriaDropTargetAdapter) criteriaViewer.getData(DROP_SUPPORT_ADAPTER);
                    if (dropAdapter != null) {
                    	 // Dropping criteria is allowed only with save permission.
                    	 dropAdapter.setEnabled(hasPermission2SaveDynamicCriteria); 
                    }
                   
                    boolean jobBasedEnableState = !((BuildableSubsetEditor) getEditor()).isInitBuildSubsetJobsRunning();
                    boolean selectionBasedEnableState = !criteriaViewer.getSelection().isEmpty();
                    criteriaViewer.setData(CELL_EDITING_ENABLED, hasPermission2SaveDynamicCriteria);
                    BuildableSubsetCriteriaPage.this.msgPermission2SaveDynamicCriteria.setVisible(!hasPermission2SaveDynamicCriteria);
                    ((GridData) BuildableSubsetCriteriaPage.this.msgPermission2SaveDynamicCriteria.getLayoutData()).exclude = hasPermission2SaveDynamicCriteria;
                    if (hasPermission2SaveDynamicCriteria) {
                        BuildableSubsetCriteriaPage.this.msgPermission2SaveDynamicCriteriaDecorator.hide();
                    } else {
                        BuildableSubsetCriteriaPage.this.msgPermission2SaveDynamicCriteriaDecorator.show();
                    }
                    BuildableSubsetCriteriaPage.this.msgPermission2SaveDynamicCriteria.getParent().layout(false);
                    criteriaViewer.getControl().setEnabled(jobBasedEnableState);
                    addButton.setEnabled(jobBasedEnableState
                        && (((BuildableSubsetEditor) getEditor()).getBuildDefinition() != null) && hasPermission2SaveDynamicCriteria);
                    removeButton.setEnabled(jobBasedEnableState
                        && selectionBasedEnableState && (fCriteria != null) && (fCriteria.size() > 0) && hasPermission2SaveDynamicCriteria);
                    previewButton.setEnabled(jobBasedEnableState && selectionBasedEnableState && (fCriteria != null) && (fCriteria.size() > 0));
                    return Status.OK_STATUS;
                }
            };
            job.schedule();

        }


    }

    @Override
    public boolean isDirty() {
        // The page is dirty if its own flag is set, or otherwise if the form reports dirty.
        return isDirty ? isDirty : super.isDirty();
    }

    @Override
    public void setDirty(boolean v) {
        isDirty = v;
        ((BuildableSubsetEditor) getEditor()).fireDirtyPropertyChangeEvent();
    }

    @Override
    public void doSave(final ISubset subset, IProgressMonitor monitor) {
        super.doSave(monitor);
        ISubset workingSubset = subset.isWorkingCopy() ? subset : (ISubset)subset.getWorkingCopy();
        addCriteriaToWorkingSubset(workingSubset);
    }

    /**
     * Syncs the working subset to fCriteria by internal id. Subset criteria whose id is absent
     * from the page are removed, and page criteria whose id is absent from the subset are added.
     * Same-id criteria whose children or impacted flag differs are replaced. With subset [A
     * children=false] and page [A children=true, B], old A is removed and new A and B are added.
     */
    private void addCriteriaToWorkingSubset(ISubset workingSubset) {
        if (fCriteria == null) {
            return;
        }
        if(criteriaChanged(workingSubset)) {
            final List<ISubsetCriteria> criteriaList = fCriteria.stream().map(c -> ((Criteria)c).criteria).collect(Collectors.toList());
            final List<UUID> criteriaUUIDList = criteriaList.stream().map(c -> c.getInternalId()).collect(Collectors.toList());
            final List<ISubsetCriteria> toRemove = new ArrayList<>();
            for (ISubsetCriteria criterion : workingSubset.getCriteria().getReferences()) {
                 if(!criteriaUUIDList.contains(criterion.getInternalId())){
                    toRemove.add(criterion);
                }
            }
            final List<UUID> workingSubsetCriteriaUUIDList = workingSubset.getCriteria().getReferences().stream().map(c -> c.getInternalId()).collect(Collectors.toList());
            final List<ISubsetCriteria> toAdd = new ArrayList<>();
            for (ISubsetCriteria criterion : criteriaList) {
                if(!workingSubsetCriteriaUUIDList.contains(criterion.getInternalId())) {
                    toAdd.add(criterion);
                } else {
                    ISubsetCriteria currCriteria = workingSubset.getCriteria().getReferences().stream().filter(c -> criterion.getInternalId().equals(c.getInternalId())).findFirst().orElse(null);
                    if(currCriteria != null
                            && currCriteria instanceof ICriteriaWorkItem
                            && criterion instanceof ICriteriaWorkItem) {
                        final ICriteriaWorkItem currWorkItemCriteria = (ICriteriaWorkItem) currCriteria;
                        final ICriteriaWorkItem newWorkItemCriteria = (ICriteriaWorkItem) criterion;
                        if(!(currWorkItemCriteria.isIncludeChildren() == newWorkItemCriteria.isIncludeChildren())
                                || !(currWorkItemCriteria.isIncludeImpacted() == newWorkItemCriteria.isIncludeImpacted())) {
                            toRemove.add(currCriteria);
                            toAdd.add(criterion);
                        }
                    }
                }
            }
            // Removal runs before adding, so a replaced criterion never appears twice.
            workingSubset.getCriteria().getReferences().removeAll(toRemove);
            addCriteria(workingSubset, toAdd);
        }
    }

    /**
     * Adds the criteria and restores their internal ids afterwards
     * @param workingSubset
     * @param toAdd
     */
    private void addCriteria(ISubset workingSubset, final List<ISubsetCriteria> toAdd) {
        Map<ISubsetCriteria, UUID> criteriaUUIDMap = toAdd.stream().collect(Collectors.toMap(Function.identity(), c -> c.getInternalId()));
        workingSubset.getCriteria().getReferences().addAll(toAdd);
        for (ISubsetCriteria criterion : workingSubset.getCriteria().getReferences()) {
            if(criteriaUUIDMap.containsKey(criterion)) {
                criterion.setInternalId(criteriaUUIDMap.get(criterion));
            }
        }
    }

    /**
     * Matches on internal id rather than equals.
     */
    private boolean containsCriteria(List<ISubsetCriteria> criteriaList, ISubsetCriteria criterion) {
        return criteriaList.stream().anyMatch(c -> c.getInternalId().equals(criterion.getInternalId()));
    }

    /**
     * Check to see if criteria has changed before re-adding
     * @param workingSubset
     * @return true if the page's criteria differ from the subset's criteria
     */
    private boolean criteriaChanged(final ISubset workingSubset) {
        List<ISubsetCriteria> criteria = fCriteria.stream().map(criterion -> ((Criteria)criterion).criteria).collect(Collectors.toList());

        return !criteria.equals(workingSubset.getCriteria().getReferences());
    }

    @Override
    public void populateForPreview(ISubset subset) {
        // Previews use the same copy into a working subset that saving uses.
        ISubset workingSubset = subset.isWorkingCopy() ? subset : (ISubset) subset.getWorkingCopy();
        addCriteriaToWorkingSubset(workingSubset);
    }

    @Override
    public boolean validate(ISubset workingSubset) {
        // This page adds no validation rule, so it never blocks a save.
        boolean isWorking = true;
        return isWorking;
    }

    public IBuildDefinition getDefinitionFromHandle(IBuildDefinitionHandle handle) {
        // Blocks on the repository. A failed fetch is printed and null is returned.
        IBuildDefinition buildDefinition = null;
        try {
            buildDefinition = (IBuildDefinition) getTeamRepository().itemManager().fetchCompleteItem(handle, IItemManager.DEFAULT, null);
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
        }
        return buildDefinition;
    }

    /**
     * Reload the criteria from the subset of the editor input
     */
    @Override
    public void refresh() {
        BuildableSubsetEditor owningEditor = (BuildableSubsetEditor) getEditor();
        BuildSubsetEditorInput owningInput = (BuildSubsetEditorInput) owningEditor.getEditorInput();
        ISubset subset = (ISubset)owningInput.getSubset().getWorkingCopy();

        processAdditions(subset.getCriteria().getReferences(), true);
        setDirty(false);
    }

    /**
     * The companion of a work item handle. This supports
     * model level adaptions
     */
    public static class Criteria implements IAdaptable {
        /**
         * The work item
         */
        protected IWorkItem workItem;
        private ISubsetCriteria criteria;

        /**
         * Constructor
         *
         * @param criterion The criterion
         */
        public Criteria(ISubsetCriteria criterion) {
            super();
            criteria = criterion;
        }

        public int hashCode() {
            return criteria.hashCode();
        }

        public boolean equals(Object obj) {
            if (obj instanceof Criteria && criteria.equals(((Criteria) obj).criteria)) {
                return true;
            }
            return false;
        }
        /**
         * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
         */
        public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
            // Resolution order: the wrapper itself, then the criterion for ISubsetCriteria or any
            // type it implements, then the work item for IWorkItem or IWorkItemHandle. The work
            // item is null until fetched, and any other type gives null.
            if(Criteria.class.equals(adapter)){
                return this;
            }
            else if(ISubsetCriteria.class.equals(adapter) || adapter.isInstance(criteria)){
                return criteria;
            }
            else if(IWorkItem.class.equals(adapter) || IWorkItemHandle.class.equals(adapter)){
                return workItem;
            }
            else return null;
      }
    }

    /**
     * Content provider for the criteria tree
     */
    private static class CriteriaContentProvider implements ITreeContentProvider {

        private TreeViewer fTreeView = null;

        /**
         * Constructor
         *
         * @param treeView
         */
        public CriteriaContentProvider(TreeViewer treeView) {
            fTreeView = treeView;
        }

        @Override
        public void dispose() {
            fTreeView = null;
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            if ((newInput != null) && (newInput instanceof Criteria[])) {
                //Force a selection reset
                fTreeView.setSelection(new StructuredSelection());
            }
        }

        @Override
        public Object[] getElements(Object inputElement) {
            // The input must be a Set; any other non-null input throws ClassCastException.
            return ((Set<?>) inputElement).toArray();
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            return null;
        }

        @Override
        public Object getParent(Object element) {
            Object result = null;
            return result;
        }

        @Override
        public boolean hasChildren(Object element) {
            return false;
        }
    }




    /**
     * Combo cell editing over the choices TRUE and FALSE. Values are item indexes, 0 for TRUE and
     * 1 for FALSE. Subclasses override getValue and updateModel to bind a flag, and the default
     * getValue of 1 shows FALSE.
     */
    public static class ComboEditSupport extends EditingSupport {

        /**
         * @param viewer
         */
        public ComboEditSupport(ColumnViewer viewer) {
            super(viewer);
        }

        protected void updateModel(Object element, Object value) {
            //Do Nothing
        }

        protected Object getValue(Object element) {
            //DO nothing
            return 1; // default for false
        }

        protected void setValue(Object element, Object value) {
            // Writes the model first, then updates the row so the label shows the new value.
            updateModel(element, value);
            getViewer().update(element, null);
        }

        protected CellEditor getCellEditor(Object element) {
            ComboBoxCellEditor editor = new ComboBoxCellEditor((Composite) getViewer().getControl(),
                                                               new String[]{Messages.BuildableSubsetEditorCriteriaPage_TRUE, Messages.BuildableSubsetEditorCriteriaPage_FALSE},
                                                               SWT.READ_ONLY) {
                protected void doSetValue(Object value) {
                    super.doSetValue(value);
                }
            };
            return editor;
        }

        protected boolean canEdit(Object element) {
            // Editing requires the viewer's CELL_EDITING_ENABLED value to be true and the row to
            // be a work-item criterion. A missing value means false, and any exception also yields
            // false.
            boolean result = false;
            try {
                Object editingEnabled = getViewer().getData(CELL_EDITING_ENABLED);
                result = (editingEnabled != null) && (Boolean)editingEnabled &&
                         element instanceof Criteria && (((Criteria)element).criteria instanceof ICriteriaWorkItem);

            } catch (Exception e) {
                result = false;
            }
            return result;
        }
    }

    /**
     * Launch WorkItem viewer, which is really a collector in this use case
     */
    public void displayWorkItemViewer(final boolean includeVisible) {
        new TeamBuildJob("", true, getTeamRepository()) { //$NON-NLS-1$

            @Override
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                try {
                    BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput) getEditorInput();
                    final IProjectAreaHandle projectAreaHandle = editorInput.getProjectAreaHandle();
                    final List<IWorkItemHandle> workItemHandles = getWorkItemsFromCriteria(getCurrentCriteria(), includeVisible);

                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            // No view is opened when no workbench window is active.
                            IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                            if (w != null) {
                                String subsetID = ((BuildableSubsetEditor) getEditor()).getCurrentLabel();
                                if (subsetID.trim().isEmpty()) {
                                    subsetID = Messages.BuildSubsetFilesView_NO_SUBSET_LABEL;
                                }
                                String title = NLS.bind(Messages.BuildableSubsetCriteriaPage_WORKITEM_VIEW_FOR_SUBSET, subsetID);
                                WorkItemUI.showWorkItems(w,
                                                         projectAreaHandle,
                                                         title,
                                                         workItemHandles.toArray(new IWorkItemHandle[workItemHandles.size()]));
                            }
                        }
                    });

                } catch (Exception ex) {
                    return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", ex.getMessage(), ex);
                }

                return Status.OK_STATUS;
            }
        }.schedule();
    }

    @Override
    public void populateOverview(Composite parent, FormToolkit toolkit) {
        this.overviewWILabel = toolkit.createLabel(parent, Messages.BuildableSubsetOverviewPage_CONTENTS_WORK_ITEMS);
        GridDataFactory.fillDefaults().indent(0,15).align(SWT.BEGINNING, SWT.BEGINNING).span(1, 2).grab(false, true).applyTo(overviewWILabel);

        overviewWIFileSummary = new Link(parent, SWT.LEFT);
        overviewWIFileSummary.setEnabled(true);

        // Use the same background color as the parent
        overviewWIFileSummary.setBackground(parent.getBackground());
        overviewWIFileSummary.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                displayWorkItemViewer(false);
            }
        });
        GridDataFactory.swtDefaults().indent(0,15).align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(overviewWIFileSummary);

        overviewWICriteriaSummary = new Link(parent, SWT.LEFT);
        overviewWICriteriaSummary.setEnabled(true);

        // Use the same background color as the parent
        overviewWICriteriaSummary.setBackground(parent.getBackground());
        overviewWICriteriaSummary.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                displayWorkItemViewer(true);
            }
        });
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(overviewWICriteriaSummary);

        updateCount();
    }

    /**
     * Returns -1 for non-Criteria elements and for criteria that are not work-item criteria. It
     * returns null for a work-item criterion whose work item is not fetched yet;
     * CriteriaComparator maps that null to -1 as well.
     */
    private Integer getWINumber(Object element) {
        Integer result = -1;
        if (element instanceof Criteria) {
            Criteria c = (Criteria) element;
            if (c.criteria instanceof ICriteriaWorkItem) {
                return c.workItem != null ? c.workItem.getId() : null;
            }
        }

        return result;
    }

    /**
     * Returns the first handle of a work-item criterion, or null when the criterion is not for
     * work items or names none.
     */
    private IWorkItemHandle getWIHandle(Object element) {
        if (element instanceof Criteria) {
            Criteria c = (Criteria) element;
            if (c.criteria instanceof ICriteriaWorkItem) {
                ICriteriaWorkItem wiCriterion = (ICriteriaWorkItem) c.criteria;
                return !wiCriterion.getWorkItems().isEmpty() ? (IWorkItemHandle)wiCriterion.getWorkItems().get(0) : null;
            }
        }
        return null;
    }

    /**
     * Recurses into subset criteria's child criteria. A leaf whose viewability equals the flag is
     * cast to ICriteriaWorkItem and contributes both its work items and its additional work items.
     * The HashSet removes duplicate handles, so the returned order is undefined.
     */
    private List<IWorkItemHandle> getWorkItemsFromCriteria(List<ISubsetCriteria> criteria, boolean includeVisible) {
        final Set<IWorkItemHandle> result = new HashSet<IWorkItemHandle>();
        if(criteria != null) {
            for (ISubsetCriteria criterion : criteria) {
                if(criterion instanceof ICriteriaSubset){
                    result.addAll(getWorkItemsFromCriteria(((ICriteriaSubset)criterion).getChildCriteria().getReferences(), includeVisible));
                } else if(isViewable(criterion) == includeVisible) {
                    ICriteriaWorkItem wiCriterion = (ICriteriaWorkItem) criterion;
                    result.addAll(wiCriterion.getWorkItems());
                    result.addAll(wiCriterion.getAdditionalWorkItems());
                }
            }
        }

        return new ArrayList<>(result);
    }

    public List<ISubsetCriteria> getCurrentCriteria() {
        // Builds a new list on each call. It is empty while fCriteria is null, and its order
        // follows the set's iteration.
        return fCriteria == null ? new ArrayList<ISubsetCriteria>() : fCriteria.stream().map(next -> ((Criteria)next).criteria).collect(Collectors.toList());
    }

    public void resolveWorkItemIDFromHandle(final List<IWorkItemHandle> workItems) {
        // The background step returns at once. The UI step selects the top row and refreshes the
        // contents page, enablement and counts, like the end of a resolve job.
        Job fetchWorkItemIdsJob = new TeamBuildJob("Fetching Work Item Ids", false, getTeamRepository()) {

            @Override
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                return Status.OK_STATUS;
            }

            @Override
            protected void jobFinished(IStatus status) {
                final Job thisJob = this;
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if ((criteriaViewer != null) && !criteriaViewer.getControl().isDisposed()) {
                                Object firstElement = criteriaViewer.getTree().getTopItem() == null
                                        ? null : criteriaViewer.getTree().getTopItem().getData();
                                if (firstElement != null) {
                                    criteriaViewer.setSelection(new StructuredSelection(firstElement), true);
                                }
                            }

                            ((BuildableSubsetEditor) getEditor()).contentsPage.updateCurrentCriteria(getCurrentCriteria());

                            updateEnablement();
                            updateCount();

                        } finally {
                            synchronized (jobSync) {
                                if (BuildableSubsetCriteriaPage.this.currentCriteriaJob == thisJob) {
                                    BuildableSubsetCriteriaPage.this.currentCriteriaJob = null;
                                }
                            }
                        }
                    }
                });

            }
        };

        fetchWorkItemIdsJob.schedule();
    }

    /**
     * Blocks the calling thread until done. Ids already in the shared cache are answered from it.
     * The rest are fetched with findWorkItemsById in a job that this method joins, so cached
     * handles come first in the result and fetched ones follow. A failed fetch is printed, and
     * only the cached handles are returned.
     */
    public static List<IWorkItemHandle> resolveWorkItemsToHandles(final ITeamRepository repo, Collection<Integer> workItemIDs) {
        ArrayList<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();
        if (workItemIDs != null) {
            ArrayList<Integer> idsToFetch = new ArrayList<Integer>();
            for (Integer workItemID : workItemIDs) {
                IWorkItemHandle wiHandle = mapWorkItemsToHandles_.get(workItemID);
                if (wiHandle == null) {
                    idsToFetch.add(workItemID);
                }
                else {
                    result.add(wiHandle);
                }
            }

            if (!idsToFetch.isEmpty()) {
                UIUpdaterJob uiJob = new UIUpdaterJob("") { //$NON-NLS-1$

                    IWorkItemCommon workItemClient;
                    List<IWorkItemHandle> fetchedHandles;

                    @Override
                    public IStatus runInBackground(IProgressMonitor monitor) {
                        workItemClient = (IWorkItemCommon) repo.getClientLibrary(IWorkItemCommon.class);
                        try {
                            fetchedHandles = workItemClient.findWorkItemsById(idsToFetch, null);
                            result.addAll(fetchedHandles);
                        } catch (TeamRepositoryException e) {
                            e.printStackTrace();
                        }
                        return Status.OK_STATUS;
                    }

                    @Override
                    public IStatus runInUI(IProgressMonitor monitor) {
                        return Status.OK_STATUS;
                    }
                };

                uiJob.schedule();
                try {
                    uiJob.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private BuildSubsetEditorInput getSubsetInput() {
        BuildSubsetEditorInput editorInput = ((BuildSubsetEditorInput) getEditorInput());
        return editorInput;
    }

    private ITeamRepository getTeamRepository() {
        return getSubsetInput().getTeamRepository();
    }

    private void openWorkItem(Object element) {
        // Opens the first work item of a work-item criterion. The handle list is read in the job's
        // background step, and in the UI step the IWorkItemHandle overload opens it. Other
        // elements are ignored.
        if (element instanceof Criteria) {
            Criteria c = (Criteria) element;
            if (c.criteria instanceof ICriteriaWorkItem) {
                final ICriteriaWorkItem wiCriteria = (ICriteriaWorkItem) c.criteria;
                if (!wiCriteria.getWorkItems().isEmpty()) {
                    UIUpdaterJob job = new UIUpdaterJob("") { //$NON-NLS-1$
                        List<IWorkItemHandle> wiHandles;

                        @SuppressWarnings("synthetic-access")
                        @Override
                        public IStatus runInBackground(IProgressMonitor monitor) {
                            wiHandles = wiCriteria.getWorkItems();
                            return Status.OK_STATUS;
                        }

                        @Override
                        public IStatus runInUI(IProgressMonitor monitor) {
                            if ((wiHandles != null) && !wiHandles.isEmpty()) {
                                openWorkItem(wiHandles.get(0));
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    job.schedule();
                }
            }
        }
    }

    private void openWorkItem(IWorkItemHandle wiHandle) {
        WorkItemUI.open(getEditorSite().getPage(), wiHandle);
    }

    @Override
    public void appendInput(BuildSubsetEditorInput additionalInput) {
        if(additionalInput.getAdditionalCriteria() != null && !additionalInput.getAdditionalCriteria().isEmpty()){
            ISubset subset = (ISubset)additionalInput.getSubset().getWorkingCopy();
            final List<ISubsetCriteria> newCriteria = BuildableSubsetUtil.merge3(getCurrentCriteria(), additionalInput.getAdditionalCriteria(), subset.getFileDescs());
            processAdditions(newCriteria, false);
        }
    }

    @Override
    public void buildDefinitionChanged(IBuildDefinition buildDef) {
        // Add enablement and the permission check depend on the build definition, so they are
        // evaluated again.
        updateContentsEnablement();
    }

    @Override
    public void setFocus() {
        fCriteriaTree.setFocus();
    }

    public Job getCurrentCriteriaJob() {
        // Null once the latest resolve job has finished or been cancelled.
        return this.currentCriteriaJob;
    }

    private void createContextMenu(final ISelectionProvider selectionProvider, Control control) {
        // The menu is rebuilt each time it opens, so the actions' enabled state follows the
        // current selection. It has submenus for the impacted and children flags, each offering
        // TRUE and FALSE. The site registration lets other contributions target this page's id.
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                ISelection s = selectionProvider.getSelection();

                IAction includeImpactedAction = new IncludeImpactedAction(!s.isEmpty());
                MenuManager submenu = new MenuManager(Messages.BuildableSubsetCriteriaPage_WI_COLUMN_IMPACTED, null);
                submenu.add(includeImpactedAction);
                submenu.add(new DoNotIncludeImpactedAction(!s.isEmpty()));
                manager.add(submenu);

                IAction includeChildrenAction = new IncludeChildrenAction(!s.isEmpty());
                MenuManager submenu1 = new MenuManager(Messages.BuildableSubsetCriteriaPage_WI_COLUMN_CHILDREN, null);
                submenu1.add(includeChildrenAction);
                submenu1.add(new DoNotIncludeChildrenAction(!s.isEmpty()));
                manager.add(submenu1);
            }
        });
        getSite().registerContextMenu(getId(), menuMgr, selectionProvider);
        Menu menu = menuMgr.createContextMenu(control);
        control.setMenu(menu);
    }

    /**
     * Sets the impacted flag to isOn() on each selected work-item criterion whose flag differs,
     * marking the page dirty once per changed criterion. If three selected rows have true, false
     * and true and FALSE is chosen, two criteria change.
     */
    private class IncludeImpactedAction extends Action {

        public IncludeImpactedAction(boolean selection) {
           setText(Messages.BuildableSubsetEditorCriteriaPage_TRUE);
           setEnabled(selection);
        }

        protected boolean isOn() {
            return true;
        }

        @Override
        public void run() {
            IStructuredSelection s = (IStructuredSelection) criteriaViewer.getSelection();
            Stream.of(s.toArray())
                .filter(Criteria.class::isInstance).map(Criteria.class::cast)
                .map(c -> ((Criteria)c).criteria).filter(ICriteriaWorkItem.class::isInstance).map(ICriteriaWorkItem.class::cast).filter(c -> c.isIncludeImpacted() != isOn())
                .forEach(wiCriteria -> {
                    wiCriteria.setIncludeImpacted(isOn());
                    setDirty(true);
                    criteriaViewer.update(wiCriteria,null);
                });
        }
    }

    private class DoNotIncludeImpactedAction extends IncludeImpactedAction {
        /**
         * Reuses the parent's run with isOn() returning false, under the FALSE label.
         */
        public DoNotIncludeImpactedAction(boolean selection) {
            super(selection);
            setText(Messages.BuildableSubsetEditorCriteriaPage_FALSE);
        }

        @Override
        protected boolean isOn() {
            return false;
        }

    }

    /**
     * Same pattern as IncludeImpactedAction, applied to the include-children flag.
     */
    private class IncludeChildrenAction extends Action {
        public IncludeChildrenAction(boolean selection) {
           setText(Messages.BuildableSubsetEditorCriteriaPage_TRUE);
           setEnabled(selection);
        }

        protected boolean isOn() {
            return true;
        }

        @Override
        public void run() {
            IStructuredSelection s = (IStructuredSelection) criteriaViewer.getSelection();
            Stream.of(s.toArray())
                .filter(Criteria.class::isInstance).map(Criteria.class::cast)
                .map(c -> ((Criteria)c).criteria).filter(ICriteriaWorkItem.class::isInstance).map(ICriteriaWorkItem.class::cast).filter(c -> c.isIncludeChildren() != isOn())
               .forEach(wiCriteria -> {
                    wiCriteria.setIncludeChildren(isOn());
                    setDirty(true);
                    criteriaViewer.update(wiCriteria,null);
                });
        }
    }

    private class DoNotIncludeChildrenAction extends IncludeChildrenAction {
        /**
         * Reuses the parent's run with isOn() returning false, so chosen rows stop including
         * children.
         */
        public DoNotIncludeChildrenAction(boolean selection) {
            super(selection);
            setText(Messages.BuildableSubsetEditorCriteriaPage_FALSE);
        }

        @Override
        protected boolean isOn() {
            return false;
        }

    }

}
