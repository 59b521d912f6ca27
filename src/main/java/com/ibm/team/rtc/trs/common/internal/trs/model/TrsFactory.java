/*
 * Declares the EMF factory for the TRS model, whose create methods build change log and base
 * entries, validation results, triples, and repair and progress data; callers usually reach it
 * through the shared eINSTANCE field.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model;

import com.ibm.team.rtc.trs.common.internal.trs.model.impl.TrsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Extending EFactory also provides EMF's generic reflective creation by EClass alongside these
 * typed methods.
 */
public interface TrsFactory
    extends
    EFactory
{

    /**
     * The singleton instance of the factory.
     */
    public static final TrsFactory eINSTANCE = TrsFactoryImpl.init();

    ChangeLogEntry createChangeLogEntry();

    /**
     * Most entry and result types have a paired Handle creator.
     */
    ChangeLogEntryHandle createChangeLogEntryHandle();

    ChangeLogPatchEntry createChangeLogPatchEntry();

    ChangeLogPatchEntryHandle createChangeLogPatchEntryHandle();

    Triple createTriple();

    BaseEntry createBaseEntry();

    BaseEntryHandle createBaseEntryHandle();

    ValidationResult createValidationResult();

    ValidationResultHandle createValidationResultHandle();

    ValidationEntry createValidationEntry();

    ValidationEntryHandle createValidationEntryHandle();

    /**
     * The three repair data kinds each have their own creator.
     */
    AttributeRepairData createAttributeRepairData();

    ETagRepairData createETagRepairData();

    MissingBaseEntryRepairData createMissingBaseEntryRepairData();

    ProgressData createProgressData();

    /**
     * Returns the package supported by this factory.
     */
    TrsPackage getTrsPackage();

}
