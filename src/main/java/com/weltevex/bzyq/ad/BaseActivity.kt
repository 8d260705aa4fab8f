/*
 * Sets the subclass's layout before calling init, so init can find views, and on each resume lets
 * PermissionHelper run a request left pending. It also wraps a loading dialog, banner and
 * interstitial ads, and an overridable back-press hook.
 */
package com.weltevex.bzyq.ad

import android.app.*
import android.os.Bundle
import android.view.ViewGroup
import ads.Ads
import com.weltevex.bzyq.util.PermissionHelper

abstract class BaseActivity : Activity() {
    private var loading: Dialog? = null

    abstract fun getContentViewId(): Int

    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        init()
    }

    override fun onResume() {
        super.onResume()
        PermissionHelper.onResume()
    }

    fun showLoading(message: String) {
        // Indeterminate and not cancelable, so only hideLoading closes it.
        loading = ProgressDialog.show(this, null, message, true, false)
    }

    fun hideLoading() = loading?.dismiss()

    fun showBannerAd(bannerView: ViewGroup, bannerView2: ViewGroup) = listOf(bannerView, bannerView2).forEach(Ads::banner)

    fun showAd() = Ads.interstitial { onAdClosed() }

    open fun onAdClosed() {}

    override fun onBackPressed() = doOnBackPressed()

    open fun doOnBackPressed() = super.onBackPressed()
}
