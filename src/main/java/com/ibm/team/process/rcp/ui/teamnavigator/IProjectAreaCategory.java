/*
 * Marks project-area categories; adds nothing beyond its parent's single query.
 */
package com.ibm.team.process.rcp.ui.teamnavigator;

public interface IProjectAreaCategory extends IProcessAreaCategory
{
}
