package app.core;

/** 权限能力探测结果，并据此推出权限等级。 */
public final class Capability {

    public final PrivilegeLevel level;
    public final boolean isSystemUid;
    public final boolean hasPlatformSignature;
    public final boolean shizukuInstalled;
    public final boolean hasRoot;
    public final int sdkInt;

    public Capability(
        final boolean isSystemUid,
        final boolean hasPlatformSignature,
        final boolean shizukuInstalled,
        final boolean hasRoot,
        final int sdkInt
    ) {
        this.isSystemUid = isSystemUid;
        this.hasPlatformSignature = hasPlatformSignature;
        this.shizukuInstalled = shizukuInstalled;
        this.hasRoot = hasRoot;
        this.sdkInt = sdkInt;
        // 系统 uid，或平台签名且 Android 10 及以上 → C_SYSTEM；否则有 root → C_ROOT，其余 → A_NORMAL。
        this.level = isSystemUid || (hasPlatformSignature && sdkInt >= 29)
            ? PrivilegeLevel.C_SYSTEM
            : (hasRoot ? PrivilegeLevel.C_ROOT : PrivilegeLevel.A_NORMAL);
    }

    /** 是否为系统级权限。 */
    public boolean isSystemLevel() {
        return level == PrivilegeLevel.C_SYSTEM;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Capability)) {
            return false;
        }
        Capability other = (Capability) o;
        if (isSystemUid != other.isSystemUid) {
            return false;
        }
        if (hasPlatformSignature != other.hasPlatformSignature) {
            return false;
        }
        if (shizukuInstalled != other.shizukuInstalled) {
            return false;
        }
        if (hasRoot != other.hasRoot) {
            return false;
        }
        return sdkInt == other.sdkInt;
    }

    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(isSystemUid) * 31;
        result = (Boolean.hashCode(hasPlatformSignature) + result) * 31;
        result = (Boolean.hashCode(shizukuInstalled) + result) * 31;
        // shizukuRunning 恒为 false
        result = (Boolean.hashCode(false) + result) * 31;
        result = (Boolean.hashCode(hasRoot) + result) * 31;
        return Integer.hashCode(sdkInt) + result;
    }

    @Override
    public final String toString() {
        return "Capability(isSystemUid=" + isSystemUid + ", hasPlatformSignature=" + hasPlatformSignature
                + ", shizukuInstalled=" + shizukuInstalled + ", shizukuRunning=false, hasRoot=" + hasRoot
                + ", sdkInt=" + sdkInt + ")";
    }
}
