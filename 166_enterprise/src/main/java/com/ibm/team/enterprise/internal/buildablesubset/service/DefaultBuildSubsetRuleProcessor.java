/*
 * Builds a buildable subset from a default build subset rule by walking every folder under each
 * selected component of a stream and keeping the files that pass the rule's filters. A file is
 * kept only if it resolves to a language definition, that definition matches the rule's id when
 * one is given, the definition has translators, and its SCM path matches one of the rule's
 * comma-separated name patterns. applyRule, processFolder and processFile fill an IBuildableSubset
 * that holds UUID strings. applyRule2, processFolder2 and processFile2 fill an IBuildableSubset2
 * that holds the component and file objects. Both paths share the language definition cache and
 * the batched fetchStates.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleProcessor;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IDefaultBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetFactory;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubset;
import com.ibm.team.enterprise.common.utils.StringMatcher;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.FolderEntryReport;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DefaultBuildSubsetRuleProcessor extends AbstractBuildSubsetRuleProcessor implements IBuildSubsetRuleProcessor {

	/**
	 * Caches language definitions for one rule application. Keys are either language definition
	 * UUID strings or lowercase file extensions, and both kinds share this map. Each applyRule or
	 * applyRule2 call replaces it with an empty map.
	 */
	private Map<String, ILanguageDefinition> languageDefinitionMap;

	public DefaultBuildSubsetRuleProcessor(IServerSideSystemDefinitionService systemDefinitionService, IScmService scmService,
			IRepositoryItemService repositoryItemService, ILinkService linkService, IQueryService queryService) {
		super(systemDefinitionService, scmService, repositoryItemService, linkService, queryService);
	}
	
	@Override
	public boolean canProcessRule(IBuildSubsetRule rule) {
		return (rule instanceof IDefaultBuildSubsetRule);
	}

	/**
	 * includeImpacts has no effect here; the call goes to the two-argument overload taking a build
	 * definition handle, which this class inherits.
	 */
	@Override
	public IBuildableSubset applyRule(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinitionHandle, boolean includeImpacts) throws TeamRepositoryException {
		return applyRule(rule, buildDefinitionHandle);
	}
	
	@Override
	public IBuildableSubset2 applyRule2(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinitionHandle, boolean includeImpacts) throws TeamRepositoryException {
		return applyRule2(rule, buildDefinitionHandle);
	}
	
	/**
	 * Returns null for a null or invalid rule. Otherwise the cast assumes canProcessRule accepted
	 * the rule. Only folders directly under each component root are walked, so files sitting at
	 * the root level are never considered. Each path starts with that root folder's name.
	 */
	@Override
	public IBuildableSubset applyRule(IBuildSubsetRule rule, IWorkspaceHandle streamHandle) throws TeamRepositoryException {
		if (null == rule || !rule.isValid()) {
			return null;
		}
		
		// The cache is reset so that definitions resolved during an earlier rule application are
		// not reused.
		languageDefinitionMap = new HashMap<String, ILanguageDefinition>();
		IBuildableSubset subset = new BuildableSubset();
		subset.setLabel(rule.toString());
		subset.setBuildableFileDescs(new ArrayList<IBuildableFileDesc>());
		IDefaultBuildSubsetRule defaultRule = (IDefaultBuildSubsetRule) rule;
		List<StringMatcher> namePatterns = getStringMatchers(defaultRule);
		// A component handle on the rule narrows the walk to that component; with no match, the
		// subset comes back with an empty file list.
		IComponentHandle[] componentHandles = applyComponentCriteria(streamHandle, defaultRule.getComponentHandle());
		IItem[] items = Utils.getItemsFromRepository(repositoryItemService, componentHandles, IRepositoryItemService.COMPLETE);
		for (IItem item : items) {
			IComponent component = (IComponent) item;
			ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(streamHandle, component);
			// Reads the root entries of this component in the stream's configuration. Components
			// with no report or no entries are skipped.
			FolderEntryReport report = scmService.configurationChildEntriesForRoot(scp, null, null);
			if (null == report) {
				continue;
			}
			Map<String, IVersionableHandle> projectMap = Collections.unmodifiableMap(report.getEntries());
			if (projectMap.isEmpty()) {
				continue;
			}
			List<IVersionable> versionables = fetchStates(projectMap.values().toArray(new IVersionableHandle[projectMap.size()]));
			for (IVersionable versionable : versionables) {
				if (versionable instanceof IFolder) {
					IFolder folder = (IFolder) versionable;
					IPath path = new Path(versionable.getName());
					processFolder(folder, component, scp, path, defaultRule, subset, namePatterns);
				}
			}
		}
		return subset;
	}
	
	/**
	 * Follows the same steps as applyRule, but builds the subset through BuildablesubsetFactory
	 * and recurses with processFolder2.
	 */
	@Override
	public IBuildableSubset2 applyRule2(IBuildSubsetRule rule, IWorkspaceHandle streamHandle) throws TeamRepositoryException {
		if (null == rule || !rule.isValid()) {
			return null;
		}
		
		languageDefinitionMap = new HashMap<String, ILanguageDefinition>();
		IBuildableSubset2 subset = BuildablesubsetFactory.eINSTANCE.createBuildableSubset2();
		subset.setLabel(rule.toString());
		IDefaultBuildSubsetRule defaultRule = (IDefaultBuildSubsetRule) rule;
		List<StringMatcher> namePatterns = getStringMatchers(defaultRule);
		IComponentHandle[] componentHandles = applyComponentCriteria(streamHandle, defaultRule.getComponentHandle());
		IItem[] items = Utils.getItemsFromRepository(repositoryItemService, componentHandles, IRepositoryItemService.COMPLETE);
		for (IItem item : items) {
			IComponent component = (IComponent) item;
			ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(streamHandle, component);
			FolderEntryReport report = scmService.configurationChildEntriesForRoot(scp, null, null);
			if (null == report) {
				continue;
			}
			Map<String, IVersionableHandle> projectMap = Collections.unmodifiableMap(report.getEntries());
			if (projectMap.isEmpty()) {
				continue;
			}
			List<IVersionable> versionables = fetchStates(projectMap.values().toArray(new IVersionableHandle[projectMap.size()]));
			for (IVersionable versionable : versionables) {
				if (versionable instanceof IFolder) {
					IFolder folder = (IFolder) versionable;
					IPath path = new Path(versionable.getName());
					processFolder2(folder, component, scp, path, defaultRule, subset, namePatterns);
				}
			}
		}
		return subset;
	}

	/**
	 * Null means no name filtering. A null or blank pattern gives null, and
	 * applyNamePatternCriteria2 then lets every path through. Otherwise each comma-separated token
	 * becomes one matcher; for example "*.cbl,*.cpy" gives two. StringTokenizer drops empty
	 * tokens, so "a,,b" also gives two, and tokens are not trimmed.
	 */
	private List<StringMatcher> getStringMatchers(IDefaultBuildSubsetRule rule) {
		if (rule.getNamePattern() == null || rule.getNamePattern().trim().equals("")) {
			return null;
		}
		
		List<StringMatcher> matchers = new ArrayList<StringMatcher>();
		StringTokenizer t = new StringTokenizer(rule.getNamePattern(),",");
		while (t.hasMoreElements()) {
			matchers.add(new StringMatcher(t.nextToken(), true, false));
		}
		return matchers;
	}
	
	private void processFolder(IFolder folder, IComponent component, ServiceConfigurationProvider scp, IPath path, IDefaultBuildSubsetRule rule, IBuildableSubset subset, List<StringMatcher> namePatterns) throws TeamRepositoryException {

		// Lists the folder's direct children in the same configuration; the single-element array
		// yields a single report.
		FolderEntryReport report = scmService.configurationChildEntriesMultiple(scp, new IFolderHandle[] {folder}, null,null)[0];
		if (null == report) {
			return;
		}
		Map<String, IVersionableHandle> children = Collections.unmodifiableMap(report.getEntries());
		if (children.isEmpty()) {
			return;
		}

		List<IVersionableHandle> toFetch = new ArrayList<IVersionableHandle>(children.size());
		for (Map.Entry<String, IVersionableHandle> entry : children.entrySet()) {
			// Entries whose names start with "." (such as ".project" or ".settings") and entries
			// with null names are skipped, along with everything beneath them.
			if ((null == entry.getKey()) || (entry.getKey().startsWith("."))) {
				continue;
			}
			toFetch.add(entry.getValue());
		}
		List<IVersionable> versionables = fetchStates(toFetch.toArray(new IVersionableHandle[toFetch.size()]));
		for (IVersionable versionable : versionables) {
			// Folders recurse with the path extended by their name; files go on to the rule
			// checks.
			if (versionable instanceof IFolderHandle) {
				processFolder((IFolder) versionable, component, scp, path.append(versionable.getName()), rule, subset, namePatterns);
			} else if (versionable instanceof IFileItemHandle) {
				processFile(versionable, component, path.append(versionable.getName()), rule, subset, namePatterns);
			}			
		}
	}
	
	/**
	 * Filters run in a fixed order, and any failed check returns without adding anything. The
	 * language definition lookup comes first because the id check and the translator check both
	 * need its result. A passing file is recorded as component and file UUID strings plus its full
	 * SCM path.
	 */
	private void processFile(IVersionable file, IComponent component, IPath path, IDefaultBuildSubsetRule rule, 
			IBuildableSubset subset, List<StringMatcher> namePatterns) throws TeamRepositoryException {
		// first apply LanguageDefinition Criteria
		ILanguageDefinition langdef = getLanguageDefinition(file);
		if (langdef == null) { // no language definition found for the file
			return;
		}
		langdef = applyLanguageDefinitionCriteria(langdef, rule.getLanguageDefinitionId());
		if (langdef == null) { // defined language definition doesn't match criteria
			return;
		}
		
		// second check for translators
		if (!hasTranslators(langdef)) {
			return;
		}
		// third apply NamePattern Criteria
		IPath resultFile = applyNamePatternCriteria2(path, namePatterns);
		if (resultFile == null) {
			return;
		}
		// finally if all criteria is met then add to build subset results
		IBuildableFileDesc buildableFile = new BuildableFileDesc(component.getItemId().getUuidValue(), file.getItemId().getUuidValue());
		buildableFile.setScmPath(path.toString());
		subset.getBuildableFileDescs().add(buildableFile);
	}
	
	/**
	 * With no component handle, every component of the stream is returned. Otherwise items are
	 * compared by item id, and the result holds at most one component, or none if the stream lacks
	 * it.
	 */
	private IComponentHandle[] applyComponentCriteria(IWorkspaceHandle streamHandle, IComponentHandle componentHandle) throws TeamRepositoryException {
		IComponentHandle[] candidates = scmService.getComponentsForWorkspace(streamHandle, null);
		if (componentHandle == null) {
			return candidates;
		}
		for (IComponentHandle next : candidates) {
			if (next.getItemId().equals(componentHandle.getItemId())) {
				return new IComponentHandle[] {next};
			}
		}
		return new IComponentHandle[0];
	}
	
	/**
	 * Matches the whole SCM path string, including folder names, against each pattern and returns
	 * the path on the first match. Returns null when none match, and returns the path unchanged
	 * when there are no patterns.
	 */
	private IPath applyNamePatternCriteria2(IPath path, List<StringMatcher> namePatterns) {
		if (namePatterns == null) {
			return path;
		}
		
		for (StringMatcher nextNamePattern : namePatterns) {
			if (nextNamePattern.match(path.toString()) == true) {
				return path;
			}
		}
		return null;
	}
	
	/**
	 * A null id places no restriction. Otherwise the candidate's UUID must equal the given id's
	 * UUID string.
	 */
	private ILanguageDefinition applyLanguageDefinitionCriteria(ILanguageDefinition candidate, UUID languageDefinitionId) {
		if ((languageDefinitionId != null)&&(!languageDefinitionId.getUuidValue().equals(candidate.getUuid()))) {
			return null; // a language definition id is given but doesn't match the candidate
		}			
		return candidate;
	}
	
	/**
	 * Returns true only when UUID.valueOf parses the value. Null, empty or unparsable values,
	 * including any exception thrown while parsing, give false.
	 */
	private boolean isValidUUID(String uuidValue) {
		if (uuidValue == null || uuidValue.equals("")) { //$NON-NLS-1$
			return false;
		}
		try {
			@SuppressWarnings("unused")
			UUID temp = UUID.valueOf(uuidValue);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * A valid UUID in the file's "team.enterprise.language.definition" user property takes
	 * precedence and is looked up by id. Without one, the system definition service picks a
	 * default from the file name, and the result is cached under the lowercase extension. So
	 * "A.CBL" and "b.cbl" share one entry, resolved from whichever name came first. Null results
	 * are not cached, so files with no definition query the service every time.
	 */
	private ILanguageDefinition getLanguageDefinition(IVersionable file) throws TeamRepositoryException {
		
		ILanguageDefinition langdef = null;
		String langdefValue = (String) file.getUserProperties().get("team.enterprise.language.definition"); //$NON-NLS-1$
		boolean isValidUUID = isValidUUID(langdefValue);
		if (isValidUUID) {
			langdef = languageDefinitionMap.get(langdefValue);
			if (langdef == null) {
				langdef = systemDefinitionService.getLanguageDefinition(UUID.valueOf(langdefValue));
				if (langdef != null) {
					languageDefinitionMap.put(langdefValue, langdef);
				}
			}
		} else {
			String fileExtension = getFileExtension(file.getName());
			if (fileExtension != null) {
				langdef = languageDefinitionMap.get(fileExtension);
				if (langdef == null) {
					langdef = systemDefinitionService.getDefaultLanguageDefinition(file.getName());
					if (langdef != null) {
						languageDefinitionMap.put(fileExtension, langdef);
					}
				}
			}
		}
		return langdef;
	}
	
	/**
	 * A null translator list counts the same as an empty one.
	 */
	private boolean hasTranslators(ILanguageDefinition langdef) {
		if ((langdef.getTranslators()!=null) && (langdef.getTranslators().size()>0)) { //it has translators
			return true;
		}
		return false;
	}
	
	/**
	 * Fetches states in batches of at most 2048 handles, in input order. For example, 5000 handles
	 * give batches of 2048, 2048 and 904, starting at offsets 0, 2048 and 4096. An empty array
	 * returns an empty list without calling the service.
	 */
	private List<IVersionable> fetchStates(IVersionableHandle[] versionableHandles) throws TeamRepositoryException {
		List<IVersionable> results = new ArrayList<IVersionable>();
		int left = versionableHandles.length;
		int i = 0;
		while (left > 0) {
			final int FETCH_SIZE = 2048;
			int from = FETCH_SIZE * i;
			int size = Math.min(FETCH_SIZE, left);
			IVersionableHandle[] toFetch = new IVersionableHandle[size];
			System.arraycopy(versionableHandles, from, toFetch, 0, size);
			IVersionable[] versionables = scmService.fetchStates(toFetch, IScmService.COMPLETE, null);
			results.addAll(Arrays.asList(versionables));
			left -= size;
			++i;
		}
		return results;
	}
	
	/**
	 * Takes the text after the last dot and lowercases it. For example, "prog.CBL" gives "cbl" and
	 * ".profile" gives "profile". A name with no dot uses the whole name, so "MAKEFILE" gives
	 * "makefile". A name ending in a dot gives null.
	 */
	private String getFileExtension(String filePath) {
		String ext = null;
		int index = filePath.lastIndexOf("."); //$NON-NLS-1$
		if (index==-1) {
			ext = filePath;
		} else {
			if (index+1<filePath.length()) {
				ext = filePath.substring(index+1);
			}
		}
		if ((ext == null)||(ext.equals(""))) {  //$NON-NLS-1$
			return null;
		}
		return ext.toLowerCase();
	}		
	
	/**
	 * Walks folders like processFolder, using the same dot-name skipping and recursion, but
	 * collects into an IBuildableSubset2 through processFile2.
	 */
	private void processFolder2(IFolder folder, IComponent component, ServiceConfigurationProvider scp, IPath path, 
			IDefaultBuildSubsetRule rule, IBuildableSubset2 subset, List<StringMatcher> namePatterns)
			throws TeamRepositoryException {
		
		FolderEntryReport report = scmService.configurationChildEntriesMultiple(
				scp, new IFolderHandle[] { folder }, null, null)[0];
		if (null == report) {
			return;
		}

		Map<String, IVersionableHandle> children = Collections.unmodifiableMap(report.getEntries());
		if (children.isEmpty()) {
			return;
		}

		List<IVersionableHandle> toFetch = new ArrayList<IVersionableHandle>(children.size());
		for (Map.Entry<String, IVersionableHandle> entry : children.entrySet()) {
			if ((null == entry.getKey()) || (entry.getKey().startsWith("."))) { //$NON-NLS-1$
				continue;
			}
			toFetch.add(entry.getValue());
		}
		List<IVersionable> versionables = fetchStates(toFetch.toArray(new IVersionableHandle[toFetch.size()]));
		for (IVersionable versionable : versionables) {
			if (versionable instanceof IFolderHandle) {
				processFolder2((IFolder) versionable, component, scp, path.append(versionable.getName()), rule, subset, namePatterns);
			} else if (versionable instanceof IFileItemHandle) {
				processFile2(versionable, component, path.append(versionable.getName()), rule, subset, namePatterns);
			}
		}

	}

	
	/**
	 * Applies the same four checks as processFile. The difference is that the descriptor stores
	 * the component and file objects themselves, rather than their UUID strings.
	 */
	private void processFile2(IVersionable file, IComponent component, IPath path,
			IDefaultBuildSubsetRule rule, IBuildableSubset2 subset, List<StringMatcher> namePatterns) throws TeamRepositoryException {
		// first apply LanguageDefinition Criteria
		ILanguageDefinition langdef = getLanguageDefinition(file);
		if (langdef == null) { // no language definition found for the file
			return;
		}
		langdef = applyLanguageDefinitionCriteria(langdef, rule.getLanguageDefinitionId());
		if (langdef == null) { // defined language definition doesn't match criteria
			return;
		}
		
		// second check for translators
		if (!hasTranslators(langdef)) {
			return;
		}
		// third apply NamePattern Criteria
		IPath resultFile = applyNamePatternCriteria2(path, namePatterns);
		if (resultFile == null) {
			return;
		}
		// finally if all criteria is met then add to build subset results
		IBuildableFileDesc2 buildableFile = BuildablesubsetFactory.eINSTANCE.createBuildableFileDesc();
		buildableFile.setComponent(component);
		buildableFile.setFileItem(file);
		buildableFile.setScmPath(path.toString());
		subset.getBuildableFileDescs().add(buildableFile);
	}
	
}
