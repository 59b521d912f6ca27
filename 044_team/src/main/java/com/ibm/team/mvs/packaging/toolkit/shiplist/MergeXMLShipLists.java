package com.ibm.team.mvs.packaging.toolkit.shiplist;

import com.ibm.team.enterprise.packaging.toolkit.shiplist.AbstractMergeXMLShipLists;

/**
 * <code>MergeXMLShipLists</code> merges the contents of two input ship lists.
 *    
 */
public class MergeXMLShipLists extends AbstractMergeXMLShipLists {

    /**
     * Constructs an object that merges the two ship list files together.
     * @param shiplistFilePath a <code>String</code> with the path to an input XML ship list file 
     * @param generatedShiplistFilePath a <code>String</code> with the path to another input XML ship list file 
     * @param isZOS whether the files are on a z/OS file system
     * @throws Exception thrown if the ship lists cannot be merged
     */
    public MergeXMLShipLists(String shiplistFilePath, String generatedShiplistFilePath, boolean isZOS)
        throws Exception {
        // Constructing the object is how MergeXMLShipListsTask triggers the merge; the instance is
        // then discarded.
        super(shiplistFilePath, generatedShiplistFilePath, isZOS);
    }

    /**
     * Constructs an object that merges the two ship list files together before writing their
     * combined result to the merged ship list path specified.
     * @param shiplistFilePath a <code>String</code> with the path to an input XML ship list file 
     * @param generatedShiplistFilePath a <code>String</code> with the path to another input XML ship list file
     * @param mergedShiplistFilePath a <code>String</code> with the path to the destination merged ship list file 
     * @param isZOS whether the files are on a z/OS file system
     * @throws Exception thrown if the ship lists cannot be merged
     */
    public MergeXMLShipLists(String shiplistFilePath, String generatedShiplistFilePath, 
        String mergedShiplistFilePath, boolean isZOS) throws Exception {
        // Use this form when the merged result must go to its own path; the three-argument form
        // passes no destination.
        super(shiplistFilePath, generatedShiplistFilePath, mergedShiplistFilePath, isZOS);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.packaging.toolkit.shiplist.AbstractMergeXMLShipLists#getSystemContainerType()
     */
    protected String getSystemContainerType() {
        // Same "PDS" and "PDSMember" strings as FilterXMLShipList, so filtered and merged ship
        // lists use one naming of container and resource types.
        return "PDS";
    }

    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.packaging.toolkit.shiplist.AbstractMergeXMLShipLists#getSystemResourceType()
     */
    protected String getSystemResourceType() {
        return "PDSMember";
    }
    
}
