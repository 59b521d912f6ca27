/*
 * Exposes the registered database providers over REST. getIds copies the registry's descriptor
 * identifiers into an array. getInfo builds a DTO from the requested id and the implementation
 * class attribute of that provider's registry descriptor.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dto.DbProviderInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.schemagen.DbProviderRegistry;

import java.util.List;

/**
 * Provides a REST service listing existing database providers
 */
public class DbProviderRestService extends AbstractService implements IDbProviderRestService {

    public String[] getIds() {
        List<String> descriptors = DbProviderRegistry.INSTANCE.getDescriptors();

        // The array is sized to the list, so toArray fills it and returns it directly.
        return descriptors.toArray(new String[descriptors.size()]);
    }

    public DbProviderInfoDTO getInfo(IdParam param) throws TeamRepositoryException {
        // A missing id is rejected with an unchecked IllegalArgumentException before any registry
        // lookup.
        if (param.id == null) {
            throw new IllegalArgumentException("The parameter 'id' must not be null."); //$NON-NLS-1$
        }
        
        DbProviderInfoDTO dto = DtoFactory.eINSTANCE.createDbProviderInfoDTO();
        // The DTO echoes the requested id; only the implementation class comes from the registry.
        dto.setId(param.id);
        
        IExtensionServiceElementDescriptor<IDbProvider> descriptor = DbProviderRegistry.INSTANCE.getProviderServiceDescriptor(param.id);
        String implementationClassName = descriptor.getImplementationClassAttribute();
        dto.setImplementationClass(implementationClassName);

        return dto;
    }

}
