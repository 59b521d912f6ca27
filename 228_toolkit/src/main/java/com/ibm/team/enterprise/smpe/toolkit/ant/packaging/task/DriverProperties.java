package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.PackagingFmidItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;

import java.util.List;
import java.util.Map;

/**
 * This class calculates and sets properties in the BUILD environment
 * representing the components, contents and FMIDs processed in the
 * zOS driver task.
 *   
 *	<property name="team.enterprise.packaging.driver.components" value="ABC;WXYZ;XYZ">
 *		<desc>A semicolon delimited list of the non-excluded/non-included components in the workspace.</desc>
 *	</property>
 *
 *	<property name="team.enterprise.packaging.driver.contents" value="/libraries;/distmap;/mapdata;/inventory;/tools;/copy_to_z/LIB1/LIB2">
 *		<desc>A semicolon delimited list of the names of all content items.</desc>
 *	</property>
 *
 *	<property name="team.enterprise.packaging.driver.fmidAll" value="ABC0100;WXA0110;XYZ0120">
 *		<desc>A semicolon delimited list of all FMIDs that are not ignored.</desc>
 *	</property>
 *
 *	<property name="team.enterprise.packaging.driver.fmidBase" value="ABCBASE">
 *		<desc>The FMID that was assigned as Base during this execution.</desc>
 *	</property>
 *
 *	<property name="team.enterprise.packaging.driver.fmidReferenced" value="ABC0100;WXA0110;XYZ0120">
 *		<desc>A semicolon delimited list of all FMIDs that are not ignored and are referenced during this execution.</desc>
 *	</property>
 *
 */
public class DriverProperties {

	private final IDebugger dbg;
	private final String simpleName;
	private final AbstractDriverTask task;

	protected DriverProperties(AbstractDriverTask task, IDebugger dbg) {
		this.task = task;
		this.dbg = dbg;
		simpleName = getClass().getSimpleName();
		if (dbg.isDebug()) {
			Debug.setup(dbg, simpleName);
		}
	}

	/**
	 * This routine dynamically sets properties about all the components, containers and fmid names "touched" by the zOS driver task.
	 * 
	 * @throws TeamRepositoryException
	 */
	protected final void setProperties() throws TeamRepositoryException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName() {
			}.getName());
		}

		List<IComponent> componentList = task.getComponentList();
		List<IVersionable> contentList = task.getContentList();
		Map<String, PackagingFmidItem> packagingVersionMap = task.getPackagingVersionMap();

		// Each delimiter starts empty and becomes ";" after the first item, so there is no leading
		// or trailing separator. For example, components ABC, WXYZ and XYZ give "ABC;WXYZ;XYZ".
		String componentsDelimiter = "";
		String contentsDelimiter = "";
		String fmidAllDelimiter = "";
		String fmidReferencedDelimiter = "";
		// This stays empty when no non-ignored FMID is marked base, so the fmidBase property is
		// then set to an empty string.
		String fmidBase = "";

		StringBuilder components = new StringBuilder();
		StringBuilder contents = new StringBuilder();
		StringBuilder fmidAll = new StringBuilder();
		StringBuilder fmidReferenced = new StringBuilder();

		// Retrieve all components processed and add to semicolon delimited string
		for (IComponent component : componentList) {
			components.append(componentsDelimiter);
			components.append(component.getName());
			componentsDelimiter = ";";
		}
		// The property is set even when the list is empty, in which case its value is an empty
		// string.
		task.getProject().setProperty("team.enterprise.packaging.driver.components", components.toString());

		// Retrieve all packaging folders processed and add to semicolon delimited string
		for (IVersionable content : contentList) {
			contents.append(contentsDelimiter);
			contents.append(content.getName());
			contentsDelimiter = ";";
		}
		task.getProject().setProperty("team.enterprise.packaging.driver.contents", contents.toString());

		// Retrieve all fmids processed and add to semicolon delimited string and BASE fmid name to separate string
		for (String fmid : packagingVersionMap.keySet()) {
			// Ignored FMIDs are skipped for all three properties. This makes fmidReferenced always
			// a subset of fmidAll, and means an ignored base FMID never becomes fmidBase.
			if (!packagingVersionMap.get(fmid).isIgnore()) {
				fmidAll.append(fmidAllDelimiter);
				// Names are upper-cased here, so the properties hold upper-case FMIDs whatever
				// case the items use.
				fmidAll.append(packagingVersionMap.get(fmid).getName().toUpperCase());
				fmidAllDelimiter = ";";

				// The last base fmid found is kept
				if (packagingVersionMap.get(fmid).isBase()) {
					fmidBase = packagingVersionMap.get(fmid).getName().toUpperCase();
				}

				// Retrieve all referenced ONLY fmids processed and add to semicolon delimited string
				if (packagingVersionMap.get(fmid).isReferenced()) {
					fmidReferenced.append(fmidReferencedDelimiter);
					fmidReferenced.append(packagingVersionMap.get(fmid).getName().toUpperCase());
					fmidReferencedDelimiter = ";";
				}
			}
		}
		task.getProject().setProperty("team.enterprise.packaging.driver.fmidAll", fmidAll.toString());
		task.getProject().setProperty("team.enterprise.packaging.driver.fmidBase", fmidBase);
		task.getProject().setProperty("team.enterprise.packaging.driver.fmidReferenced", fmidReferenced.toString());

		if (dbg.isTrace()) {
			Debug.lvmth(dbg, simpleName, new MethodName() {
			}.getName());
		}
	}

}
