/*
 * Builds instances of the TRS model classes. init returns the factory registered under the
 * package's namespace string, or a new one if none is registered or the lookup throws. create maps
 * an EClass's classifier ID to the matching createX method, so generic EMF code that has only an
 * EClass gets the same objects as typed callers. Each createX returns a new Impl object with all
 * features at their defaults. getTrsPackage and getPackage both lead back to the package this
 * factory serves.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.rtc.trs.common.internal.trs.model.AttributeRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.BaseEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.BaseEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogPatchEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogPatchEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.ETagRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.MissingBaseEntryRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.ProgressData;
import com.ibm.team.rtc.trs.common.internal.trs.model.StringTriple;
import com.ibm.team.rtc.trs.common.internal.trs.model.Triple;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsFactory;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationResult;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationResultHandle;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class TrsFactoryImpl extends EFactoryImpl implements TrsFactory {

	/**
	 * The registry entry is preferred so that callers share the one factory tied to the package. A
	 * ClassCastException or registry failure is logged to the Ecore plugin log, and a fresh
	 * factory is returned instead.
	 */
	public static TrsFactory init() {
		try {
			TrsFactory theTrsFactory = (TrsFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.rtc.trs");
			if (theTrsFactory != null) {
				return theTrsFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new TrsFactoryImpl();
	}

	public EObject create(EClass eClass) {
		// Only the listed classifier IDs can be created. Any other ID, for example 2 or 3, reaches
		// the default branch and throws IllegalArgumentException naming the class.
		switch (eClass.getClassifierID()) {
		case 0: return (EObject)createChangeLogEntry();
		case 1: return (EObject)createChangeLogEntryHandle();
		case 4: return (EObject)createChangeLogPatchEntry();
		case 5: return (EObject)createChangeLogPatchEntryHandle();
		case 8: return (EObject)createTriple();
		case 10: return (EObject)createBaseEntry();
		case 11: return (EObject)createBaseEntryHandle();
		case 14: return (EObject)createValidationResult();
		case 15: return (EObject)createValidationResultHandle();
		case 18: return (EObject)createValidationEntry();
		case 19: return (EObject)createValidationEntryHandle();
		case 24: return (EObject)createAttributeRepairData();
		case 26: return (EObject)createETagRepairData();
		case 28: return (EObject)createMissingBaseEntryRepairData();
		case 30: return (EObject)createProgressData();
		case 32: return (EObject)createStringTriple();
		default:
			throw new IllegalArgumentException(new StringBuilder("The class '").append(eClass.getName()).append("' is not a valid classifier").toString());
		}
	}

	public ChangeLogEntry createChangeLogEntry() {
		ChangeLogEntryImpl changeLogEntry = new ChangeLogEntryImpl();
		return changeLogEntry;
	}

	public ChangeLogEntryHandle createChangeLogEntryHandle() {
		ChangeLogEntryHandleImpl changeLogEntryHandle = new ChangeLogEntryHandleImpl();
		return changeLogEntryHandle;
	}

	public ChangeLogPatchEntry createChangeLogPatchEntry() {
		ChangeLogPatchEntryImpl changeLogPatchEntry = new ChangeLogPatchEntryImpl();
		return changeLogPatchEntry;
	}

	public ChangeLogPatchEntryHandle createChangeLogPatchEntryHandle() {
		ChangeLogPatchEntryHandleImpl changeLogPatchEntryHandle = new ChangeLogPatchEntryHandleImpl();
		return changeLogPatchEntryHandle;
	}

	/**
	 * Returns a Triple with subject, predicate and object all unset. TripleImpl's constructor is
	 * protected, so code outside this package and its subclasses creates triples here.
	 */
	public Triple createTriple() {
		TripleImpl triple = new TripleImpl();
		return triple;
	}

	public BaseEntry createBaseEntry() {
		BaseEntryImpl baseEntry = new BaseEntryImpl();
		return baseEntry;
	}

	public BaseEntryHandle createBaseEntryHandle() {
		BaseEntryHandleImpl baseEntryHandle = new BaseEntryHandleImpl();
		return baseEntryHandle;
	}

	public ValidationResult createValidationResult() {
		ValidationResultImpl validationResult = new ValidationResultImpl();
		return validationResult;
	}

	public ValidationResultHandle createValidationResultHandle() {
		ValidationResultHandleImpl validationResultHandle = new ValidationResultHandleImpl();
		return validationResultHandle;
	}

	public ValidationEntry createValidationEntry() {
		ValidationEntryImpl validationEntry = new ValidationEntryImpl();
		return validationEntry;
	}

	public ValidationEntryHandle createValidationEntryHandle() {
		ValidationEntryHandleImpl validationEntryHandle = new ValidationEntryHandleImpl();
		return validationEntryHandle;
	}

	public AttributeRepairData createAttributeRepairData() {
		AttributeRepairDataImpl attributeRepairData = new AttributeRepairDataImpl();
		return attributeRepairData;
	}

	public ETagRepairData createETagRepairData() {
		ETagRepairDataImpl eTagRepairData = new ETagRepairDataImpl();
		return eTagRepairData;
	}

	public MissingBaseEntryRepairData createMissingBaseEntryRepairData() {
		MissingBaseEntryRepairDataImpl missingBaseEntryRepairData = new MissingBaseEntryRepairDataImpl();
		return missingBaseEntryRepairData;
	}

	public ProgressData createProgressData() {
		ProgressDataImpl progressData = new ProgressDataImpl();
		return progressData;
	}

	public StringTriple createStringTriple() {
		StringTripleImpl stringTriple = new StringTripleImpl();
		return stringTriple;
	}

	/**
	 * Casts the package this factory instance is attached to. The static getPackage below returns
	 * the package singleton without needing an instance.
	 */
	public TrsPackage getTrsPackage() {
		return (TrsPackage)getEPackage();
	}

	public static TrsPackage getPackage() {
		return TrsPackage.eINSTANCE;
	}

}
