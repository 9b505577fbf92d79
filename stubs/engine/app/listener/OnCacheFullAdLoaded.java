// Stand-in for the maker's engine's OnCacheFullAdLoaded callback (never called: no ad is cached).
package engine.app.listener;

public interface OnCacheFullAdLoaded {
    void onCacheFullAd();
}
