/*
 * Label provider for one attribute column that lets a label decorator override text, image,
 * colours and font. When masking is on, each work item row is first swapped for the value of the
 * configured attribute, and an auditable handle is then resolved to its item. Only after that swap
 * does rendering reach the wrapped provider and the decorator. init must run before any label
 * call, because every lookup uses the attribute it stores.
 */
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IColorDecorator;
import org.eclipse.jface.viewers.IFontDecorator;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class DecoratingAttributeLabelProvider extends DecoratingLabelProvider implements IAttributeLabelProvider {
    
    private IQueryableAttribute fAttribute;
    /**
     * When false, getElement returns the row element unchanged, so the wrapped provider sees the
     * work item itself.
     */
    private final boolean fMaskWorkItem;
    private IAuditableResolver fAuditableResolver;

    public DecoratingAttributeLabelProvider(ILabelProvider labelProvider, ILabelDecorator decorator, boolean maskWorkItem) {
        super(labelProvider, decorator);
        this.fMaskWorkItem = maskWorkItem;
    }

    public IQueryableAttribute getAttribute() {
        return fAttribute;
    }
    
    /**
     * Stores the attribute and passes it on to the wrapped provider when that provider is itself
     * attribute-aware, so both use the same column.
     */
    public void init(IQueryableAttribute attribute, boolean workItemRelative)
	{
    	this.fAttribute = attribute;
    	if (getLabelProvider() instanceof IAttributeLabelProvider)
    		((IAttributeLabelProvider) getLabelProvider()).init(attribute, workItemRelative);
	}
    
    public String getText(Object objElement)
    {
    	return super.getText(getElement(objElement, fAttribute));
    }
    
    public Image getImage(Object objElement)
    {
    	return super.getImage(getElement(objElement, fAttribute));
    }
    
    /**
     * A colour from an IColorDecorator takes precedence. If the decorator returns null or the
     * element masks to null, the superclass colour for the masked element is used.
     */
    public Color getBackground(Object element) {
        ILabelDecorator d = getLabelDecorator();
        if (d instanceof IColorDecorator) {
            Object actualElement = getElement(element, fAttribute);
            if (actualElement != null) {
                IColorDecorator cd = (IColorDecorator) d;
                Color color = cd.decorateBackground(actualElement);
                if (color != null)
                    return color;
            }
        }
        return super.getBackground(getElement(element, fAttribute)); 
    }
    
    public Color getForeground(Object element) {
        ILabelDecorator d = getLabelDecorator();
        if (d instanceof IColorDecorator) {
            Object actualElement = getElement(element, fAttribute);
            if (actualElement != null) {
                IColorDecorator cd = (IColorDecorator) d;
                Color color = cd.decorateForeground(actualElement);
                if (color != null)
                    return color;
            }
        }
        return super.getForeground(getElement(element, fAttribute)); 
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelProvider#getFont(java.lang.Object)
     */
    public Font getFont(Object element) {
        // The element is masked once and used for both the decorator and the wrapped provider. The
        // fallback order is decorator font, then provider font, then the JFace default font.
        Object actualElement = getElement(element, fAttribute);
        ILabelDecorator decorator = getLabelDecorator();
        if (decorator instanceof IFontDecorator) {
            Font font = ((IFontDecorator) decorator).decorateFont(actualElement);
            if (font != null)
                return font;
        }
        ILabelProvider labelProvider = getLabelProvider();
        if (labelProvider instanceof IFontProvider) {
            return ((IFontProvider) labelProvider).getFont(actualElement);
        }
        return JFaceResources.getDefaultFont();
    }
    
    /**
     * Masking happens in two steps. A work item becomes its attribute value, and if that value is
     * an auditable handle it is resolved using the profile that AttributeLabelProviderFactory
     * selects for its item type.
     */
    private Object getElement(Object element, IQueryableAttribute attribute) {
        // the element is the work item
        if (!fMaskWorkItem)
            return element;
        Object v;
        if (element instanceof IWorkItem) {
            try {
                v = attribute.getValue(element, null, null);
                element = v;
            } catch (TeamRepositoryException e) {}
        } 
        if (element instanceof IAuditableHandle) {
            IAuditableHandle auditableHandle = (IAuditableHandle) element;
            v = fAuditableResolver.resolve(auditableHandle, AttributeLabelProviderFactory.getItemProfile(auditableHandle.getItemType()), null);
            element = v;
        } 
        return element;
    }

}
