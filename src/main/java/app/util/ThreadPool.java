/*
 * Shares one cached thread pool through a lazily fetched singleton. execute hands each Runnable to
 * the pool, which reuses idle threads and creates new ones as needed.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static ThreadPool instance;
    private ExecutorService executor;

    public static ThreadPool getInstance() {

        if (ThreadPool.instance == null) {
            // The holder class is initialized on first access, so the JVM creates the instance
            // once even under concurrent calls.
            ThreadPool.instance = SingletonHolder.instance;
        }
        return instance;
    }

    static class SingletonHolder {
        static ThreadPool instance = new ThreadPool();
    }

    private ThreadPool() {
        executor = Executors.newCachedThreadPool();
    }

    public void execute(final Runnable runnable) {
        executor.execute(runnable);
    }
}
