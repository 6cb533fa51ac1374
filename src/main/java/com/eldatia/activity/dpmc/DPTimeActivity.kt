package com.eldatia.activity.dpmc

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

/**
 * Session length picker for the pulse device. Extra "type" is the mode: mode 1 picks minutes,
 * the others seconds. Returns "type" (1 = minutes, 2 = seconds) and the value as "hour".
 */
class DPTimeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = if (intent.getIntExtra("type", 1) == 1) 1 else 2
        val picker = NumberPicker(this).apply {
            minValue = 1
            maxValue = 60
            value = if (type == 1) 20 else 10
        }
        val unit = TextView(this).apply { text = if (type == 1) "分钟" else "秒" }
        val ok = Button(this).apply {
            text = "确定"
            setOnClickListener {
                setResult(RESULT_OK, Intent().putExtra("type", type).putExtra("hour", picker.value))
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(picker)
            addView(unit)
            addView(ok)
        })
    }
}
