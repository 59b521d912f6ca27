package com.ibm.team.enterprise.deployment.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.build.ui.dialogs.EnterpriseBuildDefinitionSelectionDialog;
import com.ibm.team.process.common.IProcessAreaHandle;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

/**
 * Subclass of
 * {@link com.ibm.team.enterprise.build.ui.dialogs.EnterpriseBuildDefinitionSelectionDialog}
 * that shows only those deploy build definitions that match the package build
 * definition template ID
 * 
 */
public class DeploymentBuildDefinitionSelectionDialog extends
		EnterpriseBuildDefinitionSelectionDialog {

	/**
	 * Template IDs that a definition may carry to be listed. The z/OS and IBM i fields are not
	 * final because the constructor swaps them for the non-seq IDs. LUW has one ID in both modes.
	 */
	private String zOSPackagingID = "com.ibm.team.enterprise.packaging.zos"; //$NON-NLS-1$
	private String ibmiPackagingID = "com.ibm.team.enterprise.packaging.ibmi"; //$NON-NLS-1$
	private final String luwPackagingID = "com.ibm.team.enterprise.packaging.luw"; //$NON-NLS-1$
	private final boolean isZOS;
	private final boolean isIBMi;
	private final boolean isLUW;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the parent SWT shell
	 * @param isNonSeq
	 *            whether the update site is non-seq or not
	 * @param isZOS
	 *            true if for zOS
	 * @param isIBMi
	 *            true if for IBMi
	 * @param isLUW
	 *            true if for LUW
	 */
	public DeploymentBuildDefinitionSelectionDialog(Shell parent,
			boolean isNonSeq, boolean isZOS, boolean isIBMi, boolean isLUW) {
		this(parent, isNonSeq, isZOS, isIBMi, isLUW, null);
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the parent SWT shell
	 * @param isNonSeq
	 *            whether the update site is non-seq or not
	 * @param isZOS
	 *            true if for zOS
	 * @param isIBMi
	 *            true if for IBMi
	 * @param isLUW
	 *            true if for LUW
	 * @param processArea
	 *            Non-<code>null</code> process area will query for team scoped
	 *            repository resources (i.e. build definitions and build engines)
	 *            and <code>null</code> value queries for all repository
	 *            resources.
	 */
	public DeploymentBuildDefinitionSelectionDialog(Shell parent,
			boolean isNonSeq, boolean isZOS, boolean isIBMi, boolean isLUW,
			IProcessAreaHandle processArea) {
		super(parent, false, processArea);
		this.isZOS = isZOS;
		this.isIBMi = isIBMi;
		this.isLUW = isLUW;
		// In non-seq mode, z/OS and IBM i definitions must carry the non-seq template ID instead.
		// LUW matching is not affected.
		if (isNonSeq) {
			zOSPackagingID = "com.ibm.team.enterprise.packaging.nonseq.zos"; //$NON-NLS-1$
			ibmiPackagingID = "com.ibm.team.enterprise.packaging.nonseq.ibmi"; //$NON-NLS-1$
		}
	}

	/**
	 * Override so that we can filter out resources that don't match the ID
	 */
	@Override
	public void setListElements(Object[] elements) {
		// A null list skips filtering and goes to the superclass unchanged.
		if (elements == null) {
			super.setListElements(elements);
			return;
		}

		ArrayList<IBuildDefinition> buildDefinitions = new ArrayList<IBuildDefinition>();
		// Records whether any element was a build definition at all. This separates "none matched"
		// from "the list holds no build definitions".
		boolean isAtLeastOneBuildDefinition = false;
		for (Object currentElement : elements) {
			if (currentElement instanceof IBuildDefinition) {
				if (!isAtLeastOneBuildDefinition) {
					isAtLeastOneBuildDefinition = true;
				}
				IBuildDefinition buildDefinition = (IBuildDefinition) currentElement;
				IBuildProperty buildProperty = buildDefinition
						.getProperty("com.ibm.team.build.internal.template.id"); //$NON-NLS-1$
				// A definition without a template ID property is never listed.
				if (buildProperty != null) {
					String template = buildProperty.getValue();
					// Several platform flags may be true at once. A definition is kept if it
					// matches the ID of any enabled platform.
					if (isZOS && template.equals(zOSPackagingID)) {
						buildDefinitions.add(buildDefinition);
					} else if (isIBMi && template.equals(ibmiPackagingID)) {
						buildDefinitions.add(buildDefinition);
					} else if (isLUW && template.equals(luwPackagingID)) {
						buildDefinitions.add(buildDefinition);
					}
				}
			}
		}
		// If definitions matched, only those are shown. If there were build definitions but none
		// matched, the list is empty. If there were no build definitions, the input is passed on
		// unchanged; for example, three strings go through as three strings.
		if (!buildDefinitions.isEmpty()) {
			super.setListElements(buildDefinitions.toArray());
		} else if (isAtLeastOneBuildDefinition) {
			super.setListElements(buildDefinitions.toArray());
		} else {
			super.setListElements(elements);
		}
	}
}
