/*
 * Picks a new push handler for a notification response based on its type string, returning null
 * when the response is null or no type matches.
 */
package engine.app.fcm.fcmlistener;

import engine.app.fcm.NotificationUIResponse;

public class FCMFactory {
    public FCMType getPushType(NotificationUIResponse entity) {
        if (entity == null) {
            return null;
        }
        // Case is ignored, so "TYPE1" also matches; each call builds a fresh handler.
        if (entity.type.equalsIgnoreCase("type1")) {
            return new Type1PushListener();
        } else if (entity.type.equalsIgnoreCase("type2")) {
            return new Type2PushListener();
        } else if (entity.type.equalsIgnoreCase("type3")) {
            return new Type3PushListener();
        } else if (entity.type.equalsIgnoreCase("type4")) {
            return new DesktopNotification();
        } else if (entity.type.equalsIgnoreCase("type5")) {
            return new Type5PushListener();
        }
        // Callers must handle this null.
        return null;
    }
}
