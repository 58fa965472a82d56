// Stand-in for the KJFrame library (not served by any registry): the activity base of its screens.
package org.kymjs.kjframe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

import org.kymjs.kjframe.ui.BindView;

/**
 * onCreate calls setRootView(), binds every @BindView field by its id (click=true sets this
 * activity as the view's click listener), then calls initWidget(). Clicks go to widgetClick().
 */
public class KJActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootView();
        for (Class<?> c = getClass(); c != KJActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                View view = findViewById(bind.id());
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (bind.click()) {
                    view.setOnClickListener(this);
                }
            }
        }
        initWidget();
    }

    public void setRootView() {
    }

    public void initWidget() {
    }

    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }
}
