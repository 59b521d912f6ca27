/*
 * Holds the attribute and type names that the build OSLC service uses as string keys, grouped by
 * the build item they describe: requests, results with their artifacts, contributions, logs and
 * links, and engines. Every member is a public static final String, so callers match against these
 * values. Several constants share the same text, which makes them interchangeable wherever only
 * the value is compared.
 */
package com.ibm.team.build.internal.service.oslc;

public class BuildAttributeTypes {

    // BuildRequest collection attributes
    
    public static final String BUILD_DEFINITION = "buildDefinition"; //$NON-NLS-1$
    public static final String BUILD_RESULT     = "buildResult"; //$NON-NLS-1$
    public static final String BUILD_ENGINE     = "buildEngine"; //$NON-NLS-1$
    /**
     * PERSON is lower-case while PERSON_PUBLIC_ID starts with a capital, so the two differ under a
     * case-sensitive comparison. PERSON_PUBLIC_ID has the same value as FOAF_PERSON.
     */
    public static final String PERSON           = "person"; //$NON-NLS-1$
    public static final String PERSON_PUBLIC_ID = "Person"; //$NON-NLS-1$
    
    
    /**
     * These are type names for a build result's child items. Each single type has a matching
     * collection type whose value adds the suffix Collection, as buildResultLog does with
     * buildResultLogCollection.
     */
    public static final String BUILD_RESULT_ARTIFACT_TYPE = "buildResultArtifact"; //$NON-NLS-1$
    public static final String BUILD_RESULT_CONTRIBUTION_TYPE = "buildResultContribution"; //$NON-NLS-1$
    public static final String BUILD_RESULT_CONTRIBUTION_COLLECTION_TYPE = "buildResultContributionCollection"; //$NON-NLS-1$
    public static final String BUILD_RESULT_LOG_TYPE = "buildResultLog"; //$NON-NLS-1$
    public static final String BUILD_RESULT_LOG_COLLECTION_TYPE = "buildResultLogCollection"; //$NON-NLS-1$
    public static final String BUILD_RESULT_LINK_TYPE = "buildResultLink"; //$NON-NLS-1$
    public static final String BUILD_RESULT_LINK_COLLECTION_TYPE = "buildResultLinkCollection"; //$NON-NLS-1$
    
    
    // Common Build Item Attributes
    public static final String IDENTIFIER = "identifier"; //$NON-NLS-1$
    public static final String ITEM_ID    = "itemId"; //$NON-NLS-1$

    // BuildRequest Attributes
    public static final String DESCRIPTION     = "description"; //$NON-NLS-1$
    
    
    // Build Result Attributes
    public static final String EXTENDED_CONTRIBUTION_TYPE = "type"; //$NON-NLS-1$
    
    
    public static final String CREATED         = "created"; //$NON-NLS-1$
    
    public static final String REASON          = "reason"; //$NON-NLS-1$
    
    // BuildEngine Attributes
    public static final String NAME            = "name"; //$NON-NLS-1$
    public static final String NICK_NAME      = "nick";
    public static final String CREATOR         = "creator"; //$NON-NLS-1$
    
    // BuildResult Attributes
    public static final String STARTED         = "started"; //$NON-NLS-1$
    public static final String ENDED           = "ended"; //$NON-NLS-1$
    public static final String STATE           = "state"; //$NON-NLS-1$
    public static final String VERDICT         = "verdict"; //$NON-NLS-1$
    public static final String SUBJECT        = "subject"; //$NON-NLS-1$
    public static final String COMPONENT_NAME = "componentName"; //$NON-NLS-1$
    public static final String FILE_NAME       = "fileName"; //$NON-NLS-1$
    public static final String FILE_SIZE       = "fileSize"; //$NON-NLS-1$
    public static final String MEDIA_TYPE      = "mediaType"; //$NON-NLS-1$
    public static final String FILE_CONTENT    = "fileContent"; //$NON-NLS-1$
    /**
     * The value is contributionStatus even though the constant is named COMPONENT_STATUS, so code
     * matching attribute text must use the value.
     */
    public static final String COMPONENT_STATUS = "contributionStatus"; //$NON-NLS-1$
    // BuildRequest Attributes
    public static final String TITLE         = "title"; //$NON-NLS-1$
    public static final String URL = "url"; //$NON-NLS-1$
    
    /**
     * Unlike the short attribute names in this class, this key is qualified with the contribution
     * interface's name, so it will not equal FILE_NAME.
     */
    public static final String FILE_NAME_KEY  = "com.ibm.team.build.common.model.IBuildResultContribution.fileName"; //$NON-NLS-1$
    
    public static final String BUILD_RESULT_ARTIFACT_COLLECTION_TYPE = "buildResultArtifactCollection"; //$NON-NLS-1$
    public static final String CONTENT_URI = "contentUri"; //$NON-NLS-1$
    /**
     * LOG_URI is the plain uri while CONTENT_URI is contentUri, so the two keys cannot stand in
     * for each other.
     */
    public static final String LOG_URI = "uri";
    public static final String ATTRIBUTE_RESULT = "result";
    
    /**
     * This value carries a prefix before a colon, unlike BUILD_RESULT_CONTRIBUTION_TYPE, so the
     * two give the contribution type in different forms.
     */
    public static final String RTC_BUILD_RESULT_CONTRIBUTION_TYPE = "rtc_build:BuildResultContribution"; //$NON-NLS-1$
    
    public static final String CONTRIBUTION_TYPE = "contributionType"; //$NON-NLS-1$
    
    // Local constants for qualified names
    public static final String FOAF_PERSON = "Person"; //$NON-NLS-1$
    
    /**
     * Has the same value as CREATOR, so either constant matches the same attribute text.
     */
    public static final String DC_CREATOR = "creator"; //$NON-NLS-1$
}
