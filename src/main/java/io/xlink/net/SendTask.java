/*
 * Wraps one outgoing packet: the map is tagged with a fresh pid and serialized to JSON, and a
 * one-shot timer on NetRuntime.scheduler is armed. If the reply path has not called cancelTime or
 * stopTime by the time the timer fires, onTimeout is posted to the main thread and the pid is
 * removed from SendTaskDispatcher's pending set.
 */
package io.xlink.net;

import io.xlink.net.dispatch.SendTaskDispatcher;
import io.xlink.net.network.NetRuntime;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class SendTask {
	private String message = "";
	private String pid ;
	private Runnable timerTask;
	private int timeoutSeconds = 10;
	private String type ;
	private XlinkPacketListener listener;
	/**
	 * False while a reply is awaited; the timer and cancelTime both set it under the lock on this
	 * task, so once cancelTime has run the timer does nothing.
	 */
	volatile boolean idle = true;
	/**
	 * Serializes only: no pid, listener or timer is set up.
	 */
	public SendTask(HashMap<String, Object> message)  {
		this.message = XlinkMessage.toJsonString(message);
	}
	public SendTask(HashMap<String, Object> message,XlinkPacketListener listener)  {
		pid = NetRuntime.nextId();
		// The pid is put into the caller's map before serializing, so the caller's map is changed
		// as well.
		message.put("pid", pid);
		this.message = XlinkMessage.toJsonString(message);
		// packets carrying a password are not printed
		if(!message.containsKey("pwd")){
		System.out.println("发送：" + this.message);
		}
		this.listener = listener;
		startTimer();
	}
	public SendTask(HashMap<String, Object> message,XlinkPacketListener listener,int timeSecond)  {
		type = (String)message.get("type");
		pid = NetRuntime.nextId();
		// A login also keeps uid and pwd in PacketWriter's static fields.
		if(type.equals("user.login")){
			PacketWriter.loginUid = (String)message.get("uid");
			PacketWriter.loginPwd = (String)message.get("pwd");
		}
		message.put("pid", pid);
		this.message = XlinkMessage.toJsonString(message);
		// packets carrying a password are not printed
		if(!message.containsKey("pwd")){
		System.out.println("发送：" + this.message);
		}
		this.listener = listener;
		// Zero or negative keeps the 10 second default; a value of 15 becomes a 15000 ms delay.
		if(timeSecond>0){
		this.timeoutSeconds = timeSecond;
		}
		startTimer();
	}
	
	
	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public synchronized void cancelTime(boolean success){
		idle = true;
		MyLog.e("SendTask", "类型包:"+type+"  是否成功:" + success);
	}

	public void stopTime(boolean suc){
		SendTaskDispatcher.getInstance().removePending(pid);
		cancelTime(suc);
	}
	
	private void startTimer(){
		idle = false;
		MyLog.e("SendTaslk", "start Time type ="+ type);
		timerTask = new Runnable() {
			@Override
			public void run() {
				boolean timedOut;
				synchronized (SendTask.this) {
					timedOut = !idle;
					idle = true;
				}
				if(timedOut){
					XlinkAgent.postToMainThread(new Runnable() {
						@Override
						public void run() {
							getListener().onTimeout();
						}
					
					});
					stopTime(false);
				}
			}
		};
		NetRuntime.scheduler.schedule(timerTask, timeoutSeconds*1000, TimeUnit.MILLISECONDS);
	}
	
	public String getPid() {
		return pid;
	}
	
	public String getMessg() {
		return message;
	}
	
	public XlinkPacketListener getListener() {
		return listener;
	}
	
	public int getTimeCount() {
		return timeoutSeconds;
	}
	
	
}
