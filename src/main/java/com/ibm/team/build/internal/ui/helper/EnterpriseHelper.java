/*
 * Classifies build definitions by the prefix of a template id stored as a property on each
 * definition. Methods taking a definition read the id through getTemplateId and pass it to the
 * string overloads, which each test it against one fixed prefix with startsWith. A null definition
 * or a missing property gives a null id, so every check then returns false. The class holds no
 * state.
 */
package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.common.model.IBuildDefinition;

/**
 * Provides helper methods for Enterprise build items.
 */
public class EnterpriseHelper {

    /**
     * Returns the template id property (<code>com.ibm.team.build.internal.template.id</code>) of
     * the specified build definition.
     *  
     * @param buildDefinition The build definition. May be <code>null</code>.
     * @return The template ID, or <code>null</code> if the specified build definition is <code>null</code>. 
     * <code>null</code> is also returned if the property is not found.
     */
    public static String getTemplateId(IBuildDefinition buildDefinition) {
        if (buildDefinition == null) {
            return null;
        }
        // The null default means a definition without this property yields null rather than an
        // empty string.
        return buildDefinition.getPropertyValue("com.ibm.team.build.internal.template.id", null); //$NON-NLS-1$
    }

    /**
     * True when the definition's template id starts with any of the packaging, deployment or
     * promotion prefixes; a null definition gives false.
     */
    public static boolean isEnterpriseDefinition(IBuildDefinition buildDefinition) {
        return isEnterpriseTemplate(getTemplateId(buildDefinition));
    }

    public static boolean isEnterpriseTemplate(String templateId) {
    	if (isPackagingTemplate(templateId) || isDeploymentTemplate(templateId) || isPromotionTemplate(templateId)) {
    		return true;
    	}
    	
        return false;
    }
    
    public static boolean isPackagingTemplate(String templateId) {
        // Plain prefix match with no separator check, so an id such as
        // "com.ibm.team.enterprise.packaging.nonseq" also counts as packaging here.
        if (templateId != null && templateId.startsWith("com.ibm.team.enterprise.packaging")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    public static boolean isDeploymentTemplate(String templateId) {
        if (templateId != null && templateId.startsWith("com.ibm.team.enterprise.deployment")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    public static boolean isPromotionTemplate(String templateId) {
        if (templateId != null && templateId.startsWith("com.ibm.team.enterprise.promotion")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
    
    public static boolean isNonSeqPackagingTemplate(IBuildDefinition buildDefinition) {
        return isNonSeqPackagingTemplate(getTemplateId(buildDefinition));
    }

    /**
     * Its prefix extends the packaging prefix, so any id that passes this check also passes
     * isPackagingTemplate.
     */
    public static boolean isNonSeqPackagingTemplate(String templateId) {
        if (templateId != null && templateId.startsWith("com.ibm.team.enterprise.packaging.nonseq")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    public static boolean isNonSeqDeploymentTemplate(IBuildDefinition buildDefinition) {
        return isNonSeqDeploymentTemplate(getTemplateId(buildDefinition));
    }

    public static boolean isNonSeqDeploymentTemplate(String templateId) {
        if (templateId != null && templateId.startsWith("com.ibm.team.enterprise.deployment.nonseq")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
    
	/**
	 * Returns false only for non-sequential packaging or deployment templates; definitions that
	 * are null or have no template id return true.
	 */
	public static boolean canRequestFromBaseBuildUI(IBuildDefinition buildDefinition) {
		if (isNonSeqPackagingTemplate(buildDefinition) || isNonSeqDeploymentTemplate(buildDefinition)) {
			return false;
		}
		return true;
	}  
	
}
