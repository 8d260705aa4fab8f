// Stand-in for the ad network.
package ads

import android.view.ViewGroup
import android.widget.TextView

object Ads {
    fun banner(container: ViewGroup) = container.addView(TextView(container.context).apply {
        text = "AD"
        setBackgroundColor(0xFFCCCCCC.toInt())
    })

    fun interstitial(onClosed: () -> Unit) = onClosed()
}
