/*
 * Gives each QTemplate-typed field declared by a class its own new QTemplate instance, set
 * reflectively even when the field is private.
 */
package com.ibm.team.vvc.server.common.util;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.query.QTemplate;

import java.lang.reflect.Field;

public class SqlTemplateLoader implements ITemplateLoader {

	@Override
	public void loadTemplates(Class<?> clz) {
        try {
            for (Field f : clz.getDeclaredFields()){
                if (f.getType() == QTemplate.class){
                    // Static QTemplate fields get a template named "<Class>.<field>"
                    QTemplate temp = new QTemplate();
                    temp.sqlTemplate = clz.getSimpleName() + "." + f.getName();
                    f.setAccessible(true);
                    // A null target suits static fields only; for an instance field, set throws,
                    // and that exception reaches the catch below.
                    f.set(null, temp);                    
                }
            }
        } 
        catch (Exception e){
            // Any reflection failure stops the loop, so later fields stay unassigned.
            ServerRuntimeException.propagate(e);
        }
	}
}
