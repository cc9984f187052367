/*
 * Mutable boolean cell, set by TaskRunnable kind 3, whose toString prints "true" or "false".
 */
package app.core;

import java.io.Serializable;

/**
 * 可变的布尔容器，供回调之间共享一个标记。
 */
public final class BooleanHolder implements Serializable {
  public boolean value;
  @Override
  public final String toString() {
    return String.valueOf(this.value);
  }
}
