/*
 * Lists the system moments usable as triggers: boot, screen on/off, charging, USB attach.
 */
package app.core;

/** 触发时机 */
public enum SystemEvent {
    BOOT,         // 开机
    SCREEN_ON,    // 亮屏
    SCREEN_OFF,   // 锁屏
    CHARGING,     // 开始充电
    USB_ATTACHED, // 接入 USB
}
