package com.calrenor.hexin.android.weituo.component;

public class TableDisplayMode extends CardComponent {
    
    /**
     * Defaults to 0, the same value setMode stores for out-of-range input.
     */
    private int mode;

    public int getMode() {
        return mode;
    }

    // only 1 and 2 are accepted, anything else falls back to 0
    public void setMode(int mode) {
        if(mode>=1 
                && mode<=2)
            this.mode = mode;
        else
            this.mode = 0;
    }
    
}
