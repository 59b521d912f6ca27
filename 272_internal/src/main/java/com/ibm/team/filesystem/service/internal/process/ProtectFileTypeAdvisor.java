/*
 * Checks SCM change-history deltas against configured component and file-name rules, and reports
 * one problem for each component whose changed files break them. run takes the deltas from the
 * operation and gets a validated config through configure. It then fetches the previous and new
 * state of each changed item and tests their names against the path rules. In allow mode a file
 * that matches no rule fails, and in deny mode a matching file fails. Failing files for a
 * component are gathered into a ProtectFileTypeAdvisorData, described in rich text by toAml,
 * marshalled together with that text into XML and attached to a problem info. When matcher setup
 * fails, configure reports it through createConfigProblemAml and run stops without checking any
 * change.
 */
package com.ibm.team.filesystem.service.internal.process;

import com.ibm.team.filesystem.common.internal.process.AdvisorConstants;
import com.ibm.team.filesystem.common.internal.process.config.ProtectFileTypeAdvisorConfig;
import com.ibm.team.filesystem.common.internal.process.config.ProtectFileTypeAdvisorConfig.MatcherInitializationException;
import com.ibm.team.filesystem.common.internal.process.config.ProtectFileTypeAdvisorConfig.Mode;
import com.ibm.team.filesystem.common.internal.process.config.ProtectFileTypeAdvisorConfig.VersionableMatchRule;
import com.ibm.team.filesystem.common.internal.process.serialization.ProtectFileTypeAdvisorData;
import com.ibm.team.filesystem.common.internal.process.serialization.ProtectFileTypeAdvisorData.ModifiedVersionable;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.filesystem.service.internal.changes.DiffUtil;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller.MarshallerException;
import com.ibm.team.scm.common.internal.process.AdvisorDetailConstants;
import com.ibm.team.scm.common.internal.process.AdvisorDetailConstants.ListType;
import com.ibm.team.scm.common.internal.process.ProcessConfigDeserializer;
import com.ibm.team.scm.common.internal.process.ProcessConfigDeserializer.DeserializationException;
import com.ibm.team.scm.common.internal.process.ProcessConfigurationElementFauxXmlNode;
import com.ibm.team.scm.common.internal.process.UnifiedProcessDescriptionUtil;
import com.ibm.team.scm.common.process.IChangeHistoryModificationDelta;
import com.ibm.team.scm.common.process.IScmDeltaSource;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.internal.AbstractScmService;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This operation advisor implements the protect file type rule
 */
public class ProtectFileTypeAdvisor extends AbstractScmService implements IOperationAdvisor {

	@Override
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		Object operationData = operation.getOperationData();
		// Operations whose data is not an IScmDeltaSource carry no deltas to check, so the advisor
		// returns without adding any info.
		if (!(operationData instanceof IScmDeltaSource)) {
			return;
		}
		IScmDeltaSource deltaSource = (IScmDeltaSource) operationData;

		// A null config means matcher setup failed and configure has already added a problem to
		// the collector, so no file is checked against broken matchers.
		ProtectFileTypeAdvisorConfig config = configure(advisorConfiguration, collector);
		if (config == null) {
			return;
		}

		IScmItemService scmItemService = (IScmItemService) getService(IScmItemService.class);
		IRepositoryItemService iris = (IRepositoryItemService) getService(IRepositoryItemService.class);

		for (IChangeHistoryModificationDelta mod : deltaSource.getDeltas(IChangeHistoryModificationDelta.class)) {
			IUpdateReport updateReport = mod.getUpdateReport();
			// Only components accepted by the config's component matcher are checked. Each one
			// gets a fresh data object, so failures from different components never share a
			// problem.
			for (IComponentHandle comp : config.compMatcher.filter(updateReport.getAffectedComponents())) {

				Collection<IItemUpdateReport> updatesForComponent = updateReport.getUpdatesForComponent(comp);
				ProtectFileTypeAdvisorData protect = new ProtectFileTypeAdvisorData();
				
				for (IItemUpdateReport rpt : updatesForComponent) {

					// Either state can stay null: previous for an added file, current for a
					// deleted one, and either when the state is not a versionable handle. States
					// are fetched complete because the rules read their names.
					IVersionable previous = null;
					IVersionable current = null;
					if (rpt.getPreviousState() != null && rpt.getPreviousState() instanceof IVersionableHandle) {
						previous = (IVersionable) scmItemService.fetchState((IVersionableHandle) rpt.getPreviousState(), IScmItemService.COMPLETE);
					}
					if (rpt.getNewCurrentState() != null && rpt.getNewCurrentState() instanceof IVersionableHandle) {
						current = (IVersionable) scmItemService.fetchState((IVersionableHandle) rpt.getNewCurrentState(), IScmItemService.COMPLETE);
					}

					boolean matches = false;
					String matchDescription = null;
					// Rules are tried in list order and the first one that accepts both the change
					// type and a name wins. Its matchText is kept as the pattern shown to the
					// user.
					for (VersionableMatchRule rule : config.pathMatchers) {
						
						// The comparison depends only on previous and current, so it yields the
						// same change value for every rule in this loop.
						int change = DiffUtil.compare(previous, current);
						if(!rule.matchesChangeType(change, previous, current)){
							continue;
						}
						
						// The new name is tried first and the old name only when that fails, so a
						// rename is caught if either name matches the rule.
						if (current != null) {
							matches |= rule.matches(current.getName());
						}
						
						if (!matches && previous != null) {
							matches = rule.matches(previous.getName());
						}

						if (matches) {
							matchDescription = rule.matchText;
							break;
						}
					}
					// Example: with one rule matching *.java, allow mode fails a changed
					// readme.txt, while deny mode fails Foo.java. A file that fails in allow mode
					// matched no rule, so its pattern stays null.
					boolean shouldFail;
					if (config.mode == Mode.ALLOW_MATCHES) {
						shouldFail = !matches;
					} else {
						shouldFail = matches;
					}
					if (shouldFail) {
						ModifiedVersionable file = new ModifiedVersionable();
						// A deleted file has no current state, so its last known state supplies
						// the handle and name shown in the report.
						if (current == null) {
							file.handle = previous;
							file.name = previous.getName();
						} else {
							file.handle = current;
							file.name = current.getName();
						}
						file.pattern = matchDescription;
						protect.files.add(file);
					}
				}//next rpt
				
				// Components with no failing files add nothing to the collector.
				if(!protect.files.isEmpty()){
					protect.context = mod.getHistorySource();
					protect.componentHandle = comp;
					
					IAdvisorInfo problem = collector.createProblemInfo(Messages.getString("ProtectFileTypeAdvisor.PROBLEM_SUMMARY"), //$NON-NLS-1$
							Messages.getString("ProtectFileTypeAdvisor.PROBLEM_DESCRIPTION"), //$NON-NLS-1$
							"com.ibm.team.process.definitions.server.protectFileType.disallowedChangeProblem"); //$NON-NLS-1$
					// The readable description and the raw data are marshalled into one XML
					// document, so the problem's data holds both the text and the file list.
					String aml = toAml(config, protect, iris.getRepositoryRoot().getItemId(), mod.getHistorySource(), comp);
					
					Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
					try {
						AdvisorDataMarshaller.marshallInto(new AdvisorDataMarshaller.AdvisorData(aml,protect), doc, null, null);
					} catch (MarshallerException e){
						throw new TeamRepositoryException(e);
					}				
					problem.setData(UnifiedProcessDescriptionUtil.serializeDoc(doc));		
					
					collector.addInfo(problem);
				}
			}//next comp
		}//next delta
	}

	/**
	 * Builds the rich-text description. The message is chosen by mode, by the number of failing
	 * files and by the number of rules; for example, allow mode with three failing files and two
	 * rules gives a bullet list of files followed by a bullet list of every allowed pattern.
	 */
	private String toAml(ProtectFileTypeAdvisorConfig config, ProtectFileTypeAdvisorData protect, UUID repoRoot, IContextHandle ctx, IComponentHandle comp) throws TeamRepositoryException  {
		Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
		Element desc = AdvisorDetailConstants.makeDescAndAppend(doc);
		Element para = AdvisorDetailConstants.makeParaAndAppend(doc, desc);
		
		// In deny mode each file is shown with the pattern it matched, in monospace. run calls
		// this only with at least one file, so a size other than one here means two or more files,
		// one bullet per file.
		if(config.mode == Mode.DENY_MATCHES){
			if(protect.files.size() != 1){
				para.setTextContent(Messages.getString("ProtectFileTypeAdvisor.AML_SUMMARY_DENY_PLURAL")); //$NON-NLS-1$
				Element list = AdvisorDetailConstants.makeList(doc, ListType.BULLETS);
				desc.appendChild(list);
				for(ModifiedVersionable file : protect.files){
					Element li = doc.createElement("item"); //$NON-NLS-1$
					Element link = AdvisorConstants.makeVersionableLink(doc, repoRoot, ctx, comp, file.name, file.handle);
					UnifiedProcessDescriptionUtil.xmlBind(doc, li, "{0} ({1})", new Object[]{link, AdvisorDetailConstants.makeMono(doc, file.pattern)}); //$NON-NLS-1$
					list.appendChild(li);
				}
			} else {
				ModifiedVersionable file = (ModifiedVersionable) protect.files.get(0);
				UnifiedProcessDescriptionUtil.xmlBind(doc, para, Messages.getString("ProtectFileTypeAdvisor.AML_SUMMARY_DENY_SINGULAR"), new Object[]{AdvisorConstants.makeVersionableLink(doc, repoRoot, ctx, comp, file.name, file.handle), AdvisorDetailConstants.makeMono(doc, file.pattern)}); //$NON-NLS-1$
			}
		} else {
			// In allow mode the failing files matched no rule, so the allowed patterns are shown
			// instead of a pattern per file.
			List<VersionableMatchRule> pathMatchers = config.pathMatchers;
			if(protect.files.size() != 1){
				// With a single rule, its text is bound into the summary sentence and only the
				// file links are listed beneath it.
				if(pathMatchers.size() == 1){
					VersionableMatchRule rule = pathMatchers.get(0);
					UnifiedProcessDescriptionUtil.xmlBind(doc, para, Messages.getString("ProtectFileTypeAdvisor.AML_SUMMARY_ALLOW_PLURAL"), new Object[]{rule.matchText}); //$NON-NLS-1$
					Element list = AdvisorDetailConstants.makeList(doc, ListType.BULLETS);
					desc.appendChild(list);
					for(ModifiedVersionable file : protect.files){
						Element li = doc.createElement("item"); //$NON-NLS-1$
						Element link = AdvisorConstants.makeVersionableLink(doc, repoRoot, ctx, comp, file.name, file.handle);
						UnifiedProcessDescriptionUtil.xmlBind(doc, li, "{0}", new Object[]{link}); //$NON-NLS-1$
						list.appendChild(li);
					}
				} else {
					// 2 or more file matchers... big text blob is going to be required to convey this one...
					para.setTextContent(Messages.getString("ProtectFileTypeAdvisor.AML_SUMMARY_ALLOW_PLURAL_PATTERNS_LIST")); //$NON-NLS-1$
					Element list = AdvisorDetailConstants.makeList(doc, ListType.BULLETS);
					desc.appendChild(list);
					for(ModifiedVersionable file : protect.files){
						Element li = doc.createElement("item"); //$NON-NLS-1$
						Element link = AdvisorConstants.makeVersionableLink(doc, repoRoot, ctx, comp, file.name, file.handle);
						UnifiedProcessDescriptionUtil.xmlBind(doc, li, "{0}", new Object[]{link}); //$NON-NLS-1$
						list.appendChild(li);
					}
					para = AdvisorDetailConstants.makeParaAndAppend(doc, desc);
					para.setTextContent(Messages.getString("ProtectFileTypeAdvisor.AML_SUMMARY_ALLOW_PLURAL_PATTERNS_WHITELIST")); //$NON-NLS-1$
					Element whiteList = AdvisorDetailConstants.makeList(doc, ListType.BULLETS);
					desc.appendChild(whiteList);
					for(VersionableMatchRule rule : pathMatchers){
						Element li = doc.createElement("item"); //$NON-NLS-1$
						UnifiedProcessDescriptionUtil.xmlBind(doc, li, "{0}", new Object[]{rule.matchText}); //$NON-NLS-1$
						whiteList.appendChild(li);
					}
					
				}
			} else {
				// 1 file did not match any of the patterns
				ModifiedVersionable file = (ModifiedVersionable) protect.files.get(0);
				// Any rule count other than one, including zero, takes this branch and lists each
				// rule's text as a bullet under the single file's sentence.
				if(pathMatchers.size() != 1){
					// oh dear, 2 or more patterns to list
					UnifiedProcessDescriptionUtil.xmlBind(doc, para, Messages.getString("ProtectFileTypeAdvisor.AML_SUMMARY_ALLOW_SINGULAR_PATTERNS"), new Object[]{AdvisorConstants.makeVersionableLink(doc, repoRoot, ctx, comp, file.name, file.handle)}); //$NON-NLS-1$
					Element list = AdvisorDetailConstants.makeList(doc, ListType.BULLETS);
					desc.appendChild(list);
					for(VersionableMatchRule rule : pathMatchers){
						Element li = doc.createElement("item"); //$NON-NLS-1$
						UnifiedProcessDescriptionUtil.xmlBind(doc, li, "{0}", new Object[]{rule.matchText}); //$NON-NLS-1$
						list.appendChild(li);
					}
				} else {
					// the easy one
					VersionableMatchRule rule = pathMatchers.get(0);
					UnifiedProcessDescriptionUtil.xmlBind(doc, para, Messages.getString("ProtectFileTypeAdvisor.AML_SUMMARY_ALLOW_SINGULAR"), new Object[]{AdvisorConstants.makeVersionableLink(doc, repoRoot, ctx, comp, file.name, file.handle), AdvisorDetailConstants.makeMono(doc, rule.matchText)}); //$NON-NLS-1$
				}
			}
		}

		// The document is returned as a string, and run marshals that string together with the
		// data object.
		return UnifiedProcessDescriptionUtil.serializeDoc(doc);
	}

	/**
	 * Deserializes the advisor's process configuration and initialises its matchers. It returns
	 * the config only when initMatchers reports no problems; otherwise it adds one problem
	 * describing the bad patterns and returns null, which run treats as a signal to stop.
	 */
	private ProtectFileTypeAdvisorConfig configure(IProcessConfigurationElement processConfig, IAdvisorInfoCollector collector) throws TeamRepositoryException {
		ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
		ProtectFileTypeAdvisorConfig config;
		try {
			config = (ProtectFileTypeAdvisorConfig) deserializer.deserialize(new ProcessConfigurationElementFauxXmlNode(processConfig), ProtectFileTypeAdvisorConfig.class);
		} catch (DeserializationException e) {
			// Deserialization errors are thrown to the caller rather than reported as advice,
			// unlike matcher errors, which become a problem info.
			throw new TeamRepositoryException(e);
		}
		List<MatcherInitializationException> problems = config.initMatchers();
		if (problems.isEmpty()) {
			return config;
		}
		createConfigProblemAml(collector, problems);
		
		return null;
	}

	/**
	 * Builds one problem info naming every pattern whose matcher could not be initialised, with a
	 * rich-text description and a data object listing the same patterns. configure calls it only
	 * with a non-empty list. One bad pattern is bound inline into the message; any other count
	 * gives a bullet list.
	 */
	protected void createConfigProblemAml(IAdvisorInfoCollector collector, List<MatcherInitializationException> problems) throws TeamRepositoryException {
		Document doc = UnifiedProcessDescriptionUtil.createXmlDoc();
		Element desc = AdvisorDetailConstants.makeDescAndAppend(doc);
		Element para = AdvisorDetailConstants.makeParaAndAppend(doc, desc);
		
		if(problems.size() != 1){
			para.setTextContent(Messages.getString("ProtectFileTypeAdvisor.BAD_MATCHER_PLURAL")); //$NON-NLS-1$
			Element list = AdvisorDetailConstants.makeList(doc, ListType.BULLETS);
			desc.appendChild(list);
			for(MatcherInitializationException ex : problems){
				Element li = doc.createElement("item"); //$NON-NLS-1$
				li.appendChild(AdvisorDetailConstants.makeMono(doc, ex.rule.matchText));
				list.appendChild(li);
			}
		} else {
			UnifiedProcessDescriptionUtil.xmlBind(doc, para, Messages.getString("ProtectFileTypeAdvisor.BAD_MATCHER_SINGULER"), new Object[]{AdvisorDetailConstants.makeMono(doc, problems.get(0).rule.matchText)}); //$NON-NLS-1$
		}
		
		ProtectFileTypeAdvisorData data = new ProtectFileTypeAdvisorData();

		// The comma-separated text feeds the plain problem description. The separator goes only
		// before the second and later entries, so patterns p1 and p2 give "p1, p2".
		StringBuffer buf = new StringBuffer();
		for (MatcherInitializationException problem : problems) {
			if (buf.length() > 0) {
				buf.append(", "); //$NON-NLS-1$
			}
			buf.append(problem.rule.matchText);
			data.badPatterns.add(problem.rule.matchText);
			
		}
		// The same problem type id as file violations is used, so both kinds of report share one
		// problem type.
		IAdvisorInfo problem = collector.createProblemInfo(Messages.getString("ProtectFileTypeAdvisor.BAD_MATCHER_HEADING"), //$NON-NLS-1$
				NLS.bind(Messages.getString("ProtectFileTypeAdvisor.BAD_MATCHER_TEXT"), buf.toString()), //$NON-NLS-1$
				"com.ibm.team.process.definitions.server.protectFileType.disallowedChangeProblem"); //$NON-NLS-1$
		
		IRepositoryItemService iris = (IRepositoryItemService) getService(IRepositoryItemService.class);
		
		// The description and data are attached to the problem along with the repository root id,
		// which run also uses when building file links.
		UnifiedProcessDescriptionUtil.saveIntoInfo(doc, data, iris.getRepositoryRoot().getItemId(), problem);
		
		collector.addInfo(problem);
	}

}
