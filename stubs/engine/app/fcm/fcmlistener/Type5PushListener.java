// Stand-in for the maker's engine's Type5PushListener push type; push messaging is not rebuilt.
package engine.app.fcm.fcmlistener;

public class Type5PushListener implements FCMType {
}
