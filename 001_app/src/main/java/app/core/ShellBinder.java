/*
 * Binder stub that accepts transactions under one interface descriptor. It either runs a shell
 * command and returns its text output, or stops the owning ShellUserService. onTransact reads the
 * command string, passes it to runCommand, and writes the no-exception marker before the result,
 * so an AIDL-style proxy can read them in that order.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import dev.selsanor.launcher.shell.ShellUserService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import kotlin.text.Charsets;

// 在服务进程中执行 shell 命令的 Binder 服务端。
public final class ShellBinder extends Binder implements CommandService {

    public static final int STABILITY;

    public final ShellUserService service;

    static {
        STABILITY = 0;
    }

    // Shizuku's bindUserService builds the binder through this no-arg constructor.
    public ShellBinder() { this(null); }

    public ShellBinder(ShellUserService service) {
        this.service = service;
        attachInterface(this, "dev.selsanor.launcher.shell.IShellService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Only user call codes carry the interface token, so system codes such as
        // INTERFACE_TRANSACTION skip the check.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("dev.selsanor.launcher.shell.IShellService");
        }
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("dev.selsanor.launcher.shell.IShellService");
                return true;
            case 1: { // 执行命令
                String command = data.readString();
                String output = runCommand(command);
                reply.writeNoException();
                reply.writeString(output);
                return true;
            }
            case 2: { // 停止服务
                service.stopSelf();
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public String runCommand(String command) {
        try {
            // The command runs through sh -c with stderr merged into stdout, so the returned text
            // interleaves both streams.
            Process process = new ProcessBuilder("sh", "-c", command)
                    .redirectErrorStream(true)
                    .start();
            InputStream in = process.getInputStream();
            Charset charset = Charsets.UTF_8;
            // 等待期间在另一线程读输出，否则输出超过管道容量的命令会一直阻塞
            FutureTask<String> reading = new FutureTask<>(() ->
                    UiUtilsKt.readAll(new BufferedReader(new InputStreamReader(in, charset), 8192)));
            new Thread(reading).start();
            // The wait lasts at most 10 seconds; on timeout the process is killed and the literal
            // TIMEOUT is returned instead of any partial output.
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return "TIMEOUT";
            }
            // Blocks until the reader thread reaches end of stream.
            return reading.get();
        } catch (Throwable e) {
            Log.w("SelsaNorShell", "exec failed: " + command, e);
            return "ERROR: " + e.getMessage();
        }
    }
}
