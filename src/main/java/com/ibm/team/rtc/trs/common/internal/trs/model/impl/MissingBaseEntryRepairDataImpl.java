package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.rtc.trs.common.internal.trs.model.MissingBaseEntryRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>Missing Base Entry Repair Data</b></em>'. <!-- end-user-doc -->
 * 
 */
public class MissingBaseEntryRepairDataImpl extends ValidationDataImpl
        implements MissingBaseEntryRepairData {
    /**
     * Adds no features of its own. Only the EClass it reports sets it apart from
     * ValidationDataImpl.
     */
    protected MissingBaseEntryRepairDataImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return TrsPackage.Literals.MISSING_BASE_ENTRY_REPAIR_DATA;
    }

} //MissingBaseEntryRepairDataImpl
