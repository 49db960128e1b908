/*
 * Keeps an animation's frames as an ordered list of bitmaps, appended with add and read by index;
 * get returns null at or past the end.
 */
package teltarix.game.monster;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class AnimationBitmaps {

    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public void add(Bitmap bm) {
        this.bitmaps.add(bm);
    }

    public Bitmap get(int index) {
        return index < this.size() ? this.bitmaps.get(index) : null;
    }

    public int size() {
        return this.bitmaps.size();
    }

}
