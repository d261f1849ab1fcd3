/*
 * Collects every provider of a service interface that ServiceLoader finds, in discovery order.
 * From that list it offers the first, the last, or a first that must exist.
 */
package plus.application.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * SPI服务加载工具方法
 *
 */
public class ServiceLoaderUtil {
	private ServiceLoaderUtil() {

	}

	public static <T> List<T> load(Class<T> clazz) {
		// Each call builds a new loader, so providers are instantiated afresh every time.
		ServiceLoader<T> loader = ServiceLoader.load(clazz);
		Iterator<T> it = loader.iterator();
		List<T> rs = new ArrayList<T>();
		while (it.hasNext()) {
			rs.add(it.next());
		}
		return rs;
	}

	public static <T> T loadFirst(Class<T> clazz) {
		List<T> rs = load(clazz);
		return rs.isEmpty() ? null : rs.get(0);
	}

	public static <T> T loadLast(Class<T> clazz) {
		List<T> rs = load(clazz);
		return rs.isEmpty() ? null : rs.get(rs.size() - 1);
	}

	public static <T> T getFirst(Class<T> clazz) throws ClassNotFoundException {
		List<T> rs = load(clazz);
		if (rs.isEmpty()) {
			// Unlike loadFirst, an absent provider here is an error rather than null.
			throw new ClassNotFoundException(clazz.getName() + " implementor not found");
		}
		return rs.get(0);
	}

}
