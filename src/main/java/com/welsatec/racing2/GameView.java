/*
 * A GL view that renders through itself and, on request, copies the next drawn frame into an
 * upright ARGB bitmap handed to GameActivity.OnScreenShot. SnapShot raises a volatile flag from
 * any thread; onDrawFrame on the GL thread clears it, so each request yields one shot.
 */
package com.welsatec.racing2;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	public static int mRotation = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	private volatile boolean mSnapShot = false;
	
	public GameView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(this);
	}
	
	// 下一帧画完后截屏
	public void SnapShot() {
		mSnapShot = true;
		requestRender();
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Until onSurfaceChanged has supplied a positive size, the request stays pending.
		if (!mSnapShot || mWidth <= 0 || mHeight <= 0) {
			return;
		}
		mSnapShot = false;
		int [] rgba = new int[mWidth * mHeight];
		gl.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(rgba));
		// GL的行自下而上, 字节为RGBA; Bitmap要自上而下的ARGB
		int [] argb = new int[mWidth * mHeight];
		for (int y = 0; y < mHeight; ++y) {
			for (int x = 0; x < mWidth; ++x) {
				int p = rgba[y * mWidth + x];
				// Flips rows and swaps the R and B bytes: bytes R,G,B,A read as a little-endian
				// int give 0xAABBGGRR, so red 0xff0000ff becomes ARGB 0xffff0000.
				argb[(mHeight - 1 - y) * mWidth + x] = (p & 0xff00ff00) | ((p << 16) & 0xff0000) | ((p >> 16) & 0xff);
			}
		}
		GameActivity.OnScreenShot(Bitmap.createBitmap(argb, mWidth, mHeight, Bitmap.Config.ARGB_8888));
	}
}
