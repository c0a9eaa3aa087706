package app.emoji.core.base;

/**
 * One part of the emoji keyboard (palette, categories, search, recents, skin tones, variants,
 * picker, backspace).
 */
public abstract class Component {
}
