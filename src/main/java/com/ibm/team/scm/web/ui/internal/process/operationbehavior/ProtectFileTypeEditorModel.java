/*
 * Holds an operation-behavior precondition as an object parsed from JSON, or built with defaults,
 * and serializes it back through getUpdatedChanges. loadRequiredData must finish before the rule
 * and component accessors are used: it fetches component details by id when the component block
 * lists any, then builds the components grid model and the rule entries and resolves the Deferred.
 * The match rule entries and pathMatchers are parallel arrays kept at matching indexes. Every
 * mutation goes through notifyModelUpdate, which raises the pending-changes flag and calls the
 * change handler.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.dtos.ComponentListDTO;

/**
 * Registered as the grid model's change listener in createComponentsGridViewModel, so grid edits
 * arrive here as componentAdded and componentRemoved calls.
 */
public class ProtectFileTypeEditorModel extends DojoObject
        implements ComponentsGridViewer.ComponentsGridViewModel.ComponentModelChangeListner {

    /**
     * Mutated in place by every setter, so getUpdatedChanges always serializes the current state.
     */
    private PreConditionData _preConditionData;

    /**
     * Entry i wraps pathMatchers[i] once createMatchRuleEntries runs; removeRule and updateRule
     * depend on that alignment, so both arrays must always change together.
     */
    private MatchRuleModelEntry[] _matchRuleEntries;

    /**
     * Only ever set to true; nothing in this class sets it back to false.
     */
    private boolean _hasPendingChanges;

    /**
     * Called on every change without a null check, so a handler is needed before any setter or
     * listener method runs.
     */
    private IModelChangeHandler _modelChangeHandler;

    private ComponentsGridViewer.ComponentsGridViewModel _componentModel;

    public enum MatcherType {
        NAME_PATTERN, REGEX
    };

    public enum ModeValues {
        DENY_MATCHES, ALLOW_MATCHES
    };

    // Pre condition data objects
    public static class PreConditionData {
        public ComponentMatchBlock compMatcher;
        public VersionableMatchRule[] pathMatchers;
        public Mode mode;
    };

    public static class Mode {
        /**
         * Stored as the enum constant's name string, because this object is written straight to
         * JSON.
         */
        public String value = ModeValues.ALLOW_MATCHES.name();
    };

    public static class VersionableMatchRule {
        public String matchAll;
        public String matchAddition;
        public String matchDelete;
        public String matchModify;
        public String matchRename;
        public String matchMove;
        public String type;
        public String matchText;
    };

    /**
     * Flags are the strings "true" and "false" rather than booleans, matching how getChangeType
     * compares them with equals("true"); the default rule matches every change type with an empty
     * pattern.
     */
    public static VersionableMatchRule createVersionableMatchRule() {
        VersionableMatchRule matchRule = new VersionableMatchRule();
        matchRule.matchAll = "true";
        matchRule.matchAddition = "false";
        matchRule.matchDelete = "false";
        matchRule.matchModify = "false";
        matchRule.matchRename = "false";
        matchRule.matchMove = "false";
        matchRule.type = MatcherType.NAME_PATTERN.name();
        matchRule.matchText = "";
        return matchRule;
    }

    public static class ComponentMatchBlock {
        /**
         * Maps this field to the JSON key "match-all", which is not a valid Java identifier.
         */
        @Inline("#{expression}['match-all']")
        public String matchAll;

        public ComponentMatchRule[] component;
    };

    public static class ComponentMatchRule {
        public String uuid;
    };

    public static interface IModelChangeHandler extends IJSFunction {
        public void handleModelChanged();
    }

    /**
     * Parsed JSON is cast without checks, so blocks missing from it stay unset and are created
     * lazily by the getters, setters and loadAllComponents.
     */
    public ProtectFileTypeEditorModel(String preconditionData, IModelChangeHandler handler) {
        if (preconditionData == null) {
            this.createNewPreconditionData();
        } else {
            // parse the data
            this._preConditionData = (PreConditionData) dojo.fromJson(preconditionData);
        }
        this._modelChangeHandler = handler;
    }

    public void setMatchComponents(String matchValue) {
        if (this._preConditionData.compMatcher == null) {
            this._initializeMatchBlock();
        }

        // Notifies only on a real change, so setting "true" when it is already "true" leaves the
        // pending flag and handler untouched.
        if (!this._preConditionData.compMatcher.matchAll.equals(matchValue)) {
            // value changed
            this._preConditionData.compMatcher.matchAll = matchValue;

            this.notifyModelUpdate();
        }
    }

    public String getMatchComponents() {
        if (this._preConditionData.compMatcher == null) {
            this._initializeMatchBlock();
        }
        return this._preConditionData.compMatcher.matchAll;
    }

    public void setRulesMatching(String matchingValue) {
        if (this._preConditionData.mode == null) {
            this._preConditionData.mode = new Mode();
        }
        // Same change test as setMatchComponents: an unchanged mode causes no notification.
        if (!this._preConditionData.mode.value.equals(matchingValue)) {
            // value changed
            this._preConditionData.mode.value = matchingValue;

            this.notifyModelUpdate();
        }
    }

    public String getRulesMatching() {
        if (this._preConditionData.mode == null) {
            this._preConditionData.mode = new Mode();
        }

        return this._preConditionData.mode.value;
    }

    public String getUpdatedChanges() {
        // The false argument asks dojo.toJson for compact, non-pretty-printed output.
        return dojo.toJson(this._preConditionData, false);
    }

    public boolean hasPendingChanges() {
        return this._hasPendingChanges;
    }

    /**
     * The Deferred resolves with this model once both view models exist, or rejects when the
     * component fetch fails.
     */
    public Deferred<ProtectFileTypeEditorModel> loadRequiredData() {

        final Deferred<ProtectFileTypeEditorModel> dataLoadDeferred = new Deferred<ProtectFileTypeEditorModel>();

        this.loadAllComponents(dataLoadDeferred);

        return dataLoadDeferred;
    }

    public MatchRuleModelEntry[] getMatchRules() {
        return this._matchRuleEntries;
    }

    public ComponentsGridViewer.ComponentsGridViewModel getComponentsGridViewModel() {
        return this._componentModel;
    }

    @Override
    public void componentRemoved(ComponentDTO oldComponent) {
        // Compares the stored uuid with the removed component's itemId and removes only the first
        // match; nothing is notified if no uuid matches.
        ComponentMatchRule[] components = this._preConditionData.compMatcher.component;
        int index = -1;
        for (int i = 0; i < components.length; i++) {
            if (components[i].uuid.equals(oldComponent.component.itemId)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            JSArrays.splice(components, index, 1);
            this.notifyModelUpdate();
        }
    }

    public void removeRule(MatchRuleModelEntry modelEntry) {
        VersionableMatchRule[] rules = this._preConditionData.pathMatchers;
        int index = -1;

        // There is no break, so if identifiers repeated the last match would win; the same index
        // is spliced from both parallel arrays.
        for (int i = 0; i < this._matchRuleEntries.length; i++) {
            if (modelEntry.getIdentifier().equals(this._matchRuleEntries[i].getIdentifier())) {
                index = i;
            }
        }

        if (index != -1) {
            JSArrays.splice(rules, index, 1);
            JSArrays.splice(this._matchRuleEntries, index, 1);

            this.notifyModelUpdate();
        }
    }

    @Override
    public void componentAdded(ComponentDTO newComponent) {
        ComponentMatchRule componentRule;
        componentRule = new ComponentMatchRule();
        componentRule.uuid = newComponent.component.itemId;

        if (this._preConditionData.compMatcher == null) {
            this._initializeMatchBlock();
        }

        if (this._preConditionData.compMatcher.component == null) {
            this._preConditionData.compMatcher.component = JSArrays.create();
        }

        JSArrays.push(this._preConditionData.compMatcher.component, componentRule,
                new ComponentMatchRule[] {});

        this.notifyModelUpdate();

    }

    /**
     * @return true if it is a newly added rule.
     */
    public boolean updateRule(MatchRuleModelEntry updatedEntry) {
        // An entry is new when no existing entry shares its identifier; identifiers come from the
        // entry constructor's counter.
        boolean isNewEntry = true;
        int index = -1;
        for (int i = 0; i < this._matchRuleEntries.length; i++) {
            if (this._matchRuleEntries[i].getIdentifier().equals(updatedEntry.getIdentifier())) {
                isNewEntry = false;
                index = i;
                break;
            }
        }

        // Needed because parsed JSON may have no pathMatchers array.
        if (this._preConditionData.pathMatchers == null) {
            this._preConditionData.pathMatchers = JSArrays.create();
        }

        if (isNewEntry) {
            // newly added entry
            JSArrays.push(this._matchRuleEntries, updatedEntry, new MatchRuleModelEntry[] {});
            JSArrays.push(this._preConditionData.pathMatchers, updatedEntry._rule,
                    new VersionableMatchRule[] {});
        } else {
            if (index != -1) {
                // Replaces the rule in the entry and in pathMatchers at the same index, so the
                // serialized data picks up the edited rule.
                this._matchRuleEntries[index]._rule = updatedEntry._rule;
                this._preConditionData.pathMatchers[index] = updatedEntry._rule;
            }
        }

        this.notifyModelUpdate();
        return isNewEntry;
    }

    /**
     * Three paths: no component block creates the default block and builds at once; an empty or
     * missing list builds with no component data; otherwise component details are fetched by id
     * and building continues in the success callback.
     */
    private void loadAllComponents(final Deferred<ProtectFileTypeEditorModel> dataLoadDeferred) {

        if (this._preConditionData.compMatcher == null) {
            this._initializeMatchBlock();
            this.createModelEntries(null, dataLoadDeferred);
            return;
        }

        ComponentMatchRule[] matchRules = this._preConditionData.compMatcher.component;
        if (matchRules == null || matchRules.length == 0) {
            matchRules = JSArrays.create();
            this.createModelEntries(null, dataLoadDeferred);
            return;
        }

        ServiceResponseHandler.IServiceResponseCallback<ComponentListDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ComponentListDTO>() {

            @Override
            public void invoke(ComponentListDTO result) {
                ProtectFileTypeEditorModel.this._onComponentsFetchSuccess(result, dataLoadDeferred);
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

            @Override
            public void invoke(TeamRepositoryExceptionData result) {
                ProtectFileTypeEditorModel.this._onComponentsFetchFailed(result, dataLoadDeferred);
            }
        };

        // Collects the stored uuids in order as the ids to look up.
        String[] inputUUIDs = JSArrays.create();
        for (int i = 0; i < matchRules.length; i++) {
            JSArrays.push(inputUUIDs, matchRules[i].uuid, new String[] {});
        }

        ScmClient.ParmsGetComponentsById parameters = new ScmClient.ParmsGetComponentsById();
        parameters.componentItemIds = inputUUIDs;

        ScmClient.getComponentsById(new ServiceResponseHandler(onSuccess, onFailure), parameters);
    }

    private void _onComponentsFetchFailed(TeamRepositoryExceptionData result,
            Deferred<ProtectFileTypeEditorModel> dataLoadDeferred) {

        // The service error is converted by MessageDisplayWidget.getJSError before rejecting, so
        // callers receive an error object rather than the raw exception data.
        dataLoadDeferred.reject(MessageDisplayWidget.getJSError(result));
    }

    private void _onComponentsFetchSuccess(ComponentListDTO result,
            Deferred<ProtectFileTypeEditorModel> dataLoadDeferred) {

        this.createModelEntries(result, dataLoadDeferred);
    }

    /**
     * Shared by the fetch-success path and the no-fetch paths, where result is null and the grid
     * starts without a component list.
     */
    private void createModelEntries(ComponentListDTO result,
            Deferred<ProtectFileTypeEditorModel> dataLoadDeferred) {

        this.createComponentsGridViewModel(result);
        this.createMatchRuleEntries();

        dataLoadDeferred.resolve(this);
    }

    private void createComponentsGridViewModel(ComponentListDTO result) {

        ComponentsGridViewer.ComponentsGridViewModel.ComponentsGridViewModelParams params = new ComponentsGridViewer.ComponentsGridViewModel.ComponentsGridViewModelParams();

        if (result != null) {
            params.componentsList = result.items;
        }
        // Components are identified by id, not name, matching the uuid values stored in the match
        // rules.
        params.isComponentIdentifiedByName = false;
        params.modelChangehandler = null;
        // Grid changes reach this model only through the listener; no separate change handler is
        // given to the grid.
        params.modelChangeListner = this;

        this._componentModel = new ComponentsGridViewer.ComponentsGridViewModel(params);
    }

    private void createMatchRuleEntries() {
        // Each entry wraps the same rule object that sits in pathMatchers, so edits made through
        // an entry's _rule reach the serialized data without copying.
        VersionableMatchRule[] matchers = this._preConditionData.pathMatchers;

        // Rebuilt from scratch, and every entry gets a fresh identifier, so earlier entry objects
        // no longer match after a reload.
        this._matchRuleEntries = JSArrays.create();
        if (matchers != null) {
            for (int i = 0; i < matchers.length; i++) {
                JSArrays.push(this._matchRuleEntries, new MatchRuleModelEntry(matchers[i]),
                        new MatchRuleModelEntry[] {});
            }
        }
    }

    private void notifyModelUpdate() {
        // The flag is raised before the handler runs, so a handler calling hasPendingChanges
        // already sees true.
        this.setHasPendingChanges(true);
        this._modelChangeHandler.handleModelChanged();
    }

    private void setHasPendingChanges(boolean hasPendingChanges) {
        this._hasPendingChanges = hasPendingChanges;
    }

    private void createNewPreconditionData() {
        // Defaults: match all components with an empty component list, the allow-matches mode and
        // no path rules.
        this._preConditionData = new PreConditionData();

        // component block
        this._initializeMatchBlock();

        this._preConditionData.mode = new Mode();
        this._preConditionData.mode.value = ProtectFileTypeEditorModel.ModeValues.ALLOW_MATCHES
                .name();

        this._preConditionData.pathMatchers = JSArrays.create();
    }

    private void _initializeMatchBlock() {
        this._preConditionData.compMatcher = new ComponentMatchBlock();
        // Uses the same "true"/"false" string convention as the rule flags.
        this._preConditionData.compMatcher.matchAll = "true";
        this._preConditionData.compMatcher.component = JSArrays.create();
    }

    static class MatchRuleModelEntry extends DojoObject implements IMappable {
        /**
         * Static, so it is shared by every model; each constructed entry takes the next value,
         * which keeps identifiers distinct across models.
         */
        private static int _counter = 0;

        // the wrapped rule object of given entry
        VersionableMatchRule _rule;
        private String _identifier;

        public MatchRuleModelEntry(VersionableMatchRule rule) {
            this._rule = rule;
            this._identifier = new StringBuilder(String.valueOf(_counter++)).toString();
        }

        public String getIdentifier() {
            return new StringBuilder(String.valueOf(this._identifier)).toString();
        }

        public String getFilePattern() {
            return this._rule.matchText;
        }

        /**
         * With matchAll "false" and only matchAddition and matchMove "true", the string builds as
         * ", Addition, Moves" and substring(1) drops the leading comma, leaving " Addition,
         * Moves". Labels follow this order, where moves come before rename.
         */
        public String getChangeType() {
            String changeType = "";

            if (this._rule.matchAll.equals("true")) {
                changeType = "Match all change type";
            } else {
                if (this._rule.matchAddition.equals("true")) {
                    changeType += ", Addition";
                }
                if (this._rule.matchDelete.equals("true")) {
                    changeType += ", Deletion";
                }
                if (this._rule.matchModify.equals("true")) {
                    changeType += ", Content changes";
                }
                if (this._rule.matchMove.equals("true")) {
                    changeType += ", Moves";
                }
                if (this._rule.matchRename.equals("true")) {
                    changeType += ", Rename";
                }

                // An empty string here means matchAll is off and no single flag is "true", so the
                // rule matches no change type.
                if (changeType.length() == 0) {
                    changeType = "None";
                } else {
                    changeType = changeType.substring(1);
                }
            }

            return changeType;
        }

    };

}
