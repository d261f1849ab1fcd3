/*
 * Hands out one cached transformer per class, creating it on the first request through its
 * no-argument constructor. Later calls return that same shared instance. Construction failures
 * become a RuntimeException that carries the reflection error message.
 */
package plus.application.common.beans;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransformerFactory {
    private TransformerFactory() {
    }

    private static Map<Class, IBeanTransformer> cached = new ConcurrentHashMap<>();

    public static <T, K, Z extends IBeanTransformer<T, K>> Z getInstance(Class<Z> clazz) {
        if (cached.containsKey(clazz)) {
            return (Z) cached.get(clazz);
        }
        Z inst;
        try {
            inst = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Transfomer must have no args construct :" + e.getMessage());
        }
        cached.put(clazz, inst);
        return inst;
    }
}
