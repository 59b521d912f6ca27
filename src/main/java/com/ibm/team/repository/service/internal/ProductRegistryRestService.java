/*
 * Builds a snapshot of installed products and their patches as DTOs. It starts fresh product and
 * patch registries, copies each product's id, name, build id and version into a ProductInfoDTO,
 * attaches a PatchInfoDTO for each patch registered under that product's id, and stops both
 * registries when done.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.PatchInfoDTO;
import com.ibm.team.repository.service.internal.dto.ProductInfoDTO;
import com.ibm.team.repository.service.productregistry.IPatchElementDescriptor;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor;
import com.ibm.team.repository.service.productregistry.PatchRegistry;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.util.List;

public class ProductRegistryRestService extends AbstractService implements
        IProductRegistryRestService {

    public ProductRegistryRestService() {
        super();
    }

    @Override
    public ProductInfoDTO[] getAllProductInfo() {
        // Both registries are created and started on every call before any lookup; the patch
        // registry starts first and is stopped last.
        PatchRegistry patchRegistry = new PatchRegistry();
        patchRegistry.start();
        ProductRegistry registry = new ProductRegistry();
        registry.start();
        try {
            List<IProductElementDescriptor> descriptors = registry.getDescriptors();
            // The array is sized from the descriptor list and pos fills it in list order, so an
            // empty list gives an empty array.
            ProductInfoDTO[] results = new ProductInfoDTO[descriptors.size()];
            int pos = 0;
            for (IProductElementDescriptor descriptor : descriptors) {
                ProductInfoDTO dto = DtoFactory.eINSTANCE.createProductInfoDTO();
                dto.setId(descriptor.getIdAttribute());
                dto.setName(descriptor.getNameAttribute());
                dto.setBuildId(descriptor.getBuildId());
                dto.setVersion(descriptor.getVersionAttribute());
                // Patches are matched by the product's id attribute; a product whose id has no
                // patches gets none added.
                for (IPatchElementDescriptor patch : patchRegistry.getPatches(descriptor.getIdAttribute())) {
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
            // The finally stops both registries even if building a DTO throws, but not if start
            // itself throws, since the try begins after both starts.
            registry.stop();
            patchRegistry.stop();
        }
    }

}
