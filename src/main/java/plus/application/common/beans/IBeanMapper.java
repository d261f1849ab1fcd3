/*
 * Copying engine behind BeanMapper: into a new instance, into an existing object, by merge, or for
 * a whole collection.
 */
package plus.application.common.beans;

import java.util.Collection;
import java.util.List;

public interface IBeanMapper {

	<S, D> D copy(S sourceObject, Class<D> destinationClass);

	<S, D> void copy(S sourceObject, D destinationObject);

	<S, D> void merge(S sourceObject, D destinationObject);

	<S, D> List<D> copyList(Collection<S> sources, Class<D> destinationClass);

}
