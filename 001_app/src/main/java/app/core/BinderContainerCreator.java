/*
 * Rebuilds a BinderContainer by reading one strong binder at the parcel's current position, so the
 * writer must have placed it there; newArray returns a typed array of empty slots.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import moe.shizuku.api.BinderContainer;

public final class BinderContainerCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    BinderContainer states = new BinderContainer();
    states.binder = parcel.readStrongBinder();
    return states;
  }

  @Override
  public final Object[] newArray(int i) {
    return new BinderContainer[i];
  }
}
