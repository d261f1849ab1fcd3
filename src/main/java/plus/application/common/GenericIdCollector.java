/*
 * Collects distinct IDs from a collection of items in a single pass. Each bind call registers a
 * key, a getter and a parser; run walks every item through every binding, and the results land in
 * one set per key, read back with get or all. String values are split by the binding's parser,
 * while any other non-null value is stored as is. Bindings and buckets persist across calls, so
 * repeated run calls add to the same sets.
 */
package plus.application.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * 通用 ID 收集器（纯应用层，框架无关）
 *
 * <p>特性：
 * <ul>
 *   <li>自动去重</li>
 *   <li>支持 Long / String / 自定义类型</li>
 *   <li>支持 "1,2,3" / "1;2;3" / "1 2 3" 等格式</li>
 *   <li>支持单次遍历多 key 提取</li>
 *   <li>支持动态注册 ID 提取函数</li>
 * </ul>
 */
public final class GenericIdCollector<T> {

    private final Iterable<T> source;
    private final List<Binding<T, ?>> bindings = new ArrayList<>();
    /**
     * There is one set per binding key, and two bindings with the same key write into the same
     * set.
     */
    private final Map<String, Set<?>> buckets = new HashMap<>();

    private GenericIdCollector(Iterable<T> source) {
        this.source = source;
    }

    public static <T> GenericIdCollector<T> of(Iterable<T> source) {
        Objects.requireNonNull(source);
        return new GenericIdCollector<>(source);
    }

    // ---------------------------------------------------------------------
    // 注册字段
    // ---------------------------------------------------------------------

    /**
     * 注册任意类型字段收集
     */
    public <R> GenericIdCollector<T> bind(String key,
                                          Function<T, R> getter,
                                          IdParser<R> parser) {
        Objects.requireNonNull(getter);
        bindings.add(new Binding<>(key, getter, parser));
        return this;
    }

    /**
     * 注册默认 String 字段收集（逗号分割）
     */
    public <R> GenericIdCollector<T> bind(String key,
                                          Function<T, String> getter) {
        Objects.requireNonNull(getter);
        // Values are split on commas and kept as trimmed strings, so "7, 8" yields {"7","8"}.
        bindings.add(new StringBinding(key, getter));
        return this;
    }

    // ---------------------------------------------------------------------
    // 执行收集
    // ---------------------------------------------------------------------

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void run() {
        for (T item : source) {
            for (Binding binding : bindings) {

                // The bucket is created before the null check, so after run a bound key yields its
                // own empty set even if every value is null, rather than the shared empty default
                // from get.
                Set bucket = buckets.computeIfAbsent(binding.key, k -> new HashSet<>());

                Object value = binding.getter.apply(item);
                if (value == null) {
                    continue;
                }

                if (value instanceof String) {
                    binding.idParser.parse((String) value, bucket);
                } else {
                    bucket.add(value);
                }

            }
        }
    }

    // ---------------------------------------------------------------------
    // 获取结果
    // ---------------------------------------------------------------------

    public <R> Set<R> get(String key) {
        // Unknown keys get an immutable empty set, while known keys return the live HashSet. The
        // cast to R is unchecked, so the caller must ask for the element type the binding
        // produced.
        return (Set<R>) buckets.getOrDefault(key, Set.of());
    }

    /**
     * 全量获取（用于多 key 一次性消费）
     */
    public Map<String, Set<?>> all() {
        // Only the map is read-only; the sets it holds can still be changed.
        return Collections.unmodifiableMap(buckets);
    }

    // ---------------------------------------------------------------------
    // 内部结构
    // ---------------------------------------------------------------------

    static class Binding<T, R> {
        private String key;
        private Function<T, R> getter;
        private IdParser<R> idParser;

        Binding(String key, Function<T, R> getter, IdParser<R> idParser) {
            this.key = key;
            this.getter = getter;
            this.idParser = idParser;
        }

        public String getKey() {
            return key;
        }

        public Function<T, R> getGetter() {
            return getter;
        }

        public IdParser<R> getIdParser() {
            return idParser;
        }

    }

    final class StringBinding extends Binding<T, String> {
        //默认使用英文逗号分割字符串
        StringBinding(String key, Function<T, String> getter) {
            super(key, getter, IdParsers.splitBy(','));
        }
    }

    // ---------------------------------------------------------------------
    // 解析器接口
    // ---------------------------------------------------------------------

    @FunctionalInterface
    public interface IdParser<R> {
        void parse(String raw, Set<R> target);
    }

    // ---------------------------------------------------------------------
    // 默认解析器
    // ---------------------------------------------------------------------

    public final class IdParsers {

        /**
         * Scans once, treating the end of the string as a final delimiter. For "1, 2,,3" with ','
         * it emits "1", "2" and "3", skipping the empty segment between the two commas and any
         * segment of only spaces. Each trimmed piece goes through fn.
         */
        public static <T> IdParser<T> splitBy(char delimiter, Function<String, T> fn) {
            return (raw, target) -> {
                int start = 0;
                int len = raw.length();

                for (int i = 0; i <= len; i++) {
                    if (i == len || raw.charAt(i) == delimiter) {
                        if (start < i) {
                            String s = raw.substring(start, i).trim();
                            if (!s.isEmpty()) {
                                target.add(fn.apply(s));
                            }
                        }
                        // Moves past the delimiter so the next segment starts after it.
                        start = i + 1;
                    }
                }
            };
        }

        public static IdParser<String> splitBy(char delimiter) {
            return splitBy(delimiter, s -> s);
        }

        public static IdParser<Long> splitLong(char delimiter) {
            // A non-numeric piece makes Long.parseLong throw NumberFormatException, which escapes
            // from run.
            return splitBy(delimiter, Long::parseLong);
        }

        public static IdParser<Integer> splitInteger(char delimiter) {
            return splitBy(delimiter, Integer::parseInt);
        }

    }
}
