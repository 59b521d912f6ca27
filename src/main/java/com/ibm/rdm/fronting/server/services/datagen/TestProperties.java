/*
 * Reads data-generation settings from a JSON stream or a properties file, turns them into typed
 * fields, and serves them through getters and a few derived per-stream quotas. loadPropertiesFile
 * fills the shared Properties table and then always calls loadProperties. loadProperties reads
 * each key through getStringProperty and its int, double and boolean wrappers, applies defaults
 * and cross-field rules, and sets the public foundError flag when settings conflict. Getters
 * report the last load, or the field initializers before any load. Code outside the class gets
 * instances only from getInstance, which builds a new object on each call.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;
import com.ibm.team.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class will load the generation file contents and retrieve the parsed test properties
 */
public class TestProperties {

    private static Log logger = LogFactory.getLog(TestProperties.class);
    /**
     * Overwritten on load, where a missing key reads as true. It is then forced to true when there
     * is more than one component, more than one stream, or any changeset.
     */
    private boolean cmEnabled = true;
    private boolean rootGenEnabled = true;
    /**
     * After a load this is true unless the key holds exactly "false", because getBooleanProperties
     * treats a missing key as true.
     */
    private boolean configGenFirst = false;
    private int projectCount = 1;
    private String rootProjectName = null;
    private int componentCount = 1;
    /**
     * The initializer matters only before a load: a missing key loads as 0 through getIntProperty.
     */
    private int requirementCount = 200000;
    private int reportCount = 0; 
    /**
     * After loading, this holds a fraction, so an input of 5 becomes 0.05.
     */
    private double reqUpdate = .01; // percent
    /**
     * Derived from depth and breadth when not given, and raised to at least 1 on load. It is the
     * divisor in every per-stream getter.
     */
    private int totalStreamCount = 0;
    private int streamDepth = 0;
    private int streamBreadth = 0;
    private int baselineCount = 0; // per stream the root depth will have this many baselines
    private int changesetCount = 0; // per stream. at and after root depth make this many changesets in the stream
    private String template = null;
    
    /**
     * A relative name with no leading slash, so getResourceAsStream looks for it in this class's
     * package.
     */
    private static final String PROPERTIES_FILE = "datagen.properties";
    /**
     * Raw string values from either input source. The table is never cleared, so a later load adds
     * to or overwrites keys from an earlier one.
     */
    private Properties props = new Properties();
    /**
     * Set false only when props.load throws an IOException; the JSON branch never changes it.
     */
    private boolean fileLoaded = true;
    
    // artifacts
    private int moduleCount = 0;
    /**
     * Per-tier module counts and sizes; moduleCount is the sum of the three counts.
     */
    private int largeModCount = 0;
    private int mediumModCount = 0;
    private int smallModCount = 0;
    private int largeModSize = 0;
    private int mediumModSize = 0;
    private int smallModSize = 0;
    
    // module structure versions
    private double moduleVersionPercent = 0.0;
    /**
     * Each is read as a percent and stored as a fraction by multiplying by .01.
     */
    private double structureVersionPercent = 0.0;
    private double bindingVersionPercent = 0.0;
    private double boundArtifactsVersionPercent = 0.0;
    
    // collection version
    private double collectionVersionPercent = 0.0;
    // collection update amount
    private double collectionAmtVersionPercent = 0.0;
    // collections
    private int collectionCount = 0;
    /**
     * A tier's size is zeroed on load when that tier's count is 0.
     */
    private int largeCollectionCount = 0;
    private int mediumCollectionCount = 0;
    private int smallCollectionCount = 0;
    private int largeCollectionSize = 0;
    private int mediumCollectionSize = 0;
    private int smallCollectionSize = 0;
    
    // tags
    private int privateTagCount = 0;
    private int publicTagCount = 0;
    private double privateTaggedResources = 0.0;  // read as xx.xx percent, stored as a fraction
    private double publicTaggedResources = 0.0;   // read as xx.xx percent, stored as a fraction
    
    // Custom attributes 
    private int enumTypeCount = 0;
    /**
     * Loaded from the keys "objectTypeWithEnum", "enumResourceCount", "objectTypeWithMvEnum" and
     * "mvResourceCount", whose names differ from these field names.
     */
    private int enumResourceCount = 0;
    private int multiAttributeCount = 0;
    private int multiAttributeResourceCount = 0;
    private int customAttributeCount = 0;
    /**
     * On load a 0 becomes 3 here and a 0 customAttributeCount becomes 1.
     */
    private int dataTypeValueCount = 0;
    
    // folders
    private int parentFolderCount = 0;
    private int leafFolderCount = 0;
    
    // artifact comments 
    private double artifactCommentPercent = 0.0;
    /**
     * All comment percents are stored as fractions. A nonzero reply percent is an error unless at
     * least one of the four comment percents is positive.
     */
    private double collectionCommentPercent = 0.0;
    private double moduleCommentPercent = 0.0;
    private double moduleArtifactCommentPercent = 0.0;
    private double commentReplyPercent = 0.0;
    
    // Links 
    private double artifactLinkPercent = 0.0;
    /**
     * Link percents are stored as fractions; linksPerResource is raised to at least 1.
     */
    private double moduleArtifactLinkPercent = 0.0;
    private double moduleLinkPercent = 0.0;
    private double collectionLinkPercent = 0.0; 
    
    // Users 
    private int createUsersCount = 0;
    
    // Comments and replies
    private int numCommentsPerResource = 0;
    
    // links
    private int linksPerResource = 0;
    
    // created user name
    private String createUserName = null;
    /**
     * Stays null when "addUsers" is empty or missing, so getUsersToAdd can return null.
     */
    private Set<String> addPreExistingUsers;
    
    // default role found in properties
    private Set<String> userRoles;
    
    /**
     * Reset at the start of each loadPropertiesFile call and set by any failed check, so callers
     * should read it after loading.
     */
    public boolean foundError = false;
    /**
     * No default: a missing key leaves 0.
     */
    private int threadCount;
    
    /**
     * Each call returns a fresh, unloaded instance; loadPropertiesFile must run before the getters
     * hold configured values.
     */
    public static TestProperties getInstance(){
        return new TestProperties();
    }

    private TestProperties() {
        
    }
    
    @SuppressWarnings("unchecked")
    public void loadPropertiesFile(InputStream is) {
        
        // read input
        foundError = false;
        // A null stream, or one reporting no available bytes, skips JSON and falls through to the
        // file-based path below.
        int bytesAvailable = 0;
        if (is != null) {
            try {
                bytesAvailable = is.available();
            } catch (IOException e1) {
                // When available() throws, the length of the stream's toString text is used
                // instead. That is normally positive, so the JSON branch is still tried.
                bytesAvailable = is.toString().length();
            }
        }
        
        if (is != null && bytesAvailable > 0){
            try { 
                // Each top-level value is stored as its toString text. A null value becomes the
                // empty string, which getStringProperty treats as unset.
                JSONObject obj = JSONObject.parse(new InputStreamReader(is, Charsets.UTF_8));
                if (obj != null) {
                    Set<String> keys = obj.keySet();
                    for (String key : keys) {
                        Object temp = obj.get(key);
                        String value = temp == null ? "" : temp.toString();
                        props.setProperty(key,value);
                    }
                }
            } catch (IOException e) {
                // A parse failure is only logged: foundError and fileLoaded stay as they were, and
                // loadProperties still runs on whatever keys are present.
                logger.warn(e);
            }
        } else {
            // The system property, when set, names a file path. An unreadable path falls back to
            // the packaged defaults.
            String propsLocation = System.getProperty("com.ibm.rdm.server.services.datagen");
            // look for system property
            if (propsLocation != null) {
                try {
                    is = new FileInputStream(propsLocation);
                } catch (FileNotFoundException e) {
                    logger.info(String.format(((Messages) RRSNLS.getNLS(Messages.class)).propertiesFileNotFound) + " using default");
                    is = getClass().getResourceAsStream(PROPERTIES_FILE);
                }
            } else {
                // look for defaults
                is = getClass().getResourceAsStream(PROPERTIES_FILE);
            }
            
            
            try {
                props.load(is);
                // Restores the flag after an earlier failed load on the same instance.
                if(!fileLoaded) {
                    fileLoaded = true;
                }
            } catch (IOException e) {
                logger.info(String.format(((Messages) RRSNLS.getNLS(Messages.class)).fileLoadFailed));
                fileLoaded = false;
                foundError = true;
            }
        }
        // even if it isn't loaded we need the objects to return later
          loadProperties();
    }
    
    private void loadProperties(){
        projectCount = getIntProperty("projectCount");
        // Project count has a floor of 1.
        projectCount = projectCount < 1 ? 1 : projectCount;
        
        rootProjectName = getStringProperty("rootProjectName");
        
        // read in the configuration settings
        cmEnabled = getBooleanProperties("cmEnabled");
        rootGenEnabled = getBooleanProperties("rootGenEnabled");
        configGenFirst = getBooleanProperties("configGenFirst");
        
        threadCount = getIntProperty("threadCount");
        
        componentCount = getIntProperty("componentCount");
        componentCount = componentCount < 1 ? 1 : componentCount;
        // Component count also has a floor of 1.
        if (componentCount > 1) {
            // more than one component requires configuration management
            cmEnabled = true;
        }
        
        streamDepth = getIntProperty("streamDepth");
        streamBreadth = getIntProperty("streamBreadth");
        totalStreamCount = getIntProperty("totalStreamCount");
        
        // Breadth without depth is flagged, although depth is then set to 1 below when no total
        // was given.
        if (streamDepth < 1 && streamBreadth > 0){
            foundError = true;
            logger.error("The stream depth must be 1 or more");
        }
        
        // The total is derived only when not set explicitly. For example, depth 2 and breadth 3
        // give 3 + 9 = 12, and with rootGenEnabled the step below makes it 13.
        if (totalStreamCount == 0){
            if (streamDepth > 0 && streamBreadth == 0){
                streamBreadth = 1; // there will only be one in each child stream
            } else if (streamBreadth > 0 && streamDepth == 0) {
                streamDepth = 1; // there will only be one child stream
            } 
            if (streamDepth > 1 && streamBreadth > 1 ){
                // need to do the math
                totalStreamCount = 0;
                int parentCount = 1;
                for (int index = 0; index < streamDepth; index++){
                    parentCount = parentCount * streamBreadth;
                    totalStreamCount += parentCount;
                }    
            } else if (streamDepth == 1){
                totalStreamCount = streamBreadth;
            } else {
                totalStreamCount = streamDepth; // because breadth will be 1 by default 
            }
        }   
        
        // streams are ON by default. Need to add one to the stream total in case the root of the project is not being generated
        // this is assuming that they are generating streams. so add 1 for root stream
        if (rootGenEnabled && (streamDepth > 1 || streamBreadth > 1)) {
            // we have stacked streams
            totalStreamCount++;
        } 
        totalStreamCount = totalStreamCount < 1 ? 1 : totalStreamCount;
        if (totalStreamCount > 1){
            cmEnabled = true;
        }   
           
        baselineCount = getIntProperty("baselineCount");
        changesetCount = getIntProperty("changesetCount");
        
        if (changesetCount > 0){
            if (!cmEnabled){
                cmEnabled = true;
            }
        }
        if (totalStreamCount > 1000000000){
            logger.error("The stream count is too high. The limit it one trillion though that is not recommended");
            foundError = true;
        }
        if (cmEnabled){
            logger.debug("Configuration Management is enabled");
        } else {
            logger.debug("Configuration Management is not enabled");
        }
        
        template = getStringProperty("template");
        
        createUsersCount = getIntProperty("createUsersCount");
        createUserName = getStringProperty("createUserName");
        // The user name defaults to "user".
        if (Strings.isNullOrEmpty(createUserName)){
            createUserName = "user";
        }
        
        String userIds = getStringProperty("addUsers");
        if (!Strings.isNullOrEmpty(userIds)){
            // The split is on exactly comma followed by space, so "a,b" stays one entry. The set
            // drops duplicates.
            addPreExistingUsers = Sets.newHashSet(userIds.split(", "));
        }
        
        String tempRoles = getStringProperty("userRoles");
        if (!Strings.isNullOrEmpty(tempRoles)){
            userRoles = Sets.newHashSet(tempRoles.split(", "));
        }
        
        // After a load the roles are never empty, with "Author" as the fallback.
        if (userRoles == null || userRoles.isEmpty()){
            userRoles = Sets.newHashSet("Author");
        }
        
        requirementCount = getIntProperty("requirementCount");
        reportCount = getIntProperty("reportCount");
        reqUpdate = getDoubleProperty("reqUpdatePercent");
        // A value over 100 is flagged but is still scaled below.
        if (reqUpdate > 100.0){
            logger.error(String.format(((Messages) RRSNLS.getNLS(Messages.class)).incorrectReqUpdate));
            foundError = true;
        } else if (reqUpdate <= 0.0){
            // no need to set it to anything, we're covered 
            logger.debug(String.format(((Messages) RRSNLS.getNLS(Messages.class)).zeroedReqUpdate));
        }
        
        // For example, 2.5 becomes 0.025.
        reqUpdate = reqUpdate * .01; 
        
        largeModCount = getIntProperty("largeModuleCount");
        mediumModCount = getIntProperty("mediumModuleCount");
        smallModCount = getIntProperty("smallModuleCount");
        largeModSize = getIntProperty("largeModuleSize");
        mediumModSize = getIntProperty("mediumModuleSize");
        smallModSize = getIntProperty("smallModuleSize");
        moduleCount = largeModCount + mediumModCount + smallModCount;
        
        moduleVersionPercent = getDoubleProperty("moduleVersionPercent") * .01;
        structureVersionPercent = getDoubleProperty("structureVersionPercent") * .01;
        bindingVersionPercent = getDoubleProperty("bindingVersionPercent") * .01;
        boundArtifactsVersionPercent = getDoubleProperty("boundArtifactsVersionPercent") * .01;
        
        largeCollectionCount = getIntProperty("largeCollectionCount");
        mediumCollectionCount = getIntProperty("mediumCollectionCount");
        smallCollectionCount = getIntProperty("smallCollectionCount");
        largeCollectionSize = getIntProperty("largeCollectionSize");
        mediumCollectionSize = getIntProperty("mediumCollectionSize");
        smallCollectionSize = getIntProperty("smallCollectionSize");
        
        collectionCount = largeCollectionCount + mediumCollectionCount + smallCollectionCount;
        // similarly to what we do for modules, collection version percent is a % chance to version a collection.
        collectionVersionPercent = getDoubleProperty("collectionVersionPercent") * .01;
        // this is a percent chance to change collection requirements. 
        collectionAmtVersionPercent = getDoubleProperty("collectionAmtVersionPercent") * .01;
        
        // Both collection percents must be zero or both positive; only one set is an error.
        if ((collectionVersionPercent > 0.0&& collectionAmtVersionPercent == 0.0) || (collectionVersionPercent == 0.0 && collectionAmtVersionPercent > 0.0)){
            logger.error("The collection update percent and collection update amount work together to update collections. Both need to be set.");
            foundError = true;
        }
        
        // Sizes of empty tiers are zeroed so the size check against requirementCount below ignores
        // them.
        if (largeCollectionCount == 0){
            largeCollectionSize = 0;
        }
        
        if (mediumCollectionCount == 0){
            mediumCollectionSize = 0;
        }
        
        if (smallCollectionCount == 0){
            smallCollectionSize = 0;
        }
        
        privateTagCount = getIntProperty("privateTagCount");
        publicTagCount = getIntProperty("publicTagCount");
        privateTaggedResources = getDoubleProperty("privateTaggedResources") * .01;
        publicTaggedResources = getDoubleProperty("publicTaggedResources") * .01;
        
        enumTypeCount = getIntProperty("objectTypeWithEnum");
        enumResourceCount = getIntProperty("enumResourceCount");
        multiAttributeCount = getIntProperty("objectTypeWithMvEnum");
        multiAttributeResourceCount = getIntProperty("mvResourceCount");
        customAttributeCount = getIntProperty("customAttributeCount");
        dataTypeValueCount = getIntProperty("dataTypeValueCount");
        
        // without data type values the user will not be able to set values on the custom attributes
        if (dataTypeValueCount == 0){
            dataTypeValueCount = 3;
        }
        
        if (customAttributeCount == 0){
            customAttributeCount = 1;
        }
        
        // Any used collection tier larger than the requirement total is an error. For example, a
        // small size of 300 against 200 requirements fails.
        if (requirementCount < largeCollectionSize || requirementCount < mediumCollectionSize || requirementCount < smallCollectionSize){
            foundError = true;
            logger.error(String.format(((Messages) RRSNLS.getNLS(Messages.class)).collectionGtrReqCount));
        }
        
        parentFolderCount = getIntProperty("parentFolderCount");
        leafFolderCount = getIntProperty("leafFolderCount");
        
        artifactCommentPercent = getDoubleProperty("artifactCommentPercent") * .01;
        collectionCommentPercent = getDoubleProperty("collectionCommentPercent") * .01;
        moduleCommentPercent = getDoubleProperty("moduleCommentPercent") * .01;
        moduleArtifactCommentPercent = getDoubleProperty("moduleArtifactCommentPercent") * .01;
        numCommentsPerResource = getIntProperty("numCommentsPerResource");
        commentReplyPercent = getDoubleProperty("commentReplyPercent") * .01;
        
        // Values below 1 are replaced with 1 and a warning is logged.
        if (numCommentsPerResource <  1){
            logger.warn(String.format(((Messages) RRSNLS.getNLS(Messages.class)).commentsPerResourceDefault));
            numCommentsPerResource = 1;
        }
        
        if (commentReplyPercent > 0.0){
            if (artifactCommentPercent + collectionCommentPercent + moduleCommentPercent + moduleArtifactCommentPercent <= 0.0){
                logger.error(String.format(((Messages) RRSNLS.getNLS(Messages.class)).invalidCommentReplies));
                foundError = true;
            }
        }
        
        artifactLinkPercent = getDoubleProperty("artifactLinkPercent") * .01;
        linksPerResource = getIntProperty("linksPerResource");
        if (linksPerResource < 1){
            linksPerResource = 1;
        }
        moduleArtifactLinkPercent = getDoubleProperty("moduleArtifactLinkPercent") * .01; 
        moduleLinkPercent = getDoubleProperty("moduleLinkPercent") * .01;
        collectionLinkPercent = getDoubleProperty("collectionLinkPercent") * .01; 
        
        logger.info("loading properties has completed");
    }

    /**
     * Only the exact lowercase text "false" yields false. Missing, "False" or "no" all yield true.
     */
    private boolean getBooleanProperties(String propertyName) {
        String temp = getStringProperty(propertyName);
        if (Strings.isNullOrEmpty(temp) || !temp.equals("false")){
            return true;
        }
        return false;
    }
    
    /**
     * The value arrives trimmed. A non-numeric value throws NumberFormatException, which is not
     * caught here or in loadPropertiesFile.
     */
    private int getIntProperty(String propertyName){
        String temp = getStringProperty(propertyName);
        
        if (!Strings.isNullOrEmpty(temp)){
            return Integer.parseInt(temp);
        }
        return 0;
    }
    
    /**
     * Returns the trimmed value, or null when the key is absent or empty. A value of only spaces
     * passes the check and comes back as "", which the typed readers treat as unset.
     */
    private String getStringProperty(String propertyName){
        if (props.containsKey(propertyName)) {
            Object temp = props.get(propertyName);
            if (temp != null && !temp.equals("")){
                // it's all good, don't log anything
                String stringValue = temp.toString();
                return stringValue.trim();
            }
        }
        logger.debug(String.format(((Messages) RRSNLS.getNLS(Messages.class)).invalidPropertySet, propertyName)); 
        
        return null;
    }
    
    /**
     * The result is auto-unboxed by callers. Unparseable text throws NumberFormatException.
     */
    private Double getDoubleProperty(String propertyName){
        String stringValue = getStringProperty(propertyName);
        
        if (!Strings.isNullOrEmpty(stringValue)){
            return Double.parseDouble(stringValue.trim());
        }
        return 0.0;
    }
    
    public int getProjectCount() {
        return projectCount;
    }

    public int getThreadCount(){
        return threadCount;
    }
    
    public String getProjectName() {
        return rootProjectName;
    }

    public boolean isCmEnabled() {
        return cmEnabled;
    }

    public boolean shouldGenerateResourcesInRoot() {
        return rootGenEnabled;
    }
    
    public boolean shouldGenerateConfigurationsFirst(){
        return configGenFirst;
    }

    public int getComponentCount() {
        return componentCount;
    }

    public int getRequirementCount() {
        return requirementCount;
    }

    public int getReportCount(){
        return reportCount;
    }
    
    /**
     * Rounds up, so 10 reports over 3 streams gives 4. Before a load totalStreamCount is 0 and
     * this division throws ArithmeticException.
     */
    public int getReportsPerStream(){
        int rps = reportCount / totalStreamCount;
        if (reportCount % totalStreamCount > 0){
            rps++;
        }
        return rps;
    }
    
    public double getReqUpdate() {
        return reqUpdate;
    }

    public int getStreamDepth() {
        
        return streamDepth;
    }

    public int getStreamBreadth() {
        return streamBreadth;
    }
    
    public int getStreamTotal(){
        return totalStreamCount;
    }

    public int getBaselineCount() {
        return baselineCount;
    }

    public int getChangesetCount() {
        return changesetCount;
    }
    
    public String getTemplate(){
        return template;
    }

    public int getCreateUsersCount() {
        return createUsersCount;
    }

    public String getUserName(){
        return createUserName;
    }
    
    public int getAddUsersCount(){
        // Zero when no "addUsers" value was loaded.
        return addPreExistingUsers == null ? 0 : addPreExistingUsers.size();
    }
    
    public Boolean isFileLoaded(){
        return fileLoaded;
    }

    public int getModuleCount() {
        return moduleCount;
    }
    
    public int getLargeModCount() {
        return largeModCount;
    }

    public int getMediumModCount() {
        return mediumModCount;
    }

    public int getSmallModCount() {
        return smallModCount;
    }
    
    public int getLargeModSize() {
        return largeModSize;
    }

    public int getMediumModSize() {
        return mediumModSize;
    }

    public int getSmallModSize() {
        return smallModSize;
    }
    
    /**
     * Requirements left after filling every collection, split across streams and rounded up. For
     * example, 1000 requirements with 200 in collections over 13 streams gives 800 / 13 = 61
     * remainder 7, so 62.
     */
    public int getReqsPerDepth()
    {
        int value = 0;
        if (totalStreamCount > 0 && requirementCount > 0) {
            
            int totalArtifactsForCollections = largeCollectionSize*largeCollectionCount + mediumCollectionSize*mediumCollectionCount + smallCollectionSize*smallCollectionCount; // how many artifacts need to go into collections
            
            // If the collections need more artifacts than requirementCount, temp is negative and
            // the result is zero or negative, since a negative remainder never triggers the
            // round-up.
            int temp = requirementCount - totalArtifactsForCollections;
            value = temp % totalStreamCount > 0 ? (temp / totalStreamCount) + 1 : temp / totalStreamCount; 
        }
        return value;
    }
    
    /**
     * Modules per stream, rounded up: 7 modules over 3 streams gives 3. It returns 0 when there
     * are no modules.
     */
    public int getModPerDepth() {
        int temp = 0;
        if (moduleCount > 0 && totalStreamCount > 0) {
            temp = moduleCount / totalStreamCount;
            if (moduleCount % totalStreamCount > 0) {
                temp++;
            }
        }
        return temp;
    }
    
    public double getModuleUpdatePercent() {
        return moduleVersionPercent;
    }

    public double getModuleStructureUpdatePercent() {
        return structureVersionPercent;
    }

    public double getModuleBindingUpdatePercent() {
        return bindingVersionPercent;
    }

    public double getBoundArtifactsUpdatePercent() {
        return boundArtifactsVersionPercent;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public int getLargeCollectionCount() {
        return largeCollectionCount;
    }
    
    public int getMediumCollectionCount() {
        return mediumCollectionCount;
    }

    public int getSmallCollectionCount() {
        return smallCollectionCount;
    }
    
    public int getLargeCollectionSize() {
        return largeCollectionSize;
    }
    
    public int getMediumCollectionSize() {
        return mediumCollectionSize;
    }

    public int getSmallCollectionSize() {
        return smallCollectionSize;
    }

    public double getCollectionVersionPercent() {
        return collectionVersionPercent;
    }

    public double getCollectionAmtVersionPercent() {
        return collectionAmtVersionPercent;
    }
    
    /**
     * Collections per stream, rounded up the same way, and 0 when none are configured.
     */
    public int getCollectionsPerDepth() {
        int value = 0;
        if (collectionCount > 0 && totalStreamCount > 0){
            value = collectionCount / totalStreamCount;
            if (collectionCount % totalStreamCount > 0){
                value++;
            }
        }
        return value;
    }

    /**
     * A fixed batch limit of 5000, not read from the properties.
     */
    public int getReqBulkMax(){
        int reqMaxBulk = 5000;
        return reqMaxBulk;
    }
    
    public int getPublicTagCount() {
        return publicTagCount;
    }

    public int getPrivateTagCount() {
        return privateTagCount;
    }

    public double getPrivateTaggedResourcePercent() {
        return privateTaggedResources;
    }

    public double getPublicTaggedResourcePercent() {
        return publicTaggedResources;
    }

    public int getEnumCount()
    {
        return enumTypeCount;
    }
    
    public int getEnumResourceCount()
    {
        return enumResourceCount;
    }
    
    public int getMultiAttributeCount() {
        return multiAttributeCount;
    }
    
    public int getMultiAttributeResourceCount()
    {
        return multiAttributeResourceCount;
    }
    
    public int getCustomAttributeCount(){
        return customAttributeCount;
    }
    
    public int getDataTypeValueCount(){
        return dataTypeValueCount;
    }
    
    public int getParentFolderCount() {
        return parentFolderCount;
    }

    public int getLeafFolderCount() {
        return leafFolderCount;
    }

    public double getArtifactCommentPercent() {
        return artifactCommentPercent;
    }

    public double getCollectionCommentPercent() {
        return collectionCommentPercent;
    }

    public double getModuleCommentPercent() {
        return moduleCommentPercent;
    }

    public double getModuleArtifactCommentPercent() {
        return moduleArtifactCommentPercent;
    }

    public int getNumCommentsPerResources()
    {
        return numCommentsPerResource;
    }
    
    public double getCommentReplyPercent()
    {
        return commentReplyPercent;
    }

    public double getArtifactLinkPercent() {
        return artifactLinkPercent;
    }

    public int getLinksPerResource(){
        return linksPerResource;
    }
    
    public double getModuleArtifactLinkPercent() {
        return moduleArtifactLinkPercent;
    }

    public double getModuleLinkPercent() {
        return moduleLinkPercent;
    }

    public double getCollectionLinkPercent() {
        return collectionLinkPercent;
    }
    
    /**
     * May be null; see getAddUsersCount for a null-safe count.
     */
    public Set<String> getUsersToAdd(){
        return addPreExistingUsers;
    }
    
    /**
     * After a load this holds at least "Author"; before any load it is null.
     */
    public Set<String> getUserRoles(){
        return userRoles;
    }
}
