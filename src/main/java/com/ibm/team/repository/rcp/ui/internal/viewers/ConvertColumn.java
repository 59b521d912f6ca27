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

/**
 * A table column that shows, for each row element of type R, a value of type C computed
 * by an {@link IDynamicFunction}. The cells are labelled by a label provider for C values,
 * and the column offers a context menu that is registered for the converted selection.
 * 
 * @param <R>
 * @param <C>
 */
public final class ConvertColumn<R, C> extends TableViewerColumn<R> {
	private ImageDescriptor image;
	private String title;
	private Comparator<C> comparator = null;
	private ColumnSizing sizing;
	
	/*
	 * The adapter factory used to convert between R and C
	 */
	private IDynamicFunction<R, C> adapter;
	
	/**
	 * The menu manager for the cell marker menu.
	 */
	private MenuManager menuManager;
	
	/*
	 * The comparator to use to compare the elements
	 */
	private Comparator wrapperComparator;
	
	/*
	 * The comparator that's used as the default.
	 */
	private Comparator<R> defaultComparator = new Comparator<R>(){
		// Rows that are null or have no converted value sort before all others, and two such rows
		// compare equal. Otherwise the cell comparator is used first, then the value's own
		// Comparable order, then the label text.
		public int compare(R input1, R input2) {
			C o1 = null;
			C o2 = null;
			if(input1 != null) {
				o1 = adapter.computeResult(input1);
			}
			if(input2 != null) {
				o2 = adapter.computeResult(input2);
			}
			if(o1 == null) {
				if(o2 == null) {
					return 0;
				}
				return -1;
			}
			
			if(o2 == null) {
				return 1;
			}
			if(comparator != null) {
				return comparator.compare(o1, o2);
			}
			if(o1 instanceof Comparable) {
				Comparable comparable = (Comparable)o1;
				return comparable.compareTo(o2);
			}
			
			// Label text is only computed on a thread that has a current Display. On any other
			// thread, values that are neither comparator-ordered nor Comparable compare equal.
			if(Display.getCurrent() != null) {
				ViewerLabel label1 = new ViewerLabel("", null); //$NON-NLS-1$
				// labelProvider takes row elements and converts them itself, so the raw inputs are
				// passed here rather than o1 and o2.
				labelProvider.updateLabel(label1, input1);
				String label1String = NullUtil.safeString(label1.getText());
				ViewerLabel label2 = new ViewerLabel("", null); //$NON-NLS-1$
				labelProvider.updateLabel(label2, input2);
				String label2String = NullUtil.safeString(label2.getText());
				return label1String.compareTo(label2String);
			}			
			
			return 0;
		}
	};
	
	/*
	 * The menuManager wrapped in a nice contribution item so we can easily manage
	 * the name text and the menu
	 */
	private RenamableMenu contributionItem;
	
	/*
	 * The label provider used by this column
	 */
	private IViewerLabelProvider labelProvider;

	/*
	 * A listener that updates the menu text when the selection changes
	 */
	private ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();
			// The viewer's selection provider is expected to supply structured selections only.
			IStructuredSelection ssel = (IStructuredSelection) selection;
			updateMenuFromSelection(ssel);
		}
	};
	
	/**
	 * @return The label provider being used to draw the individual cells
	 */
	@Override
    public IViewerLabelProvider getLabelProvider() {
		return labelProvider;
	}
	
	private DelegatingLabelProvider cellLabelProvider;
	private ISelectionProvider originalSelectionProvider;
	private boolean defaultSortOrder;
	
	/**
	 * Creates a new ConvertColumn of the given size, registered in the given viewer(root)
	 * and converting data elements of type R to column cell items of type C.
	 * 
	 * @param viewer viewer in which to register the column. Cannot be null.
	 * @param title column header text. Cannot be null.
	 * @param icon column header icon. Null if unspecified.
	 * @param size column width.
	 * @param adapterFactory The adapter. Must not be null.
	 * @param labelProvider provider of column labels, selection menu
	 * @param invertDefaultSort true if the default sort symbol for this column in sortable tables should
	 * 			be inverted
	 */
	public ConvertColumn(SimpleTableViewer<R> viewer, String title, ImageDescriptor icon, int size, IDynamicFunction adapterFactory, IViewerLabelProvider labelProvider,
			boolean invertDefaultSort) 
	{
		IContextMenuHandler cmh= viewer.getContextMenuHandler();
		
		// Kept so the listener added below can be removed in dispose.
		originalSelectionProvider= viewer.getSelectionProvider();
		defaultSortOrder= invertDefaultSort;
		
		this.title = title;
		this.image = icon;
		this.sizing = new ColumnSizing().setWidth(size).setMoveable(true);
		this.adapter = adapterFactory;
		
		this.cellLabelProvider = new DelegatingLabelProvider();
		this.labelProvider = new ConvertingLabelProvider(this.cellLabelProvider, adapterFactory);
		
        RenamableMenu mainMenu= new RenamableMenu(title, title + "aeouaoeu"); //$NON-NLS-1$
		this.menuManager = new EmbeddedMenu();
		this.contributionItem = mainMenu;

		this.menuManager.add(new Separator("additions")); //$NON-NLS-1$
		this.menuManager.add(new GroupMarker("additions")); //$NON-NLS-1$
		this.menuManager.add(new GroupMarker("additions")); //$NON-NLS-1$
		// By default the rows are ordered by their converted values.
		this.wrapperComparator = defaultComparator;

		mainMenu.add(this.menuManager);
				
		// The menu is registered only when the viewer has a context menu handler. Menu
		// contributions then see the converted C values as the selection, not the rows.
		if (cmh != null) {
			cmh.registerContextMenu(menuManager, new ConvertingSelectionProvider(this.originalSelectionProvider, this.adapter));
		}
		
		this.originalSelectionProvider.addSelectionChangedListener(selectionChangedListener);
		// labelProvider here is the constructor argument, not the field. The delegating provider
		// takes ownership of it and disposes it when it is replaced or disposed. The change event
		// this fires reaches the converting provider, which is already listening.
		this.cellLabelProvider.setLabelProvider(labelProvider);
		
		// For an identity conversion getContextMenu returns null and menu text updates are
		// skipped.
		if (adapterFactory instanceof IdentityFunction) {
			this.contributionItem= null;
		}
		
		// The column is added only after every field is set, because the viewer may query it at
		// once.
		viewer.addColumn(this);
	}
	
	/**
	 * Creates a new ConvertColumn with the default column label provider.
	 * 
	 * @param viewer
	 * @param title
	 * @param size
	 * @param conversion
	 * @param invertDefaultSort true if the default sort symbol for this column in sortable tables should
	 * 			be inverted
	 */
	public ConvertColumn(SimpleTableViewer<R> viewer, String title, int size, IDynamicFunction<R, C> conversion, 
			boolean invertDefaultSort) {
		// The default cells are labelled by a provider built over the conversion's range.
		this(viewer, title, null, size, conversion, createStandardLabelProvider(conversion.getRange()), 
				invertDefaultSort);
	}
	
	/**
	 * Creates a new ConvertColumn with the default column label provider.
	 * Uses a non-inverted default sort order.
	 * 
	 * @param viewer
	 * @param title
	 * @param size
	 * @param conversion
	 */
	public ConvertColumn(SimpleTableViewer<R> viewer, String title, int size, IDynamicFunction<R, C> conversion) {
		this(viewer, title, size, conversion, false);
	}
	
	/**
	 * Creates a new ConvertColumn whose values are computed in the background. The evaluator
	 * is asked to compute the values for batches of row elements, using the given operation
	 * runner.
	 * 
	 * @param viewer viewer in which to register the column. Cannot be null.
	 * @param title column header text. Cannot be null.
	 * @param size column width.
	 * @param backgroundOperationRunner The runner to use to do long-running operations in the
	 * 		background. Must not be null.
	 * @param evaluator computes the cell values for a batch of row elements. Must not be null.
	 * @param invertDefaultSort true if the default sort symbol for this column in sortable tables should
	 * 			be inverted
	 */
	public ConvertColumn(final SimpleTableViewer<R> viewer, final String title, int size, final IOperationRunner backgroundOperationRunner,
			final IFunctionEvaluator<R, C> evaluator, boolean invertDefaultSort)
	{
		// Values are fetched in batches through the evaluator by the given runner.
		this(viewer, title, size, 
				new SlowFunction<R, C>(viewer.getKnownElements(), backgroundOperationRunner, viewer.getDisplay(), true) {
					@Override
					protected Map<R, C> doFetch(Collection<R> toFetch, IProgressMonitor reporter)
							throws OperationFailedException {
						return evaluator.evaluate(toFetch, reporter);
					}
					
					@Override
					protected String getOperationName() {
						return NLS.bind(Messages.ConvertColumn_4, title);
					}
					
					@Override
					protected C getDefaultValue() {
						// If computeResult yields this null default, the cell is sorted first by
						// the default comparator and left unlabelled by the converting label
						// provider.
						return null;
					}
				}, invertDefaultSort);
	}
	
	/**
	 * Creates a new ConvertColumn whose values are computed in the background. The evaluator
	 * is asked to compute the values for batches of row elements, using the given operation
	 * runner. Uses a non-inverted default sort order.
	 * 
	 * @param viewer viewer in which to register the column. Cannot be null.
	 * @param title column header text. Cannot be null.
	 * @param size column width.
	 * @param backgroundOperationRunner The runner to use to do long-running operations in the
	 * 		background. Must not be null.
	 * @param evaluator computes the cell values for a batch of row elements. Must not be null.
	 */	
	public ConvertColumn(final SimpleTableViewer<R> viewer, final String title, int size, final IOperationRunner backgroundOperationRunner,
			final IFunctionEvaluator<R, C> evaluator)
	{
		this(viewer, title, size, backgroundOperationRunner, evaluator, false);
	}
	
	/**
	 * Creates a new ConvertColumn that converts the viewer's elements with the given conversion
	 * and uses the default column label provider. Uses a non-inverted default sort order. The
	 * same as calling new ConvertColumn(viewer, title, size, adapterFactory, false).
	 * 
	 * @param viewer
	 * @param title
	 * @param size
	 * @param adapterFactory
	 */
	public ConvertColumn(SimpleTableViewer<R> viewer, String title, int size, IConversion<R, C> adapterFactory) {
		this(viewer, title, size, adapterFactory, false);
	}

	/**
	 * Creates a new ConvertColumn that converts the viewer's elements with the given conversion
	 * and uses the default column label provider.
	 * 
	 * @param viewer
	 * @param title
	 * @param size
	 * @param adapterFactory
	 * @param invertDefaultSort true if the default sort symbol for this column in sortable tables should
	 * 			be inverted
	 */	
	public ConvertColumn(SimpleTableViewer<R> viewer, String title, int size, IConversion<R, C> adapterFactory, 
			boolean invertDefaultSort) {
		// The conversion is applied to the viewer's known elements, which gives the dynamic
		// function the rest of the column works with.
		this(viewer, title, size, new ConvertingSet(viewer.getKnownElements(), adapterFactory, true), invertDefaultSort);
	}
	
	private static IViewerLabelProvider createStandardLabelProvider(ISetWithListeners knownElements) {
		return LabelProviders.create(knownElements);
	}

	/**
	 * @return the range of this column's conversion
	 */
    public ISetWithListeners<C> getKnownElements() {
		return adapter.getRange();
	}
	
	public final ConvertColumn<R, C> setCellLabelProvider(IViewerLabelProvider labelProvider) {
		this.cellLabelProvider.setLabelProvider(labelProvider);
		return this;
	}
	
    public MenuManager getMenuManager() {
    	return this.menuManager;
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
	 * Establishes a new Comparator<C> for this column. The rows are ordered by comparing
	 * their converted C values with this Comparator.
	 * 
	 * <p>
	 * If c is null, the column gets no comparator.
	 * 
	 * @param c the new comparator.
	 * @return this.
	 */
	public ConvertColumn<R, C> setCellComparator(Comparator<C> c) {
		// A null argument leaves the column with no comparator at all. It does not fall back to
		// the natural order. Any row comparator set earlier is replaced either way.
		this.comparator = c;
		this.wrapperComparator = c == null ? null : defaultComparator;
		return this;
	}
	
	/**
	 * Tells column to use the defined Comparator<R> c for ordering table rows.
	 *  
	 * @param c the new comparator, or null for none.
	 * @return this.
	 */
	public ConvertColumn<R, C> setRowComparator(Comparator<R> c) {
		// This bypasses the conversion. The cell comparator is still kept, but it is only used
		// again after a later setCellComparator call.
		this.wrapperComparator = c;
		return this;
	}

	@Override
    public void dispose() {
		this.originalSelectionProvider.removeSelectionChangedListener(this.selectionChangedListener);
		if (this.cellLabelProvider != null) {
			this.cellLabelProvider.dispose();
		}
		// This also disposes the cell label provider it wraps, and the conversion if it is
		// disposable.
		labelProvider.dispose();
		super.dispose();
	}
	
	/**
	 * With exactly one row selected, the menu text becomes that row's label. A row with no
	 * converted value leaves it empty. With no rows or several rows, the title is shown.
	 */
	private void updateMenuFromSelection(IStructuredSelection ssel) {
		if (contributionItem == null) {
			// we don't really care.
		} else 	if (ssel.size() == 1) {
			ViewerLabel theLabel = new ViewerLabel("", null); //$NON-NLS-1$
			labelProvider.updateLabel(theLabel, ssel.getFirstElement());
			this.contributionItem.setMenuText(theLabel.getText());
		} else {
			this.contributionItem.setMenuText(title);
		}
	}

	@Override
    public Object getElement(R data) {
		// The result may be null for rows outside the conversion's domain.
		return adapter.computeResult(data);
	}

	/**
	 * If true, then the default sort symbol (e.g. the upward-pointing arrow in many default
	 * table sort cases) is an inverted upward arrow (a downward pointing arrow), giving the
	 * semantics that the sort is in descending order by default rather than ascending.
	 * 
	 * <p>
	 * This does not necessarily change the actual Comparator used to order this column by default
	 * in sortable tables.
	 * 
	 * @return true if the default sort indicator for this column in a sortable table is
	 * 		to point downward rather than upward.
	 */
	@Override
    public boolean isDefaultSortOrderInverted() {
		return defaultSortOrder;
	}
	
}
