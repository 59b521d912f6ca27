/*
 * Adds no members; behaves exactly as IntegerToStringBinder.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

public class IntegerAttributeStringBinder extends IntegerToStringBinder {

}
