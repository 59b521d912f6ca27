/*
 * Finds IBM i language definitions that refer to given translators, and repoints those references
 * to another translator. extendedReferencesTo loads every IBM i language definition across the
 * repository's project areas. For each translator asked about, it hangs a language definition node
 * under a translator node whenever one of the definition's entries matches. An entry matches by
 * the translator's UUID or, when a build definition is given, through a ${name} build property
 * whose value equals the translator's name. reReference takes those language definition nodes,
 * rewrites entries holding the old UUID to the new one, saves them and puts the refreshed
 * definitions back into the nodes. Both public calls store the repository in a field first, and
 * the lookup helpers read that field.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.resolvers.internal;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.ibmi.ref.integrity.Activator;
import com.ibm.team.enterprise.ibmi.ref.integrity.Utils;
import com.ibm.team.enterprise.ibmi.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.ibmi.ref.integrity.query.langdefs.internal.LanguageDefinitionTreeNode;
import com.ibm.team.enterprise.ibmi.ref.integrity.query.translators.internal.TranslatorTreeNode;
import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver2;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceTreeNode;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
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

/**
 * Find the references to a ITranslator
 */
public class ReferenceResolverTranslator implements IReferenceResolver2 {
	/**
	 * Set at the start of each public call and read by the helpers, so the repository from the
	 * latest call on this instance is the one used.
	 */
	private ITeamRepository repository = null;

	/**
	 * Passes no build definition, so ${...} entries are compared to the UUID as plain strings and
	 * only UUID matches count.
	 */
	public List<ReferenceTreeNode> referencesTo(List<ISystemDefinition> jazzObjects,
			ITeamRepository targetRepo) throws Exception {
		return extendedReferencesTo(jazzObjects, targetRepo, null);
	}

	public List<ReferenceTreeNode> extendedReferencesTo(List<ISystemDefinition> jazzObjects,
			ITeamRepository targetRepo, IBuildDefinition buildDefinition) throws Exception {

		List<ReferenceTreeNode> results = new ArrayList<ReferenceTreeNode>();
		setRepository(targetRepo);
		
		Iterator<ISystemDefinition> iterator = jazzObjects.iterator();
		while (iterator.hasNext()) {
			// Elements that are not ITranslator are skipped without any log entry.
			Object jazzObject = iterator.next();

			if (jazzObject instanceof ITranslator) {
				ITranslator targetTranslator = (ITranslator) jazzObject;
				String targetUUID = targetTranslator.getItemId().getUuidValue();
				String targetName = targetTranslator.getName();
				//check for language definition references
				
				TranslatorTreeNode node = new TranslatorTreeNode((ITranslator) jazzObject);
				
				// The full set of language definitions is fetched again from the repository for
				// each translator in the input; nothing is cached across iterations.
				List<ILanguageDefinition> languageDefinitions = getLanguageDefinitions();
				Iterator<ILanguageDefinition> languageDefinitionIterator = languageDefinitions.iterator();
				
				while (languageDefinitionIterator.hasNext()) {
					ILanguageDefinition languageDefinition = languageDefinitionIterator.next();
					
					List<ITranslatorEntry> translators = languageDefinition.getTranslators();
					Iterator<ITranslatorEntry> translatorIterator = translators.iterator();
					
					while (translatorIterator.hasNext()) {
						ITranslatorEntry translator = translatorIterator.next();
						String translatorValue = translator.getValue();
						boolean bFound = false;
						// A ${name} entry is resolved only when a build definition is present. For
						// example, "${RPGCMP}" looks up property "RPGCMP" (the substring from 2 to
						// length-1) and matches if that property's value equals the translator
						// name. Without a build definition, the same text falls through to the
						// UUID comparison.
						if (buildDefinition != null && translatorValue != null && translatorValue.startsWith("${") //$NON-NLS-1$
								&& translatorValue.endsWith("}")) { //$NON-NLS-1$
							IBuildProperty properyValue = buildDefinition.getProperty(translatorValue.substring(2,
									translatorValue.length() - 1));
							if (properyValue != null && properyValue.getValue().equals(targetName)) {
								bFound = true;
							}
						} else if (translatorValue != null && translatorValue.equals(targetUUID)) {
							bFound = true;
						}
						
						// addChildTreeNode is called once per matching entry, so a definition with
						// two matching entries is offered twice.
						if (bFound) {
							TreeNode languageDefinitionTreeNode = new LanguageDefinitionTreeNode(languageDefinition);
							Utils.addChildTreeNode(languageDefinitionTreeNode, node);
						}
					}
				}
				// Translators that no definition references are left out, so an empty result means
				// no references were found.
				if (node.hasChildren()){
						results.add(node);
				}
			}
		}
		return results;
	}
	
	/**
	 * Gathers IBM i language definitions from every project area of the stored repository. If
	 * listing project areas fails, the error is logged and the list stays empty, so callers see no
	 * definitions rather than an exception.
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
		while(iterator.hasNext()) {
			IProjectArea projectArea = iterator.next();
			// Null project areas in the list are skipped.
			if (projectArea != null) {
				languageDefinitions.addAll(this.getLanguageDefinitions(projectArea));
			}
		}
		
		return languageDefinitions;
	}
	
	/**
	 * Queries one project area for items of the IBM i language definition type and casts each
	 * result to ILanguageDefinition. Any TeamRepositoryException is raised before the list is
	 * filled, so the method then logs it and returns an empty list.
	 */
	protected List<ILanguageDefinition> getLanguageDefinitions(IProjectArea projectArea) {
		ArrayList<ILanguageDefinition> languageDefinitions = new ArrayList<ILanguageDefinition>();
		try {
			ISystemDefinitionModelClient client = 
					ClientFactory.getSystemDefinitionModelClient(getRepository());
			List<ISystemDefinition> langdefs = client.findSystemDefinitions(IIBMiLanguageDefinition.ITEM_TYPE, 
					(IProjectArea)projectArea, -1, false, null, new NullProgressMonitor());
			for(ISystemDefinition ld : langdefs){
				languageDefinitions.add((ILanguageDefinition)ld);
			}
			return languageDefinitions;	
		} catch (TeamRepositoryException e) {
			Activator.log(Messages.ReferenceResolverTranslator_1, e);
			e.printStackTrace();
		} 
		return languageDefinitions;
	}

	private void setRepository(ITeamRepository targetRepo) {
		this.repository  = targetRepo;
	}
	
	private ITeamRepository getRepository() {
		return this.repository;
	}
	
	/**
	 * Only LanguageDefinitionTreeNode entries are processed, and any other node type is ignored.
	 * The returned list holds messages describing each change or failure.
	 */
	public List<String> reReference(ArrayList<ReferenceTreeNode> currentReferences, ISystemDefinition newTarget, ISystemDefinition oldTarget, 
			ITeamRepository targetRepo) {
		
		setRepository(targetRepo);
		List<String> log = new ArrayList<String>();
		
		// Both targets must be translators. Otherwise an error status is logged and a single
		// InternalError message is returned, before any definition is touched.
		if (!(oldTarget instanceof ITranslator)) {
			Status status = new Status(
					IStatus.ERROR, "com.ibm.team.enterprise.ibmi.ref.integrity", Messages.SystemZTranslatorReferenceResolver_0); //$NON-NLS-1$
			Activator.log(status);
			log.add(Messages.InternalError);
			return log;
		}
		
		ITranslator oldTranslator = (ITranslator) oldTarget;
		
		if (!(newTarget instanceof ITranslator)) {
			Status status = new Status(
					IStatus.ERROR, "com.ibm.team.enterprise.ibmi.ref.integrity", Messages.SystemZTranslatorReferenceResolver_2); //$NON-NLS-1$
			Activator.log(status);
			log.add(Messages.InternalError);
			return log;
		}
		
		ITranslator newTranslator = (ITranslator) newTarget;
		String oldTargetIdentifier = oldTranslator.getItemId().getUuidValue();	
		String newTargetIdentifier = newTranslator.getItemId().getUuidValue();
		
		ISystemDefinitionModelClient client =  ClientFactory.getSystemDefinitionModelClient(getRepository());			
		Iterator<ReferenceTreeNode> iterator = currentReferences.iterator();
		
		while (iterator.hasNext()) {
			
			ReferenceTreeNode referenceTreeNode = iterator.next();
			
			if (referenceTreeNode instanceof LanguageDefinitionTreeNode) {

				ILanguageDefinition languageDefinition = (ILanguageDefinition)referenceTreeNode.getValue();
				// Edits go to a working copy. The definition held by the node stays unchanged
				// until the save succeeds and the refreshed copy replaces it.
				ILanguageDefinition workingCopy = (ILanguageDefinition)languageDefinition.getWorkingCopy();
		
				List<ITranslatorEntry> translators = workingCopy.getTranslators(); 
				Iterator<ITranslatorEntry> translatorIterator = translators.iterator();
				
				while (translatorIterator.hasNext()) {
					ITranslatorEntry translator = translatorIterator.next();
					String translatorValue = translator.getValue();
					// Only exact UUID matches are rewritten here. Entries that matched through a
					// ${name} build property keep their text.
					if ( translatorValue != null && translatorValue.equals(oldTargetIdentifier)){
						translator.setValue(newTargetIdentifier);
						try {
							// Each matching entry triggers its own save of the whole working copy,
							// followed by a complete fetch, so the node ends up holding the stored
							// state. If the save fails, a message is logged and the loop continues
							// with the remaining entries and nodes, and the node keeps its
							// previous value.
							ISystemDefinitionHandle savedHandle = client.saveSystemDefinition(workingCopy, new NullProgressMonitor());
							languageDefinition = (ILanguageDefinition) client.fetchSystemDefinitionComplete(savedHandle, false, new NullProgressMonitor());
							log.add(NLS.bind(Messages.SystemZTranslatorReferenceResolver_4, new String[]{languageDefinition.getName(), oldTranslator.getName(),newTranslator.getName()}));
							referenceTreeNode.setValue(languageDefinition);
						} catch (TeamRepositoryException e) {
							log.add(Messages.SystemZTranslatorReferenceResolver_5);
							Activator.log(Messages.SystemZTranslatorReferenceResolver_6, e);
							e.printStackTrace();
						}
					}
				}	
			}
		}
		return log;
	}
	
	/**
	 * Label under which this resolver's log messages are grouped.
	 */
	public String getLoglabel() {
		return Messages.SystemZLangDefReferenceResolver_0;
	}

}
