package com.dordeza.tools;

/**
* 广播Action定义
*/
public class DfineAction {

	/**
	 * 用户建号成功时广播的Action定义
	 */
	public static final String ACTION_SUCCESS_RIGISTER = "com.dordeza.succeed_register";
	/**
	 * 关于拦截短信 广播的Action定义
	 */
	public static final String ACTION_LISTEN_SMS = "com.dordeza.action.listen_sms";
	/**
	 * 关于发送短信 广播的Action定义
	 */
	public static final String ACTION_SMS_SENT = "sangcall_sms_sent";
	/**
	 * 关于发送短信中判断手机是否收短信了 广播的Action定义
	 */
	public static final String ACTION_SMS_ISRECEIVEDSMSRECEIVER = "sangcall_sms_isreceivedsmsreceiver";
	/**
	 * 自动建号的广播
	 */
	public static final String ACTION_AUTO_REGISTER_SUCCESS = "com.dordeza.autoregister.success";
	/**
	 * 监控用户的点击数量
	 */
	public static final String ACTION_MONITOR_THE_USER_CLICKS = "com.dordeza.count.action";
	/**
	 * 关闭主界面的register_activity广播
	 */
	public static final String ACTION_CLOSE_REGISTER_ACTIVITY_MAIN = "com.close.register_activity_main";
	/**
	 * 关闭新主界面的register_activity广播
	 */
	public static final String ACTION_CLOSE_REGISTER_ACTIVITY_NEW_MAIN = "com.close.register_activity_new_main";
	/**
	 * 关闭新register_activity广播
	 */
	public static final String ACTION_CLOSE_REGISTER_ACTIVITY_NEW_REGISTER = "com.close.register_activity_new_regiser";
	/**
	 * 关闭register_activity广播
	 */
	public static final String ACTION_CLOSE_REGISTER_ACTIVITY_REGISTER = "com.close.register_activity_register";
}
