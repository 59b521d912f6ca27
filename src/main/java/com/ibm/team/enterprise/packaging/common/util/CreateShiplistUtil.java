/*
 * Builds shiplist manifests of type MANIFEST_SHIPLIST and writes them to a file with
 * ManifestWriter in a given encoding. Input is either a delimited string of tokens or a map from
 * dataset name to its Output list. The z/OS paths group members into PDS containers and put
 * datasets without members into "sequential" containers. The IBM i paths keep names as given and
 * record each object's type on the resource. The work-item path also routes outputs flagged as
 * deletions into deleted containers. removeUcdAttributesFromManifest reads an existing manifest,
 * clears each member resource's lastModifiedTimestamp and writes the manifest to another file.
 */
package com.ibm.team.enterprise.packaging.common.util;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.ManifestWriter;
import com.ibm.team.enterprise.automation.manifest.Resource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class contains static utility methods for creating a ShipList.
 * <p>
 * 
 * 
 */
public class CreateShiplistUtil {

    /**
     * creates a ShipList XML with the given pds/pds members
     * @param shiplist
     * @param delimiter
     * @param shipListFile
     * @throws Exception
     */
    public static void createZOSShiplistFromString(String shiplist, String delimiter, File shipListFile) throws Exception
    {
        // Passes "IBM-1047" as the encoding; use the _ccsid_ variant to choose another.
        createZOS_ccsid_ShiplistFromString(shiplist, delimiter, "IBM-1047", shipListFile); //$NON-NLS-1$
    }

    /**
     * creates a ShipList XML with the given pds/pds members
     * @param shiplist
     * @param delimiter
     * @param ccsid
     * @param shipListFile
     * @throws Exception
     */
    public static void createZOS_ccsid_ShiplistFromString(String shiplist, String delimiter, String ccsid, File shipListFile) throws Exception
    {
        // A HashMap, so containers are written in hash order, not in the order the PDSs appear in
        // the input.
        Map<String, List<String>> pdsToMembers = new HashMap<String, List<String>>();
        List<String> sequentials = new ArrayList<String>();
        // StringTokenizer treats each character of delimiter as a separator and skips empty
        // tokens, so "A,,B" with "," gives two tokens.
        StringTokenizer tokenizer = new StringTokenizer(shiplist, delimiter);
        while (tokenizer.hasMoreElements()) 
        {
            String token = tokenizer.nextToken();
            // A token with no "(" names a sequential dataset and gets a container with no
            // resources.
            int index = token.indexOf("("); //$NON-NLS-1
            if (index < 0)
            {
                sequentials.add(token);
                continue;
            }            

            String pds = token.substring(0, index);
            // The member is the text between the first "(" and the final character; for
            // "HLQ.LOAD(PGM1)" the PDS is "HLQ.LOAD" and the member "PGM1".
            String member = token.substring(index + 1, token.length() - 1);

            // Duplicates are kept: a member listed twice becomes two resources in the same
            // container.
            List<String> members = (List<String>)pdsToMembers.get(pds); 
            if (members == null)
            {
                members = new ArrayList<String>();
            }
            members.add(member);
            pdsToMembers.put(pds, members);
        }

        Manifest manifest = new Manifest();
        manifest.setType("MANIFEST_SHIPLIST"); //$NON-NLS-1$
        ManifestWriter writer = ManifestWriter.getInstance();

        Set<String> pdss = pdsToMembers.keySet();
        for (String pds :pdss)
        {            
            Container container = new Container();
            container.setType("PDS"); //$NON-NLS-1$
            // PDS and member names are uppercased; sequential names are written as given.
            container.setName(pds.toUpperCase());
            
            List<String> members = (List<String>)pdsToMembers.get(pds);
            for (String member: members)
            {
                Resource resource = new Resource();
                resource.setName(member.toUpperCase());
                resource.setType("PDSMember"); //$NON-NLS-1$
                container.addResource(resource);
            }
            manifest.addContainer(container);
        }//for
        
        //sequentials
        for (String s: sequentials)
        {
            Container container = new Container();
            container.setType("sequential"); //$NON-NLS-1$
            container.setName(s);       
            manifest.addContainer(container);
        }
        
        // The ccsid argument is the encoding used for the written file.
        writer.write(shipListFile, ccsid, manifest);
    }
    
    /**
     * creates a ShipList XML with the given libs/libs objects
     * @param shiplist
     * @param delimiter
     * @param shipListFile
     * @throws Exception
     */
    public static void createIBMiShiplistFromString(String shiplist, String delimiter, File shipListFile) throws Exception
    {
        // Every token must contain "(", since substring(0, -1) throws when indexOf finds none.
        Map<String, List<String>> librariesToObjects = new HashMap<String, List<String>>();        
        StringTokenizer tokenizer = new StringTokenizer(shiplist, delimiter);
        while (tokenizer.hasMoreElements()) 
        {
            String token = tokenizer.nextToken();
            int index = token.indexOf("("); //$NON-NLS-1
            // The library is the text before the first "("; the object string keeps everything
            // after it except the final character.
            String library = token.substring(0, index);
            //works for parsing pairs, like sdfsshop(srvpgm OBJTYPE(*PGM)) and srvpgm OBJTYPE(*SRVPGM)
			String object = token.substring(index + 1, token.length() - 1);

            List<String> objects = (List<String>)librariesToObjects.get(library); 
            if (objects == null)
            {
                objects = new ArrayList<String>();
            }
            objects.add(object);
            librariesToObjects.put(library, objects);
        }

        Manifest manifest = new Manifest();
        manifest.setType("MANIFEST_SHIPLIST"); //$NON-NLS-1$
        ManifestWriter writer = ManifestWriter.getInstance();

        Set<String> libraries = librariesToObjects.keySet();
        for (String library :libraries)
        {            
            Container container = new Container();
            container.setType("IBMiLibrary"); //$NON-NLS-1$
            container.setName(library);
            
            List<String> objects = (List<String>)librariesToObjects.get(library);
            for (String object: objects)
            {
                Resource resource = new Resource();
                
                //Remove openParen, closeParen, and OBJTYPE. These are always present in the input parameter
                int ind = object.indexOf(")"); //$NON-NLS-1$
                // For the token "LIB(OBJ)OBJTYPE(*PGM)" the object string is "OBJ)OBJTYPE(*PGM",
                // so the name ends at the first ")" giving "OBJ", and the type starts 8 characters
                // after "OBJTYPE(" begins, giving "*PGM".
                int ind2 = object.indexOf("OBJTYPE("); //$NON-NLS-1$
                String objectName = object.substring(0, ind);
				String objectType = object.substring(ind2 + 8, object.length());
				
                //Add these to resource
                resource.setName(objectName);
                resource.setIbmiType(objectType);
                resource.setType("IBMiObject"); //$NON-NLS-1$

                container.addResource(resource);
            }
            manifest.addContainer(container);
        }//for
        
        // IBM i shiplists are always written in UTF-8, whatever encoding the caller uses
        // elsewhere.
        writer.write(shipListFile, "UTF-8", manifest); //$NON-NLS-1$

    }

    /**
     * Each map key is a dataset name and its value the outputs built into it; see
     * createShiplistFromWorkItems for the rules on both.
     */
    public static void createZOSShiplistFromWorkItems(Map<String, List<Output>> outputs, File shipListFile) throws Exception
    {
        // Uppercases dataset and member names and writes in IBM-1047.
        createShiplistFromWorkItems("PDS", "PDSMember", false, "IBM-1047", outputs, shipListFile); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    public static void createZOS_UTF8_ShiplistFromWorkItems(Map<String, List<Output>> outputs, File shipListFile) throws Exception
    {
        // Same uppercased PDS layout as createZOSShiplistFromWorkItems, written in UTF-8.
        createShiplistFromWorkItems("PDS", "PDSMember", false, "UTF-8", outputs, shipListFile); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    /**
     * Keeps the case of library and object names and copies each Output's output type onto its
     * resource.
     */
    public static void createIBMiShiplistFromWorkItems(Map<String, List<Output>> outputs, File shipListFile) throws Exception
    {
        //We do not want to uppercase anything for IBMi units
        createShiplistFromWorkItems("IBMiLibrary", "IBMiObject", true, "UTF-8", outputs, shipListFile); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    /**
     * Every list in outputs must be non-empty with a non-null member on its first entry, because
     * get(0) and getMember().length() are called without checks. Each key yields one container of
     * live resources plus, if any of its outputs is a deletion, one deleted container with the
     * same name and type.
     */
    private static void createShiplistFromWorkItems(String containerType, String resourceType, boolean isIBMiTemplate, 
    												String encoding, 
    												Map<String, List<Output>> outputs, File shipListFile) throws Exception
    {
        Manifest manifest = new Manifest();
        manifest.setType("MANIFEST_SHIPLIST"); //$NON-NLS-1$
        ManifestWriter writer = ManifestWriter.getInstance();

        Set<String> datasets = outputs.keySet();
        List<Output> sequentialOutputs = new ArrayList<Output>();
        List<Output> sequentialDeletions = new ArrayList<Output>();
        for (String dataSet :datasets)
        {
            List<Output> dsOutputs = (List<Output>)outputs.get(dataSet);
            // The first output alone decides whether the whole entry is sequential; in that case
            // only this first output is kept and the rest of the list is skipped.
            Output sOut = (Output)dsOutputs.get(0);
            // An empty member marks a sequential dataset; it goes to the deletion or live list by
            // its own isDeletion flag.
            if (sOut.getMember().length() <= 0)
            {
            	if (sOut.isDeletion()){
            		sequentialDeletions.add(sOut);
            	}else{
            		sequentialOutputs.add(sOut);
            	}
            	continue;
            }            

            Container container = new Container();
            // Created lazily, so a dataset whose outputs have no deletions adds no deleted
            // container.
            Container deletedContainer = null;
            container.setType(containerType);
            
          //We do not want to uppercase anything for IBMi units
            if (isIBMiTemplate)
            {
                container.setName(dataSet);
            }else{
                container.setName(dataSet.toUpperCase());
            }
            
            // Each output becomes one resource, routed by isDeletion: for outputs A (live) and B
            // (deleted), A lands in the live container and B in the deleted one.
            for (Output output : dsOutputs)
            {
                Resource resource = new Resource();
                
              //We do not want to uppercase anything for IBMi units
                if (isIBMiTemplate)
                {
                    resource.setName(output.getMember());
                }else{
                    resource.setName(output.getMember().toUpperCase());
                }
                
                resource.setType(resourceType); 
                // Timestamp, work item and language definition values are copied straight from the
                // Output, including nulls.
                resource.setLastModifiedTimestamp(output.getTimestamp());
                resource.setWorkItemId(output.getWorkItem());
                resource.setWorkitemUUID(output.getWorkItemUUID());
                resource.setLanguageDefinitionUUID(output.getLanguageDefUUID());
                resource.setLanguageDefinitionName(output.getLanguageDefName());
                // Output stores a deploy type only when it is non-empty, so this is null for
                // outputs that never got one.
                resource.setDeployType(output.getDeployType());
                
                //If isIBMiTemplate, we also want to add the OBJTYPE
                if (isIBMiTemplate)
                {
                	// Only the IBM i path records the output type; the z/OS paths leave it unset.
                	resource.setIbmiType(output.getOutputType());
                }
                
                if (output.isDeletion()){
                	if (deletedContainer == null){
                		deletedContainer = new Container();
                        deletedContainer.setType(containerType);
                        
                        if (isIBMiTemplate)
                        {
                            deletedContainer.setName(dataSet);
                        }else{
                            deletedContainer.setName(dataSet.toUpperCase());
                        }
                	}
                	deletedContainer.addResource(resource);
                }else{
                	container.addResource(resource);
                }
            }
            // The live container is added even when every output was a deletion, in which case it
            // has no resources.
            manifest.addContainer(container);
            if (deletedContainer != null){
            	manifest.addDeletedContainer(deletedContainer);
            }
        }//for   
        
        //sequentials
        if (sequentialOutputs.size() > 0)
        {
            for (Output output : sequentialOutputs)
            {            
                Container container = new Container();
                container.setType("sequential"); //$NON-NLS-1$
                // Sequential names are uppercased on every path, including the IBM i one, and the
                // container carries the work item id and UUID.
                container.setName(output.getDataSetName().toUpperCase());
                container.setWorkItemId(output.getWorkItem());
                container.setWorkitemUUID(output.getWorkItemUUID());
                manifest.addContainer(container);
            }
        }
        
        //sequential deletions
        if (!sequentialDeletions.isEmpty())
        {
            for (Output output : sequentialDeletions)
            {            
                Container container = new Container();
                container.setType("sequential"); //$NON-NLS-1$
                container.setName(output.getDataSetName().toUpperCase());
                container.setWorkItemId(output.getWorkItem());
                container.setWorkitemUUID(output.getWorkItemUUID());
                manifest.addDeletedContainer(container);
            }
        }
        // Live and deleted containers go into one manifest written in the given encoding; an empty
        // map still writes a manifest with no containers.
        writer.write(shipListFile, encoding, manifest);
    }
    
    /**
	 * Removes the attributes specific to UCD from the Resources of all non-sequential
	 * Containers, namely the lastModifiedTimestamp
	 * @param inputFile
	 * @param outputFile
	 * @param outputCCSID
	 * @throws Exception
	 */
    public static void removeUcdAttributesFromManifest(File inputFile, 
    													File outputFile, 
    													String outputCCSID) throws Exception {
    	
    	// The input file is parsed into a Manifest whose containers are then edited in place
    	// before being written out.
    	Manifest m = ManifestReader.getInstance().getManifest(inputFile);
    	
    	//Get the containers
    	List<Container> packagedContainers = m.getContainers();
    	
    	//Hit all the static containers
		for (Container packagedContainer : packagedContainers){ 
			// Sequential containers are skipped; only the resources of other containers are
			// changed.
			if ("sequential".equals(packagedContainer.getType())) //$NON-NLS-1$
				continue;	
	
			//Check their resources to be updated
			Iterator<Resource>resourceIterator = packagedContainer.getResourcesIterator();
			
			// Each resource is changed through the object the iterator returns, so the edits show
			// up when m is written.
			while(resourceIterator.hasNext()) {
				Resource resource = resourceIterator.next();
				
				//Remove from Resources
				resource.setLastModifiedTimestamp(null);
			}
		}
    	
		// The file is rewritten with the given encoding, which may differ from the input file's.
		ManifestWriter.getInstance().write(outputFile, outputCCSID, m);
    }
}
