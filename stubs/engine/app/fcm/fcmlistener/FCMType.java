// Stand-in for the maker's engine's push type; push messaging is not rebuilt.
package engine.app.fcm.fcmlistener;

public interface FCMType {
}
