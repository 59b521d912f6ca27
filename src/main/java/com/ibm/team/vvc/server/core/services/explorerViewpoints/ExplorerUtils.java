/*
 * Static helpers used by the explorer views to classify configurations and move through them.
 * Classification rests on two facts: whether a conf is mutable, and whether its point carries the
 * change set dimension. These give workspace, snapshot and change set, which are also exposed as
 * Guava predicates. Parent and child lookups go to the IConfigurationTreeProvider factory. Change
 * set children and parent snapshots are computed from the space's enum-value index inside
 * MetadataModelManager read access.
 */
package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.Dim;
import com.ibm.team.vvc.server.core.metadata.EnumValue;
import com.ibm.team.vvc.server.core.metadata.IntValue;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.internal.SecurityService;
import com.ibm.team.vvc.server.core.util.Tree;

import java.math.BigInteger;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExplorerUtils {

  /**
   * Returns clones of the change set confs whose point equals the parent's dimensions plus the
   * change set dimension, and optionally time order. Example: for a parent {A=1,B=2}, the
   * candidates {A=1,B=2,cs} and {A=1,B=2,cs,time} match. {A=1,cs,C=3} has the expected size 3 but
   * fails on B. An immutable parent has no children.
   */
  public static List<Conf> getChildrenChangesetConfigurations(final Conf parent) {
    if (!parent.mutable) {
      return Collections.emptyList();
    }
    return MetadataModelManager.readAccess(new MetadataModelManager.Accessor<List<Conf>>() {
      public List<Conf> access(MetadataModel metadataModel) {
        List<Conf> res = Lists.newArrayList();
        Map<String, Object> requiredProperties = new HashMap<String, Object>(parent.point.getDimensionsAndValues());
        Collection<Conf> candidates = parent.space.enumValuesToConfs.get(getPurposeEnumValue(parent));
        for (Conf candidate : candidates) {
          Map<String, Object> props = candidate.point.getDimensionsAndValues();

          boolean hasChangeSetDimensionProperty = props.containsKey("http://galbenia.net/ns/vvc/ootb#changeSet");
          if (!hasChangeSetDimensionProperty) {
            continue;
          }

          boolean hasTimeOrderDimensionProperty = props.containsKey("http://galbenia.net/ns/vvc#timeOrder");

          // Counting the extra dimensions lets the size check reject a candidate that carries any
          // dimension beyond the parent's plus these two.
          int expectedSize = requiredProperties.size();
          if (hasChangeSetDimensionProperty) {
            expectedSize++;
          }
          if (hasTimeOrderDimensionProperty) {
            expectedSize++;
          }

          if (expectedSize != props.size()) {
            continue;
          }

          boolean allMatch = true;
          for (Map.Entry<String, Object> entry : requiredProperties.entrySet()) {
            if (!Objects.equal(entry.getValue(), props.get(entry.getKey()))) {
              allMatch = false;
              break;
            }
          }
          if (allMatch) {
            // Callers receive clones, not the model's own Conf objects.
            res.add(candidate.clone());
          }
        }
        return res;
      }
    });
  }

  /**
   * Only the top-level nodes of enumValueNodes are checked, and their descendants are not; the
   * first purpose-dimension value found wins, or null if there is none.
   */
  public static EnumValue getPurposeEnumValue(Conf conf) {
    for (Tree.Node<EnumValue> n : conf.enumValueNodes) {
      if (!n.data.dimension.getUri().equals("http://galbenia.net/ns/vvc/ootb#purpose")) {
        continue;
      }
      return n.data;
    }
    return null;
  }

  public static SecurityService.Permissions getPermissions(Conf conf, RequestContext context) {
    assert (context != null);
    SecurityService service = (SecurityService) context.getService(SecurityService.class);
    return service.getPermissions(conf);
  }

  /**
   * A change set conf is neither a workspace nor a snapshot, whatever its mutability.
   */
  public static boolean isWorkspace(Conf conf) {
    if (conf.mutable && !isChangesetConf(conf))
      return true;
    return false;
  }

  public static boolean isSnapshot(Conf conf) {
    if (!conf.mutable && !isChangesetConf(conf))
      return true;
    return false;
  }

  public static boolean isChangesetConf(Conf conf) {
    return conf.point.getDimensionsAndValues().containsKey("http://galbenia.net/ns/vvc/ootb#changeSet");
  }

  public static Conf getParent(String configurationUri) {
    // A URI with no provider gives a null parent.
    IConfigurationTreeProvider provider = IConfigurationTreeProvider.factory.instance(configurationUri);
    return ((provider != null) ? provider.getParent() : null);
  }

  public static String getParentUri(String configurationUri) {
    Conf parent = getParent(configurationUri);
    return ((parent == null) ? null : parent.getUri());
  }

  public static List<Conf> getChildren(final String configurationUri) {
    final IConfigurationTreeProvider provider = IConfigurationTreeProvider.factory.instance(configurationUri);
    return ((provider != null) ? provider.getChildren() : Collections.<Conf> emptyList());
  }

  public static Collection<Conf> getChildren(final Conf data) {
    return getChildren(data.getUri());
  }

  /**
   * Returns snapshot configuration from where the given purpose conf has been created or null.
   */
  public static Conf getParentSnapshot(MetadataModel metadataModel, Conf conf) {
    Object value = conf.point.getDimensionsAndValues().get("http://galbenia.net/ns/vvc/ootb#purpose");
    if (!(value instanceof URI))
      return null;
    String purpose = value.toString();

    EnumValue purposeEnumValue = null;
    EnumValue target = new EnumValue(purpose, Dim.purpose);
    for (Tree.Node<EnumValue> root : conf.enumValueNodes) {
      Tree.Node<EnumValue> node = root.find(target);
      if (node != null) {
        purposeEnumValue = node.data;
        break;
      }
    }

    if (purposeEnumValue == null)
      return null;
    if (!(purposeEnumValue.maxValueOfNextLesserDim instanceof IntValue))
      return null;

    BigInteger maxValueOfNextLesserDim = ((IntValue) purposeEnumValue.maxValueOfNextLesserDim).getValue();
    if (maxValueOfNextLesserDim == null) {
      return null;
    }
    EnumValue purposeEnumValueOneGreaterThan = null;
    for (Tree<EnumValue> root : conf.space.orderedDimValues) {
      @SuppressWarnings("null")
      Tree.Node<EnumValue> node = root.find(purposeEnumValue);
      if (node == null) {
        continue;
      }
      // If node is not at root, use its parent.
      if (node.parent != null) {
        purposeEnumValueOneGreaterThan = node.parent.data;

      }
      // Only the first ordered tree that contains the value is used.
      break;
    }
    if (purposeEnumValueOneGreaterThan == null) {
      return null;
    }

    for (Conf candidate : conf.space.enumValuesToConfs.get(purposeEnumValueOneGreaterThan)) {
      Object timeOrderValue = candidate.point.getDimensionsAndValues().get("http://galbenia.net/ns/vvc#timeOrder");
      // BigInteger.equals is false for any other type, so timeOrder must be stored as a BigInteger
      // to match.
      if (!maxValueOfNextLesserDim.equals(timeOrderValue)) {
        continue;
      }
      return candidate;
    }

    return null;
  }

  public static String getParentSnapshotUri(MetadataModel metadataModel, Conf conf) {
    Conf parent = getParentSnapshot(metadataModel, conf);
    return (parent == null) ? null : parent.getUri();
  }

  /**
   * A missing conf throws a 404 ServerRuntimeException, which propagates out of the public String
   * overload below.
   */
  private static String getParentSnapshotUri(MetadataModel metadataModel, String configUri) {
    final Conf conf = metadataModel.getConf(configUri);
    if (conf == null)
      throw new ServerRuntimeException(404, "Failed to get the resource: " + configUri); //$NON-NLS-1$
    return getParentSnapshotUri(metadataModel, conf);
  }

  public static String getParentSnapshotUri(final String configUri) {
    return MetadataModelManager.readAccess(new MetadataModelManager.Accessor<String>() {
      public String access(MetadataModel metadataModel) {
        return getParentSnapshotUri(metadataModel, configUri);
      }
    });
  }

  public static List<Conf> getTopLevelConfigurations(String spaceUri) {
    // Takes the provider that the factory returns for a null configuration URI.
    return IConfigurationTreeProvider.factory.instance(null).getTopLevelConfigurations(spaceUri);
  }

  public static final Predicate<Conf> IsSnapshot = new Predicate<Conf>() {
    public boolean apply(Conf conf) {
      return isSnapshot(conf);
    }

  };

  public static final Predicate<Conf> IsWorkspace = new Predicate<Conf>() {
    public boolean apply(Conf conf) {
      return isWorkspace(conf);
    }

  };

  public static final Predicate<Conf> IsChangeSet = new Predicate<Conf>() {
    public boolean apply(Conf conf) {
      return isChangesetConf(conf);
    }

  };

}
