package com.ibm.team.enterprise.build.ant;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.PropertyHelper;
import org.apache.tools.ant.property.LocalProperties;
import org.apache.tools.ant.taskdefs.condition.AntVersion;

/**
 * 
 * Property resolving.
 * This first escapes any property values that reference variables (with a dollar sign) and then passes
 * it back to the superclass.  which handles the substitution.
 */
public class EEPropertyHelper extends PropertyHelper {

    /**
     * Per-thread list of property names whose lookups return the reference text unchanged; null
     * means no filtering on this thread.
     */
    private final ThreadLocal<List<String>> propertiesToFilter = new ThreadLocal<List<String>>();
    /**
     * Per-thread switch that turns escaping off. Every thread starts with it false.
     */
    private final ThreadLocal<Boolean> ignoreEscaping = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * Installs this helper on the project, copies the properties of the original
     * helper and, on Ant 1.8 or later, registers the local properties delegate.
     */
    public void init(PropertyHelper orig, Project project) {
        setProject(project);
        
        // Ant finds the project's property helper through this reference, so later lookups go
        // through this instance.
        project.addReference("ant.PropertyHelper", this); //$NON-NLS-1$

        orig.copyUserProperties(project);
        orig.copyInheritedProperties(project);

        Hashtable props = orig.getProperties();
        synchronized (props) {
            Enumeration e = props.keys();
            while (e.hasMoreElements()) {
                Object arg = e.nextElement();
                Object value = props.get(arg);
                // Each existing property is copied across through setProperty, with keys and
                // values turned into strings.
                setProperty(null, arg.toString(), value.toString(), true);
            }
        }
        
       
        // Conditionally call PropertyHelper#add(Delegate) through reflection,
        // only when running on Ant 1.8 or later.
        AntVersion av = new AntVersion();
        // add(Delegate) is reached by reflection and only when the running Ant is at least this
        // version. Any failure there stops the build with a BuildException.
        av.setAtLeast("1.8.0"); //$NON-NLS-1$
        
            if (av.eval()){
            		try {
            			Method add = EEPropertyHelper.class.getMethod("add", Class.forName("org.apache.tools.ant.PropertyHelper$Delegate"));  //$NON-NLS-1$//$NON-NLS-2$
            			add.invoke(this, LocalProperties.get(project));
            		} catch (Exception e) {
            			throw new BuildException(e);
            		}

            }
    }

	/* (non-Javadoc)
	 * @see PropertyHelper#parsePropertyString(java.lang.String, java.util.Vector, java.util.Vector)
	 */
	@Override
	public void parsePropertyString(String value, Vector fragments, Vector propertyRefs)
			throws BuildException
	{
		value = escape(value);

		super.parsePropertyString(value, fragments, propertyRefs);
	}

	/* (non-Javadoc)
	 * @see PropertyHelper#parseProperties(java.lang.String)
	 */
	@Override
	public Object parseProperties(String value) throws BuildException
	{
		value = escape(value);

		return super.parseProperties(value);
	}

	/**
	 * Doubles every $ not followed by {, so Ant keeps it as a literal dollar sign. Example:
	 * "a$b${c}" becomes "a$$b${c}", a trailing "$" becomes "$$", and "$$" becomes "$$$$", which
	 * Ant reads back as "$$".
	 */
	private String escape(String value)
	{
		// if there is no value, or no $, or we are in an escape section, do
		// nothing
		if (value == null || value.length() == 0 || value.indexOf('$') == -1
				|| ignoreEscaping.get())
		{
			return value;
		}

		int len = value.length();

		StringBuilder buf = new StringBuilder(len + 10);
		for (int i = 0; i < len; i++)
		{
			char c = value.charAt(i);
			buf.append(c);

			if (c == '$' && ((i + 1 >= len) || value.charAt(i + 1) != '{'))
			{
				// a dollar sign followed by anything other than a
				// { character is escaped so it stays a literal dollar sign
				buf.append('$'); // double the $
			}
		}
		return buf.toString();
	}

    /**
     * A filtered name returns the literal ${name}, so the reference survives substitution
     * unexpanded.
     */
    @Override
    public Object getProperty(String name) {
        // if filtering is enabled and this property has been flagged for filtering then return the property in ${name} format to prevent the replacement and recursive checking later
        List<String> filters = propertiesToFilter.get();
        if (filters != null && filters.contains(name))
        {
        	return new StringBuilder("${").append(name).append("}").toString(); //$NON-NLS-1$//$NON-NLS-2$
        }
        else
        {
        	return super.getProperty(name);
        }
    }

	public void setThreadLocalFilter(List<String> propertyNames)
	{
		this.propertiesToFilter.set(propertyNames);
	}

	public void removeThreadLocalFilter()
	{
		this.propertiesToFilter.remove();
	}

	/**
	 * Passing false removes the thread's value, so it falls back to the initial false.
	 */
	public void setIgnoreFiltering(boolean ignore)
	{
		if (ignore)
			this.ignoreEscaping.set(ignore);
		else
			this.ignoreEscaping.remove();
	}
}
