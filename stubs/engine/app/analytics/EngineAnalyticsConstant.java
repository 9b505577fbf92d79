// Stand-in for the maker's engine's EngineAnalyticsConstant: the prefix of every analytics event name.
package engine.app.analytics;

public class EngineAnalyticsConstant {
    public static final String fireBasePrefix = "QR";
}
