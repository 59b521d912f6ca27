package com.ibm.team.vvc.server.core.util.archiver;

import com.google.common.collect.Multimap;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.Dim;
import com.ibm.team.vvc.server.core.metadata.DimValue;
import com.ibm.team.vvc.server.core.metadata.EnumValue;
import com.ibm.team.vvc.server.core.metadata.IntValue;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.util.Tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A baseline cannot be archived while it is the base snapshot of active
 * configurations. The configurations are found through the child nodes of the
 * baseline's purpose node whose maximum value of the next lesser dimension
 * equals the baseline's time order.
 */
public class BaseSnapshotValidator implements ConfigurationArchiver.IArchiveOperationApprover
{
   /**
    * Throws a BaseSnapshotArchivingException naming the active configurations
    * which have the archived baseline as their base snapshot.
    */
   @Override
   public void approveArchiveOperation(RequestContext context, final String configurationToArchive)
   {
      // The lookup runs through readAccess, and the result is cast to the list returned by access
      // below.
      List<String> baselineTitles =
            (List<String>) MetadataModelManager.readAccess(new MetadataModelManager.Accessor()
      {
         @Override
         public List<String> access(final MetadataModel metadataModel)
         {
            return identifyActiveBranches(metadataModel.getConf(configurationToArchive));
         }
      });

      // An empty list means approval. Otherwise every blocking configuration is named in one
      // exception.
      if (baselineTitles.isEmpty() == false)
      {
         throw new ArchivingException.BaseSnapshotArchivingException(baselineTitles);
      }
   }

   /**
    * Returns the titles of non-archived configurations found under the purpose children whose
    * maximum matches the baseline's time order. The result is empty, never null, for a null or
    * mutable baseline, a missing or empty time order, or no purpose node.
    */
   public List<String> identifyActiveBranches(final Conf baseline)
   {
      final List<String> baselineTitles = new ArrayList<String>();
      if (baseline != null && !baseline.mutable)
      {
         // get the timeorder value of the given baseline
         final String timeorder = baseline.getValue(Dim.timeOrder.getUri());
         if (timeorder == null || timeorder.isEmpty())
            return baselineTitles;

         // find the baseline's purpose node to traverse its child values
         Tree.Node<EnumValue> purposeRoot = null;

         // Only the first enum node of the purpose dimension is used.
         for (Tree.Node<EnumValue> enumValueNode : baseline.enumValueNodes)
            if ("http://galbenia.net/ns/vvc/ootb#purpose".equals(enumValueNode.data.dimension.getUri()))
            {
               purposeRoot = enumValueNode;
               break;
            }

         if (purposeRoot == null)
            // return without exception
            return baselineTitles;

         // traverse purpose subtree for baseline's specific level record value.
         final Multimap<EnumValue, Conf> enumValueMap = baseline.space.enumValuesToConfs;

         for (final Tree.Node<EnumValue> nodeValue : purposeRoot.children)
         {
            DimValue maxValue = nodeValue.data.maxValueOfNextLesserDim;
            // Maxima that are not IntValue are skipped.
            if (maxValue instanceof IntValue)
            {
               // The comparison is textual. An IntValue of 5 matches the time order "5", but a
               // differently formatted string such as "05" would not match.
               String maxTimeorder = ((IntValue) maxValue).getValue().toString();
               if (timeorder.equals(maxTimeorder))
                  for (Conf conf : enumValueMap.get((EnumValue) nodeValue.data))
                  // the specific record where we look for the last baseline
                  {
                     // only active configurations will be picked up
                     if (!Conf.STATE.ARCHIVED.equals(conf.state))
                     {
                        baselineTitles.add(conf.title);
                     }
                  }

            }
         }
      }
      return baselineTitles;
   }
}
