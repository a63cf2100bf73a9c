/*
 * Builds signed, encrypted requests, sends them through HttpUtils.submitPostData and unpacks each
 * reply into a string map. getSecretKey encrypts with the static key, IV and certificate digest in
 * Global, then writes the dynamic key, IV and digest from its reply back into Global; it is the
 * only method here that sets them. Every other public method encrypts its JSON argument and signs
 * with Global.DYNAMIC_*, so it relies on those being filled first. All requests carry the same
 * five fields and differ only in pTranCode and payload. No method rethrows: exceptions are printed
 * and the map held at that point is returned.
 */
package com.tordeza.p2p.service;

import android.app.Activity;
import android.app.Service;

import com.tordeza.commons.security.DES;
import com.tordeza.commons.security.MD5;
import com.tordeza.p2p.config.Global;
import com.tordeza.p2p.utils.HttpUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 接口
 */
public class DataService extends BaseService {
    public static final String TAG = "DataService";

    /**
     * Sets only the inherited activtiy field, so an instance built here leaves service as
     * BaseService has it.
     */
    public DataService(Activity activty) {
        this.activtiy = activty;
    }

    /**
     * Sets only the inherited service field; activtiy is left as BaseService has it.
     */
    public DataService(Service service) {
        this.service = service;
    }


    /**
     * <p>
     * 获取通信的加密信息接口
     *
     * @return output 接口执行结果信息
     */
    public Map<String, String> getSecretKey() {
        // output stays null until the reply is parsed, so a failure while encrypting, signing or
        // sending makes this method return null, whereas the other methods return an empty map in
        // that case.
        Map<String, String> input = new HashMap<String, String>();
        Map<String, String> output = null;
        String pDeviceNumber = Global.DeviceNumber;
        // The code goes into the signature as well as into input, so a changed code also changes
        // pSign.
        String pTranCode = "10001";
        String pOpSystemNo = Global.SystemNo;
        try {
            // The payload is an empty JSON object, and it is encrypted with the static key and IV
            // because the dynamic ones only exist after this call succeeds.
            String p3DesParam = DES.encrypt3DES("{}", Global.STATIC_DES_KEY, Global.STATIC_DES_IV);
            // pSign is MD5.sign over device number, code, system number, ciphertext and digest
            // joined in exactly this order with no separators; the digest itself is never put into
            // input, it only shapes the signature.
            String pSign = MD5.sign(pDeviceNumber + pTranCode + pOpSystemNo + p3DesParam + Global.STATIC_CERT_MD5);
            input.put("pDeviceNumber", pDeviceNumber);
            input.put("pTranCode", pTranCode);
            input.put("pOpSystemNo", pOpSystemNo);
            input.put("p3DesParam", p3DesParam);
            input.put("pSign", pSign);
            logger.i("input===" + input.toString());
            // Posts the five fields with UTF-8 encoding and gets the whole reply back as one
            // string.
            String resultStr = HttpUtils.submitPostData(input, "utf-8");
            output = new HashMap<String, String>();
            // The reply is URL-decoded as UTF-8 before HttpUtils.getUrlParam splits it into keys,
            // and the map it returns replaces the one created on the line above.
            output = HttpUtils.getUrlParam(URLDecoder.decode(resultStr, "utf-8"));
            String pErrCode = output.get("pErrCode");
            String pErrMsg = output.get("pErrMsg");
            // Writing back the value just read means the key is present afterwards even when the
            // reply lacked it, holding null in that case.
            output.put("pErrMsg", pErrMsg);
            String p3desPrarm = output.get("p3DesParam");
            // Decrypted with the static key and IV, the same pair used for the request, since the
            // reply is what carries the dynamic values.
            p3desPrarm = DES.decrypt3DES(p3desPrarm, Global.STATIC_DES_KEY, Global.STATIC_DES_IV);
            JSONObject json3DesParam = new JSONObject(p3desPrarm);
            // The three getString calls run in order and each throws when its key is missing; if
            // pDesKey is absent, the certificate digest is already replaced while the key and IV
            // keep their old values, and output still holds the ciphertext.
            Global.DYNAMIC_CERT_MD5 = json3DesParam.getString("pCertMd5");
            Global.DYNAMIC_DES_KEY = json3DesParam.getString("pDesKey");
            Global.DYNAMIC_DES_IV = json3DesParam.getString("pDesIv");
            // Replaces the ciphertext with the decrypted JSON text, so callers read the plain
            // parameters under the same key.
            output.put("p3DesParam", p3desPrarm);
            // the decrypted parameters hold the session keys, so only the result code is logged
            logger.e("pErrCode===" + pErrCode);
        } catch (Exception e) {
            // Network, decoding, cipher and JSON failures all end here, leaving the caller with
            // null or a map filled only up to the failing step.
            e.printStackTrace();
        }
        return output;
    }

    /**
     * <p>
     * 创建第三方支付账户接口（提交账户信息）
     *
     * @param p3DesParamJson 请求参数
     * @return output 接口执行结果信息
     */
    public Map<String, String> createAcctVerifyService(JSONObject p3DesParamJson) {
        Map<String, String> input = new HashMap<String, String>();
        String pDeviceNumber = Global.DeviceNumber;
        String pTranCode = "10002";
        String pOpSystemNo = Global.SystemNo;
        // Starting with an empty map means callers get a non-null result even when encryption or
        // sending throws.
        Map<String, String> output = new HashMap<String, String>();
        // This runs before the try, so a null argument throws NullPointerException out to the
        // caller instead of being caught; optString gives an empty string when pMerBillNo is
        // absent.
        logger.e("pMerBillNo===" + p3DesParamJson.optString("pMerBillNo"));
        try {
            // Every backslash is stripped from the JSON text before encryption, so an escaped
            // slash a\/b reaches the cipher as a/b, and an escaped quote inside a value loses its
            // backslash as well.
            String p3DesParam = DES.encrypt3DES(p3DesParamJson.toString().replace("\\", ""), Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            // Same signing order as getSecretKey, but closed with the dynamic digest stored in
            // Global by that method.
            String pSign = MD5.sign(pDeviceNumber + pTranCode + pOpSystemNo + p3DesParam + Global.DYNAMIC_CERT_MD5);
            input.put("pDeviceNumber", pDeviceNumber);
            input.put("pTranCode", pTranCode);
            input.put("pOpSystemNo", pOpSystemNo);
            input.put("p3DesParam", p3DesParam);
            input.put("pSign", pSign);
            String resultStr = HttpUtils.submitPostData(input, "utf-8");
            logger.i(resultStr);
            // On a successful parse this map replaces the empty one, so keys missing from the
            // reply are simply absent.
            output = HttpUtils.getUrlParam(URLDecoder.decode(resultStr, "utf-8"));
            logger.e("output===" + output.toString());
            String pErrMsg = output.get("pErrMsg");
            output.put("pErrMsg", pErrMsg);
            String p3desPrarm = output.get("p3DesParam");
            // Uses the same dynamic key and IV that encrypted the request; if getSecretKey has
            // since replaced them, the reply is decrypted with the new pair.
            p3desPrarm = DES.decrypt3DES(p3desPrarm, Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            output.put("p3DesParam", p3desPrarm);
            logger.e("pErrCode===" + output.get("pErrCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * <p>
     * 创建第三方支付账户接口（获取短信验证码）
     *
     * @param p3DesParamJson 请求参数
     * @return output 接口执行结果信息
     */
    public Map<String, String> createAcctGetCodeService(JSONObject p3DesParamJson) {
        Map<String, String> input = new HashMap<String, String>();
        String pDeviceNumber = Global.DeviceNumber;
        // Only this code and the argument separate this request from the neighbouring methods; the
        // rest of the envelope is identical.
        String pTranCode = "10003";
        String pOpSystemNo = Global.SystemNo;
        Map<String, String> output = new HashMap<String, String>();
        try {
            // Unlike the method above, the JSON text is encrypted as produced, so escapes such as
            // a\/b keep their backslash.
            String p3DesParam = DES.encrypt3DES(p3DesParamJson.toString(), Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            String pSign = MD5.sign(pDeviceNumber + pTranCode + pOpSystemNo + p3DesParam + Global.DYNAMIC_CERT_MD5);
            input.put("pDeviceNumber", pDeviceNumber);
            input.put("pTranCode", pTranCode);
            input.put("pOpSystemNo", pOpSystemNo);
            input.put("p3DesParam", p3DesParam);
            input.put("pSign", pSign);
            logger.i("input===" + input.toString());
            String resultStr = HttpUtils.submitPostData(input, "utf-8");
            // A reply without the expected keys still parses; later get calls then return null.
            output = HttpUtils.getUrlParam(URLDecoder.decode(resultStr, "utf-8"));
            String pErrMsg = output.get("pErrMsg");
            output.put("pErrMsg", pErrMsg);
            String p3desPrarm = output.get("p3DesParam");
            // The decrypted text overwrites the ciphertext, so a caller parses
            // output.get("p3DesParam") as JSON itself.
            p3desPrarm = DES.decrypt3DES(p3desPrarm, Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            output.put("p3DesParam", p3desPrarm);
            logger.e("pErrCode===" + output.get("pErrCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }


    /**
     * <p>
     * 创建第三方支付账户接口（确认创建接口）
     *
     * @param p3DesParamJson 请求参数
     * @return output 接口执行结果信息
     */
    public Map<String, String> createAcctCompleteService(JSONObject p3DesParamJson) {
        Map<String, String> input = new HashMap<String, String>();
        String pDeviceNumber = Global.DeviceNumber;
        String pTranCode = "10004";
        String pOpSystemNo = Global.SystemNo;
        Map<String, String> output = new HashMap<String, String>();
        // Also outside the try, so a null argument propagates; here the bill number is logged at
        // info level.
        logger.i("pMerBillNo===" + p3DesParamJson.optString("pMerBillNo"));
        try {
            String p3DesParam = DES.encrypt3DES(p3DesParamJson.toString(), Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            String pSign = MD5.sign(pDeviceNumber + pTranCode + pOpSystemNo + p3DesParam + Global.DYNAMIC_CERT_MD5);
            input.put("pDeviceNumber", pDeviceNumber);
            input.put("pTranCode", pTranCode);
            input.put("pOpSystemNo", pOpSystemNo);
            input.put("p3DesParam", p3DesParam);
            input.put("pSign", pSign);
            logger.i("input===" + input.toString());
            String resultStr = HttpUtils.submitPostData(input, "utf-8");
            output = HttpUtils.getUrlParam(URLDecoder.decode(resultStr, "utf-8"));
            // Logged before decryption, so this line shows p3DesParam still as ciphertext.
            logger.e("output===" + output.toString());
            String pErrMsg = output.get("pErrMsg");
            output.put("pErrMsg", pErrMsg);
            String p3desPrarm = output.get("p3DesParam");
            // Decryption uses the pair current in Global at this moment, shared with every other
            // method.
            p3desPrarm = DES.decrypt3DES(p3desPrarm, Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            output.put("p3DesParam", p3desPrarm);
            logger.e("pErrCode===" + output.get("pErrCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }


    /**
     * <p>
     * 充值第三方支付账户接口
     *
     * @param p3DesParamJson 请求参数
     * @return output 接口执行结果信息
     */
    public Map<String, String> rechargeVerifyService(JSONObject p3DesParamJson) {
        Map<String, String> input = new HashMap<String, String>();
        String pDeviceNumber = Global.DeviceNumber;
        String pTranCode = "10005";
        String pOpSystemNo = Global.SystemNo;
        // Here toString runs inside the try, so a null argument is caught and the method returns
        // this empty map.
        Map<String, String> output = new HashMap<String, String>();
        try {
            String p3DesParam = DES.encrypt3DES(p3DesParamJson.toString().replace("\\", ""), Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            String pSign = MD5.sign(pDeviceNumber + pTranCode + pOpSystemNo + p3DesParam + Global.DYNAMIC_CERT_MD5);
            input.put("pDeviceNumber", pDeviceNumber);
            input.put("pTranCode", pTranCode);
            input.put("pOpSystemNo", pOpSystemNo);
            input.put("p3DesParam", p3DesParam);
            input.put("pSign", pSign);
            logger.i("input===" + input.toString());
            // Blocks until HttpUtils.submitPostData returns, so this method should not run on a
            // thread that must stay responsive.
            String resultStr = HttpUtils.submitPostData(input, "utf-8");
            output = HttpUtils.getUrlParam(URLDecoder.decode(resultStr, "utf-8"));
            String pErrMsg = output.get("pErrMsg");
            output.put("pErrMsg", pErrMsg);
            String p3desPrarm = output.get("p3DesParam");
            // If the reply carries no p3DesParam, the outcome depends on how DES.decrypt3DES
            // treats null; any exception lands in the catch.
            p3desPrarm = DES.decrypt3DES(p3desPrarm, Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            output.put("p3DesParam", p3desPrarm);
            logger.e("pErrCode===" + output.get("pErrCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * <p>
     * 确认充值接口
     *
     * @param p3DesParamJson 请求参数
     * @return output 接口执行结果信息
     */
    public Map<String, String> rechargeSubmitService(JSONObject p3DesParamJson) {
        Map<String, String> input = new HashMap<String, String>();
        String pDeviceNumber = Global.DeviceNumber;
        String pTranCode = "10006";
        String pOpSystemNo = Global.SystemNo;
        Map<String, String> output = new HashMap<String, String>();
        try {
            // No backslash stripping here, so the payload keeps its JSON escapes.
            String p3DesParam = DES.encrypt3DES(p3DesParamJson.toString(), Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            String pSign = MD5.sign(pDeviceNumber + pTranCode + pOpSystemNo + p3DesParam + Global.DYNAMIC_CERT_MD5);
            input.put("pDeviceNumber", pDeviceNumber);
            input.put("pTranCode", pTranCode);
            input.put("pOpSystemNo", pOpSystemNo);
            input.put("p3DesParam", p3DesParam);
            input.put("pSign", pSign);
            logger.i("input===" + input.toString());
            String resultStr = HttpUtils.submitPostData(input, "utf-8");
            output = HttpUtils.getUrlParam(URLDecoder.decode(resultStr, "utf-8"));
            // The whole parsed reply is logged while p3DesParam is still encrypted.
            logger.e("output===" + output.toString());
            String pErrMsg = output.get("pErrMsg");
            output.put("pErrMsg", pErrMsg);
            String p3desPrarm = output.get("p3DesParam");
            p3desPrarm = DES.decrypt3DES(p3desPrarm, Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            output.put("p3DesParam", p3desPrarm);
            logger.e("pErrCode===" + output.get("pErrCode"));
        } catch (Exception e) {
            // A failing step leaves whatever output held, so callers should check pErrCode and
            // p3DesParam before use.
            e.printStackTrace();
        }
        return output;
    }

    /**
     * <p>
     * 提现第三方支付账户接口
     *
     * @param p3DesParamJson 请求参数
     * @return output 接口执行结果信息
     */
    public Map<String, String> withdrawalVerifyService(JSONObject p3DesParamJson) {
        Map<String, String> input = new HashMap<String, String>();
        String pDeviceNumber = Global.DeviceNumber;
        // This code appears only in this method; the envelope and signature follow the shared
        // pattern.
        String pTranCode = "10007";
        String pOpSystemNo = Global.SystemNo;
        Map<String, String> output = new HashMap<String, String>();
        try {
            // Backslashes are stripped, as in the other verify-style calls.
            String p3DesParam = DES.encrypt3DES(p3DesParamJson.toString().replace("\\", ""), Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            String pSign = MD5.sign(pDeviceNumber + pTranCode + pOpSystemNo + p3DesParam + Global.DYNAMIC_CERT_MD5);
            input.put("pDeviceNumber", pDeviceNumber);
            input.put("pTranCode", pTranCode);
            input.put("pOpSystemNo", pOpSystemNo);
            input.put("p3DesParam", p3DesParam);
            input.put("pSign", pSign);
            logger.i("input===" + input.toString());
            String resultStr = HttpUtils.submitPostData(input, "utf-8");
            // URL decoding happens before splitting, so encoded separators in values are decoded
            // before getUrlParam sees them.
            output = HttpUtils.getUrlParam(URLDecoder.decode(resultStr, "utf-8"));
            String pErrMsg = output.get("pErrMsg");
            output.put("pErrMsg", pErrMsg);
            String p3desPrarm = output.get("p3DesParam");
            p3desPrarm = DES.decrypt3DES(p3desPrarm, Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            output.put("p3DesParam", p3desPrarm);
            logger.e("pErrCode===" + output.get("pErrCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * <p>
     * 确认提现接口
     *
     * @param p3DesParamJson 请求参数
     * @return output 接口执行结果信息
     */
    public Map<String, String> withdrawalSubmitService(JSONObject p3DesParamJson) {
        Map<String, String> input = new HashMap<String, String>();
        String pDeviceNumber = Global.DeviceNumber;
        String pTranCode = "10008";
        String pOpSystemNo = Global.SystemNo;
        Map<String, String> output = new HashMap<String, String>();
        try {
            // The JSON text is encrypted exactly as toString produces it.
            String p3DesParam = DES.encrypt3DES(p3DesParamJson.toString(), Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            String pSign = MD5.sign(pDeviceNumber + pTranCode + pOpSystemNo + p3DesParam + Global.DYNAMIC_CERT_MD5);
            input.put("pDeviceNumber", pDeviceNumber);
            input.put("pTranCode", pTranCode);
            input.put("pOpSystemNo", pOpSystemNo);
            input.put("p3DesParam", p3DesParam);
            input.put("pSign", pSign);
            logger.i("input===" + input.toString());
            String resultStr = HttpUtils.submitPostData(input, "utf-8");
            output = HttpUtils.getUrlParam(URLDecoder.decode(resultStr, "utf-8"));
            String pErrMsg = output.get("pErrMsg");
            output.put("pErrMsg", pErrMsg);
            String p3desPrarm = output.get("p3DesParam");
            p3desPrarm = DES.decrypt3DES(p3desPrarm, Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            output.put("p3DesParam", p3desPrarm);
            // pErrCode is read straight from the parsed reply and is never changed by this method.
            logger.e("pErrCode===" + output.get("pErrCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * <p>
     * 投标第三方支付账户接口
     *
     * @param p3DesParamJson 请求参数
     * @return output 接口执行结果信息
     */
    public Map<String, String> biddingSubmitService(JSONObject p3DesParamJson) {
        Map<String, String> input = new HashMap<String, String>();
        String pDeviceNumber = Global.DeviceNumber;
        // Each call builds a new input map, so nothing from a previous request leaks into this
        // one.
        String pTranCode = "10009";
        String pOpSystemNo = Global.SystemNo;
        Map<String, String> output = new HashMap<String, String>();
        try {
            // Backslashes are removed before encryption, so the signature covers the stripped
            // ciphertext, not the original text.
            String p3DesParam = DES.encrypt3DES(p3DesParamJson.toString().replace("\\", ""), Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            String pSign = MD5.sign(pDeviceNumber + pTranCode + pOpSystemNo + p3DesParam + Global.DYNAMIC_CERT_MD5);
            input.put("pDeviceNumber", pDeviceNumber);
            input.put("pTranCode", pTranCode);
            input.put("pOpSystemNo", pOpSystemNo);
            input.put("p3DesParam", p3DesParam);
            input.put("pSign", pSign);
            logger.i("input===" + input.toString());
            String resultStr = HttpUtils.submitPostData(input, "utf-8");
            output = HttpUtils.getUrlParam(URLDecoder.decode(resultStr, "utf-8"));
            String pErrMsg = output.get("pErrMsg");
            output.put("pErrMsg", pErrMsg);
            String p3desPrarm = output.get("p3DesParam");
            p3desPrarm = DES.decrypt3DES(p3desPrarm, Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            output.put("p3DesParam", p3desPrarm);
            logger.e("pErrCode===" + output.get("pErrCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }


    /**
     * <p>
     * 背债接口
     *
     * @param p3DesParamJson 请求参数
     * @return output 接口执行结果信息
     */

    public Map<String, String> creditAssignmentService(JSONObject p3DesParamJson) {
        Map<String, String> input = new HashMap<String, String>();
        String pDeviceNumber = Global.DeviceNumber;
        String pTranCode = "10010";
        String pOpSystemNo = Global.SystemNo;
        Map<String, String> output = new HashMap<String, String>();
        try {
            String p3DesParam = DES.encrypt3DES(p3DesParamJson.toString().replace("\\", ""), Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            String pSign = MD5.sign(pDeviceNumber + pTranCode + pOpSystemNo + p3DesParam + Global.DYNAMIC_CERT_MD5);
            input.put("pDeviceNumber", pDeviceNumber);
            input.put("pTranCode", pTranCode);
            input.put("pOpSystemNo", pOpSystemNo);
            input.put("p3DesParam", p3DesParam);
            input.put("pSign", pSign);
            logger.i("input===" + input.toString());
            String resultStr = HttpUtils.submitPostData(input, "utf-8");
            output = HttpUtils.getUrlParam(URLDecoder.decode(resultStr, "utf-8"));
            String pErrMsg = output.get("pErrMsg");
            output.put("pErrMsg", pErrMsg);
            String p3desPrarm = output.get("p3DesParam");
            p3desPrarm = DES.decrypt3DES(p3desPrarm, Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            output.put("p3DesParam", p3desPrarm);
            logger.e("pErrCode===" + output.get("pErrCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }


    /**
     * <p>
     * 还款接口
     *
     * @param p3DesParamJson 请求参数
     * @return output 接口执行结果信息
     */

    public Map<String, String> repaymentSubmitService(JSONObject p3DesParamJson) {
        Map<String, String> input = new HashMap<String, String>();
        String pDeviceNumber = Global.DeviceNumber;
        String pTranCode = "10011";
        String pOpSystemNo = Global.SystemNo;
        Map<String, String> output = new HashMap<String, String>();
        try {
            String p3DesParam = DES.encrypt3DES(p3DesParamJson.toString().replace("\\", ""), Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            String pSign = MD5.sign(pDeviceNumber + pTranCode + pOpSystemNo + p3DesParam + Global.DYNAMIC_CERT_MD5);
            input.put("pDeviceNumber", pDeviceNumber);
            input.put("pTranCode", pTranCode);
            input.put("pOpSystemNo", pOpSystemNo);
            input.put("p3DesParam", p3DesParam);
            input.put("pSign", pSign);
            // input is logged twice, at info and warn level, with the same content.
            logger.i("input===" + input.toString());
            logger.w(input.toString());
            String resultStr = HttpUtils.submitPostData(input, "utf-8");
            // The raw reply is logged before URL decoding, so encoded characters appear as sent.
            logger.i(resultStr);
            output = HttpUtils.getUrlParam(URLDecoder.decode(resultStr, "utf-8"));
            // Logged after parsing but before decryption.
            logger.e("output===" + output.toString());
            String pErrMsg = output.get("pErrMsg");
            output.put("pErrMsg", pErrMsg);
            String p3desPrarm = output.get("p3DesParam");
            // Decrypted with the dynamic pair, like every method after getSecretKey.
            p3desPrarm = DES.decrypt3DES(p3desPrarm, Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            output.put("p3DesParam", p3desPrarm);
            logger.e("pErrCode===" + output.get("pErrCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * <p>
     * 商户账户校验接口
     *
     * @param p3DesParamJson 请求参数
     * @return output 接口执行结果信息
     */
    public Map<String, String> merchantAcctCheckService(JSONObject p3DesParamJson) {
        Map<String, String> input = new HashMap<String, String>();
        String pDeviceNumber = Global.DeviceNumber;
        String pTranCode = "10012";
        String pOpSystemNo = Global.SystemNo;
        // Empty until the reply is parsed; a failure before then returns this map with no keys.
        Map<String, String> output = new HashMap<String, String>();
        try {
            // Not stripped, so escapes in the JSON text stay in the encrypted payload.
            String p3DesParam = DES.encrypt3DES(p3DesParamJson.toString(), Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            String pSign = MD5.sign(pDeviceNumber + pTranCode + pOpSystemNo + p3DesParam + Global.DYNAMIC_CERT_MD5);
            input.put("pDeviceNumber", pDeviceNumber);
            input.put("pTranCode", pTranCode);
            input.put("pOpSystemNo", pOpSystemNo);
            input.put("p3DesParam", p3DesParam);
            input.put("pSign", pSign);
            logger.i("input===" + input.toString());
            String resultStr = HttpUtils.submitPostData(input, "utf-8");
            output = HttpUtils.getUrlParam(URLDecoder.decode(resultStr, "utf-8"));
            String pErrMsg = output.get("pErrMsg");
            output.put("pErrMsg", pErrMsg);
            String p3desPrarm = output.get("p3DesParam");
            // The decrypted text replaces the ciphertext only when this call succeeds; otherwise
            // the encrypted value stays in output.
            p3desPrarm = DES.decrypt3DES(p3desPrarm, Global.DYNAMIC_DES_KEY, Global.DYNAMIC_DES_IV);
            output.put("p3DesParam", p3desPrarm);
            logger.e("pErrCode===" + output.get("pErrCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns a map in every case; callers tell failure apart only by missing or null entries.
        return output;
    }


}
