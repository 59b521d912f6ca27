/*
 * Applies one propertyChange descriptor to the old and new property sets, chosen by its type
 * string: Add, Ignore or Modify. Add and Modify write the descriptor's new value into the new set
 * after replacing ${old.property.value} and ${new.property.value} templates with the key's value
 * from the old or new set. Ignore writes nothing and only reports. Messages go to the context's
 * progress monitor, and a template whose value cannot be found is reported there instead of
 * changing the properties.
 */
package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext;
import com.ibm.team.repotools.commands.upgrade.IUpgradeProgressMonitor;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultPropertyChangeHandler implements IPropertyChangeHandler {

    /**
     * Three groups: the opening "${", the template name, and the closing "}". For
     * "x-${old.property.value}", group 2 is "old.property.value".
     */
    private static final Pattern TEMPLATE_PATTERN = Pattern.compile("(\\$\\{)([^\\}]*)(\\})"); //$NON-NLS-1$
    
    
    enum ChangeType {
        Add, Ignore, Modify
    };
    
	public void process(IPropertyChangeElementDescriptor desc,
                        Properties oldProps,
                        Properties newProps,
                        IUpgradeExecutionContext context) {
	    String type = desc.getType();
	    // A null or empty type does nothing. Otherwise valueOf needs an exact, case-sensitive
	    // constant name, and a string such as "add" makes it throw IllegalArgumentException.
	    if(type != null && type.length() > 0){
	        ChangeType changeType = ChangeType.valueOf(type); 

    	    switch (changeType){
                case Add:
                    addProperty(desc, oldProps, newProps, context);
                break;
                case Ignore:
                    ignoreProperty(desc, oldProps, newProps, context);
                break;
                case Modify:
                    modifyProperty(desc, oldProps, newProps, context);
    			default:
    				break;
    		}
	    }

	}

	/**
	 * Writes nothing and only reports, and only when the old set has the key. The message includes
	 * the new value if the new set has one; otherwise it says the property will not be copied.
	 */
	private void ignoreProperty(IPropertyChangeElementDescriptor desc,
			Properties oldProps,
			Properties newProps, 
			IUpgradeExecutionContext context) {

	    IUpgradeProgressMonitor monitor = context.getProgressMonitor();
	    String message = null;
	    String key = desc.getKey();

		Object newValue = newProps.get(key);
		Object oldValue = oldProps.get(key);
		if(oldValue != null)
		{
			if(newValue != null)
				message = String.format("Ignoring property: \"%s\", with value: \"%s\", and using it's new value: \"%s\"", key, oldValue.toString(), newValue.toString());  //$NON-NLS-1$
			else
				message = String.format("Ignoring property: \"%s\", with value: \"%s\".  The property will not be copied to the target properties file", key, oldValue.toString());
		}
		if(message != null)
			monitor.message(message);

	}

	/**
	 * The value reported as "old" is read from newProps before the write, so it shows what is
	 * being replaced. Substitution looks up the original key even when the property is renamed.
	 * With a new key, the value goes under that key and the original key stays in newProps: new
	 * a=1, value "${new.property.value}0", new key b gives b=10 while a=1 remains.
	 */
	private void modifyProperty(IPropertyChangeElementDescriptor desc,
			Properties oldProps,
			Properties newProps,
			IUpgradeExecutionContext context) {

	   IUpgradeProgressMonitor monitor = context.getProgressMonitor();
       String key =  desc.getKey();
       String newValue = null;
       String oldValue = newProps.getProperty(key);
       newValue = desc.getNewPropertyValue();
       // Without a new value, nothing is written and nothing is reported.
       if(newValue != null)
        try {
                newValue = substitute(oldProps, newProps, key, newValue);
                String newKey = desc.getNewKeyValue();
                if(newKey != null)
                    key = newKey;
    			newProps.put(key, newValue);
                monitor.message(String.format("Modifying property: \"%s\", old value: \"%s\", new value: \"%s\"", key, oldValue, newValue));
            } catch (PropertyNotFoundException ex) {
                monitor.message(ex.getMessage());
            }
	}

	private void addProperty(IPropertyChangeElementDescriptor desc,
	                         Properties oldProps,
						     Properties newProps, 
	                         IUpgradeExecutionContext context) {
	    IUpgradeProgressMonitor monitor = context.getProgressMonitor();
		String key = desc.getKey();
		String value = desc.getNewPropertyValue();

		// Both the key and the value are needed; if either is null, the call does nothing.
		if(key != null && value != null)
	    {
	        //Check if the value contains the keywords and substitute as needed
	        try {
                value = substitute(oldProps, newProps, key, value);
                newProps.put(key, value);
                monitor.message(String.format("Added property: \"%s\", with value: \"%s\"", key, value)); //$NON-NLS-1$
            } catch (PropertyNotFoundException ex) {
                monitor.message(ex.getMessage());
            }
        }
	}
	
	/**
	 * Finds the first ${...} template and looks up its value for propertyName in the old or new
	 * set, then replaces it and recurses on the result until no template is left. Any template
	 * name other than the two constants has no value, so it raises PropertyNotFoundException.
	 * Example: with old a=x, new a=y, "${old.property.value}/${new.property.value}" becomes
	 * "x/${new.property.value}" and then "x/y".
	 */
	private String substitute(Properties oldProps, Properties newProps, String propertyName, String newValue) throws PropertyNotFoundException{
	    if(newValue != null){
	        Matcher m = TEMPLATE_PATTERN.matcher(newValue); 
		
    		if(m.find() && m.groupCount()==3)
    		{
    		    String templateValue = m.group(2);
    		    String substitutionValue = null;
    		    if(IPropertyChangeHandler.OLD_PROPERTY_VALUE_ID.equals(templateValue)){
    		        substitutionValue = oldProps.getProperty(propertyName);
    		    }else if(IPropertyChangeHandler.NEW_PROPERTY_VALUE_ID.equals(templateValue)){
    		        substitutionValue = newProps.getProperty(propertyName);
    		    }
    		    
    		    if(substitutionValue == null){
                    String message = String.format("The property \"%s\" could not be found.  The substitution will be ignored", //$NON-NLS-1$
                                                   propertyName);
    		        throw new PropertyNotFoundException(message, false);
    		    }
                int startIdx = m.start();
                int endIdx = m.end();
    	        // Takes the matched text literally. String.replace then swaps every identical
    	        // occurrence at once, so "${old.property.value}${old.property.value}" with old a=x
    	        // becomes "xx" in one pass.
    	        String unsubstitutedValue = newValue.substring(startIdx, endIdx);
    	        //Need to do this otherwise we have to pattern match on the unsubstituted value
    	        newValue = newValue.replace(unsubstitutedValue, substitutionValue);
    	        newValue = substitute(oldProps, newProps, propertyName, newValue);
    		}
	    }
		
		return newValue;
	}

}
