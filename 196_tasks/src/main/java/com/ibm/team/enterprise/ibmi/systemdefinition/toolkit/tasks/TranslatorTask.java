/*
 * Creates or updates an IBMi translator named after the task in the current project area. A
 * translator already in the project area is reused after its additional paths, variables and
 * search path are cleared. If none is found and duplicate-item exceptions are ignored, the task
 * stops when any translator elsewhere has that name. Otherwise the translator is filled from the
 * task attributes and nested path elements, its search path is resolved, and it is saved through
 * InitTask.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IBMiSystemDefinitionFactory;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiTranslator;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.MemberNamePattern;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractTranslatorTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.PathType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * See {@link AbstractTranslatorTask}.
 */
public class TranslatorTask extends AbstractTranslatorTask {

    /**
     * Prefix and suffix wrap a name as a build property reference, so mySP becomes ${mySP}.
     */
    private static final String BUILD_PROPERTY_SUFFIX = "}"; //$NON-NLS-1$
    private static final String BUILD_PROPERTY_PREFIX = "${"; //$NON-NLS-1$
    private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$

    // fields set exclusively from task attributes.
    private String fCommandIfObjectExists = ZERO_LENGTH_STRING;
    /**
     * These attributes default to empty strings, which execute passes to the translator unchanged.
     */
    private String fCommandIfObjectDoesntExist = ZERO_LENGTH_STRING;
    private String fSearchPath = ZERO_LENGTH_STRING;
    private String fOutputType = ZERO_LENGTH_STRING;
    private String fDeployType = ZERO_LENGTH_STRING;

    private boolean introspection = false;

    /**
     * With the default SAME_AS_INPUT, execute leaves the translator's output name kind and name
     * untouched.
     */
    private ITranslator.OutputNameKind outputNameKind = ITranslator.OutputNameKind.SAME_AS_INPUT;
    private String outputName;

    // IBMi Build specific task
    private static final int DEFAULT_ARRAY_SIZE = 5;

    // Array of paths
    private final ArrayList<PathType> paths = new ArrayList<PathType>(DEFAULT_ARRAY_SIZE);

    /**
     * Ant calls this once for each nested path element. The values are appended in order to the
     * translator's additional paths.
     */
    public final void addPath(PathType allocation) {
        paths.add(allocation);
    }

    /**
     * Execute the task to create IBMi translator(s)
     *
     * @throws BuildException
     */
    public void execute() {
        log(NLS.bind(Messages.CREATE_TRANSLATOR, getName()));
        try {
            IIBMiTranslator translator = null;
            boolean found = false;
            // Check and see if we already have a translator with the given
            // name. If we do, modify it.
            ITranslator existingTranslator = null;
            Set<ITranslator> translators = null;
            // Only translators in this project area are considered for reuse. A null set counts as
            // no match.
            translators = InitTask.getInstance().getTranslatorsInThisProjectArea();
            if (translators != null) {
                for (ITranslator tr : translators) {
                    // The first translator with the same name is taken.
                    if (getName().equals(tr.getName())) { // Found
                        existingTranslator = tr;
                        break;
                    }
                }
            }
            found = (existingTranslator != null);
            if (found) {
                log(NLS.bind(Messages.SAME_TRANSLATOR_FOUND_IN_THIS_PROJECT_AREA, getName()), Project.MSG_INFO);
                translator = (IIBMiTranslator) existingTranslator;
                List<String> additionalPaths = translator.getAdditionalPath();
                if (additionalPaths != null) {
                    // Clearing the reused translator's lists means the paths added later in
                    // execute replace the old ones instead of adding to them.
                    additionalPaths.clear();
                }
                List<IVariable> variables = translator.getVariables();
                if (variables != null) {
                    variables.clear();
                }
                translator.setSearchPath("");
            }
            // Check whether a translator with the given name already exists even though it was created in different projects.
            if (!found && InitTask.getInstance().isIgnoreDuplicateItemException()) {
                translators = InitTask.getInstance().getTranslators();
                for (ITranslator t : translators) {
                    if (t.getName().equals(getName())) {
                        log(NLS.bind(Messages.SAME_TRANSLATOR_FOUND, getName()), Project.MSG_INFO);
                        return;
                    }
                }
            }
            // A null translator at this point means nothing was reused, so a new one is created.
            if (translator == null) {
                translator = IBMiSystemDefinitionFactory.createIBMiTranslator();
            }
            translator.setProjectAreaUuid(InitTask.getInstance().getProjectAreaHandle().getItemId().getUuidValue());
            translator.setName(getName());
            translator.setDescription(getDescription());
            translator.setNonImpacting(isNonImpacting());

            // If no search path is given, the default search path build property is used.
            // If the given search path is not found in the project area, it is treated as a build property.
            if (getSearchpath() == null || getSearchpath().trim().isEmpty()) { // default value
                log("Default search path will be used.", Project.MSG_DEBUG); //$NON-NLS-1$
                translator.setSearchPath(formatBuildProperty("com.ibm.team.enterprise.ibmi.build.searchPath")); //$NON-NLS-1$
            } else {
                // A name matching a defined search path stores that search path's UUID. For
                // example, an unknown name mySP is stored as ${mySP} instead.
                Set<ISearchPath> searchPaths = ((InitTask) InitTask.getInstance()).getSearchPaths();
                found = false;
                if (searchPaths != null) {
                    for (ISearchPath sp : searchPaths) {
                        if (sp.getName().equals(getSearchpath())) { // Found
                            found = true;
                            translator.setSearchPath(sp.getUuid());
                            break;
                        }
                    }
                }
                if (!found) {
                    log("search path=" + getSearchpath() + " is a build property.", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
                    translator.setSearchPath(formatBuildProperty(getSearchpath()));
                }
            }

            translator.setOutputType(getOutputtype());
            translator.setDeployType(getDeployType());
            translator.getCommandIfObjectExists().setCommand(getCommandifobjectexists());
            translator.getCommandIfObjectDoesntExist().setCommand(getCommandifobjectdoesntexist());
            translator.setIntrospection(isIntrospection());

            addVariables(translator);

            // Each nested path value is appended to the additional-path list that was cleared
            // above for a reused translator.
            if (!paths.isEmpty()) {
                List<String> additionalPathList = translator.getAdditionalPath();
                for (PathType path : paths) {
                    additionalPathList.add(path.getValue());
                }
            }

            // Set default output
            if (getOutputNameKind() != ITranslator.OutputNameKind.SAME_AS_INPUT) {
                // For USE_PATTERN, the output name is validated against the IBMi member name
                // pattern before it is stored. Anything thrown is turned into a BuildException by
                // the catch below.
                if (getOutputNameKind() == ITranslator.OutputNameKind.USE_PATTERN) {
                    MemberNamePattern pattern = new MemberNamePattern(ISystemDefinition.Platform.ibmi);
                    pattern.validate(getOutputName());
                }

                translator.setOutputNameKind(getOutputNameKind());
                translator.setOutputName(getOutputName());
            }

            // Saving covers both a reused translator and a newly created one.
            InitTask.getInstance().saveTranslator(translator);
        } catch (Exception e) {
            // Every failure is printed and rethrown as a BuildException, so the build stops.
            e.printStackTrace();
            throw new BuildException(e);
        }
    }

    /**
     * The given text is always wrapped as ${text}, even if it is already a property reference.
     */
    private String formatBuildProperty(String t) {
        // Always treat the given t as build property
        return new StringBuffer(BUILD_PROPERTY_PREFIX).append(t).append(BUILD_PROPERTY_SUFFIX).toString();
    }

    public String getCommandifobjectexists() {
        return fCommandIfObjectExists;
    }

    /**
     * Ant calls this for the commandifobjectdoesntexist attribute, matching by setter name.
     */
    public void setCommandifobjectdoesntexist(String command) {
        fCommandIfObjectDoesntExist = command;
    }

    public String getCommandifobjectdoesntexist() {
        return fCommandIfObjectDoesntExist;
    }

    public void setCommandifobjectexists(String command) {
        fCommandIfObjectExists = command;
    }

    public String getSearchpath() {
        return fSearchPath;
    }

    /**
     * An empty or blank value makes execute use the default search-path build property.
     */
    public void setSearchpath(String searchPath) {
        fSearchPath = searchPath;
    }

    public String getOutputtype() {
        return fOutputType;
    }

    public void setOutputtype(String outputType) {
        fOutputType = outputType;
    }

    public boolean isIntrospection() {
        return introspection;
    }

    public void setIntrospection(boolean introspection) {
        this.introspection = introspection;
    }

    public ITranslator.OutputNameKind getOutputNameKind() {
        return outputNameKind;
    }

    /**
     * Only kinds other than SAME_AS_INPUT are copied to the translator. USE_PATTERN also requires
     * a valid output name.
     */
    public void setOutputNameKind(ITranslator.OutputNameKind outputNameKind) {
        this.outputNameKind = outputNameKind;
    }

    public String getOutputName() {
        return outputName;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public String getDeployType() {
        return fDeployType;
    }

    public void setDeployType(String deployType) {
        this.fDeployType = deployType;
    }

}
