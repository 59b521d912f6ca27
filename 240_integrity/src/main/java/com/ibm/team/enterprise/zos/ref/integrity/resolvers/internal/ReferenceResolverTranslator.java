/*
 * Finds the language definitions whose translator entries point at given translators, and repoints
 * those entries to another translator. Each public search or re-reference call first stores its
 * repository in a field. The private helpers read that field to query the z/OS language
 * definitions of every project area through the system definition model client. Searches return
 * TranslatorTreeNode roots with LanguageDefinitionTreeNode children. Re-referencing edits a
 * working copy of each listed definition, saves it and puts the fetched saved copy back into the
 * tree node.
 */
package com.ibm.team.enterprise.zos.ref.integrity.resolvers.internal;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver2;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceTreeNode;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.zos.ref.integrity.internal.Activator;
import com.ibm.team.enterprise.zos.ref.integrity.internal.Utils;
import com.ibm.team.enterprise.zos.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.zos.ref.integrity.query.langdefs.internal.LanguageDefinitionTreeNode;
import com.ibm.team.enterprise.zos.ref.integrity.query.translators.internal.TranslatorTreeNode;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.osgi.util.NLS;

public class ReferenceResolverTranslator implements IReferenceResolver2 {

	/**
	 * Set at the start of extendedReferencesTo and reReference; getLanguageDefinitions and the
	 * client lookups read it, so it must be set before they run.
	 */
	private ITeamRepository repository = null;

	/**
	 * Passes no build definition, so "${...}" translator values are never resolved and only direct
	 * UUID matches count.
	 */
	public List<ReferenceTreeNode> referencesTo(List<ISystemDefinition> jazzObjects, ITeamRepository targetRepo) throws Exception {
		return extendedReferencesTo (jazzObjects, targetRepo, null);
	}

	/**
	 * For each ITranslator in the input, scans every translator entry of every language definition
	 * and adds a definition node under the translator node for each matching entry. Translators
	 * with no match are left out of the result, and other input types are ignored.
	 */
	public List<ReferenceTreeNode> extendedReferencesTo(List<ISystemDefinition> jazzObjects, ITeamRepository targetRepo, IBuildDefinition buildDefinition) throws Exception {
		// A list to hold the results
		List<ReferenceTreeNode> results = new ArrayList<ReferenceTreeNode>();
		
		setRepository(targetRepo);
		
		// To handle data items
		Iterator<ISystemDefinition> iterator = jazzObjects.iterator();
		while (iterator.hasNext()){
			// Handle the data item
			ISystemDefinition jazzObject = iterator.next();
			if (jazzObject instanceof ITranslator){
				ITranslator targetTranslator = (ITranslator) jazzObject;
				String targetUUID = targetTranslator.getItemId().getUuidValue();
				String targetName = targetTranslator.getName();
				
				TranslatorTreeNode node = new TranslatorTreeNode(targetTranslator);
				// Fetched again for each input translator, so every translator triggers a query
				// over all project areas.
				List<ILanguageDefinition> languageDefinitions = getLanguageDefinitions();
				Iterator<ILanguageDefinition> languageIterator = languageDefinitions.iterator();
				while (languageIterator.hasNext()){
					ILanguageDefinition languageDefinition = languageIterator.next();
					List<ITranslatorEntry> translators = languageDefinition.getTranslators();
					Iterator<ITranslatorEntry> translatorIterator = translators.iterator();
					while (translatorIterator.hasNext()){
						ITranslatorEntry translator = translatorIterator.next();
						String translatorValue = translator.getValue();
						
						boolean bFound = false;
						// A value of the form ${name} is read as a build property reference when a
						// build definition is given. For example, "${cobolTranslator}" (length 18)
						// gives substring(2, 17) = "cobolTranslator", and the entry matches if
						// that property's value equals the translator's name, not its UUID. A
						// missing property means no match, and the UUID comparison is then not
						// tried. Without a build definition, such a value falls through to the
						// UUID comparison.
						if ((buildDefinition != null) && (translatorValue != null) && (translatorValue.startsWith("${")) && (translatorValue.endsWith("}"))) {  //$NON-NLS-1$//$NON-NLS-2$
							IBuildProperty properyValue = buildDefinition.getProperty(translatorValue.substring(2,(translatorValue.length()-1)));
							if ((properyValue != null) && (properyValue.getValue().equals(targetName))) {
								bFound = true;
							}
						} else if (translatorValue != null && translatorValue.equals(targetUUID)) {
							bFound = true;
						}
						// One child node is added per matching entry, so a definition with two
						// entries naming the same translator appears twice under the translator
						// node.
						if (bFound){
							TreeNode languageDefinitionTreeNode = new LanguageDefinitionTreeNode(languageDefinition);
							Utils.addChildTreeNode(languageDefinitionTreeNode, node);
						}
					}
				}
				if (node.hasChildren()){
					results.add(node);
				}
			}
		}
		return results;
	}

	/**
	 * Collects definitions from every project area. A failure listing the areas is logged and
	 * yields an empty list instead of an exception, and null areas are skipped.
	 */
	private List<ILanguageDefinition> getLanguageDefinitions() {
		List<ILanguageDefinition> languageDefinitions = new ArrayList<ILanguageDefinition>();

		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();
		try {
			projectAreas = com.ibm.team.enterprise.ref.integrity.internal.Utils.getProjectAreas(getRepository());
		} catch (TeamRepositoryException e) {
			Activator.log(Messages.ReferenceResolverTranslator_0, e);
			e.printStackTrace();
		}
		Iterator<IProjectArea> iterator = projectAreas.iterator();
		while (iterator.hasNext()) {
			IProjectArea projectArea = iterator.next();
			if (projectArea !=null) {
				languageDefinitions.addAll(getLanguageDefinitions(projectArea));
			}
		}
		return languageDefinitions;
	}

	/**
	 * Queries the z/OS language definitions of one project area and casts each result to
	 * ILanguageDefinition. If the query throws TeamRepositoryException, the error is logged and an
	 * empty list is returned.
	 */
	protected List<ILanguageDefinition> getLanguageDefinitions(IProjectArea projectArea) {
		ArrayList<ILanguageDefinition> languageDefinitions = new ArrayList<ILanguageDefinition>();
		try {
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getRepository());
			List<ISystemDefinition> langdefs = client.findSystemDefinitions(IZosLanguageDefinition.ITEM_TYPE, projectArea, -1, false, null, new NullProgressMonitor());
			for (ISystemDefinition ld: langdefs) {
				languageDefinitions.add((ILanguageDefinition)ld);
			}			
			} catch (TeamRepositoryException e) {
				Activator.log(Messages.ReferenceResolverTranslator_1, e);
				e.printStackTrace();
			}
		return languageDefinitions;
	}

	private void setRepository(ITeamRepository targetRepo) {
		this.repository = targetRepo;
	}

	private ITeamRepository getRepository() {
		return repository;
	}
	
	/**
	 * Only LanguageDefinitionTreeNode entries are handled, and only entries whose value equals the
	 * old translator UUID are rewritten; "${...}" entries are not. Both targets must be
	 * translators, otherwise nothing is changed and an error message is returned.
	 */
	public List<String> reReference(ArrayList<ReferenceTreeNode> currentReferences, ISystemDefinition newTarget, ISystemDefinition oldTarget, ITeamRepository targetRepo) {
		setRepository(targetRepo);
		List<String> log = new ArrayList<String>();
		
		if (oldTarget instanceof ITranslator){
			ITranslator oldTranslator = (ITranslator) oldTarget;
			if (newTarget instanceof ITranslator){
				ITranslator newTranslator = (ITranslator) newTarget;
				String oldTargetIdentifier = oldTranslator.getItemId().getUuidValue();
				String newTargetIdentifier = newTranslator.getItemId().getUuidValue();
				ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getRepository());
				Iterator<ReferenceTreeNode> iterator = currentReferences.iterator();
				while (iterator.hasNext()){
					ReferenceTreeNode referenceTreeNode = iterator.next();
					if (referenceTreeNode instanceof LanguageDefinitionTreeNode){
						ILanguageDefinition languageDefinition = (ILanguageDefinition) referenceTreeNode.getValue();
						// Edits go to a working copy; the definition held by the tree node stays
						// unchanged until a save succeeds.
						ILanguageDefinition workingCopy = (ILanguageDefinition) languageDefinition.getWorkingCopy();
						List<ITranslatorEntry> translators = workingCopy.getTranslators();
						Iterator<ITranslatorEntry> translatorIterator = translators.iterator();
						while (translatorIterator.hasNext()){
							ITranslatorEntry translator = translatorIterator.next();
							String translatorValue = translator.getValue();
							// The save runs inside the entry loop, once per matching entry. A
							// definition with two entries holding the old UUID is therefore saved
							// twice from the same working copy and logged twice.
							if (translatorValue != null && translatorValue.equals(oldTargetIdentifier)){
								translator.setValue(newTargetIdentifier);
								try {
									// Save the working copy back to the server
									ISystemDefinitionHandle savedHandle = client.saveSystemDefinition(workingCopy, new NullProgressMonitor());
									// Create the saved language definition for the tree and log messages
									languageDefinition = (ILanguageDefinition) client.fetchSystemDefinitionComplete(savedHandle, false, new NullProgressMonitor());
									// Logs the saved definition's name as fetched from the server
									// after the save.
									log.add(NLS.bind(Messages.SystemZTranslatorReferenceResolver_4, new String[] {languageDefinition.getName(), oldTranslator.getName(), newTranslator.getName()}));
									
									// Update the reference tree
									referenceTreeNode.setValue(languageDefinition);
								} catch (TeamRepositoryException e) {
									// A failed save logs one message and the loop continues with
									// the remaining entries and nodes.
									log.add(Messages.SystemZTranslatorReferenceResolver_5);
									Activator.log(Messages.SystemZTranslatorReferenceResolver_6, e);
									e.printStackTrace();
								}
							}
						}
					}
				}
			} else {
				// newTarget is not a translator: an error status is logged and a single message is
				// returned.
				Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.ref.integrity", Messages.SystemZTranslatorReferenceResolver_2); //$NON-NLS-1$
				Activator.log(status);
				log.add(Messages.SystemZTranslatorReferenceResolver_3);
			}
		} else {
			// oldTarget is not a translator: an error status is logged and a single message is
			// returned.
			Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.zos.ref.integrity", Messages.SystemZTranslatorReferenceResolver_0); //$NON-NLS-1$
			Activator.log(status);
			log.add(Messages.SystemZTranslatorReferenceResolver_1);
		}
		
		return log;
	}

	/**
	 * Supplies the label for this resolver's log output.
	 */
	public String getLoglabel() {
		return Messages.SystemZLangDefReferenceResolver_0;
	}

}
