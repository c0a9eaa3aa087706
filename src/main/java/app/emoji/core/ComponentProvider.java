package app.emoji.core;

import app.emoji.core.base.Component;

/**
 * Supplies the components that make up the emoji keyboard.
 */
public interface ComponentProvider {
    /**
     * Returned as an array; each entry is one Component subclass.
     */
    Component[] getComponents();
}
