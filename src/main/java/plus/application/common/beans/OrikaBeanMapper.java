/*
 * Implements IBeanMapper with Orika, keeping two prebuilt thread-shared mapper facades that differ
 * only in how null source properties are treated. copy and copyList use the one that writes nulls
 * to the destination, while merge uses the one that leaves the destination property unchanged.
 * Both facades use Orika's automatic field mapping by matching names.
 */
package plus.application.common.beans;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ma.glasnost.orika.MapperFacade;
import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.impl.DefaultMapperFactory;

/**
 * 默认ORIKA的拷贝执行器
 */
public class OrikaBeanMapper implements IBeanMapper {

    @Override
    public <S, D> D copy(S sourceObject, Class<D> destinationClass) {
        return OrikaMapperFactory.getInstance(OrikaMapperFactory.MAPNULLS).map(sourceObject, destinationClass);
    }

    @Override
    public <S, D> void copy(S sourceObject, D destinationObject) {
        OrikaMapperFactory.getInstance(OrikaMapperFactory.MAPNULLS).map(sourceObject, destinationObject);
    }

    @Override
    public <S, D> void merge(S sourceObject, D destinationObject) {
        // For example, with a null source name and a target name of "a", merge keeps "a", whereas
        // copy would set it to null.
        OrikaMapperFactory.getInstance(OrikaMapperFactory.UNMAPNULLS).map(sourceObject, destinationObject);
    }

    @Override
    public <S, D> List<D> copyList(Collection<S> sources, Class<D> destinationClass) {
        // Null sources give null here, not an empty list.
        if (sources == null)
            return null;
        return OrikaMapperFactory.getInstance(OrikaMapperFactory.MAPNULLS).mapAsList(sources, destinationClass);
    }

    static class OrikaMapperFactory {

        public static final Integer UNMAPNULLS = 0; //source null -> do not touch target property
        public static final Integer MAPNULLS = 1; //source null -> target null
        public static final Integer DEFAULT = MAPNULLS;

        //Mapper Is Thread Safe
        private static Map<Integer, MapperFacade> instanceCache = new ConcurrentHashMap<Integer, MapperFacade>();
        static {
            // Both facades are built once when the nested class loads, before any getInstance call
            // can read the cache.
            regist(UNMAPNULLS);
            regist(MAPNULLS);
        }

        public static MapperFacade getInstance() {
            return getInstance(DEFAULT);
        }

        public static MapperFacade getInstance(Integer type) {
            // Only 0 and 1 are registered, so any other key returns null.
            return instanceCache.get(type);
        }

        private static void regist(Integer type) {
            instanceCache.put(type, new OrikaMapperFactory(type).facade);
        }

        private MapperFacade facade;

        private OrikaMapperFactory(int type) {
            // The Integer constants unbox here, so values compare by number.
            if (type == UNMAPNULLS) {
                init(false);
            } else if (type == MAPNULLS) {
                init(true);
            } else {
                // Not reached through regist, which passes only the two constants.
                throw new RuntimeException("only 0 or 1");
            }
        }

        protected void init(boolean mapNulls) {
            DefaultMapperFactory.Builder factoryBuilder = new DefaultMapperFactory.Builder();
            factoryBuilder.mapNulls(mapNulls);
            factoryBuilder.useAutoMapping(true);
            MapperFactory factory = factoryBuilder.build();
            facade = factory.getMapperFacade();
        }

    }

}
