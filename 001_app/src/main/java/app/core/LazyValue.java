/*
 * Caches the result of an Action and runs it at most once across threads. ShellChannel.NONE marks
 * the "not yet computed" state. Because the lock is the instance itself, outside code that
 * synchronizes on a LazyValue competes with its first initialization.
 */
package app.core;

import java.io.Serializable;

/**
 * 线程安全的懒加载值容器，使用Serializable + volatile + synchronized实现。
 *
 * <p>延迟初始化模式：仅当第一次调用 getValue() 时才执行初始化器，
 * 后续调用直接返回缓存值。
 *
 * <p>volatile value 保证多线程可见性。
 * synchronized(lock) 确保 double-checked locking 中的单次初始化。
 */
public final class LazyValue implements Serializable {

    public final Object lock;

    public volatile Object value;

    public Action initializer;

    public LazyValue(Action initializer) {
        this.initializer = initializer;
        // A callback that itself returns NONE leaves the value uninitialized, so the next
        // call would fail the null check on the cleared initializer.
        this.value = ShellChannel.NONE;
        this.lock = this;
    }

    public final Object getValue() {
        Object obj = this.value;
        // 快速路径：若已初始化，直接返回（volatile read）
        if (obj != ShellChannel.NONE) {
            return obj;
        }
        // 慢路径：加锁并进行第二次检查（double-checked locking）
        synchronized (this.lock) {
            obj = this.value;
            if (obj == ShellChannel.NONE) {
                // 执行初始化器并缓存结果
                Action initializer = this.initializer;
                // Under the lock, the initializer is still set whenever value is the sentinel,
                // because it is cleared only after value has been assigned.
                LyricHelper.checkNotNull(initializer);
                obj = initializer.execute();
                this.value = obj;
                // 清除初始化器引用，帮助GC
                this.initializer = null;
            }
        }
        return obj;
    }

    @Override
    public final String toString() {
        // Checking the sentinel first means toString never triggers initialization.
        return this.value != ShellChannel.NONE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
