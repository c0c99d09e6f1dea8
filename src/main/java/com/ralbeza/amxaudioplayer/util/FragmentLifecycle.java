package com.ralbeza.amxaudioplayer.util;

/**
 * Implement this to receive lifecycle callbacks for viewPager fragments.
 */
public interface FragmentLifecycle {
    /**
     * Called in pairs with onPauseFragment as pager pages change.
     */
    public void onResumeFragment();
    public void onPauseFragment();

}
