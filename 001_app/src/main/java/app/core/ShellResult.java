/*
 * Immutable holder for a command's exit code and its captured output and error text, with value
 * equality over all three fields.
 */
package app.core;

public final class ShellResult {
  public final int code;
  public final String out;
  public final String err;

  public ShellResult(int code, String out, String err) {
    this.code = code;
    this.out = out;
    this.err = err;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof ShellResult)) return false;
    ShellResult it = (ShellResult) other;
    if (this.code != it.code) return false;
    // The text fields use a null-tolerant comparison, so two null outputs count as equal.
    if (!LyricHelper.equalsNullable(this.out, it.out)) return false;
    if (!LyricHelper.equalsNullable(this.err, it.err)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    // Combines the fields with the usual 31 multiplier: code 0, out "a" and err "b" give
    // (0+97)*31+98 = 3105.
    int result = Integer.hashCode(this.code) * 31;
    // A null text counts as 0, as equals lets null texts be equal.
    result = (result + (this.out == null ? 0 : this.out.hashCode())) * 31;
    return result + (this.err == null ? 0 : this.err.hashCode());
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("ShellResult(code=");
    sb.append(this.code);
    sb.append(", out=");
    sb.append(this.out);
    sb.append(", err=");
    sb.append(this.err);
    sb.append(')');
    return sb.toString();
  }
}
