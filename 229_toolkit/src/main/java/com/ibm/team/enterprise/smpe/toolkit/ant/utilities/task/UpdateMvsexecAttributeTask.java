/*
 * Rewrites a macrodefs file in place, changing one attribute value on selected `<antz:mvsexec
 * .../>` lines according to nested MvsexecAttributeType rules. Ant calls init first, which creates
 * the debugger that the attribute setters and add rely on. execute then checks that macrodefs is
 * set and runs validateRules, and only then reads the whole file as UTF-8. For each mvsexec line
 * it tries every rule: matchRule tests the line's name="..." and copies the rule's attr and value
 * into the shared fields attributeName and attributeValue, which execute uses at once to rebuild
 * the line. All lines, changed or not, are buffered and then written back over the same file.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.utilities.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.enterprise.smpe.toolkit.ant.utilities.type.MvsexecAttributeType;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Update the value of an attribute for a &lt;antz:mvsexec .../&gt; macro definition.
 * 
 * This task will update the line, and only that line, in the macrodefs file.
 * 
 * Every line which starts with zero or more spaces followed by &lt;antz:mvsexec .../&gt;
 * will be searched for name=&quot;mvsexec task name-attribute&quot;.
 * 
 * When the name=&quot;value&quot; is matched in a line
 * then the value of the given attribute is replaced with the new value.
 */
public class UpdateMvsexecAttributeTask extends Task implements IDebugAnt {

    /**
     * These names are used only to fill in validation messages, so each message says which nested
     * attribute failed.
     */
    private static String AttrName = "name"; //$NON-NLS-1$
    private static String AttrAttr = "attr"; //$NON-NLS-1$
    private static String AttrValue = "value"; //$NON-NLS-1$

    /**
     * matchRule builds the pattern as prefix + rule name + suffix, which must match the whole
     * line; for name ASM the line `<antz:mvsexec name="ASM" pgm="X"/>` matches, but `name="ASM"/>`
     * does not, because the closing quote must be followed by a space.
     */
    private static String matchAttrName = "^.*? name=\""; //$NON-NLS-1$
    private static String matchEosAttr = "\" .*$"; //$NON-NLS-1$

    /**
     * String.matches needs the whole line to fit, so this accepts optional leading whitespace,
     * then the tag followed by a space, then anything.
     */
    private static String matchTagMvsexec= "^\\s*?<antz:mvsexec .*$"; //$NON-NLS-1$

    /**
     * Created in init; setMacrodefs, setVerbose and add all dereference it.
     */
    private DebuggerAnt dbg;
    private String simpleName;

    // ant attributes
    private boolean verbose;

    private File macrodefs;
    /**
     * This field and attributeValue are not Ant attributes but working state, overwritten by
     * matchRule for each matching rule and read by execute right afterwards.
     */
    private String attributeName;
    private String attributeValue;

    /**
     * Holds only the last message set during validation; earlier failures in the same run are
     * overwritten.
     */
    private String errorText;

    /**
     * Rules are applied in the order they were added, so when two rules match one line, the later
     * one works on the line the earlier one already changed.
     */
    private final List<MvsexecAttributeType> updateMvsexecAttributeTypes = new ArrayList<MvsexecAttributeType>();

    @Override
    public void init() {
        super.init();
        this.dbg = new DebuggerAnt(this);
        this.simpleName = this.getClass().getSimpleName();
    }

    @Override
    public void execute() throws BuildException {
        Debug.enter(this.dbg, this.simpleName);

        final StringBuilder sb = new StringBuilder();

        if (this.macrodefs == null) {
            throw new BuildException(Common.COMMON_REQUIRED_MACRODEFS);
        }

        if (!validateRules()) {
            throw new BuildException(getErrorText());
        }

        String line;

        try {
            // The whole file is read into memory before the write, because opening the output
            // stream on the same file empties it.
            final BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(this.macrodefs), "UTF-8")); //$NON-NLS-1$
            while ((line = br.readLine()) != null) {
                if (this.dbg.debug) { Debug.debug(this.dbg, this.simpleName, "Old", line); } //$NON-NLS-1$

                // Lines that are not mvsexec tags skip all rules and are copied as they are.
                if (line.matches(UpdateMvsexecAttributeTask.matchTagMvsexec)) {
                    for (final MvsexecAttributeType umat : this.updateMvsexecAttributeTypes) {
                        // On a match this call also sets attributeName and attributeValue to the
                        // rule's attr and value.
                        final boolean found = matchRule(line, umat);

                        if (found) {
                            // Group 1 runs up to and including the first ` attr="`, group 2 is the
                            // old value up to the next quote, and group 3 is the rest; with attr
                            // parm and value Z, `<antz:mvsexec name="ASM" parm="A,B" />` becomes
                            // `<antz:mvsexec name="ASM" parm="Z" />`.
                            final Pattern p = Pattern.compile("(.*? " + this.attributeName + "=\")(.*?)(\".*)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            final Matcher m = p.matcher(line);

                            if (m.find() && m.groupCount() == 3) {
                                line = m.group(1) + this.attributeValue + m.group(3);
                            }
                            else {
                                // The attribute is missing from this tag, so the line keeps its
                                // old text and only a log message is written.
                                this.log(NLS.bind(Common.COMMON_NOTFOUND_ATTR_FOR, this.attributeName, umat.getName()));
                            }
                        }
                    }
                }

                // readLine drops line terminators, so every line is written back ending in "\n"
                // whatever it ended with before.
                sb.append(line + "\n"); //$NON-NLS-1$
                if (this.dbg.debug) { Debug.debug(this.dbg, this.simpleName, "New", line); } //$NON-NLS-1$
            }

            br.close();

            // FileOutputStream truncates the file, so the buffered text replaces the whole
            // previous content.
            final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.macrodefs), "UTF-8")); //$NON-NLS-1$
            bw.write(sb.toString());
            bw.close();
        }
        catch (final FileNotFoundException e) {
            // FileNotFoundException and UnsupportedEncodingException are subclasses of
            // IOException, so these catches must stay before the IOException one; the last catch
            // wraps any other exception.
            throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_NOT_FOUND, this.macrodefs.toString()), e);
        }
        catch (final UnsupportedEncodingException e) {
            throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_ENCODING, this.macrodefs.toString()), e);
        }
        catch (final IOException e) {
            throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_IOEXCEPTION, this.macrodefs.toString()), e);
        }
        catch (final Exception e) {
            throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_EXCEPTION, this.macrodefs.toString()), e);
        }

        // Reached only when reading and writing both succeed; every failure leaves through a
        // BuildException.
        Debug.leave(this.dbg, this.simpleName);
    }


    /**
     * Succeeds only if the whole line contains ` name="<rule name>" ` as built from the two static
     * pieces. The rule name goes into the regex as given, so any regex metacharacters in it act as
     * pattern syntax. On a match the rule's attr and value become the task's current attribute
     * name and value. A miss leaves those fields as they were.
     */
    protected boolean matchRule(final String line, final MvsexecAttributeType umat) {
        if (this.dbg.trace) { Debug.enter(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName()); }

        boolean result = false;

        final String matchString = UpdateMvsexecAttributeTask.matchAttrName + umat.getName() + UpdateMvsexecAttributeTask.matchEosAttr;

        if (line.matches(matchString)) {
            setAttributeName(umat.getAttr());
            setAttributeValue(umat.getValue());

            result = true;
        }

        if (this.dbg.trace) { Debug.leave(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), result); }
        return result;
    }


    /**
     * Checks every rule without stopping at the first failure, and returns false if any check on
     * any rule fails. Each rule needs a non-empty name and attr with no whitespace that do not
     * start with ${, and a non-empty value. With no rules it returns true, and execute then
     * rewrites the file unchanged.
     */
    protected boolean validateRules() {
        if (this.dbg.trace) { Debug.enter(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName()); }

        boolean result = true;

        for (final MvsexecAttributeType umat : this.updateMvsexecAttributeTypes) {
            final String name = umat.getName();
            final String attr = umat.getAttr();
            final String value = umat.getValue();

            // check name
            if (name == null || name.equals("")) { //$NON-NLS-1$
                setErrorText(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, UpdateMvsexecAttributeTask.AttrName));
                result = false;
            }

            // Ant leaves a reference to an undefined property as literal ${...} text, so a name
            // that still starts this way is refused.
            if (name != null && (name.startsWith("${") || name.startsWith("${{"))) { //$NON-NLS-1$ //$NON-NLS-2$
                setErrorText(NLS.bind(Common.COMMON_INVALID_ATTRIBUTE, UpdateMvsexecAttributeTask.AttrName, name));
                result = false;
            }

            final Pattern namePattern = Pattern.compile("\\s"); //$NON-NLS-1$
            // A null name is tested as the empty string, so it triggers only the
            // required-attribute error above and not this one.
            final Matcher nameMatcher = namePattern.matcher(name != null ? name : ""); //$NON-NLS-1$
            if (nameMatcher.find()) {
                setErrorText(NLS.bind(Common.COMMON_INVALID_ATTRIBUTE, UpdateMvsexecAttributeTask.AttrName, name));
                result = false;
            }

            // check attr (new attribute)
            if (attr == null || attr.equals("")) { //$NON-NLS-1$
                setErrorText(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, UpdateMvsexecAttributeTask.AttrAttr));
                result = false;
            }

            if (attr != null && (attr.startsWith("${") || attr.startsWith("${{"))) { //$NON-NLS-1$ //$NON-NLS-2$
                setErrorText(NLS.bind(Common.COMMON_INVALID_ATTRIBUTE, UpdateMvsexecAttributeTask.AttrAttr, attr));
                result = false;
            }

            final Pattern attrPattern = Pattern.compile("\\s"); //$NON-NLS-1$
            final Matcher attrMatcher = attrPattern.matcher(attr != null ? attr : ""); //$NON-NLS-1$
            if (attrMatcher.find()) {
                setErrorText(NLS.bind(Common.COMMON_INVALID_ATTRIBUTE, UpdateMvsexecAttributeTask.AttrAttr, attr));
                result = false;
            }

            // check value (new value)
            if (value == null || value.equals("")) { //$NON-NLS-1$
                setErrorText(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, UpdateMvsexecAttributeTask.AttrValue));
                result = false;
            }
        }

        if (this.dbg.trace) { Debug.leave(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), result); }
        return result;
    }


    public String getErrorText() {
        return this.errorText;
    }


    protected String getAttributeName() {
        return this.attributeName;
    }


    protected String getAttributeValue() {
        return this.attributeValue;
    }


    protected void setErrorText(final String errorText) {
        this.errorText = errorText;
    }


    protected void setAttributeName(final String attributeName) {
        this.attributeName = attributeName;
    }


    protected void setAttributeValue(final String attributeValue) {
        this.attributeValue = attributeValue;
    }

    /*
     * dbg
     */
    public final void setDebugOn(final Boolean debugOn) { this.dbg.debugOn = debugOn; }
    public final void setTimerOn(final Boolean timerOn) { this.dbg.timerOn = timerOn; }

    public final void setDebug(final Boolean debug) { this.dbg.debug = debug; }
    public final void setItems(final Boolean items) { this.dbg.items = items; }
    public final void setTimer(final Boolean timer) { this.dbg.timer = timer; }
    public final void setTrace(final Boolean trace) { this.dbg.trace = trace; }

    public final Boolean isDebugOn() { return this.dbg.debugOn; }
    public final Boolean isTimerOn() { return this.dbg.timerOn; }

    public final Boolean isDebug() { return this.dbg.debug; }
    public final Boolean isItems() { return this.dbg.items; }
    public final Boolean isTimer() { return this.dbg.timer; }
    public final Boolean isTrace() { return this.dbg.trace; }


    protected final File getMacrodefs() {
        return this.macrodefs;
    }


    /**
     * Set the macrodefs file name.
     * @param macrodefs
     *
     * @ant.required
     */
    public void setMacrodefs(final File macrodefs) {
        // Logs the file at once through dbg, so init must already have run.
        this.macrodefs = macrodefs;
        Debug.inout(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), this.macrodefs.toString());
    }


    protected final boolean getVerbose() {
        return this.verbose;
    }


    /**
     * Set verbose execution.
     * @param verbose
     * @default false
     */
    public void setVerbose(final boolean verbose) {
        // Turning verbose on also turns on debugOn and trace; setting it to false leaves both as
        // they were.
        this.verbose = verbose;
        if (this.verbose) {
            this.dbg.debugOn = true;
            this.dbg.trace = true;
        }
        Debug.inout(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), this.verbose);
    }


    /**
     * Ant calls this for each nested rule element. The rule gets this task's debugger because its
     * setters dereference it, so it has to be attached before they run.
     */
    public void add(final MvsexecAttributeType umat) {
        umat.setDebugger(this.dbg);
        this.updateMvsexecAttributeTypes.add(umat);
    }

}
