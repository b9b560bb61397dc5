/*
 * Reacts to Smack connection events for the chat service. Closing, failed reconnects and
 * successful reconnects are only logged. An error close whose message is exactly the stream
 * conflict text sends a broadcast with the token error action instead.
 */
package com.valvadex.hitcc.listener;

import android.content.Intent;
import android.util.Log;

import com.valvadex.hitcc.service.IMChatService;
import com.valvadex.hitcc.util.GlobalVariables;

import org.jivesoftware.smack.ConnectionListener;

/**
 * 处理连接相关状态的事件
 */
public class CheckConnectionListener implements ConnectionListener {
	/**
	 * Owning service, used for its package name and to send the broadcast.
	 */
	private IMChatService context;

	public CheckConnectionListener(IMChatService context) {
		this.context = context;
	}

	@Override
	public void connectionClosed() {
		Log.d("CheckConnectionListener", "连接关闭");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		// Only this exact message text triggers the broadcast; any other error close is ignored
		// without logging.
		if ("stream:error (conflict)".equals(e.getMessage())) {
			Log.d("CheckConnectionListener", "已经在其他设备上登录");
			Intent i = new Intent();
			i.setAction(GlobalVariables.TOKEN_ERROR_ACTION);
			// Setting the package limits delivery to receivers inside this app.
			i.setPackage(context.getPackageName());
			context.sendBroadcast(i);

		}
	}

	@Override
	public void reconnectingIn(int seconds) {

	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.d("CheckConnectionListener", "重连失败");
	}

	@Override
	public void reconnectionSuccessful() {
		Log.d("CheckConnectionListener", "重连成功");
	}

}
