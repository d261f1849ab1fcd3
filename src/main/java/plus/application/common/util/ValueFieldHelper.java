/*
 * Holds collection joining and batching helpers plus concurrent task runners. The join helpers
 * index source items by a key, look up each target's key in that index and hand each match to a
 * callback. splitTask feeds keys to a function in fixed-size batches. runTasks and TaskRunner
 * start runnables asynchronously and wait on one combined future.
 */
package plus.application.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import plus.application.common.MultiplexRunnable;

/**
 * 对象属性相关处理方法
 *
 */
public class ValueFieldHelper {
	/**
	 * Virtual-thread-per-task executor, so each submitted task gets its own virtual thread.
	 */
	private static final Executor DEFAULT_EXECUTOR = Executors.newVirtualThreadPerTaskExecutor();

	private ValueFieldHelper() {
	}

	/**
	 * 提取集合对象的属性
	 *
	 * @param items
	 * @param method
	 * @return
	 */
	public static <S, K> List<K> getFieldValues(Collection<S> items, Function<S, K> method) {
		if (items == null) {
			return Collections.emptyList();
		}
		List<K> rs = new ArrayList<>(items.size());
		for (S s : items) {
			K v = method.apply(s);
			// Null extracted values are dropped, so the result can be shorter than items.
			if (v != null) {
				rs.add(v);
			}
		}
		return rs;
	}

	/**
	 * 一对一映射联接，适合目标类中包括有源对象实例或id赋值
	 *
	 * @param tarItems
	 * @param tarFieldMethod
	 * @param srcItems
	 * @param srcIdMethod
	 * @param action
	 */
	public static <S, K, T> void oneToOne(Collection<S> tarItems, Function<S, K> tarFieldMethod, Collection<T> srcItems, Function<T, K> srcIdMethod,
			BiConsumer<S, T> action) {
		if (srcItems == null || srcItems.isEmpty()) {
			return;
		}
		// TODO 源相同id数量对关联影响
		Map<K, T> map = srcItems.stream().collect(Collectors.toMap(srcIdMethod, Function.identity(), (a, b) -> a));
		for (Iterator<S> iterator = tarItems.iterator(); iterator.hasNext();) {
			S item = iterator.next();
			T tmp = map.get(tarFieldMethod.apply(item));
			// Targets with no matching source are skipped.
			if (tmp != null) {
				action.accept(item, tmp);
			}
		}
		map.clear();
	}

	public static <K, S> Map<K, S> toMap(Collection<S> items, Function<S, K> keyMethod) {
		if (items == null) {
			return Collections.emptyMap();
		}
		// Without a merge function, duplicate keys throw IllegalStateException.
		return items.stream().collect(Collectors.toMap(keyMethod, Function.identity()));
	}

	public static <K, S> Map<K, List<S>> groupBy(Collection<S> items, Function<S, K> keyMethod) {
		if (items == null) {
			return Collections.emptyMap();
		}
		// groupingBy throws NullPointerException for a null key.
		return items.stream().collect(Collectors.groupingBy(keyMethod));
	}

	/**
	 * 一对多映射联接，适合源一对多的联接，以目标属性分组作为数据选定条件，适合目标类中不包括源对象id联接
	 *
	 * @param tarItems
	 *            目标对象
	 * @param tarFieldMethod
	 *            目标对象的选定分组的条件属性
	 * @param srcItems
	 *            源对象
	 * @param groupByMethod
	 *            对象的选定分组的条件方法
	 * @param action
	 *            联接处理回调方法
	 */
	public static <S, K, T> void manyToOne(Collection<S> tarItems, Function<S, K> tarFieldMethod, Collection<T> srcItems, Function<T, K> groupByMethod,
			BiConsumer<S, List<T>> action) {
		// With no sources the callback never runs, whereas a non-empty source list gives each
		// unmatched target an empty list.
		if (srcItems == null || srcItems.isEmpty()) {
			return;
		}
		// TODO 源id为空关联影响
		Map<K, List<T>> map = groupBy(srcItems, groupByMethod);
		for (S item : tarItems) {
			List<T> tmp = map.get(tarFieldMethod.apply(item));
			action.accept(item, tmp == null ? Collections.emptyList() : tmp);
		}
		map.clear();
	}

	/**
	 * 拆分批量动作任务
	 *
	 * @param keys
	 * @param batchSize
	 * @param fn
	 * @return
	 */
	public static <K, T> List<T> splitTask(Collection<K> keys, int batchSize, Function<List<K>, List<T>> fn) {
		List<T> rs = new ArrayList<>();
		// A negative batchSize throws IllegalArgumentException here; with zero, every key forms
		// its own batch.
		List<K> tmpKeys = new ArrayList<K>(batchSize);
		final int total = keys.size();
		int i = 0;
		for (Iterator<K> it = keys.iterator(); it.hasNext();) {
			K k = it.next();
			tmpKeys.add(k);
			// The second test flushes the final partial batch: 5 keys with batchSize 2 give calls
			// on [k1,k2], [k3,k4] and [k5].
			if (tmpKeys.size() >= batchSize || i == total - 1) {
				// The same list is reused and cleared afterwards, so fn must not keep a reference
				// to it.
				List<T> tmp = fn.apply(tmpKeys);
				if (tmp != null) {
					rs.addAll(tmp);
				}
				tmpKeys.clear();
			}
			i++;
		}
		return rs;
	}

	/**
	 * 将任务并行执行
	 *
	 * @param threads
	 */
	public static CompletableFuture<Void> runTasks(List<Thread> threads) {
		List<CompletableFuture<Void>> futures = new ArrayList<>();
		for (int i = 0; i < threads.size(); i++) {
			Thread t = threads.get(i);
			Runnable tmp = MultiplexRunnable.of(t);
			// No executor is given, so these tasks run on the common ForkJoinPool.
			futures.add(CompletableFuture.runAsync(tmp));
		}
		// The combined future completes when all tasks do, and completes exceptionally if any task
		// fails.
		return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
	}

	public static TaskRunner newTaskRunner() {
		return new TaskRunner(DEFAULT_EXECUTOR);
	}

	public static TaskRunner newTaskRunner(Executor executor) {
		return new TaskRunner(executor);
	}

	/**
	 * 并发任务执行器
	 */
	public static class TaskRunner {
		private Executor executor;
		private List<CompletableFuture<Void>> futures = new ArrayList<>();

		public TaskRunner() {
		}

		public TaskRunner(Executor executor) {
			this.executor = executor;
		}

		public CompletableFuture<Void> run(Runnable runnable) {
			CompletableFuture<Void> future;
			Runnable tmp = MultiplexRunnable.of(runnable);
			// The no-arg constructor leaves executor null, which falls back to the common pool.
			if (executor == null) {
				future = CompletableFuture.runAsync(tmp);
			} else {
				future = CompletableFuture.runAsync(tmp, executor);
			}
			futures.add(future);
			return future;
		}

		public void join() {
			CompletableFuture<?> future = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
			// If a task failed, this throws CompletionException and the list is not cleared.
			future.join();
			// Clearing lets the runner be reused for a new set of tasks.
			futures.clear();
		}
	}
}
