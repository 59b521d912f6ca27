/*
 * Builds the scmadmin model objects. init obtains the factory instance, preferring the one already
 * held in the global EMF package registry. create maps an EClass's classifier ID to one of the
 * typed create methods, and each of those just constructs the matching implementation class.
 * Generic EMF code reaches the typed methods through create, while callers can also invoke them
 * directly; getScmadminPackage and getPackage give the package that describes these classes.
 */
package com.ibm.team.scm.admin.scmadmin.common.internal.impl;

import com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.CorruptConfigurationReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.RepoFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmSanityReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminFactory;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;
import com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintParameter;
import com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ScmadminFactoryImpl extends EFactoryImpl implements ScmadminFactory {
	/**
	 * Initializes a factory, preferring the one registered for the package.
	 */
	public static ScmadminFactory init() {
		// A failure in the registry lookup or the cast is logged rather than thrown, so init still
		// returns a usable factory.
		try {
			// The registry is keyed by the package's namespace URI; if a factory of another type
			// is registered under it, the cast throws ClassCastException, which the catch below
			// absorbs.
			ScmadminFactory theScmadminFactory = (ScmadminFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.scm.admin"); 
			if (theScmadminFactory != null) {
				return theScmadminFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		// Reached when no factory is registered or the lookup failed; the new instance is not put
		// into the registry here, so each such call builds a separate factory.
		return new ScmadminFactoryImpl();
	}

	@Override
	public EObject create(EClass eClass) {
		// Only the even classifier IDs 0 through 18 are instantiable here: an EClass with ID 6,
		// for example, yields a RepoStackTraceElementImpl, while ID 1 or any ID above 18 falls to
		// the default and throws IllegalArgumentException.
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createRepoFootprintReport();
			case 2: return (EObject)createItemTypeFootprintReport();
			case 4: return (EObject)createThreadStackTraceReport();
			case 6: return (EObject)createRepoStackTraceElement();
			case 8: return (EObject)createComponentEntryFootprintReport();
			case 10: return (EObject)createStreamFootprintReport();
			case 12: return (EObject)createStreamFootprintParameter();
			case 14: return (EObject)createConfigurationReport();
			case 16: return (EObject)createScmSanityReport();
			case 18: return (EObject)createCorruptConfigurationReport();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * @return The new object.
	 */
	public RepoFootprintReport createRepoFootprintReport() {
		RepoFootprintReportImpl repoFootprintReport = new RepoFootprintReportImpl();
		return repoFootprintReport;
	}

	/**
	 * @return The new object.
	 */
	public ItemTypeFootprintReport createItemTypeFootprintReport() {
		ItemTypeFootprintReportImpl itemTypeFootprintReport = new ItemTypeFootprintReportImpl();
		return itemTypeFootprintReport;
	}

	/**
	 * @return The new object.
	 */
	public ThreadStackTraceReport createThreadStackTraceReport() {
		ThreadStackTraceReportImpl threadStackTraceReport = new ThreadStackTraceReportImpl();
		return threadStackTraceReport;
	}

	/**
	 * @return The new object.
	 */
	public RepoStackTraceElement createRepoStackTraceElement() {
		// RepoStackTraceElementImpl's constructor is protected, so code outside its package and
		// subclasses gets instances through this method or create.
		RepoStackTraceElementImpl repoStackTraceElement = new RepoStackTraceElementImpl();
		return repoStackTraceElement;
	}

	/**
	 * @return The new object.
	 */
	public ComponentEntryFootprintReport createComponentEntryFootprintReport() {
		ComponentEntryFootprintReportImpl componentEntryFootprintReport = new ComponentEntryFootprintReportImpl();
		return componentEntryFootprintReport;
	}

	/**
	 * @return The new object.
	 */
	public StreamFootprintReport createStreamFootprintReport() {
		StreamFootprintReportImpl streamFootprintReport = new StreamFootprintReportImpl();
		return streamFootprintReport;
	}

	/**
	 * @return The new object.
	 */
	public StreamFootprintParameter createStreamFootprintParameter() {
		StreamFootprintParameterImpl streamFootprintParameter = new StreamFootprintParameterImpl();
		return streamFootprintParameter;
	}

	/**
	 * @return The new object.
	 */
	public ConfigurationReport createConfigurationReport() {
		ConfigurationReportImpl configurationReport = new ConfigurationReportImpl();
		return configurationReport;
	}

	/**
	 * @return The new object.
	 */
	public ScmSanityReport createScmSanityReport() {
		// The returned report's three lists are still null; each is created lazily by its getter
		// and starts out unset.
		ScmSanityReportImpl scmSanityReport = new ScmSanityReportImpl();
		return scmSanityReport;
	}

	/**
	 * @return The new object.
	 */
	public CorruptConfigurationReport createCorruptConfigurationReport() {
		CorruptConfigurationReportImpl corruptConfigurationReport = new CorruptConfigurationReportImpl();
		return corruptConfigurationReport;
	}

	/**
	 * @return The associated package.
	 */
	public ScmadminPackage getScmadminPackage() {
		// The cast assumes the package this factory is bound to is the scmadmin package.
		return (ScmadminPackage)getEPackage();
	}

	/**
	 * @return The package.
	 */
	public static ScmadminPackage getPackage() {
		// Static counterpart of getScmadminPackage that reads the package singleton rather than
		// this instance's bound package.
		return ScmadminPackage.eINSTANCE;
	}

} //ScmadminFactoryImpl
