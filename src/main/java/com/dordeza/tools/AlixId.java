package com.dordeza.tools;

/**
 * 支付宝各接口请求标记
 * 
 */
public final class AlixId {
	
	/** 基本id **/
	public static final int BASE_ID = 0x0000;
	/** 请求支付 **/
	public static final int RQF_PAY = BASE_ID + 1;
	/**请求检测安装支付宝*/
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
}
