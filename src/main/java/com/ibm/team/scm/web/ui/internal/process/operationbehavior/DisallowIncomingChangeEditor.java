/*
 * Builds the editor's model and converts the chosen component list to and from a JSON precondition
 * string. The editor creates one model on first request and reuses it. Saving reads the configured
 * components and the inherited match-all flag `_matchid`. Loading parses a saved string back into
 * the inherited `_components` and `_matchid` fields.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.scm.web.dtos.ComponentDTO;

public class DisallowIncomingChangeEditor extends AbstractComponentConfigurationEditor {

    /**
     * Cached model; stays null until getComponentConfigurationModel first runs.
     */
    DisallowIncomingChangeModel _model;

    public DisallowIncomingChangeEditor(AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params) {
        super(params);
    }

    @Override
    protected AbstractComponentConfigurationModel getComponentConfigurationModel(AbstractComponentConfigurationModelParams params) {
        // Only the first call's params build the model; later calls return that same instance and
        // ignore their params.
        if (_model == null) {
            _model = new DisallowIncomingChangeModel(params);
        }
        return _model;
    }

    public static class DisallowIncomingChangeModel extends AbstractComponentConfigurationModel {

        public DisallowIncomingChangeModel(AbstractComponentConfigurationModelParams params) {
            super(params);
        }

        @Override
        protected String getConfiguredPreCondition() {

            ComponentDTO[] configuredComponents = _componentsGridViewModel.getConfiguredComponents();

            PreconditionRepresentation.ComponentsConfiguration saveData = new PreconditionRepresentation.ComponentsConfiguration();
            // if we have configuration input
            if (configuredComponents != null && configuredComponents.length != 0) {

                // With at least one component, each one becomes an entry holding only its item id
                // as uuid.
                saveData.components = new PreconditionRepresentation.Components();
                saveData.components.component = JSArrays.create();

                if (configuredComponents != null && configuredComponents.length > 0) {
                    for (ComponentDTO entry : configuredComponents) {
                        PreconditionRepresentation.Component condition = new PreconditionRepresentation.Component();
                        condition.uuid = entry.component.itemId;
                        JSArrays.push(saveData.components.component, condition);
                    }
                }
                // The match-all flag is saved as the same string held in `_matchid`.
                saveData.components.matchall = _matchid;

                // For two components this gives a form like
                // {"components":{"component":[{"uuid":"a"},{"uuid":"b"}],"matchall":"true"}}.
                final String returnString = dojo.toJson(saveData, false);

                return returnString;
            }

            // We have no configuration input and match all is true. We do not need to keep configuration
            else if (_matchid == "true") { //$NON-NLS-1$

                // Returning null saves no precondition at all.
                return null;
            }
            // We have no configuration input and match all is false. We need to keep empty configuration input
            else {
                // The components object has no list and no matchall, so the output is
                // {"components":{}}.
                saveData.components = new PreconditionRepresentation.Components();
                final String returnString = dojo.toJson(saveData, false);

                return returnString;
            }
        }

        @Override
        protected void initializePreconditionData(String preConditionString) {
            // Initially we have no data.
            if (preConditionString == null) {
                // A null string leaves `_components` and `_matchid` unchanged.
                return;
            }
            // The parsed object is cast without checking its shape.
            PreconditionRepresentation.ComponentsConfiguration preconditionConfiguration = (PreconditionRepresentation.ComponentsConfiguration) dojo.fromJson(preConditionString);

            // if preconditionConfiguration is null or components are null return as nothing to be configured
            if (preconditionConfiguration == null || preconditionConfiguration.components == null) {
                return;
            }

            _components = preconditionConfiguration.components;

            // Only the exact string "true" keeps match-all on; a missing flag or any other value
            // sets "false".
            if (_components.matchall != null) {

                if (_components.matchall == "true") { //$NON-NLS-1$
                    _matchid = "true"; //$NON-NLS-1$
                }
                else {
                    _matchid = "false"; //$NON-NLS-1$
                }
            }
            else {
                _matchid = "false"; //$NON-NLS-1$
            }
        }
    }
}
