/*
 * Checks that both fields are filled, then posts the name and password to the login endpoint. On a
 * reply whose success code is 0, it stores the token, user id, name and login time in the userInfo
 * preferences and closes. Other screens read sessionkey and userId from these preferences, so the
 * key names here must match theirs. A refusal shows the server's msg, a transport failure shows
 * the library's error text, and a reply that is not the expected JSON is only logged.
 */
package vip.mingjianghui.huiwen.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

import vip.mingjianghui.huiwen.R;

/**
 * 登录，成功后把登录信息存入userInfo并返回
 */
public class LoginActivity extends BaseActivity {
    @BindView(id = R.id.username_editText)
    EditText username_editText;
    @BindView(id = R.id.password_editText)
    EditText password_editText;
    @BindView(click = true, id = R.id.loginTextView)
    TextView loginTextView;

    @Override
    public void setRootView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.loginTextView:
                // Only the name is trimmed; a password made of spaces counts as filled and is sent
                // as typed.
                String username = username_editText.getText().toString().trim();
                String password = password_editText.getText().toString();
                if (username.equals("") || password.equals("")) {
                    ViewInject.toast("请输入用户名和密码");
                } else {
                    login(username, password);
                }
                break;
        }
    }

    private void login(String username, String password) {
        KJHttp kjh = new KJHttp(new HttpConfig());
        HttpParams params = new HttpParams();
        params.put("username", username);
        params.put("password", password);
        kjh.post("https://app-server.example/app/user/login", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject json = new JSONObject(t);
                    // Here 0 means success; any other code, such as a wrong password, shows the
                    // server's text and keeps the screen open.
                    if (json.getInt("success") != 0) {
                        ViewInject.toast(json.getString("msg"));
                    } else {
                        JSONObject data = json.getJSONObject("data");
                        SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
                        editor.putString("sessionkey", data.getString("token"));
                        editor.putString("userId", data.getString("userid"));
                        editor.putString("username", data.getString("username"));
                        // Stored as the decimal string of epoch milliseconds, so readers must
                        // parse it back with Long.valueOf.
                        editor.putString("sessionTime", String.valueOf(System.currentTimeMillis()));
                        // commit writes synchronously, so the session is saved before finish hands
                        // control back to the previous screen.
                        editor.commit();
                        ViewInject.toast("登录成功");
                        finish();
                    }
                } catch (Exception e) {
                    // A malformed reply or a missing field ends here without any toast, and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The library's failure text is shown after a fixed prefix.
                ViewInject.toast("登录失败：" + strMsg);
            }
        });
    }
}
