// Stand-in for the maker's engine's Type2PushListener push type; push messaging is not rebuilt.
package engine.app.fcm.fcmlistener;

public class Type2PushListener implements FCMType {
}
