/*
 * Holds the data of one package: a build result UUID and a build definition UUID, a label, a
 * timestamp, a location, a summary work item id and UUID, a deletion flag and a list of manifest
 * containers. The two UUIDs together form the slug that serves as the package's resource identity.
 * getStoragePresentation passes the whole object to PackageJFSParser to produce RDF/XML, which
 * that parser can read back into a new Package. Containers enter only through addContainer, which
 * skips one whose name and change type match a container already held, and getContainer looks them
 * up by name and, optionally, change type.
 */
package com.ibm.team.enterprise.internal.packaging.common.jfs;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.packaging.common.jfs.IPackage;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Default IPackage implementation holding package data and its manifest containers.
 */

public class Package implements IPackage{
		private UUID buildResultUUID;
		private UUID buildDefinitionUUID;
		private String label;
		private long timestamp;
		private String location;
		private int summaryWorkItemId;
		private UUID summaryWorkItemUUID;
		private boolean markedForDeletion;
		/**
		 * Starts empty in the constructor and is never replaced, so it is never null.
		 */
		private List<Container> containers;
		
		/**
		 * Only the two UUIDs are set here; label and location stay null and timestamp stays 0
		 * until their setters are called.
		 */
		public Package(UUID buildResultUUID, UUID buildDefinitionUUID){
			this.buildResultUUID = buildResultUUID;
			this.buildDefinitionUUID = buildDefinitionUUID;
			markedForDeletion = false;
			summaryWorkItemId = 0;
			containers = new ArrayList<Container>();
		}

		@Override
		public UUID getBuildDefinitionUUID() {
			return buildDefinitionUUID;
		}

		@Override
		public UUID getBuildResultUUID() {
			return buildResultUUID;
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public long getTimestamp() {
			return timestamp;
		}

		@Override
		public String getLocation() {
			return location;
		}
		
		@Override
		public int getSummaryWorkItemId() {
			return summaryWorkItemId;
		}

		@Override
		public boolean isMarkedForDeletion() {
			return markedForDeletion;
		}

		@Override
		public void setBuildDefinitionUUID(UUID uuidValue) {
			this.buildDefinitionUUID = uuidValue;	
		}

		@Override
		public void setBuildResultUUID(UUID uuidValue) {
			this.buildResultUUID = uuidValue;	
		}

		@Override
		public void setLabel(String label) {
			this.label = label;
		}

		@Override
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		@Override
		public void setMarkForDeletion(boolean value) {
			this.markedForDeletion = value;	
		}
		
		@Override
		public void setLocation(String location) {
			this.location = location;
		}
		
		@Override
		public void setSummaryWorkItemId(int id) {
			this.summaryWorkItemId = id;
		}

		/**
		 * Joins the two UUID strings into a fixed pattern, for example "A" and "B" give
		 * "_buildResultUUID=A_buildDefinitionUUID=B". Being static, it can build a slug from raw
		 * strings without a Package instance.
		 */
		public final static String generateSlug(String buildResultUUID, String buildDefinitionUUID){
			StringBuffer slugBuffer = new StringBuffer("_buildResultUUID=");
			slugBuffer.append(buildResultUUID).append("_buildDefinitionUUID=").append(buildDefinitionUUID);
			return slugBuffer.toString();
		}
		
		@Override
		public final String getSlug() {
			// Both UUIDs must be non-null here, because getUuidValue is called on each of them.
			return generateSlug(buildResultUUID.getUuidValue(), buildDefinitionUUID.getUuidValue());
		}
		
		/**
		 * Creates a new parser on each call and serializes this package with it; any failure comes
		 * back as a TeamRepositoryException.
		 */
		public String getStoragePresentation() throws TeamRepositoryException{
			return new PackageJFSParser().toRDFXML(this);
		}

		@Override
		public String toString(){
			StringBuffer buffer = new StringBuffer("Package:"); 
			buffer.append("\nPackage Result UUID: ").append(buildResultUUID);
			buffer.append("\nPackage Definition UUID: ").append(buildDefinitionUUID);
			buffer.append("\nLabel: ").append(label);
			buffer.append("\nTimestamp: ").append(timestamp);
			buffer.append("\nPackage Location: ").append(location);
			// The work item id and UUID share one line, separated by " , ".
			buffer.append("\nSummary Work Item: ").append(summaryWorkItemId).append(" , ").append(summaryWorkItemUUID);
			buffer.append("\nIs Marked For Deletion: ").append(markedForDeletion);
			Iterator<Resource> iterator;
			Resource resource;
			// Each container is followed by its resources, indented under it, in the order its
			// iterator returns them.
			for(Container container : containers){
				buffer.append("\nContainer: ").append(container.getName()).append(" (").append(container.getType()).append(")");
				iterator = container.getResourcesIterator();
				while(iterator.hasNext()){
					resource = iterator.next();
					buffer.append("\n   Resource: ").append(resource.getName()).append(" (").append(resource.getType()).append(")");
					buffer.append("\n             Subtype: ").append(resource.getIbmiType());
					buffer.append("\n             Attribute: ").append(resource.getIbmiAttrribute());
					buffer.append("\n             Work Item: ").append(resource.getWorkItemId()+" , ").append(resource.getWorkitemUUID());
					buffer.append("\n             Last Modified Timestamp: ").append(resource.getLastModifiedTimestamp());
				}
			}
			return buffer.toString();
		}

		@Override
		public void addContainer(Container container) {
			// A container is dropped silently when a match already exists. If its change type is
			// null, the lookup matches on name alone, so it is skipped whenever any container with
			// that name is present.
			if(getContainer(container.getName(), container.getChangeType()) == null)
				containers.add(container);
		}

		@Override
		public Container getContainer(String name) {
			return getContainer(name, null);
		}
		
		/**
		 * Scans in insertion order and returns the first container whose name equals the given
		 * one. A null changeType accepts any change type; otherwise the change types must also be
		 * equal. Returns null when nothing matches.
		 */
		@Override
		public Container getContainer(String name, String changeType){
			for(Container container :  containers){
				if(container.getName().equals(name))
					if(changeType == null)
						return container;	
					else if(changeType.equals(container.getChangeType()))
						return container;
			}
			return null;
		}

		@Override
		public List<Container> getContainers() {
			// Returns the internal list itself, so items added through it bypass the duplicate
			// check in addContainer.
			return containers;
		}

		@Override
		public UUID getSummaryWorkItemUUID() {
			return summaryWorkItemUUID;
		}

		@Override
		public void setSummaryWorkItemUUID(UUID uuidValue) {
			this.summaryWorkItemUUID = uuidValue;
			
		}

}
