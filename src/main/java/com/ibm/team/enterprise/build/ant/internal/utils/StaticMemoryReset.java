/*
 * Clears static state in loaded classes and can dump their remaining static field values as JSON.
 * reset takes the class array from StaticResetAgent, splits it into index ranges and starts one
 * thread per range. Each thread calls the public no-argument staticMemoryReset of every class that
 * directly implements an interface whose name contains IStaticReset. debug instead sets a log
 * directory and writes the other classes' mutable static fields to loadedClasses.json, using the
 * nested JSON builder.
 */
package com.ibm.team.enterprise.build.ant.internal.utils;

import com.ibm.team.enterprise.build.ant.agent.StaticResetAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class StaticMemoryReset {

    /**
     * Matched as a substring of the full interface name, and only against interfaces the class
     * declares itself.
     */
    private static final String INTERFACE = "IStaticReset"; //$NON-NLS-1$
    private static final String METHOD_NAME = "staticMemoryReset"; //$NON-NLS-1$

    private static final int MAX_THREAD = 1;

    private static String fileName = null;
    private static String logPath = null;

    /**
     * If no log path is set, the previous fileName is kept, so setLogPath must run first, as debug
     * does.
     */
    private static void setFileName(String newName) {
        if (logPath != null) {
            fileName = logPath + "/" + newName; //$NON-NLS-1$
        }
    }
    
    private static void setLogPath(String path) {
        logPath = path;
    }
    
    private static class JSON {
    	
    	private static final String OPENC = "{"; //$NON-NLS-1$
    	private static final String CLOSEC = "}"; //$NON-NLS-1$
    	private static final String OPENB = "["; //$NON-NLS-1$
    	private static final String CLOSEB = "]"; //$NON-NLS-1$
    	private static final String COLON = ":"; //$NON-NLS-1$
    	private static final String COMMA = ","; //$NON-NLS-1$
    	private static final String TAB = "\t"; //$NON-NLS-1$
    	private static final String NEWLINE = "\n"; //$NON-NLS-1$
    	private static final String QUOTE = "\""; //$NON-NLS-1$
    	
    	 HashMap<String, Object[]> backingMap = new HashMap<>();
    	
    	public JSON() {}
    	
    	public static String jsonify(String name, ArrayList<JSON> jsons) {
    		StringBuilder json = new StringBuilder();
    		json.append(OPENC);
    		json.append(NEWLINE);
    		json.append(TAB);
    		json.append(quotify("name")); //$NON-NLS-1$
    		json.append(COLON);
    		json.append(quotify(name));
    		json.append(COMMA);
    		json.append(NEWLINE);
    		json.append(TAB);
    		json.append(quotify("classes")); //$NON-NLS-1$
    		json.append(COLON);
    		json.append(OPENB);
    		json.append(NEWLINE);
    		for (int j = 0; j < jsons.size(); j++) {
    			json.append(jsons.get(j).create());
    			if (j < jsons.size() - 1) {
    				json.append(COMMA);
    			}
    			json.append(NEWLINE);
    		}
    		json.append(TAB);
        	json.append(CLOSEB);
        	json.append(NEWLINE);
    		json.append(CLOSEC);
    		return  json.toString();
    	}
    	
    	
    	public void put(String key, String value) {
    		backingMap.put(key, new String[] {value});
    	}
    	
    	public void put(String key, Object[] value) {
    		backingMap.put(key, value);
    	}
    	
    	private static String quotify(Object s) {
    		// Removes every character that is not a word character, '|', ':', '.', '[', ']' or
    		// ','. Spaces are removed too, so "count : 5" is written as "count:5".
    		String regex = "[^\\w|:|.|\\[|\\]|,]"; //$NON-NLS-1$
    		
    		return (s == null) ? 
    				"\"null\"" //$NON-NLS-1$
    				: new StringBuilder(QUOTE).append(s.toString().replace("\"","").replace("\n", "").replaceAll(regex, "")).append(QUOTE).toString(); //$NON-NLS-1$
    		
    	}
    	
    	/**
    	 * Keys come out in HashMap order. counter makes sure the last key gets no trailing comma.
    	 * A one-element array is printed as a plain value, and any other length, including zero,
    	 * is printed as a list.
    	 */
    	public String create() {
    		StringBuilder json = new StringBuilder();
    		json.append(NEWLINE);
    		json.append(TAB);
    		json.append(OPENC);
    		json.append(NEWLINE);
    		int counter = 0;
    		for (String key : backingMap.keySet()) {
    			counter++;
    			if (backingMap.get(key).length == 1) {
    				json.append(TAB);
        			json.append(TAB);
    				json.append(quotify(key));
    				json.append(COLON);
    				json.append(quotify(backingMap.get(key)[0]));
    				if (counter < backingMap.size()) {
    					json.append(COMMA);
    				}
    				json.append(NEWLINE);
    			} else {
    				json.append(TAB);
        			json.append(TAB);
    				json.append(quotify(key));
    				json.append(COLON);
    				json.append(OPENB);
    				json.append(NEWLINE);
    				for (int i = 0; i < backingMap.get(key).length; i++) {
    					json.append(TAB);
    	    			json.append(TAB);
    	    			json.append(TAB);
    	    			json.append(quotify(backingMap.get(key)[i].toString()));
    					if (i < backingMap.get(key).length - 1) {
    						json.append(COMMA);
    					}
    					json.append(NEWLINE);
    				}
    				json.append(TAB);
    				json.append(TAB);
    				json.append(CLOSEB);
    				if (counter < backingMap.size()) {
    					json.append(COMMA);
    				}
    				json.append(NEWLINE);
    			}
    		}
    		json.append(TAB);
    		json.append(CLOSEC);
    		return json.toString();
    	}
    	
    }
    
    /**
     * Reopens the file in append mode for each write, so the output builds up across calls.
     */
    private static void log(Object o) {
    	try {
		    BufferedWriter writer = new BufferedWriter(new FileWriter(fileName, true));
		    writer.append(o.toString());
		    writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    private static void inspectClasses(String fName, Class[] classes) {
    	setFileName(fName);
    	// Existing output is deleted first, so each debug run replaces the earlier dump.
    	File tmp = new File(fileName);
    	if (tmp.exists()) {
    		tmp.delete();
    	}
    	ArrayList<JSON> jsonList = new ArrayList();
    	for (Class clazz : classes) {
    		Field[] fields = clazz.getDeclaredFields();
    		Boolean containsStatic = Arrays.stream(fields).anyMatch(f -> filterField(f, clazz));
    		if (containsStatic) {
    			JSON json = new JSON();
    			json.put("name", clazz.getSimpleName()); //$NON-NLS-1$
    			json.put("path", clazz.getCanonicalName()); //$NON-NLS-1$
    			ArrayList<String> staticFields = new ArrayList();
    			for (Field field : fields) {
    				// Makes private fields readable by get(null). Each value is shown through
    				// toString, and a field that cannot be read is skipped after its error is
    				// printed.
    				field.setAccessible(true);
    				if (filterField(field, clazz)) { 
    					try {if (field.get(null) != null) {
							staticFields.add(new StringBuilder(field.getName()).append(" : ").append(field.get(null).toString()).toString()); //$NON-NLS-1$
						} else {
							staticFields.add(new StringBuilder(field.getName()).append(" : null").toString()); //$NON-NLS-1$
						}} catch (IllegalArgumentException | IllegalAccessException e) {
							e.printStackTrace();
						}
    				}
    			}
    			json.put("static fields", staticFields.toArray()); //$NON-NLS-1$
    			jsonList.add(json);
    		}
    	}
    	log(JSON.jsonify("allClasses", jsonList)); //$NON-NLS-1$
    }
    
    /**
     * Keeps fields that are static, non-final and not String, and only in classes that do not
     * directly implement an IStaticReset-named interface, which are the classes reset does not
     * clear.
     */
    private static boolean filterField(Field field, Class clazz) {
    	if (Modifier.isStatic(field.getModifiers())
				&& !Modifier.isFinal(field.getModifiers())
				&& !field.getType().equals(String.class) 
				&& !Arrays.stream(clazz.getInterfaces()).anyMatch(c -> c.getName().contains(INTERFACE))) {
			return true;
		} else {
			return false;
		}
    }
    
    public static void debug(String log) {
    	if (log != null) {
    		setLogPath(log);
    		Class[] classes = StaticResetAgent.getClasses();
    		inspectClasses("loadedClasses.json", classes); //$NON-NLS-1$
    	}
    
    }
    
    public static void reset() {
        Class[] classes = StaticResetAgent.getClasses();        
        // groupSize is the integer share of classes per thread. With MAX_THREAD 1 and 10 classes
        // it is 10, and one thread covers indices 0 to 10. An empty array gives a thread with
        // nothing to do.
        int i = 0, j = classes.length, groupSize = j / MAX_THREAD;

        for (int t = 0; t < MAX_THREAD; t++) {
            // use the remainder in the last group, if there was one
            if (i + groupSize <= j - groupSize && t + 1 < MAX_THREAD) {
            	createThread(i, i + groupSize, classes);
            } else {
            	createThread(i, j, classes);
            }
            i += groupSize;
        }

    }
    
    /**
     * The range is half-open. The thread is started and never joined, so reset returns before the
     * reset methods have finished.
     */
    public static void createThread(int i, int j, Class[] classes) {
    	Thread t = new Thread() {
            public void run() {
            	for (int ci = i; ci < j; ci++) {
                    Class<?> clazz = classes[ci];
                    // A class with several matching interfaces is reset once per match.
                    // invoke(null) works because the method is static, and any failure is printed
                    // before the loop moves to the next class.
                    for (Class<?> c : clazz.getInterfaces()) {
                    	if (c.getName().contains(INTERFACE)) {
                    		try {
                    			Method callMe = clazz.getMethod(METHOD_NAME);
                    			if (callMe != null) {
                    				callMe.invoke(null);
                    			}
                    		} catch (Exception e) {
                    			e.printStackTrace();
                    		}
                    	}
                    }
            	}
            }
        };
        t.start();
    }
}
