/*
 * Load-complete callback registered on the pool that SoundLoader builds; it receives each finished
 * sample's id and status and does nothing with them.
 */
package app.util;

import android.media.SoundPool;

class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    final SoundLoader parent;

    LoadCompleteListener(SoundLoader soundLoader) {
        this.parent = soundLoader;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int effectId, int status) {
    }
}
