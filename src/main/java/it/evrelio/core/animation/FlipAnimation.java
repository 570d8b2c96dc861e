/*
 * Flips between two views by rotating about the horizontal axis through the view's centre. The
 * rotation goes from 0 to 180 degrees, and at the halfway point the front view is hidden and the
 * back shown. swapViews exchanges the roles so the next run flips back.
 */
package it.evrelio.core.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private View frontView;
    private View backView;
    /**
     * True by default, which negates every angle, so the flip turns the other way.
     */
    private boolean reversed = true;
    private Camera camera;
    private float centerX;
    private float centerY;

    public FlipAnimation(View frontView, View backView) {
        this.frontView = frontView;
        this.backView = backView;

        configure(frontView);
        updateVisibility();
    }

    private void configure(View frontView) {
        // The duration comes from the platform's long animation time. The view is not kept
        // transformed after the end.
        int durationMillis = frontView.getResources().getInteger(android.R.integer.config_longAnimTime);
        setDuration(durationMillis);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void swapViews() {
        View swap = backView;
        backView = frontView;
        frontView = swap;
        updateVisibility();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division, so a width of 101 gives a centre of 50. The Camera is created here, so
        // initialize must run before applyTransformation.
        centerX = (width / 2);
        centerY = (height / 2);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The radian-to-degree conversion reduces to interpolatedTime * 180.
        final double radiantAngle = interpolatedTime * Math.PI;
        final double degreeAngle = (radiantAngle * 180.0f) / (Math.PI);
        float rotationAngle = (float) degreeAngle;

        // In the second half the angle drops by 180. At t = 0.75 it is 135 - 180 = -45, so the
        // back view turns from -90 toward 0 instead of appearing mirrored. With reversed set, t =
        // 0.25 gives -45.
        if (interpolatedTime >= 0.5f) {
            rotationAngle -= 180.0f;
            frontView.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
        }
        if (reversed) {
            rotationAngle = -rotationAngle;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateX(rotationAngle);
        camera.getMatrix(matrix);
        camera.restore();

        // Shift the pivot to the view centre before rotating and back afterwards.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    private void updateVisibility() {
        frontView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.GONE);
    }

}
