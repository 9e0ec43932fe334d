/*
 * An Animation whose applyTransformation builds each frame's matrix with a Camera. It interpolates
 * the angle, can push the view back, rotates it, then re-centers the result. initialize must run
 * first, because it records the center and depth and creates the Camera.
 */
package com.ralrebex.tv.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕视图中心做 3D 翻转，从 fromDegrees 转到 toDegrees。
 * aroundYAxis 为 true 时左右翻（绕竖轴），否则上下翻（绕横轴）；
 * withDepth 为 true 时转到侧面的过程中视图同时向后退，侧面时退得最远。
 */
public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final boolean aroundYAxis;
	private final boolean withDepth;
	private float centerX;
	private float centerY;
	private float depth;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, boolean aroundYAxis, boolean withDepth) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.aroundYAxis = aroundYAxis;
		this.withDepth = withDepth;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		centerX = width / 2f;
		centerY = height / 2f;
		// The push-back distance is half the larger side.
		depth = Math.max(width, height) / 2f;
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();

		camera.save();
		if (withDepth) {
			// Depth follows |sin|: zero at 0 and 180 degrees and full at 90. Halfway from 0 to 90,
			// at 45 degrees, it is about 0.71 of depth.
			camera.translate(0f, 0f, depth * (float) Math.abs(Math.sin(Math.toRadians(degrees))));
		}
		if (aroundYAxis) {
			camera.rotateY(degrees);
		} else {
			camera.rotateX(degrees);
		}
		camera.getMatrix(matrix);
		// save and restore undo this frame's camera changes, so they do not build up across
		// frames.
		camera.restore();

		// Moving the origin to the center before the rotation and back after makes the view turn
		// around its middle, not its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
