/*
 * Ant task base that builds or updates the language definition named by the task and saves it
 * through the shared AbstractInitTask. Ant fills the string and boolean fields from attributes and
 * collects nested elements through the add methods before execute runs. execute looks the name up
 * in this project area and takes a working copy of the match, or of a new subclass-made
 * definition. It copies the simple attributes, then rebuilds translators, scanners, scoped
 * properties and dependency types in that order, applies language extensions and saves. Subclasses
 * supply the new definition, the default scanner and dependency types, and extension handling.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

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
import com.ibm.team.enterprise.systemdefinition.toolkit.types.DependencyType;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ScannerType;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ScopedPropertyType;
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

/**
 * This is the base class of language definition tasks, which provides common functionality. 
 */
public abstract class AbstractLangDefTask extends AbstractSystemDefinitionTask {

    /**
     * The string attributes start non-null, but their setters can still store null, which
     * addTranslators checks for.
     */
    private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$

    private static final int DEFAULT_ARRAY_SIZE = 5;

    private static final String BUILD_PROPERTY_SUFFIX = "}"; //$NON-NLS-1$
    private static final String BUILD_PROPERTY_PREFIX = "${"; //$NON-NLS-1$
    private static final String COMMA = ","; //$NON-NLS-1$

    /**
     * A comma-separated list of translator names; position i in fConditions and fStepnames gives
     * the condition and step name for translator i.
     */
    private String fTranslators = ZERO_LENGTH_STRING;
    private String fConditions = ZERO_LENGTH_STRING;
    private String fStepnames = ZERO_LENGTH_STRING;
    private String fDefaultPatterns = ZERO_LENGTH_STRING;
    private String fLanguageCode = ZERO_LENGTH_STRING;
    /**
     * When this is true, the subclass default scanner is used, and default dependency types apply
     * unless nested dependency types were given.
     */
    private boolean fDefaultScanner = true;
    private boolean fCalculateImpacts = true;
    private boolean fConsolidateLogs;
	
    /**
     * The nested element lists are filled by Ant before execute and read only during execute.
     */
    private final ArrayList<DependencyType> dependencyTypes = new ArrayList<DependencyType>(DEFAULT_ARRAY_SIZE);
    private final ArrayList<ScannerType> scanners = new ArrayList<ScannerType>(DEFAULT_ARRAY_SIZE);
    private final ArrayList<ScopedPropertyType> scopedProperties = new ArrayList<ScopedPropertyType>(DEFAULT_ARRAY_SIZE);
    protected final List<ILanguageExtensionType> languageExtensionTypes = new ArrayList<ILanguageExtensionType>();

	/**
	 * Ant's typed add hook for language plugin elements; each one is later handed to
	 * addLanguageExtension in insertion order.
	 */
	public final void add(ILanguageExtensionType languageExtensionType) throws TeamRepositoryException {
        languageExtensionTypes.add(languageExtensionType);
    }

    public final void addDependencyType(DependencyType dependencyType) {
        dependencyTypes.add(dependencyType);
    }

    public final void addScanner(ScannerType scanner) {
        scanners.add(scanner);
    }

    public final void addScopedProperty(ScopedPropertyType property) {
        scopedProperties.add(property);
    }

    private void addTranslators(ILanguageDefinition langDef) throws IllegalArgumentException, TeamRepositoryException {

        // If no language definition, or no translators set, do nothing.
        if (langDef == null)
            return;

        List<ITranslatorEntry> translatorList = langDef.getTranslators();
        // A blank or absent translators attribute returns before the clear, so existing translator
        // entries are kept, unlike scanners and dependency types, which are always cleared.
        if (translatorList == null || fTranslators == null || fTranslators.trim().length() == 0)
            return;

        // The list is cleared so a reused definition ends up with exactly the listed translators,
        // in the listed order.
        translatorList.clear();
        String[] ts = fTranslators.trim().split(COMMA);
        String[] cs = new String[0]; //initialize to be empty array for no condition case
        String[] ss = new String[0]; //initialize to be empty array for no step name case
        if(fConditions != null)
            cs = fConditions.trim().split(COMMA);
        if(fStepnames != null)
            ss = fStepnames.trim().split(COMMA);
        // Lists are paired by position, so shorter condition or step-name lists leave null for the
        // rest; for example translators "A,B" with conditions "c1" gives A with c1 and B with no
        // condition.
        for (int i = 0; i < ts.length; i++) {
            String t = ts[i];
            String c = null;
            String s = null;
            if(cs != null && cs.length > i)
                c = cs[i];
            if(ss != null && ss.length > i)
                s = ss[i];
            log("translator="+t, Project.MSG_DEBUG); //$NON-NLS-1$
            Set<ITranslator> translators = AbstractInitTask.getInstance().getTranslators();
            boolean found = false;
            if (translators != null) {
                for (ITranslator translator : translators) {
                    // Only an exact name match counts; the entry stores the translator's UUID
                    // rather than its name.
                    if (translator.getName().equals(t)) {
                        found = true;
                        log("translator="+t+" is a translator.", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
                        ITranslatorEntry entry = ModelFactory.eINSTANCE.createTranslatorEntry();
                        // addDependencyTypes branches on these two kind strings, so they must stay
                        // in step with it.
                        entry.setKind("com.ibm.team.enterprise.systemdefinition.entry.translator"); //$NON-NLS-1$
                        entry.setValue(translator.getItemId().getUuidValue());
                        entry.setCondition(c);
                        entry.setStepName(s);
                        translatorList.add(entry);
                        break;
                    }
                }
            }
            // Any name that is not a known translator is stored as a build property reference
            // instead of failing.
            if (!found) {
                log("translator="+t+" is a build property.", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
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
     * Wraps a name as an Ant-style property reference, for example "MYTRAN" becomes "${MYTRAN}";
     * addDependencyTypes rebuilds the same form to match entries.
     */
    private String formatBuildProperty(String t) {
        return new StringBuffer(BUILD_PROPERTY_PREFIX).append(t).append(BUILD_PROPERTY_SUFFIX).toString();
    }

    /**
     * Create the ILanguageDefinition that the subclass wants to be created.  Should not do a
     * save.  The actual "createTask" will fill in attributes from ant tags, etc. and then
     * persist the ILanguageDefinition to the repository.
     * @return a new ILanguageDefinition
     */
    protected abstract ILanguageDefinition createLanguageDefinition();

    /* (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() {
	    log(NLS.bind(Messages.CREATE_LANG_DEF, getName()));
	    // The handle serves both as the project area set on the definition and, through its
	    // origin, as the repository passed to the dependency-type defaults.
	    IProjectAreaHandle projectAreaHandle = AbstractInitTask.getInstance().getProjectAreaHandle();
        try {
	        // find if we are to use an existing language definition or to create a new one.
	        // 1. if a language definition with this name is found in this project area, use it
	        // 2. else, create a new one.
	        // If ignoreDuplicateException is true and the name exists elsewhere, log a message and skip saving.
            ILanguageDefinition existingLangDef = null;
            // Only this project area is searched here, and the first definition with the same name
            // wins.
            Set<ILanguageDefinition> langDefs = AbstractInitTask.getInstance().getLanguageDefinitionsInThisProjectArea();
            if (langDefs != null) {
                for (ILanguageDefinition def : langDefs) {
                    if (getName().equals(def.getName())) {
                        existingLangDef = def;
                        break;
                    }
                }
            }
            
            boolean found = existingLangDef != null;
            ILanguageDefinition langDef;
            if (found) {
                log(NLS.bind(Messages.SAME_LANG_DEF_FOUND_IN_THIS_PROJECT_AREA, getName()),
                        Project.MSG_INFO);
                // New items are refreshed to get the most recent copy.
                if (existingLangDef.isNewItem()) {
                    existingLangDef = (ILanguageDefinition)AbstractInitTask.getInstance()
                                .refreshCachedCopy(existingLangDef);
                }
                // All edits go to this working copy; the cached item is untouched until
                // saveLanguageDefinition runs.
                langDef = (ILanguageDefinition)existingLangDef.getWorkingCopy();
            } else {
                langDef = (ILanguageDefinition)createLanguageDefinition().getWorkingCopy();
                // Only a new definition is named; a found one already has this name.
                langDef.setName(getName());
            }
            langDef.setDescription(getDescription());
            langDef.setNonImpacting(isNonImpacting());
            langDef.setCalculateImpacts(isCalculateImpacts());
            langDef.setConsolidateLogs(isConsolidateLogs());
            langDef.setProjectArea(projectAreaHandle);
            
            langDef.getDefaultPatterns().clear();
            // Default patterns are replaced, not merged, by the comma-separated attribute split
            // into string helpers.
            langDef.getDefaultPatterns().addAll(SystemDefinitionUtil.splitStringHelper(getDefaultpatterns(), COMMA));
            langDef.setLanguageCode(getLanguageCode());
            
            // must be done before the dependency types, which refer to the translators
            addTranslators(langDef);
            
            addScanners(langDef);
            
            addScopedProperties(langDef);
            
            // The origin of the handle is cast to ITeamRepository for the subclass defaults.
            ITeamRepository repository = (ITeamRepository)projectAreaHandle.getOrigin();
            addDependencyTypes(langDef, repository);
            
            // skip a duplicate from another project area when duplicates are ignored
            if (!found && AbstractInitTask.getInstance().isIgnoreDuplicateItemException()) {
                // Since the name was not found in this project area, any match in this wider set
                // counts as a duplicate elsewhere; returning here drops the working copy built
                // above without saving it.
                langDefs = AbstractInitTask.getInstance().getLanguageDefinitions();
                for (ILanguageDefinition def : langDefs) {
                    if (def.getName().equals(getName())) {
                        log(NLS.bind(Messages.SAME_LANG_DEF_FOUND, getName()),
                            Project.MSG_INFO);
                        return;
                    }
                }
            }
            
            // This is for language plugin task attributes and elements:
            for (ILanguageExtensionType languageExtensionType : languageExtensionTypes) {
                if (languageExtensionType instanceof ILanguageExtensionType) {
                    addLanguageExtension(langDef, languageExtensionType);
                }
            }
    
            // The save happens only after every section has been rebuilt, so a failure in any
            // earlier step leaves the repository unchanged.
            AbstractInitTask.getInstance().saveLanguageDefinition(langDef);
        } catch (Exception e) {
            // Any error fails the build
            e.printStackTrace();
            // The stack trace is printed first, then the error is wrapped so Ant fails the build.
            throw new BuildException(e);
        }
    }

    /**
     * The scanner list is always cleared; when defaultScanner is true, nested scanner elements are
     * ignored. Otherwise they are added with repeated names skipped.
     */
    private void addScanners(ILanguageDefinition langDef) throws TeamRepositoryException {

        List<IStringHelper> sourceCodeDataScanners = langDef.getSourceCodeDataScanners();
        sourceCodeDataScanners.clear();
        
        if (!isDefaultScanner()) {
            for (ScannerType scanner : scanners){
                String name = scanner.getName();
                if (!SystemDefinitionUtil.contains(sourceCodeDataScanners, name)) {
                    IStringHelper helper = ModelFactory.eINSTANCE.createStringHelper();
                    helper.setValue(name);
                    sourceCodeDataScanners.add(helper);
                }
            }
        } else {
            addDefaultScanner(langDef);
        }
    }

    /**
     * The list is cleared first, so each new property is compared only with properties added
     * earlier in this same call. For example, two "X" properties without conditions, with values 1
     * then 2, leave a single X=2, while two conditioned "X" entries are both kept.
     */
    protected void addScopedProperties(ILanguageDefinition langDef) throws TeamRepositoryException {
        langDef.getScopedProperties().clear();
        for (IScopedPropertyType property : scopedProperties) {

            boolean notFound = true;
            for (IScopedProperty existingProperty : langDef.getScopedProperties()) {
                if (existingProperty.getName().equals(property.getName())) {
                    
                    // If both conditions are set, duplicate is okay
                    // If neither condition is set, overwrite value
                    // If one condition is set but not the other, that is illegal
                    
                    boolean newHasCondition = Verification.isNonBlank(property.getCondition());
                    boolean oldHasCondition = Verification.isNonBlank(existingProperty.getCondition());
                    if (newHasCondition && oldHasCondition) {
                        // The search moves on to later properties; notFound stays true, so the
                        // conditioned property is appended as a separate entry.
                        continue;
                    } else if (newHasCondition || oldHasCondition) {
                        throw new TeamRepositoryException(NLS.bind(
                                Messages.DUPLICATE_SCOPED_PROPERTY, property.getName()));
                    } else {
                        notFound = false;
                        existingProperty.setValue(property.getValue());
                        existingProperty.setCondition(property.getCondition());
                        break;
                    }
                }
            }
            if (notFound) {
                IScopedProperty newProp = ModelFactory.eINSTANCE.createScopedProperty();
                newProp.setName(property.getName());
                newProp.setValue(property.getValue());
                newProp.setCondition(property.getCondition());
                langDef.getScopedProperties().add(newProp);
            }
        }
    }

    protected abstract void addDefaultScanner(ILanguageDefinition langDef) throws TeamRepositoryException;

    /**
     * Each nested dependency type gets a level from its translators attribute: absent gives 0,
     * empty gives 1, and non-empty gives 2 with matching translator entries. Defaults apply only
     * when defaultScanner is true and no nested types exist.
     */
    private void addDependencyTypes(ILanguageDefinition langDef, ITeamRepository repository) throws IllegalArgumentException, TeamRepositoryException {

        List<IDependencyType> types = langDef.getDependencyTypes();
        types.clear();
        
        if (!isDefaultScanner() || dependencyTypes.size() != 0) {
            for (DependencyType type : dependencyTypes) {
                String name = type.getName();
                String translators = type.getTranslators();
                log("Dependency type: name="+name+" translators="+translators, Project.MSG_VERBOSE); //$NON-NLS-1$ //$NON-NLS-2$
                IDependencyType t = ModelFactory.eINSTANCE.createDependencyType();
                t.setName(name);
                if (translators == null) {
                    t.setLevel(0);
                } else if (translators.length() != 0) {
                    t.setLevel(2);
                    // Each listed name is matched against the entries addTranslators built, so
                    // translators must be added first. Translator entries are matched by resolving
                    // their UUID back to a name, build-property entries by their "${name}" form.
                    // Only the first match per name is copied, and a name with no match adds
                    // nothing.
                    String[] ts = translators.trim().split(COMMA);
                    List<ITranslatorEntry> entries = langDef.getTranslators();
                    for (String tr : ts) {
                        for (ITranslatorEntry entry : entries) {
                            String kind = entry.getKind();
                            String value = entry.getValue();
                            if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)) { //$NON-NLS-1$
                                ITranslator translator = null;
                                Set<ITranslator> trs = AbstractInitTask.getInstance().getTranslators();
                                if (translators != null) {
                                    for (ITranslator tr1 : trs) {
                                        if (value.equals(tr1.getItemId().getUuidValue())) {
                                            translator = tr1;
                                            break;
                                        }
                                    }
                                }
                                if (translator == null)
                                    continue;
                                if (translator.getName().equals(tr)) {
                                    addTranslatorEntry(t, entry);
                                    break;
                                }
                            } else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)) { //$NON-NLS-1$
                                if (value.equals(formatBuildProperty(tr))) {
                                    addTranslatorEntry(t, entry);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // An empty translators attribute gives level 1 with no translator entries
                    // attached.
                    t.setLevel(1);
                }
                types.add(t);
            }
        } else {
            log("Use default dependency types.", Project.MSG_VERBOSE); //$NON-NLS-1$
            addDefaultDependencyTypes(langDef, repository);
        }
    }

    protected abstract void addDefaultDependencyTypes(ILanguageDefinition langDef, ITeamRepository repository);

    /**
     * Makes a fresh entry holding only the kind and value, so the dependency type does not share
     * the language definition's entry and carries no condition or step name.
     */
    private void addTranslatorEntry(IDependencyType t, ITranslatorEntry entry) {
        ITranslatorEntry tre = ModelFactory.eINSTANCE.createTranslatorEntry();
        tre.setKind(entry.getKind());
        tre.setValue(entry.getValue());
        t.getTranslators().add(tre);
    }

    /**
     * Add a specific language definition extension to a language definition.  The implementation handles setting the
     * attributes/elements; the caller subsequently does the save.
     * @param langDef the language definition to extend
     * @param languageExtensionType the extension to add
     */
    protected abstract void addLanguageExtension(ILanguageDefinition langDef,
            ILanguageExtensionType languageExtensionType) throws TeamRepositoryException;

    // Instantiates the named class reflectively and invokes the given method on the new instance
    protected void invokeCreateTask(final String className, final String methodName, final Class<?>[] paramTypes, final Object[] args) throws TeamRepositoryException {
        // Needs a public no-argument constructor and a public method with exactly these parameter
        // types. Every failure is rethrown as TeamRepositoryException, with an invocation failure
        // reported through its cause's message.
        try {
            Class<?> cls =Class.forName(className);
            Object thisClass = cls.newInstance();
            Method method=  thisClass.getClass().getMethod(methodName, paramTypes);
            method.invoke(thisClass, args);
        } catch (ClassNotFoundException ex){      
            // Thrown from Class.forName()
            throw new TeamRepositoryException(NLS.bind(Messages.EXTENSION_CLASS_NOT_FOUND, className));
        } catch (InvocationTargetException ex) {
            // Thrown from executing the underlying task method.
            Throwable cause = ex.getCause();
            throw new TeamRepositoryException(NLS.bind(Messages.EXTENSION_TASK_FAILED, cause.getMessage()));
        } catch (Exception ex) {           
            // Thrown from instantiating the class, loading the method or invoking it
            throw new TeamRepositoryException(NLS.bind(Messages.EXTENSION_TASK_FAILED, ex));
        }
    }
  
    public final String getDefaultpatterns() {
        return fDefaultPatterns;
    }

    public final String getLanguageCode() {
        return fLanguageCode;
    }

    public final String getTranslators() {
        return fTranslators;
    }

    public final String getConditions() {
        return fConditions;
    }

    public final void setStepnames(String stepnames) {
        this.fStepnames = stepnames;
    }

    public final String getStepnames() {
        return fStepnames;
    }

    public final void setConditions(String conditions) {
        this.fConditions = conditions;
    }

    /**
     * Ant derives attribute names from setter names, so this setter and its peers map to the
     * attributes defaultpatterns, languagecode, translators, conditions and stepnames.
     */
    public final void setDefaultpatterns(String defaultPatterns) {
        this.fDefaultPatterns = defaultPatterns;
    }

    public final void setLanguageCode(String languageCode) {
        this.fLanguageCode = languageCode;
    }

    public final void setTranslators(String translators) {
        this.fTranslators = translators;
    }

    public boolean isDefaultScanner() {
        return fDefaultScanner;
    }

    /**
     * Setting this to false makes nested scanner elements take effect and turns off default
     * dependency types even when none are nested.
     */
    public void setDefaultScanner(boolean defaultScanner) {
        this.fDefaultScanner = defaultScanner;
    }

    public boolean isCalculateImpacts() {
        return fCalculateImpacts;
    }

    public void setCalculateImpacts(boolean calculateImpacts) {
        fCalculateImpacts = calculateImpacts;
    }

    public boolean isConsolidateLogs() {
        return this.fConsolidateLogs;
    }

    public void setConsolidateLogs(boolean consolidateLogs) {
        this.fConsolidateLogs = consolidateLogs;
    }
}
