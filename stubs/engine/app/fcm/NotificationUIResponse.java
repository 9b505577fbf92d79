// Stand-in for the maker's engine's push payload model; push messaging is not rebuilt.
package engine.app.fcm;

public class NotificationUIResponse {
    public String type;
}
