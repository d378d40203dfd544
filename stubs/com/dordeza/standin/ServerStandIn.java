/*
 * A daemon thread accepts connections on a free loopback port and hands each socket to its own
 * daemon worker. The worker reads the request line, the headers and a Content-Length body, merges
 * the query and form parameters, and calls answer while holding the instance lock. The public test
 * methods take that same lock, so accounts, kept SMS texts, notices, statistics and the billing
 * flag change one request or call at a time. Replies go out as HTTP/1.0 200 with Connection:
 * close, and the outcome is carried in the JSON result field. renew_contacts replies with raw
 * bytes instead of JSON.
 */
package com.dordeza.standin;

import com.dordeza.json.JSONArray;
import com.dordeza.json.JSONObject;
import com.dordeza.settings.Resource;
import com.dordeza.tools.MD5;
import com.dordeza.tools.RC4;

import org.ilandroid.sky.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A plain stand-in for the service's own server (sign-in, billing, callback calls), not a rebuild:
 * accounts live in memory, no call is placed, no SMS is sent (texts are kept for the device
 * stand-in), and billing answers unpaid unless a test calls setBillingAccepts(true).
 * A minimal HTTP server on 127.0.0.1 (a raw socket: JDK HttpServer rejects the '|' the app puts
 * unencoded in its URLs).
 */
public class ServerStandIn {
	static class Account {
		String uid, phone, pwd, caller, newPhone, code, signDay, vcard;
		int signs;
		boolean loggedIn;
		List<String> orders = new ArrayList<String>();
	}

	private final ServerSocket socket;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, List<String>> sms = new HashMap<String, List<String>>();
	private final List<String[]> notices = new ArrayList<String[]>();
	private final List<String> statistics = new ArrayList<String>();
	private final Random random = new Random();
	private String favourableInfo = "拨打长途选择回拨，话费更省", payInfo = "充值100元送100元";
	private boolean billing;
	private int nextUid = 100001, nextOrder = 1;

	private ServerStandIn() throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!socket.isClosed()) {
					try {
						final Socket s = socket.accept();
						s.setSoTimeout(15000);
						Thread w = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						});
						w.setDaemon(true);
						w.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "ServerStandIn");
		t.setDaemon(true);
		t.start();
	}

	public static ServerStandIn start() {
		try {
			return new ServerStandIn();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public synchronized String createAccount(String phone, String password) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.phone = phone;
		a.caller = phone;
		a.pwd = password;
		accounts.put(a.uid, a);
		return a.uid;
	}

	public synchronized String password(String uid) {
		Account a = accounts.get(uid);
		return a == null ? null : a.pwd;
	}

	public synchronized String caller(String uid) {
		Account a = accounts.get(uid);
		return a == null ? null : a.caller;
	}

	public synchronized List<String> takeSms(String phone) {
		List<String> l = sms.remove(phone);
		return l == null ? new ArrayList<String>() : l;
	}

	public synchronized void setBillingAccepts(boolean accepts) {
		billing = accepts;
	}

	public synchronized void addNotice(String id, String title, String content) {
		notices.add(new String[] { id, title, content });
	}

	public synchronized void setTexts(String favourableInfo, String payInfo) {
		this.favourableInfo = favourableInfo;
		this.payInfo = payInfo;
	}

	public synchronized String contacts(String uid) {
		Account a = accounts.get(uid);
		return a == null ? null : a.vcard;
	}

	public synchronized List<String> statistics() {
		return new ArrayList<String>(statistics);
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			String[] line = readLine(in).split(" ");
			int length = 0;
			for (String h; (h = readLine(in)).length() > 0;) {
				if (h.toLowerCase().startsWith("content-length:"))
					length = Integer.parseInt(h.substring(15).trim());
			}
			byte[] body = new byte[length];
			for (int n = 0; n < length;)
				n += Math.max(0, in.read(body, n, length - n));
			String target = line[1];
			int q = target.indexOf('?');
			Map<String, String> p = new HashMap<String, String>();
			params(p, q < 0 ? "" : target.substring(q + 1), false);
			params(p, new String(body, StandardCharsets.UTF_8), true);
			byte[] reply;
			synchronized (this) {
				reply = answer(q < 0 ? target : target.substring(0, q), p);
			}
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (reply.length > 0 && reply[0] == '{' ? "application/json; charset=utf-8" : "application/octet-stream")
					+ "\r\nContent-Length: " + reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(reply);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';)
			if (c != '\r')
				b.write(c);
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Form bodies are URL-encoded; the app puts query values in raw, so a '+' there stays. */
	private static void params(Map<String, String> p, String text, boolean form) {
		for (String kv : text.split("&")) {
			int e = kv.indexOf('=');
			if (e < 1)
				continue;
			String v = kv.substring(e + 1);
			try {
				v = URLDecoder.decode(form ? v : v.replace("+", "%2B"), "UTF-8");
			} catch (Exception x) {
			}
			p.put(kv.substring(0, e), v);
		}
	}

	private static JSONObject obj(Object... kv) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] json(Object... kv) {
		return obj(kv).toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] fail(int result, String reason) {
		return json("result", result, "reason", reason);
	}

	private Account find(String account) {
		if (account == null)
			return null;
		Account a = accounts.get(account);
		for (Account b : accounts.values())
			if (a == null && account.equals(b.phone))
				a = b;
		return a;
	}

	private Account auth(String account, String md5pwd) {
		Account a = find(account);
		return a != null && MD5.md5(a.pwd).equals(md5pwd) ? a : null;
	}

	private void keepSms(String phone, String text) {
		List<String> l = sms.get(phone);
		if (l == null)
			sms.put(phone, l = new ArrayList<String>());
		l.add(text);
	}

	private static String unRc4(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(RC4.rc4(b, Resource.key.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}

	private static String balanceInfo(Account a) {
		return "基本账户0.00元，赠送账户" + a.signs + ".00元";
	}

	private byte[] answer(String path, Map<String, String> p) throws Exception {
		String wrong = "账号或密码错误";
		if (path.equals("/mobile/register")) {
			String phone = p.get("phone");
			if (!Util.checkPhone(phone))
				return fail(1, "手机号码格式不正确");
			Account a = find(phone);
			if (a == null)
				a = accounts.get(createAccount(phone, String.valueOf(100000 + random.nextInt(900000))));
			keepSms(phone, "欢迎使用绿豆省钱网络电话，您的账号:" + a.uid + "，密码:" + a.pwd);
			return json("result", 0, "reason", "注册成功，账号和密码将通过短信发送到您的手机，请注意查收");
		}
		if (path.equals("/mobile/login")) {
			Account a = auth(p.get("account"), p.get("pwd"));
			if (a == null)
				return fail(-2, wrong);
			String msg = a.loggedIn ? "" : "注册成功，欢迎使用！拨打电话选择回拨，话费更省。";
			a.loggedIn = true;
			return json("result", 0, "uid", a.uid, "mobile", a.phone, "caller", a.caller, "balance_info", balanceInfo(a), "msg", msg, "reason", "登录成功");
		}
		if (path.equals("/mobile/find_password")) {
			Account a = find(p.get("phone"));
			if (a == null || !a.phone.equals(p.get("phone")))
				return fail(1, "该手机号码尚未注册");
			keepSms(a.phone, "您的账号" + a.uid + "的密码:" + a.pwd);
			return json("result", 0, "reason", "密码已通过短信发送到您的手机，请注意查收");
		}
		if (path.startsWith("/sysmsg")) {
			Account a = find(p.get("kcid"));
			JSONArray list = new JSONArray(), orders = new JSONArray();
			for (String[] n : notices)
				list.put(obj("id", n[0], "title", n[1], "content", n[2]));
			for (int i = 0; a != null && i < a.orders.size(); i++)
				orders.put(obj("orderid", a.orders.get(i), "res", 0));
			return json("result", 0, "favourable_info", favourableInfo, "pay_info", payInfo, "balance_info", a == null ? "" : balanceInfo(a),
					"service_phone", "4000000000", "syslist", list, "order_list", orders, "getnum_addr", "", "update_addr", "", "update_info", "");
		}
		if (path.equals("/mobile/traceorder")) {
			Account a = find(p.get("uid"));
			JSONArray orders = new JSONArray();
			for (String id : String.valueOf(p.get("order_list")).split("\\|"))
				orders.put(obj("orderid", id, "res", a != null && a.orders.contains(id) ? 0 : 2));
			return json("result", 0, "order_list", orders);
		}
		if (path.equals("/mobile/charge")) {
			Account a = find(p.get("kcid"));
			if (a == null)
				return fail(-2, "账号不存在");
			if (!billing)
				return fail(1, "充值未成功：充值卡未能支付，请核对卡号和密码");
			String id = "KC" + (nextOrder++);
			a.orders.add(id);
			return json("result", 0, "orderid", id, "reason", "充值请求已提交");
		}
		if (path.equals("/mobile/action_statistics")) {
			statistics.add(p.get("action_list"));
			return json("result", 0);
		}
		if (path.equals("/mobile/change_password")) {
			Account a = find(p.get("uid"));
			if (a == null || !a.pwd.equals(unRc4(p.get("oldpwd"))))
				return fail(1, "原密码错误");
			a.pwd = unRc4(p.get("newpwd"));
			return json("result", 0, "reason", "密码修改成功");
		}
		if (path.equals("/mobile/renew_contacts")) {
			Account a = auth(p.get("kcid"), p.get("pwd"));
			if (a == null || a.vcard == null)
				return a == null ? new byte[] { 2 } : new byte[0];
			byte[] v = a.vcard.getBytes(StandardCharsets.UTF_8);
			byte[] r = new byte[v.length + 5];
			for (int i = 0; i < 4; i++)
				r[1 + i] = (byte) (v.length >> (24 - 8 * i));
			System.arraycopy(v, 0, r, 5, v.length);
			return r;
		}
		Account a = auth(p.containsKey("kcid") ? p.get("kcid") : p.get("uid"), p.containsKey("md5psw") ? p.get("md5psw") : p.get("pwd"));
		if (a == null)
			return fail(-2, wrong);
		if (path.equals("/mobile/call")) {
			if (p.get("called_number") == null || p.get("called_number").length() < 3)
				return fail(1, "被叫号码不正确");
			return json("result", 0, "reason", "回拨请求已发出，请稍候接听来电");
		}
		if (path.equals("/mobile/search_balance")) {
			String valid = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 365L * 86400000));
			return json("result", 0, "balance", a.signs + ".00元", "balance_info", balanceInfo(a), "valid_date", valid, "vip_validtime", "未开通", "return_string", "查询成功");
		}
		if (path.equals("/mobile/sign_in")) {
			String today = LocalDate.now().toString();
			if (today.equals(a.signDay))
				return fail(2, "您今天已经签到过了，明天再来吧");
			a.signDay = today;
			a.signs++;
			return json("result", 0, "sign_result", "签到成功，获赠1元话费", "sign_count", "已累计签到" + a.signs + "次", "sign_count_info", "每天签到一次，每次获赠1元话费");
		}
		if (path.equals("/mobile/change_phone") || path.equals("/mobile/setcaller")) {
			String phone = p.containsKey("new_phone") ? p.get("new_phone") : p.get("caller");
			if (!Util.checkPhone(phone))
				return fail(1, "手机号码格式不正确");
			if (path.equals("/mobile/setcaller")) {
				a.caller = phone;
				return json("result", 0, "reason", "回拨号码已设置为" + phone);
			}
			a.newPhone = phone;
			a.code = String.valueOf(1000 + random.nextInt(9000));
			keepSms(phone, "您的绑定验证码:" + a.code);
			return json("result", 0, "reason", "验证码已发送到" + phone + "，请注意查收");
		}
		if (path.equals("/mobile/bind_new_phone")) {
			if (a.code == null || !a.code.equals(p.get("code")))
				return fail(1, "验证码错误");
			a.phone = a.caller = a.newPhone;
			a.code = null;
			return json("result", 0, "reason", "新手机号码" + a.phone + "绑定成功");
		}
		if (path.equals("/mobile/backup_contacts")) {
			a.vcard = new String(Base64.getMimeDecoder().decode(p.get("vcard")), StandardCharsets.UTF_8);
			return json("result", 0, "reason", "备份成功");
		}
		return fail(-1, "未知请求");
	}
}
