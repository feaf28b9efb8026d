/*
 * Settings screen of the merchant app: each row opens a password screen, clears the on-disk cache,
 * or starts an update check. The update check is asynchronous: getVersion issues a request tagged
 * GET_VERSION_TAG, the reply comes back through handleMsg, and parseVersionInfo compares the
 * server version with the version field and either shows a toast or opens the download dialog. The
 * download URL is kept in the path field between parsing and the dialog's confirm click.
 */
package com.renmevo.merchant.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.toolbox.DiskBasedCache;
import com.renmevo.merchant.R;
import com.renmevo.merchant.tools.ApkDownLoad;
import com.renmevo.merchant.tools.JsonTools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAty extends BaseAty {
	private LinearLayout change_withdraw;
	private LinearLayout forget_withdraw;
	private LinearLayout change_account_pass;
	private LinearLayout check_update;
	private LinearLayout delete_rubbish;
	/**
	 * Compared by exact string equality with the server's "ver" field, so any difference, newer or
	 * older, counts as an update and opens the dialog.
	 */
	public String version = "2.2.1";
	/**
	 * Full download URL, set by parseVersionInfo before showUpdateDialog runs; the confirm button
	 * reads it only when clicked, so it must already be set.
	 */
	public String path;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.aty_setting);
		initView();
	}

	private void initView() {
		change_withdraw = (LinearLayout) findViewById(R.id.change_withdraw);
		forget_withdraw = (LinearLayout) findViewById(R.id.forget_withdraw);
		change_account_pass = (LinearLayout) findViewById(R.id.change_account_pass);
		check_update = (LinearLayout) findViewById(R.id.check_update);
		delete_rubbish = (LinearLayout) findViewById(R.id.delete_rubbish);

		mIvTitleRight.setVisibility(View.GONE);
		setTitleText(R.string.settings);

		// Every registered view goes to the same onClick, which dispatches on the view id.
		setOnclick(change_withdraw, forget_withdraw, change_account_pass,
				check_update, delete_rubbish, mIvTitleLeft);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.change_withdraw:
			Intent intent1 = new Intent(this, ChangePasswordAty.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task, the
			// activities above it are closed instead of a second copy being stacked.
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			break;
		case R.id.forget_withdraw:
			Intent intent2 = new Intent(this, ForgetPasswordAty.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			break;
		case R.id.change_account_pass:
			Intent intent3 = new Intent(this, ChangeAccountPasswordAty.class);
			intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent3);
			break;
		case R.id.check_update:
			getVersion();
			break;
		case R.id.delete_rubbish:
			// 清空缓存目录: Volley的缓存文件在cache/volley下, 先清它, 再清目录中的其余文件
			new DiskBasedCache(new File(getCacheDir(), "volley")).clear();
			new DiskBasedCache(getCacheDir()).clear();
			Toast toast = Toast.makeText(getApplicationContext(), "缓存已清理", Toast.LENGTH_SHORT);
			toast.show();
			break;
		default:
			break;
		}
	}

	/*
	 * 检查版本更新
	 */
	private void getVersion() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app", "JieMiShopper");
		requestData(GET_VERSION_TAG, 0, "https://api.merchant.example/support/android", params);
	}

	@Override
	public void handleMsg(Message msg) {
		// The reply body arrives under the "json" key, and msg.what carries the tag that was given
		// to requestData, which picks the parser.
		String json = msg.getData().getString("json");
		switch (msg.what) {
		case GET_VERSION_TAG:
			Log.d("asker", "version:" + json);
			parseVersionInfo(json);
			break;

		default:
			break;
		}
	}

	private void parseVersionInfo(String json) {
		try {
			// The reply is parsed only when JsonTools.stateJson returns true; otherwise the method
			// ends with no toast and no dialog.
			if (JsonTools.stateJson(json, this)) {
				JSONObject obj = new JSONObject(json);
				String ver = obj.getString("ver");
				// The relative "download" value is appended to the fixed base URL and stored in
				// path for the dialog's confirm button.
				path = "https://api.merchant.example/" + obj.getString("download");
				if (version.equals(ver)) {
					Toast toast = Toast.makeText(getApplicationContext(), "已是最新版本",
							Toast.LENGTH_SHORT);
					toast.show();
				} else {
					showUpdateDialog();
				}
			}
		} catch (JSONException e) {
			// A missing "ver" or "download" key throws JSONException, so the check ends after the
			// stack trace with nothing shown.
			e.printStackTrace();
		}
	}
	/*
	 * 发现新版本后提示对话框
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.update_dialog, null);
		Button sure = (Button) view.findViewById(R.id.sure);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		builder.setView(view);
		// The dialog is created before the listeners are attached so that both buttons can dismiss
		// this same instance, which is why it is final.
		final AlertDialog alertDialog = builder.create();
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Toast.makeText(getBaseContext(), "正在下载", Toast.LENGTH_SHORT).show();
				 // Starts the ApkDownLoad task with the application context, the stored path and
				 // the two texts it shows.
				 new ApkDownLoad(getApplicationContext(), path, "正在下载", "正在下载街觅掌柜").execute();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
