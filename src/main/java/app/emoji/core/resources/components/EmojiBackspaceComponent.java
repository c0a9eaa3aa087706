/*
 * Declares a final Component subclass that has no fields or methods.
 */
package app.emoji.core.resources.components;

import app.emoji.core.base.Component;

public final class EmojiBackspaceComponent extends Component {
}
