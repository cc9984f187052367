/*
 * A Binder marker interface with no methods of its own beyond the asBinder it inherits from
 * IInterface.
 */
package app.core;

import android.os.IInterface;

public interface ShellServiceInterface extends IInterface {
}
