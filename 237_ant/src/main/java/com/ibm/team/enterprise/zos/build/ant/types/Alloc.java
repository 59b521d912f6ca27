/*
 * Allocates and frees one z/OS DD name for an Ant task by building dynamic-allocation command
 * strings and passing them to ZOS.bpxwdyn. Allocation takes the first source that is set, in this
 * order. In-stream text is written as fixed 80-byte records into a newly allocated temporary data
 * set, either directly or through a subprocess executor. A path gives a z/OS UNIX file allocation.
 * Otherwise a data set name is allocated, with a disposition parsed from parm into an AllocType
 * that picks the command and retry limits. Once a real allocation completes, allocate(Task) and
 * getAllocInfoList reuse the cached result instead of issuing commands again. free either releases
 * the DD at once or records it in a per-thread map from data set name to DD names, which freeAll
 * later drains.
 */
package com.ibm.team.enterprise.zos.build.ant.types;

import com.ibm.jzos.RcException;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ibm.jzos.ZUtil;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.build.ant.internal.utils.VariableUtil;
import com.ibm.team.enterprise.zos.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.SubProcessMacroExec;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.SubProcessManager;
import com.ibm.team.enterprise.zos.build.ant.internal.utils.ZOS;
import com.ibm.team.enterprise.zos.build.ant.tasks.Executable;
import com.ibm.teamz.build.ant.jni.SystemServices;
import com.ibm.teamz.build.ant.zos.utils.AllocInfo;
import com.ibm.teamz.build.ant.zos.utils.JzosUtility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

public class Alloc extends AbstractDD {

    /**
     * Pad byte for in-stream records: each line shorter than the record length is filled out with
     * this EBCDIC space, so the reused buffer carries no stale bytes from a previous line.
     */
    private static final byte     EBCDIC_SPACE         = (byte)0x40;

    /**
     * Disposition words recognised in the lowercased parm by RGX_DISP; SHR is also the exact
     * whole-parm value that triggers the personal-build team data set check.
     */
    private static final String   MOD                  = "mod";
    private static final String   NEW                  = "new";
    private static final String   OLD                  = "old";
    private static final String   SHR                  = "shr";

    /**
     * CAT after the disposition word marks a conventional allocation; MOD_CAT and MOD_KEEP replace
     * the marker in the parm for permanent and for kept temporary data sets respectively.
     */
    private static final String   CAT                  = "catalog";
    private static final String   KEEP                 = "keep";
    private static final String   MOD_CAT              = "MOD CATALOG";
    private static final String   MOD_KEEP             = "MOD KEEP";
    private static final String   REUSE                = "reuse";
    /**
     * A data set name starting with this prefix, or no name at all, is treated as temporary by
     * both allocate and needsKeep.
     */
    private static final String   TEMP_PREFIX          = "&&";
    private static final String   VIO_UNIT             = "VIO_UNIT";

    private static final String   CMD_DD               = "alloc dd(%s)";
    private static final String   CMD_DSN              = " dsn(%s)";
    private static final String   CMD_FREE             = "free dd(%s)";
    /**
     * In-stream text gets a new temporary data set of fixed blocked 80-byte records with 5 primary
     * and 5 secondary tracks; this form is used when the VIO_UNIT environment variable names a
     * unit, the next one otherwise.
     */
    private static final String   CMD_INS_UNIT         = "alloc dd(%1$s) tracks space(5,5) unit(%2$s) blksize(0) lrecl(80) recfm(f,b) new";
    private static final String   CMD_INS_VIO          = "alloc dd(%s) tracks space(5,5) unit(vio) blksize(0) lrecl(80) recfm(f,b) new";
    private static final String   CMD_PATHDATA         = " filedata(%s)";
    private static final String   CMD_PATHDISP         = " pathdisp(%s)";
    private static final String   CMD_PATHOPTS         = " pathopts(%s)";
    private static final String   CMD_PATHPERM         = " pathperm(%s)";

    private static final String   DBG_FREEALL          = "Skip freeing \"%s\" because it has already been freed.";
    private static final String   DBG_INSTREAM         = "\"%1$s\" was converted into \"%2$s\" with variable substitutions.";
    private static final String   DBG_LABEL_CMD        = "cmd";
    private static final String   DBG_LABEL_DSN        = "dsn";
    private static final String   DBG_LABEL_SHR        = "shr";

    /**
     * Marker that may stand in parm in place of a disposition; allocate rewrites it to mod, mod
     * keep or mod catalog before issuing the command, and free defers the release when the
     * original-case parm contains it after its first character.
     */
    private static final String   RBA                  = "ModmustBeReplacedByAnt";

    /**
     * Splits the lowercased parm into the text before the last disposition word, the word itself,
     * and the text after it. Example: "dsntype(library) tracks new catalog" gives
     * "dsntype(library) tracks ", "new" and " catalog".
     */
    private static final String   RGX_DISP             = "(.*)?\\b(modmustbereplacedbyant|mod|new|old|shr)\\b(.*)?";
    /**
     * Applied to the text before the disposition; when that text starts with a dsntype(...)
     * clause, the group captures whatever follows the last ") " in it. Example: "dsntype(library)
     * tracks " gives "tracks ", which is placed ahead of the disposition in the shr command.
     */
    private static final String   RGX_PLUS             = "dsntype\\(.*\\) (.*)? ?";

    /**
     * On its immediate-free path, free never releases a DD whose normalized data set name equals
     * this value.
     */
    public static final String    TEMP_SOURCE_DATA_SET_NAME = "&&ANTZTEMP";

    // Management of data sets still to be freed:
    // Data set names (upper case) are the keys and each key maps to the
    // set of all DD names (upper case) allocated to that data set.
    private static final ThreadLocal<Map<String, Set<String>>> ddListMapThreadLocal     = new ThreadLocal<Map<String, Set<String>>>() {
        @Override
        protected Map<String, Set<String>> initialValue() {
            return new HashMap<String, Set<String>>();
        }
    };

    /**
     * Bound at construction to the map of the constructing thread, so allocate and free on this
     * object share entries with freeAll called on that same thread.
     */
    private final Map<String, Set<String>> ddListMap = ddListMapThreadLocal.get();

    /**
     * Releases each DD recorded by free on the calling thread exactly once, even when the same DD
     * is listed under several data set names, then empties the map so a later call finds nothing.
     * Example: {A.B=[DD1,DD2], C.D=[DD1]} issues two free commands and logs one skip for DD1.
     */
    public static void freeAll(Task task, SubProcessMacroExec macroExec) {
        Set<String> freedDDs = new HashSet<String>();
        Map<String, Set<String>> ddListMap = ddListMapThreadLocal.get();
        Set<String> dsns = ddListMap.keySet();
        for (String dsn : dsns) {
            Set<String> ddList = ddListMap.get(dsn);
            for (String dd : ddList) {
                if (!freedDDs.contains(dd)) {
                    ZOS.bpxwdyn(task, String.format(CMD_FREE, dd), macroExec);
                    freedDDs.add(dd);
                } else {
                    task.log(String.format(DBG_FREEALL, dd), Project.MSG_DEBUG);
                }
            }
        }
        ddListMap.clear();
    }

    /**
     * Combines the disposition, the conventional flag (catalog follows the disposition) and the
     * temporary flag; allocate uses it only to choose which command and retry limits to apply.
     * TMPCONV is set directly when the data set name already has DDs recorded by free.
     */
    private enum AllocType {
            MODCONV, NEWCONV, MODPERM, NEWPERM, OLDPERM, SHRPERM, MODTEMP, NEWTEMP, OLDTEMP, SHRTEMP, TMPCONV;

        /**
         * With isConv set, the result is MODCONV whatever isTemp is; NEW behaves the same way
         * below.
         */
        public static AllocType getMod(boolean isConv, boolean isTemp) {
            if (isConv) {
                // They will want Mod cat or Mod keep set at this point.
                return MODCONV;
            }
            if (isTemp) {
                return MODTEMP;
            } else {
                return MODPERM;
            }
        }

        public static AllocType getNew(boolean isConv, boolean isTemp) {
            if (isConv) {
                return NEWCONV;
            }
            if (isTemp) {
                return NEWTEMP;
            } else {
                return NEWPERM;
            }
        }

        public static AllocType getOld(boolean isConv, boolean isTemp) {
            // There is no conventional variant for OLD.
            if (isTemp) {
                return OLDTEMP;
            } else {
                return OLDPERM;
            }
        }

        public static AllocType getShr(boolean isConv, boolean isTemp) {
            // There is no conventional variant for SHR.
            if (isTemp) {
                return SHRTEMP;
            } else {
                return SHRPERM;
            }
        }
    }

    /**
     * Stays null unless parm holds a recognised disposition word or the data set already has
     * recorded DDs; each run of the private allocate may overwrite it.
     */
    private AllocType  allocType;

    /**
     * Set once a command has been issued for this DD; the immediate-free path in free releases the
     * DD only when this is set, and clears it afterwards.
     */
    private boolean   allocated;
    /**
     * Set when the data set already had DDs recorded by free but this DD cannot simply be reused.
     * It adds keep to the shr command and suppresses reuse, and nothing in this class clears it
     * again.
     */
    private boolean   allocKept;
    private boolean   compact;
    private boolean   input;
    private boolean   keep;
    private boolean   output;
    private boolean   publish;

    private int       consolidate;
    private int       publishType;
    private int       usageType;

    private String    componentName;
    private String    dsn;
    private String    filedata;
    private String    inStream;
    private String    parm;
    private String    path;
    private String    pathdisp;
    private String    pathopts;
    private String    pathperm;
    private String    projectName;
    /**
     * allocInfo and allocCalled hold the result of the first completed real allocation; dry runs
     * with allocate false never fill them.
     */
    private AllocInfo allocInfo;
    private boolean   allocCalled;
    /**
     * Set when a personal build's team data set cannot be found; a real allocation then returns
     * null instead of issuing any command.
     */
    private boolean   isSkipped;

    public Alloc(Project project) {
        super(project);
    }

    /**
     * Returns the cached result after the first completed call, and that result may be null for a
     * skipped team data set. An exception leaves allocCalled false, so the next call tries again.
     */
    @Override
    public AllocInfo allocate(Task task) throws BuildException {
        if (allocCalled) {
            return allocInfo;
        }
        allocInfo = allocate(task, true);
        allocCalled = true;
        return allocInfo;
    }

    /**
     * With allocate false, the commands are built and returned but never issued, and the allocated
     * flag is left alone. Each source rejects a missing DD name with a BuildException.
     */
    private final AllocInfo allocate(Task task, final boolean allocate) throws BuildException {

        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        // In-stream text wins even when path or dsn is also set; ZFile and encoding errors from
        // writing the records surface as BuildException.
        if (getInStream() != null) {
            try {
                AllocInfo result = allocateInStream(task, allocate);
                if (dbg.isFlow()) {
                    Debug.leave(dbg, new String[] { simpleName, mnm });
                }
                return result;
            }
            catch (ZFileException e) {
                throw new BuildException(e);
            }
            catch (UnsupportedEncodingException e) {
                throw new BuildException(e);
            }
        }

        if (getPath() != null) {
            AllocInfo result = allocateHfs(task, allocate);
            if (dbg.isFlow()) {
                Debug.leave(dbg, new String[] { simpleName, mnm });
            }
            return result;
        }

        String dd = getDd();
        String dsn = getDsn();

        if (dd == null) {
            throw new BuildException(Messages.DD_ATTRIBUTE_MUST_BE_SET);
        }
        // DD names are upper-cased with a fixed locale so that this method, free and the recorded
        // DD sets all produce the same key.
        dd = dd.toUpperCase(Locale.US);

        SubProcessMacroExec exec = SubProcessManager.getSubProcessMacroExec(task);
        SystemServices services = new SystemServices();

        Pattern p = null;
        Matcher m = null;

        String cmd = String.format(CMD_DD, dd);
        String shr = null;

        // These parsing results stay empty strings when parm is null or holds no disposition word,
        // so the later concatenations never meet null.
        String prm = "";
        String prmPlus = "";
        String disp = "";
        String dispPre = "";
        String dispPst = "";

        boolean isRba = false;
        boolean isMod = false;
        boolean isNew = false;
        boolean isConv = false;
        boolean isTemp = false;

        boolean checkTeam = false;

        if (parm != null) {
            prm = parm.toLowerCase(Locale.US);

            // This is a case-sensitive search in the original parm; the disposition branch below
            // also sets isRba when the lowercased marker is itself the matched word.
            isRba = parm.indexOf(RBA) > 0;

            p = Pattern.compile(RGX_DISP);
            m = p.matcher(prm);

            if (m.matches()) {
                dispPre = m.group(1);
                disp = m.group(2);
                dispPst = m.group(3);
            }

            // dispPre is "" when RGX_DISP did not match, and this pattern never matches "", so
            // prmPlus stays empty in that case.
            p = Pattern.compile(RGX_PLUS);
            m = p.matcher(dispPre);

            if (m.matches() && m.groupCount() > 0) {
                prmPlus = m.group(1);
            }

            // NOTE: These are specific, difficult to change and required.
            isTemp = dsn == null || dsn.startsWith(TEMP_PREFIX);

            // The compared constants are already lowercase. Only mod, new and the marker can be
            // conventional, and only when catalog appears after the disposition word. Example:
            // parm "NEW CATALOG" with dsn "USER.LOAD" gives isNew, isConv and NEWCONV; parm "new"
            // with dsn "&&TMP" gives NEWTEMP.
            if (RBA.toLowerCase().equals(disp)) {
                isRba = true;
                isConv = dispPst.contains(CAT);
                allocType = AllocType.getMod(isConv, isTemp);
            } else if (MOD.toLowerCase().equals(disp)) {
                isMod = true;
                isConv = dispPst.contains(CAT);
                allocType = AllocType.getMod(isConv, isTemp);
            } else if (NEW.toLowerCase().equals(disp)) {
                isNew = true;
                isConv = dispPst.contains(CAT);
                allocType = AllocType.getNew(isConv, isTemp);
            } else if (OLD.toLowerCase().equals(disp)) {
                allocType = AllocType.getOld(isConv, isTemp);
            } else if (SHR.toLowerCase().equals(disp)) {
                allocType = AllocType.getShr(isConv, isTemp);
            }
        }

        if (dsn != null) {

            try {
                // A null or empty substitution result keeps the name as given.
                String ss = JzosUtility.substituteSystemSymbols(dsn);

                if (ss != null && !ss.isEmpty()) {
                    dsn = ss;
                }

                // free applies the same convertMemberName and upper-casing before it looks up
                // recorded DDs.
                dsn = ZOS.convertMemberName(task, dsn);
                dsn = dsn.toUpperCase(Locale.US);

                // Append the data set name to the command
                cmd += String.format(CMD_DSN, dsn);

                // The data set already has DDs recorded by free. If this very DD is among them, is
                // still allocated, and the parm is not the marker case, the existing allocation is
                // reused: no command is issued and the short AllocInfo carries no commands.
                // Otherwise TMPCONV makes the shr command, with keep and without reuse, the one
                // issued.
                Set<String> ddList = ddListMap.get(dsn);
                if (ddList != null && ddList.size() > 0) {
                    if (ddList.contains(dd) && ZOS.locateDD(task, dd, exec) && !isRba) {
                        // TODO: Prefer to throw an error for any duplication. Here we don't
                        // TODO: know enough to know we don't want one, i.e. a compile and
                        // TODO: link in tandem. Harmless but should remove.
                        return new AllocInfo(dd, dsn);
                    } else {
                        allocType = AllocType.TMPCONV;
                        allocKept = true;
                    }
                }

                // The team check applies only to personal builds, and only when the whole
                // lowercased parm is exactly shr and the name starts with the team prefix
                // property. Example: parm "SHR" qualifies; "shr reuse" does not.
                String teamPrefix = getProject().getProperty("team.enterprise.scm.resourceTeamPrefix");
                boolean isPersonalBuild = Boolean.valueOf(getProject().getProperty(IBuildResult.PROPERTY_PERSONAL_BUILD));
                boolean isTeamPrefixSet = teamPrefix != null;
                checkTeam = isPersonalBuild && SHR.toLowerCase().equals(prm) && isTeamPrefixSet && dsn.startsWith(teamPrefix);

                // Existence is checked on the name without its member part. On a real allocation
                // the method returns null, which allocate(Task) caches and getAllocInfoList turns
                // into an empty list; a dry run keeps building the commands.
                if (checkTeam && !services.locateDataset(getDataSetName(dsn))) {
                    // The team data set does not exist: mark this DD as skipped
                    task.log(NLS.bind(Messages.DATA_SET_NOT_FOUND_IN_TEAM_BUILD_ALLOCS, getDataSetName(dsn)), Project.MSG_VERBOSE);
                    setSkipped(true);
                    if (allocate) {
                        return null;
                    }
                }

                /*
                 * shr is the command used when the data set already exists
                 * or is already allocated; prm is the disposition used for cmd.
                 */
                shr = cmd;
                // The shr form swaps the disposition for shr, or for mod in the mod and marker
                // cases, keeping prmPlus ahead of it. Example: dd SYSLMOD, dsn USER.LOAD and parm
                // "new catalog" give cmd "alloc dd(SYSLMOD) dsn(USER.LOAD) new catalog" and shr
                // "alloc dd(SYSLMOD) dsn(USER.LOAD) shr". Conventional forms never get keep; the
                // others get it when allocKept is set.
                if (isConv) {
                    if (isRba) {
                        shr += " " + prmPlus + MOD;
                    } else {
                        shr += " " + prmPlus + SHR;
                    }
                } else {
                    if (isNew) {
                        shr += " " + prmPlus + SHR;
                    } else if (isMod) {
                        shr += " " + prmPlus + MOD;
                    } else if (isRba) {
                        shr += " " + prmPlus + MOD;
                    } else {
                        shr += " " + prm;
                    }
                    if (allocKept) {
                        shr += " " + KEEP;
                    }
                }

                // The marker is replaced in prm only, so cmd carries a real disposition: a kept
                // temporary data set gets mod keep, another temporary one gets mod, and a
                // permanent one gets mod catalog.
                if (isRba) {
                    if (isTemp) {
                        // We can only keep temp files!
                        if (isKeep()) {
                            prm = prm.replace(RBA.toLowerCase(), MOD_KEEP.toLowerCase());
                        } else {
                            prm = prm.replace(RBA.toLowerCase(), MOD.toLowerCase());
                        }
                    } else {
                        prm = prm.replace(RBA.toLowerCase(), MOD_CAT.toLowerCase());
                    }
                } else if (isNew && isTemp && isKeep()&& !prm.contains(KEEP)) {
                    prm += " " + KEEP;
                }

                cmd += " " + prm;
                // reuse is added to both forms only when the DD is currently allocated and
                // allocKept is unset, so the new allocation can replace the existing one under
                // that DD name.
                if (!allocKept) {
                    if (ZOS.locateDD(task, dd, exec)) {
                        cmd += " " + REUSE;
                        shr += " " + REUSE;
                    }
                }
            }
            catch (Exception e) {
                throw new BuildException(e);
            }
        } else if (prm != null) {
            if (isRba) {
                prm = prm.replaceFirst(RBA.toLowerCase(), MOD.toLowerCase());
            }
            cmd += " " + prm;
        }

        if (dbg.isDebug()) {
            Debug.debug(dbg, new String[] { simpleName, mnm, "this.dd", LogString.valueOf(getDd()) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "this.dsn", LogString.valueOf(getDsn()) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "this.parm", LogString.valueOf(getParm()) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "this.keep", LogString.valueOf(isKeep()) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "this.input", LogString.valueOf(isInput()) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "this.output", LogString.valueOf(isOutput()) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "this.publish", LogString.valueOf(isPublish()) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "this.compact", LogString.valueOf(isCompact()) });

            Debug.debug(dbg, new String[] { simpleName, mnm, DBG_LABEL_CMD, LogString.valueOf(cmd) });
            Debug.debug(dbg, new String[] { simpleName, mnm, DBG_LABEL_SHR, LogString.valueOf(shr) });

            Debug.debug(dbg, new String[] { simpleName, mnm, "prm", LogString.valueOf(prm) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "prmPlus", LogString.valueOf(prmPlus) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "disp", LogString.valueOf(disp) });

            Debug.debug(dbg, new String[] { simpleName, mnm, "dispPre", LogString.valueOf(dispPre) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "dispPst", LogString.valueOf(dispPst) });

            Debug.debug(dbg, new String[] { simpleName, mnm, "allocType", LogString.valueOf(allocType) });

            Debug.debug(dbg, new String[] { simpleName, mnm, "isRba", LogString.valueOf(isRba) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "isNew", LogString.valueOf(isNew) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "isMod", LogString.valueOf(isMod) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "isConv", LogString.valueOf(isConv) });
            Debug.debug(dbg, new String[] { simpleName, mnm, "isTemp", LogString.valueOf(isTemp) });

            Debug.debug(dbg, new String[] { simpleName, mnm, "checkTeam", LogString.valueOf(checkTeam) });
        }

        // Retry limits count extra attempts: a limit of 5 means up to 6 tries, and 2 means up to
        // 3. Conventional types go through allocateNewDataset, which creates a missing data set
        // before allocating it with shr. TMPCONV issues the shr form because this data set already
        // has DDs recorded by free.
        if (allocate) {

            if (isInput()) {
                log("(source file)" + " component=" + getProjectName() + " dataset=" + dsn, Project.MSG_DEBUG);
            }

            switch (allocType) {
                case MODCONV: // Fall-through
                case NEWCONV:
                    allocateNewDataset(task, dd, getDataSetName(dsn), cmd, shr, 5, 200);
                    break;
                case MODPERM: // Fall-through
                case NEWPERM: // Fall-through
                case OLDPERM: // Fall-through
                case SHRPERM:
                    allocateDataset(task, dd, cmd, 5, 100);
                    break;
                case MODTEMP: // Fall-through
                case NEWTEMP: // Fall-through
                case OLDTEMP: // Fall-through
                case SHRTEMP:
                    allocateDataset(task, dd, cmd, 2, 100);
                    break;
                case TMPCONV:
                    allocateDataset(task, dd, shr, 2, 100);
                    break;
                default:
                    break;
            }

            allocated = true;
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm, LogString.valueOf(allocated) });
        }

        // dsn here is the normalized name or null, and shr is null whenever there was no dsn.
        return new AllocInfo(dd, dsn, shr, cmd);
    }

    /**
     * Issues cmd until it succeeds or the attempts run out, sleeping after each failure; the delay
     * starts at no less than 100 ms and grows by 100 ms each time. Example: retryLimit 2 and sleep
     * 100 give 3 attempts and sleeps of 100, 200 and 300 ms before the final RcException. Only
     * RcException is retried; any other exception from the command propagates at once.
     */
    private final void allocateDataset(Task task, String dd, String cmd, int retryLimit, long sleep) throws RcException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        SubProcessMacroExec exec = SubProcessManager.getSubProcessMacroExec(task);

        RcException e = null;
        int rc = -1;
        int retry = 0;
        sleep = Math.max(sleep, 100);

        do {
            try {
                ZOS.bpxwdyn(task, cmd, exec);
                rc = 0;
            }
            catch (RcException rce) {
                e = rce;
                rc = rce.getRc();
            }
            if (dbg.isDebug()) {
                Debug.debug(dbg, new String[] { simpleName, mnm, "dsn", dsn, "rc", LogString.valueOf(rc) });
            }
            if (rc != 0) {
                if (dbg.isDebug()) {
                    Debug.debug(dbg, new String[] { simpleName, mnm, "dsn", dsn, "retry", LogString.valueOf(retry) });
                }
                try {
                    Thread.sleep(sleep);
                    sleep += 100;
                }
                catch (InterruptedException ie) {
                    if (e == null) {
                        throw new RcException("InterruptedException", rc);
                    }
                    throw e;
                }
            }
        } while ((rc != 0) && (retry++ < retryLimit));

        if (rc != 0) {
            throw new RcException("Allocation failed for DD: " + dd, rc);
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm, LogString.valueOf(retry) });
        }
    }

    /**
     * Each pass checks whether the data set, given without a member, exists. If it does, the pass
     * issues shr. If not, it issues cmd to create the data set and frees the DD, leaving rc
     * non-zero so the loop pauses and the next pass allocates with shr. Example: a missing data
     * set with limit 5 creates it on pass 1, sleeps 200 ms, and succeeds with shr on pass 2.
     */
    private final void allocateNewDataset(Task task, String dd, String dsn, String cmd, String shr, int retryLimit, long sleep) throws RcException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        SubProcessMacroExec exec = SubProcessManager.getSubProcessMacroExec(task);
        SystemServices services = new SystemServices();

        RcException e = null;
        int rc = -1;
        int retry = 0;
        sleep = Math.max(sleep, 100);

        do {
            if (services.locateDataset(dsn)) {
                if (dbg.isDebug()) {
                    Debug.debug(dbg, new String[] { simpleName, mnm, DBG_LABEL_SHR, dsn });
                }

                try {
                    ZOS.bpxwdyn(task, shr, exec);
                    rc = 0;
                }
                catch (RcException rce) {
                    e = rce;
                    rc = rce.getRc();
                }
            }
            else {
                // Create the data set, free it and allocate it with shr on the next pass
                if (dbg.isDebug()) {
                    Debug.debug(dbg, new String[] { simpleName, mnm, DBG_LABEL_CMD, dsn });
                }

                try {
                    // A failed create or free records the exception but leaves rc unchanged, so
                    // the pass still counts as a failure.
                    ZOS.bpxwdyn(task, cmd, exec);
                    ZOS.bpxwdyn(task, String.format(CMD_FREE, dd), exec);
                }
                catch (RcException rce) {
                    e = rce;
                }
            }

            if (dbg.isDebug()) {
                Debug.debug(dbg, new String[] { simpleName, mnm, "dsn", dsn, "rc", LogString.valueOf(rc) });
            }

            if (rc != 0) {
                if (dbg.isDebug()) {
                    Debug.debug(dbg, new String[] { simpleName, mnm, "dsn", dsn, "retry", LogString.valueOf(retry) });
                }

                try {
                    Thread.sleep(sleep);
                    sleep += 100;
                }
                catch (InterruptedException ie) {
                    if (e == null) {
                        throw new RcException("InterruptedException", rc);
                    }
                    throw e;
                }
            }
        } while ((rc != 0) && (retry++ < retryLimit));

        if (rc != 0) {
            throw new RcException("Allocate new data set failed", rc);
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm, LogString.valueOf(retry) });
        }
    }

    /**
     * Builds a path allocation with the path in single quotes, then appends pathopts, pathperm,
     * pathdisp and filedata in that order, each only when non-empty. The returned AllocInfo has no
     * dsn, shr form or lines.
     */
    private final AllocInfo allocateHfs(Task task, final boolean allocate) {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        String dd = getDd();
        if (dd == null) {
            throw new BuildException(Messages.DD_ATTRIBUTE_MUST_BE_SET);
        }
        dd = dd.toUpperCase(Locale.US);

        String cmd = String.format("alloc dd(%1$s) path('%2$s')", dd, getPath());
        if (getPathopts() != null && getPathopts().length() > 0) {
            cmd += String.format(CMD_PATHOPTS, getPathopts());
        }
        if (getPathperm() != null && getPathperm().length() > 0) {
            cmd += String.format(CMD_PATHPERM, getPathperm());
        }
        if (getPathdisp() != null && getPathdisp().length() > 0) {
            cmd += String.format(CMD_PATHDISP, getPathdisp());
        }
        if (getFiledata() != null && getFiledata().length() > 0) {
            cmd += String.format(CMD_PATHDATA, getFiledata());
        }

        if (allocate) {
            ZOS.bpxwdyn(task, cmd, SubProcessManager.getSubProcessMacroExec(task));

            allocated = true;
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm, LogString.valueOf(allocated) });
        }

        return new AllocInfo(dd, null, null, cmd, null);
    }

    /**
     * The new temporary DD is allocated before any record is written, because the ZFile below
     * opens it by DD name. The text first gets task variable substitution for Executable tasks and
     * then Ant property substitution.
     */
    private final AllocInfo allocateInStream(Task task, final boolean allocate) throws ZFileException, UnsupportedEncodingException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;

        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        String dd = getDd();
        if (dd == null) {
            throw new BuildException(Messages.DD_ATTRIBUTE_MUST_BE_SET);
        }
        dd = dd.toUpperCase(Locale.US);

        // A non-empty VIO_UNIT environment variable overrides the vio unit.
        String unit = System.getenv(VIO_UNIT);
        String cmd = "";
        if (unit != null && unit.length() > 0) {
            cmd = String.format(CMD_INS_UNIT, dd, unit);
        } else {
            cmd = String.format(CMD_INS_VIO, dd);
        }

        if (allocate) {
            ZOS.bpxwdyn(task, cmd, SubProcessManager.getSubProcessMacroExec(task));

            allocated = true;
        }

        String inStreamData;
        if (task instanceof Executable) {
            // Perform variable substitution on the inStream for executables
            Executable executable = (Executable)task;
            inStreamData = getInStream(executable);
        } else {
            inStreamData = getInStream();
        }

        // Perform property substitutions
        inStreamData = task.getProject().replaceProperties(inStreamData);

        List<String> lines = new ArrayList<String>();

        // Records are written in this process only when there is no subprocess macro executor;
        // when there is one, the whole text is handed to it. A dry run only splits the text into
        // the returned lines.
        if (!allocate || SubProcessManager.getSubProcessMacroExec(task) == null) {
            // Carriage returns are dropped and the text is split on line feeds; the tokenizer
            // skips empty tokens, so blank lines produce neither a record nor an entry.
            inStreamData = inStreamData.replace("\r", "");
            StringTokenizer st = new StringTokenizer(inStreamData, "\n");
            if (allocate) {
                // TODO: Adjustable LRECL, SEQ, DSORG.
                ZFile zFileOut = new ZFile("//DD:" + dd, "wb,type=record,recfm=fb,lrecl=80,noseek");
                // recBuf is reused for every record. Each line must encode to at most lrecl bytes,
                // otherwise the array copy throws.
                int lrecl = zFileOut.getLrecl();
                byte[] recBuf = new byte[lrecl];
                while (st.hasMoreTokens()) {
                    String line = st.nextToken();

                    // Example: a line that encodes to 10 bytes fills positions 0 to 9, and
                    // positions 10 to 79 are reset to EBCDIC spaces before the full 80-byte record
                    // is written.
                    byte[] b = line.getBytes(ZUtil.getDefaultPlatformEncoding());
                    int len = b.length;
                    System.arraycopy(b, 0, recBuf, 0, len);
                    for (int i = len; i < lrecl; i++) {
                        recBuf[i] = EBCDIC_SPACE;
                    }
                    zFileOut.write(recBuf, 0, lrecl);
                }
                zFileOut.flush();
                zFileOut.close();
            } else {
                while (st.hasMoreTokens()) {
                    lines.add(st.nextToken());
                }
            }
        } else {
            try {
                // The executor request wraps the DD name and the text in <> separators and expects
                // the reply "0". Any other reply becomes the BuildException message, and I/O
                // errors are wrapped as well.
                String command = "inStream:" + dd + "<>" + inStreamData + "<>";
                String ret = SubProcessManager.getSubProcessMacroExec(task).sendReceive(command);
                if (!ret.equals("0")) {
                    throw new BuildException(ret);
                }
            }
            catch (IOException e) {
                throw new BuildException(e);
            }
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm, LogString.valueOf(allocated) });
        }

        // Return nothing for dsn
        return new AllocInfo(dd, null, null, cmd, lines.toArray(new String[0]));
    }

    /**
     * Deferred path: a kept temporary data set (needsKeep), or a parm holding the marker after its
     * first character, only records this DD under its data set name. The DD is then released by
     * freeAll or by a later immediate free of the same name. Immediate path: if DDs are recorded
     * for the name, this DD joins them, all are freed and the entry is removed. Otherwise this DD
     * is freed only if this object allocated it and the name is not the temporary source name.
     */
    @Override
    public void free(Task task) throws BuildException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        String dd = getDd();
        String dsn = getDsn();

        if (dd == null) {
            throw new BuildException(Messages.DD_ATTRIBUTE_MUST_BE_SET);
        }
        dd = dd.toUpperCase(Locale.US);

        // This is the same normalization as allocate, without system symbol substitution. A null
        // dsn leaves ddList null on the immediate path and is stored under a null key on the
        // deferred path.
        if (dsn != null) {
            dsn = ZOS.convertMemberName(task, dsn);
            dsn = dsn.toUpperCase(Locale.US);
        }

        Set<String> ddList = dsn == null ? null : ddListMap.get(dsn);

        if (!needsKeep() && !(parm != null && parm.indexOf(RBA) > 0)) {
            if (ddList != null) {
                if (!ddList.contains(dd)) {
                    ddList.add(dd);
                }
                for (String ddItem : ddList) {
                    free(task, ddItem);
                }
                ddListMap.remove(dsn);
            } else {
                // Special case: TEMP SOURCE AND ADDRESS SPACE DSNs NEVER GET ALLOCATED BY ANT
                if (allocated && !TEMP_SOURCE_DATA_SET_NAME.equals(dsn)) {
                    free(task, getDd());
                    allocated = false;
                }
            }
        } else {
            if (ddList == null) {
                ddList = new HashSet<String>(4);
                ddListMap.put(dsn, ddList);
            }
            if (!ddList.contains(dd)) {
                ddList.add(dd);
            }
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
    }

    /**
     * Always a real allocation, so a completed result is cached for later calls.
     */
    @Override
    public List<AllocInfo> getAllocInfoList(final Task task) throws BuildException, RcException {
        return getAllocInfoList(task, true);
    }

    /**
     * Uses the cached result once a real allocation has completed. Otherwise it runs the private
     * allocate and caches the result only when allocate is true, so dry runs can repeat and still
     * be followed by a real allocation. A skipped allocation yields a new empty ArrayList;
     * anything else yields a fixed-size one-element list.
     */
    @Override
    public List<AllocInfo> getAllocInfoList(final Task task, final boolean allocate) throws BuildException, RcException {

        AllocInfo allocInfo;
        if (allocCalled) {
            allocInfo = this.allocInfo;
        } else {
            allocInfo = allocate(task, allocate);
            if (allocate) {
                allocCalled = true;
                this.allocInfo = allocInfo;
            }
        }

        List<AllocInfo> result;
        if (allocInfo == null) {
            result = new ArrayList<AllocInfo>();
        } else {
            result = Arrays.asList(allocInfo);
        }
        return result;
    }

    /**
     * Drops the member part. Example: "USER.SRC(PROG)" gives "USER.SRC"; null, and names without a
     * parenthesis, are returned unchanged.
     */
    private final String getDataSetName(final String dsn) {
        if (dsn == null) {
            return dsn;
        }
        final int i = dsn.indexOf('(');
        return i < 0 ? dsn : dsn.substring(0, i);
    }

    /**
     * Substitutes the Executable's variable map into the raw in-stream text and, when the result
     * differs, logs the before and after text at debug level.
     */
    private final String getInStream(Executable task) {
        // Replace variables for ZOS executables and taskdefs
        String strAfter = VariableUtil.substituteVars(inStream, task.getVariableMap(), task);

        // Log variable substitutions in the inStream message
        if (!strAfter.equals(inStream)) {
            log(String.format(DBG_INSTREAM, inStream, strAfter), Project.MSG_DEBUG);
        }

        return strAfter;
    }

    public boolean isSkipped() {
        return isSkipped;
    }

    /**
     * allocate only ever sets this to true, for a personal build whose team data set is missing.
     */
    public void setSkipped(boolean isSkipped) {
        this.isSkipped = isSkipped;
    }

    /**
     * True only when keep is set and the raw dsn field is null or starts with the temporary
     * prefix; free then defers the release instead of freeing.
     */
    private final boolean needsKeep() {
        if (isKeep() && (dsn == null || (dsn != null && dsn.startsWith(TEMP_PREFIX)))) {
            return true;
        }
        return false;
    }

    public final boolean isCompact() {
        return compact;
    }

    public final void setCompact(final boolean compact) {
        this.compact = compact;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(compact) });
        }
    }

    public final String getComponentName() {
        return componentName;
    }

    public final void setComponentName(final String componentName) {
        this.componentName = componentName;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(componentName) });
        }
    }

    public final int getConsolidate() {
        return consolidate;
    }

    public final void setConsolidate(final int consolidate) {
        this.consolidate = consolidate;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(consolidate) });
        }
    }

    public final String getDsn() {
        return dsn;
    }

    /**
     * The raw name is stored as given. allocate substitutes system symbols, converts member names
     * and upper-cases it on each run, while needsKeep tests the raw value.
     */
    public final void setDsn(final String dsn) {
        this.dsn = dsn;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(dsn) });
        }
    }

    public final String getFiledata() {
        return filedata;
    }

    public final void setFiledata(String filedata) {
        this.filedata = filedata;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(filedata) });
        }
    }

    public final boolean isInput() {
        return input;
    }

    /**
     * Affects logging only: a real allocation of an input data set writes a debug line naming the
     * project and the data set.
     */
    public final void setInput(final boolean input) {
        this.input = input;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(input) });
        }
    }

    public final String getInStream() {
        return inStream;
    }

    /**
     * Any non-null value makes allocate use the in-stream path, regardless of path and dsn.
     */
    public final void setInStream(final String inStream) {
        this.inStream = inStream;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(inStream) });
        }
    }

    public final boolean isKeep() {
        return keep;
    }

    /**
     * Combined with a temporary dsn, this makes free defer the release. It also makes allocate add
     * keep to a new temporary allocation, or turn the marker into mod keep.
     */
    public final void setKeep(final boolean keep) {
        this.keep = keep;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(keep) });
        }
    }

    public final boolean isOutput() {
        return output;
    }

    public final void setOutput(final boolean output) {
        this.output = output;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(output) });
        }
    }

    public final String getParm() {
        return parm;
    }

    /**
     * Parsed on each private allocate run for its disposition word, its dsntype prefix and the
     * marker; free also checks the raw value for the marker.
     */
    public final void setParm(final String parm) {
        this.parm = parm;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(parm) });
        }
    }

    public final String getPath() {
        return path;
    }

    /**
     * A non-null path selects the path allocation unless in-stream text is also set.
     */
    public final void setPath(final String path) {
        this.path = path;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(path) });
        }
    }

    public final String getPathdisp() {
        return pathdisp;
    }

    public final void setPathdisp(final String pathdisp) {
        this.pathdisp = pathdisp;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(pathdisp) });
        }
    }

    public final String getPathopts() {
        return pathopts;
    }

    public final void setPathopts(final String pathopts) {
        this.pathopts = pathopts;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(pathopts) });
        }
    }

    public final String getPathperm() {
        return pathperm;
    }

    /**
     * Appended as the pathperm clause of a path allocation only when non-empty.
     */
    public final void setPathPerm(final String pathperm) {
        this.pathperm = pathperm;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(pathperm) });
        }
    }

    public final String getProjectName() {
        return projectName;
    }

    public final void setProjectName(final String projectName) {
        this.projectName = projectName;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(projectName) });
        }
    }

    public final boolean isPublish() {
        return publish;
    }

    public final void setPublish(final boolean publish) {
        this.publish = publish;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(publish) });
        }
    }

    public final int getPublishType() {
        return publishType;
    }

    public final void setPublishType(final int publishType) {
        this.publishType = publishType;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(publishType) });
        }
    }

    public final int getUsageType() {
        return usageType;
    }

    public final void setUsageType(final int usageType) {
        this.usageType = usageType;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(usageType) });
        }
    }
}
