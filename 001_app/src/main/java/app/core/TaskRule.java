/*
 * Value type for one automation rule: an id, the triggering SystemEvent, a delay in milliseconds,
 * a raw list of actions and an enabled flag, with field-by-field equals, hashCode and toString.
 */
package app.core;

import java.util.List;

public final class TaskRule {
  public final String id;
  public final SystemEvent trigger;
  public final long delayMs;
  public final List actions;
  public final boolean enabled;

  public TaskRule(String id, SystemEvent trigger, long delayMs, List actions, boolean enabled) {
    this.id = id;
    this.trigger = trigger;
    this.delayMs = delayMs;
    this.actions = actions;
    this.enabled = enabled;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TaskRule)) {
      return false;
    }
    TaskRule taskRule = (TaskRule) obj;
    // id and actions use null-tolerant equality, whereas trigger is compared by reference.
    if (!LyricHelper.equalsNullable(this.id, taskRule.id)) {
      return false;
    }
    if (this.trigger != taskRule.trigger) {
      return false;
    }
    if (this.delayMs != taskRule.delayMs) {
      return false;
    }
    if (!LyricHelper.equalsNullable(this.actions, taskRule.actions)) {
      return false;
    }
    return this.enabled == taskRule.enabled;
  }

  @Override
  public final int hashCode() {
    // The hash is a 31-multiplier chain over id, trigger, delayMs, actions and enabled, in that
    // order; it dereferences id, trigger and actions, so hashing needs them non-null.
    int hashCode = this.id.hashCode() * 31;
    int hashCode2 = (this.trigger.hashCode() + hashCode) * 31;
    long j = this.delayMs;
    return Boolean.hashCode(this.enabled) + ((this.actions.hashCode() + ((Long.hashCode(j) + hashCode2) * 31)) * 31);
  }

  @Override
  public final String toString() {
    return "TaskRule(id=" + this.id + ", trigger=" + this.trigger + ", delayMs=" + this.delayMs + ", actions=" + this.actions + ", enabled=" + this.enabled + ")";
  }
}
