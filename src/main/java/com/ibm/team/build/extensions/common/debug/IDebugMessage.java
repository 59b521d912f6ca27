package com.ibm.team.build.extensions.common.debug;

/**
 * A debug message built in steps. The appends and add() assemble the text, and bind() then
 * produces the final string with each ${...} token replaced by its value. The class, inner class
 * and method names are filled in by the Debugger, so callers normally leave those setters alone.
 * The timestamp and thread-id flags only decide what is prepended, and their defaults come from
 * the implementing class, not from this interface. get() returns what has been built so far and
 * reset() clears it, so one instance can be reused for the next message. appendToken(token, value)
 * records a property pair, whereas append(Object) adds the object's toString text.
 */
public interface IDebugMessage 
{
    /**
     * gets the classname for the message (defaulted by the Debugger using the calling class that
     * created the Message - should only change the default in odd cases)
     */
    public String getClassName();

    /**
     * sets classname to be used in the message (set by the Debugger object - 
     * should only change the default in odd cases)
     */
    public void setClassName(String className);

    /**
     * gets the Inner classname for the message (set by the Debugger object - 
     * should only change the default in odd cases)
     */
    public String getInnerClassName();
    
    /**
     * sets Inner classname to be used in the message (set by the Debugger object - 
     * should only change the default in odd cases)
     */
    public void setInnerClassName(String innerClassName);

    /**
     * gets the method name for the message (set by the Debugger object - 
     * should only change the default in odd cases)
     */
    public String getMethodName();

    /**
     * sets the method name to be used in the message (set by the Debugger object - 
     * should only change the default in odd cases)
     */
    public void setMethodName(String methodName);
    

    /**
     * gets the flag - whether to prepend to message a timestamp, "date time : ";
     * the default is set by the Message class.
     */
    public boolean isTimeStamp();
    
    /**
     * sets the flag - whether to prepend to message a timestamp, "date time : ";
     * the default is set by the Message class.
     */
    public void setTimeStamp(boolean timeStamp);
    
    
    /**
     * gets the flag - whether to prepend to message the thread Id, "ThreadId is : ";
     * the default is set by the Message class.
     */
    public boolean isThreadId();

    /**
     * sets the flag - whether to prepend to message the thread Id, "ThreadId is : ";
     * the default is set by the Message class.
     */
    public void setThreadId(boolean threadId);

    
	/**
	 * interface for Adding substitution token text to a temporary map for the message,
	 * where each token is an Ant property that will be replaced with it's value.
	 * The timestamp and threadId are added as substitutions.
	 * 
	 * @param text - text to add to substitute into message
	 * - if the text don't have the token delimiters "${" and "}", then it is 
	 * appended to the message.
	 */
	public void add(String text);

	/**
	 * the method that does the substitution into the message - each substitute property
	 * will be changed to the actual value. Message should be put into the list
	 * with all the others using the method Debugger.logMsg(Message);
	 * @return - the bound message
	 */
	public String bind();


	/**
	 * interface for Adding boolean to the message
	 */
	void append(boolean value);

	/**
	 * interface for Adding Boolean to the message
	 */
	void append(Boolean value);

	/**
	 * interface for Adding char to the message
	 */
	void append(char value);

	/**
	 * interface for Adding char array to the message
	 */
	void append(char[] value);

	/**
	 * interface for Adding double to the message
	 */
	void append(double value);

	/**
	 * interface for Adding Double to the message
	 */
	void append(Double value);

	/**
	 * interface for Adding float to the message
	 */
	void append(float value);

	/**
	 * interface for Adding Float to the message
	 */
	void append(Float value);

	/**
	 * interface for Adding int to the message
	 */
	void append(int value);

	/**
	 * interface for Adding Integer to the message
	 */
	void append(Integer value);

	/**
	 * interface for Adding long to the message
	 */
	void append(long value);

	/**
	 * interface for Adding Long to the message
	 */
	void append(Long value);

	/**
	 * interface for Adding object to the message
	 * does a toString on the object 
	 */
	void append(Object value);

	/**
	 * interface for Adding String to the message
	 */
	void append(String value);


	/**
	 * interface for Adding String-token to the message
	 */
	void appendToken(String token);

	/**
	 * interface for Adding String-token and String to the message as a property
	 */
	void appendToken(String token, String value);

	/**
	 * gets the list of messages that have been built
	 */
	String get();

	/**
	 * resets the list of messages 
	 */
	void reset();

}
