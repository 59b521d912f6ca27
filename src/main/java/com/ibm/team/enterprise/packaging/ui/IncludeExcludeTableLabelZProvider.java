/*
 * Builds z/OS-style row text for the include/exclude tables: non-HFS members show as the container
 * followed by ".member" when sequential or "(member)" otherwise, with no type suffix. HFS entries
 * and other elements use the base provider.
 */
package com.ibm.team.enterprise.packaging.ui;

import org.eclipse.swt.graphics.Image;

public class IncludeExcludeTableLabelZProvider extends IncludeExcludeTableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// No Images for this labels
		return null;
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		if (element instanceof IncludeExcludeMember) {
			
			IncludeExcludeMember obj = (IncludeExcludeMember)element;
			
			if(obj.isHFS()){
				return super.getColumnText(element, columnIndex);
			}
			else{
				StringBuilder buf = new StringBuilder(100);
				
				buf.append(obj.getContainerName());
				String resourceName = obj.getResourceName();
				if (resourceName != null && !resourceName.isEmpty()) {
					// Container "A.B" with resource "C" gives "A.B.C" when sequential and "A.B(C)"
					// otherwise; an empty resource leaves just "A.B".
					if (obj.isSequential()) {
						buf.append('.');
						buf.append(obj.getResourceName());
					} else {
						buf.append('(');
						buf.append(obj.getResourceName());
						buf.append(')');
					}
				}			
								
				return buf.toString();
			}
		} 
		else {
			return super.getColumnText(element, columnIndex);
		}
	}
	
}
