/*
 * Shows a dialog listing Bluetooth LE devices found by a `BleManager2` scan. Each device address
 * appears once, and tapping a row connects to that device, tells the host and closes the dialog.
 * Opening the view clears the list, registers this dialog as the scan callback, starts a scan and
 * posts an 8000 ms timeout as handler message 0. The refresh icon restarts both the scan and the
 * timeout. Dismissing stops the scan, clears the icon animation and cancels any pending timeout.
 */
package com.eldatia.activity.dpmc

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ListView
import com.eldatia.activity.R
import com.eldatia.activity.bt.BleManager
import com.eldatia.activity.bt.BleManager2
import com.eldatia.activity.bt.data.BleDevice

@SuppressLint("UseRequireInsteadOfGet", "ResourceType")
class BleScanDialog : DialogFragment(), BleManager2.BleConnectCallback {
    /**
     * Lazy, so the animation resource is loaded on first use, once the fragment has an activity to
     * load it from.
     */
    private val anim by lazy { AnimationUtils.loadAnimation(activity, R.animator.rotate) }


    /**
     * List shared with `deviceAdapter`; `onDeviceFound` appends to it and `setupViews` empties it.
     */
    private val deviceList by lazy { ArrayList<BleDevice>() }
    private val deviceAdapter by lazy {
        DeviceAdapter(activity, deviceList, object : OnDeviceSelectedListener {

            // Starts the connection first, then informs the host listener, then closes the dialog
            // only if it is still showing.
            override fun onDeviceSelected(device: BleDevice) {
                BleManager2.getInstance().connect(device)
                listener?.onDeviceSelected(device)
                (dialog as Dialog).apply {
                    if (isShowing)
                        dismiss()
                }
            }

        })
    }
    /**
     * Set by the host; while null, a selection still connects and dismisses.
     */
    var listener: OnDeviceSelectedListener? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_ble, container)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }


    override fun onStart() {
        super.onStart()
        // Transparent, centred window sized from the default display: 80% of its width and 50% of
        // its height, so a 1080x1920 display gives 864x960.
        dialog!!.window?.apply {

            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes.apply {
                gravity = Gravity.CENTER
                val defaultDisplay = activity?.windowManager!!.defaultDisplay
                width = (defaultDisplay.width * 0.8).toInt()
                height = (defaultDisplay.height * 0.5).toInt()
            }
        }
    }


    override fun onMessage(message: String?) {

    }


    /**
     * Null reports are ignored, and a linear search by `deviceAddress` keeps a device that is
     * reported repeatedly to a single row.
     */
    override fun onDeviceFound(device: BleDevice?) {
        if (device == null) return
        // Skip devices that are already listed
        for (item in deviceList) {
            if (item.deviceAddress == device.deviceAddress) return
        }
        deviceList.add(device)
        deviceAdapter.notifyDataSetChanged()
    }




    override fun onScanStarted() {
    }

    override fun onScanStopped() {

    }

    interface OnDeviceSelectedListener {
        fun onDeviceSelected(device: BleDevice)
    }

    /**
     * Message 0 is the scan timeout, which stops the scan and the spinning refresh icon; `view!!`
     * relies on `onDismiss` removing pending messages before the view is gone.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                BleManager.getInstance().stopScan()
                view!!.findViewById<ImageView>(R.id.ib_refresh).clearAnimation()
            }
        }
    }


    private fun setupViews(view: View) {
        anim.interpolator = LinearInterpolator()
        view.findViewById<ImageView>(R.id.ib_refresh).startAnimation(anim)

        view.findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        // Removing any pending message 0 before reposting resets the 8000 ms timeout, so only one
        // timeout is queued at a time.
        view.findViewById<ImageView>(R.id.ib_refresh).setOnClickListener {
            BleManager2.getInstance().scan()
            it.startAnimation(anim)
            handler.removeMessages(0)
            handler.sendEmptyMessageDelayed(0, 8000)
        }
        // Drops results from an earlier showing when the view is created again.
        deviceList.clear()
        // Stop the scan after 8 seconds
        handler.sendEmptyMessageDelayed(0, 8000)
        view.findViewById<ListView>(R.id.lv_bt_list).adapter = deviceAdapter
        // The callback is registered before `scan()` so that devices found by this scan reach
        // `onDeviceFound`.
        BleManager2.getInstance().apply {
            setApplication(activity?.application)
            addConnectCallback(this@BleScanDialog)
            scan()
        }
    }


    @SuppressLint("ResourceType")
    override fun onDestroyView() {
        super.onDestroyView()


    }


    /**
     * Cancels the pending timeout so the handler does not run after the dialog has closed.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        BleManager.getInstance().stopScan()
        view?.findViewById<ImageView>(R.id.ib_refresh)?.clearAnimation()
        handler.removeMessages(0)
    }

}
