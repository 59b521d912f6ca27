/*
 * Ant task that turns nested SYSLIB or TASKLIB entries into data set definitions by building a
 * name and description for each entry and running a DsDefTask for it. Entries arrive through the
 * two add methods, which hand each one the task's debugger. doExecute then checks the required
 * name and description and walks only one list: SYSLIB when it has any entries, otherwise TASKLIB.
 * The shared stringBuilder, count and dsDefNames fields carry state from entry to entry: the
 * builder is cleared before each name or description, count numbers entries by position, and
 * dsDefNames records each generated name.
 */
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
 * Creates data set definitions for a set of concatenation data sets used in
 * the build, like SYSLIB and TASKLIB.
 */
public class ConcatenationDsDefsTask extends AbstractExtensionsTask {

    public static final String CONCATENATION = "Concatenation";
    public static final String DSN_FORMAT = "00";
    public static final String DSN_LABEL = "DSN";
    public static final String PERSONAL_DSC = " (personal builds)";
    public static final String PERSONAL_SFX = ".personal";
    /**
     * Prefix strings holding Ant property references. They are prepended to the data set name of
     * SYSLIB entries whose isZFolder is true: PROPERTY_PFX for the main definition and
     * PROPERTY_TEAMPFX for the personal one.
     */
    public static final String PROPERTY_PFX = "${team.enterprise.scm.resourcePrefix}.";
    public static final String PROPERTY_TEAMPFX = "${team.enterprise.scm.resourceTeamPrefix}.";
    public static final String TYPE_SYSLIB = "SYSLIB";
    public static final String TYPE_TASKLIB = "TASKLIB";

    /**
     * Pads the entry position to at least two digits: count 0 gives "00", 7 gives "07", and 123
     * stays "123". Combined with DSN_LABEL, this yields labels like "DSN07".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat(DSN_FORMAT);
    private final StringBuilder stringBuilder = new StringBuilder();
    /**
     * Position of the current entry in the list being processed. It is incremented after every
     * entry, whether or not the entry has its own name.
     */
    private int count = 0;
    private String description;
    private String name;
    /**
     * Full definition names generated so far by this task instance, consulted by the
     * duplicate-name checks.
     */
    private final List<String> dsDefNames = new ArrayList<String>();
    private final List<SyslibDsDefType> syslibDsDefs = new ArrayList<SyslibDsDefType>();
    private final List<TasklibDsDefType> tasklibDsDefs = new ArrayList<TasklibDsDefType>();

    /**
     * Creates data set definitions for a set of concatenation data sets used in
     * the build, like SYSLIB and TASKLIB.
     * @throws BuildException
     */
    protected void doExecute() throws BuildException {
        Debug.enter(dbg, simpleName);

        // Both attributes feed every generated name and description, so they are required before
        // any entry is processed.
        if (!Verification.isNonBlank(description))
            throw new BuildException(Common.COMMON_REQUIRED_DESCRIPTION);
        if (!Verification.isNonBlank(name))
            throw new BuildException(Common.COMMON_REQUIRED_NAME);

        // SYSLIB entries take precedence: when any are present, TASKLIB entries are ignored
        // entirely. With both lists empty, nothing is created and no error is raised.
        if (syslibDsDefs.size() > 0) {
            for (SyslibDsDefType syslibDsDef : syslibDsDefs) {
                // Each entry must carry a data set name. The check runs per entry, so definitions
                // for earlier entries have already been executed when a later entry fails.
                if (!Verification.isNonBlank(syslibDsDef.getDsn()))
                    throw new BuildException(Messages.CDD_SYSLIB_REQUIRED_DSN);
                String dsDefName;
                String dsDefDescription;
                if (Verification.isNonBlank(syslibDsDef.getName())) {
                    // An entry's own name is rejected when it already appears among the recorded
                    // names in dsDefNames.
                    if (dsDefNames.contains(syslibDsDef.getName()))
                        throw new BuildException(NLS.bind(Messages.CDD_SYSLIB_NONUNIQUE_NAME, syslibDsDef.getName()));
                    stringBuilder.setLength(0);
                    stringBuilder.append(name);
                    stringBuilder.append(".");
                    stringBuilder.append(TYPE_SYSLIB);
                    // The entry's name is only appended when the list holds more than one entry.
                    // With name "BLD", a single entry yields "BLD.SYSLIB", while two entries named
                    // A and B yield "BLD.SYSLIB.A" and "BLD.SYSLIB.B".
                    if (syslibDsDefs.size() > 1) {
                        stringBuilder.append(".");
                        stringBuilder.append(syslibDsDef.getName());
                    }
                    dsDefName = stringBuilder.toString();
                    stringBuilder.setLength(0);
                    // The description follows the same pattern: description "Build" gives "Build -
                    // SYSLIB Concatenation", with " A" added when there are several entries.
                    stringBuilder.append(description);
                    stringBuilder.append(" ");
                    stringBuilder.append("-");
                    stringBuilder.append(" ");
                    stringBuilder.append(TYPE_SYSLIB);
                    stringBuilder.append(" ");
                    stringBuilder.append(CONCATENATION);
                    if (syslibDsDefs.size() > 1) {
                        stringBuilder.append(" ");
                        stringBuilder.append(syslibDsDef.getName());
                    }
                    dsDefDescription = stringBuilder.toString();
                } else {
                    // Unnamed entries get a positional label instead. The third entry (count 2)
                    // becomes "DSN02", giving a name like "BLD.SYSLIB.DSN02" when the list holds
                    // several entries.
                    String dsnLabel = new StringBuilder(DSN_LABEL).append(decimalFormat.format(count)).toString();
                    stringBuilder.setLength(0);
                    stringBuilder.append(name);
                    stringBuilder.append(".");
                    stringBuilder.append(TYPE_SYSLIB);
                    if (syslibDsDefs.size() > 1) {
                        stringBuilder.append(".");
                        stringBuilder.append(dsnLabel);
                    }
                    dsDefName = stringBuilder.toString();
                    stringBuilder.setLength(0);
                    stringBuilder.append(description);
                    stringBuilder.append(" ");
                    stringBuilder.append("-");
                    stringBuilder.append(" ");
                    stringBuilder.append(TYPE_SYSLIB);
                    stringBuilder.append(" ");
                    stringBuilder.append(CONCATENATION);
                    if (syslibDsDefs.size() > 1) {
                        stringBuilder.append(" ");
                        stringBuilder.append(dsnLabel);
                    }
                    dsDefDescription = stringBuilder.toString();
                }
                // Recorded before the definition tasks run, so later entries are checked against
                // it.
                dsDefNames.add(dsDefName);
                // Entries flagged as a z folder produce two definitions. The first uses
                // PROPERTY_PFX plus the dsn as its data set name. The personal-build variant
                // appends ".personal" to the name and " (personal builds)" to the description, and
                // uses PROPERTY_TEAMPFX. Both set prefixDSN to false, since the prefix is already
                // written into the data set name.
                if (syslibDsDef.isZFolder()) {
                    DsDefTask dsDefTask = new DsDefTask();
                    dsDefTask.setName(dsDefName);
                    dsDefTask.setDescription(dsDefDescription);
                    dsDefTask.setDsDefUsageType(syslibDsDef.getDsDefUsageType());
                    dsDefTask.setDsName(new StringBuilder(PROPERTY_PFX).append(syslibDsDef.getDsn()).toString());
                    dsDefTask.setNonImpacting(syslibDsDef.getNonImpacting());
                    dsDefTask.setPrefixDSN(false);
                    dsDefTask.execute();
                    DsDefTask personalDefTask = new DsDefTask();
                    personalDefTask.setName(new StringBuilder(dsDefName).append(PERSONAL_SFX).toString());
                    personalDefTask.setDescription(new StringBuilder(dsDefDescription).append(PERSONAL_DSC).toString());
                    personalDefTask.setDsDefUsageType(syslibDsDef.getDsDefUsageType());
                    personalDefTask.setDsName(new StringBuilder(PROPERTY_TEAMPFX).append(syslibDsDef.getDsn()).toString());
                    personalDefTask.setNonImpacting(syslibDsDef.getNonImpacting());
                    personalDefTask.setPrefixDSN(false);
                    personalDefTask.execute();
                } else {
                    // Other SYSLIB entries create a single definition that passes the entry's dsn
                    // and prefixDSN setting through unchanged.
                    DsDefTask dsDefTask = new DsDefTask();
                    dsDefTask.setName(dsDefName);
                    dsDefTask.setDescription(dsDefDescription);
                    dsDefTask.setDsDefUsageType(syslibDsDef.getDsDefUsageType());
                    dsDefTask.setDsName(syslibDsDef.getDsn());
                    dsDefTask.setNonImpacting(syslibDsDef.getNonImpacting());
                    dsDefTask.setPrefixDSN(syslibDsDef.getPrefixDSN());
                    dsDefTask.execute();
                }
                // Incremented after each entry, so the next unnamed entry's label reflects its
                // zero-based position in the list.
                count++;
            }
        } else if (tasklibDsDefs.size() > 0) {
            // Mirrors the SYSLIB loop, with TASKLIB in names and descriptions, but each entry here
            // produces exactly one definition.
            for (TasklibDsDefType tasklibDsDef : tasklibDsDefs) {
                if (!Verification.isNonBlank(tasklibDsDef.getDsn()))
                    throw new BuildException(Messages.CDD_TASKLIB_REQUIRED_DSN);
                String dsDefName;
                String dsDefDescription;
                if (Verification.isNonBlank(tasklibDsDef.getName())) {
                    if (dsDefNames.contains(tasklibDsDef.getName()))
                        throw new BuildException(NLS.bind(Messages.CDD_TASKLIB_NONUNIQUE_NAME, tasklibDsDef.getName()));
                    stringBuilder.setLength(0);
                    stringBuilder.append(name);
                    stringBuilder.append(".");
                    stringBuilder.append(TYPE_TASKLIB);
                    if (tasklibDsDefs.size() > 1) {
                        stringBuilder.append(".");
                        stringBuilder.append(tasklibDsDef.getName());
                    }
                    dsDefName = stringBuilder.toString();
                    stringBuilder.setLength(0);
                    stringBuilder.append(description);
                    stringBuilder.append(" ");
                    stringBuilder.append("-");
                    stringBuilder.append(" ");
                    stringBuilder.append(TYPE_TASKLIB);
                    stringBuilder.append(" ");
                    stringBuilder.append(CONCATENATION);
                    if (tasklibDsDefs.size() > 1) {
                        stringBuilder.append(" ");
                        stringBuilder.append(tasklibDsDef.getName());
                    }
                    dsDefDescription = stringBuilder.toString();
                } else {
                    String dsnLabel = new StringBuilder(DSN_LABEL).append(decimalFormat.format(count)).toString();
                    stringBuilder.setLength(0);
                    stringBuilder.append(name);
                    stringBuilder.append(".");
                    stringBuilder.append(TYPE_TASKLIB);
                    if (tasklibDsDefs.size() > 1) {
                        stringBuilder.append(".");
                        stringBuilder.append(dsnLabel);
                    }
                    dsDefName = stringBuilder.toString();
                    stringBuilder.setLength(0);
                    stringBuilder.append(description);
                    stringBuilder.append(" ");
                    stringBuilder.append("-");
                    stringBuilder.append(" ");
                    stringBuilder.append(TYPE_TASKLIB);
                    stringBuilder.append(" ");
                    stringBuilder.append(CONCATENATION);
                    if (tasklibDsDefs.size() > 1) {
                        stringBuilder.append(" ");
                        stringBuilder.append(dsnLabel);
                    }
                    dsDefDescription = stringBuilder.toString();
                }
                dsDefNames.add(dsDefName);
                DsDefTask dsDefTask = new DsDefTask();
                dsDefTask.setName(dsDefName);
                dsDefTask.setDescription(dsDefDescription);
                // The usage type is fixed at 3 for every TASKLIB definition rather than taken from
                // the entry, unlike the SYSLIB branch.
                dsDefTask.setDsDefUsageType(3);
                dsDefTask.setDsName(tasklibDsDef.getDsn());
                dsDefTask.setNonImpacting(tasklibDsDef.getNonImpacting());
                dsDefTask.setPrefixDSN(tasklibDsDef.getPrefixDSN());
                dsDefTask.execute();
                count++;
            }
        }
        Debug.leave(dbg, simpleName);
    }

    /**
     * @return the description
     */
    public final String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public final void setDescription(String description) {
        this.description = description;
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.description));
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public final void setName(String name) {
        this.name = name;
        if (dbg.isTrace())
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.name));
    }

    /**
     * @param syslibType
     */
    public final void add(SyslibDsDefType syslibType){
        // Ant calls this for each nested SYSLIB element. The entry receives this task's debugger
        // before being queued for doExecute.
        syslibType.setDebugger(dbg);
        syslibDsDefs.add(syslibType);
    }

    /**
     * @param tasklibType
     */
    public final void add(TasklibDsDefType tasklibType){
        // Same for TASKLIB entries, which are only turned into definitions when no SYSLIB entry
        // was added.
        tasklibType.setDebugger(dbg);
        tasklibDsDefs.add(tasklibType);
    }

}
