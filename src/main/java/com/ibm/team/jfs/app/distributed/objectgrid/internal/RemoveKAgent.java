/*
 * A grid agent that deletes one key from the ObjectMap it runs against and hands back the result
 * of that removal, while whole-map runs are rejected.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;

import java.util.Map;

public class RemoveKAgent implements MapGridAgent
{
   private static final long serialVersionUID = -2181239976521319630L;

   @Override
   public Object process(Session session, ObjectMap om, Object key)
   {
      try
      {
         // The map's remove result for this key is what the agent's caller receives.
         return om.remove(key);
      }
      catch (ObjectGridException e)
      {
         // The checked ObjectGridException is rethrown unchecked, keeping the original as its
         // cause.
         throw new RuntimeException(e);
      }
   }

   @Override
   public Map processAllEntries(Session session, ObjectMap om)
   {
      // Only per-key invocation is supported.
      throw new UnsupportedOperationException();
   }
}
