/*
 * Decides which IDistributedOperationService a dependent service receives. If the dependent lists
 * IRepositoryItemService among its prerequisites, it gets a wrapper that puts the repository root
 * item's uuid and a dot before every map, value and signal name. Each repository's distributed
 * objects therefore live under separate names. Otherwise the dependent gets the service itself,
 * and the component-id variant of createWrappedService never wraps.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;
import com.ibm.team.repository.service.internal.IServiceProviderWrapperFactory2;

import java.util.Map;

/**
 * Wrapper factory that prefixes the given IDistributedOperationService implementation instance's names by
 * the uuid of the repository's item id in which the bean consuming the IDistributedDataService lives.
 */
public class RepoCacheServiceWrapperFactory implements IServiceProviderWrapperFactory<IDistributedOperationService>,
 IServiceProviderWrapperFactory2<IDistributedOperationService> {

    
    @Override
    public IDistributedOperationService createWrappedService(IDistributedOperationService service, Map prerequisiteServices, String dependentComponentId) {
        return service;
    }

    @Override
    public IDistributedOperationService createWrappedService(IDistributedOperationService service,
        Map<String, Object> prerequisiteServices, 
        IService dependentService,
        Map<String, Object> dependentServicePrerequisites) {
        // The item service is looked up by its class-name key among the dependent's own
        // prerequisites, not among prerequisiteServices.
        IRepositoryItemService itemService =
                (IRepositoryItemService) dependentServicePrerequisites.get(IRepositoryItemService.class.getName());
        if (itemService != null) {
            try {
            	/*
            	 * The uuid of the repository root item ID is used as the
            	 * name prefix.
            	 */
                return new PrefixedDistributedOperationService(
                        service,
                        itemService.getRepositoryRoot().getItemId().getUuidValue()
                        );
            } catch (TeamRepositoryException e) {
                // A failure while reading the root item is rethrown unchecked, because this method
                // declares no checked exception.
                throw new RuntimeException(e);
            }
        } else {
            return service;
        }
    }
    
    /**
     * Passes each call on to orig after rewriting the name. humanReadableNodeId is forwarded,
     * while isInCluster answers false without asking orig.
     */
    static class PrefixedDistributedOperationService implements IDistributedOperationService {

        private final IDistributedOperationService orig;
        private final String prefix;

        public PrefixedDistributedOperationService(IDistributedOperationService orig, String prefix) {
            this.orig = orig;
            this.prefix = prefix;
        }

        @Override
        public <K, V> IDistributedMap<K, V> getMap(String name,
				com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<K, String> keySerializer,
				com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<V, byte[]> valueSerializer)
				throws TeamRepositoryException {
			// Only the name changes; both serializers are passed through untouched.
			return orig.getMap(getPrefixedName(name), keySerializer, valueSerializer);
		}

		@Override
		public IDistributedSignal getSignal(String name)
				throws TeamRepositoryException {
			return orig.getSignal(getPrefixedName(name));
		}

		@Override
		public <V> IDistributedMap<String, V> getStringKeyedMap(String name,
				com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<V, byte[]> serializer)
				throws TeamRepositoryException {
			return orig.getStringKeyedMap(getPrefixedName(name), serializer);
		}

		@Override
		public <V> IDistributedValue<V> getValueHolder(String name,
				com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<V, byte[]> serializer)
				throws TeamRepositoryException {
			return orig.getValueHolder(getPrefixedName(name), serializer);
		}


        /**
         * Joins the prefix and the name with a dot, so prefix "abc" and name "locks" give
         * "abc.locks". String.valueOf turns a null prefix into the text "null".
         */
        private String getPrefixedName(String name) {
            return new StringBuilder(String.valueOf(prefix)).append('.').append(name).toString();
        }

		@Override
		public String humanReadableNodeId() {
			return orig.humanReadableNodeId();
		}

		@Override
		public boolean isInCluster() {
			return false;
		}
        
    }

}
