package plus.application.common.beans;

/**
 * <p>
 * 主要作用将DTO/DOMAIN 与 ENTITY 相互转换
 * ENTITY 代表底层实体，包括数据库实体，外部业务接口调用实体，此类实体业务领域命令无法控制。
 * DTO/DOMAIN 代表业务领域命令实体，应用内部使用,易改变并且可控。
 */
public abstract class AbstractTransformer<T, R> implements IBeanTransformer<T, R> {
	private Class<R> classR;
	private Class<T> classT;

	/**
	 * Class objects are kept because generic types are erased and the copy needs a target class.
	 */
	public AbstractTransformer(Class<T> classT, Class<R> classR) {
		this.classT = classT;
		this.classR = classR;
	}

	/**
	 * ENTITY -> DTO/DOMAIN
	 */
	@Override
	public R produce(T t) {
		// Overrides the interface default with a field-by-field copy through BeanMapper.
		return BeanMapper.copy(t, classR);
	}

	/**
	 * DTO/DOMAIN -> ENTITY
	 */
	@Override
	public T consume(R r) {
		return BeanMapper.copy(r, classT);
	}
}
