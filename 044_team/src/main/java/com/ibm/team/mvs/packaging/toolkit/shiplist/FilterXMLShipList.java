package com.ibm.team.mvs.packaging.toolkit.shiplist;

import com.ibm.jzos.PdsDirectory;
import com.ibm.team.enterprise.packaging.toolkit.shiplist.AbstractFilterXMLShipList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>FilterXMLShipList</code> filters a ship list file against the
 * items listed in an exclude file. The result of the filter operation is an XML file similar to the one passed
 * in.
 *    
 */
public class FilterXMLShipList extends AbstractFilterXMLShipList {

    /**
     * Constructs an object that filters the input XML ship list. Input parameters specify the path to the ship list
     * and the path to the exclude file.  No output file path is specified.
     * @param shiplistFilePath a <code>String</code> with the path to the input XML ship list file 
     * @param excludeFilePath a <code>String</code> with the path to the exclude file  
     * @param isZOS whether the files are on a z/OS file system
     * @throws Exception thrown if the ship list cannot be filtered
     */
    public FilterXMLShipList(String shiplistFilePath, String excludeFilePath, boolean isZOS)
        throws Exception {
        super(shiplistFilePath, excludeFilePath, isZOS);
    }

    /**
     * Constructs an object that filters the input XML ship list. Input parameters specify the path to the ship list,
     * the path to the exclude file, and the path to hold the filtered ship list.
     * @param shiplistFilePath a <code>String</code> with the path to the input XML ship list file 
     * @param excludeFilePath a <code>String</code> with the path to the exclude file
     * @param filteredShiplistFilePath a <code>String</code> with the path to hold the filtered ship list 
     * @param isZOS whether the files are on a z/OS file system
     * @throws Exception thrown if the ship list cannot be filtered
     */
    public FilterXMLShipList(String shiplistFilePath, String excludeFilePath, 
        String filteredShiplistFilePath, boolean isZOS) throws Exception {
        super(shiplistFilePath, excludeFilePath, filteredShiplistFilePath, isZOS);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.packaging.toolkit.shiplist.AbstractFilterXMLShipList#getSystemContainerType()
     */
    protected String getSystemContainerType() {
        // These type strings are matched against the ship list entries, so they must stay the same
        // as in MergeXMLShipLists.
        return "PDS";
    }

    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.packaging.toolkit.shiplist.AbstractFilterXMLShipList#getSystemResourceType()
     */
    protected String getSystemResourceType() {
        return "PDSMember";
    }

    
    /**
     * Sequential data sets are a separate container type from PDS.
     */
    protected String getSequentialContainerType() {
        return "sequential";
    }

    
    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.packaging.toolkit.shiplist.AbstractFilterXMLShipList#getContainerResources(java.lang.String)
     */
    public final List<String> getContainerResources(String container) {
        List<String> pdsmembers = new ArrayList<String>();

        // Lowercasing with Locale.US makes the comparison independent of the case of os.name and
        // of the default locale.
        String os = System.getProperty("os.name").toLowerCase(Locale.US);
        if (os.equals("z/os") || os.equals("os/390")) {
            PdsDirectory pds;
            try {
                // The quoted //'name' form names a fully qualified data set, so no user prefix is
                // added to the container name.
                pds = new PdsDirectory("//'" + container + "'");
            } catch (IOException e) {
                // error output message
                e.printStackTrace();
                // A PDS that cannot be opened yields an empty list, so no member will match it.
                return pdsmembers;
            }
            Iterator<PdsDirectory.MemberInfo> iter = pds.iterator();
            while (iter.hasNext()) {
                PdsDirectory.MemberInfo info = iter.next();
                pdsmembers.add(info.getName());
            }
        }
        else {
            // Not on z/OS: return placeholder member names
            for (int i = 0; i < 10; i++) {
                pdsmembers.add("PDSMBR" + i);
            }
        }
        return pdsmembers;
    }
    
    /**
     * Expand a specified resource to all PDS members that match the given name.  The
     * resource name may contain a wildcard '*' character to represent 0 or more 
     * characters in the resource.
     * 
     * @param container the PDS name
     * @param resource a 1 element array with the name of the resource
     * @return a <code>List</code> containing the names of all resources that match
     * the specified name
     */
    public final List<String> resolveContainerResources(String container, String[] resource) {
        List<String> filteredResources = new ArrayList<String>();
        // get all PDS members associated with the container
        List<String> allResources = getContainerResources(container);
        // compile a regular expression pattern to match the specified resource and wildcard
        Pattern resourceMatcher = Pattern.compile(resource[0].replaceAll("\\*", ".*"));
        // add any specified resource that matches the pattern above
        for (String retrievedResource : allResources) {
            Matcher matchedResourceName = resourceMatcher.matcher(retrievedResource);
            if (matchedResourceName.matches()) {
                filteredResources.add(retrievedResource);
            }
            
        }
        
        return filteredResources;
    }
    
    /**
     * A container is never expanded; its own name is returned as a single-element list.
     */
    public final List<String> resolveContainer(String container) {
        List<String> containerNames = new ArrayList<String>();
        containerNames.add(container);
        return containerNames;
    }
}
