package com.ibm.team.build.internal.common.rest.dto.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompilePackageHandle;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.CompilePackageChildrenDTO;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Compile Package Children data transfer object of the build's REST service, with its features kept in fields.
 */
public class CompilePackageChildrenDTOImpl extends VirtualImpl implements CompilePackageChildrenDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final IBuildResultHandle BUILD_RESULT_EDEFAULT = null;

	protected IBuildResultHandle buildResult = BUILD_RESULT_EDEFAULT;

	protected static final int BUILD_RESULT_ESETFLAG = 1 << 0;

	protected static final ICompilePackageHandle PACKAGE_EDEFAULT = null;

	protected ICompilePackageHandle _package = PACKAGE_EDEFAULT;

	protected static final int PACKAGE_ESETFLAG = 1 << 1;

	protected EList<ICompilePackage> subPackages;

	protected EList<ICompileSource> sources;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.COMPILE_PACKAGE_CHILDREN_DTO.getFeatureID(BuildRestDtoPackage.Literals.COMPILE_PACKAGE_CHILDREN_DTO__BUILD_RESULT);

	protected CompilePackageChildrenDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.COMPILE_PACKAGE_CHILDREN_DTO;
	}

	@Override
	public IBuildResultHandle getBuildResult() {
		if (buildResult != null && ((EObject) buildResult).eIsProxy()) {
			InternalEObject old = (InternalEObject) (Object) buildResult;
			buildResult = (IBuildResultHandle) eResolveProxy(old);
			if (buildResult != old) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0 + EOFFSET_CORRECTION, old, buildResult));
			}
		}
		return buildResult;
	}

	public IBuildResultHandle basicGetBuildResult() {
		return buildResult;
	}

	@Override
	public void setBuildResult(IBuildResultHandle newValue) {
		IBuildResultHandle old = buildResult;
		buildResult = newValue;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, buildResult, !oldESet));
	}

	@Override
	public void unsetBuildResult() {
		IBuildResultHandle old = buildResult;
		boolean oldESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		buildResult = BUILD_RESULT_EDEFAULT;
		ALL_FLAGS &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, BUILD_RESULT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetBuildResult() {
		return (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
	}

	@Override
	public ICompilePackageHandle getPackage() {
		if (_package != null && ((EObject) _package).eIsProxy()) {
			InternalEObject old = (InternalEObject) (Object) _package;
			_package = (ICompilePackageHandle) eResolveProxy(old);
			if (_package != old) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1 + EOFFSET_CORRECTION, old, _package));
			}
		}
		return _package;
	}

	public ICompilePackageHandle basicGetPackage() {
		return _package;
	}

	@Override
	public void setPackage(ICompilePackageHandle newValue) {
		ICompilePackageHandle old = _package;
		_package = newValue;
		boolean oldESet = (ALL_FLAGS & PACKAGE_ESETFLAG) != 0;
		ALL_FLAGS |= PACKAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, _package, !oldESet));
	}

	@Override
	public void unsetPackage() {
		ICompilePackageHandle old = _package;
		boolean oldESet = (ALL_FLAGS & PACKAGE_ESETFLAG) != 0;
		_package = PACKAGE_EDEFAULT;
		ALL_FLAGS &= ~PACKAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, PACKAGE_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetPackage() {
		return (ALL_FLAGS & PACKAGE_ESETFLAG) != 0;
	}

	@Override
	public List<ICompilePackage> getSubPackages() {
		if (subPackages == null)
			subPackages = new EObjectResolvingEList.Unsettable<ICompilePackage>(ICompilePackage.class, this, 2 + EOFFSET_CORRECTION);
		return subPackages;
	}

	@Override
	public void unsetSubPackages() {
		if (subPackages != null) ((EObjectResolvingEList.Unsettable<?>) subPackages).unset();
	}

	@Override
	public boolean isSetSubPackages() {
		return subPackages != null && ((EObjectResolvingEList.Unsettable<?>) subPackages).isSet();
	}

	@Override
	public List<ICompileSource> getSources() {
		if (sources == null)
			sources = new EObjectResolvingEList.Unsettable<ICompileSource>(ICompileSource.class, this, 3 + EOFFSET_CORRECTION);
		return sources;
	}

	@Override
	public void unsetSources() {
		if (sources != null) ((EObjectResolvingEList.Unsettable<?>) sources).unset();
	}

	@Override
	public boolean isSetSources() {
		return sources != null && ((EObjectResolvingEList.Unsettable<?>) sources).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				if (resolve) return getBuildResult();
				return basicGetBuildResult();
			case 1:
				if (resolve) return getPackage();
				return basicGetPackage();
			case 2:
				return getSubPackages();
			case 3:
				return getSources();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setBuildResult((IBuildResultHandle) newValue);
				return;
			case 1:
				setPackage((ICompilePackageHandle) newValue);
				return;
			case 2:
				getSubPackages().clear();
				getSubPackages().addAll((Collection<? extends ICompilePackage>) newValue);
				return;
			case 3:
				getSources().clear();
				getSources().addAll((Collection<? extends ICompileSource>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetBuildResult();
				return;
			case 1:
				unsetPackage();
				return;
			case 2:
				unsetSubPackages();
				return;
			case 3:
				unsetSources();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetBuildResult();
			case 1:
				return isSetPackage();
			case 2:
				return isSetSubPackages();
			case 3:
				return isSetSources();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == CompilePackageChildrenDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
}
