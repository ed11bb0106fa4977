/*
 * Background thread that builds a SoundPool for its SoundPlayer and loads into it each raw
 * resource id from the list. Loading runs while holding the player's lock. Each sample id the pool
 * assigns is stored in loadedIds under the resource's position in the list.
 */
package app.util;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;

import java.util.List;

import com.base.app.AppContext;
import app.log.Logger;

class SoundLoader extends Thread {
    final SoundPlayer parent;
    final List<Integer> ids;

    SoundLoader(SoundPlayer soundPlayer, List<Integer> list) {
        this.parent = soundPlayer;
        this.ids = list;
    }

    @Override
    public void run() {
        // Holds the player while it loads, so play and release wait for the pool and the ids;
        // a player released before this starts gets no pool.
        synchronized (this.parent) {
            if (this.parent.released) {
                return;
            }
            long startTime = System.currentTimeMillis();
            // Both branches allow three streams on stream type 3, AudioManager.STREAM_MUSIC. API
            // 21 and later use the builder; older versions use the constructor, with quality 5.
            if (Build.VERSION.SDK_INT >= 21) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(3);
                AudioAttributes.Builder attr = new AudioAttributes.Builder();
                attr.setLegacyStreamType(3);
                builder.setAudioAttributes(attr.build());
                this.parent.pool = builder.build();

            } else {
                this.parent.pool = new SoundPool(3, 3, 5);
            }
            this.parent.pool.setOnLoadCompleteListener(new LoadCompleteListener(this));
            for (int i = 0; i < this.ids.size(); i++) {
                // The key is the list position i, not the resource id, and it is the index that
                // play(int) takes.
                this.parent.loadedIds.put(i, this.parent.pool.load(AppContext.getContext(), this.ids.get(i), 1));
            }
            Logger.log("-------> AudioEffectPlayer Time " + (System.currentTimeMillis() - startTime), new Object[0]);
        }
    }
}
