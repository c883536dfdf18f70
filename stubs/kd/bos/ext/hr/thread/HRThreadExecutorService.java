/*
 * Stand-in of the HR extension's thread service: runs tasks on one plain pool of daemon threads,
 * whatever the task type; the request and operation contexts are shared by all threads here.
 */
package kd.bos.ext.hr.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

public class HRThreadExecutorService {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "hr-thread");
        thread.setDaemon(true);
        return thread;
    });

    public static <T> Future<T> submit(Callable<T> task, Object taskType, RequestContext requestContext,
            OperationContext operationContext) {
        return POOL.submit(task);
    }
}
