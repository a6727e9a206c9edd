package com.mitenor.palm_detection.utils

import android.widget.ImageButton
import androidx.annotation.DrawableRes

/**
 * Turns the button by the angle, shows the icon for the state it leaves and hands the new state
 * (the opposite of isActive) to the action.
 */
fun ImageButton.toggleButton(
    isActive: Boolean,
    rotation: Float,
    @DrawableRes onIcon: Int,
    @DrawableRes offIcon: Int,
    action: (Boolean) -> Unit
) {
    animate().rotationY(if (isActive) 0f else rotation).duration = 200
    setImageResource(if (isActive) onIcon else offIcon)
    action(!isActive)
}
