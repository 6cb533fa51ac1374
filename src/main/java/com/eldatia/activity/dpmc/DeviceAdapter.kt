/*
 * List adapter for the scan dialog that binds each BleDevice to a two-line system row. The name
 * goes in the first line and the address in the second, and tapping the row passes that exact
 * device to the listener.
 */
package com.eldatia.activity.dpmc

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.eldatia.activity.bt.data.BleDevice

/** Rows of the pulse-device scan dialog: name and address; a tap hands the device to the listener. */
class DeviceAdapter(
    private val context: Context?,
    private val devices: ArrayList<BleDevice>,
    private val listener: BleScanDialog.OnDeviceSelectedListener
) : BaseAdapter() {

    override fun getCount() = devices.size

    override fun getItem(position: Int) = devices[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as is; a null context falls back to the parent's context for
        // inflation.
        val view = convertView
            ?: LayoutInflater.from(context ?: parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
        val device = devices[position]
        // deviceName comes from the advertised name, else the system name, so it may be null.
        view.findViewById<TextView>(android.R.id.text1)?.text = device.deviceName
        view.findViewById<TextView>(android.R.id.text2)?.text = device.deviceAddress
        // The listener is set again on every bind, so a recycled row always reports its current
        // device and not the one it showed before.
        view.setOnClickListener { listener.onDeviceSelected(device) }
        return view
    }
}
