/*
 * Answers a request for installed products by building one ProductInfoDTO per descriptor in a
 * product registry. Each holds the product's id, name, build id and version, plus a PatchInfoDTO
 * for every patch registered under that product's id. Both registries are created and started
 * afresh on each call and stopped before it returns.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.PatchInfoDTO;
import com.ibm.team.repository.service.internal.dto.ProductInfoDTO;
import com.ibm.team.repository.service.productregistry.IPatchElementDescriptor;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor;
import com.ibm.team.repository.service.productregistry.PatchRegistry;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.util.List;

@ServiceName("Product Registry Rest Service")
@ServiceDescription("REST service for obtaining information about a Jazz product. Provides a list of products installed of a server, and providing a name, version and build ID.")
@Visibility("Private")
public class ProductRegistryRestService extends AbstractService implements IProductRegistryRestService {
	@Override
	public ProductInfoDTO[] getAllProductInfo() {
		PatchRegistry patchRegistry = new PatchRegistry();
		// The patch registry is started first so it is ready when each product's patches are
		// looked up inside the loop.
		patchRegistry.start();
		ProductRegistry registry = new ProductRegistry();
		registry.start();
		try {
			List<IProductElementDescriptor> descriptors = registry.getDescriptors();
			// The array is sized from the descriptor list and filled in its order, so an empty
			// registry yields an empty array rather than null.
			ProductInfoDTO[] results = new ProductInfoDTO[descriptors.size()];
			int pos = 0;
			for (IProductElementDescriptor descriptor : descriptors) {
			    ProductInfoDTO dto = DtoFactory.eINSTANCE.createProductInfoDTO();
			    dto.setId(descriptor.getIdAttribute());
			    dto.setName(descriptor.getNameAttribute());
			    dto.setBuildId(descriptor.getBuildId());
			    dto.setVersion(descriptor.getVersionAttribute());
			    for (IPatchElementDescriptor patch: patchRegistry.getPatches(descriptor.getIdAttribute())) {
				    PatchInfoDTO patchDto = DtoFactory.eINSTANCE.createPatchInfoDTO();
				    patchDto.setBuildId(patch.getBuildId());
				    patchDto.setId(patch.getId());
				    patchDto.setName(patch.getName());
				    patchDto.setVersion(patch.getVersion());
				    
				    dto.getPatches().add(patchDto);
			    }
				results[pos++] = dto;
			}
			return results;
		} finally {
			registry.stop();
			patchRegistry.stop();
		}
	}
}
