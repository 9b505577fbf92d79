// Stand-in for the maker's engine's DesktopNotification push type; push messaging is not rebuilt.
package engine.app.fcm.fcmlistener;

public class DesktopNotification implements FCMType {
}
