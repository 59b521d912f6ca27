/*
 * Sets the icon and text for query descriptor elements, using only properties the descriptor
 * actually has loaded.
 */
package com.ibm.team.workitem.rcp.ui.internal.queries;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryType;
import com.ibm.team.workitem.common.query.QueryTypeRegistry;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerLabel;

public class QueryDescriptorLabelProvider extends TypeLabelProvider {

    private static final String QUERY_LABEL_ELLIPSIS = "..."; //$NON-NLS-1$
    
	public void updateLabel(ViewerLabel label, Object element) {
        if (element instanceof IQueryDescriptor) {
            IQueryDescriptor query = (IQueryDescriptor) element;
            // The profile tells which properties are present, so a partially fetched descriptor
            // never has an unloaded property read.
            ItemProfile profile = ItemProfile.computeProfile(query);
            
            ImageDescriptor imageDescriptor = ImagePool.QUERY_ICON;
            // The generic query icon stays unless the type property is loaded and the registry has
            // that type with a non-null icon URL.
            if (profile.contains(IQueryDescriptor.TYPE_PROPERTY)) {
                final IQueryType queryType = QueryTypeRegistry.getQueryType(query.getQueryType());
                
                if (queryType != null) {
                    URL imageURL = queryType.getIconURL();
                    if (imageURL != null) {
                        imageDescriptor = WorkItemUI.getImageDescriptor(imageURL);
                    }
                }
            }
            label.setImage(JazzResources.getImageWithDefault(getResources(), imageDescriptor));
            if (profile.contains(IQueryDescriptor.NAME_PROPERTY)) {
                String queryLabel = query.getName();
                // Queries with parameter variables get an ellipsis appended, e.g. "Open bugs"
                // becomes "Open bugs..."; without a loaded name the text is left unchanged.
                if (query.hasParameterVariables()) {
                    queryLabel += QUERY_LABEL_ELLIPSIS; 
                }
                label.setText(queryLabel);
            }
        }
    }
	
}
