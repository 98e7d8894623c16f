/*
 * Shares one lazily built thread pool across the app. getInstance returns the single manager, and
 * executor creates the pool on first use and then hands each task to it.
 */
package calvovio.com.ch.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类
 */
public class ThreadPoolManager {

    private ThreadPoolExecutor mExecutor;
    private static ThreadPoolManager mInstance;

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (mInstance == null) {
            mInstance = new ThreadPoolManager();
        }
        return mInstance;
    }

    public synchronized void executor(Runnable r) {
        if (mExecutor == null) {
            /**
             * 核心线程数量
             *第一个参数：核心线程数，默认情况下核心线程会在线程池中一直存活1：默认情况
             *第二个参数：最大线程数
             *第三个参数：线程空闲的最大存活时间
             *第四个参数：存活时间的单位
             *第五个参数：线程工厂 1.默认创建 2.指定创建
             *第六个参数：拒绝策略：1.抛异常 2.丢弃最新的线程 3.把最老的线程丢弃 4.都不丢弃
             */
            mExecutor = new ThreadPoolExecutor(8, 10, 0, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(20),Executors.defaultThreadFactory(),new
                    ThreadPoolExecutor.DiscardOldestPolicy());
        }
        mExecutor.execute(r);
    }
}
