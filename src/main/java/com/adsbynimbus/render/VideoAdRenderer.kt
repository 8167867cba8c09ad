/*
 * Extension properties give a NimbusAdView its Nimbus logo and a thin progress bar, each found by
 * resource id first and built and attached to the ad view only when that lookup finds nothing.
 */
package com.adsbynimbus.render

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

/**
 * The fallback logo is a 54 by 16 dp image pinned to the bottom start corner.
 */
internal val NimbusAdView.logo: ImageView
    get() = findViewById<ImageView>(R.id.nimbus_logo) ?: ImageView(context).apply {
        setImageResource(R.drawable.ic_nimbus_logo)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        adjustViewBounds = true
        setPadding(16.px, 0, 0, 8.px)
        bringToFront()
        addView(this, FrameLayout.LayoutParams(54.px, 16.px, Gravity.BOTTOM or Gravity.START))
    }

/**
 * The fallback bar is horizontal and determinate on a 0 to 100 scale, starts hidden, and runs 3 dp
 * tall across the bottom.
 */
internal val NimbusAdView.progressBar: ProgressBar
    get() = findViewById<ProgressBar>(R.id.nimbus_progress) ?: ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
        max = 100
        isIndeterminate = false
        visibility = View.GONE
        progressTintList = ColorStateList.valueOf(Color.parseColor("#039C9E"))
        addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3.px, Gravity.BOTTOM))
    }
