/*
 * Checks each QTemplate field a class declares against the required optimization work items,
 * logging one warning per missing item. It then passes the class to SqlTemplateLoader to assign
 * the templates.
 */
package com.ibm.team.vvc.server.common.util;

import com.ibm.team.vvc.server.common.services.query.Optimized;
import com.ibm.team.vvc.server.common.services.query.QTemplate;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class QueryTemplateLoader {
	
	/**
	 * Each entry absent from a field's Optimized work items triggers its own warning.
	 */
	final static String[] REQUIRED_OPTIMIZATIONS = new String[] { "41125" };

	public static void load(Class<?> clz)
	{
		for (Field f : clz.getDeclaredFields())
        {
            if (f.getType() == QTemplate.class)
            {
            	// Without the annotation, the field counts as optimized for nothing, so every
            	// required item is warned about.
            	Optimized opt = f.getAnnotation(Optimized.class);
            	
            	// Warn about each required work item the template is not marked as optimized for
            	List<String> workItems = opt != null ? Arrays.asList(opt.workItems()) : Collections.<String>emptyList();
            	for (String wi : REQUIRED_OPTIMIZATIONS) {
            		if (!workItems.contains(wi)) {
            			Logger.getLogger(QueryTemplateLoader.class).warn(String.format("Query template %s.%s is not optimized for WI %s", clz.getSimpleName(), f.getName(), wi));
            		}
            	}
            }
        }    
		
		new SqlTemplateLoader().loadTemplates(clz);
	}
	
}
