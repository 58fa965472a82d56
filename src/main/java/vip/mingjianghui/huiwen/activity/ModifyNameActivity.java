/*
 * Lets the signed-in user change their nickname. The screen shows the photo and nickname passed in
 * the launching intent. The save button posts the edited name together with the user id and token
 * from the "userInfo" preferences. initWidget fills the views and opens those preferences, and
 * widgetClick reads them on save. When the parsed reply reports success, modifyNickName shows a
 * toast and closes the screen; otherwise it toasts the server's message.
 */
package vip.mingjianghui.huiwen.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

import vip.mingjianghui.huiwen.R;
import vip.mingjianghui.huiwen.bean.RegisterRetData;

public class ModifyNameActivity extends BaseActivity {
	@BindView(click=true, id = R.id.fanhui)
	ImageView fanhui;
	@BindView(id = R.id.headphoto)
	ImageView headphoto;
	@BindView(id = R.id.nickName)
	TextView nickName;
	@BindView(id = R.id.nickname_editText)
	EditText nickname_editText;
	@BindView(click=true,id = R.id.saveTextView)
	TextView saveTextView;
	/**
	 * Opened in initWidget on the "userInfo" file; widgetClick reads the session key and user id
	 * from it each time save is pressed.
	 */
	private SharedPreferences share;

	@Override
	public void setRootView() {
		// Window features must be requested before setContentView at the end of this method, or
		// Android throws; the translucent status and navigation flags let the layout draw behind
		// the system bars.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// 强制竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.modify_name);
	}

	@Override
	public void widgetClick(View v) {
		/*
		 * 处理事件 通过R文件的ID匹配相关控件，并编写相应的事件处理。
		 */
		switch (v.getId()) {
		case R.id.fanhui:
			this.finish();
			break;
		case R.id.saveTextView:
			// Missing keys fall back to "0", so if nothing was stored the request still goes out
			// with "0" as user id and token.
			String session_key= share.getString("sessionkey", "0");
			String userId= share.getString("userId", "0");
			// Only a completely empty field is rejected; text made only of spaces is sent as
			// typed.
			if(nickname_editText.getText().toString().equals("")){
				ViewInject.toast("昵称修改为空");
			}else{
				modifyNickName(nickname_editText.getText().toString(),userId,session_key);
			}
			
			break;
		default:
			break;
		}
		super.widgetClick(v);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		share = getSharedPreferences("userInfo", MODE_PRIVATE);
		saveTextView.setOnClickListener(this);
		fanhui.setOnClickListener(this);
		saveTextView.setOnClickListener(this);
		// getExtras() is read without a null check, so the launching intent must carry a bundle;
		// "photoUrl" fills the header image and "nickName" fills both the label and the edit
		// field.
		ImageLoader.getInstance().displayImage(
				this.getIntent().getExtras().getString("photoUrl"), headphoto);
		nickName.setText(this.getIntent().getExtras().getString("nickName"));
		nickname_editText.setText(this.getIntent().getExtras().getString("nickName"));
	}
	private void modifyNickName(final String nickname, final  String userId, final  String sessionkey){
		HttpConfig logconfig = new HttpConfig();
		// Sets cacheTime to 20 * 1000 = 20000 on the config for this one-off KJHttp client.
		logconfig.cacheTime = 20 * 1000;
		KJHttp kjh = new KJHttp(logconfig);
		HttpParams params = new HttpParams();
		params.put("userid", userId);
		params.put("name", nickname);
		params.put("token", sessionkey);
		kjh.post("https://app-server.example/app/account/updateUsername",
				params, new HttpCallBack() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							Gson gson = new Gson();
							// A reply without a data object leaves getData() null; the resulting
							// exception, like any parse error, is caught below, so the screen
							// stays open with no toast.
							RegisterRetData regr = gson.fromJson(data, RegisterRetData.class);
							if(!regr.getData().isSuccess()){
								ViewInject.toast(regr.getData().getMsg());
							}else{
									
								ViewInject.toast("修改昵称成功");
								ModifyNameActivity.this.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						// Network failures get only the library's default handling; this screen
						// shows nothing and stays open.
						super.onFailure(errorNo, strMsg);
					}
				});
	}


}
