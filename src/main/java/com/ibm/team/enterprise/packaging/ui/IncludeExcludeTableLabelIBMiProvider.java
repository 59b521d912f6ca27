/*
 * Builds the IBM i text for include/exclude table rows. Non-HFS members get container, member and
 * an OBJTYPE suffix; HFS members and all other elements fall back to the base provider.
 */
package com.ibm.team.enterprise.packaging.ui;

import org.eclipse.swt.graphics.Image;

// it returns lib.pf(mem) objtype
public class IncludeExcludeTableLabelIBMiProvider extends IncludeExcludeTableLabelProvider {

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// No Images for this labels
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		if (element instanceof IncludeExcludeMember) {
			
			IncludeExcludeMember obj = (IncludeExcludeMember)element;
			
			// HFS entries use the base provider's slash-joined path.
			if(obj.isHFS()){
				return super.getColumnText(element, columnIndex);
			}
			else{
				StringBuilder buf = new StringBuilder(100);
				
				buf.append(obj.getContainerName());
				String resourceName = obj.getResourceName();
				if (resourceName != null && !resourceName.isEmpty()) {
					// A sequential member is joined with '.', any other member is wrapped in
					// parentheses; an empty resource adds nothing.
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
				// For container "LIB", resource "MEM" and type "PGM", not sequential, the result
				// is "LIB(MEM) OBJTYPE(PGM)"; an empty type leaves "LIB(MEM)".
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
			return super.getColumnText(element, columnIndex);
		}
	}
}
