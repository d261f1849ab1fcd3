/*
 * Two-way converter between types T and R. Its list helpers apply produce or consume to each
 * element, and its static helpers copy any object to a given class through BeanMapper.
 */
package plus.application.common.beans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public interface IBeanTransformer<T, R> {

    default R produce(T t) {
        if (t == null)
            return null;
        return null;
    }

    default T consume(R r) {
        if (r == null)
            return null;
        return null;
    }

    default List<R> produces(List<T> list) {
        // A null or empty list gives an immutable empty list, not null. Otherwise each element,
        // null included, maps to one entry in a new ArrayList.
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        List<R> rs = new ArrayList<>();
        for (T t : list) {
            rs.add(produce(t));
        }
        return rs;
    }

    default List<T> consumes(List<R> list) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        List<T> rs = new ArrayList<>();
        for (R t : list) {
            rs.add(consume(t));
        }
        return rs;
    }

    static <T, R> DefaultTransformer<T, R> createDefault(Class<T> classT, Class<R> classR) {
        return new DefaultTransformer<>(classT, classR);
    }

    /**
     * 合成DTO
     */
    static <T, E> E consume(T entityDTO, Class<E> clazz) {
        return BeanMapper.copy(entityDTO, clazz);
    }

    static <T, E> List<E> consumes(Collection<T> list, Class<E> clazz) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        List<E> rs = new ArrayList<>();
        for (T t : list) {
            rs.add(consume(t, clazz));
        }
        return rs;
    }

    /**
     * 提取DTO
     */
    static <T, E> E produce(T entity, Class<E> clazz) {
        // This is the same operation as consume, since both copy the source into a new instance of
        // clazz, so only the caller names the direction.
        return IBeanTransformer.consume(entity, clazz);
    }

    static <T, E> List<E> produces(Collection<T> list, Class<E> clazz) {
        return IBeanTransformer.consumes(list, clazz);
    }

}
