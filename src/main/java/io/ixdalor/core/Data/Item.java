package io.ixdalor.core.Data;

/**
 * A falling or on-click object: its drawable, whether it needs premium, whether it is in the
 * default selection and whether it spins while falling.
 */
public class Item {
    public int resId;
    public boolean isPro;
    public boolean selected;
    public boolean rotate;

    public Item(int resId, boolean isPro, boolean selected, boolean rotate) {
        this.resId = resId;
        this.isPro = isPro;
        this.selected = selected;
        this.rotate = rotate;
    }
}
