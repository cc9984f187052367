/*
 * A serializable class with no state, exposed through the single shared INSTANCE.
 */
package app.core;

import java.io.Serializable;

/** 单例占位对象。 */
public final class Sentinel implements Serializable {
  public static final Sentinel INSTANCE = new Sentinel();
}
