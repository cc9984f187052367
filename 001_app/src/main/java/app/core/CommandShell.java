/*
 * Contract for a named command runner that can be switched on or off and takes a timeout;
 * requestDefault uses 10000 ms, which is 10 seconds.
 */
package app.core;

public interface CommandShell {
    boolean isEnabled();

    String getName();

    ShellResult request(String cmd, long timeoutMs);

    static ShellResult requestDefault(CommandShell obj, String cmd) {
        return obj.request(cmd, 10000L);
    }
}
