package com.ibm.rdm.fronting.server.services.delivery.internal;

import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleResourceUris;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.structure.IModuleStructureService;
import com.ibm.rdm.fronting.server.rrs.modules.structure.ModuleStructureParams;
import com.ibm.rdm.fronting.server.rrs.modules.structure.VersionUpdateResponse;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.delivery.DeliverySession;
import com.ibm.rdm.fronting.server.services.delivery.DeliveryUtils;
import com.ibm.rdm.fronting.server.services.modulemerge.IModuleStructureMergeService;
import com.ibm.rdm.fronting.server.services.modulemerge.ModuleStructureMergeParams;
import com.ibm.rdm.fronting.server.services.modulemerge.ModuleStructureMergeResponse;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Works out, for each changed concept, which version the target configuration should receive.
 * Module structures are merged first because their results override the other deltas.
 */
public class DeliveryPlan {

	/**
	 * This must be set through setContextHeaders before executeDeliveryPlan; createContext
	 * iterates it and throws NullPointerException if it is null.
	 */
	private Collection<Map.Entry<String, String>> headers;
	private final DeliverySession session;
	private final IVersionResolver policyVersionResolver;
	private Map<String,String> boundArtifacts;

	public DeliveryPlan(DeliverySession session, IVersionResolver policyVersionResolver) {
		this.session = session;
		this.policyVersionResolver = policyVersionResolver;
	}

	/**
	 * Executes the delivery plan.
	 * <p>
	 * This algorithm is based on the following VVC hierarchies:
	 * <pre>
	 *   Source      Target
	 *    /           /  \
	 *   A'          A'  [A]
	 *   |           |    |
	 *  [B']        [B]  [B]
	 *   |           |    |
	 *  [C]         [C]  [C']
	 *   |           |
	 *  [D]         [D]
	 *   |         /   \
	 *  [E]      [E]   [F]
	 * </pre>
	 * <code>[X]</code> denotes the version of <code>X</code> to be delivered,
	 * <code>X'</code> denotes the version of <code>X</code> remaining
	 * unchanged.
	 * It applies the following process:
	 * <ol>
	 * <li>Get the newly updated version of each A, B, and D: <code>A'</code>,
	 * <code>B'</code>, and <code>D'</code> accordingly.</li>
	 * <li>For each version: report version <code>A'</code> as-is, whereas for
	 * <code>B'</code> apply a 3-way merge operation to <code>D'</code> and then
	 * report the resulting merged version.</li>
	 * <li>For <code>C'</code>: apply a 3-way merge operation to the sibling(s)
	 * of <code>C</code> from the target configuration (in the example: from
	 * <code>E</code> and <code>F</code>), and pick a version according to the
	 * following rules (reported versions are indicated by <code>[X]</code> or
	 * <code>[X']</code>):
	 * <ul>
	 * <li>If both operands are the same artifact version, or both are unchanged
	 * (relative to the LCA version of <code>C</code>), report that artifact version
	 * unchanged, otherwise...</li>
	 * <li>If only one operand (artifact) is different, report that artifact
	 * version, otherwise...</li>
	 * <li>If both operands have been changed (and differ from each other),
	 * apply user-defined delivery policy (if undefined or not found, default to
	 * "source wins").</li>
	 * </ul>
	 * </li>
	 * <li>If all steps above were successful consider the delivery plan to be
	 * <i>realizable</i> and report each resource from each technical domain as
	 * computed above.</li>
	 * </ol>
	 *
	 * @return An {@link Optional} map of deliverable versions.
	 */
	public Optional<Map<String, String>> executeDeliveryPlan(List<ResourceDelta> deltas) {

		Map<String, String> versionsToDeliver = new HashMap<String, String>();
        // Reset on every run; getBoundArtifacts returns null until executeDeliveryPlan has run.
        boundArtifacts = new HashMap<String, String>();
        Set<String> moduleMergeBindings = new HashSet<String>();

		//split the ModuleStructure entries in different list, so they can be handled first
		List<ResourceDelta> nonModuleStructures = new LinkedList<ResourceDelta> ();
		List<ResourceDelta> moduleStructureDeltas = new LinkedList<ResourceDelta> ();
		// Module structure deltas are split out because their merges can clear conflicts and mark
		// other deltas non-deliverable before those deltas are resolved.
		for (ResourceDelta delta : deltas) {
			if(isModuleStructureDelta(delta)) {
				//this is a moduleStructure resource delta
				moduleStructureDeltas.add(delta);
			}
			else {
				nonModuleStructures.add(delta);
			}
		}

		//first run all ModuleStructureMerges
		for(ResourceDelta delta : moduleStructureDeltas) {
			//find the source module structure
			Module sourceModule = getModuleStructure(delta.concept, delta.sourceVersion, session.getSource());
			//find the corresponding target module structure
			Module targetModule = getModuleStructure(delta.concept, delta.targetVersion, session.getTarget());

			//if ModuleStructure does not exist in target, create it, based on source
			if (targetModule == null) {
				// The target has no structure, so it is built from the source; source bindings win
				// in the merge anyway.
				targetModule =  new Module();
				targetModule.copyFrom(sourceModule, false);

				//it doesn't matter what we set here, as the source artifacts will always 'win' anyway
				Binding emptyRoot = sourceModule.getRoot().copy();
				targetModule.setRoot(emptyRoot);

			} else {
				// We have a copy of an existing ModuleStructure
				// All bound artifacts which are already bound in the target can be omitted from the "deliverable bindings" list
				findAllBoundArtifacts(targetModule.getRoot(), boundArtifacts);
			}

			//if ModuleStructure deleted in source we put it null in the target and
			//it deals with it below
			if(sourceModule == null) {
				// A null value delivers no version for the concept in the target.
				versionsToDeliver.put(delta.concept, null);
				continue;
			}

			try {

				//for the selected ModuleStructure, call the hierarchy merge service

				ModuleStructureMergeParams mergeParams = new ModuleStructureMergeParams();
				mergeParams.setSourceModule(sourceModule);
				mergeParams.setTargetModule(targetModule);
				// The merge service receives the non-module deltas so it can check the bound
				// artifacts against them.
				mergeParams.setResourceDeltas(nonModuleStructures);

				//hierarchy merging

				IModuleStructureMergeService deliveryService = Activator.getInstance().getService(IModuleStructureMergeService.class);
				ModuleStructureMergeResponse mergeResponse = deliveryService.runMerge(mergeParams);

				// Collected so that matching deltas lose their conflict flag in the loop after the
				// merges.
				moduleMergeBindings.addAll(mergeResponse.getAffectedModuleBindings());

				if (mergeResponse.isSameAsSource()) {
					//both were the same so make the resource in the target configuration be the source configuration version
					versionsToDeliver.put(delta.concept, delta.sourceVersion);
					continue;
				}

				// If no result module is present, get() throws; the catch below turns that into a
				// bad request.
				Module resultModule = mergeResponse.getResultModule().get();

				//the result of the merge, SAVE IT TO THE TARGET
				Map<String,String> versionsToMap = updateModuleStructure(delta.concept, resultModule, session.getTarget());

				// The versions written by the structure update take precedence. Every delta whose
				// concept appears here is marked non-deliverable, so the final loop cannot
				// overwrite these entries.
				versionsToDeliver.putAll(versionsToMap);

				//this is a ModuleStructure delta
				//we must ensure that all the resources that appear in the ModuleStructure
				//are also deliverable

				//for each resource that is referenced by the newly created ModuleStructure
				for (Map.Entry<String,String> entry : versionsToMap.entrySet()) {
					//we look for an resource delta that corresponds to that resource
					for (ResourceDelta d : deltas) {
						//since we just merged this ModuleStructure, the 'common' resource versions won't be deliverable anymore
						if (entry.getKey().equals(d.concept))
							d.isDeliverableVersion = false;
					}
				}
			} catch (Exception e) {
				// Any failure in merging or saving a structure aborts the whole plan, with only
				// the exception message kept.
				throw RRSException.newBadRequestException(e.getMessage());
			}
		}
		// Concepts whose bindings were touched by a module merge are no longer treated as
		// conflicts, so the source version is taken.
		for (Iterator<ResourceDelta> it = nonModuleStructures.iterator(); it.hasNext();) {
			ResourceDelta delta = it.next();
			if(moduleMergeBindings.contains(delta.concept))
				delta.isConflict = false;
		}
		for (ResourceDelta d : nonModuleStructures) {
			if (!d.isDeliverableVersion)
				continue;

			if (d.isConflict) {
				// One unresolvable conflict makes the whole plan unrealizable. Everything computed
				// so far, including structure versions, is discarded.
				final Optional<Version> maybeVersion = policyVersionResolver.resolve(d);
				if(maybeVersion.isPresent()) {
					Version version = maybeVersion.get();
				    //this can be null if the version is in the source config but not in the target
                    Optional<String> maybeVersionUri = version.getVersionURI();
					// A resolved Version without a URI is recorded as null, meaning no version in
					// the target.
					versionsToDeliver.put(d.concept, maybeVersionUri.isPresent() ? maybeVersionUri.get() : null);
				} else {
					return Optional.absent();
				}
			}
			//no conflict, so we accept the source side
			else {
				// The source version may be null, which is delivered as-is.
				versionsToDeliver.put(d.concept, d.sourceVersion);
			}
		}

		return Optional.of(versionsToDeliver);
	}

	private boolean isModuleStructureDelta(ResourceDelta d) {
		return (ModuleResourceUris.isModuleStructureConcept(d.concept));
	}

	private Module getModuleStructure(String conceptUri, String versionUri, String configUri) {

		// The context is created even when versionUri is null, so headers must already be set.
		InternalHttpExecutionContext ctx = createContext(configUri);

		IModuleStorage moduleStorage = ModuleStorage.create(ctx);

		try
	        {
	            if (versionUri == null) return null;
                // Any exception while reading is treated as the structure being absent, which
                // callers read as "not in this configuration".
                Module m = moduleStorage.getModuleStructureStorage().getModuleStructureByVersion(null,
                                                                                                                         versionUri,
                                                                                                                         false);
                m.setUrl(conceptUri);
                return m;
	        }
	    catch (Exception e)
	        {
	            // probably the module does not exist in the configuration.
	            return null;
	        }
	}

	private Map<String,String> updateModuleStructure(String conceptUrl, Module module, String configUri) {
		// Reparented bindings carry no version, so versions are filled in from the target before
		// saving.
		checkBindingVersions(module.getRoot());
		ModuleStructureParams params = new ModuleStructureParams();
		Model model = module.getModel();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		model.write(bos, "RDF/XML-ABBREV");
		ByteArrayInputStream in = new ByteArrayInputStream(bos.toByteArray());
		params.setStream(in);
		params.setSessionId(DeliveryUtils.getDeliverSessionId(session.getUri()));
		params.setURI(module.getUrl());
		params.setProjectContext(Activator.getInstance().getService(IConfigurationCacheService.class).findProjectForConfiguration(configUri));
		// Same configuration control as the artifact update in
		// DominantSourceAttributeVersionResolver.
		params.setConfigurationControl("noMappingUpdate");
		params.setConfigurationUri(configUri);

		IModuleStructureService moduleStructureService = Activator.getInstance().getService(IModuleStructureService.class);
		VersionUpdateResponse response = (VersionUpdateResponse) moduleStructureService.updateStructure(params);

		Map<String,String> versionsToMap = new HashMap<String, String>();
		// The map holds the new structure version plus one entry per binding key from the response
		// body. If that body cannot be parsed, only the structure entry is returned.
		versionsToMap.put(conceptUrl, response.getVersionLocation());

		JSONObject bindings;

		try {
			bindings = JSONObject.parse(new InputStreamReader(response.getAdapter(InputStream.class), Charsets.UTF_8));
		} catch (Exception e) {
			//couldn't find bindings data
			return versionsToMap;
		}

		for (String key : bindings.keySet())
			versionsToMap.put(key, (String) bindings.get(key));

		return versionsToMap;
	}

	private InternalHttpExecutionContext createContext(String configUrl) {

		InternalHttpExecutionContext typesContext = null;

		IInternalExecutionService ixs = (IInternalExecutionService) ServiceManager.getService(this, IInternalExecutionService.class);

		Map<String,String> headers = Maps.newHashMap();
		// Copied into a fresh map on each call, so the stored header collection is never changed.
		for(Map.Entry<String,String> headerFromParams : this.headers) {
			headers.put(headerFromParams.getKey(), headerFromParams.getValue());
		}

		try {
			typesContext =  ixs.createCommandContextForGet(RRCConstants.Service.Diff, "", headers, "", configUrl);
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked; runtime exceptions and errors pass
			// through unchanged.
			throw Throwables.propagate(e);
		}

		IConfigurationCacheService configurationCacheService = Activator.getInstance().getService(IConfigurationCacheService.class);
		typesContext.setProjectContext(configurationCacheService.findProjectForConfiguration(configUrl));
		return typesContext;
	}

	//reparented bindings in the ModuleStructure have no version info
	//so we look them up in the target configuration
	private void checkBindingVersions(Binding binding) {
		// Depth-first over the whole tree; a binding with null children ends the recursion.
		if(binding.isReparented()) {
			CoreParams cp = new CoreParams();
			cp.setConfigurationUri(session.getTarget());
			cp.setConceptUri(binding.getUrl());

			IConfigurationCacheService ccs = Activator.getInstance().getService(IConfigurationCacheService.class);
			String version = ccs.getVersion(cp);
			binding.setBindingVersionUrl(version);
		}

        if(binding.getChildren() != null) {
            for(Binding child : binding.getChildren()) {
                checkBindingVersions(child);
            }
        }
	}

	public void setContextHeaders(Collection<Map.Entry<String, String>> headers) {
		this.headers = headers;
	}

	private void findAllBoundArtifacts(Binding binding, Map<String, String>  boundArtifacts) {

			if(binding.getBoundArtifact() != null)
				boundArtifacts.put(binding.getUrl(), binding.getBoundArtifact());

	        if(binding.getChildren() != null) {
	            for(Binding child : binding.getChildren()) {
	            	findAllBoundArtifacts(child, boundArtifacts);
	            }
	        }
	}

	public Map<String, String> getBoundArtifacts() {
		return boundArtifacts;
	}
}
