/*
 * Keeps one shared migrator per model interface and hands out the right one for a given object or
 * class. The single instance is built on the first getInstance call, and its constructor registers
 * all eight interface-to-migrator pairs; nothing here changes the map afterwards. A lookup scans
 * the registered interfaces for one the class is assignable to, then returns that interface's
 * migrator, so implementation classes resolve without being registered themselves.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

import com.ibm.team.enterprise.zos.systemdefinition.migration.common.nls.Messages;
import com.ibm.teamz.dsdef.common.model.IDataSetDefinition;
import com.ibm.teamz.langdef.common.model.IConcatenation;
import com.ibm.teamz.langdef.common.model.IDDAllocation;
import com.ibm.teamz.langdef.common.model.IDataDefinitionEntry;
import com.ibm.teamz.langdef.common.model.IDependencyType;
import com.ibm.teamz.langdef.common.model.ILanguageDefinition;
import com.ibm.teamz.langdef.common.model.ITranslator;
import com.ibm.teamz.langdef.common.model.ITranslatorEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class MigratorFactory  {

	/**
	 * Keyed by interface rather than by implementation class; getInterface relies on this to match
	 * any class that implements a key.
	 */
	private Map<Class, IMigrator> migratorMap = new HashMap<Class, IMigrator>();

	private static MigratorFactory instance;
	
	public static MigratorFactory getInstance() {
        if (instance == null) { 
        	instance = new MigratorFactory(); 
        }
        return instance;
    }
	
	private MigratorFactory() {
		migratorMap.put(IConcatenation.class, new ConcatenationMigrator());
		migratorMap.put(IDataDefinitionEntry.class, new DataDefinitionEntryMigrator());
		migratorMap.put(IDataSetDefinition.class, new DataSetDefinitionMigrator()); 
		migratorMap.put(IDDAllocation.class, new DDAllocationMigrator()); 
		migratorMap.put(IDependencyType.class, new DependencyTypeMigrator());
		migratorMap.put(ILanguageDefinition.class, new LanguageDefinitionMigrator()); 
		migratorMap.put(ITranslatorEntry.class, new TranslatorEntryMigrator());
		migratorMap.put(ITranslator.class, new TranslatorMigrator());
	}
	
	/**
	 * Throws NullPointerException, with a message naming the class, when no registered interface
	 * matches.
	 */
	public IMigrator getMigrator(Class aClass) throws NullPointerException {
		IMigrator migrator = null;
		Class interfaceClass = getInterface(aClass);
		if (interfaceClass != null) {
			migrator = migratorMap.get(interfaceClass);
		}
		
		if (migrator == null) {
			throw new NullPointerException(NLS.bind(Messages.ERROR_NO_MIGRATOR_FOUND, aClass.getName()));
		}
		return migrator;
	}
	
	public IMigrator getMigrator(Object object) throws NullPointerException {
		return getMigrator(object.getClass());
	}
	
	/**
	 * Returns the registered interface that the given class implements, or null if there is none.
	 */
	private Class getInterface ( Class aClass) {
		
		// The first match in HashMap iteration order wins, and that order is not fixed, so a class
		// implementing two registered interfaces may resolve to either.
		for (Iterator iterator = migratorMap.keySet().iterator(); iterator.hasNext(); ) {
			Class nextClass = (Class)iterator.next();
			if ( nextClass.isAssignableFrom(aClass) ) {
				return nextClass;
			}
		}
		
		return null;
	}
}
