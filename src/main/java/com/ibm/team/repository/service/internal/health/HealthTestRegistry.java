/*
 * Keeps a single shared, id-keyed map of health test descriptors built from extension elements. It
 * answers lookups either as description DTOs or as runnable IHealthTest implementations. Only the
 * extension add and remove handlers write the map. Every access to the map holds its monitor, and
 * DTO conversion happens after the lock is released.
 */
package com.ibm.team.repository.service.internal.health;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.HealthTestDescriptionDTO;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for tests contributed via the healthTest extension point.
 */
public class HealthTestRegistry extends ExtensionRegistryReader<HealthTestDescriptor>{

   /**
    * The constructor is private, so every caller shares this instance and its descriptor map.
    */
   public static HealthTestRegistry INSTANCE = new HealthTestRegistry();
   private static final String REPO_PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
   private static final String EXTENSION_POINT_ID = "healthTest"; //$NON-NLS-1$

   /**
    * Maps a descriptor's id to the descriptor, and a later descriptor with the same id replaces
    * the earlier one. Access is guarded by synchronizing on the map itself.
    */
   private final Map<String, HealthTestDescriptor> descriptorMap = new HashMap<String, HealthTestDescriptor>(10);
   
   private HealthTestRegistry() {
      super(REPO_PLUGIN_ID, EXTENSION_POINT_ID);
   }

   /**
    * Return descriptions of all registered health tests 
    */
   public HealthTestDescriptionDTO[] getAllHealthTestDescriptions() throws TeamServiceRegistryException {
      HealthTestDescriptor[] allDescriptors;
      synchronized(descriptorMap) {
         // Copies the values under the lock so the loop below converts a snapshot. The order
         // follows the HashMap and is not stable, and an empty registry gives an empty array.
         allDescriptors = descriptorMap.values().toArray(new HealthTestDescriptor[0]);
      }
      HealthTestDescriptionDTO[] dtos = new HealthTestDescriptionDTO[allDescriptors.length];
      for (int i = 0; i < allDescriptors.length; i++) {
         dtos[i] = convertToDTO(allDescriptors[i]);
      }
      return dtos;
   }

   /**
    * Returns the description for the health test with the given id.
    * @return the health test description object registered under the given id, or null if no such health test is registered
    */
   public HealthTestDescriptionDTO getDescriptionForId(String id) {
      if (id == null) {
         throw new IllegalArgumentException("id must not be null");
      }
      HealthTestDescriptor desc;
      synchronized(descriptorMap) {
         desc = descriptorMap.get(id);
      }
      // An unknown id gives null, while a null id throws.
      if (desc == null) {
         return null;
      }
      return convertToDTO(desc);
   }

   /**
    * Returns the IHealthTest registered under the given id,
    * @return the IHealthTest associated with the given id, or null if no such id is registered
    */
   public IHealthTest getHealthTestForId(String id) throws TeamServiceRegistryException {
      if (id == null) {
         throw new IllegalArgumentException("id must not be null");
      }
      HealthTestDescriptor desc;
      synchronized(descriptorMap) {
         desc = descriptorMap.get(id);
      }
      if (desc == null) {
         return null;
      }
      // Returns the implementation held by the service element descriptor that was started when
      // the extension was added.
      return desc.getExtensionServiceElementDescriptor().getImplementation();
   }

   /**
    * Copies only the id and both descriptions, so the test implementation is never exposed through
    * a DTO.
    */
   private HealthTestDescriptionDTO convertToDTO(HealthTestDescriptor desc) {
      HealthTestDescriptionDTO dto = DtoFactory.eINSTANCE.createHealthTestDescriptionDTO();
      dto.setId(desc.getId());
      dto.setShortDescription(desc.getShortDescription());
      dto.setLongDescription(desc.getLongDescription());
      return dto;
   }


   @Override
   protected HealthTestDescriptor handleExtensionAdded(IConfigurationElement element) throws TeamServiceRegistryException {
      HealthTestDescriptor descriptor = new HealthTestDescriptor(element);
      // The descriptor is started before the put, so a lookup never finds one whose service
      // element descriptor has not been started.
      descriptor.getExtensionServiceElementDescriptor().start();
      addHealthTestDescriptor(descriptor);
      return descriptor;
   }

   protected void handleExtensionRemoved(IConfigurationElement element, HealthTestDescriptor descriptor) throws TeamServiceRegistryException {
      // Removal reverses the add order: the entry leaves the map before it is stopped, so no new
      // lookup returns a stopping descriptor.
      removeHealthTestDescriptor(descriptor);
      descriptor.getExtensionServiceElementDescriptor().stop();
   }

   private void addHealthTestDescriptor(HealthTestDescriptor descriptor) {
      synchronized (descriptorMap) {
         descriptorMap.put(descriptor.getId(), descriptor);
      }
   }

   private void removeHealthTestDescriptor(HealthTestDescriptor descriptor) {
      synchronized (descriptorMap) {
         // Removal is by id, so if a later descriptor replaced this one under the same id, the
         // later one is removed.
         descriptorMap.remove(descriptor.getId());
      }
   }
}
