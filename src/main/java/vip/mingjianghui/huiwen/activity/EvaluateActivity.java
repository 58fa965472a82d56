/*
 * Lets the user rate a lesson with stars and text, then posts both with the stored login token and
 * user id to the evaluation endpoint. On a successful reply it toasts the server message,
 * broadcasts a list-change intent and closes. The lesson id comes from the leId extra of the
 * starting intent, so that extra must be present. The submit view is bound with click=true so that
 * its taps reach widgetClick.
 */
package vip.mingjianghui.huiwen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

import vip.mingjianghui.huiwen.R;
import vip.mingjianghui.huiwen.bean.RegisterRetData;

/**
 * 课程评价：提交星级和内容，成功后广播评价列表变更
 */
public class EvaluateActivity extends BaseActivity {
    @BindView(id = R.id.evaluate_ratingBar)
    RatingBar evaluate_ratingBar;
    @BindView(id = R.id.evaluate_editText)
    EditText evaluate_editText;
    @BindView(click = true, id = R.id.submitTextView)
    TextView submitTextView;

    @Override
    public void setRootView() {
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.evaluate);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.submitTextView:
                // The rating is cut to an int, so 3.5 stars is sent as 3.
                submit((int) evaluate_ratingBar.getRating(), evaluate_editText.getText().toString());
                break;
        }
    }

    private void submit(int star, String content) {
        SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
        KJHttp kjh = new KJHttp(new HttpConfig());
        HttpParams params = new HttpParams();
        // When no login was stored, the string "0" is sent for both the token and the user id.
        params.put("token", settings.getString("sessionkey", "0"));
        params.put("userid", settings.getString("userId", "0"));
        params.put("leId", getIntent().getExtras().getString("leId"));
        params.put("star", star);
        params.put("content", content);
        kjh.post("https://lessons.example/app/lesson/addEvalution", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                RegisterRetData ret = new Gson().fromJson(t, RegisterRetData.class);
                // The server's message is toasted whether or not the evaluation was accepted; only
                // a true success broadcasts and finishes the screen.
                ViewInject.toast(ret.getData().getMsg());
                if (ret.getData().isSuccess()) {
                    // Receivers registered for this action get what=1 and can reload the
                    // evaluation list; the action string must match theirs exactly.
                    sendBroadcast(new Intent("com.electric.evaluationlist.change").putExtra("what", 1));
                    finish();
                }
            }
        });
    }
}
