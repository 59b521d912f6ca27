/*
 * Supplies text and icons for queryable attributes, for both label-based and cell-based viewers.
 * An element is used if it is an attribute or adapts to one; otherwise nothing is set. The text
 * comes from getAttributeLabel and the icon from the attribute's kind. createCellLabelProvider
 * wraps a private instance so column viewers get the same logic.
 */
package com.ibm.team.workitem.rcp.ui.internal.queries;

import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableLinkAttribute;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerLabel;

public class QueryableAttributeLabelProvider extends TypeLabelProvider {

	/**
	 * Each cell provider owns its own label provider instance and disposes it along with itself.
	 */
	private static class QueryableAttributeCellLabelProvider extends CellLabelProvider {
		private QueryableAttributeLabelProvider fLabelProvider = new QueryableAttributeLabelProvider();

		public void update(ViewerCell cell) {
			fLabelProvider.updateCell(cell);
		}
		
		public void dispose() {
			fLabelProvider.dispose();
			super.dispose();
		}
	}
	
	public static CellLabelProvider createCellLabelProvider() {
		return new QueryableAttributeCellLabelProvider();
	}
	
	/**
	 * Subclasses may override this to change the text; the default is the attribute's display
	 * name.
	 */
	protected String getAttributeLabel(IQueryableAttribute attribute) {
		return attribute.getDisplayName();
	}

    public void updateLabel(ViewerLabel label, Object element) {
        IQueryableAttribute attribute = getQueryableAttribute(element);
        // Elements that neither are nor adapt to an attribute keep their existing label.
        if (attribute != null) {
            label.setText(getAttributeLabel(attribute));
            label.setImage(getImage(getAttributeImageDescriptor(attribute)));
        }
    }
    
    public void updateCell(ViewerCell cell) {
        IQueryableAttribute attribute = getQueryableAttribute(cell.getElement());
        if (attribute != null) {
            cell.setText(getAttributeLabel(attribute));
            cell.setImage(getImage(getAttributeImageDescriptor(attribute)));
        }
    }
    
    protected IQueryableAttribute getQueryableAttribute(Object element) {
        if (element instanceof IQueryableAttribute) {
            return (IQueryableAttribute) element;
        }
        
        if (element instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable)element;
            // A null adapter result also leaves the label or cell untouched.
            return (IQueryableAttribute)adaptable.getAdapter(IQueryableAttribute.class);
        }
        
        return null;
    }

    protected ImageDescriptor getAttributeImageDescriptor(IQueryableAttribute attribute) {
		// Order decides precedence: the attribute with identifier "all" gets the full-text icon,
		// then link attributes, then state extensions; a link attribute that is also a state
		// extension gets the link icon.
		if ("all".equals(attribute.getIdentifier())) { //$NON-NLS-1$
			return ImagePool.FULLTEXT_ATTRIBUTE_ICON;
		} else if  (attribute instanceof IQueryableLinkAttribute)  {
			return ImagePool.LINK_ATTRIBUTE_ICON;
		} else if (attribute.isStateExtension()) {
			return ImagePool.CUSTOM_ATTRIBUTE_ICON;
		} 
		
		return ImagePool.BUILT_IN_ATTRIBUTE_ICON;
    }
}
