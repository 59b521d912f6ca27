/*
 * Single-method contract: implementers store their current values when persistSettings is called.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

public interface IPersistanceWizardPage
{
   void persistSettings();
}
