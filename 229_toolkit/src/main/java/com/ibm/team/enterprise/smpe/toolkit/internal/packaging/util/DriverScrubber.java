/*
 * Fills in missing defaults on a z/OS language definition before packaging. All changes are made
 * on working copies obtained through getWorkingCopy, and the returned language carries them.
 * scrubLanguage clears a default-pattern list that holds only one empty pattern. When the language
 * has SMP/E packaging with full state, it also sets unset deleted, transform, updated and vpl
 * flags on the packaging item and unset binary flags on each detail, using the IPackagingElements
 * defaults. Each correction is logged when debugging is on.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.AbstractDriverTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingElements;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingDetailDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

/**
 * This class corrects missing packaging information.
 *
 */
public class DriverScrubber implements IDriverScrubber {

	private final IDebugger dbg;
	private final String    simpleName;
	private final AbstractDriverTask task;


	public DriverScrubber(AbstractDriverTask task, IDebugger dbg) {
		this.task = task;
		this.dbg = dbg;
		simpleName = this.getClass().getSimpleName();
		if (dbg.isDebug()) {
			Debug.setup(dbg, simpleName);
		}
	}


	/**
	 * This method corrects missing default pattern,
	 * missing deleted flag,
	 * missing transform flag,
	 * missing updated flag,
	 * missing vpl flag and
	 * missing binary flag
	 * in a language.
	 * <p>
	 * A working copy is returned.
	 * </p>
	 *
	 * @param language	A Language definition.
	 *
	 * @return          A Language definition.
	 *
	 */
	@Override
	public final IZosLanguageDefinition scrubLanguage(IZosLanguageDefinition language)
	throws TeamRepositoryException {
		// The method name is worked out once and reused by every debug call below.
		final String method = new MethodName() {}.getName();
		if (dbg.isDebug()) {
			Debug.enter(dbg, simpleName, method);
		}
		 // Every change below is applied to this working copy, which is also the value returned.
		 IZosLanguageDefinition result = (IZosLanguageDefinition) language.getWorkingCopy();
		// A list with exactly one entry whose value is empty counts as no pattern and is cleared.
		// An empty list, or one holding two or more entries, is left as it is.
		if (result.getDefaultPatterns().size() == 1
		 && ((IStringHelper) result.getDefaultPatterns().get(0)).getValue().isEmpty()) {
			result.getDefaultPatterns().clear();
			if (dbg.isDebug()) {
				Debug.debug(dbg, simpleName, method, "scrub", //$NON-NLS-1$
						NLS.bind(Messages.PKG_SCRUBBER_LANGUAGE_PATTERN, result.getName()));
			}
		}
		// Without a packaging item in full state, only the pattern step above applies and the
		// language is returned with that change alone.
		if (result.hasSmpePackagingItem() && result.getSmpePackaging().hasFullState()) {
			IPackagingItemDefinition packagingItem =
					(IPackagingItemDefinition) result.getSmpePackaging().getWorkingCopy();
			// Null means the flag was never set, so only then is the default applied. An explicit
			// value is kept. The same rule holds for transform, updated and vpl below.
			if (packagingItem.getDeleted() == null) {
				packagingItem.setDeleted(IPackagingElements.EDEFAULT_LANGUAGE_DELETED);
				if (dbg.isDebug()) {
					Debug.debug(dbg, simpleName, method, "scrub", //$NON-NLS-1$
							NLS.bind(Messages.PKG_SCRUBBER_LANGUAGE_BOOLEAN,
									result.getName(), "deleted")); //$NON-NLS-1$
				}
			}
			if (packagingItem.getTransform() == null) {
				packagingItem.setTransform(IPackagingElements.EDEFAULT_LANGUAGE_TRANSFORM);
				if (dbg.isDebug()) {
					Debug.debug(dbg, simpleName, method, "scrub", //$NON-NLS-1$
							NLS.bind(Messages.PKG_SCRUBBER_LANGUAGE_BOOLEAN,
									result.getName(), "transform")); //$NON-NLS-1$
				}
			}
			if (packagingItem.getUpdated() == null) {
				packagingItem.setUpdated(IPackagingElements.EDEFAULT_LANGUAGE_UPDATED);
				if (dbg.isDebug()) {
					Debug.debug(dbg, simpleName, method, "scrub", //$NON-NLS-1$
							NLS.bind(Messages.PKG_SCRUBBER_LANGUAGE_BOOLEAN,
									result.getName(), "updated")); //$NON-NLS-1$
				}
			}
			if (packagingItem.getVpl() == null) {
				packagingItem.setVpl(IPackagingElements.EDEFAULT_LANGUAGE_VPL);
				if (dbg.isDebug()) {
					Debug.debug(dbg, simpleName, method, "scrub", //$NON-NLS-1$
							NLS.bind(Messages.PKG_SCRUBBER_LANGUAGE_BOOLEAN,
									result.getName(), "vpl")); //$NON-NLS-1$
				}
			}
			// Each detail is replaced by its own working copy, which gets a default binary flag
			// when that flag is null and is then collected in the original order.
			List<IPackagingDetailDefinition> newDetails = new ArrayList<>(packagingItem.getDetails().size());
			for (IPackagingDetailDefinition packagingDetail : packagingItem.getDetails()) {
				packagingDetail = (IPackagingDetailDefinition) packagingDetail.getWorkingCopy();
				if (packagingDetail.getBinary() == null) {
					packagingDetail.setBinary(IPackagingElements.EDEFAULT_PACKAGING_BINARY);
					if (dbg.isDebug()) {
						Debug.debug(dbg, simpleName, method, "scrub", //$NON-NLS-1$
								NLS.bind(Messages.PKG_SCRUBBER_LANGUAGE_BOOLEAN,
										result.getName(), packagingDetail.getName() + ".binary")); //$NON-NLS-1$
					}
				}
				newDetails.add(packagingDetail);
			}
			// The detail list is cleared and refilled with the collected copies, so the packaging
			// item holds the defaulted details in the same order.
			packagingItem.getPackagingDetails().clear();
			packagingItem.getPackagingDetails().addAll(newDetails);
			// Attaches the changed packaging item to the returned language.
			result.setSmpePackaging(packagingItem);
		}
		if (dbg.isDebug()) {
			Debug.lvmth(dbg, simpleName, method);
		}
		return result;
	}

}
