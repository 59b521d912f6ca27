/*
 * Builds a buildable subset from a rule whose entries each map a label to the slug of another
 * stored subset. Each applyRule variant first checks the rule and rejects entries that point back
 * at the rule's own target subset. It then creates an empty result and, per entry, a criteria with
 * a freshly generated UUID, attached to the result before SubsetCriteriaProcessor pulls the
 * referenced subset's files and criteria into it. The applyRule pair builds the older model
 * objects and calls process; the applyRule2 pair builds factory-created DTOs and calls process2.
 * Variants taking a build definition handle also record it on the result.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleProcessor;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.ISubsetBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.InvalidRuleException;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetFactory;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubsetSubsetCriteria;
import com.ibm.team.enterprise.internal.buildablesubset.service.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class SubsetBuildSubsetRuleProcessor extends AbstractBuildSubsetRuleProcessor implements IBuildSubsetRuleProcessor {
    
    /**
     * Passed to each SubsetCriteriaProcessor so it can load referenced subsets by slug.
     */
    private IInternalBuildableSubsetService internalBuildableSubsetService;
    
    public SubsetBuildSubsetRuleProcessor(IServerSideSystemDefinitionService systemDefinitionService, IScmService scmService, IRepositoryItemService itemService, ILinkService linkService, IQueryService queryService, IInternalBuildableSubsetService internalBuildSubsetService) {
        super(systemDefinitionService, scmService, itemService, linkService, queryService);
        this.internalBuildableSubsetService = internalBuildSubsetService;
    }
    
    /**
     * The casts to ISubsetBuildSubsetRule in the apply methods succeed only for rules accepted
     * here.
     */
    @Override
    public boolean canProcessRule(IBuildSubsetRule rule) {
        return rule instanceof ISubsetBuildSubsetRule;
    }

    @Override
	@Deprecated
    public IBuildableSubset applyRule(IBuildSubsetRule rule, IWorkspaceHandle streamHandle) throws TeamRepositoryException {
        // A null or invalid rule fails before any cast or lookup.
        if (rule == null || !rule.isValid()) {
            throw new InvalidRuleException(Messages.SubsetBuildSubsetRuleProcessor_INVALID_RULE);
        }
        ISubsetBuildSubsetRule subsetRule = (ISubsetBuildSubsetRule)rule;
        // Self-reference is rejected before any subset is loaded, so such a rule fails without
        // partial work.
        validateTargetSubset(subsetRule);

        IBuildableSubset result = new BuildableSubset();
        result.setLabel(rule.toString());
        // The file list is created up front; process also creates it when it finds it null.
        result.setBuildableFileDescs(new ArrayList<IBuildableFileDesc>());
        // One processor serves all entries, and each call merges into the same result, so files
        // from later entries are merged onto those already added.
        SubsetCriteriaProcessor processor = new SubsetCriteriaProcessor(internalBuildableSubsetService);
        
        // The entry key becomes the criteria label and the value the slug of the subset to load.
        // An empty map yields a result with a label and no criteria or files.
        for (Map.Entry<String, String> entry : subsetRule.getEntries().entrySet()) {
            UUID key = UUID.generate();
            IBuildableSubsetSubsetCriteria newCriteria = new BuildableSubsetSubsetCriteria();
            // The UUID must be set before process runs. process prefixes each copied file's
            // existing criteria references with it and then appends it, so for UUID K a reference
            // abc becomes K/abc, followed by K.
            newCriteria.setUUID(key);
            // process writes into criteria.getSubset(), so the back link to result has to be set
            // first.
            newCriteria.setSubset(result);
            newCriteria.setLabel(entry.getKey());
            newCriteria.setSlug(entry.getValue());
            result.getCriteria().add(newCriteria);
            processor.process(newCriteria);
        }
        
        return result;
    }

    /**
     * Same steps as the stream variant, plus the build definition's UUID string stored on the
     * result.
     */
    @Override
	@Deprecated
    public IBuildableSubset applyRule(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinitionHandle, boolean includeImpacts) throws TeamRepositoryException {
        if (rule == null || !rule.isValid()) {
            throw new InvalidRuleException(Messages.SubsetBuildSubsetRuleProcessor_INVALID_RULE);
        }
        ISubsetBuildSubsetRule subsetRule = (ISubsetBuildSubsetRule)rule;
        validateTargetSubset(subsetRule);

        IBuildableSubset result = new BuildableSubset();
        result.setLabel(rule.toString());
        result.setBuildableFileDescs(new ArrayList<IBuildableFileDesc>());
        result.setBuildDefinitionUUID(buildDefinitionHandle.getItemId().getUuidValue());
        SubsetCriteriaProcessor processor = new SubsetCriteriaProcessor(internalBuildableSubsetService);
        
        for (Map.Entry<String, String> entry : subsetRule.getEntries().entrySet()) {
            UUID key = UUID.generate();
            IBuildableSubsetSubsetCriteria newCriteria = new BuildableSubsetSubsetCriteria();
            newCriteria.setUUID(key);
            newCriteria.setSubset(result);
            newCriteria.setLabel(entry.getKey());
            newCriteria.setSlug(entry.getValue());
            result.getCriteria().add(newCriteria);
            processor.process(newCriteria);
        }
        
        return result;
    }
    
    @Override
    public IBuildableSubset2 applyRule2(IBuildSubsetRule rule, IWorkspaceHandle streamHandle) throws TeamRepositoryException {
        if (rule == null || !rule.isValid()) {
            throw new InvalidRuleException(Messages.SubsetBuildSubsetRuleProcessor_INVALID_RULE);
        }
        ISubsetBuildSubsetRule subsetRule = (ISubsetBuildSubsetRule)rule;
        validateTargetSubset(subsetRule);

        IBuildableSubset2 result = BuildablesubsetFactory.eINSTANCE.createBuildableSubset2();
        result.setLabel(rule.toString());
        SubsetCriteriaProcessor processor = new SubsetCriteriaProcessor(internalBuildableSubsetService);
        
        for (Map.Entry<String, String> entry : subsetRule.getEntries().entrySet()) {
            UUID key = UUID.generate();
            IBuildableSubsetSubsetCriteria2 newCriteria = BuildablesubsetFactory.eINSTANCE.createSubsetSubsetCriteria2();
            newCriteria.setUUID(key);
            newCriteria.setSubset(result);
            newCriteria.setLabel(entry.getKey());
            newCriteria.setSlug(entry.getValue());
            result.getCriteria().add(newCriteria);
            // process2 adds the referenced subset's file descriptors to this result's list and
            // copies its criteria as children. It prefixes existing references with the new UUID
            // but does not append the UUID itself.
            processor.process2(newCriteria);
        }
        
        return result;
    }

    @Override
    public IBuildableSubset2 applyRule2(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinitionHandle, boolean includeImpacts) throws TeamRepositoryException {
        if (rule == null || !rule.isValid()) {
            throw new InvalidRuleException(Messages.SubsetBuildSubsetRuleProcessor_INVALID_RULE);
        }
        ISubsetBuildSubsetRule subsetRule = (ISubsetBuildSubsetRule)rule;
        validateTargetSubset(subsetRule);

        IBuildableSubset2 result = BuildablesubsetFactory.eINSTANCE.createBuildableSubset2();
        result.setLabel(rule.toString());
        // The handle itself is kept on the DTO, not just its UUID string.
        result.setBuildDefinition(buildDefinitionHandle);
        SubsetCriteriaProcessor processor = new SubsetCriteriaProcessor(internalBuildableSubsetService);
        
        for (Map.Entry<String, String> entry : subsetRule.getEntries().entrySet()) {
            UUID key = UUID.generate();
            IBuildableSubsetSubsetCriteria2 newCriteria = BuildablesubsetFactory.eINSTANCE.createSubsetSubsetCriteria2();
            newCriteria.setUUID(key);
            newCriteria.setSubset(result);
            newCriteria.setLabel(entry.getKey());
            newCriteria.setSlug(entry.getValue());
            result.getCriteria().add(newCriteria);
            processor.process2(newCriteria);
        }
        
        return result;
    }

    // Rejects a rule whose entries reference the subset the rule is building.
    private void validateTargetSubset(ISubsetBuildSubsetRule subsetRule) throws TeamRepositoryException {
        // A null or empty target slug leaves nothing to compare, so every entry passes.
        String slug = subsetRule.getTargetSubsetSlug();
        if (slug == null || slug.isEmpty()) {
            return;
        }
        // Only the slugs of this rule's own entries are compared; the message names the label of
        // the first entry whose slug matches.
        for (Iterator<Map.Entry<String, String>> ii = subsetRule.getEntries().entrySet().iterator(); ii.hasNext();) {
        	Map.Entry<String, String> nextEntry = ii.next();
            String label = nextEntry.getKey();
            String nextSlug = nextEntry.getValue();
            if (slug.equals(nextSlug)) {
                throw new TeamRepositoryException(NLS.bind(Messages.SubsetBuildSubsetRuleProcessor_SUBSET_ADDED_TO_ITSELF_ERROR, label));
            }
        }
    }
    
}
