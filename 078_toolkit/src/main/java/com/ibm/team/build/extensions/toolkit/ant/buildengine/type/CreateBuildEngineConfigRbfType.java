package com.ibm.team.build.extensions.toolkit.ant.buildengine.type;

import com.ibm.team.build.extensions.common.BuildEngineConfigurationDetailsRbf;
import com.ibm.team.build.extensions.common.IBuildEngineDataCollector;
import com.ibm.team.build.extensions.common.IBuildEngineProperty;
import com.ibm.team.build.extensions.common.IBuildEnginePropertyKindEnumeration;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Numerics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.buildengine.data.CreateBuildEngineConfigRbfData;
import com.ibm.team.build.extensions.toolkit.internal.buildengine.nls.Messages;
import com.ibm.team.build.extensions.toolkit.internal.buildengine.util.BuildEngineConfigurationProperty;
import com.ibm.team.repository.common.util.NLS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.Project;

/**
 * Class for an RBF auto create engine configuration file.
 */
public class CreateBuildEngineConfigRbfType extends BuildEngineConfigurationProperty implements IBuildEngineProperty {

    /**
     * Message fragment naming this property type. Every validation log message is bound with it,
     * so a failure points at the RBF rule.
     */
    private final static String rule = Messages.CBE_TYPE_RBFENGINEPROPERTY;
    /**
     * The constructor does not set this. setDebugger must run before setName, setValue,
     * setOverride, addText or either validate method, since all of them call it without a null
     * check.
     */
    private IDebugger dbg;
    private final String simpleName;
    private final Project project;
    private String name;
    private String value;
    /**
     * Starts as false, so a property with no override attribute reads as not overriding.
     */
    private Boolean override = false;

    // ----------------------------------------------------------------------------
    /**
     * Constructor for class.
     * 
     * @param project Project object, if one exists.
     */
    // ----------------------------------------------------------------------------
    public CreateBuildEngineConfigRbfType(final Project project) {

        super();

        // Cached once as the tag for debug tracing.
        simpleName = this.getClass().getSimpleName();

        // Only addText uses project, so it must be non-null before nested text is added.
        this.project = project;
    }

    // ----------------------------------------------------------------------------
    /**
     * Method to validate name property.
     * 
     * @param dataCollector IBuildEngineDataCollector object containing data collector instance.
     * 
     * @return Boolean true if successful.
     */
    // ----------------------------------------------------------------------------
    @Override
    final public boolean validateName(final IBuildEngineDataCollector dataCollector) {

        // The cast comes before any check, so a collector of another type fails with
        // ClassCastException even when the name is invalid.
        final CreateBuildEngineConfigRbfData dataCollectorRbf = (CreateBuildEngineConfigRbfData) dataCollector;

        // This check comes first so the later calls on name cannot meet null.
        if (name == null || name.equals("")) {

            dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_NONBLANK, rule), 0);

            return false;
        }

        // A name written as an Ant property reference, such as "${x}" or "$${x}", is refused
        // rather than looked up.
        if ((name.startsWith("${")) || (name.startsWith("$${"))) {

            dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_PROPERTY, rule, LogString.valueOf(name)), 0);

            return false;
        }

        // One whitespace character anywhere rejects the name, for example "a b" or a trailing tab.
        final Pattern p = Pattern.compile("\\s");
        final Matcher m = p.matcher(name);

        if (m.find()) {

            dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_WHITESPC, rule, LogString.valueOf(name)), 0);

            return false;
        }

        // Only names in the RBF detail table pass. This also guards the map lookups below and in
        // the getters.
        if (!BuildEngineConfigurationDetailsRbf.getName().contains(name)) {

            dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_NOTFOUND, rule, LogString.valueOf(name)), 0);

            return false;
        }

        // kindEnum is stored on this object here, so getKindEnum stays null until validateName has
        // passed the table check.
        kindEnum = BuildEngineConfigurationDetailsRbf.getKind().get(name);

        // Reserved kinds are tested before unsupported ones, which decides the message logged.
        // Only a name passing both is registered under its name in the collector's specified
        // properties.
        if (isKindNotDefinable()) {

            dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_NOTRSRVD, rule, LogString.valueOf(name)), 0);

            return false;

        } else if (isKindNotSupported()) {

            dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_NOTVALID, rule, LogString.valueOf(name)), 0);

            return false;

        } else dataCollectorRbf.getPropertySpecified().put(name, this);

        // Traced only on the success path, because every failure has already logged its own
        // message.
        if (dbg.isDebug()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(name));

        return true;
    }
    // eof method validateName

    // ----------------------------------------------------------------------------
    /**
     * Method to validate value property.
     * 
     * @param dataCollector IBuildEngineDataCollector object containing data collector instance.
     * 
     * @return Boolean true if successful.
     */
    // ----------------------------------------------------------------------------
    @Override
    final public boolean validateValue(final IBuildEngineDataCollector dataCollector) {

        // Only null is refused here. An empty value passes unless a kind check below rejects it.
        if (value == null) {

            dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_VALUE_NONNULL, rule, LogString.valueOf(name)), 0);

            return false;
        }

        // The kind checks are independent, so a kind that is neither boolean nor integer accepts
        // any non-null value.
        if (isKindBoolean()) {

            if (!Verification.isTrueFalseEmpty(value)) {

                dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_VALUE_NOTBOOLEAN, rule, LogString.valueOf(name), LogString.valueOf(value)), 0);

                return false;
            }
        }

        if (isKindInteger()) {

            if (!Numerics.isInteger(value)) {

                dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_VALUE_NOTINTEGER, rule, LogString.valueOf(name), LogString.valueOf(value)), 0);

                return false;
            }
        }

        if (dbg.isDebug()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(name));

        return true;
    }
    // eof method validateValue

    // ----------------------------------------------------------------------------
    /**
     * Method to return kindEnum property.
     * 
     * @param None.
     * 
     * @return kindEnum enumeration if present otherwise null.
     */
    // ----------------------------------------------------------------------------
    @Override
    final public IBuildEnginePropertyKindEnumeration.Kind getKindEnum() {

        // Null until validateName has reached the kind lookup.
        return kindEnum;
    }
    // eof method getKindEnum

    // ----------------------------------------------------------------------------
    /**
     * Method to return alias variable.
     * 
     * @param None.
     * 
     * @return String value of alias.
     */
    // ----------------------------------------------------------------------------
    final public String getAlias() {

        // All table getters look up the current name, so changing name after validation changes
        // what they return. A name absent from the table yields null.
        return BuildEngineConfigurationDetailsRbf.getAlias().get(name);
    }
    // eof method getAlias

    // ----------------------------------------------------------------------------
    /**
     * Method to return default variable.
     * 
     * @param None.
     * 
     * @return String value of default.
     */
    // ----------------------------------------------------------------------------
    final public String getDefault() {

        return BuildEngineConfigurationDetailsRbf.getDefaults().get(name);
    }
    // eof method getDefault

    // ----------------------------------------------------------------------------
    /**
     * Method to return element variable.
     * 
     * @param None.
     * 
     * @return String value of element.
     */
    // ----------------------------------------------------------------------------
    @Override
    final public String getElement() {

        return BuildEngineConfigurationDetailsRbf.getElement().get(name);
    }
    // eof method getElement

    // ----------------------------------------------------------------------------
    /**
     * Method to return kind variable.
     * 
     * @param None.
     * 
     * @return String value of kind.
     */
    // ----------------------------------------------------------------------------
    @Override
    final public String getKind() {

        // Dereferences the kind lookup, so this throws NullPointerException for a name absent from
        // the table. Call it only after validateName has succeeded.
        return BuildEngineConfigurationDetailsRbf.getKind().get(name).getKind(null);
    }
    // eof method getKind

    // ----------------------------------------------------------------------------
    /**
     * Method to return visible variable.
     * 
     * @param None.
     * 
     * @return Boolean value of visible.
     */
    // ----------------------------------------------------------------------------
    @Override
    final public Boolean isVisible() {

        // May return null for an unlisted name, and unboxing that would throw.
        return BuildEngineConfigurationDetailsRbf.getVisible().get(name);
    }
    // eof method isVisible

    // ----------------------------------------------------------------------------
    /**
     * Method to return include variable.
     * 
     * @param None.
     * 
     * @return Boolean value of include.
     */
    // ----------------------------------------------------------------------------
    @Override
    final public Boolean isInclude() {

        return BuildEngineConfigurationDetailsRbf.getInclude().get(name);
    }
    // eof method isInclude

    // ----------------------------------------------------------------------------
    /**
     * Method to return override variable.
     * 
     * @param None.
     * 
     * @return Boolean value of override.
     */
    // ----------------------------------------------------------------------------
    final public Boolean isOverride() {

        // Returns the same field as getOverride.
        return override;
    }
    // eof method isOverride

    // ----------------------------------------------------------------------------
    /**
     * Method to set the Debugger instance into the class.
     * 
     * @param IDebugger Debugger class instance.
     * 
     * @return None.
     */
    // ----------------------------------------------------------------------------
    @Override
    final public void setDebugger(final IDebugger debug) {

        // The base class receives the debugger too. This class keeps its own reference for its
        // logging.
        super.setDebugger(debug);

        this.dbg = debug;
    }
    // eof method setDebugger

    // ----------------------------------------------------------------------------
    /**
     * Method to return name variable.
     * 
     * @param None.
     * 
     * @return String value of name.
     */
    // ----------------------------------------------------------------------------
    @Override
    final public String getName() {

        return name;
    }
    // eof method getName

    // ----------------------------------------------------------------------------
    /**
     * Method to store the property 'name' from the Ant build file.
     * 
     * @param String value.
     * 
     * @return None.
     */
    // ----------------------------------------------------------------------------
    @Override
    final public void setName(final String name) {

        // Stored as given; all checks happen later in validateName.
        this.name = name;

        if (dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.name);
    }
    // eof method setName

    // ----------------------------------------------------------------------------
    /**
     * Method to return value variable.
     * 
     * @param None.
     * 
     * @return String value of value.
     */
    // ----------------------------------------------------------------------------
    @Override
    final public String getValue() {

        return value;
    }
    // eof method getValue

    // ----------------------------------------------------------------------------
    /**
     * Method to store the property 'value' from the Ant build file.
     * 
     * @param String value.
     * 
     * @return None.
     */
    // ----------------------------------------------------------------------------
    @Override
    final public void setValue(final String value) {

        // setValue and addText both write value, and whichever runs last wins. Unlike addText,
        // this stores the text as given.
        this.value = value;

        if (dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.value);
    }
    // eof method setValue

    // ----------------------------------------------------------------------------
    /**
     * Method to return override variable.
     * 
     * @param None.
     * 
     * @return Boolean value of override.
     */
    // ----------------------------------------------------------------------------
    final public Boolean getOverride() {

        return override;
    }
    // eof method getOverride

    // ----------------------------------------------------------------------------
    /**
     * Method to store the property 'override' from the Ant build file.
     * 
     * @param Boolean value.
     * 
     * @return None.
     */
    // ----------------------------------------------------------------------------
    final public void setOverride(final Boolean override) {

        this.override = override;

        if (dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.override));
    }
    // eof method setOverride

    // ----------------------------------------------------------------------------
    /**
     * Method to store the nested text from the Ant build file as the value, with properties replaced.
     * 
     * @param String text.
     * 
     * @return None.
     */
    // ----------------------------------------------------------------------------
    public void addText(final String text) {

        // Ant property references are expanded first. With build.dir set to "out",
        // "${build.dir}/x" becomes "out/x", and references to undefined properties are left as
        // written.
        this.value = project.replaceProperties(text);

        if (dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), this.value);
    }
    // eof method addText
}
