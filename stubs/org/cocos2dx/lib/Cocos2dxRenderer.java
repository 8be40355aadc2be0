/*
 * Stand-in for cocos2d-x's Cocos2dxRenderer: not the real library. Each frame runs the draw command.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
	private volatile Runnable mOnDrawCommand;

	public void setOnDrawCommand(Runnable command) {
		mOnDrawCommand = command;
	}

	void onDrawFrame() {
		Runnable command = mOnDrawCommand;
		if (command != null) {
			command.run();
		}
	}
}
