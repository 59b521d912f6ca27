package com.ibm.supa.common;

import com.ibm.es.nuvo.GlobalSystem;
import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.configuration.ConfigurationManager;
import com.ibm.es.nuvo.util.Vint8;
import com.ibm.icu.util.StringTokenizer;
import com.ibm.siapi.SiapiException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.lucene.document.Document;

/**
 * Static helpers shared by the SUPA packages for thread-local instances, waiting on tasks, daemon
 * executors, reading document fields and resolving collection ids.
 */
public class SUPAUtils
{
	/**
	 * Creates a ThreadLocal which returns new instances of
	 * the specified class provided it can be instantiated by
	 * a parameterless constructor. In error cases, it returns
	 * null.
	 * @param clazz the class to instantiate
	 * @return a ThreadLocal instance
	 */
	public static <T> ThreadLocal<T> createThreadLocal(final Class clazz)
	{
		// Each thread gets its own new instance on its first get(). If instantiation fails, the
		// exception is dropped and null is stored for that thread, so later calls also return null
		// without another attempt.
		return
			new ThreadLocal<T>()
			{
	          @Override
	            protected T initialValue()
	            {
	                try
					{
						return (T) clazz.newInstance();
					}
					catch (Exception e)
					{
					}
					return null;
	            }
			};
	}


	/**
	 * This method completes a task, meaning it blocks the caller thread until the task
	 * is done and retrieves the task result, or in case of an exception, throws the
	 * exception in the caller thread context. The possible checked exceptions are
	 * appropriately declared to be thrown.
	 * @param task the future to be completed
	 * @return the return value of the task or null in the case of a timeout
	 */
    public static <E> E completeTask(FutureTask<E> task) throws ExtendedException, IOException, SiapiException
    {
    	// Long.MAX_VALUE means waiting with no deadline, ending only when the task finishes or a
    	// shutdown begins.
    	return completeTask(task, Long.MAX_VALUE);
    }


    /**
	 * This method completes a task, meaning it blocks the caller thread until the task
	 * is done and retrieves the task result, or in case of an exception, throws the
	 * exception in the caller thread context. The possible checked exceptions are
	 * appropriately declared to be thrown.
     * @param task the future to be completed
     * @param timeout a timeout in milliseconds after which an attempt to retrieve the result is given up
     * @return the return value of the task or null in the case of a timeout
     */
    public static <E> E completeTask(FutureTask<E> task, long timeout) throws ExtendedException, IOException, SiapiException
    {
    	if(task == null)
    		return null;

    	long end = System.currentTimeMillis();
    	// Caps the deadline at Long.MAX_VALUE instead of overflowing. With now = 1000 and timeout
    	// = 5000, end = 6000; with timeout = Long.MAX_VALUE, min(0, now) + MAX = MAX.
    	end = Math.min(Long.MAX_VALUE - timeout, end) + timeout;

    	// After a TimeoutException or a retried interrupt the wait starts again. Once a shutdown
    	// is in progress, null is returned even if the task later finishes.
    	while(!GlobalSystem.getSingleInstance().isShutdownInProgress())
    	{
            try
            {
            	long waitTime = end - System.currentTimeMillis();

            	// A task that is already done still returns its result after the deadline; get is
            	// then called with a zero wait.
            	if( waitTime <= 0 && !task.isDone() )
            		return null;

                return task.get(Math.max(0, waitTime), TimeUnit.MILLISECONDS);
            }
            catch(TimeoutException e){}
            catch (InterruptedException e)
            {
                // Returns null only if the interrupt status is set at this point; this call also
                // clears it. Otherwise the wait is retried.
                if(Thread.interrupted())
                    return null;
            }
            catch (ExecutionException e)
            {
                // The checked types declared by this method are rethrown unchanged. Any other
                // cause, including unchecked exceptions and errors, is wrapped in a
                // RuntimeException.
                Throwable t = e.getCause();

                if(t instanceof ExtendedException)
                    throw (ExtendedException)t;
                if(t instanceof IOException)
                    throw (IOException)t;
                if(t instanceof SiapiException)
                    throw (SiapiException)t;

                throw new RuntimeException(t);
            }
        }

        return null;
    }

    /**
	 * This method completes a set of tasks, meaning it blocks the caller thread until
	 * each tasks is done and retrieving the task results, or in case of an exception,
	 * throws the exception in the caller thread context. In case of an exception the
	 * remaining tasks are ignored.
     * @param tasks the futures to be completed
     * @param clazz the component type of the result array
     * @return an array containing the task return values, the sequence matches the order of the tasks array
	 */
	public static <E> E[] completeTasks(FutureTask<E>[] tasks, Class<E> clazz) throws ExtendedException, IOException, SiapiException
	{
	    // A generic array cannot be created directly, so clazz supplies the runtime component
	    // type.
	    @SuppressWarnings("unchecked")
		E[] result = (E[]) Array.newInstance(clazz,tasks.length);

	    // Tasks are awaited in order with no timeout. An exception from one task leaves the
	    // remaining tasks uncompleted and not cancelled.
	    for(int i=0; i<tasks.length;i++)
	    {
	        result[i] = completeTask(tasks[i]);
	    }

	    return result;
	}


	/**
	 * Daemon threads do not keep the JVM alive once the other threads have ended.
	 */
	public static final ThreadFactory DAEMON_THREAD_FACTORY = new ThreadFactory(){
		public Thread newThread(Runnable r)
		{
			Thread result = new Thread(r);
			result.setDaemon(true);
			return result;
		}
	};

	public static ExecutorService newDaemonExecutor()
    {
      // Creates one pool thread per available processor.
      return newDaemonExecutor(Runtime.getRuntime().availableProcessors());
    }

    public static ExecutorService newDaemonExecutor(int numThreads)
    {
      return Executors.newFixedThreadPool(numThreads, DAEMON_THREAD_FACTORY);
    }

    /**
     * Returns the _plainendpos field value from the given document or Integer.MAX_VALUE
     * if no _plainendpos field can be retrieved.
     * @param doc the document to retrieve the field value from
     * @return the value
     */
    public static int getEndPlainTextPos(Document doc, Vint8.Position pos)
    {
    	return readVInt8Field(doc, "_plainendpos", Integer.MAX_VALUE, pos);
    }


    public static boolean isStructured(Document doc)
    {
    	String value = doc.get("structured");

	    // A missing field counts as structured. Any value other than "true" (case-insensitive)
	    // counts as not structured.
	    return value==null ? true : Boolean.valueOf(value).booleanValue();
	}

    public static int readVInt8Field(Document doc, String field, int defaultValue, Vint8.Position pos)
    {
    	byte[] bytes = doc.getBinaryValue(field);

    	if(bytes == null)
    		return defaultValue;

    	// pos belongs to the caller and is overwritten here, so decoding always starts at the
    	// first byte of the field.
    	pos.pos = 0;

    	return Vint8.decode(bytes, pos);
    }


    public static String[] getCollectionIds(String index)
    {
    	// The ALL_COLLECTIONS sentinel expands to every configured collection id.
    	if(SUPAConstants.ALL_COLLECTIONS.equals(index))
	    {
	      ConfigurationManager cfgManager = ConfigurationManager.getConfigurationManager();

	      Vector<String> collectionIds = cfgManager.getCollectionIds();

	      return (String[])collectionIds.toArray(new String[collectionIds.size()]);
	    }

	    String[] result;

	    if(index != null)
	    {
	        // index is a newline-separated list of ids. Consecutive newlines yield no empty ids,
	        // so "a\n\nb" gives two entries.
	        StringTokenizer sTok = new StringTokenizer(index, "\n");

	        result = new String[sTok.countTokens()];

	        for(int i =0;i<result.length;i++)
	        {
	          result[i] = sTok.nextToken();
	        }
	    }
	    else
	    {
	      // A null index yields an empty array, not null.
	      result = new String[0];
	    }

	    return result;
    }


}
