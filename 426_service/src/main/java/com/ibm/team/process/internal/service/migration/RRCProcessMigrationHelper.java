package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.internal.common.model.settings.PermissionActionElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Supplies the operation tables for migrating process settings: which operations split into new
 * ones, the actions each split operation gains, and which operations are removed.
 */
public class RRCProcessMigrationHelper extends AbstractProcessMigrationHelper {

    /**
     * Get the map of old project operations to an array of new project operations. 
     * 
     * @return The map of old project operations to a new project operations.
     */
    @Override
    public Map getProjectOperationsToSplit() {
        Map projectOpSplitMap = new HashMap();
        
        // A new list is created for each key. Reusing one would make several keys share and grow
        // the same list.
        ArrayList changedOperations = new ArrayList();
        
        //List of changed operations for com.ibm.rrs.savePrivateTag
        changedOperations.add("com.ibm.rrs.savePrivateQuery");
        // The old id is listed among its own replacements, so it stays alongside the added one.
        changedOperations.add("com.ibm.rrs.savePrivateTag");
        projectOpSplitMap.put("com.ibm.rrs.savePrivateTag",changedOperations);
        
        //List of changed operations for com.ibm.rrs.saveComment
        changedOperations = new ArrayList();
        changedOperations.add("com.ibm.rrs.saveComment");
        changedOperations.add("com.ibm.rrs.clm.link.save");
        projectOpSplitMap.put("com.ibm.rrs.saveComment",changedOperations);
        
        //List of changed operations for com.ibm.rrs.saveResource
        changedOperations = new ArrayList();
        changedOperations.add("com.ibm.rrs.saveResource");
        changedOperations.add("com.ibm.rrs.saveRRCxResource");
        projectOpSplitMap.put("com.ibm.rrs.saveResource",changedOperations);
        
        // Split attribute group operation to match what is done with type 
        changedOperations = new ArrayList();
        changedOperations.add("com.ibm.rrs.saveType");
        // Unlike the other entries, saveAttributeGroup maps only to saveType, so it is not kept
        // under its own id.
        projectOpSplitMap.put("com.ibm.rrs.saveAttributeGroup",changedOperations);
        
        return projectOpSplitMap;
    }
    
    /**
     * Get the map of split operations to a mock operation element holding the actions to add.
     * 
     * @return The map of operation ids to mock operation elements.
     */
    @Override
    public Map getOperationActionMapping(){
        // Each entry is a fresh root element whose single child is the "<operation>#modify"
        // action. The keys are the four split operations above.
        Map splitOperationActionMap = new HashMap();
        
        String EMPTY = ""; //$NON-NLS-1$    
        // AttributesImpl.addAttribute appends, so a new instance per element keeps each element to
        // one id attribute.
        AttributesImpl attributes = new AttributesImpl(); 
        attributes.addAttribute(EMPTY, "id", "id", EMPTY, "mockOperationElement");
        PermissionActionElement mockOperationElement = new PermissionActionElement(null, "http://com.ibm.team.process",
                                    "action", attributes); //$NON-NLS-1$
      
        attributes = new AttributesImpl(); 
        attributes.addAttribute(EMPTY, "id", "id", EMPTY, "com.ibm.rrs.savePrivateTag#modify");
        PermissionActionElement modifyPrivateTag = new PermissionActionElement(mockOperationElement, "http://com.ibm.team.process",
                                    "action", attributes); //$NON-NLS-1$
        
        // The map holds the element itself, so the child added on the next line is visible through
        // the map.
        splitOperationActionMap.put("com.ibm.rrs.savePrivateTag",mockOperationElement);
        mockOperationElement.addChildElement(modifyPrivateTag);
        
        attributes = new AttributesImpl(); 
        attributes.addAttribute(EMPTY, "id", "id", EMPTY, "mockOperationElement");
        mockOperationElement = new PermissionActionElement(null, "http://com.ibm.team.process",
                                    "action", attributes); //$NON-NLS-1$
        
        attributes = new AttributesImpl(); 
        attributes.addAttribute(EMPTY, "id", "id", EMPTY, "com.ibm.rrs.saveAttributeGroup#modify");
        PermissionActionElement modifyAttributeGroup = new PermissionActionElement(mockOperationElement, "http://com.ibm.team.process",
                                    "action", attributes); //$NON-NLS-1$
    
        splitOperationActionMap.put("com.ibm.rrs.saveAttributeGroup",mockOperationElement);
        mockOperationElement.addChildElement(modifyAttributeGroup);
    
        attributes = new AttributesImpl(); 
        attributes.addAttribute(EMPTY, "id", "id", EMPTY, "mockOperationElement");
        mockOperationElement = new PermissionActionElement(null, "http://com.ibm.team.process",
                                    "action", attributes); //$NON-NLS-1$
        
        attributes = new AttributesImpl(); 
        attributes.addAttribute(EMPTY, "id", "id", EMPTY, "com.ibm.rrs.saveResource#modify");
        PermissionActionElement modifyResource = new PermissionActionElement(mockOperationElement, "http://com.ibm.team.process",
                                    "action", attributes); //$NON-NLS-1$
    
        splitOperationActionMap.put("com.ibm.rrs.saveResource",mockOperationElement);
        mockOperationElement.addChildElement(modifyResource);
    
        attributes = new AttributesImpl(); 
        attributes.addAttribute(EMPTY, "id", "id", EMPTY, "mockOperationElement");
        mockOperationElement = new PermissionActionElement(null, "http://com.ibm.team.process",
                                    "action", attributes); //$NON-NLS-1$
        
        attributes = new AttributesImpl(); 
        attributes.addAttribute(EMPTY, "id", "id", EMPTY, "com.ibm.rrs.saveComment#modify");
        PermissionActionElement modifyComment = new PermissionActionElement(mockOperationElement, "http://com.ibm.team.process",
                                    "action", attributes); //$NON-NLS-1$
    
        splitOperationActionMap.put("com.ibm.rrs.saveComment",mockOperationElement);
        mockOperationElement.addChildElement(modifyComment);
        
        return splitOperationActionMap;
    }
    
    /**
     * Get the array of project operations that should be removed. 
     * 
     * @return The array of project operations that should be removed.
     */
    @Override
    public String[] getProjectOperationsToRemove() {
        //List of project operations to be removed
        String[] opsToRemove = {
                                 "com.ibm.rrs.saveDOORSIntegration",
                                 "com.ibm.rrs.modifyTemplate",
                                 "com.ibm.rrs.modifyResource",
                                 "com.ibm.rrs.modifyReview",
                                 "com.ibm.rrs.modifyType",
                                 "com.ibm.rrs.modifyComment",
                                 "com.ibm.rrs.modifyReviewApproval",
                                 "com.ibm.rrs.modifyPrivateTag"};
        // A new array is built on each call, so changes made by a caller do not carry over.
        return opsToRemove;
    }
}
