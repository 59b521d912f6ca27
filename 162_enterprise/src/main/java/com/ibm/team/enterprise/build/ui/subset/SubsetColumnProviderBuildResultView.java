/*
 * Supplies a build result table column showing the buildable subset a build used. The cell reads
 * the build definition properties on the row's build request: a fixed message for temporary
 * subsets, otherwise the raw subset property.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.build.internal.ui.query.IBuildQueryColumnKind;
import com.ibm.team.build.internal.ui.views.query.BuildQueryColumnExt;
import com.ibm.team.build.internal.ui.views.query.IBuildQueryColumnProvider;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

public class SubsetColumnProviderBuildResultView implements IBuildQueryColumnProvider {

    public enum SubsetColumnEnum implements IBuildQueryColumnKind {
        SubsetColumnKind;

        public String columnName() {
            return name();
        }
    }

    public Class<? extends BuildQueryColumnExt> getBuildColumnProvider() {
        return SubsetColumn.class;
    }

    protected static class SubsetColumn extends BuildQueryColumnExt {

        public SubsetColumn() {
            super(Messages.BuildSubsetBuildResultColumnLABEL,
                Messages.BuildSubsetBuildResultColumnSIZINGTEXT,
                Messages.BuildSubsetBuildResultColumnDESCRIPTION);
        }

        public IBuildQueryColumnKind getKind() {
            return SubsetColumnEnum.SubsetColumnKind;
        }

        public String getRowText(BuildQueryRow row) {
            return getSubsetLabel(row);
        }

        public String getRowTooltipText(BuildQueryRow row) {
            return getSubsetLabel(row);
        }

        private String getSubsetLabel(BuildQueryRow row) {
            String result = null;
            if (row != null) {
                try {
                    String isTemporary = (String) row.getBuildRequest().getBuildDefinitionProperties().get("isSubsetTemporary");
                    // parseBoolean is true only for "true" ignoring case; a missing property gives
                    // false.
                    if (Boolean.parseBoolean(isTemporary)) {
                        result = Messages.SubsetColumnProviderBuildResultView_TEMPORARY_SUBSET;
                    }
                    else {
                        // This can be null when the build definition has no buildable subset
                        // property.
                        result = (String) row.getBuildRequest().getBuildDefinitionProperties().get("team.enterprise.build.ant.buildableSubset"); //$NON-NLS-1$
                    }
                } catch (Exception e) {
                    // Any failure while reading the properties leaves the cell text null.
                    result = null;
                }
            }
            // A null row also returns null.
            return result;
        }
    }
}
