package com.ibm.team.enterprise.smpe.toolkit.ant.utilities.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.enterprise.smpe.toolkit.ant.utilities.type.SyslibDsDefType;
import com.ibm.team.enterprise.smpe.toolkit.ant.utilities.type.TasklibDsDefType;
import com.ibm.team.enterprise.smpe.toolkit.internal.utilities.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks.DsDefTask;
import com.ibm.team.repository.common.util.NLS;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
 * Ant task to define the concatenation datasets.
 */
public class ConcatenationDsDefsTask extends AbstractExtensionsTask {

	/*
	 * Local constants
	 */
	public static final String CONCATENATION = "Concatenation"; //$NON-NLS-1$
	/**
	 * Pads the counter to at least two digits: 0 gives "DSN00", 7 gives "DSN07", 123 gives
	 * "DSN123".
	 */
	public static final String DSN_FORMAT = "00"; //$NON-NLS-1$
	public static final String DSN_LABEL = "DSN"; //$NON-NLS-1$
	public static final String PERSONAL_DSC = " (personal builds)"; //$NON-NLS-1$
	public static final String PERSONAL_SFX = ".personal"; //$NON-NLS-1$
	public static final String PROPERTY_PFX = "${team.enterprise.scm.resourcePrefix}."; //$NON-NLS-1$
	public static final String PROPERTY_TEAMPFX = "${team.enterprise.scm.resourceTeamPrefix}."; //$NON-NLS-1$
	public static final String TYPE_SYSLIB = "SYSLIB"; //$NON-NLS-1$
	public static final String TYPE_TASKLIB = "TASKLIB"; //$NON-NLS-1$

	/*
	 * Local globals
	 */
	private final DecimalFormat decimalFormat = new DecimalFormat(DSN_FORMAT);
	/**
	 * This builder is reused for every name and description, so each use resets it with
	 * setLength(0) first.
	 */
	private final StringBuilder stringBuilder = new StringBuilder();
	/**
	 * Neither count nor dsDefNames is reset in doExecute. The counter advances for every element,
	 * named or not, so an unnamed third element becomes "DSN02".
	 */
	private int count = 0;
	
	/*
	 * Ant parameter values
	 */
	private String description;
	private String name;
	/**
	 * Holds every generated definition name and is used to reject a repeated user-supplied name.
	 */
	private final List<String> dsDefNames = new ArrayList<String>();
	private final List<SyslibDsDefType> syslibDsDefs = new ArrayList<SyslibDsDefType>();
	private final List<TasklibDsDefType> tasklibDsDefs = new ArrayList<TasklibDsDefType>();

	/* (non-Javadoc)
	 * @see com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask#doExecute()
	 */
	protected void doExecute() throws BuildException {

		if (dbg.isFlow()) Debug.enter(dbg, new String[] {simpleName});

		if (!Verification.isNonBlank(description))
			throw new BuildException(Common.COMMON_REQUIRED_DESCRIPTION);
		
		if (!Verification.isNonBlank(name))
			throw new BuildException(Common.COMMON_REQUIRED_NAME);
		
		/*
		 * Validate the user input and call the Systems Definition Toolkits, 
		 * com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks.DsDefTask, 
		 * for each SYSLIB and TASKLIB defined. Both use-cases are roughly 
		 * the same. The differences are "SYSLIB"/"TASKLIB", the fixed usage 
		 * type for "TASKLIB", the additional personal build definition for 
		 * SYSLIB zFolders, and a differently loaded syslibDsDefs or 
		 * tasklibDsDefs list.
		 */
		if (syslibDsDefs.size() > 0) {
			// When any SYSLIB element exists, all TASKLIB elements are ignored. The TASKLIB branch
			// runs only when there are no SYSLIB elements.
			for (SyslibDsDefType type : syslibDsDefs) {
				String dsDefName;
				String dsDefDescription;

				// Validation happens per element, so definitions for earlier elements have already
				// executed when a later element fails here.
				if (!Verification.isNonBlank(type.getDsn()))
					throw new BuildException(Messages.CDD_SYSLIB_REQUIRED_DSN);
				
				if (Verification.isNonBlank(type.getName())) {
					stringBuilder.setLength(0);
					stringBuilder.append(name); 
					stringBuilder.append("."); //$NON-NLS-1$
					stringBuilder.append(TYPE_SYSLIB);
					// The element suffix is added only when there are several elements. Name "ABC"
					// alone gives "ABC.SYSLIB"; with more elements, an element named "LINK" gives
					// "ABC.SYSLIB.LINK".
					if (syslibDsDefs.size() > 1) {
						stringBuilder.append("."); //$NON-NLS-1$
						stringBuilder.append(type.getName());
					}
					dsDefName = stringBuilder.toString();
					
					// Only user-supplied names are compared with earlier names; generated DSNnn
					// names are not.
					if (dsDefNames.contains(dsDefName))
						throw new BuildException(NLS.bind(Messages.CDD_SYSLIB_NONUNIQUE_NAME, type.getName()));
					
					stringBuilder.setLength(0);
					stringBuilder.append(description); 
					stringBuilder.append(" "); //$NON-NLS-1$
					stringBuilder.append("-"); //$NON-NLS-1$
					stringBuilder.append(" "); //$NON-NLS-1$
					stringBuilder.append(TYPE_SYSLIB);
					stringBuilder.append(" "); //$NON-NLS-1$
					stringBuilder.append(CONCATENATION);
					// Example: description "My libs" gives "My libs - SYSLIB Concatenation LINK",
					// or "My libs - SYSLIB Concatenation" for a single element.
					if (syslibDsDefs.size() > 1) {
						stringBuilder.append(" "); //$NON-NLS-1$
						stringBuilder.append(type.getName());
					}
					dsDefDescription = stringBuilder.toString();
				} else {
					// Unnamed elements are labelled by position: with count 2 and several elements
					// the name is "ABC.SYSLIB.DSN02".
					String dsnName = DSN_LABEL + decimalFormat.format(count);

					stringBuilder.setLength(0);
					stringBuilder.append(name); 
					stringBuilder.append("."); //$NON-NLS-1$
					stringBuilder.append(TYPE_SYSLIB);
					if (syslibDsDefs.size() > 1) {
						stringBuilder.append("."); //$NON-NLS-1$
						stringBuilder.append(dsnName);
					}
					dsDefName = stringBuilder.toString();

					stringBuilder.setLength(0);
					stringBuilder.append(description); 
					stringBuilder.append(" "); //$NON-NLS-1$
					stringBuilder.append("-"); //$NON-NLS-1$
					stringBuilder.append(" "); //$NON-NLS-1$
					stringBuilder.append(TYPE_SYSLIB);
					stringBuilder.append(" "); //$NON-NLS-1$
					stringBuilder.append(CONCATENATION);
					if (syslibDsDefs.size() > 1) {
						stringBuilder.append(" "); //$NON-NLS-1$
						stringBuilder.append(dsnName);
					}
					dsDefDescription = stringBuilder.toString();
				}
				
				dsDefNames.add(dsDefName);
				
				// A zFolder element defines two data sets. The second one adds the ".personal"
				// name suffix and uses the team prefix property. Both DSNs already start with a
				// prefix property reference, so setPrefixDSN is false for both.
				if (type.isZFolder()) {
					DsDefTask dsDefTask = new DsDefTask();
					dsDefTask.setName(dsDefName);
					dsDefTask.setDescription(dsDefDescription);
					dsDefTask.setDsDefUsageType(type.getDsDefUsageType());
					dsDefTask.setDsName(PROPERTY_PFX + type.getDsn());
					dsDefTask.setNonImpacting(type.getNonImpacting());
					dsDefTask.setPrefixDSN(false);
					dsDefTask.execute();
					
					DsDefTask dsDefPersonalTask = new DsDefTask();
					dsDefPersonalTask.setName(dsDefName + PERSONAL_SFX);
					dsDefPersonalTask.setDescription(dsDefDescription + PERSONAL_DSC);
					dsDefPersonalTask.setDsDefUsageType(type.getDsDefUsageType());
					dsDefPersonalTask.setDsName(PROPERTY_TEAMPFX + type.getDsn());
					dsDefPersonalTask.setNonImpacting(type.getNonImpacting());
					dsDefPersonalTask.setPrefixDSN(false);
					dsDefPersonalTask.execute();
				} else {
					// Other elements pass the DSN unchanged and keep the element's own prefixDSN
					// setting.
					DsDefTask dsDefTask = new DsDefTask();
					dsDefTask.setName(dsDefName);
					dsDefTask.setDescription(dsDefDescription);
					dsDefTask.setDsDefUsageType(type.getDsDefUsageType());
					dsDefTask.setDsName(type.getDsn());
					dsDefTask.setNonImpacting(type.getNonImpacting());
					dsDefTask.setPrefixDSN(type.getPrefixDSN());
					dsDefTask.execute();
				}
				
				// Incremented for named elements too, so the DSNnn labels always match the element
				// position.
				count++;
				
			}
		} else if (tasklibDsDefs.size() > 0) {
			for (TasklibDsDefType type : tasklibDsDefs) {
				String dsDefName;
				String dsDefDescription;

				if (!Verification.isNonBlank(type.getDsn()))
					throw new BuildException(Messages.CDD_TASKLIB_REQUIRED_DSN);
					
				if (Verification.isNonBlank(type.getName())) {
					stringBuilder.setLength(0);
					stringBuilder.append(name); 
					stringBuilder.append("."); //$NON-NLS-1$
					stringBuilder.append(TYPE_TASKLIB);
					if (tasklibDsDefs.size() > 1) {
						stringBuilder.append("."); //$NON-NLS-1$
						stringBuilder.append(type.getName());
					}
					dsDefName = stringBuilder.toString();
					
					if (dsDefNames.contains(dsDefName))
						throw new BuildException(NLS.bind(Messages.CDD_TASKLIB_NONUNIQUE_NAME, type.getName()));
					
					stringBuilder.setLength(0);
					stringBuilder.append(description); 
					stringBuilder.append(" "); //$NON-NLS-1$
					stringBuilder.append("-"); //$NON-NLS-1$
					stringBuilder.append(" "); //$NON-NLS-1$
					stringBuilder.append(TYPE_TASKLIB);
					stringBuilder.append(" "); //$NON-NLS-1$
					stringBuilder.append(CONCATENATION);
					if (tasklibDsDefs.size() > 1) {
						stringBuilder.append(" "); //$NON-NLS-1$
						stringBuilder.append(type.getName());
					}
					dsDefDescription = stringBuilder.toString();
				} else {
					String dsnName = DSN_LABEL + decimalFormat.format(count);

					stringBuilder.setLength(0);
					stringBuilder.append(name); 
					stringBuilder.append("."); //$NON-NLS-1$
					stringBuilder.append(TYPE_TASKLIB);
					if (tasklibDsDefs.size() > 1) {
						stringBuilder.append("."); //$NON-NLS-1$
						stringBuilder.append(dsnName);
					}
					dsDefName = stringBuilder.toString();
					
					stringBuilder.setLength(0);
					stringBuilder.append(description); 
					stringBuilder.append(" "); //$NON-NLS-1$
					stringBuilder.append("-"); //$NON-NLS-1$
					stringBuilder.append(" "); //$NON-NLS-1$
					stringBuilder.append(TYPE_TASKLIB);
					stringBuilder.append(" "); //$NON-NLS-1$
					stringBuilder.append(CONCATENATION);
					if (tasklibDsDefs.size() > 1) {
						stringBuilder.append(" "); //$NON-NLS-1$
						stringBuilder.append(dsnName);
					}
					dsDefDescription = stringBuilder.toString();
				}
				
				dsDefNames.add(dsDefName);
				
				// TASKLIB elements never get a personal-build definition.
				DsDefTask dsDefTask = new DsDefTask();
				dsDefTask.setName(dsDefName);
				dsDefTask.setDescription(dsDefDescription);
				// Fixed usage type for TASKLIB data sets
				dsDefTask.setDsDefUsageType(3);
				dsDefTask.setDsName(type.getDsn());
				dsDefTask.setNonImpacting(type.getNonImpacting());
				dsDefTask.setPrefixDSN(type.getPrefixDSN());
				dsDefTask.execute();
				count++;
			}
		}

		if (dbg.isFlow()) Debug.leave(dbg, new String[] {simpleName});
		
	}
	
	/**
	 * Get the value of the description attribute of this task.
	 * @return The value of the description attribute of this task.
	 */
	public final String getDescription() {
		return description;
	}
	
	/**
	 * Set the description attribute of this task.
	 * @param description The user's description of this object.
	 */
	public final void setDescription(final String description) {
		this.description = description;
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName() {}.getName(), LogString.valueOf(this.description)});
	}
	
	/**
	 * Get the user's name for this object.
	 * @return The user's name for this object.
	 */
	public final String getName() {
		return name;
	}
	
	/**
	 * Set the name attribute of this task.
	 * @param name The user's name for this object.
	 */
	public final void setName(final String name) {
		this.name = name;
		if (dbg.isFlow()) Debug.inout(dbg, new String[] {simpleName, new MethodName() {}.getName(), LogString.valueOf(this.name)});
	}

	/**
	 * Add a syslibDsDef element to the existing list.
	 * @param type A SyslibDsDefType element.
	 */
	public final void add(final SyslibDsDefType type) {
		// Each nested element receives this task's debugger as it is added.
		type.setDebugger(dbg);
		syslibDsDefs.add(type);
	}
	
	/**
	 * Add a tasklibDsDef element to the existing list.
	 * @param type A TasklibDsDefType element.
	 */
	public final void add(final TasklibDsDefType type) {
		type.setDebugger(dbg);
		tasklibDsDefs.add(type);
		
	}
	
}
