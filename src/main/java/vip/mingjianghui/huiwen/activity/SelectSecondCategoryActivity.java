/*
 * Shows the second-level course categories for a knowledge id passed in the launching intent, and
 * reports the user's choice by broadcast. initWidget reads the "id" extra and, if it is non-empty,
 * posts it with the stored session key. A successful JSON array response becomes
 * ThreeLevelClassificationData items shown through SecondCategoryAdapter, which is handed
 * mHandler. A message with what 1 carrying an item makes the handler broadcast that item's name
 * and id, then close the screen; the back image also closes it.
 */
package vip.mingjianghui.huiwen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

import vip.mingjianghui.huiwen.R;
import vip.mingjianghui.huiwen.adapter.SecondCategoryAdapter;
import vip.mingjianghui.huiwen.bean.ThreeLevelClassificationData;

/**
 * 选择二级分类课程
 */

public class SelectSecondCategoryActivity extends BaseActivity {
	@BindView(id = R.id.secondcategory_list)
	ListView secondcategory_list;
	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;
	List<ThreeLevelClassificationData> msgData;
	SecondCategoryAdapter secondCategoryAdapter;

	@Override
	public void setRootView() {
		// Window features must be requested before setContentView at the end of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The translucent status flag is only applied on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		this.setContentView(R.layout.second_category);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		fanhui.setOnClickListener(this);
		// An empty id skips the request, so the list stays empty.
		if (!this.getIntent().getExtras().getString("id").equals("")) {
			requestSecondCategoryCourse(this.getIntent().getExtras().getString("id"));
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			case R.id.fanhui:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Built during construction on the main thread, so messages from the adapter are handled on
	 * the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					ThreeLevelClassificationData data = (ThreeLevelClassificationData) msg.obj;
					// Sends what 2 plus the chosen name and id, then finishes so the user returns
					// to the previous screen.
					SelectSecondCategoryActivity.this.sendBroadcast(new Intent("com.electric.fcategory.change").putExtra("what", 2).putExtra("category_content", data.getKnowledgeName()).putExtra("id", data.getId())); // 发送更改所选版块名称的广播
					finish();
					break;
			}
		}
	};

	// 网络请求获取二级分类课程
	public void requestSecondCategoryCourse(String id) {
		HttpConfig config = new HttpConfig();
		final KJHttp kjh = new KJHttp(config);
		// Clears cached responses first so the category list comes from the server.
		kjh.cleanCache();
		HttpParams params = new HttpParams();
		SharedPreferences sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		// "0" is sent as the token when no session key has been stored.
		String session_key = sp.getString("sessionkey", "0");
		params.put("token", session_key);
		params.put("knowledgeId", id);
		kjh.post("https://api.example/app/lesson/doFindLessonCategory", params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				// The response must be a top-level JSON array; any other shape makes
				// getAsJsonArray throw.
				JsonArray jsonArray = parser.parse(t).getAsJsonArray();
				ArrayList<ThreeLevelClassificationData> msgData = new ArrayList<ThreeLevelClassificationData>();
				// An empty array leaves no adapter set, so nothing is listed.
				if (jsonArray.size() > 0) {
					for (JsonElement obj : jsonArray) {
						ThreeLevelClassificationData data = gson.fromJson(obj, ThreeLevelClassificationData.class);
						msgData.add(data);
					}
					secondCategoryAdapter = new SecondCategoryAdapter(SelectSecondCategoryActivity.this, msgData);
					secondcategory_list.setAdapter(secondCategoryAdapter);
					// Gives the adapter the handler so a selection can reach handleMessage.
					secondCategoryAdapter.setmHandler(mHandler);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// Failures only reach the base callback; the list stays empty.
				super.onFailure(errorNo, strMsg);
			}
		});
	}

}
