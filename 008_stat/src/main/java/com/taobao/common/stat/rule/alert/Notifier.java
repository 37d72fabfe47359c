package com.taobao.common.stat.rule.alert;

/**
 * 定义一个报警通知的接口类
 */
public interface Notifier {

    /**
     * 发送一条报警通知
     * 
     * @param subject
     *            主题
     * @param message
     *            消息内容
     */
	public void send(String subject, String message);
}
