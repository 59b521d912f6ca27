package com.ibm.team.interop.service.managers.workitem;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.service.AbstractInteropItemManager;
import com.ibm.team.interop.service.IValueTransformer;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;

import java.util.Map;

/**
 * Maps the Jazz "Category" property to and from a "/" separated category path. Categories missing
 * from the project area are created on incoming sync.
 */
public class CategoryValueTransformer  extends AbstractReferenceValueTransformer implements IValueTransformer {
	
	public static final String ID = "com.ibm.team.interop.service.managers.workitem.CategoryValueTransformer";

	// Transforms a category in a project-area agnostic way, using the category path.
	
	public Object transformExternalToJazz(String externalPropertyName, Map<String, ?> externalState, String jazzPropertyName, 
			Map<String, ?> currentJazzState, Map<String, ?> newJazzState, IExternalProxy workingProxy, ISyncRule syncRule, 
			IProcessArea processArea) throws TeamRepositoryException
	{	
		if (!jazzPropertyName.equals("Category"))
			return null;
		
		if (externalPropertyName == null || externalPropertyName.length() == 0)
			return null;
		
		// Get the category path specified in the sync rule in the external system
		String categoryPath = getCategoryPath(externalPropertyName, externalState, syncRule, workingProxy);
		
		// Null means a referenced record is still synchronizing. An empty path is passed through
		// as is.
		if (categoryPath == null || categoryPath.length() == 0)
			return categoryPath;
		
		// We need to synchronize on the service, as there is a risk of the same Category needing to be created by 2 
		// transactions at the same time
		
		synchronized(this) {

			ICategoryHandle categoryHandle = CategoryHelper.findCategory(workItemService(), processArea.getProjectArea(), categoryPath);
	           
			if (categoryHandle != null)
				return AbstractInteropItemManager.encodeReference(categoryHandle);
	        else {
	        	ICategory category = CategoryHelper.createCategory(workItemService(), processArea.getProjectArea(), categoryPath);
	        	category = workItemService().saveCategory(category, null);
	        	return AbstractInteropItemManager.encodeReference(category);
	        }
		}
	} 
	
	/**
	 * Builds the path from "/" separated property names, each either a plain field or a dotted
	 * reference. Example: "Product/Component.Name" with Product "A" and the referenced Name "B"
	 * gives "A/B". The path stops at the first empty segment, and null is returned if any
	 * reference is pending.
	 */
	private String getCategoryPath(String propertyName, Map<String, ?> externalState, ISyncRule syncRule, IExternalProxy parentProxy) throws TeamRepositoryException
	{
		StringBuffer fieldValueSb = new StringBuffer();
		String [] segmentFields = propertyName.split("/"); //$NON-NLS-1$
		
		String segmentValue = null;
		
		// First get the value of all the named properties
        for (int i = 0; i < segmentFields.length; i++) 
        {

    		// If the field contains a "." we need to treat it specially to look up the proxy in the 
    		// reference field's sync rule of the current record. This enables us to lookup field
    		// values from records referenced in fields of the current record
        	if (segmentFields[i].contains(".")) //$NON-NLS-1$
        		segmentValue = getFieldFromReferenceProperty(segmentFields[i], externalState, syncRule, parentProxy);
        	else {
        		segmentValue = (String)externalState.get(segmentFields[i]);
        		// A missing plain field counts as empty, which ends the path here.
        		if (segmentValue == null)
        			segmentValue = PropertyConstants.EMPTY_STRING;
        	}
        	
            if (segmentValue == null)
            	return null;
            if (segmentValue.equals(PropertyConstants.EMPTY_STRING))
            	return fieldValueSb.toString();
            
            if (i > 0)
            	fieldValueSb.append("/"); //$NON-NLS-1$
            
            fieldValueSb.append(segmentValue);
        }
           
		return fieldValueSb.toString();
	}
	 
	public Object transformJazzToExternal(String jazzPropertyName, Map<String, ?> jazzState, String externalPropertyname, 
			Map<String, ?> currentExternalState, Map<String, ?> newExternalState, IExternalProxy workingProxy, ISyncRule syncRule, 
			IProcessArea processArea) throws TeamRepositoryException
	{		
        if(!jazzPropertyName.equals("Category"))
        	return null;
         
        String categoryId = (String)jazzState.get(jazzPropertyName);

        if (categoryId == null || categoryId.length() == 0)
        	return null;
        
        // Only the first decoded reference is used.
        ICategoryHandle categoryHandle = (ICategoryHandle)AbstractInteropItemManager.decodeReferences(categoryId, ICategory.ITEM_TYPE, jazzPropertyName, true).get(0);
		ICategory category = (ICategory)workItemService().getAuditableCommon().resolveAuditable(categoryHandle, ICategory.FULL_PROFILE, null);
		
		String categoryPath = workItemService().resolveHierarchicalName(category, null);
		
		return categoryPath;
	}	
}
