/*
 * Holds a static RandomSource picked once at class load: RandomProvider when the SDK level is
 * known and below 34, otherwise ThreadLocalRandomSource, which also covers a null level.
 */
package app.core;

public abstract class WindowCompat {
  public static final RandomSource IMPL;
  public static final SerializableRandom FACTORY = new SerializableRandom();
  static {
    Integer level = BuildSdkLevel.sdkLevel;
    IMPL = level != null && level < 34
        ? new RandomProvider()
        : new ThreadLocalRandomSource();
  }

  public abstract int adapt(int bound);
}
