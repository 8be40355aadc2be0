/*
 * Stand-in for cocos2d-x's Cocos2dxActivity (the engine's Java host): not the real library.
 * It runs a GL thread that takes queued events and, while the activity is resumed and in front (the one
 * resumed last: Robolectric leaves older ones resumed), draws a frame about every 16 ms; a frame runs the
 * draw command set on the renderer. The thread ends when the activity is destroyed. No GL surface is
 * made: the content is a black frame where the engine would draw.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class Cocos2dxActivity extends Activity {
	private static Context sContext;
	private static volatile Cocos2dxActivity sFront;

	private final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();
	private final LinkedBlockingQueue<Runnable> mEvents = new LinkedBlockingQueue<Runnable>();
	private volatile boolean mDrawing;
	private Thread mGLThread;

	public static Context getContext() {
		return sContext;
	}

	public Cocos2dxRenderer getRenderer() {
		return mRenderer;
	}

	public void runOnGLThread(Runnable runnable) {
		mEvents.add(runnable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		FrameLayout frame = new FrameLayout(this);
		frame.setBackgroundColor(Color.BLACK);
		setContentView(frame);
		mGLThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Runnable event;
						while ((event = mEvents.poll()) != null) {
							event.run();
						}
						if (mDrawing && sFront == Cocos2dxActivity.this) {
							mRenderer.onDrawFrame();
						}
						Thread.sleep(16);
					}
				} catch (InterruptedException e) {
					// destroyed
				}
			}
		}, "GLThread");
		mGLThread.setDaemon(true);
		mGLThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sFront = this;
		mDrawing = true;
	}

	@Override
	protected void onPause() {
		mDrawing = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGLThread.interrupt();
	}
}
