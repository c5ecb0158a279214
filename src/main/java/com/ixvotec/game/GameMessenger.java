/*
 * Singleton that runs MessageTask callbacks on the Android main thread. Each post first hops onto
 * the cocos GL thread through Cocos2dxHelper. From there a message carrying the task is sent to a
 * handler bound to the main looper, which calls the task's handleMessage.
 */
package com.ixvotec.game;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 游戏消息系统
 */
public class GameMessenger {
    private static GameMessenger instance = null;

    private Handler handler;

    private GameMessenger() {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
        // posted.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Object task = message.obj;
                // Messages whose obj is not a MessageTask are ignored.
                if(task instanceof MessageTask){
                    ((MessageTask) task).handleMessage();
                }
            }
        };
    }

    public static synchronized GameMessenger getInstance() {
        if (instance == null) {
            instance = new GameMessenger();
        }
        return instance;
    }

    public void postMessage(final MessageTask task){
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Every message uses what = 0. Message.obtain takes one from the shared pool
                // instead of allocating.
                Message message = Message.obtain(handler, 0, task);
                message.sendToTarget();
            }
        });
    }

    public void postMessageDelayed(final MessageTask task, final int delay){
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain(handler, 0, task);
                // The delay in milliseconds counts from when the GL thread runs this Runnable, not
                // from the postMessageDelayed call.
                handler.sendMessageDelayed(message, delay);
            }
        });
    }

    public interface MessageTask{
        void handleMessage();
    }
}
