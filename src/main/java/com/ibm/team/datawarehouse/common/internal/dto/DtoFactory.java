/*
 * Declares the EMF factory that creates instances of this package's DTO and ETL data types and
 * gives access to its package metadata.
 */
package com.ibm.team.datawarehouse.common.internal.dto;

import com.ibm.team.datawarehouse.common.internal.dto.impl.DtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface DtoFactory extends EFactory {
    /**
     * Assigned once when the interface is initialized, so every caller reading this field shares
     * the same factory object.
     */
    DtoFactory eINSTANCE = DtoFactoryImpl.init();

    SnapshotDescriptorDTO createSnapshotDescriptorDTO();

    StatusDTO createStatusDTO();

    EtlJobDTO createEtlJobDTO();

    EtlApplicationData createEtlApplicationData();

    EtlJobData createEtlJobData();

    EtlApplications createEtlApplications();

    DiagnosticsDTO createDiagnosticsDTO();

    PrecedenceDTO createPrecedenceDTO();

    DtoPackage getDtoPackage();

}
