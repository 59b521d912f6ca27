/*
 * Keeps a map from collection id to a small record of state, rebuild state and an anchor-text
 * flag, which addCollection copies from a full CollectionConfiguration. The change methods then
 * update that record in place, and the query methods read it. A call for an id that was never
 * added, or was removed, is swallowed: changes do nothing and boolean queries return false. The
 * map is a ConcurrentHashMap and each record's fields are volatile, so updates from one thread are
 * seen by readers on other threads.
 */
package com.ibm.es.nuvo.configuration;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class keeps the state, rebuild state and anchor descriptor information of the
 * collections, so there is no need to pass the full configuration object.
 *
 */
public class MinimizedCollectionConfigurationStorage
{
  /**
   * The default accessible states for a collection.
   */
   public static CollectionConfiguration.State[] DefaultAccessableStates =
  {
          CollectionConfiguration.State.Normal,
          CollectionConfiguration.State.IndexComponentDeletePending
  };
   
  /**
   * Part of the mbean side collection configuration object, that represent the
   * current state, rebuild state and information about the anchor text for
   * a certain collection
   */
  public static class MinimizedCollectionConfiguration
  {
    /**
     * These defaults hold only until addCollection overwrites them with the configuration's own
     * values.
     */
    private volatile CollectionConfiguration.State state = CollectionConfiguration.State.Normal;
    private volatile CollectionConfiguration.RebuildState rebuildState = CollectionConfiguration.RebuildState.None;
    private volatile boolean eligibleForAnchorText;

    public MinimizedCollectionConfiguration()
    {
      eligibleForAnchorText = false;
    }

    public boolean isEligibleForAnchorText()
    {
      return eligibleForAnchorText;
    }

    public void setEligibleForAnchorText(boolean eligibleForAnchorText)
    {
      this.eligibleForAnchorText = eligibleForAnchorText;
    }

    public CollectionConfiguration.State getState()
    {
      return state;
    }

    public void setState(CollectionConfiguration.State state)
    {
      this.state = state;
    }

    public CollectionConfiguration.RebuildState getRebuildState()
    {
      return rebuildState;
    }

    public void setRebuildState(CollectionConfiguration.RebuildState rebuildState)
    {
      this.rebuildState = rebuildState;
    }

    public boolean isRebuilding()
    {
      // A null rebuild state counts as not rebuilding; only InProgress gives true.
      return (rebuildState != null &&
              rebuildState.equals(CollectionConfiguration.RebuildState.InProgress));
    }

    /**
     * Scans validStates in order and stops at the first equal state. For example, state
     * IndexComponentDeletePending checked against DefaultAccessableStates fails on Normal, matches
     * on the second element, and the loop ends with valid true.
     */
    public boolean isInState(CollectionConfiguration.State[] validStates)
    {            
    	boolean valid = false;

    	if ((validStates != null) && (validStates.length > 0)) {                 
    		int i=0;
    		while ((i < validStates.length) && (! valid)) {
    			valid = state.equals(validStates[i]);
    			i++;
            }
        }
        else {
           // A null or empty array means no restriction, so any state is accepted.
           valid = true;
        }
    	return valid;
   }
  }

    /**
     * Minimized configurations keyed by collection id.
     */
    private Map<String, MinimizedCollectionConfiguration> collections = new ConcurrentHashMap<String, MinimizedCollectionConfiguration>();

    public void addCollection(String collectionId, CollectionConfiguration configuration)
    {
      MinimizedCollectionConfiguration minimizedConfiguration = new MinimizedCollectionConfiguration();

      minimizedConfiguration.setState(configuration.getState());
      minimizedConfiguration.setRebuildState(configuration.getRebuildState());
      try {
        // The collection is eligible only when it has an Anchor index descriptor; an exception
        // during the lookup lands in the catch and marks it not eligible.
        if (configuration.getIndexDescriptorFor(IndexDescriptor.IndexType.Anchor) == null) {
          minimizedConfiguration.setEligibleForAnchorText(false);
        }
        else {
          minimizedConfiguration.setEligibleForAnchorText(true);
        }
      }
      catch (Exception e) {
          // Treat an unreadable anchor descriptor as not eligible.
          minimizedConfiguration.setEligibleForAnchorText(false);
      }
      // put replaces any earlier record for the same id, so adding a collection again refreshes
      // all three values.
      collections.put(collectionId, minimizedConfiguration);
    }

    public void removeCollection(String collectionId)
    {
        collections.remove(collectionId);
    }

    public void changeInRebuildState(String collectionId, CollectionConfiguration.RebuildState newState)
    {
        try {
        // For an id that is not in the map, get returns null and the resulting
        // NullPointerException is caught, so the change is dropped; the collection must be added
        // first for changes to stick.
        collections.get(collectionId).setRebuildState(newState);
        }
        catch (Exception ignored) {
          // Unknown collection, nothing to change
        }
    }
    
    public void changeInState(String collectionId, CollectionConfiguration.State newState)
    {
    	try {
        collections.get(collectionId).setState(newState);
    	}
    	catch (Exception ignored){
    		// Unknown collection, nothing to change
    	}
    }
    
    public void changeInAnchorDescriptorState(String collectionId, boolean eligibleForAnchorText)
    {
    	try {
        collections.get(collectionId).setEligibleForAnchorText(eligibleForAnchorText);
    	}
    	catch (Exception ignored) {
    		// Unknown collection, nothing to change
    	}
    }
    
    public Vector<String> getDefaultAccessableCollectionIds()
    {
      Vector<String> result = new Vector<String>();

      // ConcurrentHashMap iteration is weakly consistent, so collections added or removed during
      // the loop may or may not appear; each call returns a new Vector.
      for (Map.Entry<String, MinimizedCollectionConfiguration> curConfiguration : collections.entrySet()) {
        if (curConfiguration.getValue().isInState(DefaultAccessableStates)) {
          result.add(curConfiguration.getKey());
        }
      }
      return result;
    }

    public boolean isRebuilding(String collectionId)
    {
      try {
        // An unknown id gives false, which is the same answer as a known collection that is not
        // rebuilding.
        return collections.get(collectionId).isRebuilding();
      }
      catch (Exception ignored) {
        return false;
      }
  }
  
   public boolean isEligibleForAnchorText(String collectionId)
   {
     try {
       return collections.get(collectionId).isEligibleForAnchorText();
     }
     catch (Exception ignored) {
       return false;
     }
    }
   
   public void clear()
   {
     collections.clear();
   }
}
