package com.ibm.team.performance.rpp.base.utils;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * For each name and thread, picks are drawn without replacement from a shuffled deck of 0..99.
 * Every 100 selectors therefore cover each value exactly once.
 */
public class RandomPickSelector {
  
  // We need a lot of random selectors because multiple threads are being used.
  // Create the random selector and store it in a static hash table.
  
  private static ConcurrentHashMap<String, ArrayList<Integer>> pickHash = new ConcurrentHashMap<String, ArrayList<Integer>>();
  
  private String name = null;
  private int pick = 0;
  private int total = 0;
  
  public RandomPickSelector(String name) {
    this.name = name;
    // For example, name "login" on thread 12 gives the key "login12".
    String key = new String(name + Thread.currentThread().getId());
    
    ArrayList<Integer> pickList = pickHash.get(key);
    // The deck is reshuffled once it has been used up.
    if (pickList == null || pickList.size() == 0) {
      int deckSize = 100;
    
      ArrayList<Integer> deck = new ArrayList<Integer>();
      for (int i=0; i<deckSize; i++) {
        deck.add(i);
      }
      
      pickList = new ArrayList<Integer>();
      Random r = new Random(System.nanoTime());
      for (int i=0; i<deckSize; i++) {
        // Draws a random remaining card, so the order is a uniform shuffle.
        int card = r.nextInt(deckSize-i);
        int pick = deck.get(card);
        deck.remove(card);
        pickList.add(pick);
      }
      pickHash.put(key, pickList);
    }
    
    // Take the next card from the shuffled deck.
    this.pick = pickList.get(0);
    pickList.remove(0);
    this.total = 0;
    
  }
  
  // If pick falls between start and end the selector is true
  // start..end is a range from 0..99 (inclusive)
  
  public boolean percent(int percent) throws Exception {
    // Consecutive calls claim adjacent ranges. With percent(30) then percent(50), the first is
    // true for picks 0..29 and the second for 30..79. A total of exactly 100 is allowed.
    boolean result = (this.total <= this.pick) && (this.pick < (this.total + percent));
    this.total += percent;
    if (this.total > 100) {
      throw new Exception("Selector percentages greater than 100%");
    }
    return result;
  }
  
  public int getPick() {
    return this.pick;
  }
  
}
