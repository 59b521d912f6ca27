/*
 * Produces the text for the include/exclude shiplist tables from IncludeExcludeMember entries,
 * with the same text for every column and no images. HFS entries become a slash-joined path; other
 * entries become container, member and an optional OBJTYPE suffix. The z and IBM i subclasses hand
 * their HFS and non-member cases back to this class.
 */
package com.ibm.team.enterprise.packaging.ui;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provider that generates labels/images for the include/exclude shiplist viewers.
 */
public class IncludeExcludeTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		// No Images for these labels
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		
		if (element instanceof IncludeExcludeMember) {
			
			IncludeExcludeMember obj = (IncludeExcludeMember)element;
			StringBuilder buf = new StringBuilder(100);
			
			if(obj.isHFS()){
				buf.append(obj.getContainerName());
				
				// A slash is added only when the container is non-empty and lacks a trailing one,
				// so "/u/app" with "x.sh" gives "/u/app/x.sh", while "/u/app/" gets no second
				// slash.
				if( buf.length() > 0 && buf.charAt( buf.length() - 1 ) != '/' ) {
					buf.append( '/' );
				}
				
				String resourceName = obj.getResourceName();
				
				if (resourceName != null && !resourceName.isEmpty()) {
					buf.append(resourceName);
				}				
						
				return buf.toString();
			}
			else{
				buf.append(obj.getContainerName());
				String resourceName = obj.getResourceName();
				if (resourceName != null && !resourceName.isEmpty()) {
					// For a non-HFS entry, "LIB" with "MEM" gives "LIB(MEM)", or "LIB.MEM" when
					// sequential; a type "PGM" then adds " OBJTYPE(PGM)".
					if (obj.isSequential()) {
						buf.append('.');
						buf.append(obj.getResourceName());
					} else {
						buf.append('(');
						buf.append(obj.getResourceName());
						buf.append(')');
					}
				}			
				String objectType = obj.getType();
				if (objectType != null && !objectType.isEmpty()) {
					buf.append(" OBJTYPE"); //$NON-NLS-1$
					buf.append("("); //$NON-NLS-1$
					buf.append(objectType);
					buf.append(')');
				}				
				return buf.toString();
			}
		} 
		else {
			// Elements that are not members are shown through String.valueOf, so null shows as
			// "null".
			return String.valueOf(element);
		}
	}

}
