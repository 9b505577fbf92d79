// Stand-in for the maker's engine's Type3PushListener push type; push messaging is not rebuilt.
package engine.app.fcm.fcmlistener;

public class Type3PushListener implements FCMType {
}
