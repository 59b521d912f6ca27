package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeColumn;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

/**
 * Viewer label provider for common viewer types. It uses a column object
 * provider to provide proper elements and label providers
 */
public class WorkItemViewerLabelProvider extends CellLabelProvider {
	private IColumnObjectProvider fColumnObjectProvider;
	/**
	 * One label provider per AttributeColumn instance, created on demand. clearElements and
	 * dispose dispose them all.
	 */
	private HashMap<AttributeColumn, ILabelProvider> fLabelProviderCache = new HashMap<AttributeColumn, ILabelProvider>();
	private ILabelProvider fStandardLabelProvider;
	private ILabelProvider fRelationLabelProvider;

	/**
	 * Create a viewer label provider given a specified column object provider.
	 * 
	 * @param provider
	 */
	public WorkItemViewerLabelProvider(IColumnObjectProvider provider) {
		fColumnObjectProvider = provider;
		fRelationLabelProvider = new RelationLabelProvider();
	}

	public void setColumnObjectProvider(IColumnObjectProvider provider) {
		fColumnObjectProvider = provider;
	}
	
	public void update(final ViewerCell cell) {
		// A fresh label for every cell, so font, colour or image from a previously rendered cell
		// cannot carry over.
		ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
		updateLabel(label, cell.getElement(), cell.getColumnIndex());
		Utils.copyLabel(label, cell);
	}
	
	public void updateLabel(ViewerLabel label, Object rowElement, int columnIndex) {
		Object element= getElement(rowElement, columnIndex);
		
		ILabelProvider provider = getLabelProvider(rowElement, columnIndex);
		// No provider means the cell keeps the empty text and null image it started with.
		if (provider == null) {
			return;
		}
		
		// A viewer label provider fills the whole label itself. Otherwise text, image, font and
		// colours are queried one by one, and only for the interfaces the provider implements.
		if (provider instanceof IViewerLabelProvider) {
			IViewerLabelProvider viewerLabelProvider= (IViewerLabelProvider)provider;
			viewerLabelProvider.updateLabel(label, element);
		} else {
			label.setText(provider.getText(element));
			label.setImage(provider.getImage(element));
			if (provider instanceof IFontProvider) {
				IFontProvider fontProvider= (IFontProvider)provider;
				label.setFont(fontProvider.getFont(element));
			}
			if (provider instanceof IColorProvider) {
				IColorProvider colorProvider= (IColorProvider)provider;
				label.setBackground(colorProvider.getBackground(element));
				label.setForeground(colorProvider.getForeground(element));
			}
		}		
	}

	/**
	 * Return a label provider for the specified element or null if no label provider exists.
	 * (1) For work items the column's label provider is used. In the first column, if the
	 * column is the summary column, it is decorated with the standard work item image.
	 * (2) For other elements in the first column a relation label provider is used for
	 * relations and the standard label provider otherwise.
	 * (3) For other elements in all other columns null is returned.
	 * 
	 * @param element
	 * @param columnIndex
	 * @return the label provider or null
	 */
	protected ILabelProvider getLabelProvider(Object element, int columnIndex) {
		// columnIndex is the creation index. The visible index tells whether the column is
		// currently shown first after the user has reordered columns.
		int visibleIndex = getColumnObjectProvider().getVisibleIndex(columnIndex);
		boolean isWorkItem= element instanceof IWorkItem || element instanceof ResolvedWorkItem;
		if (!isWorkItem) {
			// Non-work-item rows, such as relation nodes, get a label only in the first visible
			// column. Every other column of those rows stays blank.
			if (visibleIndex == 0) {
				// For the first column just use standard element label provider.
				if (element instanceof IRelation){
					return fRelationLabelProvider;
				}else{
					return getStandardLabelProvider();
				}
			}
			return null;
		}
		
		ILabelProvider provider= getColumnLabelProvider(columnIndex);
		if (visibleIndex == 0) {
			AttributeColumn column= getColumnObjectProvider().getColumn(columnIndex);
			if (column != null && column.getAttribute().getIdentifier().equals(IWorkItem.SUMMARY_PROPERTY)) {
				// Keeps the column's text but takes the image from the standard provider,
				// unwrapping a ResolvedWorkItem to its IWorkItem. A new wrapper is created on
				// every call and is not cached.
				provider= new DecoratingLabelProvider(provider,  null) {
					public Image getImage(Object element) {
						if (element instanceof ResolvedWorkItem) {
							ResolvedWorkItem rwi= (ResolvedWorkItem)element;
							return getStandardLabelProvider().getImage(rwi.getWorkItem());
						} else if (element instanceof IWorkItem) {
							return getStandardLabelProvider().getImage(element);
						} else {
							return null;
						}
					}
				};
			}
		}
		return provider;
	}

	/**
	 * Resolve the element to render. This is the specified element unless
	 * the requested column is a logical synthetic column in which case the
	 * column provider is used.
	 * 
	 * @param element
	 * @param columnIndex
	 * @return the element to render
	 */
	protected Object getElement(Object element, int columnIndex) {
		// Adapt element for the column provider
		AttributeColumn column= getColumnObjectProvider().getColumn(columnIndex);
		// Only synthetic columns ask the column object provider for a substitute element. A null
		// result falls back to the row element.
		if(column != null && column.getAttribute().isSynthetic()) {
			Object object = getColumnObjectProvider().getObject(element, columnIndex);		
			if(object != null)	// only return the column object if non-null, otherwise fall back to the row element.
				return object;
		}
		return element;
	}

	/**
	 * @return the column object provider
	 */
	protected IColumnObjectProvider getColumnObjectProvider() {
		return fColumnObjectProvider;
	}

	/**
	 * Get a cached label provider for specified column index. If none is cached
	 * yet the {@link AttributeColumn} creates it. Returns null if there is no
	 * column for the index.
	 * 
	 * @param columnIndex
	 * @return the label provider or null
	 */
	private ILabelProvider getColumnLabelProvider(int columnIndex) {
		// Simple caching of label providers per column
		ILabelProvider provider= null;
		AttributeColumn column= getColumnObjectProvider().getColumn(columnIndex);
		if (column != null) {
			provider= fLabelProviderCache.get(column);
			if (provider == null) {
				provider= column.createLabelProvider();
				fLabelProviderCache.put(column, provider);
			}
		}
		return provider;
	}

	/**
	 * Dispose cached labelProviders
	 */
	public void dispose() {
		super.dispose();
		clearElements();
		// Set to null after clearing, so this instance must not render again after dispose.
		fLabelProviderCache= null;
		if (fRelationLabelProvider != null) {
			fRelationLabelProvider.dispose();
			fRelationLabelProvider = null;
		}
	}
	
	private ILabelProvider getStandardLabelProvider() {
		if (fStandardLabelProvider == null) {
			// Created lazily. It is recreated on the next use after clearElements has disposed it.
			fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
		}
		return fStandardLabelProvider;
	}

	/**
	 * clear cached items so nothing hangs on to dead objects
	 */
	public void clearElements() {
		// The cache is null after dispose, so a later clearElements call skips it.
		if (fLabelProviderCache != null){
			Iterator iter = fLabelProviderCache.values().iterator();
			while (iter.hasNext()) {
				ILabelProvider provider= (ILabelProvider)iter.next();
				provider.dispose();
			}
			fLabelProviderCache.clear();
		}
		
		if (fStandardLabelProvider != null) {
			fStandardLabelProvider.dispose();
			fStandardLabelProvider = null;
		}
	}
	

	/**
	 * Deliberately empty: change events from wrapped providers are not forwarded.
	 */
	public void labelProviderChanged(LabelProviderChangedEvent event) {
	}

}
