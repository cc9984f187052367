package app.core;

/** 标记接口（无成员）。 */
public interface DockMarker {}
