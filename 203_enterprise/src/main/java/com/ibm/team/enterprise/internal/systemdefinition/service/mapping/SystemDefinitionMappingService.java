package com.ibm.team.enterprise.internal.systemdefinition.service.mapping;

import com.ibm.team.enterprise.internal.systemdefinition.common.mapping.SystemDefinitionMapping;
import com.ibm.team.enterprise.internal.systemdefinition.service.OAuthAbstractService;
import com.ibm.team.enterprise.internal.systemdefinition.service.nls.Messages;
import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.storage.Resource;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingService;
import com.ibm.team.enterprise.systemdefinition.common.mapping.SystemDefinitionMappingParser;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.jfs.app.distributed.LongValueSerializer;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.IDistributedOperationService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;

/**
 * System definition mapping service implementation.
 * 
 * The service gives access to the stored system definition mapping resources
 * which contain the uuid translation for system definitions.
 * 
 * The last modified date of the stored mapping resource is kept in the
 * distributed object grid and compared for each mapping lookup. If the modified
 * date is equal then the cached mapping object will be used otherwise it will be 
 * refreshed from the stored resource.
 * 
 */
public class SystemDefinitionMappingService extends OAuthAbstractService implements ISystemDefinitionMappingService {
	
	private static Log LOGGER = LogFactory.getLog(SystemDefinitionMappingService.class);
	
	/**
	 * Per-instance cache keyed by type. Each entry carries the grid timestamp it was checked
	 * against and is reloaded once the grid value differs.
	 */
	private Map<String,ISystemDefinitionMapping> typeMappingCache = new HashMap<String,ISystemDefinitionMapping>(5);
	
	public SystemDefinitionMappingService() {
		super();
	}

	public void saveMapping(String xmlContent, String type) throws TeamRepositoryException {
		// check permissions -  operation reserved for JazzAdmins
		if (!hasPermission()) {
			// The permission check comes before any storage access, so non-admins fail without
			// touching JFS.
			throw new PermissionDeniedException(Messages.SystemDefinitionMappingService_NO_PERMISSION_TO_SAVE);
		}
		
		// setup oauth protocol information
		OAuthInfo oauthInfo = setupOAuth(getAuthenticatedUserId());
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		try {
			// The namespace is created on the first save, if it does not exist yet.
			Resource namespace = resourceUtil.getNamespace("enterprise_systemdefinition_mapping"); //$NON-NLS-1$
			if (namespace == null) {
				namespace = resourceUtil.createNamespace("enterprise_systemdefinition_mapping"); //$NON-NLS-1$
			}
			String slug = SystemDefinitionUtil.createSystemDefinitionMappingSlug(type);
			Resource resource;
			// Create is tried first. An HttpException is taken to mean the slug already exists,
			// and the content is written with an update instead.
			try {
				resource = resourceUtil.createResource(namespace, slug, xmlContent);
			} catch (HttpException e) {
				resource = resourceUtil.updateResource("enterprise_systemdefinition_mapping", slug, xmlContent); //$NON-NLS-1$
			}
			// Publishing the stored resource's Last-Modified to the grid makes cached mappings
			// elsewhere compare unequal and reload. An unparsable date publishes 0.
			if (resource != null) {
				updateObjectGridLastModified(convertDate2Long(resource.getLastModified()), type);
			}
		} catch (Exception e) {
			// Permission failures are thrown above this try; everything after it is wrapped here.
			throw new TeamRepositoryException(e);
		} 
	}

	/*
	 * Delete the mapping rules for the system definition type
	 */
	public void deleteMapping(String type) throws TeamRepositoryException {
		// check permissions -  operation reserved for JazzAdmins
		if (!hasPermission()) {
			throw new PermissionDeniedException(Messages.SystemDefinitionMappingService_NO_PERMISSION_TO_SAVE);
		}
		
		// setup oauth protocol information
		OAuthInfo oauthInfo = setupOAuth(getAuthenticatedUserId());
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		try {
			String slug = SystemDefinitionUtil.createSystemDefinitionMappingSlug(type);
			// The timestamp returned by the delete is published so cached mappings reload; the
			// next lookup then finds no resource and uses an empty mapping.
			String lastModified = resourceUtil.deleteResource("enterprise_systemdefinition_mapping", slug); //$NON-NLS-1$
			updateObjectGridLastModified(convertDate2Long(lastModified), type);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		} 
	}

	/*
	 * Get content of the mapping configuration
	 * 
	 * The mapping configuration file name is based on the system definition resource type (deployment, ...). 
	 */
	public String getMapping(String type) throws TeamRepositoryException {
		// setup oauth protocol information
		OAuthInfo oauthInfo = setupOAuth(getAuthenticatedUserId());
		ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
		// save, delete and get all derive the slug from the type the same way, so they address the
		// same resource.
		String slug = SystemDefinitionUtil.createSystemDefinitionMappingSlug(type);
		
		try {
			Resource resource = resourceUtil.getResource("enterprise_systemdefinition_mapping", slug); //$NON-NLS-1$
			if (resource != null) {
				InputStream stream = resource.getContent();
				StringBuffer buffer = new StringBuffer();
				byte[] bytes = new byte[1024];
				int count = stream.read(bytes);
				while (count != -1) {
					buffer.append(new String(bytes, 0, count, "UTF-8"));
					count = stream.read(bytes);
				}
				return buffer.toString();
			} 
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		} 
		// null means nothing is stored for this type; getMappingObject and getMappedUuid rely on
		// that.
		return null;
	}

	/*
	 * Create the mapping configuration object for the system
	 * definition type.
	 */
	protected ISystemDefinitionMapping getMappingObject(String type) throws TeamRepositoryException {
		String mappingContent = getMapping(type);
		if (mappingContent == null) {
			return null;
		}
		// create mapping object from xml content
		SystemDefinitionMappingParser parser = new SystemDefinitionMappingParser();
		ISystemDefinitionMapping mapping = parser.parse(mappingContent);
		return mapping;
	}
	
    /**
     * @param uuid
     * 		uuid in the export system definition
     * @param type
     * 		type of system definition resource (deployment, ...)
     * @return 
     * 		targetUuid configured to replace resource catalog uuid by
     * 
     * @throws TeamRepositoryException
     */
	@Override
	public String getMappedUuid(String uuid, String type) throws TeamRepositoryException {
		debug("get mapped uuid for: " + uuid); //$NON-NLS-1$
		// nothing to map for a missing or invalid uuid or a missing type
		if (uuid == null || !isValidUUID(uuid) || type == null) {
			return uuid;
		}
		// start with source uuid
		String targetUuid= uuid;
		
		ISystemDefinitionMapping mapping = (ISystemDefinitionMapping) typeMappingCache.get(type);
		// Read on every lookup; 0 when the grid holds no value yet.
		long objectGridLastModified = getObjectGridLastModified(type);
		// Reload when nothing is cached or the stamps differ, e.g. cached 1000 and grid 2000.
		boolean needs2ToReadMapping = (mapping ==null) || !isUp2Date(mapping, objectGridLastModified);
		debug("needs to read mapping from JFS: " + needs2ToReadMapping); //$NON-NLS-1$
		if (needs2ToReadMapping) {
			mapping = getMappingObject(type);
		}
		if (mapping == null) {
			// no mapping found - create empty mapping
			mapping = new SystemDefinitionMapping(type);
		}
		// set timestamp in mapping object
		mapping.setLastModified(objectGridLastModified);
		// Empty mappings are cached too. With grid value 0, the next lookup finds stamp 0 equal to
		// 0 and does not read storage again until a save or delete publishes a new timestamp.
		typeMappingCache.put(type, mapping);
		
		// lookup uuid mapping
		UUID foundUUID = mapping.getTargetUuid(UUID.valueOf(uuid));
		// UUIDs without a mapping entry are returned unchanged.
		if (foundUUID != null) {
			targetUuid = foundUUID.getUuidValue();
		}
		debug("targetUuid: " + targetUuid); //$NON-NLS-1$
		return targetUuid;
	}

	
    /**
     * valid uuid means not null/empty and parseable as a UUID
     */
    private boolean isValidUUID(String uuid) {
        if (uuid == null || uuid.equals("")) { //$NON-NLS-1$
        	return false;
        }
        // well, if it does not throw an error, it is ok.
        try {
            UUID.valueOf(uuid);
            return true;
        } catch (Exception e) {
            // just to be sure to avoid unexpected interruptions because of an invalid uuid.
            return false;
        }
    }

    /*
     * Instances of the System Definition mapping service can only be used by 
     * JazzAdmins.
     * 
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingService#hasPermission()
     */
	public boolean hasPermission() {
		try {
			// check if user is a Jazz Administrator
			IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
			// Only PermissionDeniedException is turned into false; any other exception reaches the
			// caller.
			permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
			
			return true;
		} catch (PermissionDeniedException e) {
			// silently catch this exception
		}
		return false;
	}

	/*
	 * Get distributed value to access the last modified date for the 
	 * system definition mapping resource which is stored in JFS.
	 */
	private IDistributedOperationService.IDistributedValue<Long> getObjectGridLastModifiedDistributedValue(String systemDefinitionType) throws TeamRepositoryException {
		// One grid value per type, keyed by class name plus
		// ".systemDefinitionMappingLastModified." plus the type, e.g. ending in ".deployment" for
		// type "deployment".
		IDistributedOperationService srvDistributedOperation = (IDistributedOperationService) getService(IDistributedOperationService.class);
		
		// get distributed value holds the value in the in-memory data grid
		IDistributedOperationService.IDistributedValue<Long> distributedValue = srvDistributedOperation.getValueHolder(this.getClass().getName() + ".systemDefinitionMappingLastModified." + systemDefinitionType, new LongValueSerializer());
		return distributedValue;
	}
	
	/*
	 * Check whether the loaded mapping has the last modified date stored in the object grid
	 */
	protected boolean isUp2Date(ISystemDefinitionMapping mapping, long objectGridLastModified) throws TeamRepositoryException {
		
		debug("is mapping uptoday: " + (mapping.getLastModified() == objectGridLastModified) + //$NON-NLS-1$
				" (" + mapping.getLastModified() + " --> " + objectGridLastModified + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		// check if the modified date of the mapping (already loaded) has been changed
		if (mapping.getLastModified() == objectGridLastModified) {
			// mapping is up to day
			return true;
		}
		return false;
	}

	/*
	 * update value grid with lastModified value from stored resource
	 */
	protected void updateObjectGridLastModified(long lastModified, String systemDefinitionType) throws TeamRepositoryException {

		debug("update timestamp in object grid: " + lastModified); //$NON-NLS-1$

		// update object grid
		IDistributedOperationService.IDistributedValue<Long> distributedValue = getObjectGridLastModifiedDistributedValue(systemDefinitionType);
		// Sets the value only if it still equals what was just read from the grid.
		distributedValue.compareAndSet(distributedValue.get(), lastModified);
	}
	
	/*
	 * Get last modified date of stored resource from object grid storage
	 */
	protected long getObjectGridLastModified(String systemDefinitionType) throws TeamRepositoryException {
		// 0 stands for "no timestamp"; a mapping stamped 0 counts as current while the grid stays
		// empty.
		long lastModified = 0;

		// read the value from the object grid
		IDistributedOperationService.IDistributedValue<Long> distributedValue = getObjectGridLastModifiedDistributedValue(systemDefinitionType);
		if (distributedValue != null) {
			Long longObject = distributedValue.get();
			if (longObject != null) {
				lastModified = distributedValue.get().longValue();
			}
		} 
		debug("get timestamp from object grid: " + lastModified); //$NON-NLS-1$
		return lastModified;
	}
	
	/*
	 * Internal utility to convert a date string, which is returned with the stored resource
	 * to a long value (time since Epoch)
	 * 
	 * @return
	 * 		error case 0
	 */
	private long convertDate2Long(String date) {
		try {
			// Expects the RFC 822 date form. Null or unparsable input yields 0, which lookups
			// treat the same as an empty grid.
			long result = DateFormatterUtil.getRFC822DateFormat().parse(date).getTime();
			return result;
		} catch (Exception e) {
			// ignore any other problems 
		}
		return 0;
	}

	private void debug(String msg) {
		LOGGER.debug(msg);
	}
	
}
