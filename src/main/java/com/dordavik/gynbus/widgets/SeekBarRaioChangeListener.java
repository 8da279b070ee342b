package com.dordavik.gynbus.widgets;

import android.widget.SeekBar;

/**
 * Listener for the search radius seek bar. When the user lets go of the bar, finalDistance holds
 * the chosen radius in metres (the bar's progress), for subclasses to read after calling super.
 */
public class SeekBarRaioChangeListener implements SeekBar.OnSeekBarChangeListener {

    protected int finalDistance;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        finalDistance = seekBar.getProgress();
    }
}
