package app.talralor;

/**
 * 菜单样式。FloatManager 可传入 null，此时菜单项沿用悬浮图标的尺寸
 */
public class FloatMenuConfig {
}
