/*
 * Shows invoice HTML taken from the launching Intent, where it arrives in an Extras parcelable
 * keyed by that class's name. The markup is loaded straight into a WebView with JavaScript
 * enabled. Leaving by the back row or the back key sets RESULT_OK and exits through Transition.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.model.Extras;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class InvoiceWebView extends BaseActivity implements View.OnClickListener {

    private final int iBack = R.id.rlBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_completed_web_view);
        WebView webViewInvoice = (WebView) findViewById(R.id.webViewInvoice);
        webViewInvoice.getSettings().setJavaScriptEnabled(true);
        Extras extras = getIntent().getExtras().getParcelable(Extras.class.getName());
        // With a null base URL and a null history URL, the string is rendered directly as UTF-8
        // HTML and no page is fetched.
        webViewInvoice.loadDataWithBaseURL(null, extras.getInvoice_html(), "text/html", "utf-8", null);
        Utils.setOnClickListener(this, findViewById(R.id.rlBack));
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.view_invoice));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case iBack:
                performBackAction();
                break;
        }
    }

    private void performBackAction() {
        setResult(RESULT_OK);
        Transition.exit(this);
    }


    @Override
    public void onBackPressed() {
        performBackAction();
    }

}
