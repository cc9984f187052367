/*
 * Switch callback that stores one tool-panel visibility flag in ToolPanelPrefs, with kind choosing
 * which flag.
 */
package app.core;

public final class PrefToggleAction extends AbstractAction implements LineAccessor {
    public final int kind;
    public final ToolPanelPrefs toolPanelPrefs;

    public PrefToggleAction(ToolPanelPrefs toolPanelPrefs, int kind) {
        super();
        this.kind = kind;
        this.toolPanelPrefs = toolPanelPrefs;
    }

    /**
     * Kind 0 writes show_wifi, 1 show_bt, 2 show_sound, 3 show_volume, and any other kind
     * show_brightness. The argument must be a Boolean: null fails unboxing and any other type
     * fails the cast. ShellChannel.UNIT is returned as a result that carries no value.
     */
    @Override
    public final Object apply2(Object o) {
        switch (kind) {
            case 0:
                {
                    boolean value = (Boolean) o;
                    UiUtils.putBoolean(toolPanelPrefs.prefs, "show_wifi", value);
                    return ShellChannel.UNIT;
                }
            case 1:
                {
                    boolean value = (Boolean) o;
                    UiUtils.putBoolean(toolPanelPrefs.prefs, "show_bt", value);
                    return ShellChannel.UNIT;
                }
            case 2:
                {
                    boolean value = (Boolean) o;
                    UiUtils.putBoolean(toolPanelPrefs.prefs, "show_sound", value);
                    return ShellChannel.UNIT;
                }
            case 3:
                {
                    boolean value = (Boolean) o;
                    UiUtils.putBoolean(toolPanelPrefs.prefs, "show_volume", value);
                    return ShellChannel.UNIT;
                }
            default:
                {
                    boolean value = (Boolean) o;
                    UiUtils.putBoolean(toolPanelPrefs.prefs, "show_brightness", value);
                    return ShellChannel.UNIT;
                }
        }
    }
}
