// Stand-in for the host platform's distributed lock (kd.bos.dlock): an in-process reentrant lock per key.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DLock implements AutoCloseable {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    public static DLock create(final String key) {
        final ReentrantLock l = LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
        return new DLock() {
            @Override
            public void lock() {
                l.lock();
            }

            @Override
            public boolean tryLock(long timeout) {
                try {
                    return l.tryLock(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }

            @Override
            public void unlock() {
                if (l.isHeldByCurrentThread()) l.unlock();
            }

            @Override
            public void close() {
                unlock();
            }
        };
    }

    /** Who holds the lock of a key (text for messages). */
    public static String getLockInfo(String key) {
        ReentrantLock l = LOCKS.get(key);
        return key + (l != null && l.isLocked() ? " locked" : " free");
    }

    public abstract void lock();

    public abstract boolean tryLock(long timeout);

    public abstract void unlock();

    @Override
    public abstract void close();
}
