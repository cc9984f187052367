/*
 * Four privilege levels, with ordinals following declaration order from A_NORMAL at 0 to C_ROOT at
 * 3.
 */
package app.core;

public enum PrivilegeLevel {
  A_NORMAL,
  B_SHIZUKU,
  C_SYSTEM,
  C_ROOT
}
