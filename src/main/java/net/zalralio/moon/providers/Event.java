/*
 * Contract shared by dated events: localized text from a Context, resource ids, a type tag and a
 * millisecond timestamp.
 */
package net.zalralio.moon.providers;

import android.content.Context;

public interface Event {

    public String getName(Context context);

    public String getDescription(Context context);

    public String getFullDescription(Context context);

    public int getNameId();

    public int getImageId();

    public String getEventType();

    public long getTimestamp();
}
