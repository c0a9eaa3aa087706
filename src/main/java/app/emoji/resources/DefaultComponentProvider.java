/*
 * Lists the emoji components that make up the default set and hands them out as one array. Nothing
 * is cached, so the class holds no state between calls.
 */
package app.emoji.resources;

import app.emoji.core.ComponentProvider;
import app.emoji.core.base.Component;
import app.emoji.core.resources.components.EmojiBackspaceComponent;
import app.emoji.core.resources.components.EmojiCategoryComponent;
import app.emoji.core.resources.components.EmojiPaletteComponent;
import app.emoji.core.resources.components.EmojiPickerComponent;
import app.emoji.core.resources.components.EmojiRecentComponent;
import app.emoji.core.resources.components.EmojiSearchComponent;
import app.emoji.core.resources.components.EmojiSkinToneComponent;
import app.emoji.core.resources.components.EmojiVariantComponent;

/**
 * The default ComponentProvider for emoji; supplies a fresh instance of each built-in component.
 */
public final class DefaultComponentProvider implements ComponentProvider {
    /**
     * Returns eight components in a fixed order, palette first and backspace last. A caller that
     * goes by array position sees this order, and removing an entry drops that component from what
     * this provider returns.
     */
    @Override public Component[] getComponents() {
        // A new array is built on each call, so a caller may reorder or overwrite its slots
        // without changing what later calls return.
        return new Component[] {
                new EmojiPaletteComponent(),
                new EmojiCategoryComponent(),
                new EmojiSearchComponent(),
                new EmojiRecentComponent(),
                new EmojiSkinToneComponent(),
                new EmojiVariantComponent(),
                new EmojiPickerComponent(),
                new EmojiBackspaceComponent()
        };
    }
}
