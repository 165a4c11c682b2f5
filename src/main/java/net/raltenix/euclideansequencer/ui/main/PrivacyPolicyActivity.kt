/*
 * Inflates the policy layout, wraps its primary and secondary views in a WebViewBinding and loads
 * the bundled policy page into the primary one.
 */
package net.raltenix.euclideansequencer.ui.main

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.binding.WebViewBinding
import net.raltenix.euclideansequencer.R

/**
 * Shows the privacy policy page shipped in the app's assets.
 */
class PrivacyPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        val binding = WebViewBinding(findViewById<WebView>(R.id.policy), findViewById(R.id.policy_secondary))
        binding.primaryWebView.loadUrl("file:///android_asset/privacy_policy.html")
    }
}
