// Stand-in for the payment-trusteeship gateway (p2p-deposit, a billing service): the plug-in's pTranCode 10001-10012
// form posts, gateway.htm (operationType forms) and verifyMember. Payments answer unpaid unless a test calls setPaid(true);
// a recharge is paid through UnionPay (its stand-in tells this gateway of a paid order). A carried-out payment or an
// opened account is reported to the merchant's server (pS2SUrl).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tordeza.commons.security.DES;
import com.tordeza.commons.security.MD5;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GatewayServer {
	public static final String OK = "MG00000F", FAIL = "MG00001F", UNPAID = "MG00002F";
	static final String STATIC_DES_KEY = "ips3desStaticKey20150601", STATIC_DES_IV = "p2pIv001",
			STATIC_CERT_MD5 = "tordezaStaticCertMd5";
	private static final String BASE = "/p2p-deposit/",
			VERIFY = "resource/com.tordeza.p2p.deposit.service.resource.VipVerifyResource/verifyMember";
	private static final String[] SECRET = {"pTranPwd", "pLogPwd", "pSign", "pTranSign", "pLogSign", "pSrandNum",
			"pQuestion", "pAnswer", "pDetails"};
	private static final SecureRandom RANDOM = new SecureRandom();
	/** Keys each reply's p3DesParam carries (the plug-in reads every one), besides pMemo1-3. */
	private static final String REPLY = "10002 pMerBillNo pStatus pMerShowName|10003 pCode|10004 pMerBillNo pSmDate pEmail"
			+ " pIdentNo pRealName pMobileNo pBankName pBkAccName pBkAccNo pCardStatus pPhStatus pIpsAcctNo pIpsAcctDate"
			+ " pStatus|10005 pMerBillNo pFee pMerShowName pUserEmail|10006 pMerBillNo pTrdAmt pIpsBillNo pCupBillNo|10007"
			+ " pMerBillNo pFee pMerShowName pUserEmail pBankName pBankCardNo|10008 pMerBillNo pTrdAmt pAcctType pIdentNo"
			+ " pRealName pIpsAcctNo pDwDate pIpsBillNo|10009 pMerBillNo pMerDate pAccountDealNo pBidDealNo pBidNo"
			+ " pContractNo pBusiType pAuthAmt pTrdAmt pFee pTransferAmt pAccount pStatus pP2PBillNo pIpsTime|10010"
			+ " pMerBillNo pMerDate pP2PBillNo pIpsTime pBidNo pBussType pFromAccountType pFromName pFromAccount"
			+ " pFromIdentType pFromIdentNo pToAccountType pToAccountName pToAccount pToIdentType pToIdentNo pCreMerBillNo"
			+ " pCretAmt pPayAmt pCretType pFromFee pToFee pStatus|10011 pBidNo pRepaymentDate pMerBillNo pIpsBillNo"
			+ " pIpsDate pOutAcctNo pOutAmt pOutFee pOutIpsFee|10012 pMerShowName pUserAccCode pUserEmail";

	private final Map<String, String[]> sessions = new HashMap<String, String[]>();
	private final Map<String, JSONObject> merchants = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> bills = new HashMap<String, JSONObject>();
	/** Recharges by their UnionPay order number, waiting for UnionPay's paid notice. */
	private final Map<String, JSONObject> cupOrders = new HashMap<String, JSONObject>();
	private final Set<String> done = new HashSet<String>();
	private final Map<String, String> sms = new HashMap<String, String>();
	private volatile boolean paid;
	private long seq = 1;
	private HttpServer server;

	public GatewayServer() {
		merchants.put("808801", JSON.parseObject("{'name':'测试商户','key':'tordezaMerchantMd5Key','id':'8088010001'}"));
		JSONObject a = JSON.parseObject("{'pIpsAcctNo':'6021880000000001','pEmail':'test@tordeza.example',"
				+ "'pRealName':'张三','pIdentNo':'110101199001011234','pMobileNo':'13800000000',"
				+ "'pBankName':'中国工商银行','pBankCardNo':'6222020000000001234'}");
		a.put("payPwd", sha256("12345678"));
		a.put("tranPwd", "test1234");
		a.put("balance", new BigDecimal("10000.00"));
		accounts.put(a.getString("pIpsAcctNo"), a);
		JSONObject b = JSON.parseObject("{'pIpsAcctNo':'6021880000000002','pEmail':'zhaoliu@example.com',"
				+ "'pRealName':'赵六','pIdentNo':'110101198808081234','pMobileNo':'13600000000',"
				+ "'pBankName':'中国建设银行','pBankCardNo':'6227000000000005678','tranPwd':'zhao1234','balance':500.00}");
		accounts.put(b.getString("pIpsAcctNo"), b);
		com.unionpay.UPPayAssistEx.setPaidNotice(this::cupPaid);
	}

	/** Billing switch for tests: payments succeed only while this is true. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** The SMS code last sent to a mobile number (what the user would read on the phone). */
	public synchronized String lastSmsCode(String mobileNo) {
		return sms.get(mobileNo);
	}

	public void start(int port) {
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		server.createContext(BASE, this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
	}

	private synchronized void handle(HttpExchange ex) throws java.io.IOException {
		try {
			respond(ex);
		} catch (RuntimeException e) {
			ex.sendResponseHeaders(400, -1);
			ex.close();
		}
	}

	private void respond(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath().substring(BASE.length()), body = read(ex.getRequestBody());
		String type = "text/plain", reply;
		if (path.equals(VERIFY)) {
			type = "application/json";
			reply = verifyMember(JSON.parseObject(body));
		} else if (path.equals("gateway.htm")) {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : body.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
			if (form.containsKey("pTranCode")) {
				reply = tran(form);
			} else {
				JSONObject r = operation(form);
				if ("app.deposit".equals(form.get("operationType"))) {
					type = "application/json";
					reply = r.toJSONString();
				} else {
					type = "text/html";
					reply = "<html><body><script>app.back2App('" + r.toJSONString().replace("\\", "\\\\").replace("'", "\\'")
							.replace("</", "<\\/") + "');</script></body></html>";
				}
			}
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + ";charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Native plug-in: pTranCode posts with a 3DES p3DesParam, answered as pErrCode=..&pErrMsg=..&p3DesParam=.. */
	private String tran(Map<String, String> f) throws java.io.IOException {
		String code = f.get("pTranCode"), dev = String.valueOf(f.get("pDeviceNumber"));
		String[] keys = "10001".equals(code) ? new String[] {STATIC_DES_KEY, STATIC_DES_IV, STATIC_CERT_MD5} : sessions.get(dev);
		String[] r;
		JSONObject out = new JSONObject();
		if (keys == null) {
			r = fail("会话已失效,请重新进入");
		} else if (!MD5.verify(dev + code + f.get("pOpSystemNo") + f.get("p3DesParam") + keys[2], f.get("pSign"), "UTF-8")) {
			r = fail("签名验证失败");
		} else {
			try {
				r = op(code, dev, JSON.parseObject(DES.decrypt3DES(f.get("p3DesParam"), keys[0], keys[1])), out);
			} catch (RuntimeException e) {
				r = fail("报文解析失败");
			}
			int i = REPLY.indexOf(code + " ");
			if (i >= 0) {
				int end = REPLY.indexOf('|', i);
				for (String k : (REPLY.substring(i + 6, end < 0 ? REPLY.length() : end) + " pMerCode pMemo1 pMemo2 pMemo3").split(" ")) {
					if (out.get(k) == null) {
						out.put(k, "");
					}
				}
			}
		}
		String param = keys == null ? "" : DES.encrypt3DES(out.toJSONString(), keys[0], keys[1]);
		return "pErrCode=" + URLEncoder.encode(r[0], "UTF-8") + "&pErrMsg=" + URLEncoder.encode(r[1], "UTF-8")
				+ "&p3DesParam=" + param;
	}

	private String[] op(String code, String dev, JSONObject in, JSONObject out) {
		if ("10001".equals(code)) {
			String[] keys = {key(24), key(8), MD5.sign(key(16))};
			sessions.put(dev, keys);
			out.put("pDesKey", keys[0]);
			out.put("pDesIv", keys[1]);
			out.put("pCertMd5", keys[2]);
			return ok("密钥获取成功");
		}
		JSONObject mer = merchants.get(in.getString("pMerCode"));
		for (Map.Entry<String, Object> e : in.entrySet()) {
			if (e.getValue() instanceof String && java.util.Arrays.asList(SECRET).indexOf(e.getKey()) < 0) {
				out.put(e.getKey(), e.getValue());
			}
		}
		out.put("pMerCode", in.getString("pMerCode"));
		if (mer == null) {
			return fail("商户号不存在");
		}
		out.put("pMerShowName", mer.getString("name"));
		String bill = in.getString("pMerBillNo");
		JSONObject open = bills.get("acct" + bill), order = bills.get(bill);
		switch (code) {
		case "10002":
			for (JSONObject a : accounts.values()) {
				if (in.getString("pIdentNo") != null && in.getString("pIdentNo").equals(a.getString("pIdentNo"))) {
					out.put("pStatus", "9");
					return fail("该证件号已开户");
				}
			}
			bills.put("acct" + bill, in);
			out.put("pStatus", "10");
			return ok("开户信息校验成功");
		case "10003":
			if (open == null) {
				return fail("请先提交开户信息");
			}
			int count = open.getIntValue("smsCount") + 1;
			if (count > 5) {
				return fail("验证码次数获取过多");
			}
			String sent = String.format("%06d", RANDOM.nextInt(1000000));
			open.put("smsCount", count);
			open.put("smsCode", sent);
			open.put("pMobileNo", in.getString("pMobileNo"));
			sms.put(in.getString("pMobileNo"), sent);
			out.put("pCode", sent);
			return ok("验证码已发送");
		case "10004":
			if (open == null || open.getString("smsCode") == null) {
				return fail("请先获取验证码");
			}
			String tranPwd = password(in, "pTranPwd", "pTranSign"), logPwd = password(in, "pLogPwd", "pLogSign");
			if (tranPwd == null || logPwd == null) {
				return fail("密码校验失败");
			}
			JSONObject a = new JSONObject();
			a.put("tranPwd", tranPwd);
			a.put("logPwd", logPwd);
			for (String k : new String[] {"pEmail", "pRealName", "pIdentNo", "pMobileNo", "pSmDate"}) {
				a.put(k, open.getString(k) == null ? "" : open.getString(k));
			}
			a.put("pIpsAcctNo", "602199" + String.format("%010d", seq++));
			a.put("pBankName", in.getString("pBankName"));
			a.put("pBankCardNo", in.getString("pBankCard"));
			a.put("balance", BigDecimal.ZERO);
			accounts.put(a.getString("pIpsAcctNo"), a);
			bills.remove("acct" + bill);
			out.putAll(a);
			out.remove("balance");
			out.remove("tranPwd");
			out.remove("logPwd");
			out.remove("pBankCardNo");
			out.put("pBkAccName", a.getString("pRealName"));
			out.put("pBkAccNo", in.getString("pBankCard"));
			out.put("pCardStatus", "Y");
			out.put("pPhStatus", "Y");
			out.put("pIpsAcctDate", now("yyyyMMdd"));
			out.put("pStatus", "10");
			notice(open.getString("pS2SUrl"), out);
			return ok("开户成功");
		case "10012":
			JSONObject acct = accounts.get(in.getString("pUserAccCode"));
			if (acct == null) {
				return fail("账户不存在");
			}
			out.put("pUserEmail", acct.getString("pEmail"));
			return ok("校验成功");
		case "10005":
		case "10007":
			return verify(code, in, out);
		case "10006":
		case "10008":
			if (order == null || !order.getString("code").equals(code.equals("10006") ? "10005" : "10007")) {
				return fail("订单不存在");
			}
			out.putAll(order);
			out.remove("code");
			boolean recharge = code.equals("10006");
			return pay(in, out, order.getString("pIpsAcctNo"), recharge ? null : "pTrdAmt", recharge ? "pTrdAmt" : null, "pFee");
		case "10009":
			out.put("pAccountDealNo", id());
			out.put("pBidDealNo", id());
			out.put("pBusiType", "1");
			out.put("pTransferAmt", in.getString("pTrdAmt"));
			out.put("pP2PBillNo", bill);
			out.put("pIpsTime", now("yyyyMMddHHmmss"));
			return pay(in, out, in.getString("pAccount"), "pTrdAmt", null, "pFee");
		case "10010":
			out.put("pP2PBillNo", bill);
			out.put("pIpsTime", now("yyyyMMddHHmmss"));
			out.put("pBussType", "1");
			String[] r = pay(in, out, in.getString("pToAccount"), "pPayAmt", null, "pToFee");
			if (OK.equals(r[0])) {
				credit(accounts.get(in.getString("pFromAccount")), amount(in, "pPayAmt").subtract(amount(in, "pFromFee")));
			}
			return r;
		case "10011":
			out.put("pIpsDate", now("yyyyMMdd"));
			out.put("pOutIpsFee", "0.00");
			return pay(in, out, in.getString("pOutAcctNo"), "pOutAmt", null, "pOutFee");
		default:
			return fail("交易码不存在");
		}
	}

	/** Recharge/withdrawal pre-check: fees and account shown to the user; the order waits for its submit. */
	private String[] verify(String code, JSONObject in, JSONObject out) {
		JSONObject acct = accounts.get(in.getString("pIpsAcctNo"));
		String bill = in.getString("pMerBillNo");
		if (acct == null) {
			return fail("账户不存在");
		}
		if (done.contains(bill)) {
			return fail("订单已处理");
		}
		BigDecimal fee = amount(in, "pMerFee");
		if ("2".equals(in.getString("pIpsFeeType"))) {
			fee = fee.add(amount(in, "pTrdAmt").multiply(new BigDecimal("0.002")));
		}
		out.put("pFee", fee.setScale(2, RoundingMode.HALF_UP).toPlainString());
		out.put("pUserEmail", acct.getString("pEmail"));
		out.put("pBankName", acct.getString("pBankName"));
		out.put("pBankCardNo", acct.getString("pBankCardNo"));
		JSONObject order = out.clone();
		order.put("code", code);
		bills.put(bill, order);
		return ok("订单校验成功");
	}

	/** A payment: checks the pay password sign, the account and the funds; only while paid is it carried out and reported
	 * (a recharge only gets its UnionPay order number pCupBillNo: UnionPay's paid notice settles it). */
	private String[] pay(JSONObject in, JSONObject out, String acctNo, String debitKey, String creditKey, String feeKey) {
		JSONObject acct = accounts.get(acctNo);
		String bill = in.getString("pMerBillNo");
		out.put("pStatus", "9");
		out.put("pIpsBillNo", "");
		out.put("pCupBillNo", "");
		String pwd = password(in, "pTranPwd", "pSign");
		if (pwd == null) {
			return fail("交易密码校验失败");
		}
		if (acct == null) {
			return fail("账户不存在");
		}
		if (!pwd.equals(acct.getString("tranPwd"))) {
			return fail("交易密码错误");
		}
		if (done.contains(bill)) {
			return fail("订单已处理");
		}
		BigDecimal fee = amount(out, feeKey), debit = debitKey == null ? BigDecimal.ZERO : amount(out, debitKey).add(fee);
		if (acct.getBigDecimal("balance").compareTo(debit) < 0) {
			return fail("账户余额不足");
		}
		if (creditKey != null) {
			out.put("pCupBillNo", id());
		} else if (!paid) {
			return new String[] {UNPAID, "交易未支付"};
		}
		acct.put("balance", acct.getBigDecimal("balance").subtract(debit));
		done.add(bill);
		bills.remove(bill);
		out.put("pStatus", "10");
		out.put("pIpsBillNo", id());
		if (creditKey != null) {
			cupOrders.put(out.getString("pCupBillNo"), out.clone());
		} else {
			notice(out.getString("pS2SUrl"), out);
		}
		return ok("交易成功");
	}

	/** UnionPay's notice that order tn was paid: its recharge is credited to the account and reported, once. */
	private synchronized void cupPaid(String tn) {
		JSONObject order = cupOrders.remove(tn);
		if (order != null) {
			credit(accounts.get(order.getString("pIpsAcctNo")), amount(order, "pTrdAmt"));
			notice(order.getString("pS2SUrl"), order);
		}
	}

	/** Tells the merchant's server (pS2SUrl) the outcome: a form of the reply's fields; an unreachable one is skipped. */
	private static void notice(String url, JSONObject out) {
		StringBuilder form = new StringBuilder("pErrCode=" + OK);
		try {
			for (Map.Entry<String, Object> e : out.entrySet()) {
				form.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			c.getResponseCode();
			c.disconnect();
		} catch (java.io.IOException | RuntimeException e) {
			// the merchant's server is not there: the user still gets the result page
		}
	}

	/** WebView/SDK version: operationType forms; replies {resultCode, resultMsg, merchantID, sign, response}. */
	private JSONObject operation(Map<String, String> f) {
		String op = f.get("operationType"), mid = String.valueOf(f.get("merchantID")), request = f.get("request");
		JSONObject mer = merchants.get(mid.length() < 6 ? mid : mid.substring(0, 6)), r = new JSONObject();
		r.put("merchantID", mid);
		String msg = "MG00000F|操作成功", response = "";
		JSONObject in = mer == null || request == null ? null : JSON.parseObject(request);
		JSONObject acct = in == null ? null : accounts.get(in.getString("ipsAcctNo"));
		if (in == null || !MD5.verify(request + mer.getString("key"), f.get("sign"), "UTF-8")) {
			msg = "MG00001F|签名错误";
		} else if ("app.createAcct".equals(op)) {
			acct = new JSONObject();
			acct.put("pIpsAcctNo", "602199" + String.format("%010d", seq++));
			acct.put("pEmail", in.getString("userName"));
			acct.put("pRealName", in.getString("realName"));
			acct.put("pIdentNo", in.getString("identNo"));
			acct.put("pMobileNo", in.getString("mobileNo"));
			acct.put("payPwd", sha256(String.valueOf(in.getString("payPwd"))));
			acct.put("balance", BigDecimal.ZERO);
			accounts.put(acct.getString("pIpsAcctNo"), acct);
			response = "ipsAcctNo=" + acct.getString("pIpsAcctNo");
		} else if (acct == null) {
			msg = "MG00001F|账户不存在";
		} else {
			BigDecimal amt = new BigDecimal(in.getString("trdAmt"));
			boolean deposit = "app.deposit".equals(op);
			if (deposit) {
				BigDecimal ipsFee = amt.multiply(new BigDecimal("0.002")).setScale(2, RoundingMode.HALF_UP);
				r.put("merchantName", mer.getString("name"));
				r.put("userName", acct.getString("pEmail"));
				r.put("ipsAcctNo", acct.getString("pIpsAcctNo"));
				r.put("trdAmt", in.getString("trdAmt"));
				r.put("merFee", in.getString("merFee"));
				r.put("ipsFee", ipsFee.toPlainString());
				r.put("merFeeType", in.getString("merFeeType"));
				r.put("ipsFeeType", in.getString("ipsFeeType"));
			} else if (acct.getBigDecimal("balance").compareTo(amt) < 0) {
				msg = "MG00001F|账户余额不足";
			}
			if (msg.startsWith(OK) && !paid) {
				msg = UNPAID + "|交易未支付";
			} else if (msg.startsWith(OK)) {
				acct.put("balance", deposit ? acct.getBigDecimal("balance").add(amt) : acct.getBigDecimal("balance").subtract(amt));
				String tn = id();
				if (deposit) {
					r.put("banktn", tn);
				}
				response = "merBillNo=" + in.getString("merBillNo") + "&ipsBillNo=" + tn + "&status=10";
			}
		}
		r.put("resultCode", msg.startsWith(OK) ? "000000" : "999999");
		r.put("resultMsg", msg);
		r.put("response", response);
		r.put("sign", mer == null ? "" : MD5.sign(response + mer.getString("key")));
		return r;
	}

	private String verifyMember(JSONObject in) {
		JSONObject mer = merchants.get(in.getString("merCode")), r = new JSONObject();
		r.put("repCode", "999998");
		for (JSONObject a : accounts.values()) {
			if (mer != null && in.getString("userName") != null && in.getString("userName").equals(a.getString("pEmail"))) {
				boolean match = a.getString("payPwd") != null && a.getString("payPwd").equalsIgnoreCase(in.getString("payPwd"));
				r.put("repCode", match ? "000000" : "999999");
				if (match) {
					r.put("merAccCode", new String[] {mer.getString("id")});
					r.put("userRealName", a.getString("pRealName"));
					r.put("userName", a.getString("pEmail"));
				}
			}
		}
		return r.toJSONString();
	}

	/** The password field's plain text: the secure keyboard's AES hex, keyed with pSrandNum; null if the sign fails. */
	private static String password(JSONObject in, String pwdKey, String signKey) {
		String pwd = in.getString(pwdKey), key = in.getString("pSrandNum");
		if (pwd == null || pwd.isEmpty() || !MD5.verify(key + pwd, in.getString(signKey), "UTF-8")) {
			return null;
		}
		try {
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(c.doFinal(org.apache.commons.codec.binary.Hex.decodeHex(pwd.toCharArray())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private void credit(JSONObject acct, BigDecimal amt) {
		if (acct != null) {
			acct.put("balance", acct.getBigDecimal("balance").add(amt));
		}
	}

	private static BigDecimal amount(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null || v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
	}

	private static String[] ok(String msg) {
		return new String[] {OK, msg};
	}

	private static String[] fail(String msg) {
		return new String[] {FAIL, msg};
	}

	private String id() {
		return now("yyyyMMdd") + String.format("%08d", seq++);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String key(int len) {
		String chars = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static String sha256(String text) {
		try {
			return org.apache.commons.codec.binary.Hex.encodeHexString(MessageDigest.getInstance("SHA-256")
					.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
