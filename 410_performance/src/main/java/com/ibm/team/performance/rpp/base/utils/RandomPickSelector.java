/*
 * RandomPickSelector draws a number from 0 to 99 and splits that range into percentage bands, so a
 * caller can choose one weighted branch. For each name and thread, a shuffled deck of 0..99 is
 * kept in a static map. Each new selector takes the next card, so 100 selectors with one name on
 * one thread see every value exactly once. Calls to percent claim consecutive bands in call order.
 */
package com.ibm.team.performance.rpp.base.utils;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.config.Configuration;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class RandomPickSelector {
    private String       name;
    private int          pick;
    private int          total;

    private class RandomPicker {
    	public Random random;
    	public ArrayList<Integer> intList;
    	
    }

    private static ConcurrentHashMap<String, RandomPicker> pickHash = new ConcurrentHashMap<String, RandomPicker>();

    public RandomPickSelector (String name) {
        this.name = name;
		// The key joins name and thread ID; for example, "login" on thread 12 gives "login12".
		String key = new String(name+Thread.currentThread().getId());

		RandomPicker picker = pickHash.get(key);
    	
    	if (picker == null) {
    		picker = new RandomPicker();
    	}
    	

    	if (picker.random == null) {
    		try {
    			picker.random = new Random(Configuration.getLong("RANDOM_NUMBER_SEED"));

    		} catch (Exception e) {
    			throw new RuntimeException(e);
    		}

    	}
    	
        // Builds the deck by drawing uniformly without replacement. Once all 100 cards are used,
        // the next construction reshuffles using the same Random.
        if (picker.intList == null || picker.intList.size() == 0) {

        	int deckSize=100;
        	
        	ArrayList<Integer> deck = new ArrayList<Integer>();
        	
        	for (int i = 0; i < deckSize; i++) {
        		deck.add(i);
        	}
        	
        	picker.intList = new ArrayList<Integer>();
        	
        	for (int i = 0; i < deckSize; i++) {
        		
        		int card = picker.random.nextInt(deckSize - i);
				BaseTask.taskInfoLog(LogLevel.FINEST, this.getClass().getSimpleName() + " RANDOM_NUMS " + card);
                
                int pick = deck.get(card);
                deck.remove(card);
                
        		picker.intList.add(pick);

        	}

        	pickHash.put(key, picker);
        }
    	this.pick = picker.intList.get(0);
    	picker.intList.remove(0);


        total = 0;
    }
    
    

    public boolean percent(int percent) throws Exception {
        // With pick 37, percent(30) tests 0<=37<30 and returns false, making total 30; percent(50)
        // then tests 30<=37<80 and returns true.
        boolean result = this.total <= this.pick && this.pick < this.total + percent;
        this.total += percent;

        if (this.total > 100) {
            throw new Exception("Selector percentages greater than 100%");
        }

        return result;
    }

    public int getPick() {
        return pick;
    }
}
