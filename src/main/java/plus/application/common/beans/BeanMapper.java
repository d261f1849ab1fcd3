/*
 * Static facade for bean copying that forwards every call to one shared IBeanMapper. The mapper is
 * picked at class load by ServiceLoaderUtil.loadLast and can be replaced at any time through
 * BeanMapperConfigurator.config, which changes it for all callers.
 */
package plus.application.common.beans;

import java.util.Collection;
import java.util.List;

import plus.application.common.util.ServiceLoaderUtil;

public class BeanMapper {

	protected static IBeanMapper executor = null;
	static {
		// Runs once, on first use of the class, and a later config call overwrites this choice.
		executor = ServiceLoaderUtil.loadLast(IBeanMapper.class);
	}

	public static <S, D> D copy(S sourceObject, Class<D> destinationClass) {
		return executor.copy(sourceObject, destinationClass);
	}

	public static <S, D> void copy(S sourceObject, D destinationObject) {
		executor.copy(sourceObject, destinationObject);
	}

	public static <S, D> void merge(S sourceObject, D destinationObject) {
		executor.merge(sourceObject, destinationObject);
	}

	public static <S, D> List<D> copyList(Collection<S> sources, Class<D> destinationClass) {
		return executor.copyList(sources, destinationClass);
	}

	public static class BeanMapperConfigurator {

		private BeanMapperConfigurator() {
		}

		public static void config(IBeanMapper v) {
			BeanMapper.executor = v;
		}
	}

}
