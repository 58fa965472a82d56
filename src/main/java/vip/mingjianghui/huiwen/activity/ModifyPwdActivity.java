/*
 * Changes the account password. The user enters the old and new passwords, each with an eye icon
 * that switches its field between masked and plain text. Save posts both passwords with the user
 * id and token from the "userInfo" preferences. initWidget shows the photo and nickname passed in
 * the launching intent and opens those preferences. widgetClick checks that both fields are filled
 * and calls modifyPwd, which sends the request through a fresh KJHttp client after clearing its
 * cache. A reply whose parsed data reports success shows a toast and closes the screen; otherwise
 * the server's message is shown.
 */
package vip.mingjianghui.huiwen.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

public class ModifyPwdActivity extends BaseActivity {
	@BindView(click=true, id = R.id.fanhui)
	ImageView fanhui;
	@BindView(id = R.id.headphoto)
	ImageView headphoto;
	@BindView(id = R.id.nickName)
	TextView nickName;
	@BindView(click=true,id = R.id.hidpwd1)
	ImageView hidpwd1;
	@BindView(click=true,id = R.id.hidpwd2)
	ImageView hidpwd2;
	@BindView(id = R.id.oldpwd_editText)
	EditText oldpwd_editText;
	@BindView(id = R.id.newpwd_editText)
	EditText newpwd_editText;

	@BindView(click=true,id = R.id.saveTextView)
	TextView saveTextView;
	private SharedPreferences share;

	/**
	 * Per-field toggle state for the old and new password eye icons; each click on an icon flips
	 * its own flag.
	 */
	private Boolean showPassword = false;
	private Boolean showPassword2 = false;

	@Override
	public void setRootView() {
		// Must come before setContentView at the end of this method, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// 强制竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.modify_pwd);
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
			// Read at click time, defaulting to "0" when nothing is stored.
			String session_key= share.getString("sessionkey", "0");
			String userId= share.getString("userId", "0");
			// The old password is checked first, so with both fields empty only the old-password
			// prompt appears; the values actually sent are trimmed.
			if(oldpwd_editText.getText().toString().equals("")){
				ViewInject.toast(getResources().getString(R.string.please_input_oldpwd));
			}else if(newpwd_editText.getText().toString().equals("")){
				ViewInject.toast(getResources().getString(R.string.please_input_newpwd));
			}
			else{
				modifyPwd(oldpwd_editText.getText().toString().trim(),newpwd_editText.getText().toString().trim(),session_key,userId);
			}
			
			break;
		case R.id.hidpwd1:
			// The branch is picked by the flag's value before it flips. When the flag is true, the
			// text becomes readable and the flag is set false; when it is false, the text is
			// masked and the flag is set true. Starting from false, the first click masks the
			// field.
			if (showPassword) {
				showPassword = showPassword ? false : true;
				oldpwd_editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				// Changing the transformation method can move the cursor, so it is put back after
				// the last character.
				oldpwd_editText.setSelection(oldpwd_editText.getText().toString().length());
			} else {
				showPassword = showPassword ? false : true;
				oldpwd_editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				oldpwd_editText.setSelection(oldpwd_editText.getText().toString().length());
			}
			break;
		case R.id.hidpwd2:
			// Same toggle as above, applied to the new password field with its own flag.
			if (showPassword2) {
				showPassword2 = showPassword2 ? false : true;
				newpwd_editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				newpwd_editText.setSelection(newpwd_editText.getText().toString().length());
			} else {
				showPassword2 = showPassword2 ? false : true;
				newpwd_editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				newpwd_editText.setSelection(newpwd_editText.getText().toString().length());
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
		hidpwd1.setOnClickListener(this);
		hidpwd2.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(
				this.getIntent().getExtras().getString("photoUrl"), headphoto);
		nickName.setText(this.getIntent().getExtras().getString("nickName"));
	}
	/**
	 * Arguments arrive as old password, new password, session key, user id, matching the call in
	 * widgetClick; the key and user id are in the reverse order from the other modify screens.
	 */
	private void modifyPwd(final String oldPwd, final  String newPwd, final String sessionkey, final String userId){
		HttpConfig logconfig = new HttpConfig();
		KJHttp kjh = new KJHttp(logconfig);
		 // Clears the client's cache before posting; unlike the nickname and parent-number
		 // screens, no cacheTime is set on the config here.
		 kjh.cleanCache();
		HttpParams params = new HttpParams();
		params.put("userid", userId);
		params.put("password", oldPwd);
		params.put("newPassword", newPwd);
		params.put("token", sessionkey);
		kjh.post("https://app-server.example/app/user/updatePassword",
				params, new HttpCallBack() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							Gson gson = new Gson();
							// A reply without a data object makes getData() null; that exception,
							// like a parse failure, is caught below and leaves the screen open
							// without a toast.
							RegisterRetData regr = gson.fromJson(data, RegisterRetData.class);
							if(!regr.getData().isSuccess()){
								ViewInject.toast(regr.getData().getMsg());
							}else{
									
								ViewInject.toast("修改密码成功");
								ModifyPwdActivity.this.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						// Network failures are left to the library's default handling; nothing is
						// shown here and the screen stays open.
						super.onFailure(errorNo, strMsg);
					}
				});
	}


}
