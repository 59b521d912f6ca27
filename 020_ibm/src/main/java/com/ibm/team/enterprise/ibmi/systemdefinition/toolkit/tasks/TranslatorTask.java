/*
 * Ant task that defines or updates one IBM i translator and stores it on the shared InitTask
 * instance through saveTranslator. execute reuses a translator of the same name from the current
 * project area after emptying its additional paths, variables and search path. Otherwise it
 * returns early when duplicates are ignored and the name exists in any project area, or else
 * creates a new translator. It then copies the task's attributes onto the translator and resolves
 * the searchpath attribute to a search path UUID or an Ant ${...} property reference. It also
 * appends path elements added through addPath and checks a pattern output name before storing it.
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

public class TranslatorTask extends AbstractTranslatorTask {

    private static final String BUILD_PROPERTY_SUFFIX = "}"; //$NON-NLS-1$
    private static final String BUILD_PROPERTY_PREFIX = "${"; //$NON-NLS-1$
    private static final String ZERO_LENGTH_STRING = "";  //$NON-NLS-1$
    private static final int DEFAULT_ARRAY_SIZE = 5;
    
    /**
     * The command, search path and output type attributes start as empty strings, and an empty
     * search path selects the default build property in execute.
     */
    private String fCommandIfObjectExists = ZERO_LENGTH_STRING;
    private String fCommandIfObjectDoesntExist = ZERO_LENGTH_STRING;
    private String fSearchPath = ZERO_LENGTH_STRING;
    private String fOutputType = ZERO_LENGTH_STRING;
	private boolean introspection = false;
	/**
	 * SAME_AS_INPUT is the default. With it, execute leaves the translator's output name kind and
	 * name untouched, so a reused translator keeps its earlier values.
	 */
	private ITranslator.OutputNameKind outputNameKind = ITranslator.OutputNameKind.SAME_AS_INPUT;
	private String outputName;
    
    /**
     * Ant fills this through addPath with nested path elements, and each element's value is
     * appended, in order, to the translator's additional path list.
     */
    private ArrayList<PathType> paths = new ArrayList<PathType>(DEFAULT_ARRAY_SIZE);
    
    public final void addPath(PathType pathType) {
		this.paths.add(pathType);
	}
    
    /*
     * (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
	public void execute() {
		log(NLS.bind(Messages.CREATE_TRANSLATOR, getName()) );
		try {

			IIBMiTranslator theTranslator = null;

			// Build a set of the translators that are defined in this project area
			Set<ITranslator> translators = InitTask.getInstance().getTranslatorsInThisProjectArea();

			// Check to see if this translator already exists
			boolean foundInThisProjectArea = false;
			ITranslator translatorInThisProjectArea = null;
			if (translators != null) {
				for (ITranslator translator : translators) {
					if (this.getName().equals(translator.getName())) {
						foundInThisProjectArea = true;
						translatorInThisProjectArea = translator;
						break;
					}
				}
			}
			// This same translator in this project area will be updated later on
			if (foundInThisProjectArea) {
				log(NLS.bind(Messages.SAME_TRANSLATOR_FOUND_IN_THIS_PROJECT_AREA, getName()), Project.MSG_INFO);
				// The cast expects each translator in this project area to be an IIBMiTranslator.
				// Any other implementation raises a ClassCastException, which the catch below
				// turns into a BuildException.
				theTranslator = (IIBMiTranslator) translatorInThisProjectArea;
				List<String> additionalPaths = theTranslator.getAdditionalPath();
				if (additionalPaths != null) {
					additionalPaths.clear();
				}
				List<IVariable> variables = theTranslator.getVariables();
				if (variables != null) {
					variables.clear();
				}
				// The search path is always assigned again further down, so this only clears the
				// old value for the reused translator.
				theTranslator.setSearchPath(ZERO_LENGTH_STRING);
			}

			// If a same translator exists in *any* project area
			// and we should ignore duplicate item exception,
			// skip creating it
			boolean foundAnywhere = false;
			// This is reached only for a name not in this project area. With duplicate checking
			// on, the name is looked up in the full set from getTranslators, and a match ends the
			// task without saving anything.
			if (!foundInThisProjectArea) {
				if (InitTask.getInstance().isIgnoreDuplicateItemException()) {
					translators = InitTask.getInstance().getTranslators();
					for (ITranslator t : translators) {
						if (t.getName().equals(this.getName())) {
							foundAnywhere = true;
							break;
						}
					}
					if (foundAnywhere) {
						log(NLS.bind(Messages.SAME_TRANSLATOR_FOUND, getName()), Project.MSG_INFO);
						return;
					}
				}
			}

			// Create a new translator
			if (theTranslator == null) {
				theTranslator = IBMiSystemDefinitionFactory.createIBMiTranslator();
			}
			theTranslator.setProjectAreaUuid(InitTask.getInstance().getProjectAreaHandle().getItemId().getUuidValue());			
			theTranslator.setName(getName());
			theTranslator.setDescription(getDescription());
			theTranslator.setNonImpacting(isNonImpacting());

			boolean found = false;			
			// A name matching a search path in the set from getSearchPaths stores that search
			// path's UUID. Any other non-blank name is stored as a property reference, so MYPATH
			// becomes ${MYPATH}. A null or blank attribute stores
			// ${com.ibm.team.enterprise.ibmi.build.searchPath}.
			if (getSearchpath() != null && !getSearchpath().trim().isEmpty())
			{
				// Search for a matching search path
				Set<ISearchPath> searchPaths = ((InitTask)InitTask.getInstance()).getSearchPaths();
				found = false;
				if (searchPaths != null) {
					for (ISearchPath sp : searchPaths) {
						if (sp.getName().equals(getSearchpath())) {
							found = true;
							theTranslator.setSearchPath(sp.getUuid());
							break;
						}
					}
				}
				if (!found) {
					// If we didn't find one, we'll assume the search path is supplied by a build property
					log("search path=" + getSearchpath() + " is a build property.", Project.MSG_DEBUG);
					theTranslator.setSearchPath(formatBuildProperty(getSearchpath()));
				}
			} else {
				// If the user did not specify a search path, we'll assume the user wants to use the default
				log("Default search path will be used.", Project.MSG_DEBUG);
				theTranslator.setSearchPath(formatBuildProperty("com.ibm.team.enterprise.ibmi.build.searchPath"));
			}
			theTranslator.setOutputType(getOutputtype());
			// Both command strings are written into the translator's own command objects rather
			// than replacing those objects.
			theTranslator.getCommandIfObjectExists().setCommand(getCommandifobjectexists());
			theTranslator.getCommandIfObjectDoesntExist().setCommand(getCommandifobjectdoesntexist());
			theTranslator.setIntrospection(isIntrospection());
			// addVariables, inherited from the base task, gets the translator after any reused
			// variable list has been emptied above.
			addVariables(theTranslator);

			// Values are appended after the existing entries. For a reused translator the list was
			// emptied earlier, so only this task's paths remain.
			if (!paths.isEmpty()) {
				List<String> additionalPathList = theTranslator.getAdditionalPath();
				for (PathType pathType : paths) {
					additionalPathList.add(pathType.getValue());
				}
			}
			
			// Only a kind other than the default is written to the translator. For USE_PATTERN the
			// output name is first checked with a MemberNamePattern built for the IBM i platform,
			// then the kind and name are set.
			if (getOutputNameKind() != ITranslator.OutputNameKind.SAME_AS_INPUT) {
				if (getOutputNameKind() == ITranslator.OutputNameKind.USE_PATTERN) {
					MemberNamePattern memberNamePattern = new MemberNamePattern(ISystemDefinition.Platform.ibmi);
					memberNamePattern.validate(getOutputName());
				}
				theTranslator.setOutputNameKind(getOutputNameKind());
				theTranslator.setOutputName(getOutputName());
			}
			
			InitTask theInstance = (InitTask) InitTask.getInstance();
			// stash the translator object for later
			theInstance.saveTranslator(theTranslator);
		} catch (Exception e) {
			// Every failure is printed and rethrown as a BuildException, so Ant stops the build
			// and this translator is not saved.
			e.printStackTrace();
			throw new BuildException(e);
		}
	}

    // Wraps a property name as an Ant build property reference
    private String formatBuildProperty(String t)
    {
        // For example, t = "MYPATH" yields "${MYPATH}". t is used as given, without trimming, so
        // surrounding spaces end up inside the braces.
        return new StringBuffer(BUILD_PROPERTY_PREFIX).append(t).append(BUILD_PROPERTY_SUFFIX).toString();
    }
    
    /**
     * The lowercase accessor names match the task's XML attribute names, which lets Ant set these
     * fields by reflection.
     */
    public String getCommandifobjectexists() {
        return fCommandIfObjectExists;
    }

    public void setCommandifobjectdoesntexist(String commandifobjectdoesntexist)
    {
        this.fCommandIfObjectDoesntExist = commandifobjectdoesntexist;
    }

    public String getCommandifobjectdoesntexist()
    {
        return fCommandIfObjectDoesntExist;
    }

    public void setCommandifobjectexists(String commandifobjectexists)
    {
        this.fCommandIfObjectExists = commandifobjectexists;
    }

    public String getSearchpath()
    {
        return fSearchPath;
    }

    public void setSearchpath(String searchpath)
    {
        this.fSearchPath = searchpath;
    }

    public String getOutputtype()
    {
        return fOutputType;
    }

    public void setOutputtype(String outputtype)
    {
        this.fOutputType = outputtype;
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

	public void setOutputNameKind(ITranslator.OutputNameKind outputNameKind) {
		this.outputNameKind = outputNameKind;
	}

	public String getOutputName() {
		return outputName;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}
}
