package com.ibm.team.enterprise.metadata.scanner;

import com.ibm.team.repository.common.IItem;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.QualifiedName;

/**
 * Migrator interface for providing a new extended item to be used for saving 
 * of Metadata Scanner metadata.  This extract interface should primarily be
 * used when the metadata saved must be changed to support new metadata requirements
 * or a new domain model.
 * 
 * A return value of null from either one of these methods indicates no migration should be performed
 * and processing should take place on the original item.  The migration code must make this determination 
 * on whether or not to return a new item or the same original item based on a some hint from the given 
 * properties.
 */
public interface IExtendedItemMigrator {
	
	/**
	 * Returns an extended item to be used for saving the file metadata or null if no action 
	 * should be taken.  The implemented code must take care of determining if an entirely 
	 * new item needs to be created or whether the previous version should be used.  A 
	 * typical implementation will result in some sort of back version comparison prior
	 * to creating the new content item.
	 * 
	 * @param properties the properties holding file metadata
	 * @param attributes the attributes to be stored enabled it being processed via a change set
	 * @return an instance of an IItem for the extended item to be used or null if no migration should take place
	 */
	IItem migrateExtendedItemForFileMetadata(Collection<? extends IGeneralProperty> properties, Map<QualifiedName, Object> attributes);
	
	/**
	 * Returns an extended item to be used for dependencies or null if no action should be taken.
	 * The implemented code must take care of determining if an entirely new item needs to be
	 * created or whether the previous version should be used.  A typical implementation will 
	 * result in some sort of back version comparison prior to creating the new content item.
	 * 
	 * @param properties the properties holding dependency information
	 * @return an instance of an IItem for the extended item to be used or null if no migration should take place
	 */
	IItem migrateExtendedItemForDependency(Collection<? extends IGeneralProperty> properties);

}
