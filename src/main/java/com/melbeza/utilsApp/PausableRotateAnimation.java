/*
 * Rotation animation that can freeze at its current angle: while paused, each frame moves the
 * start time forward so the elapsed time stays fixed.
 */
package com.melbeza.utilsApp;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class PausableRotateAnimation extends RotateAnimation {
    private boolean mPaused;
    private long mElapsedAtPause = 0;
    public PausableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue)
    {
        super(fromDegrees,toDegrees,pivotXType,pivotXValue,pivotYType,pivotYValue);
        mPaused = false;
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if(mPaused && mElapsedAtPause==0)
        {
            // The first frame after pause records how far the animation had run; for example, a
            // start of 1000 and a current time of 4000 give 3000.
            mElapsedAtPause = currentTime - getStartTime();
        }
        if(mPaused)
            setStartTime(currentTime-mElapsedAtPause);
        return super.getTransformation(currentTime, outTransformation);
    }
    public void pause() {
        mElapsedAtPause = 0;
        mPaused = true;
    }
    public void resume() {
        mPaused = false;
    }
}
