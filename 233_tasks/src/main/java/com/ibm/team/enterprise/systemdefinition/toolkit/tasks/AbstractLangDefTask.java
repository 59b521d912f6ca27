/*
 * Creates or updates a named language definition from Ant task attributes and nested elements,
 * then saves it through the shared init task instance. execute looks for a definition with the
 * task's name in the current project area. It reuses that definition or asks the subclass for a
 * new one, copies the simple fields onto it, then rebuilds its translators, scanners and
 * dependency types in that order. Dependency types come after translators because their chosen
 * translators are matched against the entries already placed on the definition. Subclasses supply
 * the new definition and the default scanners and dependency types.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.SystemDefinitionFactory;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.DependencyType;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ScannerType;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * Base class for language definition Ant tasks
 */
public abstract class AbstractLangDefTask extends AbstractSystemDefinitionTask {

	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	private static final int DEFAULT_ARRAY_SIZE = 5;
	private static final String BUILD_PROPERTY_SUFFIX = "}"; //$NON-NLS-1$
	private static final String BUILD_PROPERTY_PREFIX = "${"; //$NON-NLS-1$
	private static final String COMMA = ","; //$NON-NLS-1$

	/**
	 * Comma-separated translator names; when empty, addTranslators returns before clearing, so an
	 * existing definition keeps its current translator entries.
	 */
	private String fTranslators = ZERO_LENGTH_STRING;
	private String fDefaultPatterns = ZERO_LENGTH_STRING;
	private String fLanguageCode = ZERO_LENGTH_STRING;
	/**
	 * When true, the nested scanner and dependency-type elements are ignored and the subclass
	 * defaults are applied to both lists.
	 */
	private boolean fDefaultScanner = true;
	
	/**
	 * Filled by Ant through addDependencyType, one entry per nested element, and read only when
	 * the default-scanner flag is false.
	 */
	private ArrayList<DependencyType> dependencyTypes = new ArrayList<DependencyType>(DEFAULT_ARRAY_SIZE);
	private ArrayList<ScannerType> scanners = new ArrayList<ScannerType>(DEFAULT_ARRAY_SIZE);


	public final void addDependencyType(DependencyType dependencyType) {
		dependencyTypes.add(dependencyType);
	}
	
	public final void addScanner(ScannerType scanner) {
		scanners.add(scanner);
	}	

	/**
	 * Replaces the definition's translator entries with one entry per comma-separated name. A name
	 * equal to a known translator's name becomes a translator entry holding that translator's
	 * UUID; any other name becomes a substitution-variable entry. Example: "ASM,HLQ" with a
	 * translator named ASM gives a translator entry for ASM's UUID and a substitution entry
	 * "${HLQ}". Split pieces are not trimmed, so in "ASM, HLQ" the second name is " HLQ".
	 */
	private void addTranslators(ILanguageDefinition langDef) throws IllegalArgumentException, TeamRepositoryException {

		if (langDef == null) {
			return;
		}
		List translatorList = langDef.getTranslators();
		
		// The clear below runs only after this check, which is what keeps the existing entries
		// when no translators are given.
		if(translatorList == null || fTranslators == null || fTranslators.trim().length() == 0){
			return;
		}

		translatorList.clear();
		
		String[] ts = fTranslators.trim().split(COMMA);
		for (String t : ts) {
			log("translator=" + t, Project.MSG_DEBUG); //$NON-NLS-1$
			  // Find if the translator is a translator definition or not
			Set<ITranslator> translators = AbstractInitTask.getInstance().getTranslators();
			boolean found = false;
			if (translators != null) {
				for (ITranslator translator : translators) {
					String name = translator.getName();
					if (name.equals(t)) {
						found = true;
						log("translator=" + t + " is a translator.", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
						
						ITranslatorEntry entry = SystemDefinitionFactory.createTranslatorEntry();
						entry.setKind("com.ibm.team.enterprise.systemdefinition.entry.translator"); //$NON-NLS-1$
						entry.setValue(translator.getUuid());
						translatorList.add(entry);
						
						break;
					}
				}
			}
			
			// Any name that matches no translator, including a misspelled translator name, is
			// stored as a build property reference.
			if (!found) {
				// A build property
				log("translator=" + t + " is a build property.", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
				
				ITranslatorEntry entry = SystemDefinitionFactory.createTranslatorEntry();
				entry.setKind("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable"); //$NON-NLS-1$
				entry.setValue(formatBuildProperty(t));
				translatorList.add(entry);	
			}	
		}
	}

	/**
	 * @param t the build property name
	 * @return the build property reference in the form ${t}
	 */
	private String formatBuildProperty(String t) {
		// Example: "HLQ" becomes "${HLQ}". addDependencyTypes builds the same form to match
		// substitution entries, so both must stay in step.
		return new StringBuffer(BUILD_PROPERTY_PREFIX).append(t).append(BUILD_PROPERTY_SUFFIX).toString();
	}
	
	/**
	 * Called only when no definition with the task's name exists in the current project area;
	 * execute then sets the name.
	 */
	protected abstract ILanguageDefinition createLanguageDefinition();

	/**
	 * Creates or updates a {@link ILanguageDefinition} and saves it.
	 */
	public void execute() {

		log(NLS.bind(Messages.CREATE_LANG_DEF , getName()));

		IProjectAreaHandle projectAreaHandle = AbstractInitTask.getInstance().getProjectAreaHandle();

		try {			
			ILanguageDefinition existingLangDef = null;
			// Only this project area is searched, with an exact name match, to decide between
			// update and create.
			Set<ILanguageDefinition> langDefs = AbstractInitTask.getInstance().getLanguageDefinitionsInThisProjectArea();
			if (langDefs != null) {
				for (ILanguageDefinition def : langDefs) {
					if (this.getName().equals(def.getName())) {
						existingLangDef = def;
						break;
					}
				}
			}

			boolean found = existingLangDef != null;
			final ILanguageDefinition langDef;
			if (found) {
				log(NLS.bind(Messages.SAME_LANG_DEF_FOUND_IN_THIS_PROJECT_AREA, getName()), Project.MSG_WARN);
				langDef = existingLangDef;
			} else {	
				
				langDef = createLanguageDefinition();
					
				langDef.setName(getName());				
			}
			
			// These fields are overwritten on existing definitions as well as new ones.
			langDef.setDescription(getDescription());
			langDef.setNonImpacting(isNonImpacting());		
			langDef.setProjectAreaUuid(projectAreaHandle.getItemId().getUuidValue());			
			 
			langDef.setDefaultPatterns(getDefaultpatterns());
			langDef.setLanguageCode(getLanguageCode());
						
			// Must run before addDependencyTypes, which copies entries from the translator list
			// built here.
			addTranslators(langDef);		
			addScanners(langDef);	
			
					
			// The repository is taken from the project area handle and is used only by the
			// subclass default dependency types.
			ITeamRepository repository = (ITeamRepository) (projectAreaHandle).getOrigin();

			addDependencyTypes(langDef, repository);
			
			// For a new definition, when the init task is set to ignore duplicate items, a
			// definition with the same name in the set from getLanguageDefinitions blocks the save
			// with a warning. An existing definition in this project area is saved in every case.
			if (!found && AbstractInitTask.getInstance().isIgnoreDuplicateItemException()) { // skip saving if a definition with this name exists in another project area
				boolean same = false;
				langDefs = AbstractInitTask.getInstance().getLanguageDefinitions();
				for (ILanguageDefinition def : langDefs) {
					if (def.getName().equals(getName())) {
						log(NLS.bind(Messages.SAME_LANG_DEF_FOUND , getName()), Project.MSG_WARN);
						same = true;
						break;
					}
				}
				if (!same) {
					AbstractInitTask.getInstance().saveLanguageDefinition(langDef);
				}
			} else {
				AbstractInitTask.getInstance().saveLanguageDefinition(langDef);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException(e);
		}

	}

	/**
	 * The scanner list is cleared first. When the default-scanner flag is false, the nested
	 * scanner names are added in declaration order and repeated names are kept once.
	 */
	private void addScanners(ILanguageDefinition langDef) throws TeamRepositoryException {
		List<String> sourceCodeDataScanners = langDef.getSourceCodeDataScanners();
		sourceCodeDataScanners.clear();
		
		if(!isDefaultScanner()) {	
			for(ScannerType scanner : scanners) {
				String name = scanner.getName();
				if(!sourceCodeDataScanners.contains(name)){
					sourceCodeDataScanners.add(name);
				}
				
			}
		}else{//Use the default scanners of this language type
		
			addDefaultScanner(langDef);
		}
			
	}
	
	protected abstract void addDefaultScanner(ILanguageDefinition langDef) throws TeamRepositoryException;
	

	/**
	 * Clears and rebuilds the dependency types. The level comes from each type's translators
	 * attribute: null gives 0, empty gives 1, and anything else gives 2, with copies of the
	 * definition's matching translator entries. Example: translators="ASM" adds a copy of the ASM
	 * entry only if addTranslators placed one on the definition; names with no matching entry are
	 * dropped without a message.
	 */
	private void addDependencyTypes(final ILanguageDefinition langDef, ITeamRepository repository) throws IllegalArgumentException, TeamRepositoryException {
		List<IDependencyType> types = langDef.getDependencyTypes();
		
		types.clear();

		if (!isDefaultScanner()) {
			for (DependencyType type : dependencyTypes) {
				String name = type.getName();
				String translators = type.getTranslators();
				log("Dependency type: name=" + name +" translators=" + translators, Project.MSG_VERBOSE); //$NON-NLS-1$ //$NON-NLS-2$

				IDependencyType t = SystemDefinitionFactory.createDependencyType();
				t.setName(name);
				// Level: 0 = none, 1 = inherit, 2 = chosen translators
				if (translators == null) {
					t.setLevel(0);
				} else if (translators.length() == 0) {
					t.setLevel(1);
				} else {
					t.setLevel(2);

					// As in addTranslators, split pieces keep surrounding spaces, so they must
					// match names exactly.
					String[] ts = translators.trim().split(COMMA);
					List<ITranslatorEntry> entries = langDef.getTranslators();
					for (String tr : ts) {
						for (ITranslatorEntry entry : entries) {
							String kind = entry.getKind();
							String value = entry.getValue();
							if ("com.ibm.team.enterprise.systemdefinition.entry.translator".equals(kind)) { //$NON-NLS-1$

								/**
								 * To find the translator
								 */
								ITranslator translator = null;
								// A translator entry stores only a UUID, so the translator's name
								// is found by scanning the known translators for that UUID.
								Set<ITranslator> trs = AbstractInitTask.getInstance().getTranslators();
								if ((translators != null)) {
									for (ITranslator tr1 : trs) {
										if (value.equals(tr1.getUuid())) {
											translator = tr1;
											break;
										}
									}
								}
								// An entry whose UUID matches no known translator cannot be
								// compared by name and is skipped.
								if (translator == null)
									continue;
								if (translator.getName().equals(tr)) {
									addTranslatorEntry(t, entry);
									// Only the first matching entry is copied for each listed
									// name.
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
	 * Adds a new entry with the same kind and value to the dependency type instead of sharing the
	 * definition's entry object.
	 */
	private void addTranslatorEntry(IDependencyType t, ITranslatorEntry entry) {
		ITranslatorEntry tre = SystemDefinitionFactory.createTranslatorEntry();
		tre.setKind(entry.getKind());
		tre.setValue(entry.getValue());

		t.getTranslators().add(tre);
	}

	/**
	 * @return the Default patterns
	 */
	public final String getDefaultpatterns() {
		return fDefaultPatterns;
	}

	public final String getLanguageCode() {
		return fLanguageCode;
	}

	/**
	 * @return the comma-separated translators
	 */
	public final String getTranslators() {
		return fTranslators;
	}

	/**
	 * @param defaultPatterns the default patterns.
	 */
	public final void setDefaultpatterns(String defaultPatterns) {
		this.fDefaultPatterns = defaultPatterns;
	}
	
	public final void setLanguageCode(String languageCode) {
		this.fLanguageCode = languageCode;
	}

	/**
	 * @param translators the comma-separated translators.
	 */
	public final void setTranslators(String translators) {
		this.fTranslators = translators;
	}
	
	/**
	 * This one flag controls both addScanners and addDependencyTypes.
	 */
	public boolean isDefaultScanner() {
		return fDefaultScanner;
	}

	public void setDefaultScanner(boolean defaultScanner) {
		this.fDefaultScanner = defaultScanner;
	}
}
