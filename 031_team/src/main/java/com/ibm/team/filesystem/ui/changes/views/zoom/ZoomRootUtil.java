package com.ibm.team.filesystem.ui.changes.views.zoom;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.ui.changes.configuration.LocalConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Utility methods for zoom roots
 */
public class ZoomRootUtil
{
   /**
    * Returns one of the values from a collection.
    * @param collection The collection
    * @return An item from the collection
    */
   public static Object getAny(Collection collection)
   {
      // Returns null for an empty collection. Otherwise returns the first element in the
      // collection's iteration order, which is arbitrary for a hash set. toArray copies the whole
      // collection just to read one element.
      Object fistValue = null;
      if (collection.size() >= 1)
      {
         fistValue = collection.toArray()[0];
      }
      return fistValue;
   }
      
   /**
    * Returns a collection where all {@link IZoomRoot} objects are transformed to 
    * their children. The transformation only occurs if the type of the children
    * matches the supplied type.
    * @param collection The collection to transfom
    * @param type The type
    * @return The transformed collection
    */
   public static Collection replaceRootsWithChildren(Collection collection, Class type)
   {
      // Non-root items keep their order. Each zoom root is replaced by those of its children whose
      // runtime class is the given type or a subtype, and the roots themselves never appear in the
      // result. Duplicates are kept.
      List transformedCollection = new ArrayList();
      Iterator iterator = collection.iterator();
      while (iterator.hasNext())
      {
         Object object = iterator.next();
         if (object instanceof IZoomRoot)
         {
            IZoomRoot root = (IZoomRoot) object;
            for (Object child : root.getContext().getChildren(root))
            {
               if (type.isAssignableFrom(child.getClass()))
               {
                  transformedCollection.add(child);
               }
            }
         }
         else
         {
            transformedCollection.add(object);
         }
      }
      return transformedCollection;
   }
   
   /**
    * Returns all repositories/components that should be part of the zoom views.
    * <p>
    * Repositories/components that are not currently connected are excluded if 
    * {@link LocalConfiguration#excludeDisconnectedComponents()} returns <code>true</code>.
    * <p>
    * Components with no changes are excluded if {@link LocalConfiguration#excludeComponentsWithNoChanges()}
    * returns <code>true</code>.
    * @param model The model 
    * @return The repositories/component resources.
    */
   public static List<IComponentSyncContext> getFilteredContexts(IComponentSyncModel model)
   {
      List<IComponentSyncContext> filteredContexts = new ArrayList<IComponentSyncContext>();
      // Both settings are read once, so every context in this call is filtered against the same
      // values.
      boolean excludeDisconnectedComponents = LocalConfiguration.excludeDisconnectedComponents();
      boolean excludeComponentsWithNoChanges = LocalConfiguration.excludeComponentsWithNoChanges();
      for (IComponentSyncContext context : model.getComponentSyncContexts())
      {
         if (!ComponentSyncUtil.isExcluded(context, excludeDisconnectedComponents, 
                  excludeComponentsWithNoChanges, LocalConfiguration.getSourcesFlag()))
         {
            filteredContexts.add(context);
         }
      }
      return filteredContexts;
   }
}
