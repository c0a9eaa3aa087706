/*
 * Checks that DefaultComponentProvider hands out the eight emoji UI components in a fixed order:
 * palette, category, search, recent, skin tone, variant, picker, backspace. It also checks that
 * two reads of components share neither the array nor any component in it.
 */
package app.emoji

import app.emoji.core.resources.components.EmojiBackspaceComponent
import app.emoji.core.resources.components.EmojiCategoryComponent
import app.emoji.core.resources.components.EmojiPaletteComponent
import app.emoji.core.resources.components.EmojiPickerComponent
import app.emoji.core.resources.components.EmojiRecentComponent
import app.emoji.core.resources.components.EmojiSearchComponent
import app.emoji.core.resources.components.EmojiSkinToneComponent
import app.emoji.core.resources.components.EmojiVariantComponent
import app.emoji.resources.DefaultComponentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test

class DefaultComponentProviderTest {
    @Test
    fun givesNewArrayOfTheEightComponentsInOrder() {
        val provider = DefaultComponentProvider()
        val first = provider.components
        // Compares classes rather than instances, because here the order and kind of each
        // component are what must hold.
        assertEquals(
            listOf(EmojiPaletteComponent::class, EmojiCategoryComponent::class, EmojiSearchComponent::class,
                EmojiRecentComponent::class, EmojiSkinToneComponent::class, EmojiVariantComponent::class,
                EmojiPickerComponent::class, EmojiBackspaceComponent::class),
            first.map { it::class })
        val second = provider.components
        assertNotSame(first, second)
        // Checked element by element, because a new array could still hold the same component
        // objects.
        first.indices.forEach { assertNotSame(first[it], second[it]) }
    }
}
