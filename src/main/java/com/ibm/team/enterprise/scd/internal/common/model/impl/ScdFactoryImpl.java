/*
 * Creates the scan model objects by classifier ID and supplies the factory instance the package
 * uses. init first asks the global EPackage registry for a factory registered under the package
 * namespace; if none is found, or the lookup throws, it falls back to a new ScdFactoryImpl. create
 * maps a classifier ID to one of the typed create methods, each of which returns a fresh
 * implementation object in its default state. The package accessors expose the owning ScdPackage.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.internal.common.model.ComponentEntry;
import com.ibm.team.enterprise.scd.internal.common.model.LastScanResult;
import com.ibm.team.enterprise.scd.internal.common.model.LastScanResultHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScanConfiguration;
import com.ibm.team.enterprise.scd.internal.common.model.ScanConfigurationHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScanConfigurationInstance;
import com.ibm.team.enterprise.scd.internal.common.model.ScanProperty;
import com.ibm.team.enterprise.scd.internal.common.model.ScanRequest;
import com.ibm.team.enterprise.scd.internal.common.model.ScanRequestHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScanRequestParams;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResult;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResultContribution;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResultHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResultPruningPolicy;
import com.ibm.team.enterprise.scd.internal.common.model.ScanScheduleEntry;
import com.ibm.team.enterprise.scd.internal.common.model.ScanSummary;
import com.ibm.team.enterprise.scd.internal.common.model.ScdFactory;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ScdFactoryImpl extends EFactoryImpl implements ScdFactory {
	/**
	 * Returns the registered factory when there is one, so all callers share it. A lookup
	 * exception is logged through EcorePlugin rather than thrown, and both a null result and a
	 * failure end in a new factory that is not registered.
	 */
	public static ScdFactory init() {
		try {
			ScdFactory theScdFactory = (ScdFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.enterprise.scd"); 
			if (theScdFactory != null) {
				return theScdFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ScdFactoryImpl();
	}
	@Override
	public EObject create(EClass eClass) {
		// Only the listed classifier IDs can be created here. Any other ID, including those
		// between the listed ones, throws IllegalArgumentException naming the class. For example,
		// an EClass with classifier ID 28 yields a new ScanSummaryImpl, while ID 2 fails.
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createScanResult();
			case 1: return (EObject)createScanResultHandle();
			case 4: return (EObject)createScanRequest();
			case 5: return (EObject)createScanRequestHandle();
			case 8: return (EObject)createScanScheduleEntry();
			case 10: return (EObject)createScanResultPruningPolicy();
			case 12: return (EObject)createScanConfiguration();
			case 13: return (EObject)createScanConfigurationHandle();
			case 16: return (EObject)createScanConfigurationInstance();
			case 18: return (EObject)createScanRequestParams();
			case 20: return (EObject)createComponentEntry();
			case 22: return (EObject)createLastScanResult();
			case 23: return (EObject)createLastScanResultHandle();
			case 26: return (EObject)createScanResultContribution();
			case 28: return (EObject)createScanSummary();
			case 30: return (EObject)createScanProperty();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}
	/**
	 * Each create method builds a new object on every call, with no caching and no setup beyond
	 * the implementation's constructor; this is how the protected constructors such as
	 * ScanSummaryImpl's are reached.
	 */
	public ScanResult createScanResult() {
		ScanResultImpl scanResult = new ScanResultImpl();
		return scanResult;
	}
	public ScanResultHandle createScanResultHandle() {
		ScanResultHandleImpl scanResultHandle = new ScanResultHandleImpl();
		return scanResultHandle;
	}
	public ScanRequest createScanRequest() {
		ScanRequestImpl scanRequest = new ScanRequestImpl();
		return scanRequest;
	}
	public ScanRequestHandle createScanRequestHandle() {
		ScanRequestHandleImpl scanRequestHandle = new ScanRequestHandleImpl();
		return scanRequestHandle;
	}
	public ScanScheduleEntry createScanScheduleEntry() {
		ScanScheduleEntryImpl scanScheduleEntry = new ScanScheduleEntryImpl();
		return scanScheduleEntry;
	}
	public ScanResultPruningPolicy createScanResultPruningPolicy() {
		ScanResultPruningPolicyImpl scanResultPruningPolicy = new ScanResultPruningPolicyImpl();
		return scanResultPruningPolicy;
	}
	public ScanConfiguration createScanConfiguration() {
		ScanConfigurationImpl scanConfiguration = new ScanConfigurationImpl();
		return scanConfiguration;
	}
	public ScanConfigurationHandle createScanConfigurationHandle() {
		ScanConfigurationHandleImpl scanConfigurationHandle = new ScanConfigurationHandleImpl();
		return scanConfigurationHandle;
	}
	public ScanConfigurationInstance createScanConfigurationInstance() {
		ScanConfigurationInstanceImpl scanConfigurationInstance = new ScanConfigurationInstanceImpl();
		return scanConfigurationInstance;
	}
	public ScanRequestParams createScanRequestParams() {
		ScanRequestParamsImpl scanRequestParams = new ScanRequestParamsImpl();
		return scanRequestParams;
	}
	public ComponentEntry createComponentEntry() {
		ComponentEntryImpl componentEntry = new ComponentEntryImpl();
		return componentEntry;
	}
	public LastScanResult createLastScanResult() {
		LastScanResultImpl lastScanResult = new LastScanResultImpl();
		return lastScanResult;
	}
	public LastScanResultHandle createLastScanResultHandle() {
		LastScanResultHandleImpl lastScanResultHandle = new LastScanResultHandleImpl();
		return lastScanResultHandle;
	}
	public ScanResultContribution createScanResultContribution() {
		ScanResultContributionImpl scanResultContribution = new ScanResultContributionImpl();
		return scanResultContribution;
	}
	/**
	 * Returns a ScanSummaryImpl whose five counters are all at their defaults and marked unset.
	 */
	public ScanSummary createScanSummary() {
		ScanSummaryImpl scanSummary = new ScanSummaryImpl();
		return scanSummary;
	}
	public ScanProperty createScanProperty() {
		ScanPropertyImpl scanProperty = new ScanPropertyImpl();
		return scanProperty;
	}
	/**
	 * Casts the package this factory is bound to; the cast throws ClassCastException if that
	 * package is not an ScdPackage.
	 */
	public ScdPackage getScdPackage() {
		return (ScdPackage)getEPackage();
	}
	/**
	 * Static access to the package instance, usable without a factory object.
	 */
	public static ScdPackage getPackage() {
		return ScdPackage.eINSTANCE;
	}
} //ScdFactoryImpl
