package team.ant.task;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageExtensionType;
import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IScopedProperty;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.IScopedPropertyType;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

import team.ant.type.DependencyType;
import team.ant.type.ScannerType;
import team.ant.type.ScopedPropertyType;

/**
 * Abstract class for LanguageDefinition Ant task.
 * 
 */
public abstract class AbstractLangDefTask extends AbstractSystemDefinitionTask {

    private static final String ZERO_LENGTH_STRING = "";//$NON-NLS-1$

    /**
     * Initial size for each ArrayList
     */
    private static final int DEFAULT_ARRAY_SIZE = 5;

    private static final String BUILD_PROPERTY_SUFFIX = "}"; //$NON-NLS-1$

    private static final String BUILD_PROPERTY_PREFIX = "${"; //$NON-NLS-1$

    private static final String COMMA = ","; //$NON-NLS-1$
    
    /**
     * Attribute defaults are empty strings, but the setters accept null, so addTranslators checks
     * for both.
     */
    private String fTranslators = ZERO_LENGTH_STRING;

    private String fConditions = ZERO_LENGTH_STRING;

    private String fStepnames = ZERO_LENGTH_STRING;

    private String fDefaultPatterns = ZERO_LENGTH_STRING;

    private String fLanguageCode = ZERO_LENGTH_STRING;

    /**
     * With the default true, nested scanner elements are ignored and the subclass supplies
     * scanners; default dependency types apply when none are nested.
     */
    private boolean fDefaultScanner = true;

    private boolean fCalculateImpacts = true;
    
    private boolean fConsolidateLogs = false;

    private final ArrayList<DependencyType> dependencyTypes = new ArrayList<DependencyType>(
            DEFAULT_ARRAY_SIZE);

    private final ArrayList<ScannerType> scanners = new ArrayList<ScannerType>(DEFAULT_ARRAY_SIZE);

    private final ArrayList<ScopedPropertyType> scopedProperties = new ArrayList<ScopedPropertyType>(DEFAULT_ARRAY_SIZE);

    /**
     * Filled by add() in the order the elements appear, and applied in that order only when the
     * definition is about to be saved.
     */
    protected final List<ILanguageExtensionType> languageExtensionTypes = new ArrayList<ILanguageExtensionType>();

    /**
     * Adds a dynamic task
     * 
     * @param languageExtensionType the extension task
     */
    public final void add(ILanguageExtensionType languageExtensionType)
            throws TeamRepositoryException
    {
        languageExtensionTypes.add(languageExtensionType);
    }

    /**
     * Adds a set of DependencyType nested classes.
     * 
     * @param dependencyType DependencyType for BuildResultUUID impacts
     */
    public final void addDependencyType(DependencyType dependencyType) {
        dependencyTypes.add(dependencyType);
    }

    /**
     * Adds a set of Scanner nested classes.
     * 
     * @param scanner Scanner for SourceCodeDataScanners
     */
    public final void addScanner(ScannerType scanner) {
        scanners.add(scanner);
    }

    /**
     * Adds a set of ScopedProperty types.
     * 
     * @param property ScopedPropertyType for scoped property
     */
    public final void addScopedProperty(ScopedPropertyType property) {
        scopedProperties.add(property);
    }

    /**
     * Adds translators to the language definition.
     * 
     * @param langDef LanguageDefinition object
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    private void addTranslators(ILanguageDefinition langDef)
            throws IllegalArgumentException,
            TeamRepositoryException {
        if (langDef == null) {
            // Nothing to add to.
            return;
        }

        List<ITranslatorEntry> translatorList = langDef.getTranslators();

        // A blank translators attribute leaves the existing entries untouched, so rerunning on an
        // existing definition keeps its translators. Only a non-blank value replaces the whole
        // list.
        if (translatorList == null || (fTranslators == null) || (fTranslators.trim().length() == 0)) {
            // Nothing to replace.
            return;
        }

        // Entries are rebuilt from scratch in attribute order; no earlier entry, condition or step
        // name survives.
        translatorList.clear();

        // Conditions and step names pair with translators by position. Only the whole string is
        // trimmed, so "A, B" yields " B", which must then match a translator name including the
        // space. String.split also drops trailing empty tokens.
        String[] ts = fTranslators.trim().split(COMMA);
        String[] cs = new String[0];
        String[] ss = new String[0];
        // With the default empty attribute, split returns one empty token, so the first entry gets
        // an empty condition and later entries get null.
        if (fConditions != null) {
            cs = fConditions.trim().split(COMMA);
        }
        if (fStepnames != null) {
            ss = fStepnames.trim().split(COMMA);
        }

        for (int i = 0; i < ts.length; i++) {
            String t = ts[i];

            String c = null;
            String s = null;
            // Example: translators "A,B,C" with conditions "x,y" gives A:x, B:y, C:null.
            // Conditions beyond the translator count are ignored.
            if (cs != null && cs.length > i) {
                c = cs[i];
            }
            if (ss != null && ss.length > i) {
                s = ss[i];
            }

            log("translator=" + t, Project.MSG_DEBUG); //$NON-NLS-1$

            // Check if it is a translator.
            boolean found = false;
            // Names are compared exactly against the known translators. The first match wins, and
            // the entry stores the translator UUID, not its name.
            Set<ITranslator> translators = AbstractInitTask.getInstance().getTranslators();
            if (translators != null) {
                for (ITranslator translator : translators) {
                    if (translator.getName().equals(t)) {
                        found = true;
                        log(
                                "translator=" + t + " is a translator.", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$

                        ITranslatorEntry entry = ModelFactory.eINSTANCE.createTranslatorEntry();
                        entry.setKind("com.ibm.team.enterprise.systemdefinition.entry.translator"); //$NON-NLS-1$
                        entry.setValue(translator.getItemId().getUuidValue());
                        entry.setCondition(c);
                        entry.setStepName(s);
                        translatorList.add(entry);
                        break;
                    }
                }
            }

            // Check if it is a build property.
            if (!found) {
                // Any name that is not a known translator is kept as a substitution variable, e.g.
                // MYTOOL becomes "${MYTOOL}". No check is made that such a property exists.
                log(
                        "translator=" + t + " is a build property.", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
                ITranslatorEntry entry = ModelFactory.eINSTANCE.createTranslatorEntry();
                entry.setKind("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable"); //$NON-NLS-1$
                entry.setValue(formatBuildProperty(t));
                entry.setCondition(c);
                entry.setStepName(s);
                translatorList.add(entry);
            }
        }
    }

    /**
     * Formats a build property in the format of
     * <code>${<var>build-property-name</var>}</code>. The
     * <var>build-property-name</var> part is the name passed as a method argument.
     * 
     * @param t a build property name
     * @return String formatted build property
     */
    private String formatBuildProperty(String t) {

        // Example: "COBOL_TR" gives "${COBOL_TR}". addDependencyTypes compares against this exact
        // form, so the two must stay in step.
        return new StringBuffer(BUILD_PROPERTY_PREFIX).append(t).append(BUILD_PROPERTY_SUFFIX)
                .toString();
    }

    /**
     * Abstract interface for creating a LanguageDefinition.
     * 
     * @return ILanguageDefinition object
     */
    protected abstract ILanguageDefinition createLanguageDefinition();

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() {
        log(NLS.bind(Messages.CREATE_LANG_DEF, getName()));
        IProjectAreaHandle projectAreaHandle =
                AbstractInitTask.getInstance().getProjectAreaHandle();
        try {
            ILanguageDefinition existingLangDef = null;
            Set<ILanguageDefinition> langDefs =
                    AbstractInitTask.getInstance().getLanguageDefinitionsInThisProjectArea();
            if (langDefs != null) {
                for (ILanguageDefinition def : langDefs) {
                    // Only an exact, case-sensitive name match in this project area counts as an
                    // update; otherwise a new definition is created.
                    if (getName().equals(def.getName())) {
                        existingLangDef = def;
                        break;
                    }
                }
            }

            boolean found = false;
            ILanguageDefinition langDef;
            if (existingLangDef != null) {
                found = true;
                log(NLS.bind(
                        Messages.SAME_LANG_DEF_FOUND_IN_THIS_PROJECT_AREA, getName()), Project.MSG_INFO);
                // A definition not yet saved is replaced by its cached copy before a working copy
                // is taken from it.
                if (existingLangDef.isNewItem()) {
                    // Still in the cache.
                    existingLangDef =
                            (ILanguageDefinition) AbstractInitTask.getInstance()
                                    .refreshCachedCopy(existingLangDef);
                }

                langDef = (ILanguageDefinition) existingLangDef.getWorkingCopy();
            }
            else {
                langDef = (ILanguageDefinition) createLanguageDefinition().getWorkingCopy();
                langDef.setName(getName());
            }

            // Every attribute below is written onto a working copy; nothing is persisted until
            // saveLanguageDefinition.
            langDef.setDescription(getDescription());
            langDef.setNonImpacting(isNonImpacting());
            langDef.setCalculateImpacts(isCalculateImpacts());
            langDef.setConsolidateLogs(isConsolidateLogs());
            langDef.setProjectArea(projectAreaHandle);
            // Default patterns are replaced, not merged, on each run.
            langDef.getDefaultPatterns().clear();
            langDef.getDefaultPatterns().addAll(
                    SystemDefinitionUtil.splitStringHelper(getDefaultpatterns(), COMMA));
            langDef.setLanguageCode(getLanguageCode());

            // Translators must be set before dependency types, which resolve their translator
            // names against the entries built here.
            addTranslators(langDef);

            addScanners(langDef);

            addScopedProperties(langDef);

            ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
            addDependencyTypes(langDef, repository);

            boolean foundit = false;
            // Only for a new definition. If duplicate-item errors are ignored and a definition
            // with this name exists in getLanguageDefinitions, the task logs it and returns. In
            // that case no extensions are added, nothing is saved, and the working copy is
            // discarded.
            if (!found) {
                if (AbstractInitTask.getInstance().isIgnoreDuplicateItemException()) {
                    // Find existing language definition with the same name -
                    // DUPITEM
                    langDefs = AbstractInitTask.getInstance().getLanguageDefinitions();
                    for (ILanguageDefinition def : langDefs) {
                        if (def.getName().equals(getName())) {
                            foundit = true;
                            log(NLS.bind(Messages.SAME_LANG_DEF_FOUND, getName()), 
                                Project.MSG_INFO);
                            break;
                        }
                    }
                }
            }

            if (foundit) {
                return;
            }

            // Extensions run after the duplicate check, so they only touch a definition that will
            // be saved. The instanceof test also skips null elements.
            for (ILanguageExtensionType languageExtensionType : languageExtensionTypes) {
                if (languageExtensionType instanceof ILanguageExtensionType) {
                    addLanguageExtension(langDef, languageExtensionType);
                }
            }

            AbstractInitTask.getInstance().saveLanguageDefinition(langDef);

        }
        catch (Exception e) {
            // Any failure, including a scoped property conflict, stops the save and fails the Ant
            // build through BuildException.
            e.printStackTrace();
            throw new BuildException(e);
        }
    }

    /**
     * Adds scanners to the language definition.
     * 
     * @param langDef LanguageDefitinion object to add to
     * 
     * @throws TeamRepositoryException
     */
    private void addScanners(ILanguageDefinition langDef)
            throws TeamRepositoryException {

        // The scanner list is always cleared first. With defaultScanner false, nested scanners are
        // added in order with duplicate names dropped; if none are nested, the list stays empty.
        // With true, nested scanners are ignored and the subclass adds its defaults.
        List<IStringHelper> sourceCodeDataScanners = langDef.getSourceCodeDataScanners();
        sourceCodeDataScanners.clear();
        if (!isDefaultScanner()) {
            for (ScannerType scanner : scanners) {
                String name = scanner.getName();
                if (!SystemDefinitionUtil.contains(sourceCodeDataScanners, name)) {
                    IStringHelper helper = ModelFactory.eINSTANCE.createStringHelper();
                    helper.setValue(name);
                    sourceCodeDataScanners.add(helper);
                }
            }
        }
        else {
            addDefaultScanner(langDef);
        }
    }

    /**
     * Rebuilds the scoped properties from the nested elements. The list is cleared first, so
     * duplicates are checked only among the nested elements themselves. For one name, two with
     * conditions are both kept, one with and one without fails the task, and two without keep one
     * entry holding the later value.
     */
    protected void addScopedProperties(ILanguageDefinition langDef)
            throws TeamRepositoryException {
        // Remove all records in scope property list.
        langDef.getScopedProperties().clear();

        // Add new records to the scoped property list.
        for (IScopedPropertyType property : scopedProperties) {
            boolean notFound = true;

            // Check if the name already exists.
            for (IScopedProperty existingProperty : langDef.getScopedProperties()) {
                if (existingProperty.getName().equals(property.getName())) {
                    // The name already exists.

                    if (Verification.isNonBlank(property.getCondition())
                            && Verification.isNonBlank(existingProperty.getCondition())) {
                        // Both have conditions. Allow duplicate names.
                        continue;
                    }

                    // Reached only when at most one of the pair has a condition. Exactly one means
                    // a conditional and an unconditional value would clash.
                    if (Verification.isNonBlank(property.getCondition())
                            || Verification.isNonBlank(existingProperty.getCondition())) {
                        // At least one does not have a condition.
                        throw new TeamRepositoryException(
                                NLS.bind(
                                        Messages.DUPLICATE_SCOPED_PROPERTY, property.getName()));
                    }

                    // Both are unconditional, so the later element overwrites the earlier one in
                    // place and no new entry is added.
                    notFound = false;

                    // Replace the existing scoped property.
                    existingProperty.setValue(property.getValue());
                    existingProperty.setCondition(property.getCondition());
                    break;
                }

            }

            if (!notFound) {
                // No more check. It already exists.
                continue;
            }

            // Create a new scoped property object.
            IScopedProperty newProp = ModelFactory.eINSTANCE.createScopedProperty();
            newProp.setName(property.getName());
            newProp.setValue(property.getValue());

            newProp.setCondition(property.getCondition());

            langDef.getScopedProperties().add(newProp);
        }
    }

    protected abstract void addDefaultScanner(ILanguageDefinition langDef)
    throws TeamRepositoryException ;

    /**
     * Adds dependency types to the language definition.
     * 
     * @param langDef Language definition object
     * @param repository ITeamRepository object
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    private void addDependencyTypes(ILanguageDefinition langDef, ITeamRepository repository)
            throws IllegalArgumentException,
            TeamRepositoryException {

        // Dependency types are always rebuilt. Subclass defaults apply only when defaultScanner is
        // true and no nested types exist. With defaultScanner false and none nested, the list
        // stays empty.
        List<IDependencyType> types = langDef.getDependencyTypes();
        types.clear();

        if (isDefaultScanner() && dependencyTypes.size() == 0) {
            // Default scanners and no dependency types specified.
            // Create default dependency types.
            log("Use default dependency types.", Project.MSG_VERBOSE); //$NON-NLS-1$
            addDefaultDependencyTypes(langDef, repository);
            return;
        }

        for (DependencyType type : dependencyTypes) {

            String name = type.getName();
            String translators = type.getTranslators();

            log("Dependency type: name=" + name + " translators=" + translators, //$NON-NLS-1$ //$NON-NLS-2$
                Project.MSG_VERBOSE);

            IDependencyType t = ModelFactory.eINSTANCE.createDependencyType();
            t.setName(name);
            // The translators attribute sets the level: absent (null) gives 0, empty gives 1, and
            // a list gives 2 with only the named entries attached.
            if (translators == null) {
                t.setLevel(0);
            }
            else if (translators.length() == 0) {
                t.setLevel(1);
            }
            else {
                t.setLevel(2);

                // Each name is resolved against the translator entries already on the definition.
                // A name not given in the translators attribute is dropped without notice, and the
                // first matching entry wins.
                String[] ts = translators.trim().split(COMMA);
                List<ITranslatorEntry> entries = langDef.getTranslators();
                for (String tr : ts) {
                    // Find the entry object for the name.
                    for (ITranslatorEntry entry : entries) {
                        // Match the kind and value.
                        String kind = entry.getKind();
                        String value = entry.getValue();
                        if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)) { //$NON-NLS-1$
                            // Match the UUID.
                            ITranslator translator = null;
                            // A translator entry holds only a UUID, so its name is found by
                            // looking that UUID up among the known translators.
                            Set<ITranslator> trs =
                                    AbstractInitTask.getInstance().getTranslators();
                            if (trs != null) {
                                for (ITranslator candidate : trs) {
                                    if (value.equals(candidate.getItemId().getUuidValue())) {
                                        translator = candidate;
                                        break;
                                    }
                                }
                            }
                            if (translator != null && translator.getName().equals(tr)) {
                                // Add an entry for this translator entry.
                                addTranslatorEntry(t, entry);
                                break;
                            }
                        }
                        else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable" //$NON-NLS-1$
                                .equals(kind)) {
                            // Match the name.
                            if (value.equals(formatBuildProperty(tr))) {
                                // Add an entry for this translator entry.
                                addTranslatorEntry(t, entry);
                                break;
                            }
                        } // if/else
                    } // for (a ITranslatorEntry object)
                } // for (ts)
            } // if/else (translators)

            types.add(t);
        }
    }

    protected abstract void addDefaultDependencyTypes(ILanguageDefinition langDef,
            ITeamRepository repository) ;

    /**
     * Adds a translator entry from the nested DependencyType element.
     * 
     * @param t IDependencyType object to add TranslatorEntry object to
     * @param entry TranslatorEntry object to add
     */
    private void addTranslatorEntry(IDependencyType t, ITranslatorEntry entry)
    {
        // A new entry is created rather than reusing the definition's object. Only kind and value
        // are copied; condition and step name are not carried onto the dependency type.
        ITranslatorEntry tre = ModelFactory.eINSTANCE.createTranslatorEntry();
        // Copy over the properties.
        tre.setKind(entry.getKind());
        tre.setValue(entry.getValue());

        t.getTranslators().add(tre);
    }

    /**
     * Asbstract call to create a new dynamic task
     * 
     * @param languageDefinitionsDef the ILanguageDefinition
     * @param languageExtensionType the extension task
     * @throws TeamRepositoryException
     */
    protected abstract void addLanguageExtension(
            ILanguageDefinition languageDefinitionsDef,
            ILanguageExtensionType languageExtensionType) throws TeamRepositoryException;

    /**
     * Invokes a dynamic language extension task
     * 
     * @param className the dyanamic task class name
     * @param methodName the method name of the add method
     * @param paramTypes the parameter types of the add method
     * @param args the parameter values of tha add method
     * 
     * @throws TeamRepositoryException
     */
    protected void invokeCreateTask(
            String className,
            String methodName,
            Class<?>[] paramTypes,
            Object[] args) throws TeamRepositoryException {

        Class<?> cls;
        try {
            // Loads className with Class.forName, creates it through a public no-argument
            // constructor, and calls the public method whose parameters match paramTypes exactly.
            cls = Class.forName(className);

            Object thisClass = cls.newInstance();

            Method method = thisClass.getClass().getMethod(
                methodName, paramTypes);
            method.invoke(thisClass, args);

        }
        catch (ClassNotFoundException ex) {
            throw new TeamRepositoryException(NLS.bind(
                Messages.EXTENSION_CLASS_NOT_FOUND, className));
        }
        catch (InvocationTargetException ex) {
            // A failure thrown inside the invoked method is reported by its own message rather
            // than the reflection wrapper.
            Throwable cause = ex.getCause();
            throw new TeamRepositoryException(NLS.bind(
                Messages.EXTENSION_TASK_FAILED, cause.getMessage()));
        }
        catch (Exception ex) {
            // Any other reflection failure, such as a missing method or constructor, is reported
            // with the exception itself.
            throw new TeamRepositoryException(NLS.bind(
                Messages.EXTENSION_TASK_FAILED, ex));
        }

    }

    /**
     * Returns the defaultpatterns field.
     * 
     * @return String defaultpatterns field
     */
    public final String getDefaultpatterns() {
        return fDefaultPatterns;
    }

    /**
     * Returns the language code field.
     * 
     * @return String language code field
     */
    public final String getLanguageCode() {
        return fLanguageCode;
    }

    /**
     * Returns the translators field.
     * 
     * @return String translators field
     */
    public final String getTranslators() {
        return fTranslators;
    }

    /**
     * Returns the conditions field.
     * 
     * @return String conditions field
     */
    public final String getConditions() {
        return fConditions;
    }
    
    /**
     * Sets the stepnames field.
     * 
     * @param stepnames String stepnames field
     */
    public final void setStepnames(String stepnames) {
        fStepnames = stepnames;
    }
    
    /**
     * Returns the stepnames field.
     * 
     * @return String stepnames field
     */
    public final String getStepnames() {
        return fStepnames;
    }

    /**
     * Sets the conditions field.
     * 
     * @param conditions String conditions field
     */
    public final void setConditions(String conditions) {
        fConditions = conditions;
    }

    /**
     * Sets the defaultpatterns field.
     * 
     * @param defaultPatterns String defaultpatterns field
     */
    public final void setDefaultpatterns(String defaultPatterns) {
        fDefaultPatterns = defaultPatterns;
    }

    /**
     * Sets the language code field.
     * 
     * @param languageCode String language code field
     */
    public final void setLanguageCode(String languageCode) {
        fLanguageCode = languageCode;
    }

    /**
     * Sets the translators field.
     * 
     * @param translators String translators field
     */
    public final void setTranslators(String translators) {
        fTranslators = translators;
    }

    /**
     * Returns the defaultScanner field.
     * 
     * @return boolean defaultScanner field
     */
    public boolean isDefaultScanner() {
        return fDefaultScanner;
    }

    /**
     * Sets the defaultScanner field.
     * 
     * @param defaultScanner boolean defaultScanner field
     */
    public void setDefaultScanner(boolean defaultScanner) {
        fDefaultScanner = defaultScanner;
    }

    /**
     * Returns the calculateImpacts field.
     * 
     * @return the calculateImpacts
     */
    public boolean isCalculateImpacts() {
        return fCalculateImpacts;
    }

    /**
     * Sets the calculateImpacts field.
     * 
     * @param calculateImpacts the calculateImpacts to set
     */
    public void setCalculateImpacts(boolean calculateImpacts) {
        fCalculateImpacts = calculateImpacts;
    }
    
    /**
     * Returns the consolidateLogs field.
     * 
     * @return the consolidateLogs
     */
    public boolean isConsolidateLogs() {
        return fConsolidateLogs;
    }

    /**
     * Sets the consolidateLogs field.
     * 
     * @param consolidateLogs the consolidateLogs to set
     */
    public void setConsolidateLogs(boolean consolidateLogs) {
        fConsolidateLogs = consolidateLogs;
    }

}
