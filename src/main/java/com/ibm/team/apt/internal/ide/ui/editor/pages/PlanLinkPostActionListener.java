/*
 * Callback base whose run does nothing unless a subclass overrides it.
 */
package com.ibm.team.apt.internal.ide.ui.editor.pages;

public abstract class PlanLinkPostActionListener {
    public void run() {
    }
}
