/*
 * Resolves a conflicting resource delta by reading the source and target artifact versions,
 * merging them with ArtifactMerger using the configured attribute collection, and saving the
 * result into the target configuration as a new version. Deltas outside the resources service,
 * deltas missing either version, and versions that cannot be read fall back to the inherited
 * source-wins resolution. Before saving, system attributes and attributes whose definitions the
 * project type system does not know are stripped.
 */
package com.ibm.rdm.fronting.server.services.delivery.internal;

import com.google.common.base.Optional;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.merge.ArtifactMerger;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DominantSourceAttributeVersionResolver extends SourceWinsPolicyResolver {

    private Collection<String> dominantSourceAttributes;
    private IProjectTypeSystem typeSystem;
    /**
     * Configuration the merged artifact is written into; the versions themselves are read by their
     * own URIs.
     */
    private String targetConfiguration;

    public DominantSourceAttributeVersionResolver(final Collection<String> dominantSourceAttributes, IProjectTypeSystem typeSystem, String targetConfiguration){
        this.dominantSourceAttributes = dominantSourceAttributes;
        this.typeSystem = typeSystem;
        this.targetConfiguration = targetConfiguration;
    }

    @Override
    public Optional<Version> resolve(ResourceDelta delta){
        // Only concepts whose URI contains the resources service fronting name are merged here;
        // every other concept goes straight to the parent policy.
        if(!delta.getConcept().contains(RRCConstants.Service.Resources.getFrontingName()))
          return super.resolve(delta);
        
        // An add or delete on one side leaves nothing to merge.
        if(delta.sourceVersion == null || delta.targetVersion == null)
            return super.resolve(delta);
        
        Artifact left = fetchArtifact(delta.sourceVersion);
        Artifact right = fetchArtifact(delta.targetVersion);

        //fall back to the default policy if either version could not be read
        if((delta.sourceVersion != null && left == null) || (delta.targetVersion != null && right == null))
            return super.resolve(delta);
        
        Optional<Artifact> merged = ArtifactMerger.merge(left, right, dominantSourceAttributes);
        // No merged artifact means the target version is kept as it is, and nothing is written.
        if(!merged.isPresent())
            return Optional.of(new Version(delta.targetVersion));
        Artifact mergedArtifact = merged.get();
        // Runs before the update so the saved model carries only attributes the project type
        // system defines.
        removeSystemPropertiesAndNonExistansTargetAttributesFromArtifact(mergedArtifact);
        IArtifactService artifactService = Activator.getInstance().getService(IArtifactService.class);

        ArtifactParams params = new ArtifactParams();
        params.setURI(delta.concept);
        params.setConceptUri(delta.concept);
        params.setModel(mergedArtifact.getModel());
        params.setContentType(HttpContentTypes.RdfXml.getMimeType());
        params.setConfigurationUri(targetConfiguration);
        // Uses the same configuration control value as the module structure update in
        // DeliveryPlan.
        params.setConfigurationControl("noMappingUpdate");

        // The reported version is the server path of the updated artifact, so delivery points the
        // target at the merged copy.
        return Optional.of(new Version(artifactService.updateArtifact(params).getServerPathURI()));
    }

    private Artifact fetchArtifact(String versionUri) {
        IArtifactService artifactService = Activator.getInstance().getService(IArtifactService.class);
        ArtifactParams params = new ArtifactParams();
        params.setURI(versionUri);
        // Marks the URI as a VVC version rather than a concept URI.
        params.setIsVvcVersion(true);
        IServiceResponse response = artifactService.readArtifact(params);

        // A null result is caught by resolve and triggers the parent policy.
        return Artifact.fromModel(response.getAdapter(Model.class));
    }

    private void removeSystemPropertiesAndNonExistansTargetAttributesFromArtifact(Artifact artifact) {
        Map<String, String> systemProperties = typeSystem.getSystemAttributes();
        // The map values are the attribute URIs that get removed.
        for (String projectScopedAtrrUri : systemProperties.values()) {

            artifact.removeAttribute(projectScopedAtrrUri);
        }
        // Definitions are collected first so nothing is removed inside the loop over the
        // artifact's attribute list.
        List<String> nonExistantAttributeDefs = new LinkedList<String>();
        for(Attribute attr: artifact.getAttrValList()){
            String attributeDefinitionURI = attr.getAttrDef();
            if(typeSystem.getTypeResource(attributeDefinitionURI) == null){
                nonExistantAttributeDefs.add(attributeDefinitionURI);
            }
        }
        for(String attrDef:nonExistantAttributeDefs){
            artifact.removeAttribute(attrDef);
        }

    }
}
