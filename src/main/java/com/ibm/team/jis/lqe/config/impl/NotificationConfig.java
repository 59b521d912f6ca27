/*
 * Stores the notification settings, a set of categories and a set of recipients, as one persisted
 * config record, wrapping a NotificationConfigEntity that the base wrapper loads and saves through
 * the database configuration and the hash and blob caches. The constructor loads the stored
 * record, or creates and saves a new entity when none exists. Each public accessor first calls
 * updateModelIfNecessary so the entity matches the stored model, then reads or changes the entity.
 * Every change is followed by save(). IOExceptions are logged, and reads then return false or an
 * empty set.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.INotificationConfig;
import com.ibm.team.jis.lqe.config.entities.NotificationConfigEntity;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationConfig extends AbstractConfigWrapper implements INotificationConfig {
	
	private static final Log logger = LogFactory.getLog(NotificationConfig.class);
	
	/**
	 * Replaced wholesale by updateModel rather than edited in place, so callers must not hold on
	 * to an old reference.
	 */
	private NotificationConfigEntity entity;
	
	public NotificationConfig(ILQEDatabaseConfiguration dbconfig, ICache<String,String> hashCache, ICache<String,byte[]> blobCache) throws IOException {
		super(dbconfig, hashCache, blobCache);
		try {
			// When no stored record exists, a default entity is built and saved at once, so later
			// loads find a record.
			updateModelFromConfig();
		} catch (RecordNotFoundException rnfe) {
			entity = new NotificationConfigEntity();
			save();
		}
	}
	
	@Override
	protected synchronized void updateModel(Model model) {
		// Builds a fresh entity from the given Jena model, discarding any unsaved edits in the
		// previous one.
		this.entity = new NotificationConfigEntity(model);
	}
	
	@Override
	protected synchronized Resource getEntity() {
		return entity;
	}
	
	@Override
	public synchronized String getRecordKey() {
		// The key map is left empty, so the record key depends only on the "notificationconfig"
		// prefix and there is one record for the whole config.
		LinkedHashMap<String,String> keyValues = new LinkedHashMap<String,String>();
		return StorageKeyFactory.createStorageKey("notificationconfig", keyValues);
	}

	@Override
	public synchronized String getBlobCacheKey(String contentHash) {
		LinkedHashMap<String,String> keyValues = new LinkedHashMap<String,String>();
		// Adding the content hash gives each saved content version its own blob cache key under
		// the same prefix as the record.
		keyValues.put("hash", contentHash);
		return StorageKeyFactory.createStorageKey("notificationconfig", keyValues);	
	}

	 @Override
	 public synchronized void purgeCachedInstance() {
	 }
	
	@Override
	public void addCategory(String category) {
		try {
			// Refreshing before the change applies it to the latest stored state, not a stale
			// copy. An IOException here skips both the change and the save.
			updateModelIfNecessary();
			entity.addCategory(category);
			save();
		} catch(IOException ex) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", ex);
		}
		
	}

	@Override
	public void addRecipient(String recipient) {
		try {
			updateModelIfNecessary();
			entity.addRecipient(recipient);
			save();
		} catch(IOException ex) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", ex);
		}
	}

	@Override
	public boolean containsCategory(String category) {
		boolean result;
		try {
			updateModelIfNecessary();
			result = entity.containsCategory(category);
		} catch(IOException ex) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", ex);
			// A failed refresh reports the category as absent rather than throwing.
			result = false;
		}
		return result;
	}

	@Override
	public boolean containsRecipient(String recipient) {
		boolean result;
		try {
			updateModelIfNecessary();
			result = entity.containsRecipient(recipient);
		} catch(IOException ex) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", ex);
			result = false;
		}
		return result;
	}

	@Override
	public Set<String> getCategories() {
		Set<String> result;
		try {
			updateModelIfNecessary();
			result = entity.getCategories();
		} catch(IOException ex) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", ex);
			// On failure the caller gets a new empty set instead of null.
			result = new HashSet<String>();
		}
		return result;
	}

	@Override
	public void setCategories(Set<String> categories) {
		try {
			updateModelIfNecessary();
			// Replaces the whole category set rather than merging into it.
			entity.setCategories(categories);
			save();
		} catch(IOException ex) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", ex);
		}
	}

	@Override
	public Set<String> getRecipients() {
		Set<String> result;
		try {
			updateModelIfNecessary();
			result = entity.getRecipients();
		} catch(IOException ex) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", ex);
			result = new HashSet<String>();
		}
		return result;
	}

	@Override
	public void setRecipients(Set<String> recipients) {
		try {
			updateModelIfNecessary();
			// Replaces the whole recipient set, then persists it like the other mutators.
			entity.setRecipients(recipients);
			save();
		} catch(IOException ex) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", ex);
		}
	}
	
	@Override
	public void removeCategory(String category) {
		try {
			updateModelIfNecessary();
			entity.removeCategory(category);
			save();
		} catch(IOException ex) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", ex);
		}
		
	}
	
	@Override
	public void removeRecipient(String recipient) {
		try {
			updateModelIfNecessary();
			// Same refresh, change, save order as removeCategory.
			entity.removeRecipient(recipient);
			save();
		} catch(IOException ex) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", ex);
		}
	}
}
