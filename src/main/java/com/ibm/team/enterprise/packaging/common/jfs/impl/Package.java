/*
 * Holds one package's metadata in memory together with an ordered list of manifest containers. The
 * build result and build definition UUIDs identify it: getSlug builds its key from them, and
 * getStoragePresentation hands the object to PackageJFSParser to produce RDF/XML, so both UUIDs
 * must be non-null before either call. Containers are meant to enter through addContainer, which
 * skips any that getContainer already finds under the same name and change type. toString walks
 * those containers and their resources to produce a multi-line text dump.
 */
package com.ibm.team.enterprise.packaging.common.jfs.impl;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Java Model object representing a Package.
 *
 */
public class Package implements IPackage 
{
		
	private String label;
	private UUID buildResultUUID;
	private UUID buildDefinitionUUID;
	private long timestamp;
	private String location;
	private int summaryWorkItemId;
	/**
	 * Kept separately from summaryWorkItemId; neither setter touches the other, so the two can
	 * refer to different work items.
	 */
	private UUID summaryWorkItemUUID;
	/**
	 * Read through isMarkedForDeletion but written through setMarkForDeletion.
	 */
	private boolean markedForDeletion;
	/**
	 * Insertion-ordered. getContainers hands out this same list object, so changes made through it
	 * land here directly and bypass addContainer's duplicate check.
	 */
	private List<Container> containers;
	
	/**
	 * Creates a Package for the given build result and build definition.
	 * 
	 * @param buildResultUUID
	 * @param buildDefinitionUUID
	 */
	public Package(UUID buildResultUUID, UUID buildDefinitionUUID)
	{
		// Only these five fields are set here: label, location and summaryWorkItemUUID stay null
		// and timestamp stays 0 until their setters run.
		this.buildResultUUID = buildResultUUID;
		this.buildDefinitionUUID = buildDefinitionUUID;
		this.markedForDeletion = false;
		this.summaryWorkItemId = 0;
		containers = new ArrayList<Container>();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#getBuildDefinitionUUID()
	 */
	public UUID getBuildDefinitionUUID() 
	{
		return this.buildDefinitionUUID;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#getBuildResultUUID()
	 */
	public UUID getBuildResultUUID()
	{
		return this.buildResultUUID;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#getLabel()
	 */
	public String getLabel() 
	{
		return this.label;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#getTimestamp()
	 */
	public long getTimestamp() 
	{
		return this.timestamp;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#getLocation()
	 */
	public String getLocation() 
	{
		return this.location;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#getSummaryWorkItemId()
	 */
	public int getSummaryWorkItemId() 
	{
		return this.summaryWorkItemId;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#isMarkedForDeletion()
	 */
	public boolean isMarkedForDeletion() 
	{
		return this.markedForDeletion;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#setBuildDefinitionUUID(com.ibm.team.repository.common.UUID)
	 */
	public void setBuildDefinitionUUID(UUID uuidValue) 
	{
		this.buildDefinitionUUID = uuidValue;
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#setBuildResultUUID(com.ibm.team.repository.common.UUID)
	 */
	public void setBuildResultUUID(UUID uuidValue) 
	{
		this.buildResultUUID = uuidValue;
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#setLabel(java.lang.String)
	 */
	public void setLabel(String label) 
	{
		this.label = label;
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#setTimestamp(long)
	 */
	public void setTimestamp(long timestamp) 
	{
		this.timestamp = timestamp;
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#setMarkForDeletion(boolean)
	 */
	public void setMarkForDeletion(boolean value) 
	{
		this.markedForDeletion = value;
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#setLocation(java.lang.String)
	 */
	public void setLocation(String location) 
	{
		this.location = location;
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#setSummaryWorkItemId(int)
	 */
	public void setSummaryWorkItemId(int id) 
	{
		this.summaryWorkItemId = id;	
	}
		
	/**
	 * Generates a slug to uniquely identify a Package object.
	 * 
	 * @param buildResultUUID
	 * @param buildDefinitionUUID
	 * @return
	 */
	public final static String generateSlug(String buildResultUUID, String buildDefinitionUUID)
	{
		// Concatenates fixed key names with the two values. For example, generateSlug("r1", "d1")
		// gives "_buildResultUUID=r1_buildDefinitionUUID=d1". The arguments are not checked, and a
		// null argument is appended as the text "null".
		StringBuffer slugBuffer = new StringBuffer();
		slugBuffer.append("_");
		slugBuffer.append("buildResultUUID");
		slugBuffer.append("=");
		slugBuffer.append(buildResultUUID).append("_").append("buildDefinitionUUID");
		slugBuffer.append("=");
		slugBuffer.append(buildDefinitionUUID);
		
		return slugBuffer.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#getSlug()
	 */
	public final String getSlug()
	{
		// getUuidValue is called on both fields, so both UUIDs must be set. The result is what
		// toRDFXML writes as rdf:about.
		return generateSlug(this.buildResultUUID.getUuidValue(),	
							this.buildDefinitionUUID.getUuidValue());
	}
	
	/**
	 * Returns the RDF/XML representation of this Package.
	 */
	public String getStoragePresentation() throws TeamRepositoryException
	{
		// A new parser is created per call. Its output is the same RDF/XML form that
		// PackageJFSParser.toJFSResource turns back into a new Package.
		PackageJFSParser parser = new PackageJFSParser();
		return parser.toRDFXML(this);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("Package:");
		buffer.append("\nPackage Result UUID: ").append(this.buildResultUUID);
		buffer.append("\nPackage Definition UUID: ").append(this.buildDefinitionUUID);
		buffer.append("\nLabel: ").append(this.label);
		buffer.append("\nTimestamp: ").append(timestamp);
		buffer.append("\nPackage Location: ").append(location);
		// summaryWorkItemUUID may still be null here, and StringBuffer prints it as "null".
		buffer.append("\nSummary Work Item: ").append(summaryWorkItemId).append(" , ").append(summaryWorkItemUUID);
		buffer.append("\nIs Marked For Deletion: ").append(this.markedForDeletion);
		
		// Each container prints its name and type, followed by one indented block per resource
		// taken from its iterator.
		for (Container container: this.containers)
		{
			buffer.append("\nContainer: ");
			buffer.append(container.getName()).append(" (").append(container.getType()).append(")");
			
			Iterator<Resource> iterator = container.getResourcesIterator();
			while (iterator.hasNext())
			{
				Resource resource = iterator.next();
				buffer.append("\n   Resource: ");
				buffer.append(resource.getName()).append(" (").append(resource.getType()).append(")");
				buffer.append("\n             Subtype: ").append(resource.getIbmiType());
				buffer.append("\n             Attribute: ").append(resource.getIbmiAttrribute());
				buffer.append("\n             Work Item: ").append(resource.getWorkItemId()).append(" , ").append(resource.getWorkitemUUID());
				buffer.append("\n             Last Modified Timestamp: ").append(resource.getLastModifiedTimestamp());
			}
		}
		
		return buffer.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#addContainer(com.ibm.team.enterprise.automation.manifest.Container)
	 */
	public void addContainer(Container container)
	{
		// Deduplicates on name plus change type. If the new container's change type is null,
		// getContainer matches any container with that name, so it is dropped whenever the name
		// already exists. With a non-null change type, it is dropped only when a stored container
		// has both that name and that change type. Example: with "SRC"/"ADD" stored, adding
		// "SRC"/"DEL" succeeds but adding "SRC"/null does not.
		if (this.getContainer(container.getName(), container.getChangeType()) == null)
		{
			this.containers.add(container);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#getContainer(java.lang.String)
	 */
	public Container getContainer(String name) 
	{
		// A null change type means the first container with this name is returned, whatever its
		// change type.
		return getContainer(name, null);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#getContainer(java.lang.String, java.lang.String)
	 */
	public Container getContainer(String name, String changeType) 
	{
		for (Container container: this.containers)
		{
			// equals is called on each stored name, so every stored container needs a non-null
			// name. The first match in insertion order wins.
			if (container.getName().equals(name))
			{
				if (changeType == null)
				{
					return container;
				}
				else if (changeType.equals(container.getChangeType()))
				{
					return container;
				}
			}
		}
		
		// Reached when no container has the name (and the change type, if one was given),
		// including when the list is empty.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#getContainers()
	 */
	public List<Container> getContainers()
	{
		// Returns the live list rather than a copy.
		return this.containers;
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#getSummaryWorkItemUUID()
	 */
	public UUID getSummaryWorkItemUUID() {
		return this.summaryWorkItemUUID;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.packaging.common.jfs.IPackage#setSummaryWorkItemUUID(com.ibm.team.repository.common.UUID)
	 */
	public void setSummaryWorkItemUUID(UUID uuidValue) {
		this.summaryWorkItemUUID = uuidValue;
	}

}
