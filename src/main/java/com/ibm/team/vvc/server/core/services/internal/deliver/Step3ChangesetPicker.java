/*
 * Applies the user's choice of direction and of changesets to the results of the first two steps.
 * run checks the chosen source URI against step 1's URIs. Choosing the old target triggers a swap
 * through step 2, which also swaps step 1, and any other URI is rejected. Step 2 then keeps only
 * the selected concepts and, unless partial changes are allowed, rejects gaps.
 */
package com.ibm.team.vvc.server.core.services.internal.deliver;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.util.Collections;
import java.util.Set;

public final class Step3ChangesetPicker implements RunnableWithContext {
    
    Step2MergeGapDetection step2;
    private String selectedSourceUri;
    Set<String> selectedChangesetConcepts;
    boolean canApplyPartialChanges;


    public Step3ChangesetPicker(Step2MergeGapDetection step2, String selectedSourceUri, Set<String> selectedChangesetConcepts, boolean canApplyPartialChanges) {
        this.step2 = step2;
        this.selectedSourceUri = selectedSourceUri;
        this.selectedChangesetConcepts = selectedChangesetConcepts;
        this.canApplyPartialChanges = canApplyPartialChanges;
    }

    @Override
    public void run(RequestContext context) {
        Step1ChangesetCalculation step1 = step2.step1;
        // A null selectedSourceUri matches neither URI and ends in the exception. Running twice
        // with the old target would swap a second time and leave the common changesets null.
        if (step1.targetUri.equals(selectedSourceUri)) {
            step2.swapSourceAndTarget();
        } else if (!step1.sourceUri.equals(selectedSourceUri)) {
            throw new ServerRuntimeException("A different source/target configuration was selected. " +
                    "Please use the source and target selected at the start of the compare-merge.");
        }
        
        step2.applySelectedChangesets(selectedChangesetConcepts, canApplyPartialChanges);
    }

    public Set<String> getSelectedChangesetConcepts() {
        return Collections.unmodifiableSet(selectedChangesetConcepts);
    }
    
    public boolean canApplyPartialChanges() {
        return canApplyPartialChanges;
    }

}
