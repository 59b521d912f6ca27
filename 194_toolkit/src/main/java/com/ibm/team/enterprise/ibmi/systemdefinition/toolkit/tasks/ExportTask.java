/*
 * Exports the IBMi system definitions to the file from getFile(). execute fills an
 * IbmiExportSysDefs builder in two ways. It passes sets fetched at once by the overridden getters,
 * which pick either all definitions or only those in this project area, depending on isGlobal().
 * It also passes supplier fields that the exporter can call later; these ignore isGlobal() and
 * call the same lookups as the global branch. A lookup failure inside a supplier prints its stack
 * trace and yields an empty set, while a failure in execute stops the build.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.export.util.AbstractExportSysDefs;
import com.ibm.team.enterprise.systemdefinition.common.export.util.ExportException;
import com.ibm.team.enterprise.systemdefinition.common.export.util.IbmiExportSysDefs;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractExportTask;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Export task for DataSet definitions for an IBMi.
 *
 */
public class ExportTask extends AbstractExportTask {
	
	/**
	 * Shares its name with the getSearchPaths() method: execute calls the method for the eager set
	 * and passes this field, without parentheses, as the lazy lookup. On failure the exporter sees
	 * an empty set rather than an error.
	 */
	private Supplier<Set<ISearchPath>> getSearchPaths = () -> {
		try {
			return ((InitTask) InitTask.getInstance()).getSearchPaths();
		} catch (IllegalArgumentException | TeamRepositoryException e) {
			e.printStackTrace();
		}
		return Collections.emptySet();
	};
	/**
	 * Follows the same pattern for resource definitions and is handed to
	 * setGetDataSetDefinitionFunction.
	 */
	private Supplier<Set<IResourceDefinition>> getResourceDefinitions = () -> { 
		try {
			return ((InitTask) InitTask.getInstance()).getResourceDefinitions();
		} catch (IllegalArgumentException | TeamRepositoryException e) {
			e.printStackTrace();
		}
		return Collections.emptySet();
	};
	
	/**
	 * Reaches the translators through AbstractInitTask.getInstance(), so unlike the two suppliers
	 * above it needs no cast to InitTask.
	 */
	protected Supplier<Set<ITranslator>> getTranslators = () -> {
		try {
			return AbstractInitTask.getInstance().getTranslators();
		} catch (IllegalArgumentException | TeamRepositoryException e) {
			e.printStackTrace();
		}
		return Collections.emptySet();
	};
	
	/**
	 * Maps the exporter's two named levels onto Ant's MSG_INFO and MSG_WARN; any other level goes
	 * to log(msg) at Ant's default priority.
	 */
	protected AbstractExportSysDefs.LogFunction<String, AbstractExportSysDefs.LOGGER_INFO> logger = (msg, info) -> {
		switch (info) {
		case MSG_INFO: log(msg, Project.MSG_INFO); break;
		case MSG_WARN: log(msg, Project.MSG_WARN); break;
		default: log(msg); break;
		}
	};

	/**
	 * Constructor.
	 */
	public ExportTask() {
		super();
	}

	@Override
	public void execute() {
		try {
			// The eager sets go in before the supplier functions and the logger, and export() is
			// called last on the fully configured builder.
			IbmiExportSysDefs.create(getFile())
			.resourceDefinitions(getResourceDefinitions())
			.searchPaths(getSearchPaths())
			.translators(getTranslators())
			.languageDefinitions(getLanguageDefinitions())
			.setGetDataSetDefinitionFunction(getResourceDefinitions)
			.setGetSearchPathsFunction(getSearchPaths)
			.setGetTranslatorsFunction(getTranslators)
			.logger(logger)
			.export();
		} catch (IllegalArgumentException | ExportException | TeamRepositoryException | ParserConfigurationException  e) {;
			// Wraps argument, export, repository and parser failures alike, so Ant reports the
			// build as failed.
			throw new BuildException(e);
		}
	}

	@Override
	protected Set<ITranslator> getTranslators() throws IllegalArgumentException, TeamRepositoryException {
		// With isGlobal() true this returns every translator the instance holds; otherwise it
		// returns only those in this project area.
		Set<ITranslator> translatorSet = isGlobal() ? InitTask.getInstance().getTranslators() : InitTask.getInstance().getTranslatorsInThisProjectArea();
		return translatorSet;
	}

	@Override
	protected Set<IResourceDefinition> getResourceDefinitions() throws IllegalArgumentException, TeamRepositoryException {
		// The cast to InitTask is applied only in the global branch, where getResourceDefinitions
		// is called.
		Set<IResourceDefinition> resDefSet = isGlobal() ? ((InitTask)InitTask.getInstance()).getResourceDefinitions() : InitTask.getInstance().getResourceDefinitionsInThisProjectArea();
		return resDefSet;
	}

	@Override
	protected Set<ISearchPath> getSearchPaths() throws IllegalArgumentException, TeamRepositoryException {
		Set<ISearchPath> searchPathSet = isGlobal() ? ((InitTask)InitTask.getInstance()).getSearchPaths() : InitTask.getInstance().getSearchPathsInThisProjectArea();
		return searchPathSet;
	}
}
