/*
 * Pairs an analytics event's name with its attribute map; both are fixed in the constructor, and
 * the getter returns the very map it was given, so changes made to that map show through.
 */
package co.classplus.app.ui.common.appSharability.data;

import java.util.HashMap;

/** The analytics event a share logs: its name and attributes. */
public class CleverTapEventData {
    private final String eventName;
    private final HashMap<String, Object> attributes;

    public CleverTapEventData(String eventName, HashMap<String, Object> attributes) {
        this.eventName = eventName;
        this.attributes = attributes;
    }

    public String getEventName() { return eventName; }

    public HashMap<String, Object> getAttributes() { return attributes; }
}
