/*
 * Supplies a build result table column whose text and tooltip show the mandatory subset used by a
 * build. The label is worked out from the build definition properties on the row's build request.
 * An empty string is returned when the column does not apply or when anything fails.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.build.internal.ui.query.IBuildQueryColumnKind;
import com.ibm.team.build.internal.ui.views.query.BuildQueryColumnExt;
import com.ibm.team.build.internal.ui.views.query.IBuildQueryColumnProvider;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class MandatorySubsetColumnProviderBuildResultView implements IBuildQueryColumnProvider {

    public enum MandatorySubsetColumnEnum implements IBuildQueryColumnKind {

        /**
         * The single kind constant; columnName returns its enum name.
         */
        MandatorySubsetColumnKind;

        public String columnName() {
            return name();
        }
    }

    public Class<? extends BuildQueryColumnExt> getBuildColumnProvider() {
        return MandatorySubsetColumn.class;
    }

    protected static class MandatorySubsetColumn extends BuildQueryColumnExt {

        public MandatorySubsetColumn() {
            super(
                Messages.MandatorySubsetBuildResultColumn_LABEL,
                Messages.MandatorySubsetBuildResultColumn_SIZINGTEXT,
                Messages.MandatorySubsetBuildResultColumn_DESCRIPTION);
        }

        @Override
        protected void setVisible(boolean isVisible) {
            super.setVisible(isVisible);
        }

        public IBuildQueryColumnKind getKind() {
            return MandatorySubsetColumnEnum.MandatorySubsetColumnKind;
        }

        public String getRowText(BuildQueryRow row) {
            return getMandatorySubsetLabel(row);
        }

        public String getRowTooltipText(BuildQueryRow row) {
            return getMandatorySubsetLabel(row);
        }

        /**
         * Example: a non-personal build with buildChangesOnly "true", mandatorySubset "s1" and
         * mandatorySubsetIsTransitory "false" yields getLabelFromSlug("s1").
         */
        private String getMandatorySubsetLabel(BuildQueryRow row) {
            if (row != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Map<String, String> properties = row.getBuildRequest().getBuildDefinitionProperties();

                    // Personal builds show nothing unless useInPersonal parses as true; a missing
                    // property parses as false.
                    if (row.getBuildResult().isPersonalBuild() && 
                        !Boolean.parseBoolean(properties.get("team.enterprise.build.ant.mandatorySubset.useInPersonal"))) //$NON-NLS-1$
                        return "";
                    
                    // When the build is not changes-only, the column stays empty unless a
                    // buildable subset is set and not blank.
                    if (!Boolean.parseBoolean(properties.get("team.enterprise.build.ant.buildChangesOnly"))) { //$NON-NLS-1$
                        String subset = properties.get("team.enterprise.build.ant.buildableSubset"); //$NON-NLS-1$
                        if (subset == null || subset.trim().isEmpty())
                            return "";
                    }

                    String slug = properties.get("team.enterprise.build.ant.mandatorySubset"); //$NON-NLS-1$
                    // A transitory mandatory subset shows the raw slug in the transitory message,
                    // not a label looked up from it.
                    if (Boolean.parseBoolean(properties.get("team.enterprise.build.ant.mandatorySubsetIsTransitory"))) //$NON-NLS-1$
                        return NLS.bind(Messages.MandatorySubsetBuildResultColumn_TRANSITORY_LABEL, slug);

                    return BuildableSubsetUtil.getLabelFromSlug(slug);
                } catch (Exception e) {
                    return "";
                }
            }

            return "";
        }
    }

}
