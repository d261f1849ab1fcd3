/*
 * Empty marker interfaces used as validation groups, so constraints can apply only on create,
 * update or query-style operations.
 */
package plus.application.common.validator;

public interface ValidatorGroup {

    /**
     * 
     * <p>Description :数据更新校验验证组</>
     *
     */
    static interface Update {
    }

    /**
     * 
     * <p>Description : 数据查询校验验证组 （列表查询、查询详情、删除）</>
     *
     */
    static interface Query {
    }

    /**
     * 
     * <p>Description :数据创建校验验证组</>
     *
     */
    static interface Create {
    }
}
