/*
 * Stores objects in a static map under freshly generated random UUID strings and hands them back
 * by that key. A one-permit semaphore serialises access across threads, and the shown code never
 * removes an entry.
 */
package leo.utils;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class SafeBox {

    private final static HashMap<String, Object> safeBox = new HashMap<>();

    private static Semaphore accessLock = new Semaphore(1);

    public static String put(Object object) {

        String referenceId = UUID.randomUUID().toString();

        try {
            accessLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // If interrupted while waiting, it still blocks until the permit is free, so the map
            // is never touched without holding the lock.
            accessLock.acquireUninterruptibly();
        }

        safeBox.put(referenceId, object);

        accessLock.release();

        return referenceId;
    }

    public static Object get(String referenceId) {

        try {
            accessLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            accessLock.acquireUninterruptibly();
        }

        // An unknown key gives null, and so does a key that was stored with a null object.
        if (safeBox.containsKey(referenceId)) {
            Object object = safeBox.get(referenceId);
            accessLock.release();
            return object;
        } else {
            accessLock.release();
            return null;
        }
    }
}
