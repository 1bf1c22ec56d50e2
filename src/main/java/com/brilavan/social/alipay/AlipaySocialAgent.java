/*
 * Provides an Alipay login agent for the social framework. login asks the app's server for a
 * signed auth info string, hands it to the Alipay SDK's AuthTask, and pulls the user_id out of the
 * returned result. That id is kept in userId, and updateUserInfo later returns it, so
 * updateUserInfo only carries real data after a successful login. Sharing, logout and invite
 * requests are no-ops, and support depends on an installed app handling the alipays scheme.
 */
package com.brilavan.social.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.alipay.sdk.app.AuthTask;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.social.BaseSocialAgent;
import com.brilavan.social.SocialResult;
import com.brilavan.social.SocialResultCallback;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class AlipaySocialAgent extends BaseSocialAgent {
	/**
	 * Stays empty until a login succeeds; each successful login overwrites it, and logout never
	 * clears it.
	 */
	private String userId = "";

	@Override
	public void askPeopleForSomething(int type, String[] people, String title, String content, final SocialResultCallback callback) {

	}

	@Override
	public SocialResult getLoginResult() {
		return null;
	}

	@Override
	public int getType() {
		return 8;
	}

	@Override
	public SocialResult getUserInfo() {
		return null;
	}


	@Override
	public void init(Context context, Runnable onInitFinish) {
		super.init(context, onInitFinish);
		// Nothing here needs async setup, so the finish callback runs synchronously before init
		// returns.
		onInitFinish.run();
	}

	public boolean isAliPayInstalled(Context context) {
		// Asks the package manager whether any activity resolves a VIEW intent for the alipays
		// scheme; a null component means no handler is installed.
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}
	
	@Override
	public boolean isInited() {
		return true;
	}

	@Override
	public boolean isLogined() {
		return false;
	}

	@Override
	public boolean isSupport() {
		return isAliPayInstalled(CoreManager.getInstance().getContext());
	}

	@Override
	public void login(final SocialResultCallback callback) {
		Log.i("AlipaySocialAgent", "login -----------------  ");
		// doInBackground runs the network and SDK work on a cached thread pool created anew for
		// each call, while onPreExecute and onPostExecute show and dismiss the progress dialog on
		// the UI thread.
		new AsyncTask<Void, Void, Map<String, String>>() {
			ProgressDialog progressDialog = null;

			@Override
			protected Map<String, String> doInBackground(Void... params) {
				// Builds the appid, pid and timestamp map, signs it with MD5.map2sign, then
				// Base64-encodes its JSON form to use as the request payload.
				String srcUrl = Utils.getHostUrl("p", "/redpack/aliLogin");
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("appid", Utils.get_appid());
				param.put("pid", Utils.get_prjid());
				param.put("timestamp", String.valueOf(System.currentTimeMillis()));
				MD5.map2sign(param);
				String request = Base64Util.encode(MD5.map2jsonstr(param));

				String info = "";
				try {
					// The same encoded payload is sent both as the value query parameter and as
					// the request body.
					String fullUrl = srcUrl + "?value=" + request;
					Log.i("AlipaySocialAgent", "url = " + fullUrl);
					URL realUrl = new URL(fullUrl);
					URLConnection connection = realUrl.openConnection();
					connection.setRequestProperty("accept", "*/*");
					connection.setRequestProperty("connection", "Keep-Alive");
					connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
					connection.setRequestProperty("Content-Type", "application/octet-stream");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
						out.write(request.getBytes());
						out.flush();
					}

					try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
						String line = "";
						while ((line = in.readLine()) != null) {
							info += line;
						}
					}
					Log.i("AlipaySocialAgent", "info = " + info);
				} catch (Exception e) {
					Log.i("AlipaySocialAgent", "异常," + e.getMessage());
					e.printStackTrace();
				}
				// Any network failure leaves info empty, so the task returns null and
				// onPostExecute reports a default SocialResult without calling the SDK.
				if (info == null || info.length() == 0)
					return null;
				AuthTask authTask = new AuthTask(CoreManager.getInstance().getActivity());
				// authV2 waits for the Alipay flow to finish, so it runs here on the worker
				// thread; the true argument lets the SDK show its own loading UI.
				Map<String, String> result = authTask.authV2(info, true);
				Log.i("AlipaySocialAgent", "result = " + result.toString());
				return result;
			}
			
			@Override
			protected void onPostExecute(Map<String, String> result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (result == null) {
					callback.onResult(new SocialResult());
				} else {
					SocialResult rlt = new SocialResult();
					String resultStatus = result.get("resultStatus");
					String authCode = result.get("result");
					Log.i("AlipaySocialAgent", "result = " + authCode.toString());
					// Success needs resultStatus 9000 and a user_id pair in the result string.
					// Otherwise rlt keeps its defaults, and the callback is still called.
					if ("9000".equals(resultStatus) && authCode.contains("&user_id=")) {
						// Example: for result "success=true&user_id=2088&auth_code=abc", the text
						// after "&user_id=" is "2088&auth_code=abc", and splitting on & leaves
						// "2088". If user_id comes last, the split returns the whole tail.
						userId = authCode.substring(authCode.indexOf("&user_id=") + "&user_id=".length());
						userId = userId.split("&")[0]; // user_id 也可能是最后一项
						rlt.setRetCode(1);
						rlt.setReason("登录成功");
					}
					Log.i("AlipaySocialAgent", "userId = " + userId);
					callback.onResult(rlt);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				String language = Locale.getDefault().getLanguage();
				// Only a zh default locale gets the Chinese dialog text; every other language gets
				// English.
				boolean  cn = language.equalsIgnoreCase("zh");
				if (cn) {
					progressDialog = ProgressDialog.show(CoreManager.getInstance().getContext(), "提示", "正在登录...");
				} else {
					progressDialog = ProgressDialog.show(CoreManager.getInstance().getContext(), "Tips", "logining...");
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	public void logout() {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void share(HashMap<String, String> share, final SocialResultCallback callback) {

	}

	@Override
	public void updateUserInfo(final SocialResultCallback callback) {
		AlipayUserInfo rlt = new AlipayUserInfo();
		// The Alipay user id serves as both openid and access token, and nickname is always empty.
		rlt.openId = userId;
		rlt.accessToken = userId;
		rlt.nickname = "";
		callback.onResult(rlt);
	}

	@Override
	public void updateUserInfo(SocialResultCallback callback, int type) {
	}


	/**
	 * Adds the Alipay identity to the base map under the openid, nickname and accesstoken keys.
	 */
	class AlipayUserInfo extends SocialResult {
		private String openId;
		private String nickname;
		private String accessToken;
		@Override
		public void getHashMap(HashMap<String, String> map) {
			super.getHashMap(map);
			map.put("openid", openId);
			map.put("nickname", nickname);
			map.put("accesstoken", accessToken);
		}
	}
}
