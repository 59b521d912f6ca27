/*
 * Holds the description text of an error entry and pairs it with one fixed, localized label, so
 * every error node shows the same label with its own description.
 */
package com.ibm.team.enterprise.systemdefinition.ui.util;

import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

public class SystemDefinitionErrorNode {
    
        private final String description;
        
        public SystemDefinitionErrorNode(String description) {
            this.description = description;
        }
        
        public String getLabel() {
            return Messages.SystemDefinitionErrorNode_LABEL;
        }
        public String getDescription() {
            return description;
        }
    }
