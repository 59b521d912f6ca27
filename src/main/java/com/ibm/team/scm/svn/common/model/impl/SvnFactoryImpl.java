package com.ibm.team.scm.svn.common.model.impl;

import com.ibm.team.scm.svn.common.model.SvnFactory;
import com.ibm.team.scm.svn.common.model.SvnPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates the objects of the svn model: repositories and their handles.
 */
public class SvnFactoryImpl extends EFactoryImpl implements SvnFactory {

	/**
	 * @return the factory registered for the svn namespace, or a new one
	 */
	public static SvnFactory init() {
		try {
			SvnFactory theSvnFactory = (SvnFactory) EPackage.Registry.INSTANCE.getEFactory(SvnPackage.eNS_URI);
			if (theSvnFactory != null) {
				return theSvnFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new SvnFactoryImpl();
	}

	public SvnFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case SvnPackage.SVN_REPOSITORY:
				return new SvnRepositoryImpl();
			case SvnPackage.SVN_REPOSITORY_HANDLE:
				return new SvnRepositoryHandleImpl();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
