/*
 * Writes the IBM i system definitions held by the shared InitTask into an Ant build file, one
 * namespaced ld: element per item. execute builds the DOM and fills four targets in a fixed order:
 * resource definitions, search paths, translators, then language definitions, and finally prints
 * the document. Each kind is read either globally or from the current project area, depending on
 * isGlobal, and sorted by name. Items are stored by UUID, so translators and search paths turn the
 * UUIDs they reference back into names. addPlatformDependentTargets must run before the add
 * methods, because they append to the two target fields it sets.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiCommand;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiTranslator;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.util.SearchPathUtils;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractExportTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exports IBMi system definition elements to an XML file.
 * 
 * The default targets are "resdefs,searchpaths,translators,langdefs".
 */
public class ExportTask extends AbstractExportTask {

	// Constants for creating the XML
	private static final String BUILD_PROPERTY_SUFFIX = "}"; //$NON-NLS-1$

	/**
	 * Together with BUILD_PROPERTY_SUFFIX this marks a value of the form "${name}", which
	 * isValidBuildProperty detects and getBuildPropertyName strips.
	 */
	private static final String BUILD_PROPERTY_PREFIX = "${"; //$NON-NLS-1$

	private static final String OUTPUT_NAME_ATTR = "outputName";

	private static final String OUTPUT_NAME_KIND_ATTR = "outputNameKind";

	private static final String VALUE_ATTR = "value";

	private static final String OUTPUT_TYPE_ATTR = "outputtype";

	private static final String PATH = "path";

	private static final String SEARCH_PATH_ATTR = "searchpath";

	private static final String INTROSPECTION_ATTR = "introspection";

	private static final String COMMANDIFOBJECTEXISTS_ATTR = "commandifobjectexists";

	private static final String COMMANDIFOBJECTDOESNTEXIST_ATTR = "commandifobjectdoesntexist";

	private static final String NONIMPACTING_ATTR = "nonImpacting";

	private static final String TRANSLATOR = "translator";

	private static final String DESCRIPTION_ATTR = "description";

	private static final String NAME_ATTR = "name";

	/**
	 * Every element this class creates gets this prefix, bound to LD_NS.
	 */
	private static final String LD_PREFIX = "ld";

	/**
	 * Namespace of every element built here, and also the value getNamespace returns.
	 */
	private static final String LD_NS = "antlib:com.ibm.team.enterprise.ibmi.systemdefinition.toolkit";
	
	private static final String RESDEFS = "resdefs";
	
	private static final String SEARCHPATHS = "searchpaths";
	
	private static final String RESDEF = "resdef";

	private static final String RESOURCENAME = "resourcename";

	private static final String USAGETYPE = "usagetype";

	private static final String SEARCHPATH = "searchpath";

	/* Attributes naming the RDs of a SP */
	private static final String RESOURCEDEFINITIONS_ATTR = "resourcedefinitions";

	/**
	 * This and OBJECT_LIBRARY_ATTR hold resource definition names, resolved from the UUIDs stored
	 * in the search path properties.
	 */
	private static final String SOURCE_LIBRARY_ATTR = "sourcelibrary";

	private static final String OBJECT_LIBRARY_ATTR = "objectlibrary";

	private static final String COMMA = ",";
	
	/**
	 * Start value for the comma-joined list of names, and the value written when a library UUID is
	 * blank.
	 */
	private static final String ZERO_LENGTH_STRING = "";
	
	/**
	 * Targets run by default. Each entry matches a target name set on the project element.
	 */
	private static final String RESDEFS_SEARCHPATHS_TRANSLATORS_LANGDEFS = "resdefs,searchpaths,translators,langdefs";
	
	/**
	 * Stays null until addPlatformDependentTargets runs. addResourceDefinitions appends to it.
	 */
	private Element resdefsTarget;
	
	/**
	 * Stays null until addPlatformDependentTargets runs. addSearchPaths appends to it.
	 */
	private Element searchpathsTarget;
	
	/**
	 * Resource definitions are added before search paths so both targets are filled before
	 * translators and language definitions. Only the three caught exception types are wrapped. Any
	 * other runtime exception reaches Ant unchanged.
	 */
	@Override
	public void execute() {

		checkOutputFile();
		
		try {
			createDocument();
			
			addResourceDefinitions();
			
			addSearchPaths();
	
			addTranslators();
	
			addLanguageDefinitions();
	
			printDocument();
		} catch (ParserConfigurationException e) {
			throw new BuildException(e);
		} catch (IllegalArgumentException e) {
			throw new BuildException(e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Creates the resdefs and searchpaths targets, appends them to the project element and keeps
	 * them in fields so the add methods can fill them later.
	 */
	@Override
	protected void addPlatformDependentTargets(Element projectElement) {
		resdefsTarget = getTargetElement();
		resdefsTarget.setAttribute(NAME_ATTR, RESDEFS);
		resdefsTarget.setAttribute(DESCRIPTION_ATTR, Messages.CREATE_RES_DEFS_DESCRIPTION);
		projectElement.appendChild(resdefsTarget);

		searchpathsTarget = getTargetElement();
		searchpathsTarget.setAttribute(NAME_ATTR, SEARCHPATHS);
		searchpathsTarget.setAttribute(DESCRIPTION_ATTR, Messages.CREATE_SEARCH_PATHS_DESCRIPTION);
		projectElement.appendChild(searchpathsTarget);
	}
	
	@Override
	protected String getDefaultTargets() {
		return RESDEFS_SEARCHPATHS_TRANSLATORS_LANGDEFS;
	}
	
	@Override
	protected String getNamespace() {
		return LD_NS;
	}
	
	/**
	 * With isGlobal set, every translator is exported. Otherwise only those in this project area
	 * are. A null or empty set adds nothing.
	 */
	@Override
	protected void addTranslators() throws IllegalArgumentException, TeamRepositoryException {
		
		// get the translators
		Set<ITranslator> translatorSet = isGlobal() ? InitTask.getInstance().getTranslators() : 
			InitTask.getInstance().getTranslatorsInThisProjectArea();
			
		ITranslator[] sortedTranslators = null;
			
		// sort list and add tasks
		if (translatorSet != null && translatorSet.size()>0) {
			ITranslator [] translators = new ITranslator[translatorSet.size()];
			translatorSet.toArray(translators);
			// Names are compared with String.compareTo, so the order is case-sensitive: "B" comes
			// before "a".
			Arrays.sort(translators, 0, translators.length, new Comparator<ITranslator>() {
				@Override
				public int compare(ITranslator t0, ITranslator t1) {
					return t0.getName().compareTo(t1.getName());
				}				
			});
			
			sortedTranslators = translators;
	
			// Each translator is cast to IIBMiTranslator, so the set is expected to hold only IBM
			// i translators.
			for (ITranslator translator:sortedTranslators) {
				log(NLS.bind(Messages.TRANSLATOR_FOUND, translator.getName()), Project.MSG_INFO);
				// add the translator tasks to the translators target
				getTranslatorsTarget().appendChild(getTranslatorTask((IIBMiTranslator)translator));
			}
		}		
	}	

	/**
	 * Builds one ld:translator element. Description, nonImpacting, introspection, both commands
	 * and searchpath are written only when present, non-empty or true. outputType is always
	 * written.
	 */
	protected Element getTranslatorTask(ITranslator translator)
			throws IllegalArgumentException, TeamRepositoryException {

		Document document = getDocument();
		Element element = document.createElementNS(LD_NS, TRANSLATOR);
		element.setPrefix(LD_PREFIX);

		// name
		element.setAttribute(NAME_ATTR, translator.getName());
		// description (optional)
		String text = translator.getDescription();
		if (text != null && text.length() > 0) {
			element.setAttribute(DESCRIPTION_ATTR, text);
		}
		// nonImpacting (optional)
		boolean nonImpacting = translator.isNonImpacting();
		if (nonImpacting) {
			element.setAttribute(NONIMPACTING_ATTR, Boolean.TRUE.toString());
		}
		// introspection (optional)
		boolean needsIntrospection = ((IIBMiTranslator)translator).isIntrospection();
		if (needsIntrospection) {
			element.setAttribute(INTROSPECTION_ATTR, Boolean.TRUE.toString());
		}
		// commandIfObjectExists (optional)
		IIBMiCommand command = ((IIBMiTranslator)translator).getCommandIfObjectExists();
		if (command != null) {
			text = command.getCommand();
			if (text != null && text.length() > 0) {
				element.setAttribute(COMMANDIFOBJECTEXISTS_ATTR, text);
			}
		}
		// commandIfObjectDoesntExist (optional)
		command = ((IIBMiTranslator)translator).getCommandIfObjectDoesntExist();
		if (command != null) {
			text = command.getCommand();
			if (text != null && text.length() > 0) {
				element.setAttribute(COMMANDIFOBJECTDOESNTEXIST_ATTR, text);
			}
		}

		// searchpath (optional)
		text = ((IIBMiTranslator)translator).getSearchPath();
		// A stored search path is either a build property reference or a search path UUID, and
		// each form is handled on its own branch.
		if (text != null && text.length() > 0) {
			// check if original search path was a build property
			if (isValidBuildProperty(text)) {
				String propertyName = getBuildPropertyName(text);
				// A "${com.ibm.team.enterprise.ibmi.build.searchPath}" reference writes no
				// searchpath attribute. Any other property, for example "${my.sp}", is written by
				// name as "my.sp".
				if (!"com.ibm.team.enterprise.ibmi.build.searchPath".equals(propertyName)) {
					element.setAttribute(SEARCH_PATH_ATTR, propertyName);
				}
			} else { // we have a UUID
				// The UUID is matched against every search path, whatever isGlobal is. If none
				// matches, the attribute is left out.
				Set<ISearchPath> searchPaths = ((InitTask)InitTask.getInstance()).getSearchPaths();
				ISearchPath searchPath = null;
				if (searchPaths != null) {
					for (ISearchPath sp : searchPaths) {
						if (text.equals(sp.getUuid())) {
							searchPath = sp;
							break;
						}
					}
				}
				if (searchPath != null) {
					element.setAttribute(SEARCH_PATH_ATTR, searchPath.getName());
				}
			}
		}

		// additionalPath *
		List<String> additionalPath = translator.getAdditionalPath();
		// Each additional path becomes its own ld:path child, in list order, with the path in its
		// value attribute.
		if (additionalPath != null) {
			for (String path : additionalPath) {
				Element e = document.createElementNS(LD_NS, PATH);
				e.setPrefix(LD_PREFIX);
				e.setAttribute(VALUE_ATTR, path);
				element.appendChild(e);
			}
		}

		// environment variables *
		addVariables(translator, document, element, LD_NS);

		// outputNameKind (optional)
		if (((IIBMiTranslator)translator).getOutputNameKind() != ITranslator.OutputNameKind.SAME_AS_INPUT) {
			// outputNameKind is written only when it differs from SAME_AS_INPUT, and outputName is
			// written only within that case.
			element.setAttribute(OUTPUT_NAME_KIND_ATTR, ((IIBMiTranslator)translator).getOutputNameKind().toString());
			// outputName (optional)
			if (((IIBMiTranslator)translator).getOutputName() != null) {
				element.setAttribute(OUTPUT_NAME_ATTR, ((IIBMiTranslator)translator).getOutputName());
			}
		}

		// outputType
		element.setAttribute(OUTPUT_TYPE_ATTR, ((IIBMiTranslator)translator).getOutputType());

		return element;
	}
	
	/**
	 * True only for non-null values that start with "${" and end with "}". "${}" counts as valid.
	 */
	private boolean isValidBuildProperty(String value) {
		if (value != null && value.startsWith(BUILD_PROPERTY_PREFIX)
				&& value.endsWith(BUILD_PROPERTY_SUFFIX)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Strips the two-character prefix and the one-character suffix: "${a.b}" gives substring(2,
	 * 5), which is "a.b". Non-property values give null.
	 */
	private String getBuildPropertyName(String value) {
		if (isValidBuildProperty(value)) {
			return value.substring(BUILD_PROPERTY_PREFIX.length(), value
					.length()
					- BUILD_PROPERTY_SUFFIX.length());
		}
		return null;
	}
	
	/**
	 * Depending on isGlobal, reads the global or the project-area resource definitions, sorts them
	 * case-sensitively by name and appends one ld:resdef per item to resdefsTarget.
	 */
	private void addResourceDefinitions() throws IllegalArgumentException, TeamRepositoryException {
	
		// get the RDs
		Set<IResourceDefinition> resDefSet = isGlobal() ?  ((InitTask)InitTask.getInstance()).getResourceDefinitions() : 
			AbstractInitTask.getInstance().getResourceDefinitionsInThisProjectArea();
		
		IResourceDefinition[] sortedResDefs = null;
	
		// sort list and add tasks
		if (resDefSet != null && resDefSet.size()>0) {
		
			IResourceDefinition [] resDefs = new IResourceDefinition[resDefSet.size()];
			resDefSet.toArray(resDefs);
			Arrays.sort(resDefs, 0, resDefs.length, new Comparator<IResourceDefinition>() {
				@Override
				public int compare(IResourceDefinition r0, IResourceDefinition r1) {
					return r0.getName().compareTo(r1.getName());
				}				
			});
			
			sortedResDefs = resDefs;
	
			for (IResourceDefinition resDef:sortedResDefs) {
				log(NLS.bind(Messages.RES_DEF_FOUND, resDef.getName()), Project.MSG_INFO);
				// add a task that defines this resource definition
				resdefsTarget.appendChild(getResDefTask(resDef));
			}
		}
	}

	/**
	 * Depending on isGlobal, reads the global or the project-area search paths, sorts them by name
	 * and appends one ld:searchpath per item to searchpathsTarget.
	 */
	private void addSearchPaths() throws IllegalArgumentException, TeamRepositoryException {

		// get the SPs
		Set<ISearchPath> searchPathSet = isGlobal() ? ((InitTask)InitTask.getInstance()).getSearchPaths() : 
			AbstractInitTask.getInstance().getSearchPathsInThisProjectArea();
		
		ISearchPath[] sortedSearchPaths = null;
	
		// sort list and add tasks
		if (searchPathSet != null && searchPathSet.size()>0) {

			ISearchPath [] searchPaths = new ISearchPath[searchPathSet.size()];
			searchPathSet.toArray(searchPaths);
			Arrays.sort(searchPaths, 0, searchPaths.length, new Comparator<ISearchPath>(){

				@Override
				public int compare(ISearchPath s0, ISearchPath s1) {
					return s0.getName().compareTo(s1.getName());
				}				
			});
			
			sortedSearchPaths = searchPaths;
	
			for (ISearchPath searchPath:sortedSearchPaths) {
				log(NLS.bind(Messages.SEARCH_PATH_FOUND, searchPath.getName()), Project.MSG_INFO);
				// add a task that defines this search path
				searchpathsTarget.appendChild(getSearchPathTask(searchPath));
			}
		}
	}

	/**
	 * resourcename and usagetype are always set. usagetype is the text form of the usage type
	 * value.
	 */
	private Element getResDefTask(IResourceDefinition resDef) throws IllegalArgumentException, TeamRepositoryException {

		// create a ld:resdef element
		Element resDefElement = getDocument().createElementNS(LD_NS, RESDEF);
		resDefElement.setPrefix(LD_PREFIX);

		// name
		resDefElement.setAttribute(NAME_ATTR, resDef.getName());
		// description
		String text = resDef.getDescription();
		if (text != null && text.length()>0) {
			resDefElement.setAttribute(DESCRIPTION_ATTR, text);
		}
		// nonImpacting
		boolean nonImpacting = resDef.isNonImpacting();
		if (nonImpacting) {
			resDefElement.setAttribute(NONIMPACTING_ATTR, Boolean.TRUE.toString());
		}
		// resourcename
		resDefElement.setAttribute(RESOURCENAME, resDef.getResourceName());
		// usagetype
		resDefElement.setAttribute(USAGETYPE, String.valueOf(resDef.getUsageType()));
		
		return resDefElement;
	}

	/**
	 * Builds one ld:searchpath element, turning the resource definition UUIDs it references into
	 * names.
	 */
	private Element getSearchPathTask(ISearchPath searchPath) throws IllegalArgumentException, TeamRepositoryException {
		// create a ld:searchpath element
		Element spElement = getDocument().createElementNS(LD_NS, SEARCHPATH);
		spElement.setPrefix(LD_PREFIX);

		// name
		spElement.setAttribute(NAME_ATTR, searchPath.getName());
		// description
		String text = searchPath.getDescription();
		if (text != null && text.length()>0) {
			spElement.setAttribute(DESCRIPTION_ATTR, text);
		}
		// nonImpacting
		boolean nonImpacting = searchPath.isNonImpacting();
		if (nonImpacting) {
			spElement.setAttribute(NONIMPACTING_ATTR, Boolean.TRUE.toString());
		}
		
		// Both values are cast to String. A missing key gives null, which selects the plain path
		// list below.
		String sourceLibraryUuid = (String)searchPath.getProperties().get("source.library.key"); //$NON-NLS-1$
		String objectLibraryUuid = (String)searchPath.getProperties().get("object.library.key"); //$NON-NLS-1$

		// resourcedefinitions
		// if we don't have a sourceLibrary or an objectLibrary set, use all RDs in the SP
		List<String> uuidsresourceDefinitions = sourceLibraryUuid == null && objectLibraryUuid == null 
		  ? searchPath.getPath() : SearchPathUtils.getReferencedLibrariesUUIDs(searchPath);
		// Names are joined with commas, and a comma is added before every entry after the first.
		// An unmatched UUID therefore leaves an empty slot: UUIDs a, x, c, where x matches
		// nothing, give "A,,C".
		if (uuidsresourceDefinitions != null) {
			text = ZERO_LENGTH_STRING;
			for (String uuid : uuidsresourceDefinitions) {
				if (text.length() > 0) {
					text += COMMA;
				}
				// The lookup always uses the full InitTask resource definition set, so names
				// resolve even when only this project area is exported.
				Set<IResourceDefinition> resDefinitions = ((InitTask) InitTask.getInstance()).getResourceDefinitions();
				for (IResourceDefinition rd : resDefinitions) {
					if (uuid.equals(rd.getUuid())) {
						text += rd.getName();
						break;
					}
				}
			}
			spElement.setAttribute(RESOURCEDEFINITIONS_ATTR, text);
		}

		// sourcelibrary
		if (sourceLibraryUuid != null) {
			// A blank or whitespace-only UUID writes an empty attribute. A non-blank UUID that
			// matches no definition writes nothing.
			if (!sourceLibraryUuid.trim().isEmpty()) {
				Set<IResourceDefinition> resDefinitions = ((InitTask) InitTask.getInstance()).getResourceDefinitions();
				for (IResourceDefinition rd : resDefinitions) {
					if (sourceLibraryUuid.equals(rd.getUuid())) {
						spElement.setAttribute(SOURCE_LIBRARY_ATTR, rd.getName());
						break;
					}
				}
			} else {
				spElement.setAttribute(SOURCE_LIBRARY_ATTR, ZERO_LENGTH_STRING);
			}
		}

		// objectlibrary
		if (objectLibraryUuid != null) {
			// Follows the same rules as sourcelibrary: blank gives an empty attribute, and an
			// unmatched UUID gives no attribute.
			if (!objectLibraryUuid.trim().isEmpty()) {
				Set<IResourceDefinition> resDefinitions = ((InitTask) InitTask.getInstance()).getResourceDefinitions();
				for (IResourceDefinition rd : resDefinitions) {
					if (objectLibraryUuid.equals(rd.getUuid())) {
						spElement.setAttribute(OBJECT_LIBRARY_ATTR, rd.getName());
						break;
					}
				}
			} else {
				spElement.setAttribute(OBJECT_LIBRARY_ATTR, ZERO_LENGTH_STRING);
			}
		}
		
		return spElement;
	}
	
}
