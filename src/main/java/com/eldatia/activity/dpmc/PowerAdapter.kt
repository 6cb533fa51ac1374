/*
 * Feeds a `RecyclerView` twelve power-level items labelled 50 to 600. Each row is drawn according
 * to where it sits relative to `selectedPosition`: the selected row is highlighted, and rows below
 * it and rows above it use separate drawables and text colours. `setSelectedPosition` reports the
 * new position to the `DPMCActivity` listener, stores it and rebinds every row.
 */
package com.eldatia.activity.dpmc

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.eldatia.activity.R

class PowerAdapter(private val context: Context, private val listener: DPMCActivity.PowerSelectListener) : RecyclerView.Adapter<PowerAdapter.Companion.PowerViewHolder>() {
    /**
     * Each `onCreateViewHolder` call re-clones these constraints from the item layout and stores
     * the newly inflated row here.
     */
    private val constraintSet = ConstraintSet()
    private var itemLayout: ConstraintLayout? = null

    companion object {
        class PowerViewHolder(view:View) : ViewHolder(view) {
            val textView: TextView = view.findViewById(R.id.tv_power)
            val imageView: ImageView = view.findViewById(R.id.bg_power)
            val bgView: View = view.findViewById(R.id.bg_power2)
        }
    }

    /**
     * Only the size of this array is used, which sets the item count to 12; labels come from the
     * position.
     */
    private val levels = arrayOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PowerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dpmc_power, parent, false)
        constraintSet.clone(parent.context, R.layout.item_dpmc_power)
        itemLayout = view as ConstraintLayout
        return PowerViewHolder(view)
    }

    override fun getItemCount() = levels.size

    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: PowerViewHolder, position: Int) {
        // Marks the holder as not recyclable, so this row's view is not reused for another
        // position.
        holder.setIsRecyclable(false)
        // Label is (position + 1) * 50, so position 0 shows 50 and position 11 shows 600.
        holder.textView.text = "${(position + 1) * 50}"
        holder.textView.textSize = 9.toFloat()
        // With `selectedPosition` 3, positions 0–2 take `dp_recycler_1`, position 3 shows `bgView`
        // with 11sp text, and positions 4–11 take `dp_recycler_2`.
        if (position == selectedPosition) {
            holder.textView.setTextColor(Color.parseColor("#3BFFE7"))
            holder.bgView.visibility = View.VISIBLE
            holder.imageView.visibility = View.INVISIBLE
            holder.textView.textSize = 11.toFloat()
        } else if (position < selectedPosition) {
            holder.bgView.visibility = View.INVISIBLE
            holder.imageView.visibility = View.VISIBLE
            holder.textView.setTextColor(Color.parseColor("#3BFFE7"))
            holder.imageView.setImageDrawable(context.getDrawable(R.drawable.dp_recycler_1))
        } else {
            holder.bgView.visibility = View.INVISIBLE
            holder.imageView.visibility = View.VISIBLE
            holder.textView.setTextColor(Color.parseColor("#338EDD"))
            holder.imageView.setImageDrawable(context.getDrawable(R.drawable.dp_recycler_2))
        }

        holder.itemView.setOnClickListener {

        }
    }

    /**
     * Starts at 0, so the first row is highlighted initially; with no range check, a value of 12
     * highlights no row and draws every row as below it.
     */
    private var selectedPosition = 0
    /**
     * The listener is told before the value is stored, and `notifyDataSetChanged` redraws all
     * rows.
     */
    fun setSelectedPosition(position: Int) {
        listener.onPowerSelected(position)
        selectedPosition = position
        notifyDataSetChanged()
    }
}
