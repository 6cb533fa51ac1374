/*
 * Drives a low-frequency pulse device over Bluetooth from a fragment screen: the user picks one of
 * three modes, a power level from 1 to 12 and a duration, then starts a session that sends mode,
 * power, time and start commands through the shared BleManager2 instance and runs a matching
 * on-screen countdown. The start button's label doubles as the session state, so handlers check
 * whether it contains 开 (idle) or 结 (running). Mode and power feed resetCountdown, which derives
 * the default duration, while a time picked in DPTimeActivity overrides it through
 * onActivityResult. BleManager2 callbacks keep the connect label, battery reading and running
 * state in step with the link, and stoppedOnPurpose decides whether a disconnect shows a dialog.
 */
package com.eldatia.activity.dpmc

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.TextView
import android.widget.Toast
import com.eldatia.activity.R
import com.eldatia.activity.application.MyApplication
import com.eldatia.activity.base.BaseFragment
import com.eldatia.activity.bt.BleManager
import com.eldatia.activity.bt.BleManager2
import com.eldatia.activity.bt.data.BleDevice
import com.eldatia.activity.util.LocationUtil
import com.eldatia.activity.util.config.AppConfig
import com.eldatia.activity.view.DeleteAlertDialog
import com.eldatia.activity.view.NormalDialog
import kotlinx.android.synthetic.main.fragment_dpmc.*

/**
 * 低频脉冲
 */

@SuppressLint("ValidFragment")
class DPMCActivity : BaseFragment(), BleManager2.BleConnectCallback, BleManager2.BleCallback, BleScanDialog.OnDeviceSelectedListener {

    // Permissions checked before scanning; if any one is missing, all are requested together under
    // requestCode.
    private val requiredPermissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.BLUETOOTH,
        Manifest.permission.ACCESS_FINE_LOCATION)
    // Request code matched in onRequestPermissionsResult so only this fragment's permission
    // request continues to the connection flow.
    private val requestCode = 1001
    // Last battery percentage parsed from the device; -1 means no reading yet, which keeps the
    // handler polling and is restored on every disconnect.
    private var batteryLevel = -1
    // Session duration as minutes plus seconds; it starts at 20:00 and is overwritten by
    // resetCountdown or by the time picker result.
    private var countdownMinutes = 20
    private var countdownSeconds = 0
    // Zero-based power step, kept within 0..11 by the arrow handlers; it indexes powerIconMap and
    // the adapter selection.
    private var powerIndex        = 0
    // One-based power sent to the device, always powerIndex + 1, so 1..12; values above 4 choose
    // the shorter default durations.
    private var powerLevel = 1
    // Current mode, 1 to 3; mode 1 uses minute-long defaults, modes 2 and 3 use second-long
    // defaults.
    private var mode = 1 //默认模式

    private var countDownTimer: CountDownTimer? = null

    private lateinit var bleManager: BleManager2
    // Set before any deliberate stop or disconnect so onDisconnected skips the disconnection
    // dialog; cleared when a new session starts or a connection succeeds.
    private var stoppedOnPurpose = false
    // Scan dialog created on first use and reused, so the listener and non-cancelable settings
    // from initView carry over to every showing.
    private val bleDialog: BleScanDialog by lazy {
        BleScanDialog()
    }

    // Maps each powerIndex to the dot image for that step; 12 entries cover indices 0..11,
    // matching the arrow limits.
    private val powerIconMap = mapOf(
        0 to R.mipmap.dp_point1,
        1 to R.mipmap.dp_point2,
        2 to R.mipmap.dp_point3,
        3 to R.mipmap.dp_point4,
        4 to R.mipmap.dp_point5,
        5 to R.mipmap.dp_point6,
        6 to R.mipmap.dp_point7,
        7 to R.mipmap.dp_point8,
        8 to R.mipmap.dp_point9,
        9 to R.mipmap.dp_point10,
        10 to R.mipmap.dp_point11,
        11 to R.mipmap.dp_point12)

    // Adapter for the 12-column power grid; it is created lazily because it needs the host
    // activity, which exists only once the fragment is attached.
    private val adapter : PowerAdapter by lazy {
        PowerAdapter(activity!!,object : PowerSelectListener{
            override fun onPowerSelected(level: Int) {

            }
        })
    }

    // Battery polling loop: message 1 sends a battery query and reschedules itself every 1000 ms
    // until onDataReceived sets batteryLevel to 0 or more. onConnectSucceeded starts it and
    // onDestroyView removes pending messages.
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                if (msg.what == 1) {
                    // 如果没有获取到电量值，就发送查询命令
                    if (batteryLevel < 0) {
                        bleManager.queryBattery()
                        sendEmptyMessageDelayed(1,1000)
                    }
                }
            }
        }
    }

    companion object {}

    // Makes the scan dialog report its selection to this fragment and forbids dismissing it by
    // back press; the outside-touch call is a no-op while the dialog's window is not yet created.
    override fun initView() {
        bleDialog.listener = this
        bleDialog.isCancelable = false
        bleDialog.dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onConnected(device: BleDevice?) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Twelve columns give one row for the twelve power steps.
        val manager = GridLayoutManager(activity,12)
        manager.orientation = GridLayoutManager.VERTICAL
        recycler_qd.layoutManager = manager
        recycler_qd.adapter = adapter

        // The manager is a shared singleton, so registering both callbacks here replaces any
        // callbacks set by another screen.
        bleManager = BleManager2.getInstance()
        bleManager.setConnectCallback(this)
        bleManager.setBleCallback(this)
        bleManager.init(activity?.application)

        //设置时间
        tv_settime.setOnClickListener {
            // The picker receives the current mode, which decides whether the value it returns is
            // read as minutes or seconds in onActivityResult.
            val intent = Intent(activity,DPTimeActivity::class.java)
            intent.putExtra("type",mode)
            startActivityForResult(intent,1)
        }

        // The countdown text reopens the picker only while idle, so a running session's duration
        // can't be changed.
        tv_countdown.setOnClickListener {
            // 未开始任务时可重新设置时间
            if (tv_start.text.contains("开"))
            {
                val intent = Intent(activity,DPTimeActivity::class.java)
                intent.putExtra("type",mode)
                startActivityForResult(intent,1)
            }
        }

        // 开始/结束
        tv_start.text = "开始"
        tv_start.setOnClickListener{
            // Idle branch starts a session. If the countdown is hidden, no picked time is pending,
            // so resetCountdown restores the default for the current mode and power. Example: mode
            // 1, power 5 gives 20:00, so totalSeconds is 1200 and the timer runs 1,200,000 ms.
            if (tv_start.text.contains("开")){
                if (tv_countdown != null) {
                    if (tv_countdown.visibility == View.INVISIBLE) {
                        resetCountdown()
                    }
                }

                // Without a connection the label stays 开始 and only a toast appears, so no commands
                // are sent.
                if (bleManager.isConnected()) {
                    stoppedOnPurpose = false
                    tv_start.text = "结束"
                    try {

                        // Commands go out in order mode, power, time, start, with 200 ms pauses on
                        // the calling thread between them.
                        bleManager.setMode(mode)
                        Thread.sleep(200)
                        bleManager.setPower(powerLevel)
                        Thread.sleep(200)
                        val totalSeconds = countdownMinutes * 60 + countdownSeconds
                        bleManager.setTime(countdownMinutes, countdownSeconds)
                        Thread.sleep(200)
                        bleManager.start()

                        startCountDown(totalSeconds * 1000L)
                        tv_countdown.visibility = View.VISIBLE
                        tv_settime.visibility = View.INVISIBLE
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(activity, "请先连接设备", Toast.LENGTH_SHORT).show()

                }
            } else {
                // Running branch: flagging the stop as deliberate before disconnect keeps
                // onDisconnected from showing its dialog; resetCountdown also cancels the timer.
                stoppedOnPurpose = true
                resetCountdown()
                bleManager.stop()
                Thread.sleep(200)
                bleManager.disconnect()
                tv_countdown.visibility = View.INVISIBLE
                tv_settime.visibility = View.VISIBLE
                tv_start.text = "开始"
            }
        }

        //蓝牙连接
        tv_connect.setOnClickListener {
            // When AppConfig.bleConnected is set, a notice that the two devices can't be used
            // together is shown and no scan starts.
            if (AppConfig.bleConnected) {
                showOkDialog(
                    activity, "提示",
                    "低频脉冲和脑电设备不能同时使用\r" + "若要使用低频脉冲请先断开脑电设备"
                )
            } else if (requiredPermissions.any { ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED }) {
                requestPermissions(requiredPermissions, requestCode)
            } else {
                requestBleConnection()
            }
        }

        //模式1
        v_ms1.setOnClickListener {
            selectModeOne()
        }
        img_ms1.setOnClickListener {
            selectModeOne()
        }

        //模式2
        v_ms2.setOnClickListener {
            selectModeTwo()
        }
        img_ms2.setOnClickListener {
            selectModeTwo()
        }
        //模式3
        v_ms3.setOnClickListener {
            selectModeThree()
        }
        img_ms3.setOnClickListener {
            selectModeThree()
        }
        //点击QD左
        power_left.setOnClickListener{
            // Left arrow lowers power by one step, stopping at index 0 (power 1). While running,
            // the new power goes straight to the device; while idle, the default duration is
            // recomputed, which replaces any time picked earlier.
            if (powerIndex>0){
                powerIndex--
                adapter.setSelectedPosition(powerIndex)
                point.setImageDrawable(ContextCompat.getDrawable(MyApplication.getAppContext(), powerIconMap[powerIndex] ?: 0))
                //设置强度

                powerLevel = powerIndex+1

                if (tv_start.text.contains("结")) {
                    BleManager2.getInstance().setPower(powerIndex+1)
                } else {
                    resetCountdown()
                }
                tv_power.text = powerLevel.toString()
            }
        }
        //QD右
        power_right.setOnClickListener{
            // Right arrow raises power by one step up to index 11 (power 12), with the same
            // running and idle handling as the left arrow.
            if (powerIndex<11){
                powerIndex++
                adapter.setSelectedPosition(powerIndex)
                point.setImageDrawable(ContextCompat.getDrawable(MyApplication.getAppContext(), powerIconMap[powerIndex] ?: 0))
                //设置强度
                powerLevel = powerIndex+1
                if (tv_start.text.contains("结")) {
                    BleManager2.getInstance().setPower(powerIndex+1)
                } else {
                    resetCountdown()
                }
                tv_power.text = powerLevel.toString()
            }
        }

        // 初始化模式提示
        showSleepAidHints()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dpmc
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // Switches to mode 1 unless a session is running: updates the three mode tiles, shows the mode
    // 1 hints, resets the duration to the mode 1 default and shows the set-time label instead of
    // the countdown.
    private fun selectModeOne() {
        if (tv_start.text.contains("结")) {
            return
        }
        val previousMode = mode

        v_ms1.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.bg_ms_selected))
        img_ms1.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.ic_ms1_selected))
        img_ms2.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.ic_ms2))
        img_ms3.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.ic_ms3))
        v_ms2.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.bg_ms_unselect))
        v_ms3.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.bg_ms_unselect))
        showSleepAidHints()
        mode = 1
        resetCountdown()
        tv_countdown.visibility = INVISIBLE
        tv_settime.visibility = VISIBLE

        tv_ms1.setTextColor(ContextCompat.getColor(requireContext(), R.color.dp_mode_text_color_spot))
        tv_ms2.setTextColor(ContextCompat.getColor(requireContext(), R.color.dp_mode_text_color))
        tv_ms3.setTextColor(ContextCompat.getColor(requireContext(), R.color.dp_mode_text_color))
    }

    // Switches to mode 2 unless running; a tip dialog appears on each selection before the tiles,
    // hints and default duration are updated.
    private fun selectModeTwo() {
        if (tv_start.text.contains("结")) {
            return
        }

        showTipDialog(
            activity,
            "温馨提示",
            "【助眠模式】使用一个月无明显改善睡眠质量者,建议使用【阈值模式】一次后,隔天持续使用【助眠模式】"
        )
        val previousMode = mode

        img_ms1.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.ic_ms1))
        img_ms2.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.ic_ms2_selected))
        img_ms3.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.ic_ms3))
        v_ms1.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.bg_ms_unselect))
        v_ms2.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.bg_ms_selected))
        v_ms3.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.bg_ms_unselect))
        showThresholdHints()
        mode = 2
        resetCountdown()

        tv_countdown.visibility = INVISIBLE
        tv_settime.visibility = VISIBLE

        tv_ms1.setTextColor(ContextCompat.getColor(requireContext(), R.color.dp_mode_text_color))
        tv_ms2.setTextColor(ContextCompat.getColor(requireContext(), R.color.dp_mode_text_color_spot))
        tv_ms3.setTextColor(ContextCompat.getColor(requireContext(), R.color.dp_mode_text_color))
    }

    // Switches to mode 3 unless running; same steps as mode 2 with its own tip and hint text.
    private fun selectModeThree() {
        if (tv_start.text.contains("结")) {
            return
        }

        showTipDialog(
            activity,
            "温馨提示",
            "【助眠模式】使用二个月无明显改善睡眠质量者,建议使用【刺激模式】一次后,隔天持续使用【助眠模式】"
        )
        val previousMode = mode


        img_ms1.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.ic_ms1))
        img_ms2.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.ic_ms2))
        img_ms3.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.ic_ms3_selected))

        v_ms1.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.bg_ms_unselect))
        v_ms2.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.bg_ms_unselect))
        v_ms3.setImageDrawable(ContextCompat
            .getDrawable(activity!!, R.mipmap.bg_ms_selected))
        showStimulationHints()
        mode = 3
        resetCountdown()

        tv_countdown.visibility = INVISIBLE
        tv_settime.visibility = VISIBLE

        tv_ms1.setTextColor(ContextCompat.getColor(requireContext(), R.color.dp_mode_text_color))
        tv_ms2.setTextColor(ContextCompat.getColor(requireContext(), R.color.dp_mode_text_color))
        tv_ms3.setTextColor(ContextCompat.getColor(requireContext(), R.color.dp_mode_text_color_spot))
    }

    // Hint lines echo resetCountdown's mode 1 defaults: 20 minutes above power 4, 40 minutes at 4
    // or below.
    private fun showSleepAidHints() {
        tv1.text = "助眠模式  强度>4档  建议20min"
        tv2.text = "助眠模式  强度≦4档  建议40min"
    }

    // Hint lines echo the non-mode-1 defaults: 10 seconds above power 4, 15 seconds at 4 or below.
    private fun showThresholdHints() {
        tv1.text = "阈值模式  强度>4档  建议10s"
        tv2.text = "阈值模式  强度≦4档  建议15s"
    }

    private fun showStimulationHints() {
        tv1.text = "刺激模式  强度>4档  建议10s"
        tv2.text = "刺激模式  强度≦4档  建议15s"
    }

    // Continues to the connection flow only when every requested permission was granted; a partial
    // or empty result does nothing.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == this.requestCode && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            requestBleConnection()
        }
    }

    // Reads the picker result. The same int extra is taken as minutes when type is 1 and as
    // seconds otherwise. Example: type 1 with 30 gives 30:00; type 2 with 15 gives 00:15. Showing
    // the countdown makes the start button keep this time instead of the default.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // 解析Intent获取分和秒的选择
            val type = data?.getIntExtra("type",0)
            if (type == 1)
            {
                // The not-null assertion throws if a RESULT_OK reply arrives without data.
                countdownMinutes = data?.getIntExtra("hour",0)!!
                countdownSeconds = 0
            } else {
                countdownMinutes = 0
                countdownSeconds = data?.getIntExtra("hour",0)!!
            }


            // 更新界面显示
            val minutesStr = if (countdownMinutes < 10) "0$countdownMinutes" else countdownMinutes.toString()
            val secondsStr = if (countdownSeconds < 10) "0$countdownSeconds" else countdownSeconds.toString()
            tv_countdown.text = "$minutesStr:$secondsStr"
            tv_countdown.visibility = VISIBLE
            tv_settime.visibility = INVISIBLE
        }
    }

    // Cancels any previous timer first, so only one countdown ever updates the label.
    private fun startCountDown(totalMillis: Long) {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(totalMillis, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Splits remaining milliseconds into zero-padded minutes and seconds. Example:
                // 75,400 ms gives 1 minute and 15 seconds, shown as 01:15.
                val minutes = millisUntilFinished / 60000
                val seconds = (millisUntilFinished % 60000) / 1000
                val minutesStr = if (minutes < 10) "0$minutes" else minutes.toString()
                val secondsStr = if (seconds < 10) "0$seconds" else seconds.toString()
                tv_countdown.text = "$minutesStr:$secondsStr"
            }

            // On expiry the session ends like a manual stop: stop is flagged as deliberate so no
            // disconnection dialog appears, the UI returns to idle and the link is dropped.
            override fun onFinish() {
                if (bleManager.isConnected()) {
                    bleManager.stop()
                }
                stoppedOnPurpose = true
                resetCountdown()
                tv_countdown.visibility = INVISIBLE
                tv_settime.visibility = VISIBLE
                tv_start.text = "开始"

                bleManager.stop()
                Thread.sleep(200)
                bleManager.disconnect()
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops the device link when the fragment is destroyed, as a deliberate stop so the
        // disconnect that follows shows no dialog.
        stoppedOnPurpose = true
        bleManager.disconnect()
    }

    // Marks the link as live, locks the connect label, shows the device name, then queries battery
    // once and starts the handler's one-second polling until a reading arrives.
    override fun onConnectSucceeded(address: String?) {
        stoppedOnPurpose = false
        tv_connect.isClickable = false
        Thread.sleep(200)
        setConnectedState(true)
        Thread.sleep(200)

        bleManager.queryBattery()
        handler.sendEmptyMessageDelayed(1,1000)
    }

    // Runs for any link loss; the null checks cover a callback arriving after the view is gone. A
    // running session is returned to idle, and the dialog appears only for a disconnect not
    // flagged as deliberate.
    override fun onDisconnected() {

        if (this.tv_connect != null) {
            setConnectedState(false)
            tv_connect.isClickable = true
        }
        batteryLevel = -1

        if (this.tv_start != null) {
            if (this.tv_start.text.contains("结")) {

                this.resetCountdown()

                this.tv_countdown.visibility = View.INVISIBLE
                this.tv_settime.visibility = View.VISIBLE
                this.tv_start.text = "开始"
                this.tv_connect.isClickable = true
            }
        }

        if (!stoppedOnPurpose) {
            showInfoDialog(activity, "提示", "低频脉冲设备蓝牙已断开")
        }
    }

    // Derives the default duration from mode and power and cancels any running timer; it changes
    // only the fields, not the countdown text. Example: mode 2 with power 3 gives 0 minutes 15
    // seconds; mode 1 with power 6 gives 20 minutes.
    fun resetCountdown() {
        if (mode == 1) {
            if (powerLevel>4){
                countdownMinutes = 20
                countdownSeconds = 0
            }else{
                countdownMinutes = 40
                countdownSeconds = 0
            }
        } else {
            if (powerLevel>4) {
                countdownMinutes = 0
                countdownSeconds = 10
            } else {
                countdownMinutes = 0
                countdownSeconds = 15
            }
        }
        countDownTimer?.cancel()
    }

    // Re-registers this fragment as connect callback and shows the connecting label only if the
    // manager already reports a connection in progress.
    override fun onDeviceSelected(device: BleDevice) {
        BleManager2.getInstance().setConnectCallback(this)
        if (bleManager.isConnecting()) {
            this.tv_connect.text = "蓝牙连接中..."
            this.tv_connect.isClickable = false
        }
    }

    // Restores the connect label and makes it clickable again so the user can retry.
    override fun onConnectFailed() {

        if (this.tv_connect != null) {
            setConnectedState(false)
            this.tv_connect.isClickable = true;
        }
    }


    // Re-syncs the UI with the shared manager when the fragment becomes visible, since the link
    // can change while it is hidden; a missing link also forces the start label back to idle.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && this.tv_connect != null) {

            val manager = BleManager2.getInstance()
            if (manager.isConnected()) {
                setConnectedState(true)
                tv_connect.isClickable = false
            } else {
                setConnectedState(false)
                tv_connect.isClickable = true
                tv_start.text = "开始"
                tv_connect.isClickable = true
            }
        }
    }

    // Same re-sync on resume, skipped when the view is gone; a live link also triggers one battery
    // query.
    override fun onResume() {
        super.onResume()

        if (tv_connect == null) {
            return
        }

        val manager = BleManager2.getInstance()
        if (manager.isConnected()) {
            setConnectedState(true)
            tv_connect.isClickable = false

            bleManager.queryBattery()
        } else {
            setConnectedState(false)
            tv_connect.isClickable = true
            tv_start.text = "开始"
            tv_connect.isClickable = true
        }
    }

    // Order of checks: location service, then Bluetooth, then the scan dialog. With Bluetooth off,
    // the host activity launches the BluetoothAdapter discoverable request with request code 1.
    fun requestBleConnection() {
        if (LocationUtil.isLocationEnabled(activity)) {
            if (BleManager.getInstance().isBluetoothEnabled()) {
                bleDialog.show(activity!!.supportFragmentManager, "ble")
            } else {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
                activity?.startActivityForResult(enableBtIntent, 1)
            }
        } else {
            showLocationSettingsDialog(requireActivity(), "提示", "您手机未开启位置服务，是否去开启？")
        }
    }

    // Confirming opens the system location settings with request code 1315, which onActivityResult
    // does not handle, so returning from settings changes nothing here.
    fun showLocationSettingsDialog(context: Context, title: String?, message: String?) {
        val dialog = DeleteAlertDialog(context)
        if (title != null && title.isNotEmpty()) {
            dialog.setTitle(title)
        }
        dialog.setMessage(message)
        dialog.setYesButton(
            "确定"
        ) {
            dialog.dismiss()
            val intent = Intent()
            intent.action = "android.settings.LOCATION_SOURCE_SETTINGS"
            startActivityForResult(intent, 1315)
        }
        dialog.setNoButton(
            "取消"
        ) { dialog.dismiss() }
        dialog.show()
    }


    override fun onStop() {
        super.onStop()
    }

    // Stops battery polling and the countdown so neither touches views after they are destroyed.
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeMessages(1)
        countDownTimer?.cancel()
    }


    // Builds a NormalDialog with the title set only when non-empty and a single confirm button
    // that just dismisses it; showTipDialog and showAlertDialog follow the same steps.
    fun showInfoDialog(context: Context?, title: String?, message: String?) {
        val dialog = NormalDialog(context)
        if (title != null && title.isNotEmpty()) {
            dialog.setTitle(title)
        }
        dialog.setMessage(message)
        dialog.setConfirmButton(
            "知道了"
        ) { dialog.dismiss() }
        dialog.show()
    }

    fun showTipDialog(context: Context?, title: String?, message: String?) {
        val dialog = NormalDialog(context)
        if (title != null && title.isNotEmpty()) {
            dialog.setTitle(title)
        }
        dialog.setMessage(message)
        dialog.setConfirmButton(
            "知道了"
        ) { dialog.dismiss() }
        dialog.show()
    }

    fun showAlertDialog(context: Context?, title: String?, message: String?) {
        val dialog = NormalDialog(context)
        if (title != null && title.isNotEmpty()) {
            dialog.setTitle(title)
        }
        dialog.setMessage(message)
        dialog.setConfirmButton(
            "知道了"
        ) { dialog.dismiss() }
        dialog.show()
    }

    override fun onStartConnect() {}

    // Frames of 18 bytes or fewer are ignored, so index 18 is always in range. Byte 1 equal to
    // 0x51 with byte 4 equal to 1 triggers the ear-clip warning.
    override fun onDataReceived(bytes: ByteArray?) {
        if (bytes == null || bytes.size <= 18) {
            return
        }

        if (bytes[1].toInt() == 0x51 && bytes[4].toInt() == 1) {
            showAlertDialog(activity, "提示", "检测到耳夹脱落，请重新佩戴")
        }

        // When byte 18 is 0x4C, bytes 14 and 15 are read as ASCII digits. Example: 0x38 and 0x35
        // give 8 * 10 + 5 = 85; this also ends the handler's polling.
        if (bytes[18].toInt() == 0x4C) {
            batteryLevel = (bytes[14] - 0x30) * 10 + (bytes[15] - 0x30)

            val batteryView = view?.findViewById<TextView>(R.id.tv_dianliang)
            batteryView?.text = batteryLevel.toString()
        }
    }



    // True shows the battery and Bluetooth indicators and the device name, with "--" while
    // batteryLevel is 0 or below; false hides them and restores the connect prompt.
    fun setConnectedState(True: Boolean) {
        if (True) {
            val manager = BleManager2.getInstance()
            var deviceInfo = manager.getCurrentDevice()
            var deviceNumber = deviceInfo?.getDeviceName()

            this.barrier2.visibility = View.VISIBLE
            this.tv_dianliang.visibility = View.VISIBLE

            this.barrier.visibility = View.VISIBLE
            this.img_ble.visibility = View.VISIBLE

            // 如果没有查询电量，就先不显示
            this.tv_dianliang.text = if (batteryLevel > 0) batteryLevel.toString() else "--"
            this.tv_connect.text = "设备编号:" + deviceNumber


        } else {

                this.barrier2.visibility = View.GONE
                this.tv_dianliang.visibility = View.GONE

                this.barrier.visibility = View.GONE
                this.img_ble.visibility = View.GONE

                this.tv_connect.text = "连接蓝牙"


        }
    }


    // Same as showInfoDialog except for the confirm button label.
    fun showOkDialog(context: Context?, title: String?, message: String?) {
        val dialog = NormalDialog(context)
        if (title != null && title.isNotEmpty()) {
            dialog.setTitle(title)
        }
        dialog.setMessage(message)
        dialog.setConfirmButton(
            "确定"
        ) { dialog.dismiss() }
        dialog.show()
    }






    // Callback type for power selections from PowerAdapter.
    interface PowerSelectListener{
        fun onPowerSelected(level:Int)
    }
}
