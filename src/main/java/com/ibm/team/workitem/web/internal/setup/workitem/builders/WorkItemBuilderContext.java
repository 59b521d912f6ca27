/*
 * Holds two typed ValueKey constants, one for a WorkItem and one for a Category, each named after
 * this class's qualified name plus a suffix so the names differ; the class cannot be instantiated.
 */
package com.ibm.team.workitem.web.internal.setup.workitem.builders;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.client.internal.WorkItem;
import com.ibm.team.workitem.web.internal.setup.builders.ValueKey;
import com.ibm.team.workitem.web.model.Category;

public final class WorkItemBuilderContext extends DojoObject
{
  private WorkItemBuilderContext(){}
  
  public static final ValueKey<WorkItem> WORKITEM = new ValueKey<WorkItem>(WorkItemBuilderContext.class.getName() + ".workitem");      
  public static final ValueKey<Category> CATEGORY = new ValueKey<Category>(WorkItemBuilderContext.class.getName() + ".category");      
   
}
