/*
 * Holds description and name texts as public static String fields that Eclipse NLS fills from the
 * properties bundle named by BUNDLE_NAME. The static initializer runs NLS.initializeMessages once,
 * when the class is first initialized, and assigns each field the value of the bundle key of the
 * same name, so a field holds its text by the time any code reads it. Most entries come as a
 * ...Description and ...Name pair, which are two separate keys that both have to exist in the
 * bundle.
 */
package com.ibm.team.build.extensions.common.nls;

import org.eclipse.osgi.util.NLS;

public class Descriptions extends NLS {

    /**
     * Resolved as descriptions.properties in this package, with locale variants tried first. This
     * bundle is separate from the common and messages bundles, so a key placed in another bundle
     * is not seen here.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.extensions.common.nls.descriptions"; //$NON-NLS-1$

    /**
     * Fields must stay public, static and not final for NLS to set them. Their order is by name in
     * character code, so BuildTemplatezOSPackageTemplateDescription follows BuildTemplateZCmdName
     * because lower-case z (122) sorts after upper-case Z (90).
     */
    public static String BrinoNixConfigElementDescription;

    public static String BrinoNixConfigElementName;

    public static String BuildAgentConfigElementDescription;

    public static String BuildAgentConfigElementName;

    public static String BuildEngineTemplateHudsonDescription;

    public static String BuildEngineTemplateHudsonName;

    public static String BuildEngineTemplateJbeDescription;

    public static String BuildEngineTemplateJbeName;

    public static String BuildEngineTemplateRbaDescription;

    public static String BuildEngineTemplateRbaName;

    public static String BuildEngineTemplateRbfDescription;

    public static String BuildEngineTemplateRbfName;

    public static String BuildOrchestratorConfigElementDescription;

    public static String BuildOrchestratorConfigElementName;

    public static String BuildTemplateAntDescription;

    public static String BuildTemplateAntName;

    public static String BuildTemplateAntzDescription;

    public static String BuildTemplateAntzName;

    public static String BuildTemplateBrinoNixDescription;

    public static String BuildTemplateBrinoNixName;

    public static String BuildTemplateCmdDescription;

    public static String BuildTemplateCmdName;

    public static String BuildTemplateDeploymentDescription;

    public static String BuildTemplateDeploymentName;

    public static String BuildTemplateGenericDescription;

    public static String BuildTemplateGenericName;

    public static String BuildTemplateHudsonDescription;

    public static String BuildTemplateHudsonName;

    public static String BuildTemplateIPackageTemplateDescription;

    public static String BuildTemplateIPackageTemplateName;

    public static String BuildTemplateIPromotionDescription;

    public static String BuildTemplateIPromotionName;

    public static String BuildTemplateMSBuildDescription;

    public static String BuildTemplateMSBuildName;

    public static String BuildTemplatePromotionDescription;

    public static String BuildTemplatePromotionName;

    public static String BuildTemplateXDeploymentDescription;

    public static String BuildTemplateXPackageTemplateDescription;

    public static String BuildTemplateXPackageTemplateName;

    public static String BuildTemplateZCmdDescription;

    public static String BuildTemplateZCmdName;

    public static String BuildTemplatezOSPackageTemplateDescription;

    public static String BuildTemplatezOSPackageTemplateName;

    public static String GeneralConfigElementDescription;

    public static String GeneralConfigElementName;

    public static String HudsonConfigElementDescription;

    public static String HudsonConfigElementName;

    /**
     * One of the few fields outside the ...Description and ...Name pairing; like every other field
     * it is looked up by its exact name, case included.
     */
    public static String HudsonConfigPropertyConnectionTimeout;

    public static String NUnitConfigElementDescription;

    public static String NUnitConfigElementName;

    public static String OrchestratedBuildConfigElementDescription;

    public static String OrchestratedBuildConfigElementName;

    public static String PropertiesConfigElementDescription;

    public static String PropertiesConfigElementName;

    public static String RationalBuildAgentElementDescription;

    public static String RationalBuildAgentElementName;

    /**
     * The SCM_ fields carry an underscore in their names, and the bundle key needs the same
     * underscore and case, since NLS matches names exactly.
     */
    public static String SCM_JazzScmAcceptBeforeFetch;

    public static String SCM_JazzScmBuildOnlyIfChanges;

    public static String SCM_JazzScmChangesAccepted;

    public static String SCM_JazzScmComponentLoadConfig;

    public static String SCM_JazzScmComponentLoadRules;

    public static String SCM_JazzScmCreateFoldersForComponents;

    public static String SCM_JazzScmDeleteDestinationBeforeFetch;

    public static String SCM_JazzScmFetchDestination;

    public static String SCM_JazzScmIncludeComponents;

    public static String SCM_JazzScmIncludeLinksInWorkItems;

    public static String SCM_JazzScmLoadComponents;

    public static String SCM_JazzScmLoadMethod;

    public static String SCM_JazzScmLoadPolicy;

    public static String SCM_JazzScmMaxContentThreads;

    public static String SCM_JazzScmSnapshotUUID;

    public static String SCM_JazzScmWorkspaceUUID;

    public static String UDeployConfigElementDescription;

    public static String UDeployConfigElementName;

    public static String VsTestConfigElementDescription;

    public static String VsTestConfigElementName;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Descriptions.class);
    }

    /**
     * Private so no instance is made; NLS sets the static fields on the class, not on an object.
     */
    private Descriptions() {
    }
}
