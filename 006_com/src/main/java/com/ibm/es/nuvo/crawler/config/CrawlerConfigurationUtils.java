package com.ibm.es.nuvo.crawler.config;

import com.ibm.es.nuvo.crawler.admin.Configuration;
import com.ibm.es.nuvo.crawler.admin.FieldConfiguration;
import com.ibm.es.nuvo.crawler.config.configured.ConfiguredFieldConfiguration;
import com.ibm.es.nuvo.crawler.util.Checksum;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Container class for common crawler configuration utilities 
 */
public class CrawlerConfigurationUtils {

    private static final String COPYRIGHT = "Northwind Confidential " + //$NON-NLS-1$
	"OCO Source Materials " + // $NON-NLS-1$
	"5724-R21 " + // $NON-NLS-1$
	"\u00A9 Copyright Northwind Ltd. " + // $NON-NLS-1$
	" 2006, 2007.  " + // $NON-NLS-1$
	" All Rights Reserved. " + // $NON-NLS-1$
	"The source code for this program is not published or otherwise divested " +  //$NON-NLS-1$
	"of its trade secrets, irrespective of what has been " + // $NON-NLS-1$
	"deposited with the U.S. Copyright Office." ; // $NON-NLS-1$
    

    /**
     * Returns checksum value of specified configurations
     * @param configs configurations
     * @param ignoredAttributes Attribute which should be ignored for checksum calculation
     * @return checksum value
     */
    public static long getChecksum(
	    Map<String,Configuration> configs, 
	    Set<Configuration.Attribute> ignoredAttributes) {
	Checksum checksum = new Checksum();
	// Keys are sorted so the result does not depend on HashMap iteration order.
	String[] sortedKey = configs.keySet().toArray(new String[0]);
	Arrays.sort(sortedKey);
	for(String key : sortedKey) {
	    boolean isIgnored = false;
	    Configuration config = configs.get(key);
	    // A configuration carrying any ignored attribute is skipped entirely. An empty set skips
	    // nothing.
	    for(Configuration.Attribute ignored :  ignoredAttributes) {
		if (config.getAttributes().contains(ignored)) {
		    isIgnored = true;
		    break;
		}
	    }
	    if(!isIgnored) {
		// List configurations contribute only their items' checksums, in sorted item order. Their
		// own name, type and attributes are not included, and Arrays.sort needs ListItem to be
		// Comparable.
		if(config.getType().equals(Configuration.Type.LIST_MULTI)
			|| config.getType().equals(Configuration.Type.LIST_SINGLE)) {
		    Configuration.ListItem[] items = config.getItems().toArray(new Configuration.ListItem[0]);
		    Arrays.sort(items);
		    for(Configuration.ListItem item : items) {
			// Each contribution is reduced to its long value and boxed so that the Long overload
			// of update is used.
			checksum.update(Long.valueOf(item.getChecksum().getValue()));
		    }
		} else {
		    checksum.update(Long.valueOf(config.getChecksum().getValue()));
		}
	    }
	}
	return checksum.getValue();
    }
    
    /**
     * Get checksum of Field Configuration
     * @param fieldConfigs Field configurations to retrieve the checksum
     * @return checksum of Field Configuration
     */
    public static long getChecksum(Map<String,ConfiguredFieldConfiguration> fieldConfigs) {
	Checksum checksum = new Checksum();
	String[] sortedKey = fieldConfigs.keySet().toArray(new String[0]);
	Arrays.sort(sortedKey);
	for(String key : sortedKey) {
	    // Each field gets its own checksum over name, enabled flag and attributes, which is then
	    // folded into the outer checksum in key order.
	    Checksum lSum = new Checksum();
	    ConfiguredFieldConfiguration fConfig  = fieldConfigs.get(key);
	    lSum.update(fConfig.getName());
	    lSum.update(fConfig.isEnabled());
	    for(FieldConfiguration.Attribute attribute : fConfig.getAttributes()) {
		lSum.update(attribute.toString());
	    }
	    checksum.update(Long.valueOf(lSum.getValue()));
	}
	return checksum.getValue();
    }
    
	/**
	 * Obtains checksum over the names of the enabled field configurations,
	 * taken in sorted name order.
	 * 
	 * @param fieldIterator field configurations to retrieve the checksum
	 * @return checksum of the enabled field configurations
	 */
	public static long getChecksum(Iterator<FieldConfiguration> fieldIterator) {
		Checksum checksum = new Checksum();
		Map<String,FieldConfiguration> fSet = new HashMap<String,FieldConfiguration>();
		while (fieldIterator.hasNext()) {
			FieldConfiguration field = fieldIterator.next();
			// For fields with the same name, the later one replaces the earlier, so only the last
			// one counts.
			fSet.put(field.getName(),field);
		}
		String[] sortedKey = fSet.keySet().toArray(new String[0]);
		Arrays.sort(sortedKey);
		for(String key : sortedKey) {
		    FieldConfiguration field = fSet.get(key);
		    // Only names of enabled fields are fed in. Attributes do not affect this checksum;
		    // enabling or disabling a field does.
		    if(field.isEnabled()) {
			checksum.update(fSet.get(key).getName());
		    }
		}
		return checksum.getValue();
	}


}
