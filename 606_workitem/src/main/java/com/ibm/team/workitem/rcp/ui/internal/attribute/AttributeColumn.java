/*
 * Describes one column of a work item table: its queryable attribute, width, header text, image
 * and tool tip, alignment, and whether cell text is hidden in favour of images. Header name and
 * tool tip fall back to the attribute's display name when unset, and label provider and comparator
 * come from factories keyed on the attribute. Constraint pairs a column index with an attribute
 * identifier.
 */
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Comparator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;

public class AttributeColumn {
	/**
	 * Pairs a column index with an attribute identifier; neither value changes after construction.
	 */
	public static class Constraint {
		private int fIndex;
		private String fIdentifier;
		
		public Constraint(int index, String attributeIdentifier) {
			fIndex= index;
			fIdentifier = attributeIdentifier;
		}
		
		public int getIndex() {
			return fIndex;
		}
		
		public String getIdentifier() {
			return fIdentifier;
		}
	}
	
	private IQueryableAttribute fAttribute;
	private int fWidth;
	private String fHeaderName;
	private ImageDescriptor fHeaderImage;
	private int fAlignment;
	
	/**
	 * Flag to indicate that the text value of the column
	 * should not be visible. Any value retrieved from this column
	 * should be represented as an image instead. Can be used
	 * in conjunction with <code>useHeaderImage</code> if desired
	 * to imitate a header image.
	 */
	private boolean fImageOnly;

	/**
	 * The header tool tip
	 */
	private String fHeaderToolTip;
	
	public AttributeColumn(IQueryableAttribute attribute, int width) {
		this(attribute, width, false, SWT.LEFT, null);
	}
	
	/**
	 * An image-header column asks for width 16, stored as 23 after padding, and hides its text.
	 */
	public AttributeColumn(IQueryableAttribute attribute, ImageDescriptor headerImage) {
		this(attribute, 16, true, SWT.LEFT, null);
		fHeaderImage= headerImage;
	}

	public AttributeColumn(IQueryableAttribute attribute, int width, boolean hideText, int alignment, String headerText) {
		fAttribute= attribute;
		fImageOnly= hideText;
		fAlignment= alignment;
		fHeaderName= headerText;
		// Every constructor passes through here, so each width is padded by 7; a requested 100 is
		// stored and returned as 107.
		fWidth = width + 7;
	}
	
	public IQueryableAttribute getAttribute() {
		return fAttribute;
	}
	
	public int getWidth() {
		return fWidth;
	}
	
	public String getHeaderName() {
		// A null header name falls back to the attribute's display name; with no attribute as
		// well, null is returned.
		if (fHeaderName == null && fAttribute != null) {
			return fAttribute.getDisplayName();
		}
		return fHeaderName;
	}
	
	public ImageDescriptor getHeaderImage() {
		return fHeaderImage;
	}

	public String getHeaderToolTip() {
		if (fHeaderToolTip == null && fAttribute != null) {
			return fAttribute.getDisplayName();
		}
		return fHeaderToolTip;
	}

	public boolean useHeaderImage() {
		if (fHeaderImage != null) {
			return true;
		}
		return false;
	}
	
	public ILabelProvider createLabelProvider() {
		ILabelProvider provider= AttributeLabelProviderFactory.createLabelProvider(fAttribute);
		// Hidden text wraps the attribute's provider so cells show only images.
		if (isTextHidden()) {
			provider= new ImageOnlyLabelProvider(provider);
		}
		return provider;
	}
	
	@SuppressWarnings("unchecked")
	public Comparator createComparator() {
		return AttributeComparatorFactory.createComparator(fAttribute);
	}
	
	public boolean isTextHidden() {
		return fImageOnly;
	}
	
	public int getAlignment() {
		return fAlignment;
	}
	
	public boolean showWorkItemToolTip() {
		// only the type column (or a column without attribute) needs the work item tool tip
		if (fAttribute != null && !fAttribute.getIdentifier().equals(IWorkItem.TYPE_PROPERTY)) {
			return false;
		}
		return true;
	}
	
	public boolean showFocusToolTip() {
		String id= fAttribute != null ? fAttribute.getIdentifier() : null;
		// Columns without an attribute get no focus tool tip; others get one for approvals,
		// comments, creator, owner, type or any reference-type attribute.
		if (id != null) {
			if (isFocusableProperty(id) || isReference()) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isFocusableProperty(String id) {
		return id.equals(IWorkItem.APPROVALS_PROPERTY) ||
				id.equals(IWorkItem.COMMENTS_PROPERTY) ||
				id.equals(IWorkItem.CREATOR_PROPERTY) ||
				id.equals(IWorkItem.OWNER_PROPERTY) ||
				id.equals(IWorkItem.TYPE_PROPERTY);
	}
	
	private boolean isReference() {
		// Called only after showFocusToolTip has ruled out a null attribute.
		return "reference".equals(fAttribute.getAttributeType());
	}
	
	public void setHeaderToolTip(String toolTip) {
		fHeaderToolTip = toolTip;
	}
}
