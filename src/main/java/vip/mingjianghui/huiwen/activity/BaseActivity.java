package vip.mingjianghui.huiwen.activity;

import org.kymjs.kjframe.KJActivity;

/**
 * 应用内页面的基类
 */
public class BaseActivity extends KJActivity {
}
