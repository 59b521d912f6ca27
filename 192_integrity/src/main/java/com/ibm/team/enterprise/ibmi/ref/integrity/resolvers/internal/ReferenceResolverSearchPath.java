/*
 * Finds IBM i translators that use a given search path and can repoint them to another search
 * path. referencesTo compares each translator's search path value with the UUID of each given
 * search path. It returns one SearchPathTreeNode per referenced path, with TranslatorTreeNode
 * children. reReference changes the matching translators on working copies, then saves them and
 * fetches them again so the tree nodes hold the stored versions. Both entry points store their
 * repository argument in a field first, because the translator lookup and model client read it
 * from there.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.resolvers.internal;

import com.ibm.team.enterprise.ibmi.ref.integrity.Activator;
import com.ibm.team.enterprise.ibmi.ref.integrity.Utils;
import com.ibm.team.enterprise.ibmi.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.ibmi.ref.integrity.query.searchpath.internal.SearchPathTreeNode;
import com.ibm.team.enterprise.ibmi.ref.integrity.query.translators.internal.TranslatorTreeNode;
import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceResolver;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceTreeNode;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.osgi.util.NLS;

/**
 * Finds Translators that reference Search Paths
 */
@SuppressWarnings("restriction")
public class ReferenceResolverSearchPath implements IReferenceResolver {

	/**
	 * Null until referencesTo or reReference runs; each call overwrites it.
	 */
	private ITeamRepository repository=null;
	
	@Override
	public String getLoglabel() {
		return null;
	}

	@Override
	public List<String> reReference(ArrayList<ReferenceTreeNode> currentReferences, ISystemDefinition newTarget, ISystemDefinition oldTarget,	ITeamRepository targetRepo) {
		setRepository(targetRepo);	
		List<String> log = new ArrayList<String>();
		// Reject any mixing of objects		
		if (oldTarget instanceof ISearchPath) {
			ISearchPath oldSearchPath = (ISearchPath) oldTarget;
			if (newTarget instanceof ISearchPath) {
				ISearchPath newSearchPath = (ISearchPath) newTarget;
				String oldTargetIdentifier = oldSearchPath.getItemId().getUuidValue();
				String newTargetIdentifier = newSearchPath.getItemId().getUuidValue();
				// One client serves every save and fetch in the loop below.
				ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getRepository());
				for (ReferenceTreeNode referenceTreeNode : currentReferences) {
					if (referenceTreeNode instanceof TranslatorTreeNode) {
						IIBMiTranslator translator = (IIBMiTranslator) referenceTreeNode.getValue();
						// Changes are made on a working copy so that a failed save leaves the
						// node's translator as it was.
						translator = (IIBMiTranslator)translator.getWorkingCopy();						
						String searchPathUUID = translator.getSearchPath();													
						// Only translators still pointing exactly at the old search path are
						// changed; other nodes in the list are passed over without a log line.
						if(searchPathUUID.equals(oldTargetIdentifier)){						
							translator.setSearchPath(newTargetIdentifier);	
							try {
								// Saving returns a handle, and the complete item fetched through
								// it replaces the node's value only when both steps succeed.
								ISystemDefinitionHandle savedHandle = client.saveSystemDefinition(translator, new NullProgressMonitor());
								translator = (IIBMiTranslator) client.fetchSystemDefinitionComplete(savedHandle,	false, new NullProgressMonitor());			      
								log.add(NLS.bind(Messages.SearchPath2, new String[] { translator.getName(), oldSearchPath.getName(),	newSearchPath.getName() }));
								referenceTreeNode.setValue(translator);
							} catch (TeamRepositoryException e) {
								// On failure the user-facing log gets a short message, and the
								// exception goes to the plugin log.
								log.add(Messages.SearchPath3);
								Activator.log(Messages.SearchPath4, e );
								e.printStackTrace();
							}							
						}						  
					}
				}
			} else {
				Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.ibmi.ref.integrity",Messages.SearchPath1);
				Activator.log(status);
				log.add(Messages.InternalError);
				return log;
			}
		} else {
			Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.ibmi.ref.integrity", Messages.SearchPath1);
			Activator.log(status);
			log.add(Messages.InternalError);
			return log;
		}
		return log;
	}

	@Override
	public List<ReferenceTreeNode> referencesTo(List<ISystemDefinition> jazzObjects, ITeamRepository targetRepo) throws Exception {
		List<ReferenceTreeNode> results = new ArrayList<ReferenceTreeNode>();
		// Must come before getTranslators, which reads the repository from the field.
		setRepository(targetRepo);
		
		// Find the Translators that reference each Search Path
		for (ISystemDefinition jazzObject : jazzObjects) {
			if (jazzObject instanceof ISearchPath) {
				ISearchPath searchPath = (ISearchPath)jazzObject;
				String targetUUID = searchPath.getItemId().getUuidValue();
				SearchPathTreeNode node = new SearchPathTreeNode(searchPath);
				// Translators are fetched again from every project area for each search path in
				// jazzObjects.
				List<IIBMiTranslator> translators = getTranslators();
				for (IIBMiTranslator translator : translators) {										
					String searchPathUUID = translator.getSearchPath();
					// Translators with no search path set are skipped.
					if (searchPathUUID != null && searchPathUUID.equals(targetUUID)) {
						TreeNode translatorTreeNode = new TranslatorTreeNode(translator);
						Utils.addChildTreeNode(translatorTreeNode, node);
					}
				}
				// Search paths with no referencing translator are left out of the results.
				if (node.hasChildren()) {
					results.add(node);
				}
			}
		}
		return results;
	}
	
	private List<IIBMiTranslator> getTranslators(){
		List<IIBMiTranslator> translators = new ArrayList<IIBMiTranslator>();
		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();
		try {
			// On failure projectAreas stays empty, so no translators are returned and no exception
			// reaches the caller.
			projectAreas = com.ibm.team.enterprise.ref.integrity.internal.Utils.getProjectAreas(getRepository());
		} catch (TeamRepositoryException e) {
			com.ibm.team.enterprise.ibmi.ref.integrity.Activator.log(Messages.ReferenceResolverTranslator_0, e);
			e.printStackTrace();
		}

		for(IProjectArea projectArea: projectAreas){		
			// Null project areas are skipped.
			if(projectArea!= null){
				translators.addAll(getTranslators(projectArea));
			}			
		}
		return translators;
	}

	//Get the list of Translators from the given ProjectArea
	protected List<IIBMiTranslator> getTranslators(IProjectArea projectArea) {
		ArrayList<IIBMiTranslator> translators = new ArrayList<IIBMiTranslator>();
		try {
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getRepository());
			List<ISystemDefinition> trans = client.findSystemDefinitions(IIBMiTranslator.ITEM_TYPE, projectArea, -1, false, null, new NullProgressMonitor());

			// Each found item is cast to IIBMiTranslator. Only TeamRepositoryException is caught,
			// so a failed cast would reach the caller.
			for (ISystemDefinition t : trans)
				translators.add((IIBMiTranslator) t);
			return translators;
		} catch (TeamRepositoryException e) {
			com.ibm.team.enterprise.ibmi.ref.integrity.Activator.log(Messages.ReferenceResolverTranslator_1, e);
			e.printStackTrace();
		}
		// Reached only after a repository error, so the list is empty here.
		return translators;
	}
	
	private void setRepository(ITeamRepository targetRepo) {
		this.repository=targetRepo;
	}
	
	private ITeamRepository getRepository() {
		return this.repository;
	}	
}
