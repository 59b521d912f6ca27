/*
 * Answers two read-only queries against the DbProviderRegistry singleton. getIds lists the
 * registered provider descriptor IDs. getInfo builds a DTO holding a requested ID and the
 * implementation class attribute of that provider's descriptor. The service keeps no state of its
 * own, so each call reads the registry afresh.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dto.DbProviderInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.schemagen.DbProviderRegistry;

import java.util.List;

@ServiceName("Database Provider REST Service")
@ServiceDescription("Provides <link>repository:com.ibm.team.repository.service.internal.rdb.DbProviderRestService</link>, API to fetch database provider information from the database provider registry.")
@Comment("Provides API to fetch database provider information from the database provider registry.")
@Visibility("internal")
public class DbProviderRestService extends AbstractService implements IDbProviderRestService {

    @Override
    public String[] getIds() {
        // The array is sized from the list, so an empty registry yields an empty array rather than
        // null.
        List<String> descriptors = DbProviderRegistry.INSTANCE.getDescriptors();
        return descriptors.toArray(new String[descriptors.size()]);
    }

    @Override
    public DbProviderInfoDTO getInfo(IdParam param) throws TeamRepositoryException {
        // A null ID is rejected before any DTO is created or the registry is consulted.
        if (param.id == null) {
            throw new IllegalArgumentException("The parameter 'id' must not be null.");
        }
        DbProviderInfoDTO dto = DtoFactory.eINSTANCE.createDbProviderInfoDTO();
        // The DTO echoes the ID exactly as the caller passed it.
        dto.setId(param.id);
        IExtensionServiceElementDescriptor<IDbProvider> descriptor = DbProviderRegistry.INSTANCE.getProviderServiceDescriptor(param.id);
        // Only the class name attribute is read from the descriptor; nothing here loads or creates
        // the provider.
        String implementationClassName = descriptor.getImplementationClassAttribute();
        dto.setImplementationClass(implementationClassName);
        return dto;
    }

}
