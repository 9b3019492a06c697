/*
 * Runs account and device requests against a cloud service by posting JSON over HTTP and hands
 * each outcome to an Android Handler as a Message. A single shared instance holds one HttpClient
 * and the Handler that every result goes to, so setHandler must be called before any request
 * method. Each public method builds a JSON body carrying a request msgid, posts it through
 * connectService to the server base plus a path, and checks the reply's msgid against the expected
 * answer code. It then copies reply fields into a Bundle and, from a finally block, sends a
 * Message whose what is a fixed code for that operation. Device arrays go out through
 * assemblyCloudEyeHomeDevices and come back through the analyze methods; every request blocks the
 * calling thread for the network round trip.
 */
package com.dallatia.rxcam.cloudservice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.AppUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServiceManager {

	private final static String TAG = "CloudServiceManager";

	/**
	 * Target of every result Message; because the instance is shared, the most recent setHandler
	 * call decides who receives replies from all callers.
	 */
	private Handler mHandler;

	private Context mContext;
	/**
	 * Lazily created shared instance, guarded by the synchronized getInstance.
	 */
	private static CloudServiceManager cloudServiceManager = null;
	private HttpClient httpClient;

	/**
	 * Base address read once per instance from the system property, falling back to the default
	 * when the property is absent.
	 */
	private String server = System.getProperty("rxcam.cloud.server", "http://cloudservice.example");

	private String registerUrl = "/UserManagement/register.php";
	private String loginUrl = "/UserManagement/login.php";
	private String findEmailUrl = "/UserManagement/findUserInfo.php";
	private String resetPwdUrl = "/UserManagement/resetPwd.php";
	private String queryDevUrl = "/DevManagement/queryDev.php";
	private String addDevUrl = "/DevManagement/addDev.php";
	private String modifyDevUrl = "/DevManagement/modifyDev.php";
	private String deleteDevUrl = "/DevManagement/deleteDev.php";

	/**
	 * A null context leaves mContext unset; the httpClient check always passes here because the
	 * field starts null.
	 */
	private CloudServiceManager(Context context) {
		if (context != null) {
			mContext = context;
		}

		if (httpClient == null) {
			httpClient = new HttpClientHelper().getHttpClient();
		}

	}

	/**
	 * The context argument only matters on the first call; later calls return the existing
	 * instance and ignore it.
	 */
	public static synchronized CloudServiceManager getInstance(Context context) {
		if (cloudServiceManager == null) {
			cloudServiceManager = new CloudServiceManager(context);
		}
		return cloudServiceManager;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	private String mergeUrl(String url) {
		return new StringBuffer().append(server).append(url).toString();
	}

	// Posts the JSON request and returns the parsed reply, or null if the reply is not a 200 with a body
	private JSONObject connectService(JSONObject jobj, String strUrl)
			throws Exception {
		JSONObject retjobj = null;
		HttpResponse response;
		HttpPost post = new HttpPost(strUrl);
		// The whole JSON object is sent as the raw request body, encoded as UTF-8.
		StringEntity se = new StringEntity(jobj.toString(), "UTF-8");
		post.setEntity(se);
		Log.e(TAG,"connectService.......................");
		// Network and protocol errors thrown here propagate to the calling request method, which
		// catches them.
		response = httpClient.execute(post);
		Log.e(TAG,"**********************response=" + response);
		StatusLine statusLine = response.getStatusLine();
		if (statusLine != null) {
			final int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {// Successful 200
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String string = EntityUtils.toString(entity, "UTF-8");
					Log.e(TAG,"**********************rev length=" + string.length());
					retjobj = new JSONObject(string);
				}
			}
		}

		// Callers call getInt on this result directly, so a null return ends in a
		// NullPointerException in their try block and a null Bundle reaches the Handler.
		return retjobj;
	}

	public void registerAccout(String email, String psw) {
		JSONObject obj;
		int msgid, result;
		Bundle bundle = null;
		try {
			obj = new JSONObject();
			obj.put("msgid", 49153);
			obj.put("e_mail", email);
			// The password is hashed with AppUtil.md5 before sending; the plain text never goes
			// into the body.
			obj.put("password", AppUtil.md5(psw));
			obj = this.connectService(obj, mergeUrl(registerUrl));

			msgid = obj.getInt("msgid");

			// Any other reply msgid leaves bundle null, so the Handler gets message 1113 with no
			// data.
			if (msgid == 61441) {

				bundle = new Bundle();

				bundle.putInt("msgid", msgid);

				result = obj.getInt("result");
				bundle.putInt("result", result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success, mismatch and exception alike, so exactly one message per call is
			// attempted.
			this.returnRes(bundle, 1113);
		}
	}
	
	public void loginAccout(int logintype, String loginname, String psw) {
		JSONObject obj;
		int msgid, result;
		Bundle bundle = null;
		try {
			obj = new JSONObject();
			obj.put("msgid", 49154);
			obj.put("logintype", logintype);
			obj.put("loginname", loginname);
			obj.put("password", AppUtil.md5(psw));

			obj = this.connectService(obj, mergeUrl(loginUrl));

			msgid = obj.getInt("msgid");

			if (msgid == 61442) {
				bundle = new Bundle();

				bundle.putInt("msgid", msgid);

				result = obj.getInt("result");
				bundle.putInt("result", result);
				// If the reply lacks uuid, the exception comes after msgid and result were stored,
				// so the Handler still receives this partly filled Bundle.
				bundle.putString("uuid", obj.getString("uuid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.returnRes(bundle, 1114);
		}
	}
	

	public void resetPwd(String email) {
		JSONObject obj;
		int msgid, result;
		Bundle bundle = null;
		try {
			obj = new JSONObject();
			obj.put("msgid", 49161);
			obj.put("e_mail", email);
			obj = this.connectService(obj, mergeUrl(resetPwdUrl));

			msgid = obj.getInt("msgid");
			// Expected answer code for a reset request; a match yields message 1116 with an int
			// result.
			if (msgid == 61449) {

				bundle = new Bundle();

				bundle.putInt("msgid", msgid);

				result = obj.getInt("result");
				bundle.putInt("result", result);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.returnRes(bundle, 1116);
		}
	}

	public void findEmail(String devid) {
		JSONObject obj;
		int msgid;
		Bundle bundle = null;
		boolean result;
		try {
			obj = new JSONObject();
			obj.put("msgid", 49155);
			obj.put("devid", devid);

			obj = this.connectService(obj, mergeUrl(findEmailUrl));

			msgid = obj.getInt("msgid");
			if (msgid == 61443) {
				bundle = new Bundle();

				bundle.putInt("msgid", msgid);

				// Here result is read as a boolean, unlike the int results of the account calls,
				// and the reply's e_mail field is passed on under the key email.
				result = obj.getBoolean("result");
				bundle.putBoolean("result", result);

				bundle.putString("email", obj.getString("e_mail"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.returnRes(bundle, 1115);
		}
	}

	public void queryDev() {
		JSONObject obj;
		int msgid;
		Bundle bundle = null;
		try {
			obj = new JSONObject();
			// The body carries only the request msgid; no account identifier is added.
			obj.put("msgid", 49169);

			obj = this.connectService(obj, mergeUrl(queryDevUrl));

			msgid = obj.getInt("msgid");

			if (msgid == 61457) {
				bundle = new Bundle();

				bundle.putInt("msgid", msgid);

				bundle.putString("user", obj.getString("user"));

				JSONArray arrayDev = obj.getJSONArray("devinfo");

				EyeHomeDevice[] eyeHomeDevices = this
						.analyzeQueryCloudEyeHomeDevices(arrayDev);
				// An empty devinfo array is turned into a null array, so receivers must handle a
				// null value under this key.
				bundle.putSerializable("devinfo", eyeHomeDevices);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.returnRes(bundle, 1117);
		}
	}

	public void addDev(EyeHomeDevice[] eyeHomeDevices) {
		JSONObject obj;
		int msgid;
		Bundle bundle = null;
		try {
			obj = new JSONObject();
			obj.put("msgid", 49163);

			// Devices whose indexid is -1 are sent without that field.
			obj.put("devinfo", this.assemblyCloudEyeHomeDevices(eyeHomeDevices));

			obj = this.connectService(obj, mergeUrl(addDevUrl));

			msgid = obj.getInt("msgid");

			if (msgid == 61451) {
				bundle = new Bundle();

				bundle.putInt("msgid", msgid);

				// Each entry of addresult holds only a result value, which the analyze step stores
				// in the indexid field.
				JSONArray arrayDev = obj.getJSONArray("addresult");

				EyeHomeDevice[] eyeHomeDevices2 = this
						.analyzeAddCloudEyeHomeDevices(arrayDev);
				bundle.putSerializable("addresult", eyeHomeDevices2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.returnRes(bundle, 1118);
		}
	}

	public void ModifyDev(EyeHomeDevice eyeHomeDevice) {
		JSONObject obj;
		int msgid;
		Bundle bundle = null;
		try {
			obj = new JSONObject();
			obj.put("msgid", 49164);
			// Unlike assemblyCloudEyeHomeDevices, indexid is always sent here, even when it is -1.
			obj.put("indexid", eyeHomeDevice.getIndexid());
			obj.put("devid", eyeHomeDevice.getDdnsid());
			obj.put("devname", eyeHomeDevice.getDeviceName());
			obj.put("port", eyeHomeDevice.getDevicePort());
			obj.put("username", eyeHomeDevice.getUsrName());
			obj.put("password", eyeHomeDevice.getUsrPassword());

			obj = this.connectService(obj, mergeUrl(modifyDevUrl));

			msgid = obj.getInt("msgid");
			if (msgid == 61452) {
				bundle = new Bundle();

				bundle.putInt("msgid", msgid);
				// Read as a long, whereas the account calls read result as an int.
				bundle.putLong("result", obj.getLong("result"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.returnRes(bundle, 1119);
		}
	}

	public void deleteDev(EyeHomeDevice[] eyeHomeDevices) {
		JSONObject obj;
		int msgid;
		Bundle bundle = null;
		try {
			obj = new JSONObject();
			obj.put("msgid", 49165);

			// Uses the same device encoding as addDev, so the -1 indexid rule applies here too.
			obj.put("devinfo", this.assemblyCloudEyeHomeDevices(eyeHomeDevices));

			obj = this.connectService(obj, mergeUrl(deleteDevUrl));
			msgid = obj.getInt("msgid");
			if (msgid == 61453) {
				bundle = new Bundle();

				bundle.putInt("msgid", msgid);

				JSONArray arrayDev = obj.getJSONArray("delresult");

				EyeHomeDevice[] eyeHomeDevices2 = this
						.analyzeDelCloudEyeHomeDevices(arrayDev);
				bundle.putSerializable("delresult", eyeHomeDevices2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.returnRes(bundle, 1120);
		}
	}

	/**
	 * A null array makes the for-each throw NullPointerException; device passwords are sent as
	 * stored, without the md5 hashing used for account passwords.
	 */
	private JSONArray assemblyCloudEyeHomeDevices(EyeHomeDevice[] eyeHomeDevices)
			throws JSONException {

		JSONArray array = new JSONArray();
		JSONObject obj;
		for (EyeHomeDevice eyeHomeDevice : eyeHomeDevices) {
			obj = new JSONObject();

			long indexid = eyeHomeDevice.getIndexid();
			// -1 marks a device with no cloud index yet, so the key is omitted instead of sent as
			// -1.
			if (indexid != -1) {
				obj.put("indexid", indexid);
			}
			obj.put("devid", eyeHomeDevice.getDdnsid());
			obj.put("devname", eyeHomeDevice.getDeviceName());
			obj.put("port", eyeHomeDevice.getDevicePort());
			obj.put("username", eyeHomeDevice.getUsrName());
			obj.put("password", eyeHomeDevice.getUsrPassword());

			array.put(obj);
		}
		return array;
	}

	/**
	 * Returns null for a null or empty array; an element that is not a JSON object fails the cast,
	 * and the ClassCastException is caught by the calling request method.
	 */
	private EyeHomeDevice[] analyzeQueryCloudEyeHomeDevices(JSONArray array)
			throws JSONException {
		EyeHomeDevice[] eyeHomeDevices = null;
		if (array == null) {
			return null;
		}
		int size = array.length();
		if (size > 0) {
			eyeHomeDevices = new EyeHomeDevice[size];
			EyeHomeDevice eyeHomeDevice = null;
			JSONObject jsonObject;
			for (int i = 0; i < size; i++) {
				eyeHomeDevice = new EyeHomeDevice();
				jsonObject = (JSONObject) array.get(i);
				eyeHomeDevice.setIndexid(jsonObject.getLong("indexid"));
				eyeHomeDevice.setDdnsid(jsonObject.getString("devid"));
				eyeHomeDevice.setDeviceName(jsonObject.getString("devname"));
				eyeHomeDevice.setDevicePort(jsonObject.getInt("port"));
				eyeHomeDevice.setUsrName(jsonObject.getString("username"));

				String str = jsonObject.getString("password");
				// getString turns a JSON null into the text "null", so both a JSON null and that
				// literal text become an empty password.
				eyeHomeDevice.setUsrPassword((str.equals("null")) ? ""
						: str);
				eyeHomeDevices[i] = eyeHomeDevice;
			}

		}

		return eyeHomeDevices;
	}

	/**
	 * Only the indexid field of each returned device is set, taken from the entry's result; with
	 * an empty array the method returns null.
	 */
	private EyeHomeDevice[] analyzeAddCloudEyeHomeDevices(JSONArray array)
			throws JSONException {

		EyeHomeDevice[] eyeHomeDevices = null;
		if (array == null) {
			return null;
		}
		int size = array.length();
		if (size > 0) {
			eyeHomeDevices = new EyeHomeDevice[size];
			EyeHomeDevice eyeHomeDevice = null;
			JSONObject jsonObject;
			for (int i = 0; i < size; i++) {
				eyeHomeDevice = new EyeHomeDevice();
				jsonObject = (JSONObject) array.get(i);
				eyeHomeDevice.setIndexid(jsonObject.getLong("result"));
				eyeHomeDevices[i] = eyeHomeDevice;
			}
		}

		return eyeHomeDevices;
	}

	/**
	 * Same shape as the add parser: one device per delresult entry, holding only the result value
	 * in indexid.
	 */
	private EyeHomeDevice[] analyzeDelCloudEyeHomeDevices(JSONArray array)
			throws JSONException {
		EyeHomeDevice[] eyeHomeDevices = null;
		if (array == null) {
			return null;
		}
		int size = array.length();
		if (size > 0) {
			eyeHomeDevices = new EyeHomeDevice[size];
			EyeHomeDevice eyeHomeDevice = null;
			JSONObject jsonObject;

			for (int i = 0; i < size; i++) {
				eyeHomeDevice = new EyeHomeDevice();
				jsonObject = (JSONObject) array.get(i);
				eyeHomeDevice.setIndexid(jsonObject.getLong("result"));
				eyeHomeDevices[i] = eyeHomeDevice;
			}
		}

		return eyeHomeDevices;
	}

	/**
	 * mHandler must already be set or this throws inside the finally block; bd may be null, and
	 * msgid is one of the fixed codes 1113 to 1120.
	 */
	private void returnRes(Bundle bd, int msgid) {

		Message m = mHandler.obtainMessage();
		m.what = msgid;
		m.setData(bd);
		mHandler.sendMessage(m);
	}
}
