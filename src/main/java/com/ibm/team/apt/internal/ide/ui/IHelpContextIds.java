package com.ibm.team.apt.internal.ide.ui;

/**
 * Help context IDs for the planning UI.
 */
public interface IHelpContextIds {
}
