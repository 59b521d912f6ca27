/*
 * Kinds of context that a source-control link can point at.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

enum ContextType {
    WORKSPACE,
    BASELINE;
}
