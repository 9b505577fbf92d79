// Stand-in for the maker's engine's InAppUpdateListener.
package engine.app.listener;

public interface InAppUpdateListener {
    void onUpdateAvailable();

    void onUpdateNotAvailable();
}
