// Stand-in for the PDF reader library (not served by any registry): shows the document's URL.
package com.example.pdfreadertest;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView url = new TextView(this);
        url.setText(getIntent().getExtras().getString("pdfurl"));
        setContentView(url);
    }
}
