/*
 * Plays short sound effects from a list of resource ids, which SoundLoader loads in the
 * background. All three public methods are synchronized on the player, so they wait while the
 * loader holds the lock.
 */
package app.util;

import android.media.SoundPool;

import java.util.HashMap;
import java.util.List;

public class SoundPlayer {
    SoundPool pool;
    HashMap<Integer, Integer> loadedIds= new HashMap<>();
    boolean released;

    public SoundPlayer(List<Integer> List){

        new SoundLoader(this, List).start();
    }


    public synchronized void release(){
        // Before the loader has run, there is no pool yet and the loader then makes none.
        this.released = true;
        if (this.pool != null)
            this.pool.release();
        this.loadedIds.clear();
    }

    public synchronized void play(int id){
        if(this.pool==null || this.loadedIds== null)
            return;
        // Example: with three ids loaded, play(0) to play(2) are accepted and play(3) returns
        // without playing.
        if(id<0 || id >= this.loadedIds.size())
            return;
        this.pool.play(this.loadedIds.get(id), 1.0f, 1.0f, 0, 0, 1.0f);
    }

    public synchronized int getCount(){
        return this.loadedIds.size();
    }
}
