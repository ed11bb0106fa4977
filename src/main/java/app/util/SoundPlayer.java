package app.util;

import android.media.SoundPool;

import java.util.HashMap;
import java.util.List;

public class SoundPlayer {
    SoundPool pool;
    HashMap<Integer, Integer> loadedIds= new HashMap<>();

    public SoundPlayer(List<Integer> List){

        new SoundLoader(this, List).start();
    }


    public void release(){
        // The loader thread must have created the pool before this is called.
        this.pool.release();
        this.loadedIds.clear();
    }

    /**
     * Quietly ignores calls made before loading, and ids outside 0..count-1.
     */
    public void play(int id){
        if(this.pool==null || this.loadedIds== null)
            return;
        if(id<0 || id >= this.loadedIds.size())
            return;
        this.pool.play(this.loadedIds.get(id), 1.0f, 1.0f, 0, 0, 1.0f);
    }

    public int getCount(){
        return this.loadedIds.size();
    }
}
