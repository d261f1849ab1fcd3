/*
 * Concrete transformer with no extra behaviour, copying both ways through BeanMapper.
 */
package plus.application.common.beans;

class DefaultTransformer<T, R> extends AbstractTransformer<T, R> {
    public DefaultTransformer(Class<T> classT, Class<R> classR) {
        super(classT, classR);
    }

}
