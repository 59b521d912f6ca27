/*
 * Describes one table column: header text and an optional image, sizing, a label provider, a
 * sorting comparator, an optional hover conversion, and optional paint and erase listeners. Each
 * constructor chains to one that fills in the fields and then registers the column with its parent
 * viewer. The label provider sits inside a DelegatingLabelProvider, and the default comparator is
 * built on that same object, so a provider set later through setLabelProvider goes onto that
 * object rather than replacing the field. Setters return the column for chaining.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;

import java.util.Comparator;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.swt.widgets.Listener;

/**
 * A column with a label provider and image.
 * <br>Subclassers can use <code>setXXX</code> methods to configure the column
 * 
 * @param <R> element type
 */
public class LabelColumn<R> extends TableViewerColumn<R> {
    private DelegatingLabelProvider labelProvider;
    private String headerText;
    private ImageDescriptor image = null;
    private ColumnSizing size;
    private Comparator<R> comparator;
    private IContributionItem contextMenu = null;
    private IConversion<R,Object> hoverProvider = null;
	/**
	 * True when the column's default sort direction is inverted; only the constructor sets it.
	 */
	private boolean defaultSortOrder;
	private Listener paintListener;
	private Listener eraseListener;

    /**
     * Convenience constructor
     * 
     * @param parent parent this column will attach to
     * @param name header text
     * @param image nullable header image
     * @param size column sizing
     * @param theLabelProvider non-null label provider
     */
    protected LabelColumn(SimpleTableViewer<R> parent, String name, ImageDescriptor image,
            ColumnSizing size, IViewerLabelProvider theLabelProvider) {
    	this(parent, name, image, size, theLabelProvider, false);
    }
    
    /**
     * addColumn runs last, so the viewer receives the column with its header, sizing, labels and
     * comparator already set. The comparator cast is unchecked because LabelComparator is created
     * raw.
     */
    protected LabelColumn(SimpleTableViewer<R> parent, String name, ImageDescriptor image,
            ColumnSizing size, IViewerLabelProvider theLabelProvider, boolean invertDefaultSortOrder) {
        this.size = size;
        labelProvider = new DelegatingLabelProvider();
        labelProvider.setLabelProvider(theLabelProvider);
        headerText = name;
        this.image = image;
        comparator = (Comparator<R>) new LabelComparator(labelProvider);
        defaultSortOrder = invertDefaultSortOrder;
        parent.addColumn(this);
    }

    public LabelColumn(SimpleTableViewer<R> parent, String name, ColumnSizing size, boolean invertDefaultSortOrder) {
        // Uses the standard labels for the viewer's known elements and no header image.
        this(parent, name, null, size, createStandardLabels(parent), invertDefaultSortOrder);
    }

    public LabelColumn(SimpleTableViewer<R> parent, String name, ColumnSizing size) {
        this(parent, name, size, false);
    }

    public LabelColumn(SimpleTableViewer<R> parent, String name, int size, boolean invertDefaultSortOrder) {
        // An int size becomes a ColumnSizing with that width and moving enabled; the other
        // constructors that take a width follow the same rule.
        this(parent, name, null, new ColumnSizing().setWidth(size).setMoveable(true),
                createStandardLabels(parent), invertDefaultSortOrder);
    }

    public LabelColumn(SimpleTableViewer<R> parent, String name, int size) {
        this(parent, name, size, false);
    }

    public LabelColumn(SimpleTableViewer<R> parent, String name, int size,
            IViewerLabelProvider labelProvider, boolean invertDefaultSortOrder) {
        this(parent, name, null, new ColumnSizing().setWidth(size).setMoveable(true),
                labelProvider, invertDefaultSortOrder);
    }

    public LabelColumn(SimpleTableViewer<R> parent, String name, int size,
            IViewerLabelProvider labelProvider) {
        this(parent, name, size, labelProvider, false);
    }    
    
    static IViewerLabelProvider createStandardLabels(SimpleTableViewer<?> viewer) {
        // Label provider built by LabelProviders from the elements the viewer knows about.
        return LabelProviders.create(viewer.getKnownElements());
    }

    public LabelColumn<R> setLabelProvider(IViewerLabelProvider labelProvider) {
        this.labelProvider.setLabelProvider(labelProvider);
        return this;
    }
    
    public String getHeaderText() {
        return headerText;
    }

    public IViewerLabelProvider getLabelProvider() {
        return labelProvider;
    }

    public ImageDescriptor getHeaderImage() {
        return image;
    }

    public Comparator<R> getComparator() {
        return comparator;
    }
    
    public LabelColumn<R> setComparator(Comparator<R> newComparator) {
        // Replaces the label-based default comparator; the new comparator is not tied to the label
        // provider.
        this.comparator = newComparator;
        return this;
    }

    /**
     * Set the hover provider for this column.   The hover provider constructs an adapter
     * for the element that is supplied to the viewer tooltip
     * 
     * @param rowToHoverConversion
     */
    public LabelColumn<R> setHoverProvider(IConversion<R,Object> rowToHoverConversion) {
        this.hoverProvider = rowToHoverConversion;
        return this;
    }

    @Override
    public Object getElement(R data) {
        // Without a hover provider, the superclass decides the element. Otherwise the hover
        // provider's adapter for the row is returned, which setHoverProvider describes as what the
        // tooltip receives.
        if (hoverProvider == null) {
            return super.getElement(data);
        }
        return hoverProvider.createAdapter(data);
    }

    public IContributionItem getContextMenu() {
        return contextMenu;
    }

    public ColumnSizing getSizing() {
        return size;
    }

    /**
     * Disposes the delegating label provider and clears the comparator before the superclass
     * disposes, so getComparator returns null afterwards.
     */
    public void dispose() {
        labelProvider.dispose();
        comparator = null;
        super.dispose();
    }

	public boolean isDefaultSortOrderInverted() {
		return defaultSortOrder;
	}
	
	@Override
	public Listener getEraseListener() {
	    // Null until setEraseListener is called; the same holds for the paint listener.
	    return eraseListener;
	}
	
	@Override
	public Listener getPaintListener() {
	    return paintListener;
	}

    public final void setPaintListener(Listener paintListener) {
        this.paintListener = paintListener;
    }

    public final void setEraseListener(Listener eraseListener) {
        this.eraseListener = eraseListener;
    }

}
