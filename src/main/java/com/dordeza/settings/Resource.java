/*
 * Keeps process-wide state as public static fields: final names for preference files and keys,
 * broadcast action strings, numeric action codes, and mutable values such as screen size, recharge
 * amounts, proxy settings, server addresses and shared contact lists that any class may read or
 * reassign. No access here is synchronized. Two helpers work on this state: appendJsonAction adds
 * a small {A, T} record to the shared allJsonArrayObject, and phoneSubFooter11 cuts a phone string
 * down to at most its last 11 characters.
 */
package com.dordeza.settings;

import com.dordeza.json.JSONArray;
import com.dordeza.json.JSONException;
import com.dordeza.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Resource {
	/**
	 * These static final Strings are compile-time constants, so other classes inline their values;
	 * changing one needs those callers rebuilt, and any data already stored under the old name can
	 * no longer be found.
	 */
	public static final String PREFS_NAME1 = "REGISTER_TIMES_FILE";
	public static final String KEY_REGISTER_TIMES = "register_times";	
	public static final String KEY_REGISTER_SID = "register_on_sid";
	public static final String KEY_REGISTER_DAY = "register_on_which_day";

	/**
	 * The density codes run 0, 1, 2 from low to high; the screenDensity default of 2 equals
	 * DENSITY_HDPI.
	 */
	public final static int DENSITY_LDPI = 0;
	public final static int DENSITY_MDPI = 1;
	public static final int DENSITY_HDPI = 2;
	/**
	 * Because product is a compile-time constant, kctag, uri_partner and brandid all start out
	 * with its value; they are separate non-final copies, so reassigning one leaves the others
	 * unchanged.
	 */
	public static final String product = "3g";
	
	/**
	 * Both dimensions hold 0 until some caller assigns them.
	 */
	public static int nDisplayWidth;
	public static int nDisplayHeight;
	public static String REGISTER_MODE = "register_mode";
	public static String REGISTER_TABLE = "register_table";
	public static String PREFS_NAME_PAY_INFO = "PREFS_PAY_INFO";
	
	
	/**
	 * The action codes are plain non-final ints, so they are not compile-time constants: they
	 * cannot serve as switch case labels, and any class may reassign them.
	 */
	public static int action_1001 = 1001;
	public static int action_1002 = 1002;
	public static int action_2003 = 2003;
	public static int action_1011 = 1011;
	public static int action_1012 = 1012;
	public static int action_2013 = 2013;
	public static int action_1021 = 1021;
	public static int action_2023 = 2023;
	public static int action_1025 = 1025;
	public static int action_1026 = 1026;
	public static int action_1027 = 1027;
	public static int action_1028 = 1028;
	public static int action_1041 = 1041;
	public static int action_1051 = 1051;
	public static int action_1061 = 1061;
	public static int action_1062 = 1062;
	public static int action_2063 = 2063;
	public static int action_1071 = 1071;
	public static int action_2072 = 2072;
	public static int action_1073 = 1073;
	public static int action_1081 = 1081;
	public static int action_1082 = 1082;
	public static int action_1083 = 1083;
	public static int action_2084 = 2084;
	public static int action_2085 = 2085;
	public static int action_1091 = 1091;
	public static int action_2092 = 2092;
	public static int action_1093 = 1093;
	public static int action_2094 = 2094;
	public static int action_1101 = 1101;
	public static int action_2102 = 2102;
	public static int action_1111 = 1111;
	public static int action_2112 = 2112;
	public static int action_1121 = 1121;
	public static int action_1122 = 1122;

	public static String model = "";
	public static String relesase = "";
	public static String success_register_action = "com.dordeza.succeed_registers";
	/**
	 * Record buffer filled by appendJsonAction; it is created once at class load, and this class
	 * only appends to it and never removes entries.
	 */
	public static JSONArray allJsonArrayObject = new JSONArray();
	public static String kctag = product;
	public static int phonecalltype = 0;
	/**
	 * 充值金额数目定义
	 */
	public static int recharge_selectmoney1 = 100;// 第一个充值金额100元
	public static int recharge_selectmoney2 = 200;// 第二个充值金额200元
	public static int recharge_selectmoney3 = 300;// 第三个充值金额300元
	public static int recharge_selectmoney4 = 500;// 第四个充值金额500元
	public static int recharge_selectmoney5 = 1000;// 第五个充值金额1000元

	/**
	 * recharge_money1..5 start at 0 and are kept apart from the fixed choices in
	 * recharge_selectmoney1..5.
	 */
	public static int recharge_money1 = 0;
	public static int recharge_money2 = 0;
	public static int recharge_money3 = 0;
	public static int recharge_money4 = 0;
	public static int recharge_money5 = 0;
	public static int showOrderNum = 0;

	public static String legacyOrderId = "";
	public static String legacyUid = "";
	public static String legacyPwd = "";
	public static String return_UID_true = "";
	public static String return_PWD_true = "";
	public static String return_UID_false = "";
	public static String return_PWD_false = "";
	public static String return_UID_true_string = "";
	public static String return_PWD_true_string = "";
	public static String return_UID_false_string = "";
	public static String return_PWD_false_string = "";
	/**
	 * 充值状态的Key
	 */
	public static String ORDERID = "ORDERID";
	public static String ORDERCARD = "ORDERCARD";
	public static String ORDERPWD =  "ORDERPWD";
	
	public static String orderListReason_action = "com.dordeza.succeed_getorderlist";

	// 上次充值记录
	public static String recharge_money1_time = "";// 充值时间
	public static String recharge_money2_time = "";
	public static String recharge_money3_time = "";
	public static String recharge_money4_time = "";
	public static String recharge_money5_time = "";

	public static String order_list = ""; // 充值订单的编号
	public static String uid_list = ""; // 充值账号
	public static String uid_pwd = ""; // 充值密码

	public static String reeaon_fail = "服务器异常,请稍后再试！";
	public static String return_season = "服务器异常！";
	public static int recharge_src = 55;
	public static String balanceInfo = "";
	
	// 隐藏浮窗
	public static boolean hiddenBoard = true;

	/**
	 * 建号的必须参数
	 */
	/**
	 * 产品名称
	 */
	public static String product_name = "3G";
	/**
	 * 产品ID
	 */
	public static String product_id = "3g";
	/**
	 * 短信接入号的index 默认1开始
	 */
	public static String msgBodyId = "1";
	/**
	 * 自动建号是的标示
	 */
	public static String AUTO_REG_MARK = "g";
	/**
	 * wap自动认证是否跳转结束
	 */
	public static boolean iswapautofinished = true;
	/**
	 * 默认为wifi连接模式
	 */
	public static boolean defaultWifi = true;
	/**
	 * 默认为cmwap接入
	 */
	public static boolean defaultAPNIsCmwap = true;
	/**
	 * 是否在wap模式下进行认证
	 */
	public static boolean is3Gwap = false;
	/**
	 * 屏幕密度
	 */
	public static int screenDensity = 2;

	/**
	 * 默认字体大小
	 */
	public static int TEXT_SIZE_DEFAULT = 18;
	/**
	 * 小字体大小
	 */
	public static int TEXT_SIZE_SMALL;
	/**
	 * 大字体大小
	 */
	public static int TEXT_SIZE_LARGE;

	public static String loginmsg = "";

	// 更新信息
	public static String update_info = "";

	// 是否连接到了 wi-fi网络
	public static boolean bWifiConnected = false;

	// 使用内置CAPP时使用
	public static boolean isProxy = false;
	/**
	 * An empty host and port -1 mark the proxy as unset. KcHttpClient takes its proxy through its
	 * own setters and applies one only when the host is non-empty.
	 */
	public static String proxyHost = "";
	public static int proxyPort = -1;

	// 在SharedPreferences里数据的Key
	public static String PREFS_NAME = "PREFS_KC2011";
	public static String PREFS_PHONECARD_IMSI = "PREFS_PHONE_IMSI"; // 用户手机卡IMSI
	public static String PREFS_PHONECARD_NUMBER = "PREFS_PHONE_NUMBER"; // 用户手机号
	public static String PREFS_ID_OF_KC = "PREFS_ID_OF_KC"; // 用户软电话ID
	public static String PREFS_PASSWORD_OF_KC = "PREFS_PASSWORD_OF_KC"; // 用户软电话密码
	public static String PREFS_LAST_CALLRECORD = "PREFS_LAST_CALLRECOR"; // 用户最近一次通话记录的ID存于此处
	public static String PREFS_ANSWER = "Prefs_Answer_Phone_Number";
	public static String PREFS_VALIDITY_TIME = "prefs_validity_time";
	public static String PREFS_CALLDISP = "2";
	public static String PREFS_SUBMITMAC = "submitmac";

	public static String key = "YOUR_KEY";
	public static String needshownotices = "yes";

	public static String invite = "123456";

	// 这是几个常用的常量
	public static String v = "1.0.0"; // 协议版本号
	public static String pv = "Android"; // 平台版本号
	public static String wap_url = "http://wap.service.example";

	public static String uri_prefix = "http://mobile.service.example:2011"; // 内容服务器的URL
	public static String uri_partner = product; // 渠道ID

	/**
	 * BACKUP_TABLE is the preferences file BackupInfo opens, and LOCALNUM, SERVERNUM, BACKUP_TIME,
	 * REW_BACKUP_TIME and SELECT_AUTO_BACKUPICON are the keys it stores under; renaming any of
	 * them loses previously saved values.
	 */
	public static String BACKUP_TABLE = "BACKUP_TABLE";
	public static String SELECT_AUTO_BACKUPICON = "SELECT_AUTO_BACKUPICON";
	public static String LOCALNUM = "LOCALNUM";
	public static String SERVERNUM = "SERVERNUM";
	public static String BACKUP_TIME = "BACKUP_TIME";
	public static String REW_BACKUP_TIME = "REW_BACKUP_TIME";
	public static int server_num = 0;
	public static String isAutoBackUpContact = "isAutoBackUpContact";

	public static String sdPath = "/sdcard/myvcard.vcf";
	public static String datePath = "/data/data/com.uu/myvcard.vcf";

	public static String RupdateUrl = "";

	public static String RserviceNumber = "";

	public static String GnumberAddress = "";

	public static String loginSID = "";

	public static String SMSSERVICESPHONE = "";

	public static boolean bHaveEnter = false;

	public static String PREFS_NAME_FAVOURABLE_INFO = "PREFS_FAVOURABLE_INFO";

	public static String PREFS_NAME_PRICE_INFO = "PREFS_PRICE_INFO";

	public static String inComingPhoneNumber = "";// 来电列表表示内容

	// 品牌id
	public static String brandid = product;

	/**
	 * Shared mutable lists created once at class load, so every caller works on the same
	 * instances.
	 */
	public static List<Map<String, String>> allContactsList = new ArrayList<Map<String, String>>();
	public static List<String> allContactsPhone = new ArrayList<String>();
	
	public static  String validity = "";

	// 签名与其他
	public static  String sign_header = "";
	
	public static String sign_explain = "";
	
	// analysis
	public static void appendJsonAction(int key,long startTime) {
		// Builds one object with the action code under "A" and the given time under "T" and
		// appends it to allJsonArrayObject; for example appendJsonAction(1001, 5000L) adds
		// {"A":1001,"T":5000}. A JSONException is printed and that record is dropped rather than
		// thrown.
		try {
			JSONObject json = new JSONObject();
			json.put("A", key);
			json.put("T", startTime);
			allJsonArrayObject.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only hyphens are removed; then anything before the last 11 characters is cut from the front.
	 * "+86-123-4567-8901" becomes "+8612345678901" (14 characters), and substring(3) leaves
	 * "12345678901". Null returns null, and a result of 11 characters or fewer comes back as it
	 * is.
	 */
	public static String phoneSubFooter11(String phone)
	{
		if(phone == null) {
			return null;
		}
		String temp = null;
		temp = phone.replace("-","");
		int len = temp.length();
		if(len > 11){
			temp = temp.substring( len - 11); 
		}
		return temp;
	}
}
