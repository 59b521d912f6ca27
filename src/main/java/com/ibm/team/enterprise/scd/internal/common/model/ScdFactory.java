/*
 * EMF factory interface for creating the model objects of this package: the stored items, their
 * handle types and the helper values they embed. Each create method yields an object of one model
 * interface, and getScdPackage gives the matching package metadata.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.internal.common.model.impl.ScdFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ScdFactory extends EFactory {

    /**
     * Interface fields are implicitly static and final, so this single instance is fixed once, by
     * ScdFactoryImpl.init, when the interface is initialized.
     */
    public static ScdFactory eINSTANCE = ScdFactoryImpl.init();

    public ScanResult createScanResult();

    public ScanResultHandle createScanResultHandle();

    public ScanRequest createScanRequest();

    public ScanRequestHandle createScanRequestHandle();

    public ScanScheduleEntry createScanScheduleEntry();

    public ScanResultPruningPolicy createScanResultPruningPolicy();

    public ScanConfiguration createScanConfiguration();

    public ScanConfigurationHandle createScanConfigurationHandle();

    public ScanConfigurationInstance createScanConfigurationInstance();

    public ScanRequestParams createScanRequestParams();

    public ComponentEntry createComponentEntry();

    public LastScanResult createLastScanResult();

    public LastScanResultHandle createLastScanResultHandle();

    public ScanResultContribution createScanResultContribution();

    public ScanSummary createScanSummary();

    public ScanProperty createScanProperty();

    public ScdPackage getScdPackage();

}
