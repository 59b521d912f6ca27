/*
 * A table column that shows, for each row, a value computed from that row by an IDynamicFunction,
 * and routes labels, sorting and a context menu through the computed value. Every public
 * constructor ends in the private one. It wraps the cell label provider in a
 * ConvertingLabelProvider so labels are built from converted values, and builds a menu whose text
 * follows the viewer's selection. It registers that menu with the context menu handler against a
 * ConvertingSelectionProvider, then adds the column to the viewer. The selection listener it adds
 * stays until dispose removes it and disposes both label providers.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.parts.IContextMenuHandler;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public final class ConvertColumn<R, C> extends TableViewerColumn<R> {

    private ImageDescriptor image;
    private String title;
    /**
     * Comparator for converted values; while null, the default row comparator falls back to
     * natural ordering or label text.
     */
    private Comparator<C> comparator = null;
    private ColumnSizing sizing;
    private IDynamicFunction<R, C> adapter;
    private MenuManager menuManager;
    /**
     * Row comparator handed out by getComparator: the default comparator, a caller's row
     * comparator, or null after setCellComparator(null).
     */
    private Comparator wrapperComparator;
    
    /**
     * Orders rows by their converted values. Null rows and rows whose value is null sort first, so
     * a null value against "x" gives -1, and two nulls tie. Non-null values go to the cell
     * comparator if one is set, else to compareTo when the first value is Comparable, so "apple"
     * against "banana" gives a negative result; otherwise the two rows' label texts are compared.
     */
    private Comparator<R> defaultComparator = new Comparator<R>() {
        @SuppressWarnings("unchecked")
        public int compare(R input1, R input2) {
            C o1 = null;
            C o2 = null;
            if (input1 != null) {
                o1 = adapter.computeResult(input1);
            }
            if (input2 != null) {
                o2 = adapter.computeResult(input2);
            }
            if (o1 == null) {
                if (o2 == null) {
                    return 0;
                }
                return -1;
            }
            if (o2 == null) {
                return 1;
            }
            if (comparator != null) {
                return comparator.compare(o1, o2);
            }
            if (o1 instanceof Comparable) {
                Comparable comparable = (Comparable) o1;
                return comparable.compareTo(o2);
            }
            // Label text is built only on a thread that has a current Display; every other thread
            // takes the else branch.
            if (Display.getCurrent() != null) {
                ViewerLabel label1 = new ViewerLabel("", null);
                // labelProvider is the converting provider, so it is given the row itself rather
                // than the converted value.
                labelProvider.updateLabel(label1, input1);
                String label1String = NullUtil.safeString(label1.getText());
                
                ViewerLabel label2 = new ViewerLabel("", null);
                labelProvider.updateLabel(label2, input2);
                String label2String = NullUtil.safeString(label2.getText());
                
                return label1String.compareTo(label2String);
            } else {
                // just accept the order in which the both items are in
                return 0;
            }
        }
    };

    /**
     * Menu returned as the column's context menu and renamed on selection changes; null for
     * identity functions.
     */
    private RenamableMenu contributionItem;

    /**
     * Provider that takes rows, converts each one and labels the result through cellLabelProvider.
     */
    private IViewerLabelProvider labelProvider;

    private ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {
        
        public void selectionChanged(SelectionChangedEvent event) {
            ISelection selection = event.getSelection();
            // The cast requires the viewer's selection provider to report structured selections;
            // any other kind throws ClassCastException.
            IStructuredSelection ssel = (IStructuredSelection) selection;
            updateMenuFromSelection(ssel);
        }
    };

    /**
     * Labels converted values; its delegate is the provider given at construction and can be
     * swapped later through setCellLabelProvider without rebuilding labelProvider.
     */
    private DelegatingLabelProvider cellLabelProvider;

    private ISelectionProvider originalSelectionProvider;

    private boolean defaultSortOrder;

    /**
     * invertDefaultSortOrder is only stored here and reported by isDefaultSortOrderInverted.
     */
    private ConvertColumn(final SimpleTableViewer<R> viewer, final String _title, final ImageDescriptor icon, int size, final IDynamicFunction _adapterFactory, IContextMenuHandler cmh, ISelectionProvider originalSelectionProvider, IViewerLabelProvider provider, boolean invertDefaultSortOrder) {
        this.originalSelectionProvider = originalSelectionProvider;
        defaultSortOrder = invertDefaultSortOrder;
        
        title = _title;
        image = icon;
        sizing = new ColumnSizing().setWidth(size).setMoveable(true);
        adapter = _adapterFactory;
        labelProvider = provider;
        
        cellLabelProvider = new DelegatingLabelProvider();
        // From here on labelProvider takes rows and converts each one before delegating to
        // cellLabelProvider.
        labelProvider = new ConvertingLabelProvider(cellLabelProvider, _adapterFactory);
        
        RenamableMenu mainMenu = new RenamableMenu(_title, _title + "aeouaoeu");
        menuManager = new EmbeddedMenu();
        contributionItem = mainMenu;
        menuManager.add(new Separator("additions"));
        menuManager.add(new GroupMarker("additions"));
        menuManager.add(new GroupMarker("additions"));
        wrapperComparator = defaultComparator;
        mainMenu.add(menuManager);
        
        // The menu sees the selection converted by the function, so its contributions act on
        // converted values rather than rows.
        if (cmh != null) {
            cmh.registerContextMenu(menuManager, new ConvertingSelectionProvider(originalSelectionProvider, adapter));
        }
        
        // Keeps the menu text in step with the selection; removed again in dispose.
        originalSelectionProvider.addSelectionChangedListener(selectionChangedListener);
        
        cellLabelProvider.setLabelProvider(provider);
        
        // Identity columns get no menu: getContextMenu returns null and updateMenuFromSelection
        // returns early.
        if (_adapterFactory instanceof IdentityFunction) {
            contributionItem = null;
        }
        viewer.addColumn(this);
    }
    
    /**
     * Takes the context menu handler and selection provider from the viewer and builds the
     * standard label provider over the function's range, the set of converted values.
     */
    protected ConvertColumn(final SimpleTableViewer<R> viewer, final String title, final ImageDescriptor icon, int size, IDynamicFunction<R, C> conversion, boolean invertDefaultSortOrder) {
        this(viewer, title, icon, size, conversion, 
             viewer.getContextMenuHandler(), 
             viewer.getSelectionProvider(), 
             createStandardLabelProvider(conversion.getRange()), invertDefaultSortOrder);
    }

    public ConvertColumn(final SimpleTableViewer<R> viewer, final String title, int size, IDynamicFunction<R, C> conversion, boolean invertDefaultSortOrder) {
        this(viewer, title, null, size, conversion, invertDefaultSortOrder);
    }
    
    public ConvertColumn(final SimpleTableViewer<R> viewer, final String title, int size, IDynamicFunction<R, C> conversion) {
        this(viewer, title, size, conversion, false);
    }
    
    /**
     * Computes values in batches in the background: the evaluator receives the rows to fetch and
     * returns a map from row to value, and the operation is named after the column title.
     */
    public ConvertColumn(final SimpleTableViewer<R> viewer, final String _title, int size, final IOperationRunner backgroundOperationRunner, final IFunctionEvaluator<R, C> evaluator, boolean invertDefaultSortOrder) {
        this(viewer, _title, size, new SlowFunction<R, C>(viewer.getKnownElements(), backgroundOperationRunner, viewer.getDisplay(), true) {
            
            @Override
            protected Map<R, C> doFetch(Collection<R> toFetch, IProgressMonitor reporter) throws OperationFailedException {
                return evaluator.evaluate(toFetch, reporter);
            }
            
            @Override
            protected String getOperationName() {
                return NLS.bind(Messages.ConvertColumn_4, _title);
            }
            
            @Override
            protected C getDefaultValue() {
                return null;
            }
            
        }, invertDefaultSortOrder);
    }
    
    public ConvertColumn(final SimpleTableViewer<R> viewer, final String _title, int size, final IOperationRunner backgroundOperationRunner, final IFunctionEvaluator<R, C> evaluator) {
        this(viewer, _title, size, backgroundOperationRunner, evaluator, false);
    }
    
    public ConvertColumn(final SimpleTableViewer<R> viewer, final String _title, int size, final IConversion<R, C> _adapterFactory) {
        this(viewer, _title, size, _adapterFactory, false);
    }
    
    public ConvertColumn(final SimpleTableViewer<R> viewer, final String _title, int size, final IConversion<R, C> _adapterFactory, boolean invertDefaultSort) {
        // Wraps a plain conversion in a ConvertingSet over the viewer's known elements.
        this(viewer, _title, size, new ConvertingSet(viewer.getKnownElements(), _adapterFactory, true), invertDefaultSort);
    }
    
    private static IViewerLabelProvider createStandardLabelProvider(ISetWithListeners<?> knownElements) {
        return LabelProviders.create(knownElements);
    }

    public ISetWithListeners<C> getKnownElements() {
        return adapter.getRange();
    }

    @Override
    public IViewerLabelProvider getLabelProvider() {
        return labelProvider;
    }

    public final ConvertColumn<R, C> setCellLabelProvider(IViewerLabelProvider labelProvider) {
        this.cellLabelProvider.setLabelProvider(labelProvider);
        return this;
    }
    
    public MenuManager getMenuManager() {
        return menuManager;
    }
    
    @Override
    public IContributionItem getContextMenu() {
        return contributionItem;
    }

    @Override
    public String getHeaderText() {
        return title;
    }
    
    @Override
    public Comparator<R> getComparator() {
        return wrapperComparator;
    }
    
    @Override
    public ImageDescriptor getHeaderImage() {
        return image;
    }
    
    @Override
    public ColumnSizing getSizing() {
        return sizing;
    }
    
    /**
     * Installs a comparator for converted values and restores the default row comparator,
     * replacing any row comparator; passing null leaves the column with no comparator at all.
     */
    public ConvertColumn<R, C> setCellComparator(Comparator<C> c) {
        this.comparator = c;
        this.wrapperComparator = (c == null) ? null : this.defaultComparator;
        return this;
    }
    
    /**
     * Replaces row ordering outright, so the cell comparator is no longer consulted.
     */
    public ConvertColumn<R, C> setRowComparator(Comparator<R> c) {
        this.wrapperComparator = c;
        return this;
    }
    
    @Override
    public void dispose() {
        originalSelectionProvider.removeSelectionChangedListener(selectionChangedListener);
        if (this.cellLabelProvider != null) {
            cellLabelProvider.dispose();
        }
        labelProvider.dispose();
        super.dispose();
    }

    private void updateMenuFromSelection(IStructuredSelection ssel) {
        if (contributionItem == null) {
            // identity columns have no context menu
            return;
        }
        // With exactly one row selected the menu is titled with that row's converted label; with
        // none or several it shows the column title.
        if (ssel.size() == 1) {
            ViewerLabel theLabel = new ViewerLabel("", null);
            labelProvider.updateLabel(theLabel, ssel.getFirstElement());
            contributionItem.setMenuText(theLabel.getText());
        } else {
            contributionItem.setMenuText(title);
        }
    }
    
    /**
     * Returns the converted value for the row, not the row itself.
     */
    @Override
    public Object getElement(R data) {
        return adapter.computeResult(data);
    }
    

    @Override
    public boolean isDefaultSortOrderInverted() {
        return defaultSortOrder;
    }
}
