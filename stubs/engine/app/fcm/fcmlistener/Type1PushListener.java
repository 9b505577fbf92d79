// Stand-in for the maker's engine's Type1PushListener push type; push messaging is not rebuilt.
package engine.app.fcm.fcmlistener;

public class Type1PushListener implements FCMType {
}
